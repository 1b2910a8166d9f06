/*
 * Declares an abstract clean step over a certificate chain and host name, plus a Factory whose
 * shared DEFAULT instance obtains a concrete cleaner for an X509TrustManager.
 */
package app.certs;

import L2.j_2;

import java.util.List;

import javax.net.ssl.X509TrustManager;

import t2.g_2;
import t2.i_2;

public abstract class CertificateChainCleaner {
    public static final Factory DEFAULT = new Factory((g_2) null);

    public abstract List clean(List chain, String hostname);

    public static final class Factory {
        private Factory() {}

        /**
         * The argument is ignored; this only chains to the private constructor.
         */
        public Factory(g_2 marker) {
            this();
        }

        public final CertificateChainCleaner create(X509TrustManager trustManager) {
            i_2.f(trustManager, "trustManager");
            return j_2.c.g().c(trustManager);
        }
    }
}
