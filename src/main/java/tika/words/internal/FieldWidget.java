/*
 * Base for form widgets. It stores the shape-derived name, packed origin, colours and read-only
 * flag, writes the widget annotation dictionary shared by all subclasses, and offers drawing
 * helpers for appearance streams. writeObject writes the shared entries, merges the subclass's
 * computeFlags into /Ff, then calls writeFieldData for the type-specific entries. Subclasses call
 * setRect before building appearances, because the helpers and writeObject read the stored
 * rectangle. The font helpers register each font through the context's AcroForm, so the same
 * subset name appears in the /DA strings and in the appearance streams.
 */
package tika.words.internal;

abstract class FieldWidget extends PdfObject {

    protected abstract int getFieldType();

    /**
     * Subclasses OR their own bits onto this result; a widget that is not read-only contributes
     * the value 1.
     */
    protected int computeFlags() {
        if (readOnly) {
            return 0;
        } else {
            return 1;
        }
    }

    protected abstract void writeFieldData(PdfWriter writer) throws Exception;

    /**
     * Builds a /DA string of the form "<colour components> <fill operator> /<font name> <size> Tf
     * ". As a side effect it registers the font with the AcroForm's resource registry.
     */
    protected final String fontOperator(SizedFont fit, ColorValue fillcolor) throws Exception {
        SubsetFont sub = getContext().getAnnotations().fontResource(fit);
        return MessageFormatter.format("{0} /{1} {2} Tf ",
                colorOperator(fillcolor, false),
                sub.getPrimaryName(),
                PdfWriter.formatFloat(fit.getSizePoints()));
    }

    private static String colorOperator(ColorValue bordercolor, boolean lateroperator) {
        // The colour space is chosen from the colour value itself. lateroperator true selects its
        // stroke operator, and false selects its fill operator.
        ColorSpace ss = ColorSpace.forColorValue(bordercolor);
        String operator = lateroperator ? ss.getStrokeOperator() : ss.getFillOperator();
        return MessageFormatter.format("{0} {1}", ss.formatColor(bordercolor), operator);
    }

    protected static void drawBox(PdfWriter writer, Rect framinglines, ColorValue bordercolor, ColorValue fillcolor) throws Exception {
        // Paints two filled rectangles. The first is the full frame in bordercolor. The second,
        // painted on top in fillcolor, has its first two operands raised by 1 and its last two
        // lowered by 2.
        writeColor(writer, bordercolor, false);
        writer.writeFloat(framinglines.getLeft());
        writer.write(" ");
        writer.writeFloat(framinglines.getTop()); 
        writer.write(" ");
        writer.writeFloat(framinglines.getRight());
        writer.write(" ");
        writer.writeFloat(framinglines.getBottom());
        writer.write(" re f ");
        
        
        writeColor(writer, fillcolor, false);
        writer.writeFloat(framinglines.getLeft() + 1f); 
        writer.write(" ");
        writer.writeFloat(framinglines.getTop() + 1f);
        writer.write(" ");
        writer.writeFloat(framinglines.getRight() - 2f);
        writer.write(" ");
        writer.writeFloat(framinglines.getBottom() - 2f);
        writer.write(" re f ");
        
        
    }

    protected static void writeColor(PdfWriter writer, ColorValue newcolor, boolean lateroperator) throws Exception {
        writer.writeToken(colorOperator(newcolor, lateroperator));
    }

    /**
     * Returns the subset font so the caller can pass it to writeText, which encodes the text with
     * that font.
     */
    protected final SubsetFont writeFont(PdfWriter writer, SizedFont fit) throws Exception {
        writer.write("/");
        SubsetFont sub = getContext().getAnnotations().fontResource(fit);
        writer.write(sub.getPrimaryName());
        writer.write(" ");
        writer.writeFloat(fit.getSizePoints());
        writer.write(" Tf ");
        return sub;
    }

    protected static void writeTextPosition(PdfWriter writer, float baseline) throws Exception {
        // The text matrix has no scale or rotation and fixes x at 2, so only the baseline varies.
        writer.write(TEXT_LEFT_POSITION);
        writer.writeFloat(baseline);
        writer.write(" Tm ");
    }

    protected static void writeTextOffset(PdfWriter writer, float ypos, float ybase) throws Exception {
        // Writes " <x> <ybase> Td ". The x value is always TEXT_OFFSET_DEFAULT_X, so only ybase
        // changes the output.
        writer.write(TEXT_OFFSET_START);
        writer.writeFloat(TEXT_OFFSET_DEFAULT_X);
        writer.write(TEXT_OFFSET_SEPARATOR);
        writer.writeFloat(ybase);
        
        writer.write(TEXT_OFFSET_END);
    }

    protected static void writeText(PdfWriter writer, String mostlatin, SubsetFont sub) throws Exception {
        sub.writeText(mostlatin, writer);
        writer.write(" Tj ");
    }

    private boolean hasFlags() {
        return fieldFlags != 0;
    }

    final String getName() {
        return name;
    }

    public final long getFieldRef() {
        return fieldRef;
    }

    protected final Rect getRect() {
        return rect;
    }

    protected final void setRect(Rect rect) {
        this.rect = rect;
    }

    final PdfDocument getDocument() {
        return document;
    }

    protected FieldWidget(PdfDocument document, NamedShape shape) {
        super(document.getContext());
        // The context makes the shape's name unique by combining it with this object's id.
        name = document.getContext().uniqueFieldName(shape.getName(), getId());
        fieldRef = shape.getOffset();
        readOnly = shape.isVisible();
        textColor = shape.getOutlineStyle();
        backgroundColor = shape.getFillStyle();
        this.document = document;
    }

    protected final PdfDocument document;

    @Override
    protected final void writeObject(PdfWriter writer) throws Exception {
        writer.write("<<");
        writer.writeEntry("/Type", "/Annot");
        writer.writeEntry("/Subtype", "/Widget");
        writer.writeEntry("/P", document.getReference());
        writer.writeEntry("/FT", CollectionUtil.toFieldTypeName(this.getFieldType()));
        // print flag
        writer.writeIntEntry("/F", 4);
        
        // Converts to page coordinates by measuring the bottom from the page height, keeping width
        // and height unchanged.
        Rect actual = new Rect(
                rect.getLeft(),
                document.getHeight() - rect.getBottom(),
                rect.getWidth(),
                rect.getHeight()
        );
        writer.writeRectEntry("/Rect", actual);
        
        // computeFlags is ORed into the stored flags, which persist from one call to the next. /Ff
        // is left out when the result is 0.
        fieldFlags |= this.computeFlags();
        if (hasFlags()) {
            writer.writeIntEntry("/Ff", fieldFlags);
        }
        writer.writeTextEntry("/T", name);
        this.writeFieldData(writer);
        writer.write(">>");
    }

    

    final ColorValue getTextColor() {
        return textColor;
    }

    final ColorValue getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Packed origin of the shape; ChoiceField decodes it into x and y.
     */
    private long fieldRef = 0;
    private int fieldFlags;
    
    

    private String name;
    private boolean readOnly;
    private ColorValue textColor;
    private ColorValue backgroundColor;

    private Rect rect;

    private static final String TEXT_LEFT_POSITION = "1 0 0 1 2 ";


    private static final String TEXT_OFFSET_START = " ";
    protected static final float TEXT_OFFSET_DEFAULT_X = 0.0f;
    private static final String TEXT_OFFSET_SEPARATOR = " ";
    private static final String TEXT_OFFSET_END = " Td ";

}
