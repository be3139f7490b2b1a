/*
 * Builds a text-entry widget, either from a field model or from word info with a 12-point Times
 * New Roman font and rich text on. It draws an appearance stream that shows the text line by line.
 * The constructor's order matters: value and line height are set first, then the multiline test,
 * the padded rectangle, the baseline taken from it, and finally the appearance that uses all of
 * these. writeFieldData writes rich-text entries or /DA-based defaults depending on the mode, then
 * /V and the appearance reference.
 */
package tika.words.internal;

final class TextField extends FieldWidget {
	
	public static TextField create(PdfDocument document, TextFieldModel fv) throws Exception{
		SizedFont font = fv.getFont();
		// The hint is used as both the default value and the current value.
		String value = fv.getHint();
		return new TextField(document,
			fv,
			false,
			value,
			font, 
			value,
			fv.getLineHeight(),
			fv.getDescent(),
			fv.getMaxLength()
		);
	}
	
	public static TextField createFromFont(PdfDocument document, WordInfo info) throws Exception{
		SizedFont fit = document.getContext().getFontManager().getFontCache().getFont("Times New Roman",12f,0);
		float lineheight = fit.getSizePoints();
		// Here descent is the font size minus the font's descent, not the descent itself.
		float descent = lineheight - fit.getDescentPoints();
		return new TextField(document,
				info,
				true,
				info.getLabel(),
				fit,
				info.getHint(),
				lineheight,
				descent,
				info.getMaxLength()
		);
	}
	
	private TextField(
		PdfDocument document, 
		NamedShape field,
		boolean rtf, 
		String fieldvalue, 
		SizedFont fit,
		String texttoedit,
		float lineheight,
		float descent,
		int maxLen
		) throws Exception{
		super(document, field);
		richText = rtf;
		
		
		defaultValue = fieldvalue;
		this.font = fit;
		this.value = texttoedit;
		this.lineHeight = lineheight;
		this.descent = descent;
		
		this.maxLength = maxLen;
		
		// Both '\n' and '\r' split lines, so any value with more than one segment counts as
		// multiline.
		multiLine = MessageFormatter.split(value, lineBreaks).length > 1;
		
		setRect(padRect(field.getBounds()));
		baseline = computeBaseline();
		appearanceStream = createAppearance();
	}
	
	private static char[] lineBreaks = new char[]{'\n', '\r'};
	


	private float computeBaseline() {
		// For example, height 27.5 and descent 3 give a baseline of 22.75.
		return getRect().getHeight() - descent - 1.75F;
	}
	
	private Rect padRect(Rect rect){
		String[] lines = MessageFormatter.split(value,lineBreaks);
		// For example, two lines at line height 12 in a box 20 high give a height of max(24, 20) +
		// 3.5 = 27.5. The box also grows 3.5 wider and moves 1.75 left and 1.75 down.
		int extraLineCount = lines.length;
		
		float height = rect.getHeight();
		float width = rect.getWidth();
		
		float totalTextHeight = lineHeight * extraLineCount;
		float newWidth = width + 3.5F;
		float newHeight = Math.max(totalTextHeight, height) + 3.5F;
		
		return new Rect(
				rect.getX() - 1.75F,
				rect.getY() - 1.75F,
				newWidth,
				newHeight);
		
	}

	private boolean richText;
	private String defaultValue;
	private SizedFont font;
	private int maxLength;
	private String value;
	private float lineHeight;
	private float descent;


	private boolean multiLine;
	private float baseline;

	private FormXObject appearanceStream;
	
	

	@Override
	protected final int getFieldType() {
		return 1;
	}

	@Override
	protected final int computeFlags(){
		// 1 << 12 (4096) marks multiline and 1 << 25 (33554432) marks rich text. A multiline rich
		// field that is not read-only yields 4096 + 33554432 + 1 = 33558529.
		return
				this.flagBit() << 12 |
				
 
				(richText ? 1 << 25 : 0) |
				super.computeFlags();
	}

	@Override
	protected final void writeFieldData(PdfWriter writer) throws Exception {
		
		
		// A max length of 0 means no /MaxLen entry is written.
		if(this.maxLength != 0){
			writer.writeIntEntry("/MaxLen",maxLength);
		}
		
		if (richText) {
			// Rich-text entries are written only when the default value is non-empty, and rich
			// fields get no /DA at all.
			if(!"".equals(defaultValue)){
				writer.writeTextEntry("/RV", defaultValue);
				writer.writeTextEntry("/DS", "font: 12pt Arial");
			}
			
			
		}
		else {

			writer.writeStringEntry("/DA", buildDefaultAppearance(), false);
			
			if(!"".equals(defaultValue)){
				writer.writeTextEntry("/DV", defaultValue);
			}
		}
		
		

		writer.writeTextEntry("/V", value); 
		writer.write("/AP");
		writer.write("<<");
		writer.writeToken("/N"); 
		writer.write(appearanceStream.getReference());

		writer.write(">>");

		
	}

	private String buildDefaultAppearance() throws Exception {
		
		String font = fontOperator(this.font, this.getTextColor());
		
		String top = "";
        if (!this.multiLine) {
            // Single-line fields add a text matrix to /DA that moves the baseline down by
            // computeTextOffset; multiline fields leave it out.
            float textBaselineOffset = baseline - this.computeTextOffset();
            top = MessageFormatter.format("1 0 0 1 0 {0} Tm", PdfWriter.formatFloat(textBaselineOffset));
        }
        return MessageFormatter.format("{0} {1} ",
				font,
                top);
	}

	private float computeTextOffset() {
		// Picks the glyph at half the font's glyph count, adjusted by the cmap's first glyph
		// index, then subtracts that glyph's width at the current size from half the box height.
		int gid = font.getTrueTypeFont().getGlyphCount() / 2;
		CMAPTable mapTable = font.getTrueTypeFont().getCmapTable();
		gid = gid - mapTable.getFirstGlyphIndex();
		float charWidth = font.getTrueTypeFont().getGlyphWidth(gid, font.getSizePoints());
		return (getRect().getHeight() / 2) - charWidth;
	}

	@Override
	protected final void applyResources(ContentWriter output) throws Exception {
		super.applyResources(output);
		appearanceStream.writeTo(output);
	}
	
	private FormXObject createAppearance() throws Exception {
	    FormXObject result = new FormXObject(getContext());
	    Rect rect = new Rect(0, 0, getRect().getWidth(), getRect().getHeight());

	    result.setBBox(rect);

	    

	    result.setContent(buildAppearanceStream());
	    return result;
	}

	private int flagBit(){
		if(multiLine){
			return 1;
		}else{
			return 0;
		}
	}
	
	

	private ByteBuffer2 buildAppearanceStream() throws Exception {
	    ByteBuffer2 output = new ByteBuffer2();
	    PdfWriter writer = new PdfWriter(output);

	    
	    float y = baseline;

		writer.write(" /Tx BMC\r\n  q\r\n   BT\r\n    ");
		
		writeColor(writer, this.getTextColor(), false);
		SubsetFont fit = writeFont(writer, font);
		writeTextPosition(writer, y);
		
		
		String[] lines = MessageFormatter.split(value, lineBreaks);
		float lastY = y;
		// Lines whose baseline would fall below 0 are not drawn, and empty lines only advance y.
		// For example, with baseline 30, line height 12 and lines "a", "", "b": "a" is drawn with
		// Td 0, the empty line at 18 is skipped, and "b" is drawn at 6 with Td -24.
		for (int i = 0; i < lines.length && !(y < 0.0F); y -= lineHeight, i++) {
			if(StringUtil.isNotEmpty(lines[i])){
				// The first line starts at the Tm origin. Each later Td moves down from the previous
				// drawn line by one lineHeight per line in between, empty lines included.
				writeTextOffset(writer, TEXT_OFFSET_DEFAULT_X, y - lastY);
				lastY = y;
				writeText(writer, lines[i], fit);
			}
			
	    }

        writer.write("\r\n   ET\r\n  Q\r\n EMC" );
	    return output;
	}
}
