package com.drarorel.tika.asp.words;

/**
 * putString and getStringAt share one int index. nextRevisionId returns an int on each call.
 */
interface DocumentWriterContext
{
    DocumentBase getDocument();

    String getStringAt(int index);

    XmlWriter3 getWriter();

    boolean isInsideField();

    int getCompliance();

    void putString(int index, String str) throws Exception;

    int nextRevisionId();

    void addHeaderFooter(HeaderFooter headerFooter) throws Exception;

    void applyAttrs(AttrCollection attrs, boolean flag) throws Exception;

    void applyRunProps(DocumentWriterContext context, PropertyCollection2 props) throws Exception;

    String getBaseDir();

    String getFileName();
}
