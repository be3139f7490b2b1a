/*
 * Maps flag bits between the core numbering and another through a table of packed pairs; any bit
 * of a pair's mask that is set selects that pair. For example, with pairs for core 0x1 to 0x10 and
 * core 0x4 to 0x40, fromCoreFlags(0x3) gives 0x10 because 0x2 has no pair, and toCoreFlags(0x50)
 * gives 0x5.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Translates flag sets between two numberings. Each pair is packed by NodeUtils.packPair with the
 * flag of one numbering (the core one) in the low 32 bits and its counterpart in the high 32 bits.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * The flags of the other numbering that stand for the core flags set. Core flags without a
     * pair are dropped.
     */
    public static int fromCoreFlags(int coreFlags, long[] pairs) {
        int result = 0;
        for (long pair : pairs) {
            if ((coreFlags & (int) pair) != 0)
                result |= (int) (pair >> 32);
        }
        return result;
    }

    /**
     * The core flags that stand for the flags set. Flags without a pair are dropped.
     */
    public static int toCoreFlags(int flags, long[] pairs) {
        int result = 0;
        for (long pair : pairs) {
            if ((flags & (int) (pair >> 32)) != 0)
                result |= (int) pair;
        }
        return result;
    }
}
