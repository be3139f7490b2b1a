package tika.words.internal;

public abstract class SubsetFont extends PdfObject implements NameProvider
{
	private String baseFontName;

	private String subsetPrefix;

	private boolean bold;

	private boolean italic;

	private TextWriter writer;

	private PdfFontBase fontBase;

	protected SubsetFont(WriterContext context, boolean bold, boolean italic, TextWriter writer, PdfFontBase fontBase)
	{
		super(context);

		this.bold = bold;
		this.italic = italic;
		this.writer = writer;
		this.fontBase = fontBase;

		// The prefix must exist before the base name is built, because createBaseFontName reads
		// it.
		this.subsetPrefix = createSubsetPrefix();
		this.baseFontName = createBaseFontName();
	}

	// Each digit of the zero-padded object id is shifted into the letters A-J.
	private String createSubsetPrefix()
	{
		StringBuilder builder = new StringBuilder();
		Checks.append(builder, "F");
		String num = MessageFormatter.format("{0:D5}", getId());

		for (int i = 0; i < num.length(); i++) {
			char digit = num.charAt(i);
			// Adding 17 turns '0' into 'A'; for example id 42 gives "00042" and the prefix
			// "FAAAEC".
			builder.append((char) (digit + 17));
		}

		return builder.toString();
	}

	private String createBaseFontName()
	{
		StringBuilder builder = new StringBuilder();
		// The tag is added only for simple fonts that are subset; a fully embedded font keeps its
		// plain family name.
		if (getContext().getOptions().getEmbedFullFonts() == false && fontBase.isSimpleFont()) {
			Checks.append(builder, subsetPrefix);
			Checks.append(builder, "+");
		}

		Checks.append(builder, fontBase.getFont().getFamilyName());

		if (bold && italic) {
			Checks.append(builder, ",BoldItalic");
		} else if (bold) {
			Checks.append(builder, ",Bold");
		} else if (italic) {
			Checks.append(builder, ",Italic");
		}

		return builder.toString();
	}

	public final void writeText(String text, PdfWriter writer) throws Exception
	{
		this.writer.beginText(writer);

		for (Integer value : new CodePointIterator(text)) {
			int codePoint = value;
			CharacterMap map = fontBase.getFont().getCharMap();
			CharacterItem item = map.lookup(codePoint);

			writeGlyph(item.getGlyphIndex(), codePoint, writer);
		}

		this.writer.endText(writer);
	}

	public final void writeGlyph(int glyph, int code, PdfWriter writer) throws Exception
	{
		// The glyph is recorded before it is written, so that later width and subset output
		// includes it.
		fontBase.markGlyph(glyph, code);
		this.writer.writeGlyph(glyph, code, writer);
	}

	static int toPdfUnits(int value, int size)
	{
		// Scales to a 1000-unit em, for example width 1024 at size 2048 gives 500.
		return MathUtil.round(value * 1000.0 / size);
	}

	final int scale(int value)
	{
		return toPdfUnits(value, fontBase.getFont().getSize());
	}

	@Override
	public final String getPrimaryName()
	{
		return subsetPrefix;
	}

	public final String getBaseFont()
	{
		return baseFontName;
	}

	public final int getDescent()
	{
		return -scale(fontBase.getFont().getDescent());
	}

	public final int getAscent()
	{
		return scale(fontBase.getFont().getAscent());
	}

	public final int getCapHeight()
	{
		return scale(fontBase.getFont().getStrikeoutPos());
	}

	public final int getFlags()
	{
		// In PDF font descriptor flags, 32 is Nonsymbolic, 0x40 is Italic and 0x40000 is
		// ForceBold.
		int flags = 32;
		flags |= (fontBase.getFont().getStyle() & 2) != 0 ? 0x000040 : 0x000000;
		flags |= (fontBase.getFont().getStyle() & 1) != 0 ? 0x040000 : 0x000000;
		return flags;
	}

	public final Rect getBBox()
	{
		return new Rect(scale(fontBase.getFont().getXHeight()), scale(fontBase.getFont().getCapHeight()), scale(fontBase.getFont().getUnderlinePos() - fontBase.getFont().getXHeight()), scale(fontBase.getFont().getUnderlineThickness() - fontBase.getFont().getCapHeight()));
	}

	public final float getItalicAngle()
	{
		return fontBase.getFont().getScale();
	}

	final PdfFontBase getFontBase()
	{
		return this.fontBase;
	}

	public final TextWriter getWriter()
	{
		return this.writer;
	}
}
