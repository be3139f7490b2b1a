package tika.words;

/**
* Specifies the measurement unit that will be used when saving the document.
*/
public final class OdtSaveMeasureUnit
{
    private OdtSaveMeasureUnit() { }

    /**
    * Default. Measurement in centimeters.
    * Value: 0
    */
    public static final int CENTIMETERS = 0;

    /**
    * Measurement in inches.
    * Value: 1
    */
    public static final int INCHES = 1;

    /**
    * Returns unique identifiers of the OdtSaveMeasureUnit constants.
    */
    public static int[] getValues()
    {
        // The order and contents match length. getName, toString and fromName must be kept in step
        // with this list.
        return new int[] { CENTIMETERS, INCHES };
    }

    public static String getName(int val)
    {
        switch(val)
        {
            case CENTIMETERS: return "CENTIMETERS";
            case INCHES: return "INCHES";
            default: return "Unknown OdtSaveMeasureUnit value.";
        }
    }

    public static String toString(int val)
    {
        switch(val)
        {
            case CENTIMETERS: return "Centimeters";
            case INCHES: return "Inches";
            default: return "Unknown OdtSaveMeasureUnit value.";
        }
    }

    /**
     * Only the upper-case names from getName are accepted, not the mixed-case text from toString.
     * Anything else throws.
     */
    public static int fromName(String name)
    {
        if ("CENTIMETERS".equals(name)) return CENTIMETERS;
        if ("INCHES".equals(name)) return INCHES;

        throw new IllegalArgumentException("Unknown OdtSaveMeasureUnit name."); 
    }

    public static final int length = 2;
}
