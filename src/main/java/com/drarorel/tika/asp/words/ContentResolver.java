package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Only resolveBytes may throw a checked exception. None of the other lookups here declare one.
 */
interface ContentResolver
{
    /** The id written for the shape with the given shape id (o:rel idsrc, iddest, idcntr). */
    String resolveId(int shapeId);

    /** Stores the image bytes (once) and returns the reference to them: a relationship id or a binData name. */
    String resolveBytes(byte[] bytes) throws Exception;

    /** The reference to an external (linked) image. */
    String resolveLink(String name);

    String formatColor(com.drarorel.tika.asp.words.internal.Color2 color);

    /** The names already written to the current part (v:shapetype ids). */
    ArrayList<String> getAllNames();

    DocumentShapeState getFileOptions();

    /**
     * The attribute that carries the relationship id of an image or fill (v:imagedata, v:fill,
     * v:stroke): the one the output format uses for a reference to a part.
     */
    String getRelIdAttributeName();

    /** The attribute that carries the name of an embedded image on v:imagedata. */
    String getImageNameAttributeName();

    /** Whether v:imagedata gets its o:title even when the shape has none (true while field results are tracked). */
    boolean isTitleAlwaysWritten();

    boolean isExportEnabled();
}
