/*
 * Declares a font provider that reports a priority and the font files it supplies.
 */
package com.drarorel.tika.asp.words.internal;

public interface FontSource {
    int getPriorityInternal();

    Iterable<FontFile2> getFontDataInternal();
}
