/*
 * Holds an algorithm object identifier and its optional parameters in final fields; two instances
 * are equal when both parts are equal, so an identifier can serve as a map key.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An algorithm identifier of a CMS structure: the algorithm's object identifier (dotted decimal,
 * as DigestAlgorithmIds gives them) and its parameters, which may be null.
 */
public final class AlgorithmId
{
    public AlgorithmId(String algorithm)
    {
        this(algorithm, null);
    }

    public AlgorithmId(String algorithm, Object parameters)
    {
        // A null algorithm is rejected at once, so equals, hashCode and toString never meet a null
        // there.
        if (algorithm == null)
            throw new NullPointerException("algorithm");
        this.algorithm = algorithm;
        this.parameters = parameters;
    }

    /** The object identifier of the algorithm. */
    public String getAlgorithm()
    {
        return algorithm;
    }

    /** The parameters, or null when the identifier has none. */
    public Object getParameters()
    {
        return parameters;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof AlgorithmId))
            return false;
        AlgorithmId other = (AlgorithmId) obj;
        // Null parameters equal only null parameters, so an identifier without parameters differs
        // from one that has any.
        return algorithm.equals(other.algorithm)
                && (parameters == null ? other.parameters == null : parameters.equals(other.parameters));
    }

    @Override
    public int hashCode()
    {
        // Computed as the algorithm hash times 31 plus the parameters hash, or 0 when they are
        // null, which keeps it consistent with equals.
        return algorithm.hashCode() * 31 + (parameters == null ? 0 : parameters.hashCode());
    }

    @Override
    public String toString()
    {
        return algorithm;
    }

    private final String algorithm;
    private final Object parameters;
}
