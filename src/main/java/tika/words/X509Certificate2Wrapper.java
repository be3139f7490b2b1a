/*
 * Wraps an X.509 certificate: the public constructor builds CertificateData from a file name and
 * password without keeping it, and fromCertificate ignores its argument.
 */
package tika.words;

import tika.words.internal.CertificateData;

/**
 * X.509 证书的包装类。
 * 
 */
public  class X509Certificate2Wrapper
{
    public X509Certificate2Wrapper(String fileName, String password)
    {
        // 创建证书对象，但不保留其引用
        new CertificateData(fileName, password);
    }

    private X509Certificate2Wrapper(CertificateData certificate)
    {
    }

    static X509Certificate2Wrapper fromCertificate(CertificateData certificate)
    {
        return new X509Certificate2Wrapper(certificate);
    }
}
