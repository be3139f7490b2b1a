/*
 * Checks that a PDF signature hash algorithm value is one the signing code knows and passes it
 * through unchanged.
 */
package com.drarorel.tika.asp.words;

/**
 * Converts the public hash algorithm of a PDF digital signature to the value the signing code
 * takes.
 */
final class HashAlgorithmUtil
{
    private HashAlgorithmUtil()
    {
    }

    /**
     * The signing code numbers the algorithms as the public values do: 0 SHA-1, 1 SHA-256,
     * 2 SHA-384, 3 SHA-512 and 4 MD5. Any other value is not an algorithm.
     */
    static int toSignatureAlgorithm(int hashAlgorithm)
    {
        switch (hashAlgorithm)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return hashAlgorithm;
            default:
                // For example, 5 or -1 throws IllegalArgumentException instead of producing a
                // value.
                throw new IllegalArgumentException("Unknown PDF digital signature hash algorithm: " + hashAlgorithm);
        }
    }
}
