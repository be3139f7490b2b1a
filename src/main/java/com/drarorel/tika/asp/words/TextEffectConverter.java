/*
 * Two identity functions that convert between display modes and text effects in either direction.
 * A round trip returns the input unchanged; for example, 5 stays 5 both ways.
 */
package com.drarorel.tika.asp.words;

/**
 * Converts between a RevisionTextEffect value and the display mode a RevisionKind keeps as its
 * subtype. RevisionStyler applies the modes with the same numbers as the effects (2 bold,
 * 3 italic, 4 underline, 5 double underline, 6 strike-through, 7 double strike-through, 8 hidden),
 * so each value maps to itself.
 */
final class TextEffectConverter
{
    private TextEffectConverter()
    {
    }

    static int toTextEffect(int displayMode)
    {
        return displayMode;
    }

    static int fromTextEffect(int revisionTextEffect)
    {
        return revisionTextEffect;
    }
}
