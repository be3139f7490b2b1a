/*
 * Works on the JCA. Private keys come out of KeyHolder objects that are
 * CertificateStore.PrivateKeyHolder instances, and public keys come out of certificates. Both
 * paths pick a Signature whose name joins the digest name of a hash id with the key's algorithm.
 * Hashing happens inside Signature, so callers pass the raw bytes, not a digest.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * The signing side of the XML digital signatures: which signature method a private key gives,
 * signing the canonical SignedInfo, checking a signature value against a certificate, and the
 * digest names of the hash algorithm ids.
 * <p>
 * Signature methods: 0 RSA with SHA-1, 1 DSA with SHA-1, 2 ECDSA with SHA-256 (the URIs
 * SignatureBuilder writes). Hash ids: 1 SHA-1, 3 SHA-256, 4 SHA-384, 5 SHA-512, 8 MD5.
 */
public final class CryptoUtil
{
    private CryptoUtil()
    {
    }

    /**
     * The signature method of the key: 2 for an elliptic curve key, 1 for DSA, 0 (RSA) otherwise.
     */
    public static byte toCryptoAlgorithm(KeyHolder key)
    {
        // Throws IllegalStateException when the key holds no private key, before any algorithm is
        // checked.
        String algorithm = getPrivateKey(key).getAlgorithm();
        // Matched case-insensitively, as getSignatureName also matches, so the two agree on the
        // kind of key.
        if ("EC".equalsIgnoreCase(algorithm) || "ECDSA".equalsIgnoreCase(algorithm))
            return 2;
        if ("DSA".equalsIgnoreCase(algorithm))
            return 1;
        return 0;
    }

    /**
     * The hash id the key's signature method digests with: SHA-256 (3) for ECDSA, SHA-1 (1) for
     * RSA and DSA.
     */
    public static int getHashAlgorithmCode(KeyHolder key)
    {
        // An EC key gives 2 and so hash 3; RSA and DSA keys give 0 or 1 and hash 1.
        return toCryptoAlgorithm(key) == 2 ? 3 : 1;
    }

    /**
     * Signs data with the key: the data is hashed with the given hash id and the hash signed with
     * the key's algorithm.
     */
    public static byte[] signHash(KeyHolder key, byte[] data, int hashAlgorithm) throws Exception
    {
        PrivateKey privateKey = getPrivateKey(key);
        // For hash 1 and an RSA key the name is SHA1withRSA. An unknown hash id throws
        // IllegalArgumentException from getDigestAlgorithm.
        Signature signer = Signature.getInstance(getSignatureName(hashAlgorithm, privateKey.getAlgorithm()));
        signer.initSign(privateKey);
        signer.update(data);
        return signer.sign();
    }

    /**
     * True when signature is a valid signature of data by the certificate's public key, data
     * hashed with the given hash id.
     */
    public static boolean verify(CertificateStore certificate, int hashAlgorithm, byte[] data, byte[] signature) throws Exception
    {
        // Any missing certificate layer, or a missing signature, gives false instead of an
        // exception.
        if (certificate == null || certificate.nativeCertificate() == null
                || certificate.nativeCertificate().getCertificate() == null || signature == null)
            return false;

        PublicKey publicKey = certificate.nativeCertificate().getCertificate().getPublicKey();
        // Unlike the null checks, an unknown hash id or an unusable key throws from here or from
        // initVerify rather than returning false.
        Signature verifier = Signature.getInstance(getSignatureName(hashAlgorithm, publicKey.getAlgorithm()));
        verifier.initVerify(publicKey);
        verifier.update(data);
        try
        {
            return verifier.verify(signature);
        }
        catch (java.security.SignatureException e)
        {
            // A signature value that is not even well formed is simply not valid.
            return false;
        }
    }

    /**
     * The Java digest name of a hash id.
     */
    public static String getDigestAlgorithm(int hashAlgorithm)
    {
        switch (hashAlgorithm)
        {
            case 1:
                return "SHA-1";
            case 3:
                return "SHA-256";
            case 4:
                return "SHA-384";
            case 5:
                return "SHA-512";
            case 8:
                return "MD5";
            default:
                // Ids 2, 6 and 7, and every other unmapped id, are rejected.
                throw new IllegalArgumentException("Unsupported hash algorithm: " + hashAlgorithm);
        }
    }

    /**
     * The Java signature name for a hash id and a key algorithm, e.g. SHA256withECDSA.
     */
    private static String getSignatureName(int hashAlgorithm, String keyAlgorithm)
    {
        // The hyphen is dropped to fit JCA signature names: SHA-256 becomes SHA256, and MD5 stays
        // MD5.
        String hash = getDigestAlgorithm(hashAlgorithm).replace("-", "");
        if ("EC".equalsIgnoreCase(keyAlgorithm) || "ECDSA".equalsIgnoreCase(keyAlgorithm))
            return hash + "withECDSA";
        if ("DSA".equalsIgnoreCase(keyAlgorithm))
            return hash + "withDSA";
        // Any key algorithm other than EC, ECDSA or DSA is treated as RSA.
        return hash + "withRSA";
    }

    private static PrivateKey getPrivateKey(KeyHolder key)
    {
        // Only that holder type with a non-null key qualifies; any other KeyHolder throws.
        if (key instanceof CertificateStore.PrivateKeyHolder && ((CertificateStore.PrivateKeyHolder) key).getPrivateKey() != null)
            return ((CertificateStore.PrivateKeyHolder) key).getPrivateKey();
        throw new IllegalStateException("The certificate has no private key to sign with.");
    }
}
