package com.drarorel.tika.asp.words;

/**
 * reportUnsupported takes a warning type and its message. nextRevisionId returns an int on each call.
 */
interface DocumentWriterContext
{
    DocumentBase getDocument();

    String getStyleIdByIndex(int index);

    WordXmlWriter getWriter();

    /** The same test as ContentResolver.isTitleAlwaysWritten: field results are being tracked. */
    boolean isTitleAlwaysWritten();

    int getCompliance();

    void reportUnsupported(int type, String message);

    int nextRevisionId();

    void writeHeaderFooter(HeaderFooter headerFooter) throws Exception;

    void writeNoteReferences(AttrCollection attrs, boolean flag) throws Exception;

    void writeRunEffects(DocumentWriterContext context, RunAttrCollection props) throws Exception;

    String getListLabelCharset();

    String getListLabelFontName();

    boolean isExportEnabled();
}
