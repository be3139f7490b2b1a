/*
 * Base for form widget annotations. The constructor takes a unique name, the packed position,
 * visibility, and fill and stroke colours from the run; subclass constructors then set bounds and
 * build appearance forms. writeBody writes the entries every widget shares and calls
 * writeExtraEntries for the type-specific ones. The static helpers emit the content-stream
 * operators that subclasses use for boxes, colours, font selection and text.
 */
package com.drarorel.tika.asp.words.internal;

abstract class FormFieldWidget extends PdfObject
{
    private long packedValue=0;
    private String fullName;
    private boolean printable;
    private int flags;
    protected PdfDocument document;
    private RectF bounds;
    private Color2 defaultStyle;
    private Color2 fallbackStyle;

    protected FormFieldWidget(PdfDocument document,TextRun2 run){
        super(document.getContext());
        this.fullName=document.getContext().uniqueFieldName(run.getName(),getId());
        this.packedValue=run.getPosition();
        this.printable=run.isVisible();
        this.defaultStyle=run.getFillStyle();
        this.fallbackStyle=run.getStrokeStyle();

        this.document=document;
    }

    @Override
    protected final void writeBody(PdfOutput o) throws Exception {
        o.write("<<");
        o.writeEntry("/Type","/Annot");
        o.writeEntry("/Subtype","/Widget");
        o.writeEntry("/P",this.document.getLabel());
        o.writeEntry("/FT",NodeUtils.fieldTypeName(getFieldType()));
        // /Rect takes its y from the document height minus the bounds top, so height 792 and top
        // 700 give 92; width and height pass through unchanged.
        o.writeIntEntry("/F",4);

        /**
         * 该注释相对于页面的位置
         */
        o.writeValue("/Rect",new RectF(getBounds().getLeft(),this.document.getHeight()-getBounds().getTop(),
                getBounds().getWidth(),getBounds().getHeight()));

        /**
         * flags
         */
        this.flags|=getFlags();
        // getFlags is OR-ed into the stored flags, so /Ff appears only when some bit is set; a
        // visible, single-line plain text field or check box leaves it out.
        if(hasFlags()){
            o.writeIntEntry("/Ff",this.flags);
        }

        o.writeString("/T",this.fullName);
        writeExtraEntries(o);
        o.write(">>");
    }

    protected abstract int getFieldType();

    protected int getFlags(){
        // Bit 0 marks a widget whose run is not visible; subclasses OR their own bits onto this.
        return this.printable?0:1;
    }

    protected abstract void writeExtraEntries(PdfOutput o) throws Exception;

    /**
     * Returns "<colour operator> /<font name> <size> Tf ". Fetching the font through the form's
     * registry makes the name match a /DR entry.
     */
    protected final String buildFontOperator(ScaledFont font,Color2 style) throws Exception {
        FontDescriptorSettings cq=getContext().getAcroForm().getFontResource(font);
        return MessageFormatter.format("{0} /{1} {2} Tf ",buildColorOperator(style,false),cq.getTypeName(),
                PdfOutput.formatFloat(font.getSize()));
    }

    private static String buildColorOperator(Color2 color,boolean isStroke){
        ColorSpace colorSpace=ColorSpace.selectFor(color);
        String operator=isStroke?colorSpace.getStrokeOperator():colorSpace.getFillOperator();
        return MessageFormatter.format("{0} {1}",colorSpace.getColorData(color),operator);
    }

    /**
     * Fills the box in valueStyle, then fills an inset in fallbackStyle, leaving a 1-unit band. re
     * takes x, y, width and height, and callers pass boxes at the origin, so right and top act as
     * width and height: a 20 by 10 box gives 0 0 20 10, then 1 1 18 8.
     */
    protected static void drawFieldBox(PdfOutput output,RectF rect,Color2 valueStyle, Color2 fallbackStyle) throws Exception {
        writeColor(output,valueStyle,false);
        output.writeFloat(rect.getLeft());
        output.write(" ");
        output.writeFloat(rect.getBottom());
        output.write(" ");
        output.writeFloat(rect.getRight());
        output.write(" ");
        output.writeFloat(rect.getTop());
        output.write(" re f ");

        writeColor(output,fallbackStyle,false);
        output.writeFloat(rect.getLeft()+1f);
        output.write(" ");
        output.writeFloat(rect.getBottom()+1f);
        output.write(" ");
        output.writeFloat(rect.getRight()-2f);
        output.write(" ");
        output.writeFloat(rect.getTop()-2f);
        output.write(" re f ");
    }

    protected static void writeColor(PdfOutput out,Color2 cl,boolean isStroke) throws Exception {
        out.writeRaw(buildColorOperator(cl,isStroke));
    }

    /**
     * Writes the Tf operator straight into a content stream and returns the font resource, so
     * writeText can encode strings with the same font.
     */
    protected final FontDescriptorSettings writeFontOperator(PdfOutput o,ScaledFont font) throws Exception {
        o.write("/");
        FontDescriptorSettings cq=getContext().getAcroForm().getFontResource(font);
        o.write(cq.getTypeName());
        o.write(" ");
        o.writeFloat(font.getSize());
        o.write(" Tf ");
        return cq;
    }

    protected static void writeFontPosition(PdfOutput out,float top) throws Exception {
        // Sets an unscaled text matrix, 2 units from the left edge, at the given baseline.
        out.write("1 0 0 1 2 ");
        out.writeFloat(top);
        out.write(" Tm ");
    }

    protected static void writeTextOffset(PdfOutput out,float x,float y) throws Exception {
        out.write(" ");
        out.writeFloat(x);
        out.write(" ");
        out.writeFloat(y);
        out.write(" Td ");
    }

    protected static void writeText(PdfOutput out,String s,FontDescriptorSettings f) throws Exception {
        f.writeTo(s,out);
        out.write(" Tj ");
    }

    private boolean hasFlags(){
        return this.flags!=0;
    }

    final String getName(){return this.fullName;}

    public final long getPackedValue()
    {
        return this.packedValue;
    }

    protected final RectF getBounds()
    {
        return this.bounds;
    }

    protected final void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    final PdfDocument getDocument()
    {
        return this.document;
    }

    final Color2 getDefaultStyle()
    {
        return this.defaultStyle;
    }

    final Color2 getFallbackStyle()
    {
        return this.fallbackStyle;
    }
}
