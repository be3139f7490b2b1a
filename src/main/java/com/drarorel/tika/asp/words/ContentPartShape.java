/*
 * Holds what a shape of kind 11 needs beyond its ShapeWrapper base: a black and white mode, the
 * handle of the part it shows and a map from relationship id to related part handles. All three
 * are plain mutable state with no checks; the map is created with the shape and never replaced.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.PartHandle;

import java.util.LinkedHashMap;

/**
 * Shape data of a DrawingML content part (w14:contentPart, kind 11): the package part it shows
 * (an ink part), the parts that part relates to by relationship id, and the black and white mode.
 * Its non-visual properties, transform and extensions are kept as for other shapes.
 */
final class ContentPartShape extends ShapeWrapper
{
    @Override
    final int getShapeKind()
    {
        return 11;
    }

    /** How the part shows in black and white (bwMode). */
    final int getBlackWhiteMode()
    {
        return blackWhiteMode;
    }

    final void setBlackWhiteMode(int value)
    {
        blackWhiteMode = value;
    }

    /** The part the content part refers to by its r:id. */
    final PartHandle getPart()
    {
        return part;
    }

    final void setPart(PartHandle value)
    {
        part = value;
    }

    /** The internal parts the content part's own part relates to, by relationship id. */
    final LinkedHashMap<String, PartHandle> getRelatedParts()
    {
        return relatedParts;
    }

    private int blackWhiteMode;
    private PartHandle part;
    /**
     * Insertion-ordered, so related parts come back in the order they were put; the getter returns
     * this map itself, so callers fill it directly.
     */
    private final LinkedHashMap<String, PartHandle> relatedParts = new LinkedHashMap<String, PartHandle>();
}
