/*
 * Holds only string constants; the private constructor keeps the class from being instantiated.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Object identifiers of the OIW Security Special Interest Group (1.3.14.3.2) for RSA signatures
 * with a digest, as older signers write them beside the PKCS #1 ones of DigestAlgorithmIds.
 */
public final class Sha1Digest
{
    private Sha1Digest()
    {
    }

    /** md4WithRSA. */
    public static final String MD4_WITH_RSA = "1.3.14.3.2.2";

    /** md5WithRSA. */
    public static final String MD5_WITH_RSA = "1.3.14.3.2.3";

    /** md4WithRSAEncryption. */
    public static final String MD4_WITH_RSA_ENCRYPTION = "1.3.14.3.2.4";

    /** sha1WithRSA. */
    public static final String SHA1_WITH_RSA = "1.3.14.3.2.29";
}
