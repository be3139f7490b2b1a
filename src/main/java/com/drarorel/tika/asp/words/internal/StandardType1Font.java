/*
 * Writes a font dictionary for one of the standard Type 1 fonts, which it names by base name only,
 * and provides the lookup from common full font names to those standard names. The glyph encoder
 * is chosen by name: Symbol uses hex text encoding, every other name the FontNameValidator.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

public final class StandardType1Font extends FontDescriptorSettings
{
	/**
	 * Keys are exact full font names, so lookups are case sensitive and a name such as Arial
	 * Narrow has no entry; thirteen names map across the Helvetica, Courier, Times and Symbol
	 * families.
	 */
	static
	{
		NodeUtils.put(standardNames = new HashMap<String, String>(), "Arial", "Helvetica");
		NodeUtils.put(StandardType1Font.standardNames, "Arial Italic", "Helvetica-Oblique");
		NodeUtils.put(StandardType1Font.standardNames, "Arial Bold", "Helvetica-Bold");
		NodeUtils.put(StandardType1Font.standardNames, "Arial Bold Italic", "Helvetica-BoldOblique");
		
		NodeUtils.put(StandardType1Font.standardNames, "Courier New", "Courier");
		NodeUtils.put(StandardType1Font.standardNames, "Courier New Italic", "Courier-Oblique");
		NodeUtils.put(StandardType1Font.standardNames, "Courier New Bold", "Courier-Bold");
		NodeUtils.put(StandardType1Font.standardNames, "Courier New Bold Italic", "Courier-BoldOblique");
		
		NodeUtils.put(StandardType1Font.standardNames, "Times New Roman", "Times-Roman");
		NodeUtils.put(StandardType1Font.standardNames, "Times New Roman Italic", "Times-Italic");
		NodeUtils.put(StandardType1Font.standardNames, "Times New Roman Bold", "Times-Bold");
		NodeUtils.put(StandardType1Font.standardNames, "Times New Roman Bold Italic", "Times-BoldItalic");
		
		NodeUtils.put(StandardType1Font.standardNames, "Symbol", "Symbol");
	}

	public StandardType1Font(DocumentContext di, boolean allowEmbedding,
		boolean asUnicode, FontProgram font, String fontName)
	{
		super(di, allowEmbedding, asUnicode, 
			"Symbol".equals(fontName) ? new HexTextEncoder() : new FontNameValidator(), font);
		this.fontName = fontName;
	}
	
	@Override
	protected final void writeBody(PdfOutput ar) throws Exception
	{
		ar.write("<<");
		ar.writeEntry("/Type", "/Font");
		ar.writeEntry("/Subtype", "/Type1");
		// /BaseFont takes the constructor's fontName as given; a name from getStandardName such as
		// Helvetica-Bold is written as /Helvetica-Bold.
		ar.writeEntry("/BaseFont", MessageFormatter.format("/{0}", this.fontName));
		
		getGlyphWriter().writeBegin(ar);

		ar.write(">>");
	}
	
	static boolean isStandardFont(FontFile font)
	{
		return standardNames.containsKey(font.getFullFontName());
	}

	static String getStandardName(FontFile font)
	{
		return NodeUtils.lookup(standardNames, font.getFullFontName());
	}
	
	private String fontName;
	private static HashMap<String, String> standardNames;
}
