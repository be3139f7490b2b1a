/*
 * Provides the shared base for writers that each produce one XML entry of an EPUB package. The
 * public constructor creates a PartHandle from the part name, and the handle's stream becomes the
 * XML output, written as UTF-8 with the save options' pretty-format setting. The book name and the
 * DocumentShapeState are kept for subclasses to read. Helpers write conditional elements and meta
 * tags, pick a language tag from the document's first style, and build the OPF, HTML and NCX entry
 * paths from the book name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.PartHandle;

/**
 * Base for EPUB package writers; each writer owns one PackagePart and writes XML into its stream.
 */
abstract class EpubPartWriter extends WordXmlWriter
{
    protected EpubPartWriter(String partName, String zipName, DocumentShapeState context) throws Exception
    {
        // The handle is built here with a null second argument and passed to the private
        // constructor. That constructor needs the handle itself so it can give its stream to super
        // before storing it.
        this(new PartHandle(partName, null), zipName, context);
    }

    private EpubPartWriter(PartHandle zipFile, String fileName, DocumentShapeState context) throws Exception
    {
        super(zipFile.getStream(), Encodings.getUtf8(), context.saveOptions.getPrettyFormat(), true);
        this.zipFile = zipFile;
        this.fileName = fileName;
        this.context = context;
    }

    /**
     * The whole element is skipped when innerText has no text, so empty values produce no tag.
     */
    protected final void writeElement(String elemName, String attrName, String attrVal, String innerText)
    {
        if(StringUtil2.isNotEmpty(innerText))
        {
            writeStartElement(elemName);
            // attrName and attrVal are written even when empty; only innerText decides whether the
            // element appears at all.
            writeAttribute(attrName, attrVal);
            writeText(innerText);
            endElement();
        }
    }

    protected final void writeMetaTag(String name, String content)
    {
        // Unlike writeElement, this always writes the tag, whatever name and content hold.
        writeStartElement("meta");
        writeAttribute("name", name);
        writeAttribute("content", content);
        endElement();
    }

    protected static String titleOrDefault(String title)
    {
        // Any title that StringUtil2.isNotEmpty rejects is replaced by "Untitled".
        return StringUtil2.isNotEmpty(title) ? title : "Untitled";
    }

    /**
     * Falls back to "en-US" when there is no first style, when its locale id is 1024, or when no
     * locale name is found. Underscores become hyphens, so "fr_FR" becomes "fr-FR".
     */
    protected final String getLanguageTag()
    {
        String language = "en-US";
        Style style;
        // Only the style at index 0 is consulted; a null there keeps the default.
        if((style = context.document.getStyles().get(0)) != null)
        {
            int localeId = style.getFont().getLocaleId();
            if(localeId != 1024)
            {
                String s;
                if(StringUtil2.isNotEmpty(s = BooleanParser.formatLocaleId(localeId, true)))
                {
                    language = MessageFormatter.replace(s, '_', '-');
                }
            }
        }

        return language;
    }

    final PartHandle getPart()
    {
        return zipFile;
    }

    final String getBookName()
    {
        return fileName;
    }

    final HtmlSaveOptions getSaveOptions()
    {
        // The cast needs the context's save options to be HtmlSaveOptions; any other type throws
        // ClassCastException here.
        return (HtmlSaveOptions) context.saveOptions;
    }

    final Document getDocument()
    {
        return context.document;
    }

    final String getOpfPath()
    {
        // Builds the same path as the static opfPath, using this writer's own book name.
        return opfPath(fileName);
    }

    /**
     * For "book" this gives "OEBPS/book.opf".
     */
    static String opfPath(String s)
    {
        return MessageFormatter.format("OEBPS/{0}.opf", s);
    }

    static String buildHtmlPath(String s, boolean singleFile)
    {
        // With singleFile the page sits at the root, so "book" gives "book.html"; otherwise it
        // gives "OEBPS/book.html".
        String pattern = singleFile ? "{0}.html" : "OEBPS/{0}.html";
        return MessageFormatter.format(pattern, s);
    }

    /**
     * A single file puts the ncx at the root; otherwise "book" becomes "OEBPS/book.ncx".
     */
    static String buildNcxPath(String s, boolean singleFile)
    {
        String path = singleFile ? "{0}.ncx" : "OEBPS/{0}.ncx";
        return MessageFormatter.format(path, s);
    }

    private PartHandle zipFile;
    private String fileName;
    private DocumentShapeState context;
}
