/*
 * Prepares a font for embedding as a simple PDF font. The constructor picks a subset renderer, a
 * glyph-to-code map and a font file stream; markGlyph records the codes used; writeWidths and
 * writeDictionary then write the font dictionary entries from that map.
 */
package tika.words.internal;

public final class SimpleFontWriter extends PdfFontBase
{
	private CharMap2 glyphs;

	private FontFileBase descriptor;

	SimpleFontWriter(FontFile font, WriterContext context) throws Exception
	{
		super(font);

		// Non-OpenType fonts are subset without CFF and written as a FontFile2 stream. OpenType
		// fonts whose isEmbeddable is false are converted to CFF only when the compliance level
		// disallows OpenType, which also picks /CIDFontType0C over /OpenType. The remaining
		// OpenType fonts use CFF with a MappedCharMap.
		if (font.isOpenType() == false) {
			FontSubset renderer = createSubset(font, context, false);
			this.glyphs = new IdentityCharMap(renderer);
			this.descriptor = new FontFile2Stream(context, this.glyphs);
		} else if (font.isEmbeddable() == false) {
			boolean hasCompat = context.getComplianceLevel().allowsOpenType();
			FontSubset renderer = createSubset(font, context, hasCompat == false);
			this.glyphs = new IdentityCharMap(renderer);
			this.descriptor = new FontFile3Stream(context, hasCompat ? "/OpenType" : "/CIDFontType0C", this.glyphs);
		} else {
			FontSubset renderer = createSubset(font, context, true);
			this.glyphs = new MappedCharMap(renderer);
			this.descriptor = new FontFile3Stream(context, "/CIDFontType0C", this.glyphs);
		}

		glyphs.setMode(65);
		glyphs.setMode(32);
	}

	private static FontSubset createSubset(FontFile font, WriterContext context, boolean cff)
	{
		boolean embedFullFont = context.getOptions().getEmbedFullFonts();
		FontSubset renderer = font.createRenderer(embedFullFont, cff, false);
		return renderer;
	}

	@Override
	final boolean isSimpleFont()
	{
		return true;
	}

	final FontFileBase getDescriptor()
	{
		return descriptor;
	}

	@Override
	final void markGlyph(int glyph, int code)
	{
		this.glyphs.setGlyphMapping(glyph, code);
	}

	@Override
	final void writeWidths(PdfWriter writer) throws Exception
	{
		// Starting at the extremes lets any encodable code narrow the range: codes encoding to 65
		// and 90 give FirstChar 65 and LastChar 90, and with none encodable the bounds stay at the
		// max and min codes.
		int firstChar = CodeTable.getMaxCode();
		int lastChar = CodeTable.getMinCode();

		SparseArray map = this.glyphs.getGlyphToCodeMap();
		for (int i = 0; i < map.getCount(); i++) {
			int code = map.keyAt(i);
			if (CodeTable.isEncodable(code)) {
				int min = CodeTable.encode(code) & 0xff;
				firstChar = firstChar > min ? min : firstChar;
				lastChar = lastChar < min ? min : lastChar;
			}
		}

		writer.writeIntEntry("/FirstChar", firstChar);
		writer.writeIntEntry("/LastChar", lastChar);
		writer.writeEntry("/Widths", buildWidthsArray(firstChar, lastChar));
	}

	@Override
	protected final boolean hasGlyph(int code)
	{
		SparseArray map = glyphs.getGlyphToCodeMap();
		return map.containsKey(code);
	}

	@Override
	final void writeDictionary(PdfWriter writer) throws Exception
	{
		writer.writeEntry(descriptor.getFontFileKey(), descriptor.getAliasName());
	}

	final CharMap2 getGlyphs()
	{
		return this.glyphs;
	}
}
