package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Only resolveBytes may throw a checked exception. None of the other lookups here declare one.
 */
interface ContentResolver
{
    String getString(int textExtractMarkerId);

    String resolveBytes(byte[] bytes) throws Exception;

    String resolveLink(String name);

    String formatColor(com.drarorel.tika.asp.words.internal.Color2 color);

    ArrayList<String> getAllNames();

    DocumentShapeState getState();

    String getBaseUri();

    String getResourcePath();

    boolean isInsideField();

    boolean isInlineMode();

    /**
     * The attribute that carries the relationship id of an image or fill (v:imagedata, v:fill):
     * the one the output format uses for a reference to a part.
     */
    String getRelIdAttributeName();

    /** The attribute that carries the name of an embedded image on v:imagedata. */
    String getImageNameAttributeName();

    /** The attribute that carries the title of a v:fill. */
    String getTitleAttributeName();

    /** Whether v:imagedata gets its o:title even when the shape has none. */
    boolean isTitleAlwaysWritten();

    /** The id written for the shape with the given shape id (o:rel idsrc, iddest, idcntr). */
    String resolveId(int shapeId);
}
