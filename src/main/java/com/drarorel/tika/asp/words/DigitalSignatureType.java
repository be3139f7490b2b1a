/*
 * Names the kinds of digital signature as int constants 0 to 2 and converts them to and from text:
 * getName gives the constant name, toString a display name, and fromName parses a constant name,
 * throwing IllegalArgumentException for any other text, null included.
 */
package com.drarorel.tika.asp.words;

public final class DigitalSignatureType
{
    /** Unknown signature type. */
    public static final int UNKNOWN = 0;
    /** Cryptographic signature. */
    public static final int CRYPTO_API = 1;
    /** XML digital signature. */
    public static final int XML_DSIG = 2;
    /** This value represents the number of items in this enumeration. */
    public static final int length = 3;

    private DigitalSignatureType()
    {
    }

    /**
     * Out-of-range values such as 3 or -1 get a message string, not an exception.
     */
    public static String getName(int value)
    {
        switch (value)
        {
            case UNKNOWN:
                return "UNKNOWN";
            case CRYPTO_API:
                return "CRYPTO_API";
            case XML_DSIG:
                return "XML_DSIG";
            default:
                return "Unknown DigitalSignatureType value.";
        }
    }

    public static String toString(int value)
    {
        switch (value)
        {
            case UNKNOWN:
                return "Unknown";
            case CRYPTO_API:
                return "CryptoApi";
            case XML_DSIG:
                return "XmlDsig";
            default:
                return "Unknown DigitalSignatureType value.";
        }
    }

    /**
     * Case-sensitive, so "XmlDsig", the form toString returns, is not accepted.
     */
    public static int fromName(String name)
    {
        if ("UNKNOWN".equals(name))
        {
            return UNKNOWN;
        }
        if ("CRYPTO_API".equals(name))
        {
            return CRYPTO_API;
        }
        if ("XML_DSIG".equals(name))
        {
            return XML_DSIG;
        }

        throw new IllegalArgumentException("Unknown DigitalSignatureType name.");
    }

    public static int[] getValues()
    {
        // A new array on each call, in value order.
        return new int[]{UNKNOWN, CRYPTO_API, XML_DSIG};
    }

}
