/*
 * Builds a check box widget with two appearance forms sized to the field bounds: an empty bordered
 * box for off, and the same box crossed by two diagonals for on. The node's marked state picks
 * which one /AS names, and visitChildren writes both forms after the base object.
 */
package com.drarorel.tika.asp.words.internal;

final class CheckBoxFieldWidget extends FormFieldWidget
{
    private boolean checked;
    private FormXObject onAppearance;
    private FormXObject offAppearance;

    CheckBoxFieldWidget(PdfDocument document, LabelNode node) throws Exception {
        super(document, node);

        this.checked=false;
        this.checked=node.isMarked();

        // Bounds must be set before createAppearances, which sizes both forms from them.
        setBounds(node.getBounds());
        createAppearances();
    }


    @Override
    protected final int getFieldType() {
        return 0;
    }

    @Override
    protected final void writeExtraEntries(PdfOutput o) throws Exception {
        // /DV is written only when checked, so its value here is always /On; an unchecked box has
        // no default entry.
        if(this.checked){
            o.writeEntry("/DV",this.checked?"/On":"/Off");
        }

        o.write("/AP");
        o.write("<<");

        o.write("/N");
        o.write("<<");
        o.writeRaw("/Off");
        o.writeRaw(this.offAppearance.getLabel());

        o.writeRaw("/On");
        o.writeRaw(this.onAppearance.getLabel());
        o.write(">>");
        o.write(">>");

        o.writeEntry("/AS",this.checked?"/On":"/Off");
    }

    @Override
    protected final void visitChildren(PdfOutput context) throws Exception {
        super.visitChildren(context);
        this.onAppearance.writeTo(context);
        this.offAppearance.writeTo(context);
    }

    private void createAppearances() throws Exception {
        // Forms use their own coordinate space, so the box starts at the origin: a 12 by 10 field
        // gives a box from 0,0 to 12,10.
        RectF rect=new RectF(0,0,getBounds().getWidth(),getBounds().getHeight());

        this.offAppearance=new FormXObject(getContext());
        this.offAppearance.setBBox(rect);
        this.offAppearance.setContent(new ByteBuffer2());
        PdfOutput out=new PdfOutput(this.offAppearance.getContent());
        drawFieldBox(out,rect,getDefaultStyle(),getFallbackStyle());

        this.onAppearance=new FormXObject(getContext());
        this.onAppearance.setBBox(rect);
        this.onAppearance.setContent(new ByteBuffer2());
        PdfOutput out1=new PdfOutput(this.onAppearance.getContent());
        drawCheckBox(out1,rect,getDefaultStyle(),getFallbackStyle());
    }

    /**
     * In the default colour, strokes the box's two diagonals, bottom-left to top-right and then
     * top-left to bottom-right; each "s" closes and strokes its path.
     */
    private static void drawCheckBox(PdfOutput out,RectF rect,Color2 defaultColor,Color2 fallbackColor) throws Exception {
        drawFieldBox(out,rect,defaultColor,fallbackColor);
        writeColor(out,defaultColor,true);
        out.writeFloat(rect.getLeft());
        out.write(" ");
        out.writeFloat(rect.getBottom());
        out.write(" m ");

        out.writeFloat(rect.getRight());
        out.write(" ");
        out.writeFloat(rect.getTop());
        out.write(" l s ");

        out.writeFloat(rect.getLeft());
        out.write(" ");
        out.writeFloat(rect.getTop());
        out.write(" m ");

        out.writeFloat(rect.getRight());
        out.write(" ");
        out.writeFloat(rect.getBottom());
        out.write(" l s ");
    }
}
