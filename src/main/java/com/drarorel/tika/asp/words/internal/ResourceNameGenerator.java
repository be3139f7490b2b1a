/*
 * Keeps one running counter shared by all formats, so a number is never reused across formats
 * within one generator, and each new generator starts again at 1.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Makes the names of the font resources a page writer emits: each call gives a new name, unique
 * for the generator, that tells the font format apart ("font1", "font2", ... for format 0;
 * "font3_1" for a font of format 1 and so on).
 */
public final class ResourceNameGenerator
{
    public ResourceNameGenerator()
    {
    }

    /**
     * A new resource name for a font of the given format.
     */
    public String nextResourceName(int fontFormat)
    {
        // The counter is raised before it is used, so numbering starts at 1; a third call with
        // format 2 gives "font3_2".
        count++;
        return fontFormat == 0 ? "font" + count : "font" + count + "_" + fontFormat;
    }

    private int count;
}
