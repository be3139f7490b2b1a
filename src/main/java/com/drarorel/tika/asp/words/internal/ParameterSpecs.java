/*
 * A holder that cannot be instantiated, for the marker interface Parameters, which has no methods
 * and only gives a type to the parameter objects passed around.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The kinds of parameter specifications the crypto layer passes to key encoders and key
 * agreements.
 */
public final class ParameterSpecs
{
    private ParameterSpecs()
    {
    }

    /**
     * The parameters that go with a key when it is encoded or agreed on, such as the domain
     * parameters of an elliptic curve or the user keying material of an agreement.
     */
    public interface Parameters
    {
    }
}
