/*
 * Produces the font table part of a WordprocessingML package in one pass started by write(). The
 * constructor creates the part writer and chooses the font list to write. When the theme holder's
 * embedTrueTypeFonts flag is set, that list comes from FontEmbeddingVisitor. Otherwise it comes
 * from the document's font infos, and a warning is added if subset or system-font embedding was
 * requested. writeFonts then emits one w:font element per FontInfo, each with name, flags, panose,
 * charset, family, pitch and signature data. Every embedded font also gets its own package part,
 * named from a per-instance counter and referenced from its w:font element.
 */
package tika.words;

import tika.words.internal.NumberUtil;
import tika.words.internal.PackagePart;
import tika.words.internal.StringUtil;
import tika.words.internal.XmlCharUtil;
import gti.cn.tika.words.ref.Ref;

/**
 * Writes the fontTable.xml part.
 */
final class FontTableWriter
{
	/**
	 * Private, so write() is the only entry point, and the part is created and filled within that
	 * single call.
	 */
	private FontTableWriter(DocxWriter parent) throws Exception
	{
		mParentWriter = parent;
		// The part and its relationship from the parent are registered before any font list is
		// built, so even an empty list yields a fontTable.xml with its root element.
		mXmlWriter = parent.createPartWriter("fontTable.xml", 
			"application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml", 
			parent.getDocumentOptions().getFontTableRelType());

		DocumentBase doc = mParentWriter.getDocument();
		
		DocumentSettings themeHolder = doc.getThemeHolder();
		boolean embedTrueTypeFonts = themeHolder.embedTrueTypeFonts;
		boolean embedSystemFonts = themeHolder.embedSystemFonts;		
		boolean saveSubsetFonts = themeHolder.saveSubsetFonts;
		
		// On the embedding path the visitor builds the collection to write, given the subset,
		// system-font and PostScript-permission flags.
		if (embedTrueTypeFonts)
		{
		    boolean print = parent.getSaveOptions().getAllowEmbeddingPostScriptFonts();
			mFontInfos = FontEmbeddingVisitor.embedFonts(doc, saveSubsetFonts, embedSystemFonts, print);
		}
		else
		{
			// Without TrueType embedding the list comes from the document's own font infos, so the
			// two other embed flags change nothing here.
			mFontInfos = doc.getFontInfos().copySettingsOnly();
		    
		    // Either flag alone is enough to raise the warning, because neither has any effect
		    // unless TrueType embedding is on.
		    if (saveSubsetFonts || embedSystemFonts)
		    {
		        String localMessage = "Fonts are not embedded, despite either 'EmbedSystemFonts' or 'SaveSubsetFonts' is set to 'true' due to 'EmbedTrueTypeFonts' option is set to 'false'.";
		        mParentWriter.addWarning(262144, localMessage);
		    }
		}
	}

	/**
	 * Creates static font table and embeds OpenType fonts if necessary.
	 */
	static void write(DocxWriter parent) throws Exception
	{
		FontTableWriter fontTableWriter = new FontTableWriter(parent);			
	    fontTableWriter.writeFonts();
	}
	
	/**
	 * Writes the entire fontTable.xml file.
	 */
	private void writeFonts() throws Exception
	{		
		// Write root element
		mXmlWriter.writeFontsRoot();
	
		// Write each font
		for (FontInfo fontInfo : mFontInfos)
		{
			writeFont(fontInfo);
		}

	    // Close the FontTable.xml part.
	    mXmlWriter.endDocument();
	}

	/**
	 * Writes w:font element. 
	 */
	private void writeFont(FontInfo fontInfo) throws Exception
	{
		mXmlWriter.startElement("w:font");		
		
		String fontName = fontInfo.getName();
		
		// The alternate name is used only when the main name has characters XmlCharUtil rejects
		// and the alternate has none; if both are bad, the main name is kept.
		if (XmlCharUtil.containsInvalidChars(fontName) && 
			!XmlCharUtil.containsInvalidChars(fontInfo.getAltName()))
			fontName = fontInfo.getAltName();
		
		// Font names are cut to 31 characters.
		if (fontName.length() > 31)
		    fontName = fontName.substring(0, 31);
		
		// For example, a 40-character name is written as its first 31 characters.
		mXmlWriter.writeAttribute3("w:name", fontName);			
		NodeUtils.writeFontFlags(fontInfo, mXmlWriter, 20);
		
		// w:panose1 is written only when panose bytes exist, as their hex string.
		if (fontInfo.getPanose() != null)
        {
            String panose = StringUtil.toHexString(fontInfo.getPanose());
            mXmlWriter.writeElement("w:panose1", panose);					
        }
		
		// In format 2 the charset is written by name through an alternate-element pair; in any
		// other format it is written as the numeric code string from NumberUtil.
		if (mXmlWriter.getFormat() == 2)
		{
			String charset = fontInfo.getCharsetName();
            mXmlWriter.writeAlternateElement("w:charset", "w:characterSet", charset);					
		}
		else
		{
			String charset = NumberUtil.charsetCode(fontInfo.getCharset());
			mXmlWriter.writeElement("w:charset", charset);					
		}

		mXmlWriter.writeElement("w:family", DateParser.formatFamily(fontInfo.getFamily()));					

		// w:notTrueType is written only for non-TrueType fonts, so its absence marks a TrueType
		// font.
		if (!fontInfo.isTrueType())
		    mXmlWriter.writeEmptyElement("w:notTrueType");

		mXmlWriter.writeElement("w:pitch", RtfCodeLookup.formatPitch(fontInfo.getPitch()));	
		
		// w:sig is written only when table data is present.
		if (fontInfo.getTableData() != null)
		    writeSignature(fontInfo.getTableData());

		// A null array writes no embed elements; null entries within it are filtered later.
		EmbeddedFont[] fonts = fontInfo.getPreferredEmbeddedFonts();
        if (fonts != null)
            writeEmbeddedFonts(fonts);

		mXmlWriter.endElement(); // w:font
	}
	
	/**
	 * Writes w:sig element.
	 */
	private void writeSignature(byte[] signature)
	{
		// Reads six 4-byte groups at offsets 0, 4, 8, 12, 16 and 20, so the signature must hold at
		// least 24 bytes. The first four groups become usb0 to usb3 and the last two become csb0
		// and csb1.
		mXmlWriter.startElement("w:sig");	
	
		mXmlWriter.writeAttribute3("w:usb0", StyleValues.readBytesAsHex(signature, 0));
		mXmlWriter.writeAttribute3("w:usb1", StyleValues.readBytesAsHex(signature, 4));
		mXmlWriter.writeAttribute3("w:usb2", StyleValues.readBytesAsHex(signature, 8));
		mXmlWriter.writeAttribute3("w:usb3", StyleValues.readBytesAsHex(signature, 12));
		mXmlWriter.writeAttribute3("w:csb0", StyleValues.readBytesAsHex(signature, 16));
		mXmlWriter.writeAttribute3("w:csb1", StyleValues.readBytesAsHex(signature, 20));
	
		mXmlWriter.endElement();
	}
	
	/**
	 * Creates parts in WordprocessingML package for embedded fonts listed in the font information.
	 * Writes references to the parts in w:font element.
	 */
	private void writeEmbeddedFonts(EmbeddedFont[] fonts) throws Exception
	{
        for (EmbeddedFont font : fonts)
		{
			// Null entries, and fonts whose uncompressed form is null, are skipped before the
			// counter advances, so they use up no file number.
			if (font == null) continue;
			
			if ((font = font.toUncompressed()) == null) continue;

			// The counter starts at 1 and is shared by every font in this table. For example, the
			// second font written overall becomes fonts/font2.odttf.
			String fontFileName = "fonts/font" + NumberUtil.toDecimal(fontCounter++) + ".odttf";

			// Create the real embedded font, and add the link in the doc.					
			writeEmbeddedFont(font, fontFileName);
		}
	}
	
	/**
	 * Creates part for the embedded font and adds references to the part to the current w:font element.
	 */
    private void writeEmbeddedFont(EmbeddedFont font, String fontFileName) throws Exception
    {
        // Validation runs before any part is added, so a font that fails it leaves no part in the
        // package.
        font.validate();

        // The Ref receives the relationship id the package assigns to the new part, which is then
        // written as r:id.
        Ref<String> refID = new Ref<>(null);
        PackagePart embeddedFontPartPackage = mParentWriter.getPackage().addPartWithRef(mXmlWriter.getDocPart(), fontFileName,
            "application/vnd.openxmlformats-officedocument.obfuscatedFont", mParentWriter.getDocumentOptions().getObfuscatedFontRelType(), refID);
        String relId = refID.get();
        
        // The key is computed from the font together with the new part's key bytes, and is written
        // as w:fontKey.
        String keyString = NodeUtils.computeFontKey(font, embeddedFontPartPackage.getKeyBytes());

        mXmlWriter.startElement(fontStyleTag(font.getIndex()));
        
        mXmlWriter.writeAttribute3("r:id", relId);
        mXmlWriter.writeTrueOnlyElement("w:subsetted", font.isSubset());
        mXmlWriter.writeAttribute3("w:fontKey", keyString);
        
        mXmlWriter.endElement();
    }
	
	/**
	 * Maps the font style to the content of the tag.
	 */
	private static String fontStyleTag(int fontStyleIndex)
	{
		// Style index 0 maps to regular, 1 to bold, 2 to italic and 3 to bold italic. Any other
		// index throws, which aborts writing the whole table.
		switch (fontStyleIndex)
		{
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
	
	private DocxWriter mParentWriter;
	private DocxPartWriter mXmlWriter;
	private FontInfoCollection mFontInfos;
	/**
	 * Starts at 1 and increases only when an embedded font is actually written.
	 */
	private int fontCounter = 1;
}
