package com.drarorel.tika.asp.words.internal;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * An X.509 certificate with its private key, as a PKCS#12 (.pfx/.p12) store holds it. The first
 * entry of the store that has a key and an X.509 certificate is taken.
 */
public final class NativeCertificate
{
    /**
     * Loads the certificate from a PKCS#12 file opened with the password.
     */
    public NativeCertificate(String fileName, String password)
    {
        try (InputStream stream = new FileInputStream(fileName))
        {
            load(stream, password);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("The certificate could not be loaded from '" + fileName + "'.", e);
        }
    }

    /**
     * Loads the certificate from PKCS#12 data read from the stream.
     */
    public NativeCertificate(InputStream stream, String password) throws Exception
    {
        load(stream, password);
    }

    /**
     * Wraps a certificate and its key (the key may be null).
     */
    public NativeCertificate(X509Certificate certificate, PrivateKey privateKey)
    {
        this.certificate = certificate;
        this.privateKey = privateKey;
    }

    private void load(InputStream stream, String password) throws Exception
    {
        char[] pass = password == null ? new char[0] : password.toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(stream, pass);

        for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); )
        {
            String alias = aliases.nextElement();
            Certificate cert = store.getCertificate(alias);
            if (!(cert instanceof X509Certificate))
                continue;
            if (store.isKeyEntry(alias))
            {
                certificate = (X509Certificate) cert;
                privateKey = (PrivateKey) store.getKey(alias, pass);
                return;
            }
            if (certificate == null)
                certificate = (X509Certificate) cert;
        }
        if (certificate == null)
            throw new IllegalArgumentException("The store holds no X.509 certificate.");
    }

    /** The subject distinguished name, such as "CN=John Smith,O=Company". */
    public String getSubject()
    {
        return certificate.getSubjectX500Principal().getName();
    }

    /** The issuer distinguished name. */
    public String getIssuer()
    {
        return certificate.getIssuerX500Principal().getName();
    }

    public X509Certificate getCertificate()
    {
        return certificate;
    }

    /** The private key, or null when the store holds the certificate only. */
    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    private X509Certificate certificate;
    private PrivateKey privateKey;
}
