/*
 * Writes the document info dictionary as one PDF object. The values come from the context's
 * document info and are written through PdfOutput. Custom properties are added only in one export
 * mode; they are filtered and their names are escaped into PDF names. getReference gives the label
 * the trailer points to.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The document information dictionary (the trailer's /Info): the built-in document properties of
 * the context's document info, the producer, the creation and modification dates, and, when the
 * custom properties go to the info dictionary (export 1), the custom properties. Text properties
 * that are not set are left out.
 */
final class CatalogWriter extends PdfObject
{
    CatalogWriter(DocumentContext context)
    {
        super(context);
    }

    /** The indirect reference the trailer's /Info entry takes. */
    final String getReference()
    {
        // The object's own label serves as the indirect reference, so the trailer and this object
        // always agree.
        return getLabel();
    }

    @Override
    protected final void writeBody(PdfOutput writer) throws Exception
    {
        // With no document info the dictionary is written empty, as <<>>.
        ArrayCopies info = getContext().getDocumentInfo();
        writer.write("<<");
        if (info != null)
        {
            writer.writeString("/Title", info.getTitle());
            writer.writeString("/Author", info.getAuthor());
            writer.writeString("/Subject", info.getSubject());
            writer.writeString("/Keywords", info.getKeywords());
            writer.writeString("/Creator", info.getNameOfApplication());
            writer.writeString("/Producer", info.getProducer());
            if (info.getCreatedTime() != null)
                writer.writeDate("/CreationDate", info.getCreatedTime());
            if (info.getLastSavedTime() != null)
                writer.writeDate("/ModDate", info.getLastSavedTime());

            // Custom properties go into the dictionary only when the export setting is exactly 1;
            // any other value leaves them out.
            if (getContext().getOptions().getCustomPropertiesExport() == 1)
                writeCustomProperties(writer, info.getCustomProperties());
        }
        writer.write(">>");
    }

    /**
     * One text entry per custom property whose value is set; the standard keys above are not
     * written twice.
     */
    private static void writeCustomProperties(PdfOutput writer, OrderedMap<Object> properties) throws Exception
    {
        if (properties == null)
            return;

        for (int i = 0; i < properties.getCount(); i++)
        {
            String name = properties.getKeyAt(i);
            Object value = properties.getValueAt(i);
            // Properties with an empty name or a null value are skipped. So are names equal to a
            // standard key, so they cannot replace or duplicate the standard entries written
            // above.
            if (!StringUtil2.isNotEmpty(name) || value == null || isStandardKey(name))
                continue;

            // Any value is written as text through its toString.
            writer.writeString(toPdfName(name), value.toString());
        }
    }

    private static boolean isStandardKey(String name)
    {
        // Trapped is reserved as well, even though writeBody never writes it.
        switch (name)
        {
            case "Title":
            case "Author":
            case "Subject":
            case "Keywords":
            case "Creator":
            case "Producer":
            case "CreationDate":
            case "ModDate":
            case "Trapped":
                return true;
            default:
                return false;
        }
    }

    /**
     * A PDF name for the text: "/" followed by the chars, where white space, delimiters, '#' and
     * chars outside printable ASCII are written as #xx of their UTF-8 bytes.
     */
    private static String toPdfName(String text)
    {
        StringBuilder name = new StringBuilder("/");
        // The escaping works on UTF-8 bytes rather than chars, so each non-ASCII char turns into
        // several #xx escapes.
        for (byte b : text.getBytes(java.nio.charset.StandardCharsets.UTF_8))
        {
            int c = b & 0xFF;
            // For example, the name My Prop gives /My#20Prop, and é (bytes C3 A9) gives /#C3#A9.
            if (c < 0x21 || c > 0x7E || "#()<>[]{}/%".indexOf(c) >= 0)
                name.append('#').append(String.format("%02X", c));
            else
                name.append((char) c);
        }
        return name.toString();
    }
}
