package com.drarorel.tika.asp.words;

/**
 Specifies the target document type.*/
public final class ComparisonTargetType
{
    private ComparisonTargetType()
    {
    }

    /**
     Merges all changes into the current document as Revisions.*/
    public final static int CURRENT = 0;

    /**
     Merges all Changes into the new document as Revisions.*/
    public final static int NEW = 1;

    /**
     Returns the member name of the enum value.*/
    public static String getName(int value)
    {
        switch (value)
        {
            case 0: return "CURRENT";
            case 1: return "NEW";
            // An unknown value returns a message string instead of throwing, unlike fromName.
            default: return "Unknown ComparisonTargetType value.";
        }
    }

    /**
     Returns a human readable string representation of the enum value.*/
    public static String toString(int value)
    {
        switch (value)
        {
            case 0: return "Current";
            case 1: return "New";
            default: return "Unknown ComparisonTargetType value.";
        }
    }


    /**
     Converts the enum name to enum value.*/
    public static int fromName(String name)
    {
        // Names match case-sensitively. Null, or any text other than the two names, throws
        // IllegalArgumentException.
        if ("CURRENT".equals(name)) return 0;
        if ("NEW".equals(name)) return 1;
        throw new IllegalArgumentException("Unknown ComparisonTargetType name.");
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
