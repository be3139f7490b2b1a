package tika.words;

/**
* Specifies type of digital signature.
*/
public final class DigitalSignatureType
{
    /**
     * Specifies a digital signature type unknown.
     */
    public static final int UNKNOWN = 0;
    /**
     * A CryptoAPI based digital signature.
     */
    public static final int CRYPTO_API = 1;
    /**
     * An XML digital signature.
     */
    public static final int XML_DSIG = 2;
    /**
     * Array length.
     */
    public static final int length = 3;

    /**
     * Holds int constants only; no instances are created.
     */
    private DigitalSignatureType()
    {
    }
    
    /**
     * Gets the name of the constant for the specified value.
     * @param digitalSignatureType The value of the constant.
     * @return The name of the constant.
     */
    public static String getName(int digitalSignatureType)
    {
        // Values other than the three constants return a message string instead of throwing.
        switch (digitalSignatureType)
        {
            case UNKNOWN: return "UNKNOWN";
            case CRYPTO_API: return "CRYPTO_API";
            case XML_DSIG: return "XML_DSIG";
        }

        return "Unknown DigitalSignatureType value.";
    }
    
    /**
     * Returns the string representation of the value of 
     * this instance.
     * @param digitalSignatureType The value of the constant.
     * @return The string representation of the value of this instance.
     */
    public static String toString(int digitalSignatureType)
    {
        // These mixed-case spellings differ from the getName names, and fromName does not accept
        // them.
        switch (digitalSignatureType)
        {
            case UNKNOWN: return "Unknown";
            case CRYPTO_API: return "CryptoApi";
            case XML_DSIG: return "XmlDsig";
        }

        return "Unknown DigitalSignatureType value.";
    }
    
    /**
     * Converts the string representation of the name of constants 
     * to an equivalent integer value. 
     * @param digitalSignatureTypeName The name of the constant.
     * @return An integer equivalent to the value of constant.
     */
    public static int fromName(String digitalSignatureTypeName)
    {
        // Exact, case-sensitive match on the getName names. null or any other text throws
        // IllegalArgumentException.
        if ("UNKNOWN".equals(digitalSignatureTypeName))
            return UNKNOWN;
        if ("CRYPTO_API".equals(digitalSignatureTypeName))
            return CRYPTO_API;
        if ("XML_DSIG".equals(digitalSignatureTypeName))
            return XML_DSIG;

        throw new IllegalArgumentException("Unknown DigitalSignatureType name.");        
    }

    /**
     *  Returns array of constants values.
     */
    public static int[] getValues(){ return new int[]{ UNKNOWN, CRYPTO_API, XML_DSIG }; }
}
