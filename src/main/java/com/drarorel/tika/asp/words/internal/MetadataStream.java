/*
 * Builds the XMP metadata packet for the PDF catalog and writes it as the stream's content in
 * beforeWrite, so the packet reflects the document info at write time. buildPacket emits one
 * rdf:Description per schema: Dublin Core, PDF, XMP basic, then the PDF/A identification and the
 * pdfx custom properties when they apply. appendSimple and appendAlt skip empty values and pass
 * text through escape. The header entries and the filter choice come from overriding the
 * ContentStream hooks.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The catalog's /Metadata stream: an XMP packet with the document information (the same values as
 * the /Info dictionary), the PDF/A identification for PDF/A output and, when asked, the custom
 * properties in the pdfx schema.
 */
final class MetadataStream extends ContentStream
{
    /**
     * exportCustomProperties adds the custom document properties; compress lets the stream be
     * compressed like other content (PDF/A leaves its metadata unfiltered).
     */
    MetadataStream(DocumentContext context, boolean exportCustomProperties, boolean compress) throws Exception
    {
        super(context);
        this.exportCustomProperties = exportCustomProperties;
        this.compress = compress;
    }

    @Override
    void writeHeaderEntries(PdfOutput output) throws Exception
    {
        output.writeEntry("/Type", "/Metadata");
        output.writeEntry("/Subtype", "/XML");
    }

    @Override
    StreamFilter createFilter() throws Exception
    {
        // Returning null instead of the base filter leaves the stream unfiltered when compress is
        // false.
        return this.compress ? super.createFilter() : null;
    }

    /**
     * The packet is built just before the stream is written, from the document info as it then
     * stands.
     */
    @Override
    protected void beforeWrite() throws Exception
    {
        // The packet is written as UTF-8, the encoding its U+FEFF begin mark signals to readers of
        // the packet.
        write(buildPacket().getBytes(StandardCharsets.UTF_8));
    }

    private String buildPacket()
    {
        ArrayCopies info = getContext().getDocumentInfo();
        StringBuilder xmp = new StringBuilder();
        xmp.append("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n");
        xmp.append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n");
        xmp.append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n");

        xmp.append("<rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n");
        xmp.append("<dc:format>application/pdf</dc:format>\n");
        // With no document info every schema block is still written, the first holding only
        // dc:format, so the packet stays well formed.
        if (info != null)
        {
            appendAlt(xmp, "dc:title", info.getTitle());
            // The author becomes a one-item ordered list, the form dc:creator takes; an empty
            // author is left out.
            if (StringUtil2.isNotEmpty(info.getAuthor()))
                xmp.append("<dc:creator><rdf:Seq><rdf:li>").append(escape(info.getAuthor())).append("</rdf:li></rdf:Seq></dc:creator>\n");
            appendAlt(xmp, "dc:description", info.getSubject());
        }
        xmp.append("</rdf:Description>\n");

        xmp.append("<rdf:Description rdf:about=\"\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\">\n");
        if (info != null)
        {
            appendSimple(xmp, "pdf:Producer", info.getProducer());
            appendSimple(xmp, "pdf:Keywords", info.getKeywords());
        }
        xmp.append("</rdf:Description>\n");

        xmp.append("<rdf:Description rdf:about=\"\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">\n");
        if (info != null)
        {
            appendSimple(xmp, "xmp:CreatorTool", info.getNameOfApplication());
            // Each time is optional, and a missing one leaves its element out.
            if (info.getCreatedTime() != null)
                appendSimple(xmp, "xmp:CreateDate", formatDate(info.getCreatedTime()));
            if (info.getLastSavedTime() != null)
                appendSimple(xmp, "xmp:ModifyDate", formatDate(info.getLastSavedTime()));
        }
        xmp.append("</rdf:Description>\n");

        String part = getContext().getCompliance().getPdfAPart();
        // The identification block is only written when the compliance names a PDF/A part; within
        // it an empty conformance letter is left out by appendSimple.
        if (StringUtil2.isNotEmpty(part))
        {
            xmp.append("<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\">\n");
            appendSimple(xmp, "pdfaid:part", part);
            appendSimple(xmp, "pdfaid:conformance", getContext().getCompliance().getConformanceLetter());
            xmp.append("</rdf:Description>\n");
        }

        // Properties are written in the map's own order; an entry whose key gives no name, or
        // whose value is null, is skipped, and other values are written with toString.
        if (this.exportCustomProperties && info != null && info.getCustomProperties() != null)
        {
            OrderedMap<Object> properties = info.getCustomProperties();
            xmp.append("<rdf:Description rdf:about=\"\" xmlns:pdfx=\"http://ns.adobe.com/pdfx/1.3/\">\n");
            for (int i = 0; i < properties.getCount(); i++)
            {
                String name = toXmlName(properties.getKeyAt(i));
                Object value = properties.getValueAt(i);
                if (name != null && value != null)
                    appendSimple(xmp, "pdfx:" + name, value.toString());
            }
            xmp.append("</rdf:Description>\n");
        }

        xmp.append("</rdf:RDF>\n");
        xmp.append("</x:xmpmeta>\n");
        xmp.append("<?xpacket end=\"w\"?>");
        return xmp.toString();
    }

    private static void appendSimple(StringBuilder xmp, String element, String value)
    {
        // An empty or missing value produces no element at all rather than an empty one.
        if (!StringUtil2.isNotEmpty(value))
            return;
        xmp.append('<').append(element).append('>').append(escape(value)).append("</").append(element).append(">\n");
    }

    /** A language alternative with the default language only, as dc:title and dc:description take. */
    private static void appendAlt(StringBuilder xmp, String element, String value)
    {
        if (!StringUtil2.isNotEmpty(value))
            return;
        xmp.append('<').append(element).append("><rdf:Alt><rdf:li xml:lang=\"x-default\">").append(escape(value))
                .append("</rdf:li></rdf:Alt></").append(element).append(">\n");
    }

    /** An XMP date: ISO 8601 in universal time, e.g. 2024-05-01T10:20:30Z. */
    private static String formatDate(DateValue date)
    {
        // A date of kind 0 is written as stored with no zone suffix; any other kind is first
        // converted to universal time and ends in "Z".
        DateValue value = date.getKind() != 0L ? date.toUniversalTime() : date;
        return String.format(Locale.ROOT, "%04d-%02d-%02dT%02d:%02d:%02d%s", value.getYear(), value.getMonth(),
                value.getDay(), value.getHour(), value.getMinute(), value.getSecond(), date.getKind() != 0L ? "Z" : "");
    }

    /**
     * The property name as an XML element name: characters that a name cannot hold become '_',
     * and a name that cannot start with its first character gets a leading '_'. Null for an empty
     * name.
     */
    private static String toXmlName(String name)
    {
        if (!StringUtil2.isNotEmpty(name))
            return null;
        StringBuilder result = new StringBuilder(name.length() + 1);
        // For example "2nd value" becomes "_2nd_value": a digit cannot start a name, so '_' is
        // prefixed, and the space becomes '_'.
        if (!Character.isLetter(name.charAt(0)) && name.charAt(0) != '_')
            result.append('_');
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            result.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
        }
        return result.toString();
    }

    private static String escape(String text)
    {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Each char is mapped on its own, so text that already holds "&amp;" is escaped again
            // into "&amp;amp;".
            switch (c)
            {
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }

    private final boolean exportCustomProperties;
    private final boolean compress;
}
