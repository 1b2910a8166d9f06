/*
 * Indexes CA certificates by their subject name so that a certificate's issuer can be found and
 * checked. The constructor groups the given certificates into sets keyed by subject principal.
 * findByIssuerAndSignature uses the certificate's issuer principal as the lookup key. It then
 * returns the first candidate whose public key verifies the certificate's signature, or null if
 * none does. Equality and hashing depend only on this grouping.
 */
package app.certs;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.tls.TrustRootIndex;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CaCertificateIndex implements TrustRootIndex {
    /**
     * LinkedHashMap and LinkedHashSet keep insertion order, so candidates sharing a subject are
     * tried in the order they were passed to the constructor.
     */
    private final Map<X500Principal, Set<X509Certificate>> issuersByPrincipal;

    public CaCertificateIndex(X509Certificate... caCerts) {
        Intrinsics.checkNotNullParameter(caCerts, "caCerts");
        final Map<X500Principal, Set<X509Certificate>> issuers = new LinkedHashMap<>();
        for (X509Certificate caCert : caCerts) {
            final X500Principal subjectPrincipal = caCert.getSubjectX500Principal();
            Intrinsics.checkNotNullExpressionValue(subjectPrincipal, "caCert.subjectX500Principal");
            // Get-or-create per subject: two CA certificates with the same subject share one set,
            // and an equal certificate passed twice is stored once.
            Set<X509Certificate> issuerSet = issuers.get(subjectPrincipal);
            if (issuerSet == null) {
                issuerSet = new LinkedHashSet<>();
                issuers.put(subjectPrincipal, issuerSet);
            }
            issuerSet.add(caCert);
        }
        this.issuersByPrincipal = issuers;
    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        Intrinsics.checkNotNullParameter(cert, "cert");
        final X500Principal principal = cert.getIssuerX500Principal();
        final Set<X509Certificate> issuers = issuersByPrincipal.get(principal);
        if (issuers == null) {
            return null;
        }
        for (X509Certificate issuer : issuers) {
            try {
                // verify throws when the signature does not match this key, so control only
                // reaches the return for a candidate that actually signed the certificate.
                cert.verify(issuer.getPublicKey());
                return issuer;
            } catch (Exception e) {
                // Not signed by this candidate; try the next one
            }
        }
        // Reached when every candidate under the issuer name failed verification.
        return null;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof CaCertificateIndex && Intrinsics.areEqual(((CaCertificateIndex) other).issuersByPrincipal, this.issuersByPrincipal);
    }

    @Override
    public int hashCode() {
        return this.issuersByPrincipal.hashCode();
    }
}
