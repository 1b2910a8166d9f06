/*
 * Supplies Java callers with a RouteColorManager taken from Koin's root scope. The lookup happens
 * on first use, not at construction. The constructor wraps a RouteColorManagerProvider in a Kotlin
 * lazy, and getRouteColorManager reads it, so the first call does the lookup and later calls reuse
 * the same instance.
 */
package com.garlenix.tramtracker.di;

import androidx.annotation.Keep;

import com.garlenix.tramtracker.webserviceinteraction.RouteColorManager;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

@Keep
public final class KoinObjectHolder implements KoinComponent {

  // Lazily resolved RouteColorManager from the root Koin scope
  private final Lazy routeColorManagerLazy;

  public KoinObjectHolder() {

    org.koin.core.scope.Scope scope = getKoin().getScopeRegistry().getRootScope();
    // LazyKt.lazy uses the synchronized mode, so concurrent first calls still resolve only once.
    routeColorManagerLazy = LazyKt.lazy(new RouteColorManagerProvider(scope, null, null));
  }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final RouteColorManager getRouteColorManager() {
      return (RouteColorManager) routeColorManagerLazy.getValue();
  }

}
