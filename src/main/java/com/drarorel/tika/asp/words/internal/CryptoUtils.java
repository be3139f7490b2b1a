/*
 * Hash objects are StreamBuffer instances, always DigestWrapper here. Data goes in through write
 * and the digest comes out through read, and computeHash pairs the two calls. Algorithm names map
 * to DigestWrapper codes through getHashAlgorithmCode. The FIPS flag is one process-wide switch.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Factory for the hash engines of the encryption and signature code, and the switch for FIPS
 * mode. In FIPS mode DigestWrapper refuses the hash algorithms that are not on the FIPS approved
 * list.
 */
public final class CryptoUtils
{
    private CryptoUtils()
    {
    }

    /**
     * Switches FIPS mode on for the whole process. There is no way back: once on, it stays on.
     */
    public static void startFipsMode()
    {
        fipsMode = true;
    }

    public static boolean isInFipsMode()
    {
        return fipsMode;
    }

    /**
     * A hash of the given algorithm code (1 to 5, or 8; see DigestWrapper): bytes written to the
     * returned buffer are hashed, and read gives the digest.
     */
    public static StreamBuffer createHash(int hashAlgorithm)
    {
        return new DigestWrapper(hashAlgorithm);
    }

    /**
     * A hash named as the agile encryption descriptor names it ("SHA1", "SHA256", "SHA384",
     * "SHA512", "MD5"; a hyphen after "SHA" is allowed): the same hash as createHash of its code.
     */
    public static StreamBuffer createHash(String hashAlgorithm)
    {
        // "sha-256" normalises to SHA256 and so to code 3, giving the same DigestWrapper as
        // createHash(3).
        return createHash(getHashAlgorithmCode(hashAlgorithm));
    }

    /**
     * An HMAC over the hash named as the agile encryption descriptor names it (see createHash);
     * its key is set with write.
     */
    public static ByteBuffer3 createHmac(String hashAlgorithm)
    {
        // The name is passed through unchecked; ByteBuffer3 interprets it.
        return new ByteBuffer3(hashAlgorithm);
    }

    /**
     * The code (see DigestWrapper) of a hash algorithm name: 1 SHA-1, 3 SHA-256, 4 SHA-384,
     * 5 SHA-512, 8 MD5. Any other name throws IllegalStateException.
     */
    static int getHashAlgorithmCode(String hashAlgorithm)
    {
        // Every hyphen is removed, not only one after SHA. Upper-casing uses Locale.ROOT so the
        // result does not depend on the default locale. Null becomes the empty name and throws
        // below.
        String name = hashAlgorithm == null ? "" : hashAlgorithm.replace("-", "").toUpperCase(java.util.Locale.ROOT);
        switch (name)
        {
            case "SHA1":
                return 1;
            case "SHA256":
                return 3;
            case "SHA384":
                return 4;
            case "SHA512":
                return 5;
            case "MD5":
                return 8;
            default:
                throw new IllegalStateException("Unsupported hash algorithm: " + hashAlgorithm);
        }
    }

    /**
     * The digest of count bytes of data from offset: the hasher takes the bytes, and reading it
     * gives the digest, as long as its size.
     */
    public static byte[] computeHash(StreamBuffer hasher, byte[] data, int offset, int count)
    {
        hasher.write(data, offset, count);
        // The array is sized by available after the write, which is the digest length for these
        // hashers.
        byte[] result = new byte[hasher.available()];
        // One read fills the whole array from index 0.
        hasher.read(result, 0);
        return result;
    }

    /**
     * The digest of all of data.
     */
    public static byte[] computeHash(StreamBuffer hasher, byte[] data)
    {
        return computeHash(hasher, data, 0, data.length);
    }

    /**
     * A source of cryptographically strong random bytes for keys, salts and verifiers. Every
     * generator code the callers pass (they pass 3) is served by the platform's SecureRandom,
     * which is also acceptable in FIPS mode.
     */
    public static RandomSource createRandom(int generator)
    {
        // generator is not read: each call wraps its own new SecureRandom in the anonymous
        // RandomSource.
        final java.security.SecureRandom random = new java.security.SecureRandom();
        return new RandomSource()
        {
            @Override
            public void nextBytes(byte[] bytes)
            {
                random.nextBytes(bytes);
            }
        };
    }

    /**
     * A signature's certificate from its DER (or PEM) encoding, without a private key.
     */
    public static CertificateStore readCertificate(byte[] certBytes) throws Exception
    {
        // Parsing and its errors are left to CertificateStore.fromCertificateBytes.
        return CertificateStore.fromCertificateBytes(certBytes);
    }

    /**
     * The DER encoding of the certificate, as the signature's certificate part holds it.
     */
    public static byte[] getCertificateBytes(NativeCertificate certificate) throws Exception
    {
        // A missing wrapper or a missing inner certificate throws IllegalStateException instead of
        // returning an empty array.
        if (certificate == null || certificate.getCertificate() == null)
            throw new IllegalStateException("The signature has no certificate.");
        return certificate.getCertificate().getEncoded();
    }

    /**
     * Volatile, so a switch made on one thread is seen by hashes created on any other thread.
     */
    private static volatile boolean fipsMode;
}
