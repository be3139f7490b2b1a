/*
 * Holds one shared TextItem built over ControlChar.SPACE in the static sentinel field.
 */
package com.drarorel.tika.asp.words;

final class ControlCharSentinel extends TextItem
{
    private ControlCharSentinel()
    {
        super(ControlChar.SPACE);
    }

    static TextItem sentinel = new ControlCharSentinel();
}
