/*
 * Builds a Shape from a frame element. convert primes the shape's attribute set and reads the
 * frame attributes into a separate set. It looks up the graphic style by the style name those
 * attributes may set, copies that style onto the shape, and converts child elements such as images
 * and objects against the parent. Only then does it lay the frame attributes over the style
 * values. After that it may turn a uniform border into a line, adjusts position and size for the
 * stroke, and applies auto-size and cropping. applyGraphicProperties is shared with the draw shape
 * parser.
 */
package com.drarorel.tika.asp.words;

/**
 * Converter for the ODF frame element to create shapes and images.
 */
final class OdfFrameConverter
{
    // -- Entry Point --

    static void convert(com.drarorel.tika.asp.words.OdfReaderContext context, com.drarorel.tika.asp.words.CompositeNode parent, com.drarorel.tika.asp.words.RunAttrCollection inheritedAttrs) throws Exception
    {
        com.drarorel.tika.asp.words.Shape shape;
        shape = new Shape(context.getDocument());
        com.drarorel.tika.asp.words.PropertySource graphicAttrs;
        graphicAttrs = shape.getShapeAttrs();
        // Property 508 starts false and 459 is removed. applyLineStyle sets both again, but only
        // for a frame that passes the isImage test.
        graphicAttrs.set(508, Boolean.valueOf(false));
        graphicAttrs.remove(459);
        // Href and target are copied from the context only when non-empty, so a blank value leaves
        // the shape without a link.
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(context.getHRef()))
            shape.setHRef(context.getHRef());
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(context.getTarget()))
            shape.setTarget(context.getTarget());
        // Clears any style name left by an earlier element. Reading the frame attributes may set
        // it again before the lookup below.
        context.setStyleName(null);
        com.drarorel.tika.asp.words.PropertySource frameAttrs;
        // The frame attributes go into their own set rather than the shape's, so the graphic style
        // copied next cannot overwrite them; they are merged only after the children are
        // converted.
        frameAttrs = readFrameAttributes(context);
        com.drarorel.tika.asp.words.MarginStyle graphicStyle;
        // Looked up after readFrameAttributes so that the style name from the frame's attributes
        // is used; applyGraphicProperties repeats the same lookup.
        graphicStyle = (com.drarorel.tika.asp.words.MarginStyle)context.getStyleTable().find(context.getStyleName(), "graphic", context.isUseAltStyles(), true);
        applyGraphicProperties(context, graphicAttrs);
        // Run attributes with defaults are copied only when the caller passes some; null leaves
        // the shape's run attributes untouched.
        if (inheritedAttrs != null)
            inheritedAttrs.copyAllWithDefaultsTo(shape.getRunAttrs());
        // Children are converted before the frame attributes are merged, so child readers see the
        // shape with the style values but without the frame's own attributes.
        convertFrameChildren(context, parent, shape, frameAttrs);
        frameAttrs.copyAllTo(graphicAttrs);
        boolean isImage;
        // All five conditions must hold: a graphic style exists, the shape is not stroked, it has
        // an offset, all borders are uniform, and 462 is absent. Only then is the border copied as
        // a line style.
        isImage = graphicStyle != null && !shape.getStroked() && shape.hasOffset() && graphicStyle.getBorders().isUniform() && !graphicAttrs.containsKey(462);
        if (isImage)
            applyLineStyle(graphicStyle.getBorders(), graphicAttrs);
        finishShape(shape, graphicStyle);
        // Property 4131 is read through getValueOrDefault and cast to Double, so its value must be
        // a Double; exactly 0.0 switches the text box wrap mode to 2.
        if (((Double)graphicAttrs.getValueOrDefault(4131)).doubleValue() == 0.0D)
            shape.getTextBox().setTextBoxWrapMode(2);
    }

    // -- Private: Style Application --

    private static void applyLineStyle(com.drarorel.tika.asp.words.CellBorderSet borderSet, com.drarorel.tika.asp.words.PropertySource attrs)
    {
        com.drarorel.tika.asp.words.BorderParser borderParser;
        // Only the top border is read; isImage has already required all borders to be uniform, so
        // the top stands for all four.
        borderParser = borderSet.getTop();
        attrs.set(508, Boolean.valueOf(true));
        attrs.set(448, borderParser.getShading());
        attrs.set(461, mapLineStyle(borderParser.getLineStyle()));
        // 28.346456692913389 is 72 / 2.54, the points in one centimetre. For example, a width of
        // 0.1 gives 2.83 before toPoints.
        attrs.set(459, com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(borderParser.getWidth() * 28.346456692913389D));
    }

    /**
     * Several ODF codes share one result. Code 1 and every unlisted code map to 0.
     */
    private static int mapLineStyle(int odfStyle)
    {
        // Examples: 3 and 21 give 1, 10 and 16 give 4, 14 gives 3 and 15 gives 2; a code such as 7
        // falls through the switch to 0.
        switch (odfStyle)
        {
        case 1: // '\001'
            return 0;

        case 3: // '\003'
        case 21: // '\025'
            return 1;

        case 10: // '\n'
        case 16: // '\020'
            return 4;

        case 14: // '\016'
            return 3;

        case 15: // '\017'
            return 2;
        }
        return 0;
    }

    static void applyGraphicProperties(com.drarorel.tika.asp.words.OdfReaderContext context, com.drarorel.tika.asp.words.PropertySource attrs)
    {
        com.drarorel.tika.asp.words.MarginStyle style;
        // Looked up by the context's current style name in the graphic family; a missing style, or
        // a style without properties, leaves attrs unchanged.
        style = (com.drarorel.tika.asp.words.MarginStyle)context.getStyleTable().find(context.getStyleName(), "graphic", context.isUseAltStyles(), true);
        if (style != null && style.getProperties() != null)
            style.getProperties().copyAllTo(attrs);
    }

    /**
     * The order matters: the sign flip of top runs before the stroke offset, the stroke inset
     * changes width and height before the auto-size test reads them, and cropping reads the
     * adjusted size last.
     */
    static void finishShape(com.drarorel.tika.asp.words.Shape shape, com.drarorel.tika.asp.words.MarginStyle graphicStyle) throws Exception
    {
        // A value for property 4 set on the shape itself stops all adjustment, including the
        // auto-size flag and cropping.
        if (shape.getShapeAttrs().getOwn(4) != null)
            return;
        // In vertical position mode 3 the sign of top is flipped.
        if (shape.getRelativeVerticalPosition() == 3)
            shape.setTop(-shape.getTop());
        // Example with top 30 in mode 3 and a stroke weight of 2: the flip gives -30 and the
        // offset below gives -28.
        if (shape.getStroked())
        {
            double weight;
            weight = shape.getStrokeWeight();
            // Left and top move in by one stroke weight, matching the two-weight cut of width and
            // height, so the inner box stays centred in the original one.
            shape.setLeft(shape.getLeft() + weight);
            shape.setTop(shape.getTop() + weight);
            double width;
            double height;
            // The shape is inset by the stroke weight on each side, clamped at zero. Width 10 with
            // weight 2 gives 6; width 3 with weight 2 gives 0.
            width = shape.getWidth() < weight * 2D ? 0.0D : shape.getWidth() - weight * 2D;
            height = shape.getHeight() < weight * 2D ? 0.0D : shape.getHeight() - weight * 2D;
            shape.setWidthPoints(width);
            shape.setHeightPoints(height);
        }
        // Auto-size is turned on only when a dimension is unset and 190 was not set on the shape
        // itself, so an explicit value is never overwritten.
        if (needsAutoSize(shape))
            shape.getShapeAttrs().set(190, Boolean.valueOf(true));
        applyCrop(shape, graphicStyle);
    }

    /**
     * Example: height 0 and width 50 with no own 190 gives true; two non-zero sizes give false
     * whatever 190 holds.
     */
    private static boolean needsAutoSize(com.drarorel.tika.asp.words.Shape shape)
    {
        return (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shape.getHeight()) 
            || com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shape.getWidth()))
            && shape.getShapeAttrs().getOwn(190) == null;
    }

    private static void applyCrop(com.drarorel.tika.asp.words.Shape shape, com.drarorel.tika.asp.words.MarginStyle graphicStyle) throws Exception
    {
        com.drarorel.tika.asp.words.ImageSize imageSize;
        // The image size is fetched before the skip test, so getImageData is called even for
        // shapes that will not be cropped.
        imageSize = shape.getImageData().getImageSize();
        if (skipCrop(shape, graphicStyle))
            return;
        // Each crop size is divided by the image's size in points: width for the first and third
        // sizes, height for the second and fourth. An 18 pt crop on a 72 pt wide image gives 0.25
        // before scaleToInt.
        shape.getShapeAttrs().set(259, com.drarorel.tika.asp.words.internal.NodeUtils.scaleToInt(graphicStyle.getFirstSize() / imageSize.getWidthPoints()));
        shape.getShapeAttrs().set(256, com.drarorel.tika.asp.words.internal.NodeUtils.scaleToInt(graphicStyle.getSecondSize() / imageSize.getHeightPoints()));
        shape.getShapeAttrs().set(258, com.drarorel.tika.asp.words.internal.NodeUtils.scaleToInt(graphicStyle.getThirdSize() / imageSize.getWidthPoints()));
        shape.getShapeAttrs().set(257, com.drarorel.tika.asp.words.internal.NodeUtils.scaleToInt(graphicStyle.getFourthSize() / imageSize.getHeightPoints()));
    }

    /**
     * Example: a style with only the third size non-zero, a 100 x 50 shape and a fixed image give
     * false, so cropping runs; any zero shape dimension gives true.
     */
    private static boolean skipCrop(com.drarorel.tika.asp.words.Shape shape, com.drarorel.tika.asp.words.MarginStyle graphicStyle) throws Exception
    {
        // Cropping happens only when a crop size is set, both dimensions are set, and the image is
        // fixed.
        return !(hasCrop(graphicStyle) && !isUnsized(shape) && shape.isImageFixed() && hasDimensions(shape));
    }

    private static boolean hasDimensions(com.drarorel.tika.asp.words.Shape shape)
    {
        // True when at least one dimension is set.
        return !com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shape.getHeight()) 
            || !com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shape.getWidth());
    }

    /**
     * A null style counts as no crop, which also keeps applyCrop from reading sizes from a null
     * graphicStyle.
     */
    private static boolean hasCrop(com.drarorel.tika.asp.words.MarginStyle graphicStyle)
    {
        return graphicStyle != null && (!com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(graphicStyle.getFirstSize()) 
            || !com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(graphicStyle.getSecondSize()) 
            || !com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(graphicStyle.getFourthSize()) 
            || !com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(graphicStyle.getThirdSize()));
    }

    private static boolean isUnsized(com.drarorel.tika.asp.words.Shape shape)
    {
        return com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shape.getHeight()) 
            || com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shape.getWidth());
    }

    // -- Private: XML Parsing and Traversal --

    private static com.drarorel.tika.asp.words.PropertySource readFrameAttributes(com.drarorel.tika.asp.words.OdfReaderContext context)
    {
        com.drarorel.tika.asp.words.ReaderCursor cursor;
        cursor = context.getXmlReader();
        com.drarorel.tika.asp.words.PropertySource attrs;
        // A fresh set for each frame; convert merges it over the shape's attributes after the
        // children are converted.
        attrs = new com.drarorel.tika.asp.words.PropertySource();
        // Child content goes through parseChildren first. Transform attributes are then taken by
        // parseTransformChild, and indexes 0 to 5 are recognised but only warned about.
        context.parseChildren(cursor, attrs, "frame");
        // FRAME_ATTRIBUTES indexes 0 to 5 are attribute names and the higher indexes are element
        // names used by convertFrameChildren, so an attribute that matches one of those falls to
        // default.
        while (cursor.moveToNextAttribute()) 
            if (!context.parseTransformChild(context, attrs, "frame"))
                switch (FRAME_ATTRIBUTES.indexOf(cursor.getLocalName()))
                {
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                    context.warnImportCurrentTag(256, false, "frame");
                    break;

                default:
                    context.warnUnexpectedTag("frame", cursor.getLocalName());
                    break;
                }  // switch
        return attrs;
    }

    private static void convertFrameChildren(com.drarorel.tika.asp.words.OdfReaderContext context, com.drarorel.tika.asp.words.CompositeNode parent, com.drarorel.tika.asp.words.Shape shape, com.drarorel.tika.asp.words.PropertySource attrs) throws Exception
    {
        // When the parent is a Shape or a Cell, no child element of the frame is converted.
        if ((parent instanceof Shape) || (parent instanceof Cell))
            return;
        com.drarorel.tika.asp.words.ReaderCursor cursor;
        cursor = context.getXmlReader();
        // Each child is first offered to parseDescAndTitle with the frame attribute set, so a
        // title or description ends up in the attributes merged later.
        while (cursor.moveToNextChild("frame")) 
            if (!context.parseDescAndTitle(attrs))
                switch (FRAME_ATTRIBUTES.indexOf(cursor.getLocalName()))
                {
                // Table index 6 is text-box, which is read by convertImage.
                case 6: // '\006'
                    convertImage(context, parent, shape);
                    break;

                // Index 7 is the image element.
                case 7: // '\007'
                    // Shape type -2 is kept; any other type gets index 75 before reading. Case 8
                    // always forces -2.
                    if (shape.getShapeType() != -2)
                        shape.setShapeIndex(75);
                    OdfImageObjectReader.readShape(context, parent, shape);
                    break;

                // Index 8 is object-ole.
                case 8: // '\b'
                    shape.setShapeIndex(-2);
                    OdfImageObjectReader.readShape(context, parent, shape);
                    break;

                // Index 9 is object, and each such element gets a new OdfObjectImporter.
                case 9: // '\t'
                    com.drarorel.tika.asp.words.OdfObjectImporter objImporter;
                    objImporter = new OdfObjectImporter(context);
                    objImporter.insertObject(context, parent, shape);
                    break;

                // Indexes 10 to 18, applet through table, are recognised but not imported and
                // produce a warning with code 1.
                case 10: // '\n'
                case 11: // '\013'
                case 12: // '\f'
                case 13: // '\r'
                case 14: // '\016'
                case 15: // '\017'
                case 16: // '\020'
                case 17: // '\021'
                case 18: // '\022'
                    context.warnImportCurrentTag(1, true, "frame");
                    break;

                // Any other child, including one whose name is one of the attribute entries 0 to
                // 5, is skipped whole.
                default:
                    cursor.skip();
                    break;
                }  // switch
    }

    private static void convertImage(com.drarorel.tika.asp.words.OdfReaderContext context, com.drarorel.tika.asp.words.CompositeNode parent, com.drarorel.tika.asp.words.Shape shape) throws Exception
    {
        com.drarorel.tika.asp.words.ReaderCursor cursor;
        cursor = context.getXmlReader();
        // While one image is being read the skip flag is set, so an image element met inside it is
        // skipped rather than read again.
        if (context.isSkipContent())
        {
            cursor.skip();
            return;
        }
        // Setting the flag before readShape sends any nested image element into the skip branch
        // above; clearing it afterwards lets the next sibling image be read.
        context.setSkipContent(true);
        shape.setShapeIndex(202);
        OdfImageObjectReader.readShape(context, parent, shape);
        context.setSkipContent(false);
    }

    /**
     * Shared by readFrameAttributes (indexes 0 to 5) and convertFrameChildren (6 to 18); both
     * switches rely on this order.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable FRAME_ATTRIBUTES = new com.drarorel.tika.asp.words.internal.KeywordTable("copy-of", "class", "placeholder", "user-transformed", "rel-height", "rel-width", "text-box", "image", "object-ole", "object", "applet", "contour-path", "contour-polygon", "floating-frame", "glue-point", "image-map", "plugin", "event-listeners", "table");
}
