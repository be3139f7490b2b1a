/*
 * Holds dotted-decimal object identifier strings as public constants; the private constructor
 * keeps the class from ever being instantiated.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Object identifiers (dotted decimal) of the TeleTrusT RSA signature algorithms with the RIPEMD
 * digests (arc 1.3.36.3.3.1), as CMS signer infos name them.
 */
public final class CipherAlgorithmOids
{
    private CipherAlgorithmOids()
    {
    }

    public static final String RSA_WITH_RIPEMD160 = "1.3.36.3.3.1.2";

    public static final String RSA_WITH_RIPEMD128 = "1.3.36.3.3.1.3";

    public static final String RSA_WITH_RIPEMD256 = "1.3.36.3.3.1.4";
}
