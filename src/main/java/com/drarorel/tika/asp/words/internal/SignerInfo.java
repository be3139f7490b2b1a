/*
 * Holds the six parts of a CMS signer info exactly as given, with no checks and no copies. The
 * getters return the same references, and the optional attribute sets are null when absent.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The signer info of a CMS signed data: who signed (the signer identifier), with which
 * algorithms, the attributes and the encrypted digest (the signature value).
 */
public final class SignerInfo
{
    /**
     * @param sid                 the signer identifier
     * @param encryptionAlgorithm the algorithm the digest was made with
     * @param unsignedAttributes  the attributes of the signer info, or null
     * @param signatureAlgorithm  the algorithm the digest was encrypted (signed) with
     * @param encryptedDigest     the signature value
     * @param signedAttributes    the set of signed attributes, or null
     */
    public SignerInfo(ContentInfo sid, AlgorithmId encryptionAlgorithm, UnsignedAttributes unsignedAttributes,
            AlgorithmId signatureAlgorithm, SignedDataHolder encryptedDigest, AttributeValue signedAttributes)
    {
        // No argument is checked for null, so a missing part shows up only where a caller reads
        // it. The two AlgorithmId arguments sit second and fourth and share a type, so passing
        // them in swapped order still compiles.
        this.sid = sid;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.unsignedAttributes = unsignedAttributes;
        this.signatureAlgorithm = signatureAlgorithm;
        this.encryptedDigest = encryptedDigest;
        this.signedAttributes = signedAttributes;
    }

    public ContentInfo getSid()
    {
        return sid;
    }

    public AlgorithmId getEncryptionAlgorithm()
    {
        return encryptionAlgorithm;
    }

    public UnsignedAttributes getUnsignedAttributes()
    {
        return unsignedAttributes;
    }

    public AlgorithmId getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    public SignedDataHolder getEncryptedDigest()
    {
        return encryptedDigest;
    }

    public AttributeValue getSignedAttributes()
    {
        return signedAttributes;
    }

    private final ContentInfo sid;
    private final AlgorithmId encryptionAlgorithm;
    private final UnsignedAttributes unsignedAttributes;
    private final AlgorithmId signatureAlgorithm;
    private final SignedDataHolder encryptedDigest;
    private final AttributeValue signedAttributes;
}
