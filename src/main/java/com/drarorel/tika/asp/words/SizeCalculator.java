/*
 * Wraps a table entry's two numbers so callers can turn a character width into a size and read the
 * recorded level. fromEntry is the only way to create one, and it passes a missing entry through
 * as null.
 */
package com.drarorel.tika.asp.words;

/**
 * A PairFormatTable entry as ItemFinder uses it: the first value of the pair is a size in quarters
 * of the character width (the unit ItemFinder also uses for kind 24), the second value is the level
 * (1 to 6) the item is recorded under.
 */
final class SizeCalculator
{
    private SizeCalculator(int quarters, int count)
    {
        this.quarters = quarters;
        this.count = count;
    }

    /**
     * The calculator of a table entry; null when there is no entry.
     */
    static SizeCalculator fromEntry(IntPair entry)
    {
        return entry == null ? null : new SizeCalculator(entry.getFirst(), entry.getSecond());
    }

    /**
     * The size for the given character width: charWidth / 4 per quarter, in integer division as
     * ItemFinder computes the kind 24 width.
     */
    final int computeSize(int charWidth)
    {
        // Division comes first, so the width is truncated before it is scaled: charWidth 10 and
        // quarters 3 give 10 / 4 = 2, then 2 * 3 = 6, not 7.
        return charWidth / 4 * quarters;
    }

    /**
     * The level the item is recorded under.
     */
    final int getCount()
    {
        return count;
    }

    private final int quarters;
    private final int count;
}
