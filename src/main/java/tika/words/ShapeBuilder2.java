/*
 * Builds a Shape from a draw:frame element. It sets default line attributes, then reads the
 * frame's attributes into their own PropertySource. Next it applies the graphic style and
 * inherited run properties and handles child elements (text box, image, OLE object, object), which
 * can import content into the parent. The frame properties are then copied over the shape
 * properties, so they override style values with the same keys. A line may be taken from the
 * style's borders, and finishShape sets the final geometry, auto-size and crop. The style name is
 * cleared before reading, so the style lookup only sees a name set while this frame is read.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.StringUtil;

final class ShapeBuilder2
{
    static void appendShape(OdtReader reader, CompositeNode parent, PropertyCollection2 inheritedRunProps) throws Exception
    {
        Shape shape = new Shape(reader.getDocument());

        PropertySource shapeProps = shape.getShapeAttrs();

        // Attribute 508 starts false and 459 is cleared. applyLineStyle sets both when it takes a
        // line from the style.
        shapeProps.setAttr(508, Boolean.FALSE);
        shapeProps.remove(459);

        if (StringUtil.hasValue(reader.getHRef()))
            shape.setHRef(reader.getHRef());

        if (StringUtil.hasValue(reader.getTarget()))
            shape.setTarget(reader.getTarget());

        reader.setStyleName(null);
        PropertySource frameAttrs = readFrameProps(reader);

        DimensionStyle style = (DimensionStyle) reader.getStyleSheet().findStyle(reader.getStyleName(), "graphic", reader.isInHeading(), true);

        applyGraphicProps(reader, shapeProps);

        if (inheritedRunProps != null)
            inheritedRunProps.applyTo(shape.getRunAttrs());

        applyFrameChildren(reader, parent, shape, frameAttrs);
        frameAttrs.copyTo(shapeProps);

        // A line is taken from the style only when all of these hold: a style exists, the shape is
        // not stroked, it is offset-positioned, its borders have a line, and attribute 462 is not
        // set.
        boolean hasExplicitLine = style != null && !shape.getStroked() && shape.isOffsetPositioned() && style.getBorders().hasLine() && !shapeProps.hasAttr(462);

        if (hasExplicitLine)
            applyLineStyle(style.getBorders(), shapeProps);

        finishShape(shape, style);

        // Attribute 4131 must hold a Double. A value of zero sets text box wrap mode 2.
        if (((Double) shapeProps.fetchAttr(4131)).doubleValue() == 0)
            shape.getTextBox().setTextBoxWrapMode(2);
    }

    private static void applyLineStyle(BorderSet2 lineStyle, PropertySource shapeProps)
    {
        // Only the top border supplies the color, style and width.
        BorderSettings borderSettings = lineStyle.getTop();

        shapeProps.setAttr(508, Boolean.TRUE);
        shapeProps.setAttr(448, borderSettings.getShading());
        shapeProps.setAttr(461, toLineStyleCode(borderSettings.getLineStyle()));
        // The width is scaled by 28.346... and then rounded; a width of 0.5 gives about 14.17
        // before roundValue.
        shapeProps.setAttr(459, CollectionUtil.roundValue(borderSettings.getWidth() * 28.34645669291339));
    }

    private static int toLineStyleCode(int borderType)
    {
        // Maps 1 to 0, 3 and 21 to 1, 15 to 2, 14 to 3, and 10 and 16 to 4. Every other type also
        // maps to 0.
        switch (borderType)
        {
            case 1:
                return 0;
            case 3:
            case 21:
                return 1;
            case 15:
                return 2;
            case 14:
                return 3;
            case 10:
            case 16:
                return 4;
            default:
                return 0;
        }
    }

    static void applyGraphicProps(OdtReader reader, PropertySource shapeProps)
    {
        // Uses the same style lookup as appendShape, so both see the same style as long as the
        // reader state has not changed between calls.
        DimensionStyle style = (DimensionStyle) reader.getStyleSheet().findStyle(reader.getStyleName(), "graphic", reader.isInHeading(), true);
        if (style != null && style.getParagraphProperties() != null)
            style.getParagraphProperties().copyTo(shapeProps);
    }

    static void finishShape(Shape shape, DimensionStyle style) throws Exception
    {
        // If direct attribute 4 is set, the shape is left as it is, with no geometry, auto-size or
        // crop changes.
        if (shape.getShapeAttrs().getDirectAttr(4) != null)
            return;

        // For relative vertical position 3, top is negated.
        if (shape.getRelativeVerticalPosition() == 3)
            shape.setTop(-shape.getTop());

        // A stroked shape moves inward by its stroke weight and shrinks by twice that, with a
        // floor of 0. Example: left 10, width 100, height 3, weight 2 gives left 12, width 96,
        // height 0.
        if (shape.getStroked())
        {
            double adjust = shape.getStrokeWeight();

            shape.setLeft(shape.getLeft() + adjust);
            shape.setTop(shape.getTop() + adjust);

            double newWidth = shape.getWidth() < adjust * 2 ? 0 : shape.getWidth() - adjust * 2;
            double newHeight = shape.getHeight() < adjust * 2 ? 0 : shape.getHeight() - adjust * 2;

            shape.setWidthRaw(newWidth);
            shape.setHeightRaw(newHeight);
        }

        // Auto-size (attribute 190) is turned on when either dimension is zero and 190 was not set
        // directly.
        if (needsAutoSize(shape))
            shape.getShapeAttrs().setAttr(190, Boolean.TRUE);

        setCropValues(shape, style);
    }

    private static boolean needsAutoSize(Shape shape)
    {
        return (MathUtil.isZero(shape.getHeight()) || MathUtil.isZero(shape.getWidth()))
                && shape.getShapeAttrs().getDirectAttr(190) == null;
    }

    private static void setCropValues(Shape shape, DimensionStyle style) throws Exception
    {
        ImageSize imageSize = shape.getImageData().getImageSize();

        // isCropNeeded returning true means no crop is written.
        if (isCropNeeded(shape, style))
            return;

        // Each style margin is divided by an image dimension in points and stored through
        // toFixedValue in attributes 259, 256, 258 and 257.
        shape.getShapeAttrs().setAttr(259, CollectionUtil.toFixedValue(style.getLeftMargin() / imageSize.getWidthPoints()));
        shape.getShapeAttrs().setAttr(256, CollectionUtil.toFixedValue(style.getRightMargin() / imageSize.getHeightPoints()));
        shape.getShapeAttrs().setAttr(258, CollectionUtil.toFixedValue(style.getTopMargin() / imageSize.getWidthPoints()));
        shape.getShapeAttrs().setAttr(257, CollectionUtil.toFixedValue(style.getBottomMargin() / imageSize.getHeightPoints()));
    }

    private static boolean isCropNeeded(Shape shape, DimensionStyle style) throws Exception
    {
        // True if any of these holds: the style has no margins, the shape has a zero dimension,
        // the image size is not automatic, or the shape has no size.
        return hasNoCrop(style) || hasNoSize(shape) || !shape.hasAutoImageSize() || !hasShapeSize(shape);
    }

    private static boolean hasShapeSize(Shape shape)
    {
        return !MathUtil.isZero(shape.getHeight()) || !MathUtil.isZero(shape.getWidth());
    }

    private static boolean hasNoCrop(DimensionStyle style)
    {
        // A null style counts as having no crop.
        return (style == null || (MathUtil.isZero(style.getLeftMargin()) && MathUtil.isZero(style.getRightMargin())
                && MathUtil.isZero(style.getBottomMargin()) && MathUtil.isZero(style.getTopMargin())));
    }

    private static boolean hasNoSize(Shape shape)
    {
        return MathUtil.isZero(shape.getHeight()) || MathUtil.isZero(shape.getWidth());
    }

    private static PropertySource readFrameProps(OdtReader reader)
    {
        ElementReader xmlReader = reader.getXmlReader();
        PropertySource frameProps = new PropertySource();

        // Children are handled before the attribute loop runs.
        reader.processChildren(xmlReader, frameProps, "frame");

        while (xmlReader.moveToNextAttribute())
        {
            if (reader.parseFrameAttr(reader, frameProps, "frame"))
                continue;

            // Indices 0 to 5 are the unsupported attributes. A name from the child-element part of
            // the table, 6 and up, is reported as unexpected here.
            switch (frameAttributeNames.indexOf(xmlReader.getLocalName()))
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    reader.warnUnsupportedNode(256, false, "frame");
                    break;
                default:
                    reader.warnUnexpectedTag("frame", xmlReader.getLocalName());
                    break;
            }
        }

        return frameProps;
    }

    private static void applyFrameChildren(OdtReader reader, CompositeNode parent, Shape shape, PropertySource shapeProps) throws Exception
    {
        // A frame inside a Shape or a Cell does no child processing here.
        if ((parent instanceof Shape) || (parent instanceof Cell))
            return;

        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.readNextElement("frame"))
        {
            // Desc and title go into the frame properties before the table lookup.
            if (reader.parseDescTitle(shapeProps))
                continue;

            switch (frameAttributeNames.indexOf(xmlReader.getLocalName()))
            {
                // Text box, image, OLE object and object use indices 6 to 9, and indices 10 to 18
                // are reported as unsupported. Any other element is skipped.
                case 6:
                    applyFrameBody(reader, parent, shape);
                    break;
                case 7:
                    // An image sets layout order 75 unless the shape type is -2. An OLE object
                    // always sets -2.
                    if (shape.getShapeType() != -2)
                        shape.setLayoutOrder(75);

                    ShapeDataReader.importShape(reader, parent, shape);
                    break;
                case 8:
                    shape.setLayoutOrder(-2);

                    ShapeDataReader.importShape(reader, parent, shape);
                    break;
                case 9:
                    ObjectReader objectReader = new ObjectReader(reader);
                    objectReader.insertObject(reader, parent, shape);
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    reader.warnUnsupportedNode(1, true, "frame");
                    break;
                default:
                    xmlReader.skip();
                    break;
            }
        }
    }

    private static void applyFrameBody(OdtReader reader, CompositeNode parent, Shape textBox) throws Exception
    {
        ElementReader xmlReader = reader.getXmlReader();

        // A text box met while another drawing is being processed is skipped. The flag is set
        // around processTextBox.
        if (reader.isInDrawing())
        {
            xmlReader.skip();
            return;
        }

        reader.setInDrawing(true);

        textBox.setLayoutOrder(202);
        TextBoxProcessor.processTextBox(reader, parent, textBox);

        reader.setInDrawing(false);
    }

    /**
     * One table serves both attributes (indices 0 to 5) and child elements (indices 6 to 18), so
     * the order of its entries fixes both switch statements.
     */
    private static final KeywordTable frameAttributeNames = new KeywordTable("copy-of", "class", "placeholder", "user-transformed", "rel-height", "rel-width", "text-box", "image",
            "object-ole", "object", "applet", "contour-path", "contour-polygon", "floating-frame", "glue-point", "image-map", "plugin", "event-listeners", "table");
}
