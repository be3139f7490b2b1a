package com.drarorel.tika.asp.words;

/**
 * The private constructor keeps the static sentinel the only instance.
 */
final class ControlCharSentinel extends TextBlock
{
    private ControlCharSentinel()
    {
        super(ControlChar.zzZJT);
    }

    static TextItem sentinel = new ControlCharSentinel();
}
