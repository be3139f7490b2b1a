/*
 * Builds a plain or rich text field widget from a layout field. The static factories pick the
 * font, line height and descent. The constructor sizes the bounds from the run and the line count,
 * derives the first baseline, and renders one appearance form drawing each non-blank line. On
 * write, plain fields get a default appearance string, rich fields get rich value and style
 * entries, and both get the text as /V.
 */
package com.drarorel.tika.asp.words.internal;

final class TextFieldWidget extends FormFieldWidget
{
    private String value;
    private String text;
    private float textY;
    private float lineHeight;
    private float descent;
    private int maxLength;
    private boolean multiline;
    private boolean richText;
    private ScaledFont font;
    private FormXObject appearance;

    private TextFieldWidget(PdfDocument document,TextRun2 run,boolean ritchText,
                            String value,ScaledFont font,String text,float lineHeight,float descent,int maxLength) throws Exception{
        super(document,run);
        this.richText=ritchText;
        this.value=value;
        this.font=font;
        this.text=text;
        this.lineHeight=lineHeight;
        this.descent=descent;
        this.maxLength=maxLength;

        // Text that splits into more than one piece on CR or LF counts as multiline; this sets bit
        // 12 and drops the Tm from the default appearance.
        multiline=MessageFormatter.split(this.text,LINE_BREAKS).length>1;
        // Order matters: bounds need text and lineHeight, textY needs bounds, and the appearance
        // needs textY.
        setBounds(adjustRect(run.getBounds()));

        this.textY=computeTextY();
        this.appearance=createAppearance();
    }

    public static TextFieldWidget createFromTextField(PdfDocument document,FieldEnd field) throws Exception{
        return new TextFieldWidget(document,field,false,field.getText(),field.getFont(),field.getText(),field.getLineHeight(),field.getDescent(),field.getMaxLength());
    }

    public static TextFieldWidget createFromRichTextField(PdfDocument document, FieldStart field) throws Exception {
        // Rich fields always use a fixed 12-point font; its size is the line height, and the size
        // minus its descent points is the descent.
        ScaledFont font=document.getContext().getOptions().getFontFactory().createGlyphs("Times New Roman", 12.0f, 0);
        float h=font.getSize(),descent=h-font.getDescentPoints();
        return new TextFieldWidget(document, field, true, field.getValue(), font, field.getText(), h, descent, field.getMaxLength());
    }

    private RectF adjustRect(RectF rect) {
        String[] lines = MessageFormatter.split(this.text, LINE_BREAKS);
        // Grows the field by 1.75 on each side and to fit every line: three lines at lineHeight 14
        // need 42, so a rect 20 high becomes 45.5 high and 3.5 wider.
        float height=lines.length*lineHeight,
        left = rect.getX() - 1.75f,
        bottom = rect.getY() - 1.75f,
        width = rect.getWidth() + 3.5f,
        height2 = Math.max(height, rect.getHeight()) + 3.5f;
        return new RectF(left,bottom,width,height2);
    }

    private float computeTextY() {
        // The first baseline sits the descent plus 1.75 below the top: height 45.5 and descent 3
        // give 40.75.
        return getBounds().getHeight() - this.descent- 1.75f;
    }

    @Override
    protected final int getFieldType() {
        return 1;
    }

    @Override
    protected final int getFlags() {
        // Bit 12 marks multiline and bit 25 marks rich text, both added to the base flags.
        return (this.getMultilineFlag() << 12 | (this.richText ? 1 : 0) << 25) | super.getFlags();
    }

    @Override
    protected final void writeExtraEntries(PdfOutput output) throws Exception {
        // A maxLength of 0 writes no /MaxLen entry.
        if (this.maxLength != 0) {
            output.writeIntEntry("/MaxLen", this.maxLength);
        }
        if (this.richText) {
            // An empty value leaves out /RV and /DS for rich fields and /DV for plain ones; /V is
            // written either way.
            if (!"".equals(this.value)) {
                output.writeString("/RV", this.value);
                output.writeString("/DS", "font: 12pt Arial");
            }
        } else {
            output.writeTextEntry("/DA",this.buildDefaultAppearance(),false);

            if (!"".equals(this.value)) {
                output.writeString("/DV", this.value);
            }
        }
        output.writeString("/V", this.text);
        output.write("/AP");
        output.write("<<");
        output.writeRaw("/N");
        output.write(this.appearance.getLabel());
        output.write(">>");
    }

    private String buildDefaultAppearance() throws Exception {
        String s=buildFontOperator(this.font, getDefaultStyle());
        String pos="";
        // Only single-line fields get a Tm, placing the text at textY minus the vertical offset;
        // multiline fields leave the position empty.
        if(!multiline){
            float t=this.textY-this.computeVerticalOffset();
            pos=MessageFormatter.format("1 0 0 1 0 {0} Tm",PdfOutput.formatFloat(t));
        }
        return MessageFormatter.format("{0} {1} ",s,pos);
    }

    private float computeVerticalOffset() {
        // Half the font's size minus its glyph advance, computed as an int in font units and then
        // scaled to points at this font's size; the result is taken from half the field height.
        int i= this.font.getFont().getSize()/2-this.font.getFont().getGlyphAdvance();
        float f=this.font.getFont().scaleToUnits(i,this.font.getSize());
        return getBounds().getHeight()/2-f;
    }

    @Override
    protected final void visitChildren(PdfOutput m) throws Exception {
        super.visitChildren(m);
        this.appearance.writeTo(m);
    }

    private FormXObject createAppearance() throws Exception {
        FormXObject form;
        (form = new FormXObject(getContext())).setBBox(new RectF(0.0f, 0.0f, getBounds().getWidth(), getBounds().getHeight()));
        form.setContent(buildAppearanceStream());
        return form;
    }

    private int getMultilineFlag() {
        return this.multiline ? 1 : 0;
    }

    private ByteBuffer2 buildAppearanceStream() throws Exception {
        ByteBuffer2 buffer = new ByteBuffer2();
        final PdfOutput output = new PdfOutput(buffer);

        // A local copy moves down per line, leaving the field textY untouched for
        // buildDefaultAppearance.
        float textY = this.textY;

        output.write(" /Tx BMC\r\n  q\r\n   BT\r\n    ");

        writeColor(output,getDefaultStyle(),false);

        FontDescriptorSettings fontResource=writeFontOperator(output,this.font);

        writeFontPosition(output, textY);

        String[] lines=MessageFormatter.split(this.text,LINE_BREAKS);

        // stop once the lines run below the bottom of the field
        int i=0;
        float lastY=textY;
        // With lineHeight 14 and lines "a", "", "b", "a" gets Td 0 0 and "b" gets Td 0 -28.
        while(i<lines.length){
            if(textY<0){break;}

            if(StringUtil2.isNotBlank(lines[i])){
                // The first drawn line stays at the Tm origin; each later drawn line moves down
                // one lineHeight per line, blank lines included, from the previous Td.
                writeTextOffset(output,0,textY-lastY);
                lastY=textY;
                writeText(output,lines[i],fontResource);
            }

            textY-=lineHeight;
            i++;
        }

        output.write("\r\n   ET\r\n  Q\r\n EMC");
        return buffer;
    }

    private static char[] LINE_BREAKS=new char[]{'\n','\r'};
}
