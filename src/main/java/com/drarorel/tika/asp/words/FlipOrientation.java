/*
 * Maps the integer flip constants 0 to 3 to and from their names, where BOTH equals HORIZONTAL OR
 * VERTICAL. getName gives upper-case names and toString gives mixed-case labels; both return a
 * message string instead of throwing for unknown values.
 */
package com.drarorel.tika.asp.words;

import java.util.HashSet;
import java.util.Set;

public final class FlipOrientation {
    private FlipOrientation() {
    }

    public static String getName(int flipOrientation) {
        switch (flipOrientation) {
            case 0:
                return "NONE";
            case 1:
                return "HORIZONTAL";
            case 2:
                return "VERTICAL";
            case 3:
                return "BOTH";
            default:
                return "Unknown FlipOrientation value.";
        }
    }

    /**
     * Bits are tested independently, so 3 yields HORIZONTAL, VERTICAL and BOTH together, 0 yields
     * only NONE, and 4 yields an empty set.
     */
    public static Set<String> getNames(int flipOrientation) {
        Set names = new HashSet();
        if (flipOrientation == 0)
            names.add("NONE");

        if ((1 & flipOrientation) == 1)
            names.add("HORIZONTAL");

        if ((2 & flipOrientation) == 2)
            names.add("VERTICAL");

        if ((3 & flipOrientation) == 3)
            names.add("BOTH");

        return names;
    }

    public static String toString(int flipOrientation) {
        switch (flipOrientation) {
            case 0:
                return "None";
            case 1:
                return "Horizontal";
            case 2:
                return "Vertical";
            case 3:
                return "Both";
            default:
                return "Unknown FlipOrientation value.";
        }
    }

    public static int fromName(String flipOrientationName) {
        if ("NONE".equals(flipOrientationName))
            return 0;

        if ("HORIZONTAL".equals(flipOrientationName))
            return 1;

        if ("VERTICAL".equals(flipOrientationName))
            return 2;

        if ("BOTH".equals(flipOrientationName))
            return 3;

        // Matching is exact and case-sensitive, so "Horizontal" from toString throws here.
        throw new IllegalArgumentException("Unknown FlipOrientation name.");
    }

    /**
     * Values are ORed, so {"HORIZONTAL", "VERTICAL"} gives 3 and an empty set gives 0; any unknown
     * name throws.
     */
    public static int fromNames(Set<String> flipOrientationNames) {
        int result = 0;

        for (String name : flipOrientationNames) {
            result |= fromName(name);
        }

        return result;
    }

    public static int[] getValues() {
        return new int[]{0, 1, 2, 3};
    }

    public static final int NONE = 0;
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    public static final int BOTH = 3;
    /**
     * Number of defined values, matching the four entries of getValues.
     */
    public static final int length = 4;
}
