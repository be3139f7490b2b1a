/*
 * Declares a PDF content sink taking objects and encoded blocks, with flushing and access to its
 * writer.
 */
package tika.words.internal;

public interface ContentWriter {
    void writeItem(PdfObject item) throws Exception;

    void flushWriter() throws Exception;

    void writeBlock(StreamEncoder block);

    PdfWriter getOutput();

}
