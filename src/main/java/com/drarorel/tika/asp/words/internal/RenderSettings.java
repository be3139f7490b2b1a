/*
 * Builds a new RenderOptions over the FontManager singleton on every call, so a caller can change
 * its switches without touching the settings of other callers.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The metafile playback settings used where no save options give any: the fonts of the shared
 * FontManager with the default choices of RenderOptions (as ImageUtils plays metafiles back).
 */
final class RenderSettings
{
    private RenderSettings()
    {
    }

    /** New default playback settings over the shared fonts. */
    static RenderOptions getOptions()
    {
        return new RenderOptions(FontManager.getInstance());
    }
}
