package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.XmlWriter;
import com.drarorel.tika.asp.words.ref.Ref;

/// <summary>
/// Export the font table and its related parts.
/// </summary>
final class FontTableWriter
{
    /// <summary>
    /// Used to handles export of the "Font Table" (which can include an embedded fonts).
    /// </summary>
    static void write(OoxmlExportVisitor x) throws Exception
    {
    	// The constructor must run first, because it opens the XML part and fills fontInfos, and
    	// writeFonts relies on both.
    	new FontTableWriter(x).writeFonts();
    }

    private FontTableWriter(OoxmlExportVisitor exportVisitor) throws Exception
    {
        this.exportVisitor = exportVisitor;

        writer = this.exportVisitor.createPart("fontTable.xml",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml",
                exportVisitor.getNameProvider().getFontTablePath());

        DocumentBase doc = this.exportVisitor.getDocument();
        DocumentSettings display = doc.getDisplaySettings();
        boolean embedTTF, embedSystem, subsetFonts;
        embedTTF = display.embedTrueTypeFonts;
        embedSystem = display.embedSystemFonts;
        subsetFonts = display.saveSubsetFonts;

        // With embedding on, the list comes from the collector, which takes the subset,
        // system-font and PostScript options into account. With it off, a normalized copy of the
        // document's own font list is used and no font data is embedded.
        fontInfos = embedTTF? EmbeddedFontCollector.collectEmbeddedFonts(
                        doc, subsetFonts, embedSystem,
                        exportVisitor.getSaveOptions().getAllowEmbeddingPostScriptFonts())
                : doc.getFontInfos().copyNormalized();

        // The system-font and subset options only act through embedding. When embedding is off but
        // either is set, an unsupported-feature report is issued instead of dropping them without
        // notice.
        if (!embedTTF && (embedSystem || subsetFonts))
            exportVisitor.reportUnsupported(262144, 
            		"Fonts are not embedded, despite either 'EmbedSystemFonts' or 'SaveSubsetFonts' "
            		+ "is set to 'true' due to 'EmbedTrueTypeFonts' option is set to 'false'.");
    }

    private void writeFonts() throws Exception
    {
        writer.writeFontsRoot();

        for (FontInfo fontInfo : fontInfos)
            writeFont(fontInfo);

        writer.endDocument();
    }

    private void writeFont(FontInfo fontInfo) throws Exception
    {
        writer.writeStartElement("w:font");

        String fontName = fontInfo.getName();
        // The alternate name replaces the name only when the alternate is itself free of
        // characters XML cannot hold; otherwise the original name is kept as is.
        if (XmlWriter.hasInvalidXmlChars(fontName) && !XmlWriter.hasInvalidXmlChars(fontInfo.getAltName()))
            fontName = fontInfo.getAltName();

        // Longer names are cut, so a 40-character name keeps only its first 31 characters; names
        // of 31 or fewer pass unchanged.
        int maxLength = 31;
        if (fontName.length() > maxLength)
            fontName = fontName.substring(0, maxLength);

        writer.writeAttribute("w:name", fontName);

        FontExportHelper.writeFontMetrics(fontInfo, writer, 20);

        if (fontInfo.getPanose() != null)
            writer.writeStringValue("w:panose1", StringUtil2.toHex(fontInfo.getPanose()));

        // Output format 2 writes the charset as a name in a w:characterSet attribute; every other
        // format writes the charset number as formatted by IntParser.
        if (writer.getFormat() == 2)
            writer.writeElementWithAttrs("w:charset", "w:characterSet", fontInfo.getCharsetNameOrDefault());
        else
            writer.writeStringValue("w:charset", IntParser.formatCharset(fontInfo.getCharset()));

        writer.writeStringValue("w:family", ValueConverter.formatFamily(fontInfo.getFamily()));

        if (!fontInfo.isTrueType())
            writer.writeEmptyElement("w:notTrueType");

        writer.writeStringValue("w:pitch", EnumParser.formatPitch(fontInfo.getPitch()));
        if (fontInfo.getSignature() != null)
            writeFontSignature(fontInfo.getSignature());

        FontEntry[] fonts = fontInfo.getEmbeddedFontsBest();
        if (fonts != null)
            writeEmbeddedFonts(fonts);

        writer.endElement();
    }

    /**
     * Reads six 4-byte fields at offsets 0, 4, 8, 12, 16 and 20, so the signature must hold at
     * least 24 bytes. The first four fields become the usb attributes and the last two the csb
     * attributes.
     */
    private void writeFontSignature(byte[] signature)
    {
        writer.writeStartElement("w:sig");

        writer.writeAttribute("w:usb0", SdtLockMode.readIntField(signature, 0));
        writer.writeAttribute("w:usb1", SdtLockMode.readIntField(signature, 4));
        writer.writeAttribute("w:usb2", SdtLockMode.readIntField(signature, 8));
        writer.writeAttribute("w:usb3", SdtLockMode.readIntField(signature, 12));
        writer.writeAttribute("w:csb0", SdtLockMode.readIntField(signature, 16));
        writer.writeAttribute("w:csb1", SdtLockMode.readIntField(signature, 20));

        writer.endElement();
    }

    /// <summary>
    /// Actually embeds font into the document.
    /// </summary>
    private void writeEmbeddedFonts(FontEntry[] fonts) throws Exception
    {
        // Entries that are null, or whose decompression yields null, are skipped without using up
        // a file number.
        for (FontEntry entry : fonts) {
            if (entry == null)
                continue;

            entry = entry.decompress();
            if (entry == null)
                continue;

            // Generate unique name for font file.
            StringBuilder newPartName = new StringBuilder("fonts/font");
            // The counter starts at 1 and is post-incremented, so the first stored file gets index
            // 1 and the next 2, continuing across every font in the table.
            newPartName.append(IntParser.formatIndex(fontFileIndex++));
            newPartName.append(".odttf");

            writeEmbeddedFont(entry, newPartName.toString());
        }
    }

    private void writeEmbeddedFont(FontEntry fontEntry, String partName) throws Exception
    {
        fontEntry.getFormat();
        // Empty holder that addPart fills with the new relationship's id, which is then written as
        // r:id.
        Ref<String> relId = new Ref<String>(null);

        // The new part is related from this writer's document, and the relationship id comes back
        // through relId.
        PartHandle partHandle = exportVisitor.getPackage().addPart(writer.getDocument(), partName,
                "application/vnd.openxmlformats-officedocument.obfuscatedFont",
                exportVisitor.getNameProvider().getFontRelType(),
                relId);

        // The font data, obfuscated with the key, goes into the stream of the part just added,
        // so the part must be added before the key is computed.
        String hashKey = FontExportHelper.computeFontKey(fontEntry, partHandle.getStream());

        // The entry's index picks the element: 0 gives regular, 1 bold, 2 italic and 3 bold
        // italic.
        writer.writeStartElement(getEmbedElementName(fontEntry.getIndex()));
        writer.writeAttribute("r:id", relId.get());
        writer.writeBooleanAttribute("w:subsetted", fontEntry.isFallback());
        writer.writeAttribute("w:fontKey", hashKey);
        writer.endElement();
    }

    /**
     * Any value outside 0 to 3 throws IllegalArgumentException, which propagates out of write and
     * stops the font table export.
     */
    private static String getEmbedElementName(int fontStyle)
    {
        switch (fontStyle) {
            case 0:
                return "w:embedRegular";

            case 1:
                return "w:embedBold";

            case 2:
                return "w:embedItalic";

            case 3:
                return "w:embedBoldItalic";
            default:
            	throw new IllegalArgumentException("fontStyle");
        }
    }

    /**
     * Set once in the constructor, either from the embedding collector or as a normalized copy.
     */
    private FontInfoCollection fontInfos;
    private OoxmlExportVisitor exportVisitor;
    private com.drarorel.tika.asp.words.XmlWriter writer;
    /**
     * Starts at 1 and is shared by every font of one export, which keeps the part names distinct.
     */
    private int fontFileIndex = 1;
}
