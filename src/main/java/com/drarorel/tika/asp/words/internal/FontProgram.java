/*
 * Base of the font programs behind PDF font resources: it holds the FontFile and turns its
 * advances into the /Widths array of a single-byte font. Each width goes through the WinAnsi table
 * in FontNameValidator and the subclass's hasGlyph check. Subclasses record the glyphs used with
 * markGlyph and write the widths and descriptor entries. Only a code that both decodes and has a
 * glyph gets a non-zero width.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The font program behind a PDF font resource: it records the glyphs a document uses and writes
 * the widths and the font descriptor entries of the font.
 */
public abstract class FontProgram
{
	private FontFile font;

	protected FontProgram(FontFile font)
	{
		this.font = font;
	}

	/**
	 * True when the program embeds only the glyphs the document uses, so the base font name gets
	 * a subset tag.
	 */
	abstract boolean isSimpleFont();

	/** Records that the glyph is shown for the code point. */
	abstract void markGlyph(int glyph, int code);

	abstract void writeWidths(PdfOutput writer) throws Exception;

	/**
	 * The /Widths array for the single-byte codes firstChar to lastChar, in thousandths of the em.
	 */
	protected final String buildWidthsArray(int firstChar, int lastChar)
	{
		// Writes one width per code from firstChar to lastChar inclusive, so the array index
		// matches the code offset.
		StringBuilder builder = new StringBuilder();
		NodeUtils.append(builder, "[");

		// For example, buildWidthsArray(32, 34) writes three numbers, "[w32 w33 w34 ]", with a
		// trailing space before the bracket.
		for (int i = firstChar; i <= lastChar; i++) {
			// Each width goes from the byte's code point through the subclass's glyph check to the
			// font advance, and is then scaled by the font size.
			int width = scaledWidth(glyphWidth(i));
			builder.append(width);
			NodeUtils.append(builder, " ");
		}

		NodeUtils.append(builder, "]");

		return builder.toString();
	}

	private int glyphWidth(int index)
	{
		// Only the low 8 bits of the index are used.
		byte b = (byte) index;
		if (FontNameValidator.isDecodable(b) == false) {
			// Unencodable or unused codes still take a slot, with width 0, so later entries keep
			// their positions.
			return 0;
		}

		int code = FontNameValidator.decode(b);
		// A code that decodes but whose glyph the subclass lacks also gets width 0, not the font's
		// advance.
		if (hasGlyph(code) == false) {
			return 0;
		}

		return font.getCharAdvance(code);
	}

	private int scaledWidth(int width)
	{
		// The raw advance and the font size go to FontDescriptorSettings.toPdfUnits, which
		// produces the number written into the array.
		return FontDescriptorSettings.toPdfUnits(width, font.getSize());
	}

	protected abstract boolean hasGlyph(int code);

	abstract void writeDictionary(PdfOutput writer) throws Exception;

	public final FontFile getFont()
	{
		return this.font;
	}
}
