/*
 * Holds four fixed IntCodeMap tables that the static block fills once, read through paired static
 * accessors. Each pair queries one table, once with getOrDefault and once with getKeyOrDefault, so
 * a pair answers lookups from either side of the same pairs. The flag accessors fall back to a
 * default for unknown codes, while the two offset accessors that use get give no default.
 */
package tika.words;

import tika.words.internal.IntCodeMap;

/**
 * Lookup tables between integer codes.
 */
final class AttrCodeLookup
{
    /**
     * An unlisted code gives 2 here but 0 from getFlagZero, so the fallback depends on which side
     * of the table is queried.
     */
    static int getFlagOne(int code) { return lookupFlagA.getOrDefault(code, 2); } 
    static int getFlagZero(int code) { return lookupFlagA.getKeyOrDefault(code, 0); }

    static int getFlagZeroAlt(int code) { return lookupFlagB.getOrDefault(code, 0); }
    static int getFlagTwo(int code) { return lookupFlagB.getKeyOrDefault(code, 2); }

    static int getFirstOffset(int code) { return lookupOffsetA.get(code); }
    static int getFirstNegOffset(int code) { return lookupOffsetA.getKeyOrDefault(code, -1); }

    static int getSecondOffset(int code) { return lookupOffsetB.get(code); }
    static int getSecondNegOffset(int code) { return lookupOffsetB.getKeyOrDefault(code, -1); }

    /**
     * These initializers must stay above the static block. Static initializers run in text order,
     * so placing them below would leave the maps null when add is called.
     */
    private static IntCodeMap lookupFlagA = new IntCodeMap();
    private static IntCodeMap lookupFlagB = new IntCodeMap();
    private static IntCodeMap lookupOffsetA = new IntCodeMap();
    private static IntCodeMap lookupOffsetB = new IntCodeMap();

    static
    {
        // Flag A lookup
        lookupFlagA.add(0, 2);
        lookupFlagA.add(1, 0);
        lookupFlagA.add(2, 1);

        // Flag B lookup
        lookupFlagB.add(0, 0);
        lookupFlagB.add(2, 2);
        lookupFlagB.add(1, 1);

        // Offset A lookup
        lookupOffsetA.add(-1, 0);
        lookupOffsetA.add(0, 1);
        lookupOffsetA.add(-4, 2);
        lookupOffsetA.add(-8, 3);
        lookupOffsetA.add(-12, 4);
        lookupOffsetA.add(-16, 5);

        // Offset B lookup
        lookupOffsetB.add(-1, 0);
        // Offset B pairs -1 with 0 and 0 with -1, unlike offset A, where 0 is paired with 1.
        lookupOffsetB.add(0, -1);
        lookupOffsetB.add(-4, 1);
        lookupOffsetB.add(-8, 2);
        lookupOffsetB.add(-12, 3);
        lookupOffsetB.add(-16, 4);
        lookupOffsetB.add(-20, 5);
    }
}
