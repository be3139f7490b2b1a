/*
 * Abstract output hooks that subclasses implement against a PdfWriter, covering a prologue, an
 * epilogue, a trailer and a range given by two ints.
 */
package tika.words.internal;

public abstract class TextWriter
{
    public abstract void writePrologue(PdfWriter writer)
            throws Exception;

    public abstract void writeEpilogue(PdfWriter writer)
            throws Exception;

    public abstract void writeTrailer(PdfWriter writer)
            throws Exception;

    public abstract void writeRange(int a, int b, PdfWriter writer)
            throws Exception;
}
