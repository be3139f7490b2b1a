/*
 * Builds certificate wrappers either from a file name and password, which go to a
 * NativeCertificate constructor, or from an existing NativeCertificate through the package-level
 * wrapCertificate factory.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NativeCertificate;

/**
 表示X509证书
 */
public class X509Certificate2Wrapper {
    public X509Certificate2Wrapper(String fileName, String password) {
        new NativeCertificate(fileName, password);
    }

    private X509Certificate2Wrapper(NativeCertificate nativeCertificate) {
    }

    static X509Certificate2Wrapper wrapCertificate(NativeCertificate nativeCertificate) {
        return new X509Certificate2Wrapper(nativeCertificate);
    }
}
