/*
 * Wraps a CertificateStore loaded from bytes or from a file, using a password and optionally an
 * alias, and exposes the certificate it holds. The constructor is package-private, so code outside
 * the package gets instances only through the create factories, whose loading errors propagate as
 * checked exceptions.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CertificateStore;

public class CertificateHolder {
    /**
     * Can be null only if the package-private constructor receives null; getNativeCertificate then
     * returns null instead of failing.
     */
    private CertificateStore internalHolder;

    final com.drarorel.tika.asp.words.internal.NativeCertificate getNativeCertificate() {
        return this.internalHolder != null ? this.internalHolder.nativeCertificate() : null;
    }

    /**
     * Passes along the native certificate, which is null when no store is held.
     */
    public X509Certificate2Wrapper getCertificate() {
        return X509Certificate2Wrapper.wrapCertificate(this.getNativeCertificate());
    }

    public static CertificateHolder create(byte[] certBytes, String password) throws Exception {
        return new CertificateHolder(CertificateStore.fromBytes(certBytes, password));
    }

    public static CertificateHolder create(String fileName, String password) throws Exception {
        return new CertificateHolder(CertificateStore.fromFile(fileName, password));
    }

    public static CertificateHolder create(String fileName, String password, String alias) throws Exception {
        return new CertificateHolder(CertificateStore.fromFileWithAlias(fileName, password, alias));
    }

    final CertificateStore getInternalHolder() {
        return this.internalHolder;
    }

    CertificateHolder(CertificateStore holderInternal) {
        this.internalHolder = holderInternal;
    }
}
