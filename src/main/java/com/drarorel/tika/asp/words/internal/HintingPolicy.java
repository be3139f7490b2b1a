/*
 * Static helpers that each hand one fixed fsType level to EmbeddingFlags: 0 for installable, 4 for
 * preview and print, 8 for editable. Each passes a single level, never a combination of bits, and
 * the class cannot be instantiated.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Records on a font's character map how the font may be embedded, as FontSubsetter reads it from
 * the OS/2 fsType field. The value is one of the fsType permission levels.
 */
final class HintingPolicy
{
    /** fsType 0: installable embedding, no restriction. */
    static final int INSTALLABLE = 0x0000;
    /** fsType bit 1: restricted licence embedding, the font must not be embedded. */
    static final int RESTRICTED = 0x0002;
    /** fsType bit 2: preview and print embedding. */
    static final int PREVIEW_PRINT = 0x0004;
    /** fsType bit 3: editable embedding. */
    static final int EDITABLE = 0x0008;

    private HintingPolicy()
    {
    }

    /** The font may be embedded and installed. */
    static void applyUnrestricted(EmbeddingFlags charMap)
    {
        charMap.setEmbeddingPermission(INSTALLABLE);
    }

    /** The font may be embedded for viewing and printing only. */
    static void applyPreviewPrint(EmbeddingFlags charMap)
    {
        charMap.setEmbeddingPermission(PREVIEW_PRINT);
    }

    /** The font may be embedded for viewing, printing and editing. */
    static void applyEditable(EmbeddingFlags charMap)
    {
        charMap.setEmbeddingPermission(EDITABLE);
    }
}
