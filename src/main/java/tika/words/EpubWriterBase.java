package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.TextEncodingImpl;

/**
 * Base for EPUB package writers; each writer owns one PackagePart and writes XML into its stream.
 */
abstract class EpubWriterBase extends OoxmlElementWriter
{
    protected EpubWriterBase(String xmlNamespace, String zipName, ShapeSaver context) throws Exception
    {
        this(new PackagePart(xmlNamespace), zipName, context);
    }

    private EpubWriterBase(PackagePart zipFile, String fileName, ShapeSaver context) throws Exception
    {
        super(zipFile.getStream(), zipSettings, context.saveOptions.getPrettyFormat(), true);
        this.zipFile = zipFile;
        this.fileName = fileName;
        this.context = context;
    }

    /**
     * The whole element is skipped when innerText has no text, so empty values produce no tag.
     */
    protected final void writeElement(String elemName, String attrName, String attrVal, String innerText)
    {
        if(StringUtil.hasText(innerText))
        {
            startElement(elemName);
            writeAttribute3(attrName, attrVal);
            writeText(innerText);
            endElement();
        }
    }

    protected final void writeMeta(String name, String content)
    {
        startElement("meta");
        writeAttribute3("name", name);
        writeAttribute3("content", content);
        endElement();
    }

    protected static String titleOrDefault(String title)
    {
        return StringUtil.hasText(title) ? title : "Untitled";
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
                if(StringUtil.hasText(s = ValueParser.getLocaleName(localeId)))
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

    final HtmlSaveOptions getOptions()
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

    private static TextEncoding zipSettings = new TextEncodingImpl(false);
    private PackagePart zipFile;
    private String fileName;
    private ShapeSaver context;
}
