/*
 * Carries the algorithm protection value: a digest algorithm plus one further algorithm whose
 * role, signature or MAC, is given by an int type checked at construction. The two role getters
 * read the same field; the type decides which of them returns it and which returns null.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The value of the CMS algorithm protection attribute (AttributeOids.ALGORITHM_PROTECTION): the
 * digest algorithm and the signature (type 1) or MAC (type 2) algorithm the signer used, signed
 * along with the content so that they cannot be swapped.
 */
public final class SignerAttributes
{
    /** The algorithm is a signature algorithm. */
    public static final int SIGNATURE = 1;

    /** The algorithm is a MAC algorithm. */
    public static final int MAC = 2;

    public SignerAttributes(AlgorithmId digestAlgorithm, int type, AlgorithmId algorithm)
    {
        if (digestAlgorithm == null)
            throw new NullPointerException("digestAlgorithm");
        if (algorithm == null)
            throw new NullPointerException("algorithm");
        // Any type other than 1 or 2 is refused, so 0 or 3 throws. This guarantees that exactly
        // one of getSignatureAlgorithm and getMacAlgorithm is non-null.
        if (type != SIGNATURE && type != MAC)
            throw new IllegalArgumentException("Unknown type: " + type);
        this.digestAlgorithm = digestAlgorithm;
        this.type = type;
        this.algorithm = algorithm;
    }

    public AlgorithmId getDigestAlgorithm()
    {
        return digestAlgorithm;
    }

    /** SIGNATURE or MAC. */
    public int getType()
    {
        return type;
    }

    /** The signature algorithm for SIGNATURE, null for MAC. */
    public AlgorithmId getSignatureAlgorithm()
    {
        return type == SIGNATURE ? algorithm : null;
    }

    /** The MAC algorithm for MAC, null for SIGNATURE. */
    public AlgorithmId getMacAlgorithm()
    {
        return type == MAC ? algorithm : null;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof SignerAttributes))
            return false;
        SignerAttributes other = (SignerAttributes) obj;
        // The type takes part in equality, so the same two algorithms recorded once as signature
        // and once as MAC are not equal.
        return type == other.type && digestAlgorithm.equals(other.digestAlgorithm) && algorithm.equals(other.algorithm);
    }

    @Override
    public int hashCode()
    {
        // Combines the same three fields as equals with the usual multiplier 31, keeping hashCode
        // consistent with equals.
        return (digestAlgorithm.hashCode() * 31 + algorithm.hashCode()) * 31 + type;
    }

    private final AlgorithmId digestAlgorithm;
    private final int type;
    private final AlgorithmId algorithm;
}
