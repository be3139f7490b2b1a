/*
 * Builds a combo-box widget for a list of option strings, sizes its rectangle from the widest and
 * tallest option, and draws an appearance that shows the selected option. The constructor reads
 * the selection, options and font first, because computeRect measures the options and
 * initAppearance depends on the resulting rectangle. The field dictionary then lists the options,
 * the selected value, a /DA string and the appearance reference.
 */
package tika.words.internal;

import java.util.ArrayList;

final class ChoiceField extends FieldWidget {
    
    ChoiceField(PdfDocument document, ListEntry listbox) throws Exception {
        super(document, listbox);
        selectedIndex = listbox.getIndex();
        options = listbox.getNames();
        font = listbox.getFont();
        setRect(computeRect());
        initAppearance();
    }
    
    private Rect computeRect(){
    	long maxsize = maxWidthBounds();
    	// The field reference packs the origin into a long. Its low 32 bits hold the x coordinate
    	// as float bits, and PackedPoint extracts y.
    	float x0 = Float.intBitsToFloat((int) this.getFieldRef()) - 1.75F;
    	float y0 = PackedPoint.getY(this.getFieldRef());
    	// For example, origin x 100 and widest option 50 give a left edge of 98.25 and a right
    	// edge of 98.25 + 50 + 13.5 = 161.75. y0 is the top edge, and the bottom is y0 minus the
    	// tallest option minus 2.
    	float x = x0 + Float.intBitsToFloat((int) maxsize) + 10.0F + 3.5F;
    	float y = y0 - PackedFloatPair.unpackY(maxsize) - 2.0F;
    	// Clamps the rectangle to the page: the bottom is kept at 0 or above, and the right edge
    	// at the document width or less.
    	if(y < 0f){
    		y = 0f;
    	}
    	if(x > document.getWidth()){
    		x = document.getWidth();
    	}
    	return Rect.fromBounds(x0, y, x, y0);
    }
    
    private long maxWidthBounds(){
    	// Both maxima start at the font size. An empty option list, or only short options, still
    	// gives a box at least one font size wide and tall.
    	float x = font.getSizePoints();
    	float y = font.getSizePoints();
    	
    	for(int i = 0; i < options.size(); i++){
    		String s = options.get(i);
    		// The measurement comes back packed like this method's own result, with width in the
    		// low 32 float bits and height read through unpackY.
    		long sz = font.measureTextRatio(s);
    		if(Float.intBitsToFloat((int) sz) > x){
    			x = Float.intBitsToFloat((int) sz);
    		}
    		if(PackedFloatPair.unpackY(sz) > y){
    			y = PackedFloatPair.unpackY(sz);
    		}
    	}
    	
    	return PackedFloatPair.packFloats(x, y);
    }
    
    

    @Override
    protected final int getFieldType() {
        return 2;
    }

    @Override
    protected final int computeFlags() {
        // combo box flag
        return 0x20000 | super.computeFlags();
    }

    @Override
    protected final void writeFieldData(PdfWriter writer) throws Exception {
        writer.write("/Opt [");
        for (int i = 0; i < options.size(); i++) {
        	writer.writeLiteral(options.get(i));
            writer.write(" ");
        }
        writer.write("]");
        // selectedIndex must be a valid index into options; otherwise get throws
        // IndexOutOfBoundsException, both here and in buildAppearanceStream.
        writer.writeTextEntry("/V", options.get(selectedIndex));

        writer.writeStringEntry("/DA", fontOperator(font, this.getTextColor()), false);

        writer.write("/AP");
        writer.write("<<");
        writer.writeToken("/N");
        writer.write(appearanceStream.getReference());
        writer.write(">>");
    }

    @Override
    protected final void applyResources(ContentWriter content) throws Exception {
        super.applyResources(content);
        appearanceStream.writeTo(content);
    }

    private void initAppearance() throws Exception {
        appearanceStream = new FormXObject(getContext());
        // The bounding box must be set before buildAppearanceStream runs, because that method
        // reads it back to draw the frame.
        appearanceStream.setBBox(new Rect(0f, 0f, getRect().getWidth(), getRect().getHeight()));
        appearanceStream.setContent(buildAppearanceStream());
    }

    private ByteBuffer2 buildAppearanceStream() throws Exception {
    	ByteBuffer2 output = new ByteBuffer2();
    	PdfWriter writer = new PdfWriter(output);
    	// Draws the frame with a fixed black border and the widget's background colour.
    	drawBox(writer, appearanceStream.getBBox(),defaultBorder,this.getBackgroundColor());
    	
    	
    	
		writer.write(" /Tx BMC\r\n  q\r\n   BT\r\n    ");

		
		
		writeColor(writer, this.getTextColor(), false);
		SubsetFont fit = writeFont(writer, font);
		// The baseline sits one unit plus the font size below the top. For example, height 16 and
		// size 12 give a baseline of 3.
		writeTextPosition(writer, getRect().getHeight() - font.getSizePoints() - 1.0F);
		writeTextOffset(writer, TEXT_OFFSET_DEFAULT_X, 0.0F);
		writeText(writer, options.get(selectedIndex), fit);
		
		
		writer.write("\r\n   ET\r\n  Q\r\n EMC" );
		return output;
	}

	private int selectedIndex;
    private ArrayList<String> options;

    private FormXObject appearanceStream;
    
    

    private SizedFont font;

    private static ColorValue defaultBorder = ColorValue.BLACK;

}
