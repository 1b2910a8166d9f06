package com.garlenix.tramtracker.di;

import com.garlenix.tramtracker.webserviceinteraction.RouteColorManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Resolves the RouteColorManager instance from the given Koin scope.
 */
public final class RouteColorManagerProvider extends Lambda implements Function0 {
    final org.koin.core.scope.Scope scope;
    final Function0 parameters;

    /**
     * The qualifier argument is not stored: invoke() always looks up RouteColorManager with a null
     * qualifier and the given parameters.
     */
    public RouteColorManagerProvider(org.koin.core.scope.Scope scope, org.koin.core.qualifier.Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scope = scope;
        this.parameters = parameters;
    }
    @Override
    public final Object invoke() {
        return this.scope.get(Reflection.getOrCreateKotlinClass(RouteColorManager.class), null, this.parameters);
    }
}
