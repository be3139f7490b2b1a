/*
 * Builds a choice widget from a drawing run, which supplies the options, the selected index and
 * the font. Bounds come from the run's packed position and the widest and tallest option. A single
 * appearance form shows the box and the selected option. On write, the widget emits the option
 * list, the selected value and a default appearance string naming a font from the shared form
 * registry.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class ChoiceFieldWidget extends FormFieldWidget{
	private int selectedIndex;

	private ArrayList<String> options;

	private FormXObject appearance;

	private ScaledFont font;

	ChoiceFieldWidget(PdfDocument document, DrawingRun run)
			throws Exception {
		super(document, run);

		this.selectedIndex = run.getLevel();
		this.options = run.getNames();
		this.font = run.getFontData();

		setBounds(computeBounds());
		createAppearance();
	}

	private RectF computeBounds() {
		// The low 32 bits of the packed value hold x as float bits, moved 1.75 left: 100 becomes
		// 98.25.
		long packedVal=getPackedValue();
		float x=Float.intBitsToFloat((int) packedVal)-1.75f;

		float top = FixedPoint.getY(packedVal);

		// The right edge is x plus the widest option plus 13.5, so x 98.25 with a widest option of
		// 50 gives 161.75. The bottom sits the tallest option plus 2 below the top, so top 700 and
		// height 12 give 686.
		long optionsBounds=computeOptionsWidth();
		float right = x+Float.intBitsToFloat((int) optionsBounds)+10f+3.5f;

		float bottom = (top-FloatUtil.unpackY(optionsBounds)-2f);

		// Both edges are clamped to the page: bottom to zero and right to the document width.
		if(bottom<0){
			bottom=0;
		}
		if(right>this.document.getWidth()){
			right=this.document.getWidth();
		}
		return RectF.of(x,bottom,right,top);
	}

	// packs the largest option width and height, at least the font size
	private long computeOptionsWidth() {
		// An empty option list returns the font size for both dimensions.
		float width=this.font.getSize();
		float height=this.font.getSize();

		for (int i=0;i<this.options.size();i++){
			String s=this.options.get(i);
			long optionBounds=this.font.getTextBounds(s);

			long bounds=optionBounds;
			if(Float.intBitsToFloat((int) bounds)>width){
				width=Float.intBitsToFloat((int) optionBounds);
			}
			if(FloatUtil.unpackY((bounds))>height){
				height= FloatUtil.unpackY(bounds);
			}
		}

		return FloatUtil.packFloats(width,height) ;
	}

	@Override
	protected final int getFieldType() {
		return 2;
	}

	@Override
	protected final int getFlags() {
		// Bit 17 is OR-ed onto the base flags, so a hidden widget also keeps bit 0.
		return 131072 | super.getFlags();
	}

	@Override
	protected final void writeExtraEntries(PdfOutput output)
			throws Exception {
		output.write("/Opt [");
		for (int i = 0; i < this.options.size(); i++) {
			output.writeOption(this.options.get(i));
			output.write(" ");
		}
		output.write("]");

		// The selected index comes straight from the run; an index outside the options makes
		// ArrayList.get throw, both here and when the appearance is built.
		output.writeString("/V", this.options.get(this.selectedIndex));

		output.writeTextEntry("/DA", buildFontOperator(this.font,
				getDefaultStyle()), false);

		output.write("/AP");
		output.write("<<");
		output.writeRaw("/N");
		output.write(this.appearance.getLabel());
		output.write(">>");
	}

	@Override
	protected final void visitChildren(PdfOutput context)
			throws Exception {
		super.visitChildren(context);

		this.appearance.writeTo(context);
	}

	private void createAppearance() throws Exception {
		this.appearance = new FormXObject(getContext());
		this.appearance.setBBox(new RectF(0.0F, 0.0F, getBounds().getWidth(),
				getBounds().getHeight()));
		// The bounding box must be set before buildAppearanceStream runs, because that method
		// reads it back to draw the box.
		this.appearance.setContent(buildAppearanceStream());
	}

	private ByteBuffer2 buildAppearanceStream() throws Exception {
		ByteBuffer2 buffer = new ByteBuffer2();
		PdfOutput output = new PdfOutput(buffer);

		drawFieldBox(output, this.appearance.getBBox(), defaultColor,
				getFallbackStyle());

		output.write(" /Tx BMC\r\n  q\r\n   BT\r\n    ");

		writeColor(output, getDefaultStyle(), false);
		final FontDescriptorSettings fontResource = writeFontOperator(output, this.font);

		writeFontPosition(output, getBounds().getHeight()
				- this.font.getSize() - 1.0F);

		writeTextOffset(output, 0.0F, 0.0F);
		writeText(output, this.options.get(this.selectedIndex),
				fontResource);

		output.write("\r\n   ET\r\n  Q\r\n EMC");

		return buffer;
	}

	private static Color2 defaultColor = Color2.BLACK;
}
