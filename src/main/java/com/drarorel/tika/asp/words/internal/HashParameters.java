/*
 * Wraps one algorithm identifier as HashAlgorithmType parameters. getAlgorithm and getParameters
 * return the same object, and only code in this package can create one.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The parameters of a digest outside the approved set, such as MD5: its algorithm identifier.
 * Digests made for them are refused in FIPS mode.
 */
public class HashParameters implements HashAlgorithmType
{
    HashParameters(NamedValue2 algorithm)
    {
        this.algorithm = algorithm;
    }

    public final NamedValue2 getAlgorithm()
    {
        return algorithm;
    }

    @Override
    public final NamedValue2 getParameters()
    {
        return algorithm;
    }

    private final NamedValue2 algorithm;
}
