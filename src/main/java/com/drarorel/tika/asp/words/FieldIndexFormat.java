/*
 * Maps the index format codes 0 to 6 to names and back. getName gives the upper-case constant name
 * and toString a capitalized display name. fromName reverses getName, and getValues lists every
 * code in ascending order. A code outside 0..6 gets a fixed message string from both name methods
 * rather than an exception, while fromName throws on any name it does not match.
 */
package com.drarorel.tika.asp.words;

public final class FieldIndexFormat
{
    public static final int TEMPLATE = 0;
    public static final int CLASSIC = 1;
    public static final int FANCY = 2;
    public static final int MODERN = 3;
    public static final int BULLETED = 4;
    public static final int FORMAL = 5;
    public static final int SIMPLE = 6;
    
    /**
     * Number of codes, one more than the highest, so a valid code satisfies 0 <= value < length.
     */
    public static final int length = 7;
    
    private FieldIndexFormat() { }
    
    public static String getName(int value)
    {
        switch (value)
        {
        case 0:
            return "TEMPLATE";
        case 1:
            return "CLASSIC";
        case 2:
            return "FANCY";
        case 3:
            return "MODERN";
        case 4:
            return "BULLETED";
        case 5:
            return "FORMAL";
        case 6:
            return "SIMPLE";
        default:
            // Input such as -1 or 7 yields this message as an ordinary string, so a caller can
            // only detect it by comparing against this text.
            return "Unknown FieldIndexFormat value.";
        }
    }
    
    public static String toString(int value) {
    	
        switch (value)
        {
        case TEMPLATE:
            return "Template";
        case CLASSIC:
            return "Classic";
        case FANCY:
            return "Fancy";
        case MODERN:
            return "Modern";
        case BULLETED:
            return "Bulleted";
        case FORMAL:
            return "Formal";
        case SIMPLE:
            return "Simple";
        default:
            return "Unknown FieldIndexFormat value.";
        }
    }
    
    /**
     * Matching is exact and case-sensitive, so toString output such as "Classic" is rejected. Only
     * getName output round-trips: fromName(getName(3)) is 3. A null name matches nothing and
     * throws.
     */
    public static int fromName(String name)
    {
        if ("TEMPLATE".equals(name))
            return 0;
        if ("CLASSIC".equals(name))
            return 1;
        if ("FANCY".equals(name))
            return 2;
        if ("MODERN".equals(name))
            return 3;
        if ("BULLETED".equals(name))
            return 4;
        if ("FORMAL".equals(name))
            return 5;
        if ("SIMPLE".equals(name))
            return 6;
        
        throw new IllegalArgumentException("Unknown FieldIndexFormat name.");
    }
    
    public static int[] getValues()
    {
        // A new array is built on each call, so changing it does not affect later calls.
        return new int[] { 
            0, 1, 2, 3, 4, 5, 6 };
    }
}
