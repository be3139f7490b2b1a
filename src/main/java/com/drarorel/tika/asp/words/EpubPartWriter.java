package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.TextEncodingImpl;

/**
 * Base for EPUB package writers; each writer owns one PackagePart and writes XML into its stream.
 */
abstract class EpubPartWriter extends OoxmlElementWriter
{
    protected EpubPartWriter(String xmlNamespace, String zipName, DocumentShapeState context) throws Exception
    {
        this(new PackagePart(xmlNamespace), zipName, context);
    }

    private EpubPartWriter(PackagePart zipFile, String fileName, DocumentShapeState context) throws Exception
    {
        super(zipFile.getBaseStream(), zipSettings, context.saveOptions.getPrettyFormat(), true);
        this.zipFile = zipFile;
        this.fileName = fileName;
        this.context = context;
    }

    /**
     * The whole element is skipped when innerText has no text, so empty values produce no tag.
     */
    protected final void writeNode(String elemName, String attrName, String value, String innerText)
    {
        if(StringUtil2.hasText(innerText))
        {
            writeStartElement(elemName);
            writeAttribute2(attrName, value);
            writeText(innerText);
            endElement();
        }
    }

    protected final void writeMeta(String name, String arguments)
    {
        writeStartElement("meta");
        writeAttribute2("name", name);
        writeAttribute2("content", arguments);
        endElement();
    }

    protected static String titleOrDefault(String title)
    {
        return StringUtil2.hasText(title) ? title : "Untitled";
    }

    /**
     * Falls back to "en-US" when there is no first style, when its locale id is 1024, or when no
     * locale name is found. Underscores become hyphens, so "fr_FR" becomes "fr-FR".
     */
    protected final String getLanguage()
    {
        String language = "en-US";
        Style style;
        if((style = context.document.getStyles().get(0)) != null)
        {
            int localeId = style.getFont().getLocaleId();
            if(localeId != 1024)
            {
                String s;
                if(StringUtil2.hasText(s = OdfValueMapper.getLocaleName(localeId)))
                {
                    language = MessageFormatter.replace(s, '_', '-');
                }
            }
        }

        return language;
    }

    final PackagePart getZipFile()
    {
        return zipFile;
    }

    final String getFileName()
    {
        return fileName;
    }

    final HtmlSaveOptions getData()
    {
        return (HtmlSaveOptions) context.saveOptions;
    }

    final Document getDocument()
    {
        return context.document;
    }

    final String getOpfPath()
    {
        return opfPath(fileName);
    }

    /**
     * For "book" this gives "OEBPS/book.opf".
     */
    static String opfPath(String s)
    {
        return MessageFormatter.format("OEBPS/{0}.opf", s);
    }

    static String htmlPath(String s, boolean singleFile)
    {
        String pattern = "{0}.html";
        return MessageFormatter.format("{0}.html", s);
    }

    /**
     * A single file puts the ncx at the root; otherwise "book" becomes "OEBPS/book.ncx".
     */
    static String ncxPath(String s, boolean singleFile)
    {
        String path = singleFile ? "{0}.ncx" : "OEBPS/{0}.ncx";
        return MessageFormatter.format(path, s);
    }

    private static Encodings zipSettings = new TextEncodingImpl(false);
    private PackagePart zipFile;
    private String fileName;
    private DocumentShapeState context;
}
