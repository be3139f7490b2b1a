/*
 * Wraps a certificate's DER bytes. Those bytes are copied on the way in and on every read, so
 * callers never share the stored array. encodeElement is a static helper that builds one DER
 * tag-length-value element from a tag and content bytes.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate as a CMS structure holds it: its DER encoding. toPrimitive gives the
 * encodable form (the certificate itself), getEncoded its bytes.
 */
public class Certificate
{
    public Certificate(byte[] encoded)
    {
        if (encoded == null)
            throw new NullPointerException("encoded");
        // A copy is stored, so a caller changing its array later does not alter the certificate.
        this.encoded = encoded.clone();
    }

    public Certificate(X509Certificate certificate) throws CertificateEncodingException
    {
        this(certificate.getEncoded());
    }

    Certificate()
    {
        this.encoded = null;
    }

    /** The form the certificate is encoded from. */
    public Certificate toPrimitive()
    {
        return this;
    }

    /**
     * The encoding of the certificate; "DER" (and "BER", which a DER encoding also is) are the
     * encodings there are.
     */
    public byte[] getEncoded(String encoding)
    {
        // Any other name, or null, is rejected before any bytes are returned.
        if (!"DER".equals(encoding) && !"BER".equals(encoding))
            throw new IllegalArgumentException("Unsupported encoding: " + encoding);
        return encodeContent();
    }

    byte[] encodeContent()
    {
        // Each call returns a new copy, so changing the result leaves the stored encoding as it
        // was.
        return encoded.clone();
    }

    /**
     * A DER element: the tag, the definite length (short form below 128, else long form) and the
     * content.
     */
    static byte[] encodeElement(int tag, byte[] content)
    {
        int length = content.length;
        int lengthBytes = 0;
        // This counts the bytes the length needs; a length of 0 needs none and uses the short
        // form.
        for (int rest = length; rest > 0; rest >>>= 8)
            lengthBytes++;

        // For example, 300 content bytes (0x012C) need 2 length bytes, so the array is 1 + 3 + 300
        // long and the length is written as 0x82 0x01 0x2C.
        byte[] out = new byte[1 + (length < 128 ? 1 : 1 + lengthBytes) + length];
        int pos = 0;
        out[pos++] = (byte) tag;
        if (length < 128)
        {
            out[pos++] = (byte) length;
        }
        else
        {
            out[pos++] = (byte) (0x80 | lengthBytes);
            // The length bytes are written most significant first, as DER's long form requires.
            for (int i = lengthBytes - 1; i >= 0; i--)
                out[pos++] = (byte) (length >>> (8 * i));
        }
        System.arraycopy(content, 0, out, pos, length);
        return out;
    }

    private final byte[] encoded;
}
