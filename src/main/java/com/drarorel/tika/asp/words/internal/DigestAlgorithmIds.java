/*
 * Holds, as string constants, the object identifiers of plain rsaEncryption and of RSA paired with
 * MD2, MD4, MD5 and SHA-1; the private constructor keeps the class from being instantiated.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Object identifiers (dotted decimal) of the PKCS #1 RSA signature algorithms, as CMS signer
 * infos name them.
 */
public final class DigestAlgorithmIds
{
    private DigestAlgorithmIds()
    {
    }

    /** rsaEncryption: plain RSA, the encryption algorithm a signature with a digest maps to. */
    public static final String RSA_ENCRYPTION = "1.2.840.113549.1.1.1";

    public static final String MD2_WITH_RSA_ENCRYPTION = "1.2.840.113549.1.1.2";

    public static final String MD4_WITH_RSA_ENCRYPTION = "1.2.840.113549.1.1.3";

    public static final String MD5_WITH_RSA_ENCRYPTION = "1.2.840.113549.1.1.4";

    public static final String SHA1_WITH_RSA_ENCRYPTION = "1.2.840.113549.1.1.5";
}
