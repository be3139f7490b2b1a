/*
 * Base for PDF font resources: a subclass supplies the glyph writer, which picks the encoding, and
 * the font program, which collects the shown glyphs. The constructor fixes the resource name from
 * the object id, and then the base font name, which uses that name as its subset tag. writeTo
 * walks the text by code point and looks each one up in the font's character map. It hands each
 * glyph to encodeGlyph, which marks it in the program before the glyph writer emits its code.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A font resource of a PDF document: the font object the content streams select with Tf. It
 * encodes text through its glyph writer and tells its font program which glyphs are shown.
 */
public abstract class FontDescriptorSettings extends PdfObject implements NamedValueInfo
{
	private String baseFontName;

	private String resourceName;

	private boolean bold;

	private boolean italic;

	private ContentWriter glyphWriter;

	private FontProgram fontProgram;

	/**
	 * @param bold        true when bold is synthesized, which the base font name then tells
	 * @param italic      true when italic is synthesized
	 * @param glyphWriter writes the codes of shown glyphs into content streams
	 * @param fontProgram the program that records the shown glyphs
	 */
	protected FontDescriptorSettings(DocumentContext context, boolean bold, boolean italic, ContentWriter glyphWriter,
		FontProgram fontProgram)
	{
		// createResourceName reads the object id through getId of the PdfObject base, so the names
		// can only be built after this call.
		super(context);

		this.bold = bold;
		this.italic = italic;
		this.glyphWriter = glyphWriter;
		this.fontProgram = fontProgram;

		// The resource name must exist before the base name is built, because the subset tag is
		// made from it.
		this.resourceName = createResourceName();
		this.baseFontName = createBaseFontName();
	}

	// Each digit of the zero-padded object id is shifted into the letters A-J.
	private String createResourceName()
	{
		StringBuilder builder = new StringBuilder();
		NodeUtils.append(builder, "F");
		String num = MessageFormatter.format("{0:D5}", getId());

		for (int i = 0; i < num.length(); i++) {
			char digit = num.charAt(i);
			// Adding 17 turns '0' into 'A'; for example id 42 gives "00042" and the name
			// "FAAAEC".
			builder.append((char) (digit + 17));
		}

		return builder.toString();
	}

	private String createBaseFontName()
	{
		StringBuilder builder = new StringBuilder();
		// The tag is added only for fonts whose program embeds a subset; a fully embedded font
		// keeps its plain name.
		if (getContext().getOptions().getEmbedFullFonts() == false && fontProgram.isSimpleFont()) {
			// For example, a subset of Arial whose resource name is FAAAEC gets a base name
			// starting with FAAAEC+.
			NodeUtils.append(builder, resourceName);
			NodeUtils.append(builder, "+");
		}

		NodeUtils.append(builder, fontProgram.getFont().getDisplayName());

		// Only synthesized style goes into the name, so a real bold face passed with bold false
		// keeps its plain name. With both flags set, the name becomes, for example,
		// Arial,BoldItalic.
		if (bold && italic) {
			NodeUtils.append(builder, ",BoldItalic");
		} else if (bold) {
			NodeUtils.append(builder, ",Bold");
		} else if (italic) {
			NodeUtils.append(builder, ",Italic");
		}

		return builder.toString();
	}

	/**
	 * Writes the text as one string in this font's encoding; the caller adds the text operator.
	 */
	public final void writeTo(String text, PdfOutput writer) throws Exception
	{
		// writeEnd opens the string and writeEmpty closes it. With FontModel's Identity encoder
		// they write < and >, and the text between them is hex glyph ids.
		this.glyphWriter.writeEnd(writer);

		for (int codePoint : new CodePointIterator(text)) {
			GlyphEntry entry = fontProgram.getFont().getCharMap().getGlyph(codePoint);
			// Here the code is the code point itself, so each glyph written through writeTo
			// reaches the font program tied to that code point.
			encodeGlyph(entry.getGlyphIndex(), codePoint, writer);
		}

		this.glyphWriter.writeEmpty(writer);
	}

	/**
	 * Writes the code of one glyph inside an open string. The code point is 0 when the glyph does
	 * not stand for exactly one code point.
	 */
	public final void encodeGlyph(int glyph, int code, PdfOutput writer) throws Exception
	{
		// The glyph is recorded before it is written, so that later width and subset output
		// includes it.
		fontProgram.markGlyph(glyph, code);
		// Both glyph and code reach the writer, which uses either one; the Identity encoder uses
		// only the glyph id.
		this.glyphWriter.writeRange(glyph, code, writer);
	}

	static int toPdfUnits(int value, int size)
	{
		// Scales to a 1000-unit em, for example width 1024 at size 2048 gives 500.
		return DoubleUtil.roundToInt(value * 1000.0 / size);
	}

	/** A length in font units in thousandths of the em, as PDF widths and text positions take it. */
	final int widthUnits(int value)
	{
		return toPdfUnits(value, fontProgram.getFont().getSize());
	}

	/** The name the page resources list the font under. */
	@Override
	public final String getTypeName()
	{
		return resourceName;
	}

	/** The /BaseFont name: the font's name, with the subset tag and the synthesized style. */
	public final String getBaseFont()
	{
		return baseFontName;
	}

	/** The font program behind this resource. */
	final FontProgram getScaledFont()
	{
		return this.fontProgram;
	}

	/** Writes the codes of shown glyphs and the encoding entry of the font dictionary. */
	public final ContentWriter getGlyphWriter()
	{
		return this.glyphWriter;
	}
}
