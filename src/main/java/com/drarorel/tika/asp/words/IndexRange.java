package com.drarorel.tika.asp.words;

/**
 * Adds nothing to IntRange; the field and phase pass straight through.
 */
final class IndexRange extends IntRange
{
    // The reference data is not used.
    IndexRange(int fld, int phase, Object referenceData)
    {
        super(fld, phase);
    }
}
