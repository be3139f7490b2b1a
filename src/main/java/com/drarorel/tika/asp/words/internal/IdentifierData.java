/*
 * Holds the fields of a signer identifier and decides whether a candidate object is what it
 * identifies. matches checks a certificate either by its subject key identifier extension, read
 * through two DER OCTET STRING unwraps, or by its serial number and issuer name. The key
 * identifier array is copied on the way in and on the way out, so callers cannot change the stored
 * bytes.
 */
package com.drarorel.tika.asp.words.internal;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import javax.security.auth.x500.X500Principal;

/**
 * What a CMS signer identifier holds: either the issuer name and serial number of the signer's
 * certificate, or its subject key identifier. Any part may be null.
 */
final class IdentifierData
{
    IdentifierData(IssuerName issuer, BigInteger serialNumber, byte[] subjectKeyId)
    {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
        this.subjectKeyId = subjectKeyId != null ? subjectKeyId.clone() : null;
    }

    IssuerName getIssuer()
    {
        return issuer;
    }

    BigInteger getSerialNumber()
    {
        return serialNumber;
    }

    byte[] getSubjectKeyId()
    {
        return subjectKeyId != null ? subjectKeyId.clone() : null;
    }

    /**
     * Matches another IdentifierData by equality, a byte array as a subject key identifier, and a
     * certificate by its subject key identifier extension when this holds one, or else by issuer
     * and serial number.
     */
    boolean matches(Object obj)
    {
        if (obj instanceof IdentifierData)
            return equals(obj);

        if (obj instanceof byte[])
            return subjectKeyId != null && Arrays.equals(subjectKeyId, (byte[]) obj);

        if (obj instanceof X509Certificate)
        {
            X509Certificate cert = (X509Certificate) obj;
            // When a key identifier is held, issuer and serial are ignored. A certificate without
            // the extension reads back null and never matches.
            if (subjectKeyId != null)
                return Arrays.equals(subjectKeyId, readSubjectKeyId(cert));
            if (serialNumber == null || !serialNumber.equals(cert.getSerialNumber()))
                return false;
            // A null issuer accepts any issuer once the serial number agrees, while a null serial
            // number never matches a certificate.
            return issuer == null || issuerMatches(cert.getIssuerX500Principal());
        }
        return false;
    }

    private boolean issuerMatches(X500Principal certIssuer)
    {
        try
        {
            // The issuer is compared by parsing its string form into an X500Principal, the same
            // type the certificate reports.
            return new X500Principal(issuer.toString()).equals(certIssuer);
        }
        catch (IllegalArgumentException e)
        {
            // A name that is not in RFC 2253 form cannot be compared with the certificate's.
            return false;
        }
    }

    /**
     * The key identifier of the subject key identifier extension (2.5.29.14), or null. The
     * extension value is an OCTET STRING wrapping the OCTET STRING of the identifier.
     */
    private static byte[] readSubjectKeyId(X509Certificate cert)
    {
        byte[] ext = cert.getExtensionValue("2.5.29.14");
        if (ext == null)
            return null;
        byte[] inner = unwrapOctetString(ext);
        return inner != null ? unwrapOctetString(inner) : null;
    }

    private static byte[] unwrapOctetString(byte[] der)
    {
        if (der.length < 2 || der[0] != 0x04)
            return null;
        // In the short form, a length byte below 0x80 is the length itself. In the long form, its
        // low seven bits count the length bytes that follow, and at most four are allowed here.
        // Example: 04 81 C8 gives n 1, len 200 and content from offset 3, so at least 203 bytes
        // are needed.
        int len = der[1] & 0xFF;
        int pos = 2;
        if ((len & 0x80) != 0)
        {
            int n = len & 0x7F;
            if (n == 0 || n > 4 || der.length < 2 + n)
                return null;
            len = 0;
            for (int i = 0; i < n; i++)
                len = (len << 8) | (der[pos++] & 0xFF);
        }
        // Four length bytes can give a negative int, which this test rejects along with content
        // that runs past the end.
        if (len < 0 || pos + len > der.length)
            return null;
        return Arrays.copyOfRange(der, pos, pos + len);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof IdentifierData))
            return false;
        IdentifierData other = (IdentifierData) o;
        return Arrays.equals(subjectKeyId, other.subjectKeyId)
                && (serialNumber == null ? other.serialNumber == null : serialNumber.equals(other.serialNumber))
                && (issuer == null ? other.issuer == null : issuer.equals(other.issuer));
    }

    @Override
    public int hashCode()
    {
        int hash = Arrays.hashCode(subjectKeyId);
        // XOR of the parts' hashes gives equal objects equal hashes, since equals compares the
        // same three parts.
        if (serialNumber != null)
            hash ^= serialNumber.hashCode();
        if (issuer != null)
            hash ^= issuer.hashCode();
        return hash;
    }

    private final IssuerName issuer;
    private final BigInteger serialNumber;
    private final byte[] subjectKeyId;
}
