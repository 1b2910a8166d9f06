package com.garlenix.tramtracker.di;

import Y2.c_2;

import androidx.annotation.Keep;

import com.garlenix.tramtracker.webserviceinteraction.RouteColorManager;

import h2.g_2;
import h2.h_2;

@Keep
public final class KoinObjectHolder implements c_2 {

  // Lazily resolved RouteColorManager from the root Koin scope
  private final g_2 routeColorManagerLazy;

  public KoinObjectHolder() {

    i3.a_2 scope = getKoin().c();
    // The scope is taken when the holder is built; the manager is fetched through
    // routeColorManagerLazy when getRouteColorManager is called.
    routeColorManagerLazy = h_2.a(new RouteColorManagerProvider(scope, null, null));
  }

    @Override
    public Y2.a_2 getKoin() {
        return c_2.a_2.a(this);
    }

    public final RouteColorManager getRouteColorManager() {
      return (RouteColorManager) routeColorManagerLazy.getValue();
  }

}
