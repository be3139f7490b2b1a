package com.drarorel.tika.asp.words;

/** Represents a term parsed from a CSS string which denotes a percentage. */
final class ParsedPercent extends Token
{
    /**
     * Initializes a new instance of the {@code ParsedPercent} class.
     *
     * @param text the actual text which should be output when this element is converted to a string.
     * @param value the actual value of the percentage as a {@code double}.
     */
    ParsedPercent(final String text, final double value)
    {
        // Term type 3 is the same code PercentParser registers with.
        super(text, 3);

        this.value = value;
    }

    /** Gets the value of this instance. */
    final double getPercentValue()
    {
        return value;
    }

    /**
     * Holds the number without the percent sign, for example 12.5 for the text "12.5%".
     */
    private double value;
}
