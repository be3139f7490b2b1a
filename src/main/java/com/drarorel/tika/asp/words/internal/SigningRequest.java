/*
 * Wraps a required X.509 certificate and derives from it what signing needs: the certificate
 * itself, a NativeCertificate view, and the validity bounds as DateValue values. getCertificate
 * and toStructure return the same object.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.cert.X509Certificate;

/**
 * What a signature is made with: the signer's X.509 certificate, with the parts of it a
 * signature shows (subject, issuer, expiry) and its encoded structure.
 */
public final class SigningRequest
{
    public SigningRequest(X509Certificate certificate)
    {
        if (certificate == null)
            throw new NullPointerException("certificate");
        this.certificate = certificate;
    }

    public X509Certificate getCertificate()
    {
        return certificate;
    }

    /**
     * The certificate with its subject and issuer names (see NativeCertificate.getSubject and
     * getIssuer); it holds no private key.
     */
    public NativeCertificate getCertificateInfo()
    {
        // Each call builds a new NativeCertificate over the same certificate, so callers should
        // not expect identical instances.
        return new NativeCertificate(certificate, null);
    }

    /**
     * The last moment the certificate is valid.
     */
    public DateValue getNotAfter()
    {
        // Read from the certificate on every call; nothing is cached, so each call gives a fresh
        // DateValue.
        return DateValue.fromDate(certificate.getNotAfter());
    }

    /**
     * The first moment the certificate is valid.
     */
    public DateValue getNotBefore()
    {
        return DateValue.fromDate(certificate.getNotBefore());
    }

    /**
     * The certificate structure a signer identifier is built from (its issuer and serial number,
     * see SignedDataInfo).
     */
    public X509Certificate toStructure()
    {
        return certificate;
    }

    private final X509Certificate certificate;
}
