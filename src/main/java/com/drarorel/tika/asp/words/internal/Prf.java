/*
 * Offers a closed set of PRF instances, one per digest, built through a private constructor, so
 * code can compare them by identity and ask each one for the javax.crypto.Mac algorithm name
 * derived from its digest.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The pseudo-random function of a password based key derivation (see Pbkdf2): an HMAC over one
 * of the approved digests.
 */
public final class Prf
{
    public static final Prf HMAC_SHA1 = new Prf(DigestOids.DIGEST_1);
    public static final Prf HMAC_SHA224 = new Prf(DigestOids.DIGEST_2);
    public static final Prf HMAC_SHA256 = new Prf(DigestOids.DIGEST_3);
    public static final Prf HMAC_SHA384 = new Prf(DigestOids.DIGEST_4);
    public static final Prf HMAC_SHA512 = new Prf(DigestOids.DIGEST_5);

    private Prf(DigestOids.StandardParameters digest)
    {
        this.digest = digest;
    }

    /**
     * The digest the HMAC is built on.
     */
    public DigestOids.StandardParameters getDigest()
    {
        return this.digest;
    }

    /**
     * The name of the HMAC for javax.crypto.Mac, such as HmacSHA256 for SHA-256.
     */
    public String getMacName()
    {
        // Hyphens are removed from the digest's algorithm name, so SHA-256 becomes HmacSHA256 and
        // SHA-512 becomes HmacSHA512.
        return "Hmac" + this.digest.getAlgorithm().getName().replace("-", "");
    }

    @Override
    public String toString()
    {
        return getMacName();
    }

    private final DigestOids.StandardParameters digest;
}
