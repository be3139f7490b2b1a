package tika.words.internal;

public abstract class PdfFontBase
{
	private FontFile font;

	protected PdfFontBase(FontFile font)
	{
		this.font = font;
	}

	abstract boolean isSimpleFont();

	abstract void markGlyph(int glyph, int code);

	abstract void writeWidths(PdfWriter writer) throws Exception;

	protected final String buildWidthsArray(int firstChar, int lastChar)
	{
		// Writes one width per code from firstChar to lastChar inclusive, so the array index
		// matches the code offset.
		StringBuilder builder = new StringBuilder();
		Checks.append(builder, "[");

		for (int i = firstChar; i <= lastChar; i++) {
			int width = scaledWidth(glyphWidth(i));
			builder.append(width);
			Checks.append(builder, " ");
		}

		Checks.append(builder, "]");

		return builder.toString();
	}

	private int glyphWidth(int index)
	{
		// Only the low 8 bits of the index are used.
		byte b = (byte) index;
		if (CodeTable.isDecodable(b) == false) {
			// Unencodable or unused codes still take a slot, with width 0, so later entries keep
			// their positions.
			return 0;
		}

		int code = CodeTable.decode(b);
		if (hasGlyph(code) == false) {
			return 0;
		}

		CharacterMap map = font.getCharMap();
		CharacterItem item = map.lookup(code);
		return item.getAdvanceWidth();
	}

	private int scaledWidth(int width)
	{
		return SubsetFont.toPdfUnits(width, font.getSize());
	}

	protected abstract boolean hasGlyph(int code);

	abstract void writeDictionary(PdfWriter writer) throws Exception;

	public final FontFile getFont()
	{
		return this.font;
	}
}
