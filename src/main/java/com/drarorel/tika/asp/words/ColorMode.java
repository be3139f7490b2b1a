package com.drarorel.tika.asp.words;

/*<summary>
 ColorMode specifies how the pages from the document will be rendered to images.
 </summary>*/
public final class ColorMode
{
    private ColorMode()
    {
    }

    /**
     Pages will be rendered in matching to the color images.*/
    public final static int NORMAL = 0;

    /**
     Pages will be rendered as grayscale images.*/
    public final static int GRAYSCALE = 1;


    /**
     Returns the member name of the enum value.*/
    public static String getName(int value)
    {
        switch (value)
        {
            case 0: return "NORMAL";
            case 1: return "GRAYSCALE";
            // An unknown value returns a message string instead of throwing, unlike fromName.
            default: return "Unknown ColorMode value.";
        }
    }


    /**
     Returns a human readable string representation of the enum value.*/
    public static String toString(int value)
    {
        switch (value)
        {
            case 0: return "Normal";
            case 1: return "Grayscale";
            default: return "Unknown ColorMode value.";
        }
    }


    /**
     Converts the enum name to enum value.*/
    public static int fromName(String name)
    {
        // Names match case-sensitively. Null, or any text other than the two names, throws
        // IllegalArgumentException.
        if ("NORMAL".equals(name)) return 0;
        if ("GRAYSCALE".equals(name)) return 1;
        throw new IllegalArgumentException("Unknown ColorMode name.");
    }


    /**
     Returns an array that contains all values of the enum.*/
    public static int[] getValues()
    {
        // Builds a new array on each call, so a caller can modify it without affecting other
        // callers.
        return new int[] { 
            0,
            1};
    }


    /**
     Returns the number of members in the enumeration.*/
    public final static int length = 2;
}
