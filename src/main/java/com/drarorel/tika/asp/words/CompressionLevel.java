/*
 * Defines four int compression-level constants and converts them to and from text. getName and
 * fromName use the upper-case constant names, so each undoes the other for the four values, while
 * toString gives a mixed-case display form.
 */
package com.drarorel.tika.asp.words;

public final class CompressionLevel {
    public static final int NORMAL = 0;
    public static final int MAXIMUM = 1;
    public static final int FAST = 2;
    public static final int SUPER_FAST = 3;

    /**
     * Equals the number of constants; with values 0 to 3, any value from 0 to length - 1 is valid.
     */
    public static final int length = 4;

    private CompressionLevel() {
    }

    public static String getName(int compressionLevel) {
        switch (compressionLevel) {
            case NORMAL:
                return "NORMAL";
            case MAXIMUM:
                return "MAXIMUM";
            case FAST:
                return "FAST";
            case SUPER_FAST:
                return "SUPER_FAST";
            default:
                // Unknown values return this message instead of throwing, so fromName(getName(7))
                // throws IllegalArgumentException.
                return "Unknown CompressionLevel value.";
        }
    }

    public static String toString(int compressionLevel) {
        switch (compressionLevel) {
            case NORMAL:
                return "Normal";
            case MAXIMUM:
                return "Maximum";
            case FAST:
                return "Fast";
            case SUPER_FAST:
                return "SuperFast";
            default:
                return "Unknown CompressionLevel value.";
        }
    }

    /**
     * Matching is exact and case-sensitive, so toString output such as "Fast" is rejected; null
     * also reaches the exception.
     */
    public static int fromName(String compressionLevelName) {
        if ("NORMAL".equals(compressionLevelName)) {
            return NORMAL;
        }
        if ("MAXIMUM".equals(compressionLevelName)) {
            return MAXIMUM;
        }
        if ("FAST".equals(compressionLevelName)) {
            return FAST;
        }
        if ("SUPER_FAST".equals(compressionLevelName)) {
            return SUPER_FAST;
        }

        throw new IllegalArgumentException("Unknown CompressionLevel name.");
    }

    public static int[] getValues() {
        // A new array is built on each call, so a caller can change it without affecting others.
        return new int[]{
                NORMAL,
                MAXIMUM,
                FAST,
                SUPER_FAST
        };
    }
}
