/*
 * Holds one static helper that undoes the writer's behind-text z-order shift when VML is read.
 */
package com.drarorel.tika.asp.words;

/**
 * Z-order of VML shapes. The VML writer moves a top-level shape that lies behind the text below
 * zero by BEHIND_TEXT_OFFSET (a negative z-index is what puts a VML shape behind the text); reading
 * takes that offset back off, so the shapes behind the text keep their order among themselves.
 */
final class ZOrderUtil
{
    private ZOrderUtil()
    {
    }

    /** The offset the VML writer subtracts from the z-order of a shape behind the text. */
    static final int BEHIND_TEXT_OFFSET = 251658240;

    /**
     * The z-order stored for a z-index read from VML: a negative z-index of a shape behind the text
     * gets the writer's offset added back; any other value is kept.
     */
    static int adjustForBehindText(int zIndex, boolean behindText)
    {
        // Only negative values of behind-text shapes are shifted: for example -5 becomes
        // 251658235, while 5, or -5 for a shape in front of the text, is kept as is.
        if (behindText && zIndex < 0)
            return zIndex + BEHIND_TEXT_OFFSET;
        return zIndex;
    }
}
