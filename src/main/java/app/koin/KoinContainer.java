/*
 * Owns two registries and a root scope named "-Root-" that receives this container; close acts
 * only on the root scope, and deleteScope passes the id to the scope registry.
 */
package app.koin;

import t2.i_2;

public final class KoinContainer {
    private final h3.c_2 scopeRegistry = new h3.c_2();
    private final h3.b_2 instanceRegistry = new h3.b_2();
    private final i3.a_2 rootScope = new i3.a_2("-Root-", true, this);

    public final void close() {
        rootScope.c();
    }

    public final h3.c_2 getScopeRegistry() {
        return scopeRegistry;
    }

    public final void deleteScope(String scopeId) {
        i_2.g(scopeId, "scopeId");
        scopeRegistry.b(scopeId);
    }

    public final i3.a_2 getRootScope() {
        return rootScope;
    }
}
