package com.garlenix.tramtracker.di;

import com.garlenix.tramtracker.webserviceinteraction.RouteColorManager;

import s2.a_2;

import t2.j_2;
import t2.q_2;

/**
 * Resolves the RouteColorManager instance from the given Koin scope.
 */
public final class RouteColorManagerProvider extends j_2 implements a_2 {
    final i3.a_2 scope;
    final a_2 parameters;

    /**
     * The qualifier argument is not stored: b() always looks up RouteColorManager with a null
     * qualifier and the given parameters.
     */
    public RouteColorManagerProvider(i3.a_2 scope, g3.a_2 qualifier, a_2 parameters) {
        super(0);
        this.scope = scope;
        this.parameters = parameters;
    }
    @Override
    public final Object b() {
        return this.scope.e(q_2.a(RouteColorManager.class), null, this.parameters);
    }
}
