/*
 * Callback set for walking a document's structure and content. Open and close calls come in pairs
 * for the document, groups, paragraphs, runs, tables, rows and cells, while sections have only
 * endSection. Content callbacks cover text, single characters, symbols, raw bytes, links, borders,
 * bookmarks, comments, list items, images, footnotes, metadata and shapes, and most take
 * RunProperties2 for formatting. Some callbacks declare Exception and others do not, so
 * implementations of the undeclared ones cannot throw checked exceptions.
 */
package tika.words;

import tika.words.internal.DateTimeValue;

/**
 * Receives document structure and content callbacks.
 */
interface ShapeVisitor2
{
    void beginDocument() throws Exception;
    
    void setTracked(boolean p0) throws Exception;
    
    void addPart(SectionProperties p0);
    
    void beginGroup();
    
    void endGroup();
    
    void beginParagraph() throws Exception;
    
    void setIndent(int p0);
    
    void endParagraph() throws Exception;
    
    void setSpacing(int p0);
    
    void beginRun() throws Exception;
    
    void endRun();
    
    void writeField(ParagraphProperties2 p0, RunProperties2 p1) throws Exception;
    
    void writeText(String p0, RunProperties2 p1);
    
    void writeChar(char p0, RunProperties2 p1) throws Exception;
    
    void writeSymbol(FormFieldProperties p0, RunProperties2 p1);
    
    void writeBytes(byte[] p0);
    
    void writeLink(RunProperties2 p0, int p1, String p2) throws Exception;
    
    void writeStyle(RunProperties2 p0, OleEmbeddedEntry p1) throws Exception;
    
    void writeBorder(RunProperties2 p0, boolean p1, boolean p2, boolean p3) throws Exception;
    
    /**
     * Shapes arrive through three entry points: a general ShapeBase, and a Shape placed inline or
     * floating. Only the general and floating ones declare Exception.
     */
    void writeShape(ShapeBase p0) throws Exception;
    
    void writeInlineShape(Shape p0);
    
    void writeFloatingShape(Shape p0) throws Exception;
    
    void writeBookmark(String p0, int p1);
    
    void writeComment(String p0);
    
    void writeList(int p0, boolean p1, String p2, RunProperties2 p3);
    
    void endDocument() throws Exception;
    
    void writeImage(int p0, int p1, String p2, String p3, DateTimeValue p4, RunProperties2 p5);
    
    void endSection();
    
    void setColumns(int p0);
    
    void setLevel(int p0);
    
    void beginTable();
    
    void endTable() throws Exception;
    
    void beginRow();
    
    void writeCell(RowProperties p0) throws Exception;
    
    void endRow();
    
    void beginCell();
    
    SmartTag getSmartTag();
    
    void endCell();
    
    void writeSubDocument(SubDocument p0);
    
    /**
     * Reports an int depth; besides getSmartTag, this is the only query in the interface.
     */
    int getDepth();
    
    void writeFootnote(int p0, String p1) throws Exception;
    
    void writeRangeStart(EditableRangeStart p0);
    
    void writeRangeEnd(EditableRangeEnd p0);
    
    void writeMeta(String p0, String p1);
}
