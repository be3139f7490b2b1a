/*
 * Builds a check-box widget with two fixed appearance streams, one for the unchecked state and one
 * for the checked state, and writes the entries a viewer uses to switch between them. The
 * constructor reads the checked state and bounds from the entry and sets the rectangle before it
 * builds the appearances. That order is needed because both appearances use the rectangle's width
 * and height as their bounding box.
 */
package tika.words.internal;

final class CheckBoxField extends FieldWidget {

	CheckBoxField(PdfDocument document, FlaggedEntry checkbox) throws Exception {
        super(document, checkbox);
        checked = checkbox.isFlagged();
        setRect(checkbox.getBounds());
        initAppearances();
    }

	@Override
    protected final int getFieldType() {
        return 0;
    }

    @Override
    protected final void writeFieldData(PdfWriter writer) throws Exception {
        if (checked) {
        	
        	
            // Unchecked boxes write no /DV entry at all.
            writer.writeEntry("/DV", checked ? "/On" : "/Off");
        }
        writer.write("/AP");
        writer.write("<<");
        writer.write("/N");
        writer.write("<<");
        // The normal appearance dictionary maps the state names /Off and /On to the two form
        // XObjects, and /AS below selects which one is shown.
        writer.writeToken("/Off");
        writer.writeToken(offAppearance.getReference());
        writer.writeToken("/On");
        writer.writeToken(onAppearance.getReference());
        writer.write(">>");
        writer.write(">>");
        writer.writeEntry("/AS", checked ? "/On" : "/Off");
    }

    @Override
    protected final void applyResources(ContentWriter content) throws Exception {
        super.applyResources(content);
        // Both appearance streams are written as their own objects, after the widget's inherited
        // resources.
        onAppearance.writeTo(content);
        offAppearance.writeTo(content);
    }

    private void initAppearances() throws Exception {
    	// The local box starts at 0,0 and has the widget's size, so the appearances are drawn in
    	// widget coordinates whatever the widget's page position.
    	Rect rect = new Rect(0f,0f, getRect().getWidth(), getRect().getHeight());
        offAppearance = new FormXObject(getContext());
        offAppearance.setBBox(rect);
        offAppearance.setContent(new ByteBuffer2());
        PdfWriter writer = new PdfWriter(offAppearance.getContent());
        drawBox(writer, rect, getTextColor(), getBackgroundColor());
        onAppearance = new FormXObject(getContext());
        onAppearance.setBBox(rect);
        onAppearance.setContent(new ByteBuffer2());
        writer = new PdfWriter(onAppearance.getContent());
        // The checked look is the same filled box as the unchecked one, with a cross drawn over it
        // by drawBorder.
        drawBorder(writer, rect, getTextColor(), getBackgroundColor());
    }
    
    private static void drawBorder(PdfWriter writer, Rect framinglines, ColorValue bordercolor, ColorValue fillcolor) throws Exception{
    	drawBox(writer, framinglines,bordercolor,fillcolor);
    	// Sets the stroke colour to the border colour, so the diagonals are drawn in it.
    	writeColor(writer, bordercolor, true);
    	
    	
        // The first diagonal runs from the left/top corner to the right/bottom corner, and " s "
        // closes and strokes the path.
        writer.writeFloat(framinglines.getLeft());
        writer.write(" ");
        writer.writeFloat(framinglines.getTop()); 
        writer.write(" m ");
        writer.writeFloat(framinglines.getRight());
        writer.write(" ");
        writer.writeFloat(framinglines.getBottom());
        writer.write(" l s ");
        
        
        // The second diagonal runs from left/bottom to right/top, which completes the cross.
        writer.writeFloat(framinglines.getLeft());
        writer.write(" ");
        writer.writeFloat(framinglines.getBottom());
        writer.write(" m ");
        writer.writeFloat(framinglines.getRight());
        writer.write(" ");
        writer.writeFloat(framinglines.getTop());
        writer.write(" l s ");
       
    }

	private boolean checked = false;

	private FormXObject onAppearance;
	
	private FormXObject offAppearance;

}
