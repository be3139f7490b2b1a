/*
 * Holds an X.509 certificate with its optional private key, loaded from PKCS#12 data, a PKCS#12
 * file or bare certificate bytes, and keeps the signing request made from that certificate. Every
 * factory goes through the private constructor, which builds the signing request only when a
 * certificate is present. A store made by createDefault has no request until setSigningRequest
 * supplies one. getKeyHolder exposes the key for signing, and getValue reads single attributes of
 * the subject name.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * The certificate behind a CertificateHolder/DigitalSignature: the X.509 certificate with its
 * private key (loaded from a PKCS#12 store), and the signing request built from the certificate.
 * A default store (createDefault) holds nothing until a signing request is merged into it.
 */
public final class CertificateStore
{
    private NativeCertificate certificate;
    private SigningRequest signingRequest;

    private CertificateStore(NativeCertificate certificate)
    {
        this.certificate = certificate;
        // Both checks matter: a null NativeCertificate comes from createDefault, and one without a
        // certificate leaves nothing to build the request from.
        if (certificate != null && certificate.getCertificate() != null)
            this.signingRequest = new SigningRequest(certificate.getCertificate());
    }

    /**
     * An empty store: no certificate, no key, no signing request.
     */
    public static CertificateStore createDefault()
    {
        return new CertificateStore(null);
    }

    /**
     * Loads the first key entry of PKCS#12 data.
     */
    public static CertificateStore fromBytes(byte[] certBytes, String password) throws Exception
    {
        return new CertificateStore(new NativeCertificate(new ByteArrayInputStream(certBytes), password));
    }

    /**
     * Loads the first key entry of a PKCS#12 file.
     */
    public static CertificateStore fromFile(String fileName, String password) throws Exception
    {
        return new CertificateStore(new NativeCertificate(fileName, password));
    }

    /**
     * Loads the entry named alias of a PKCS#12 file; the entry must hold an X.509 certificate.
     */
    public static CertificateStore fromFileWithAlias(String fileName, String password, String alias) throws Exception
    {
        // A null password is treated as an empty one, both for opening the store and for reading
        // the key.
        char[] pass = password == null ? new char[0] : password.toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream stream = new FileInputStream(fileName))
        {
            store.load(stream, pass);
        }

        // getCertificate returns null for an unknown alias, which fails the instanceof test below
        // and gives the IllegalArgumentException.
        Certificate cert = store.getCertificate(alias);
        if (!(cert instanceof X509Certificate))
            throw new IllegalArgumentException("The certificate file has no X.509 certificate named '" + alias + "'.");

        // Only a key entry carries a private key; a certificate-only entry yields a store whose
        // getKeyHolder returns null.
        PrivateKey key = store.isKeyEntry(alias) ? (PrivateKey) store.getKey(alias, pass) : null;
        return new CertificateStore(new NativeCertificate((X509Certificate) cert, key));
    }

    /**
     * A store for a DER (or PEM) encoded X.509 certificate without a private key, as a signature's
     * certificate part holds it.
     */
    public static CertificateStore fromCertificateBytes(byte[] certBytes) throws Exception
    {
        // The standard X.509 factory reads one certificate from either DER bytes or Base64 text
        // with PEM headers; the resulting store never has a key.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certBytes));
        return new CertificateStore(new NativeCertificate(cert, null));
    }

    /**
     * The certificate and key, or null for a default store.
     */
    public NativeCertificate nativeCertificate()
    {
        return certificate;
    }

    public SigningRequest getSigningRequest()
    {
        return signingRequest;
    }

    public void setSigningRequest(SigningRequest value)
    {
        signingRequest = value;
    }

    /**
     * The private key of the certificate, or null when the store has none.
     */
    public KeyHolder getKeyHolder()
    {
        if (certificate == null || certificate.getPrivateKey() == null)
            return null;
        // A new holder is made on each call, wrapping the same key object.
        return new PrivateKeyHolder(certificate.getPrivateKey());
    }

    /**
     * The value of one attribute of the certificate subject's distinguished name, key being the
     * attribute type such as "CN" or "E" (case is ignored). Null when the store holds no
     * certificate or the subject has no such attribute.
     */
    public String getValue(String key)
    {
        if (certificate == null || certificate.getCertificate() == null || key == null)
            return null;

        try
        {
            // Example: subject "CN=Ann,O=Sales" with key "cn": getRdns gives [O=Sales, CN=Ann],
            // the loop starts at index 1, matches CN and returns "Ann".
            List<Rdn> rdns = new LdapName(certificate.getSubject()).getRdns();
            // LdapName lists the RDNs from the last one written; the first written one wins.
            for (int i = rdns.size() - 1; i >= 0; i--)
            {
                Rdn rdn = rdns.get(i);
                if (key.equalsIgnoreCase(rdn.getType()))
                    return String.valueOf(rdn.getValue());
            }
        }
        catch (javax.naming.InvalidNameException e)
        {
            // A subject string that LdapName cannot parse is reported as a missing attribute, not
            // as an error.
            return null;
        }
        return null;
    }

    /**
     * The private key of the store as a KeyHolder.
     */
    public static final class PrivateKeyHolder implements KeyHolder
    {
        /**
         * getKeyHolder builds this holder only after checking that the key is not null.
         */
        private final PrivateKey key;

        PrivateKeyHolder(PrivateKey key)
        {
            this.key = key;
        }

        public PrivateKey getPrivateKey()
        {
            return key;
        }
    }
}
