/*
 * Holds a document package read from a zip stream as an in-memory OpcDocument, or an empty one
 * when built with no arguments. All reading is done by the OpcDocument constructor, from the
 * source's current position.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The package of a document stored as a zip file (DOCX, DOCM, DOTX, DOTM), read into memory as
 * an OpcDocument. The empty package is the base of a reader that has no source document.
 */
public final class ZipPackageAccess extends OpcDocument
{
    public ZipPackageAccess()
    {
    }

    /**
     * Reads the package from the current position of the source. Every part is held in memory, so
     * neither the text-only mode, the warning sink nor the temporary storage is needed to read it.
     */
    public ZipPackageAccess(InputSource source, boolean textOnly, ShapeSink warnings, TempFileStorage tempStorage)
            throws Exception
    {
        super(source);
    }
}
