/*
 * Holds one rule: whether subsetting skips symbol remapping, decided only by whether the font
 * reports itself symbolic. The private constructor means the class has no instances.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Font handling rules that depend on the font itself.
 */
final class FontConfig
{
    private FontConfig()
    {
    }

    /**
     * True when the font keeps its own character encoding, so FontSubsetter adds no Windows symbol
     * remapping ({@link SymbolMap}) to it: a symbol font, whose characters stand in the 0xF020-0xF0FF
     * range of its character map.
     */
    static boolean check(FontFile font)
    {
        return font.isSymbolic();
    }
}
