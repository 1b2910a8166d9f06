/*
 * Singleton ProxySelector that answers every non-null URI with a one-element list containing
 * Proxy.NO_PROXY, so connections go direct; failures reported to connectFailed are dropped.
 */
package app.proxy;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector {

    public static final NoProxySelector INSTANCE = new NoProxySelector();

    private NoProxySelector() {}

    @Override
    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {
        // Ignored.
    }

    @Override
    public List select(URI uri) {
        // A null URI is rejected with IllegalArgumentException instead of returning a list.
        if (uri == null) throw new IllegalArgumentException("uri must not be null");
        return CollectionsKt.listOf(Proxy.NO_PROXY);
    }
}
