/*
 * Converts one legacy shape into a new Shape whose text-box link holds geometry, locks, fill,
 * line, shadow, 3D scene and text-body settings; for shape types -2 and 201 it instead renders the
 * shape to image bytes and wraps them in a picture shape. Callers go through convertShape, which
 * builds a converter and calls buildShapeBase once, or through forShape, which only wraps the
 * shape so that NodeUtils helpers can read its flags. Two static tables are built once at class
 * load: a cached extension XML string and a table of nine light-rig directions used by the 3D
 * conversion. Many raw attribute values are 16.16 fixed point, so dividing by 65536 gives the real
 * number, e.g. 32768 becomes 0.5.
 */
package tika.words;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipException;

/**
 * Holds the source shape and the options chosen at construction; fields are set only in the
 * constructor, and every conversion step reads them.
 */
final class ShapeConverter3 implements ShapeWrapper5 {
    /**
     * Source shape; it is read from and is never the returned result, except that renderShapeBytes
     * briefly changes its attribute 958.
     */
    private Shape shape;
    /**
     * Cached once from isWordArt at construction; buildShadow reads it to skip the first effect
     * branch and to invert shadow opacity.
     */
    private boolean wordArt;
    /**
     * Returned by isTextBox; when set, buildShape attaches the cached extension element to the
     * result as attribute 4162.
     */
    private boolean withBackground;
    /**
     * Returned by isFloating; no conversion step reads it.
     */
    private boolean hidden;
    /**
     * Passed to NodeUtils.renderToBytes when shapes of type -2 or 201 are rendered to an image.
     */
    private ShapeSaver renderContext;
    /**
     * Maps an extension URI to its XML text; only the single entry added in the static block is
     * stored.
     */
    private static tika.words.internal.ExtensionList<String> extensionXmlCache;
    /**
     * Keys 0 to 8 map to a light direction plus a reference vector; findDirectionIndex searches
     * the vectors and lookupDirection reads the direction.
     */
    private static HashMap<Integer, TextDirection> directionMap;

    static {
        tika.words.internal.ExtensionList<String> cache = new tika.words.internal.ExtensionList<String>();
        // The key is repeated inside the XML as the uri attribute, and buildShape looks it up with
        // the same string.
        cache.set("{A998136B-4AC2-44c3-8CCF-79AB77ABDD1D}",
                "<a:ext uri=\"{A998136B-4AC2-44c3-8CCF-79AB77ABDD1D}\" xmlns:a=\"http://purl.oclc.org/ooxml/drawingml/main\"> " +
                        "<a15:backgroundPr xmlns:a15=\"http://schemas.microsoft.com/office/drawing/2012/main\" " +
                        "bwMode=\"white\" bwPure=\"auto\" bwNormal=\"auto\" targetScreenSize=\"1024x768\" /> " +
                        "</a:ext>");
        extensionXmlCache = cache;

        HashMap<Integer, TextDirection> map = new HashMap<Integer, TextDirection>();
        // Each entry's x, y and z are given in 16.16 units, so 50000 becomes about 0.763 and 10000
        // about 0.153; every entry uses the same z of 10000, the same z that findDirectionIndex
        // puts in its target vector.
        tika.words.internal.CollectionUtil.putEntry(map, 4, createDirectionEntry(1, 0, 0, 10000));
        tika.words.internal.CollectionUtil.putEntry(map, 3, createDirectionEntry(1, -50000, 0, 10000));
        tika.words.internal.CollectionUtil.putEntry(map, 7, createDirectionEntry(3, 0, 50000, 10000));
        tika.words.internal.CollectionUtil.putEntry(map, 1, createDirectionEntry(4, 0, -50000, 10000));
        tika.words.internal.CollectionUtil.putEntry(map, 5, createDirectionEntry(6, 50000, 0, 10000));
        tika.words.internal.CollectionUtil.putEntry(map, 6, createDirectionEntry(1, -50000, 50000, 10000));
        tika.words.internal.CollectionUtil.putEntry(map, 0, createDirectionEntry(1, -50000, -50000, 10000));
        tika.words.internal.CollectionUtil.putEntry(map, 8, createDirectionEntry(6, 50000, 50000, 10000));
        tika.words.internal.CollectionUtil.putEntry(map, 2, createDirectionEntry(6, 50000, -50000, 10000));
        directionMap = map;
    }

    /**
     * The options are stored as given; withBackground and hidden keep the values of the caller's
     * second and third arguments.
     */
    private ShapeConverter3(Shape shape, boolean withBackground, boolean hidden, ShapeSaver renderContext) {
        if (shape != null) {
            shape.getMarkupLanguage();
        }

        this.shape = shape;
        // WordArt status is read once here, so later changes to the source shape do not change
        // this converter's choices in buildShadow.
        this.wordArt = shape.isWordArt();
        this.withBackground = withBackground;
        this.hidden = hidden;
        this.renderContext = renderContext;
    }

    /**
     * The tx argument becomes withBackground and floating becomes hidden; the result is either a
     * picture built from rendered bytes or a fully converted Shape.
     */
    static ShapeBase convertShape(Shape shape, boolean tx, boolean floating, ShapeSaver documentShape) throws Exception {
        ShapeConverter3 converter = new ShapeConverter3(shape, tx, floating, documentShape);
        return converter.buildShapeBase();
    }

    /**
     * Both options are false here, so no background extension is added if this wrapper's shape is
     * later converted.
     */
    static ShapeWrapper5 forShape(Shape shape, ShapeSaver documentShape) {
        return new ShapeConverter3(shape, false, false, documentShape);
    }

    /**
     * The rotation is normalized and then mirrored when exactly one flip bit is set, because a
     * single flip reverses the sense of rotation; two flips cancel out. Example: rotation 30 with
     * flip value 1 gives 360 - 30 = 330, while flip value 3 leaves 30.
     */
    static double getRotationDegrees(ShapeBase shape) {
        double angle = tika.words.internal.MathUtil.normalizeAngle(shape.getRotation());
        int orientation = shape.getFlipOrientation();

        // The condition is an exclusive-or of bit 1 (horizontal) and bit 2 (vertical); a zero
        // angle is skipped because mirroring it would give 360 instead of 0.
        if (!tika.words.internal.MathUtil.isEqual(angle, 0.0) && ((orientation & 1) > 0 && (orientation & 2) == 0 || (orientation & 2) > 0 && (orientation & 1) == 0)) {
            angle = 360.0D - angle;
        }

        return angle;
    }

    private ShapeBase buildShapeBase() throws Exception {
        // Types -2 and 201 are not converted shape by shape but rendered through the shape
        // renderer, and the bytes become the picture.
        switch (shape.getShapeType()) {
            case -2:
            case 201: {
                byte[] renderedImage = renderShapeBytes();
                return buildPictureFromBytes(renderedImage);
            }
            default:
                // This local Shape hides the field of the same name only inside this branch.
                Shape shape = buildShape();
                return shape;
        }
    }

    /**
     * Builds the result in a fixed order: copy the attributes, set insets and a default for
     * attribute 772, build either a picture or a text frame, add text content, set naming,
     * rotation, flip and size, then line, fill and shadow for non-WordArt shapes, and finally the
     * optional background extension and image border adjustment.
     */
    private Shape buildShape() throws Exception {
        // The shape and run attribute sets are copied so that edits below change only the result,
        // not the source shape.
        final Shape result = new Shape(shape.getDocument(), (byte) 0);
        final int shapeType = shape.getShapeType();
        result.setShapeAttrs((ShapeLayout3) shape.getShapeAttrs().copy());
        result.setRunAttrs((RunProperties2) shape.getRunAttrs().copy());
        result.setLayoutOrder(shapeType);
        final ShapeLayout3 shapeAttrs = result.getShapeAttrs();

        // For images the alternative text and aspect lock are carried over, and attribute 780 is
        // dropped from the copy.
        if (shape.isImage()) {
            result.setAlternativeText((String) shape.fetchShapeAttr(4103));
            result.setAspectRatioLocked((Boolean) shape.fetchShapeAttr(120));
            result.getShapeAttrs().remove(780);
        }

        applyInsets(shapeAttrs, result);

        // Attribute 772 must be present before buildTextFrame runs, because that method unboxes it
        // as an Integer for setPageCount; 1 is the default.
        if (!shapeAttrs.contains(772)) {
            shapeAttrs.put(772, 1);
        }
        String name = getDisplayName(shape);

        // Type 75 with image data becomes a picture frame; every other case, including type 75
        // without an image, gets a text frame.
        if (shapeType == 75 && shape.hasImage()) {
            result.setTextBoxLink(buildPicture());
        } else {
            result.setTextBoxLink(buildTextFrame());
            // Copies the result's name at this point; the final name is set only later, after the
            // picture or text frame is built.
            result.getTextBoxLink().setName(result.getName());
            Iterator<Node> children;

            // Child nodes are cloned deeply into the result only for offset-positioned shapes,
            // except type 100 shapes that hold an image.
            if (shape.isOffsetPositioned() && (shapeType != 100 || !((Shape) shape).hasImage())) {
                for (children = shape.getChildNodes().iterator(); children.hasNext(); ) {
                    Node node = children.next();
                    result.appendChild(node.deepClone(true));
                }
            }

            if (shape.isWordArt())
            {
                // WordArt text comes from attribute 192 and is rebuilt as paragraphs; other shapes
                // get shading and extrusion on the text frame.
                buildWatermarkParagraphs(result);
            }
            else
            {
                applyTextFrame(result);
            }

            if (shapeType == 75) {
                String altText;

                // The description from attribute 391 is copied only when it has text, leaving the
                // frame's description unchanged otherwise.
                if (tika.words.internal.StringUtil.hasText(altText = (String) shape.getDirectShapeAttr(391))) {
                    result.getTextBoxLink().getDocProps().getPointFormat().setDescription(altText);
                }
                // Type 75 here means a picture-type shape without image data; its name is rebuilt
                // from ShapeType.toString(1) and the id, replacing the display name chosen above.
                name = ShapeType.toString(1) + " " + shape.getId();
            }
        }

        // Top-level shapes keep the name on the shape itself; nested ones store it in the text
        // frame's drawing properties.
        if (shape.isTopLevel()) {
            result.setName(name);
        } else {
            result.getTextBoxLink().getDocProps().getPointFormat().setName(name);
        }

        // Rotation is mirrored for single flips (see getRotationDegrees), and the flip flags may
        // be corrected for two-point lines (see resolveFlip).
        result.setRotation(getRotationDegrees(shape));
        result.setFlipOrientation(resolveFlip());
        result.getShapeProps().applyScaleWidth(shape.getWidth(), false);
        result.getShapeProps().applyScaleHeight(shape.getHeight(), false);

        // WordArt shapes skip this block because their line, fill and shadow were already attached
        // to the run properties in buildWatermarkParagraphs.
        if (!shape.isWordArt())
        {
            LineFormat lineStyle = NodeUtils.createLine(this, result);
            NodeUtils.applyLine(lineStyle, result, this);

            AbstractDmlShape textBox = (AbstractDmlShape) result.getTextBoxLink();
            FillFormat area = NodeUtils.createFill(this, result);

            textBox.setFrameProperties(area);

            // Attribute 574 must hold a Boolean here; buildShadow may return null for groups, in
            // which case no border list is created.
            if ((Boolean) shape.fetchShapeAttr(574)) {
                Effect shadow = buildShadow(result);

                if (shadow != null) {
                    // The border list is created only when needed, so an existing list keeps its
                    // earlier entries and the shadow is appended after them.
                    if (textBox.getBorders() == null) {
                        textBox.setBorders(new PropertyList());
                    }
                    textBox.getBorders().add(shadow);
                }
            }
        }

        if (withBackground) {
            tika.words.internal.ExtensionList<ElementProperties> unknownExtensions = new tika.words.internal.ExtensionList<ElementProperties>();
            String bwUri = "{A998136B-4AC2-44c3-8CCF-79AB77ABDD1D}";
            // The element's XML is taken from the static cache filled in the static block, keyed
            // by the same URI.
            ElementProperties bwElement = new ElementProperties(bwUri, extensionXmlCache.get(bwUri));
            unknownExtensions.put(bwUri, bwElement);
            result.setShapeAttr(4162, unknownExtensions);
        }
        ShapeGeometryConverter.adjustImageBorder(result);

        return result;
    }

    /**
     * Only for type 20 shapes whose polygon in attribute 325 has exactly two points, each flip bit
     * is toggled when the first point lies after the second on that axis. Example: flags 0 with
     * points (10, 50) and (30, 20): 50 > 20 toggles bit 2 on, 10 < 30 leaves bit 1, so the result
     * is 2.
     */
    private int resolveFlip() {
        Point2[] polygon = (Point2[]) shape.fetchShapeAttr(325);

        if (shape.getShapeType() == 20 && polygon != null && polygon.length == 2) {
            boolean flipVert = (shape.getFlipOrientation() & 2) > 0;
            boolean flipHorz = (shape.getFlipOrientation() & 1) > 0;
            int flipFlags = shape.getFlipOrientation();

            if (polygon[0].getY().asInt() > polygon[1].getY().asInt()) {
                // Toggling rather than setting means a line drawn backwards that is already
                // flipped ends up unflipped.
                flipFlags = (flipVert) ? (flipFlags & ~2) : (flipFlags | 2);
            }

            if (polygon[0].getX().asInt() > polygon[1].getX().asInt()) {
                flipFlags = (flipHorz) ? (flipFlags & ~1) : (flipFlags | 1);
            }
            return flipFlags;
        } else {
            return shape.getFlipOrientation();
        }
    }

    /**
     * Does nothing unless the text box link is a DmlTypedShape; either setter may receive null
     * when attribute 700 is off or extrusion is disabled.
     */
    private void applyTextFrame(ShapeBase result) {
        DmlTypedShape textFrame = tika.words.internal.CollectionUtil.castTo(result.getTextBoxLink(), DmlTypedShape.class);

        if (textFrame != null && shape.getShapeType() != 75) {
            ((DmlTypedShape) result.getTextBoxLink()).setShading(buildFillEffect());
            ((DmlTypedShape) result.getTextBoxLink()).setColumns(buildExtrusion());
        }
    }

    /**
     * Top and bottom default to 0 when missing or negative; left and right default to 0 for inline
     * shapes and 9 otherwise when missing or not positive, so an explicit 0 on left or right is
     * also replaced.
     */
    private static void applyInsets(ShapeLayout3 attrs, Shape shape) {
        if (!attrs.contains(901) || shape.getDistanceTop() < 0.0) {
            shape.setDistanceTop(0.0);
        }

        if (!attrs.contains(903) || shape.getDistanceBottom() < 0.0) {
            shape.setDistanceBottom(0.0);
        }

        if (!attrs.contains(900) || shape.getDistanceLeft() <= 0.0) {
            shape.setDistanceLeft(attrs.isInline() ? 0.0 : 9.0);
        }

        if (!attrs.contains(902) || shape.getDistanceRight() <= 0.0) {
            shape.setDistanceRight(attrs.isInline() ? 0.0 : 9.0);
        }
    }

    /**
     * Presets are used for all shapes except type 20 and connectors other than types 120 and 177;
     * those get plain properties and an empty geometry style instead of buildScene3d.
     */
    private DmlTypedShape buildTextFrame() throws Exception {
        final DmlTypedShape result = new DmlTypedShape(8);
        final int shapeType = shape.getShapeType();
        result.setPathList(ShapeGeometryConverter.convert(shape));

        SlotKindBase properties;
        ColorFillBase fillFormat;

        boolean presetStyling;

        if ((!shape.isConnectorType() || shapeType == 120 || shapeType == 177) && shapeType != 20) {
            presetStyling = true;
            properties = new SlotKind4();
            fillFormat = new FlaggedFill();
            ((FlaggedFill) fillFormat).setFlag(shape.getShapeType() == 202 || shape.isWordArt());
        } else {
            presetStyling = false;
            properties = new SlotKind0();
            fillFormat = new FillType0();
        }
        // Lock flags are applied to the fill format's extension list before it is attached to the
        // properties.
        applyShapeFlags(shape, fillFormat.getExtensionList());
        properties.setFillFormat(fillFormat);

        properties.setPointFormat(new DrawingProps(shape.getId(), shape.getName()));

        String hyperlink;
        // A hyperlink is attached only when attribute 898 has text; the tooltip and target frame
        // come from attributes 909 and 4120 and may be null.
        if (tika.words.internal.StringUtil.hasText(hyperlink = (String) shape.fetchShapeAttr(898))) {
            final Hyperlink link = new Hyperlink();
            link.setId(hyperlink);
            link.setTooltip((String) shape.fetchShapeAttr(909));
            link.setTargetFrame((String) shape.fetchShapeAttr(4120));
            properties.getPointFormat().setClickLink(link);
        }
        result.setDocProps(properties);
        // Relies on buildShape having put attribute 772 first; a null here would fail when
        // unboxing.
        result.setPageCount((Integer) shape.fetchShapeAttr(772));
        result.setGeometry(presetStyling ? buildScene3d() : new StyleProperties());
        return result;
    }

    /**
     * Builds a picture frame whose preset geometry comes from the shape type, whose name comes
     * from getDisplayName, and whose image fill comes from NodeUtils.createDecoration.
     */
    private ImageFillHolder buildPicture()
            throws Exception {
        ImageFillHolder picture = new ImageFillHolder();
        picture.setPresetGeometry(GeometryParser.parsePreset(BwModeParser.toPresetName(shape.getShapeType())));
        SlotKind3 properties = new SlotKind3();
        DrawingProps drawingProps = new DrawingProps(shape.getId(), getDisplayName(shape));

        drawingProps.setDescription((String) shape.fetchShapeAttr(4103));
        properties.setPointFormat(drawingProps);

        FillType3 fillFormat = new FillType3();
        applyShapeFlags(shape, fillFormat.getExtensionList());
        properties.setFillFormat(fillFormat);
        picture.setDocProps(properties);

        picture.setImageFill((PictureFill) NodeUtils.createDecoration(this, 3, true));

        // Non-embedded shapes get one extension element added to the image data, keyed by its URI
        // with hidden set to false; the extension list is created first if the image data has
        // none.
        if (!shape.isEmbeddedType()) {
            if (!picture.getImageFill().getImageData().hasExtensions()) {
                picture.getImageFill().getImageData().setExtensions(new tika.words.internal.ExtensionList<ElementProperties>());
            }
            ElementProperties element = new ElementProperties("{28A0092B-C50C-407E-A947-70E740481C1C}", null);
            element.setHidden(false);
            picture.getImageFill().getImageData().getExtensions().put(element.getUri(), element);
        }
        return picture;
    }

    /**
     * Splits the text of attribute 192 on newline characters and adds one paragraph with one run
     * per part, each paragraph and run built from the same property objects set up here.
     */
    private void buildWatermarkParagraphs(Shape result) throws Exception {
        ParagraphProperties2 paragraphProps = new ParagraphProperties2();
        paragraphProps.setStyleIndex(94);
        paragraphProps.setLeftIndent(0);
        paragraphProps.setSpaceBeforeAuto(false);
        paragraphProps.setRightIndent(0);
        paragraphProps.setSpaceAfterAuto(false);
        // The alignment comes from attribute 194 through NodeUtils.toAlignment.
        paragraphProps.setAlignment(NodeUtils.toAlignment((Integer) shape.fetchShapeAttr(194)));
        RunProperties2 containerStyles = new RunProperties2();
        // The same effect, or null when attribute 700 is off, is put both on the paragraph's run
        // properties and on each run below.
        EffectFormat gradient = buildFillEffect();

        if (gradient != null) {
            containerStyles.put(840, gradient);
        }
        RunProperties2 runProps = new RunProperties2();

        if (shape.getShapeAttrs().contains(197)) {
            runProps.setName((String) shape.fetchShapeAttr(197));
        }
        // Attribute 195 is a 16.16 point size, so 2359296 / 65536 = 36 points.
        int fontSize
                = tika.words.internal.CollectionUtil.roundToInt(((Integer) shape.fetchShapeAttr(195)).intValue() / 65536.0D);

        // A size of 2 points or less on a shape with this exact name is replaced by 72 points.
        if (fontSize <= 2 && tika.words.internal.StringUtil.isSameText(shape.getName(), "PowerPlusWaterMarkObject")) {
            fontSize = 72;
        }
        runProps.setFontSizeRaw(fontSize);
        runProps.setSize(fontSize);

        // Attribute 574 turns on the shadow; buildShadow may return null for groups, and that null
        // is stored as is.
        if ((Boolean) shape.fetchShapeAttr(574)) {
            runProps.put(815, buildShadow(result));
        }

        // An outline from attribute 508 is added only when there is no gradient effect.
        if ((Boolean) shape.fetchShapeAttr(508) && gradient == null) {
            runProps.put(825, NodeUtils.createLine(this, result));
        }
        FillFormat fill = NodeUtils.createFill(this, result);

        // Fills of type 3 are not copied to the run.
        if (fill != null && fill.getFillType() != 3) {
            runProps.put(830, fill);
        }

        // Attributes 252, 255, 250 and 251 each turn on one run setting: underline, or run
        // attribute 80, 60 or 70.
        if ((Boolean) shape.fetchShapeAttr(252)) {
            runProps.setUnderline(1);
        }

        if ((Boolean) shape.fetchShapeAttr(255)) {
            runProps.put(80, BoolEx.TRUE);
        }

        if ((Boolean) shape.fetchShapeAttr(250)) {
            runProps.put(60, BoolEx.TRUE);
        }

        if ((Boolean) shape.fetchShapeAttr(251)) {
            runProps.put(70, BoolEx.TRUE);
        }

        if (gradient != null) {
            runProps.put(840, gradient);
        }
        String text = (String) shape.fetchShapeAttr(192);
        // An empty text gives whatever MessageFormatter.split returns for it, and one paragraph is
        // added per returned part.
        String[] values = tika.words.internal.MessageFormatter.split(text, '\n');

        for (int i = 0; i < values.length; i++) {
            final Paragraph paragraph = new Paragraph(shape.getDocument());
            paragraph.setRunProperties(containerStyles);
            paragraph.setParagraphProperties(paragraphProps);
            final Run run = new Run(shape.getDocument(), values[i], runProps);
            paragraph.getRuns().add(run);
            result.appendChild(paragraph);
        }
    }

    /**
     * Returns null for groups. Offsets (3, 4) give a direction of about 53.13 degrees and a
     * distance of 5, the hypotenuse. Offsets (0, 0) give an angle
     * of 0 and a distance of 0. The scale, skew and expand values below are 16.16 fixed point.
     */
    private Effect buildShadow(Shape result) {
        // Groups have no shadow; callers handle the null result.
        if (shape.isGroup()) {
            return null;
        }
        int offsetX = (Integer) shape.fetchShapeAttr(517);
        int offsetY = (Integer) shape.fetchShapeAttr(518);
        // atan2 gives the offset direction in radians, which is turned into degrees and normalized
        // into the angle.
        Angle direction = Angle.ofDegrees(tika.words.internal.MathUtil.normalizeAngle(
                tika.words.internal.MathUtil.toDegrees(Math.atan2(offsetY, offsetX))));
        double radians = Math.atan2(offsetY, offsetX);
        // The shadow distance is the length of the offset vector, turned into points only when set
        // on the effect.
        double distance = Math.hypot(offsetX, offsetY);
        tika.words.internal.ColorValue hex = shape.getShadowColor();
        int rawOpacity = (Integer) shape.fetchShapeAttr(516);
        // Opacity is 16.16: 65536 is 1.0 and 32768 is 0.5.
        double opacity = rawOpacity / 65536.0d;
        int rawOffsetX = (Integer) shape.fetchShapeAttr(521);
        double scaleX = rawOffsetX / 65536.0d;
        int rawOffsetY = (Integer) shape.fetchShapeAttr(524);
        double scaleY = rawOffsetY / 65536.0d;
        int rawSkewX = (Integer) shape.fetchShapeAttr(522);
        double skewRatioX = rawSkewX / 65536.0d;
        // Skew values are stored as slopes; atan turns a slope of 1.0 (65536) into 45 degrees once
        // converted.
        double skewX = Math.atan(skewRatioX);
        int rawSkewY = (Integer) shape.fetchShapeAttr(523);
        double skewRatioY = rawSkewY / 65536.0d;
        double skewY = Math.atan(skewRatioY);
        int rawExpandX = (Integer) shape.fetchShapeAttr(528);
        double expandX = rawExpandX / 65536.0d;
        int rawExpandY = (Integer) shape.fetchShapeAttr(529);
        double expandY = rawExpandY / 65536.0d;
        int rawFactor60kX = (Integer) shape.fetchShapeAttr(525);
        int rawFactor60kY = (Integer) shape.fetchShapeAttr(526);
        // The expand pair is packed into a point and mapped by NodeUtils.toDirectionIndex to a
        // direction index used both as the reflection alignment and in the type 2 test.
        int alignment = NodeUtils.toDirectionIndex(tika.words.internal.PackedPoint.packFloats((float) expandX, (float) expandY));
        int type = ((Integer) shape.fetchShapeAttr(512)).intValue();
        // Type 1 always takes the first effect; type 5 needs attribute 268; type 2 needs factors 0
        // and -16 and alignment 6 or 8. WordArt shapes never take this branch.
        boolean rippleAlignable = (type == 1);
        boolean prismAlignable = (type == 5 && shape.getShapeAttrs().contains(268));
        boolean rippleAlignableTwo = (type == 2 && rawFactor60kX == 0 && rawFactor60kY == -16 && (alignment == 6 || alignment == 8));
        Effect effect;

        if ((rippleAlignable || prismAlignable || rippleAlignableTwo) && !wordArt) {
            FillStyle fill;
            int blendMode = 4;

            // Type 5 picks mode 8 when the offset angle is positive and 9 otherwise; type 2 picks
            // 2 or 6 for alignment 6 and 3 or 7 for alignment 8, depending on the sign of the y
            // scale; any other case keeps 4.
            if (type == 5) {
                blendMode = (radians > 0.0D) ? 8 : 9;
            } else if (type == 2) {
                if (alignment == 6) {
                    blendMode = (scaleY > 0.0D) ? 2 : 6;
                } else if (alignment == 8) {
                    blendMode = (scaleY > 0.0D) ? 3 : 7;
                }
            }
            (fill = new FillStyle()).setBlendMode(blendMode);
            fill.setAngle(direction);
            fill.setRadius(tika.words.internal.MathUtil2.toPoints(distance));
            fill.setColor(AbstractColor.fromRgba(opacity,
                    hex.getRed(),
                    hex.getGreen(),
                    hex.getBlue()));
            effect = fill;
        } else {
            ReflectionParams fill;
            (fill = new ReflectionParams()).setAngle(direction);
            fill.setRadius(tika.words.internal.MathUtil2.toPoints(distance));
            fill.setScaleX(scaleX);
            fill.setScaleY(scaleY);
            fill.setOffsetX(Angle.ofDegrees(tika.words.internal.MathUtil.toDegrees(skewX)));
            fill.setOffsetY(Angle.ofDegrees(tika.words.internal.MathUtil.toDegrees(skewY)));
            fill.setAlignment(alignment);
            fill.setDistance(0.0D);
            // WordArt inverts opacity, so 0.25 becomes 0.75 and 0.5 stays 0.5.
            fill.setColor(AbstractColor.fromRgba(this.wordArt ? (1.0D - opacity) : opacity,
                    hex.getRed(),
                    hex.getGreen(),
                    hex.getBlue()));

            effect = fill;
        }
        // The text inset is adjusted from the same shadow numbers whichever effect was chosen.
        ShapeGeometryConverter.computeTextInset(result, type, expandX, expandY, scaleX, skewRatioY, skewRatioX, scaleY, distance, direction);
        return effect;
    }

    /**
     * Returns null unless attribute 700 is true; the first color always comes from the fill color,
     * and the second is that same color when attribute color 647 matches the black key, or color
     * 647 otherwise.
     */
    private EffectFormat buildFillEffect() {
        boolean hasOverride = (Boolean) shape.fetchShapeAttr(700);

        if (!hasOverride) {
            return null;
        }
        final EffectFormat result = new EffectFormat(false);

        Color fillColor;
        // Color components are masked to 0 to 255, and alpha is scaled to 0.0 to 1.0, so alpha 128
        // gives about 0.502.
        AbstractColor fillPaint = AbstractColor.fromRgba(((fillColor = shape.getFillColor()).getAlpha() & 255) / 255.0D,
                fillColor.getRed() & 255,
                fillColor.getGreen() & 255,
                fillColor.getBlue() & 255);

        if (tika.words.internal.ColorValue.isSameColor(shape.getAttrColor647(), tika.words.internal.ColorValue.BLACK_KEY)) {
            result.setSecondTransform(fillPaint);
        } else {
            result.setSecondTransform(AbstractColor.fromColor(shape.getAttrColor647()));
        }
        result.setFirstTransform(fillPaint);

        // The size factor comes from getRenderMode and the blur radius from getExtrusionAngle.
        result.setSizeFactor(getRenderMode());
        result.setBlurRadius(getExtrusionAngle());
        return result;
    }

    /**
     * Clamps attribute 645 in a fixed order: above the first limit it becomes a fixed value, above
     * the scale60k(288) limit it is capped at that limit, below 27000 it becomes 0, and otherwise
     * 27000 is subtracted, so 30000 becomes 3000.
     */
    private double getExtrusionAngle() {
        final int threshold = tika.words.internal.CollectionUtil.scale60k(9600);
        int extrusionAmount = shape.getAttrIndex645();

        if (extrusionAmount > threshold) {
            extrusionAmount = tika.words.internal.CollectionUtil.scale60k(36) - 27000;
        } else if (extrusionAmount > tika.words.internal.CollectionUtil.scale60k(288)) {
            extrusionAmount = tika.words.internal.CollectionUtil.scale60k(288);
        } else if (extrusionAmount < 27000) {
            extrusionAmount = 0;
        } else {
            extrusionAmount -= 27000;
        }
        return extrusionAmount;
    }

    /**
     * Checks in priority order: flag E gives 2, then attribute 713 equal to 1 gives 3, then a
     * positive attribute 640 gives 1, and otherwise 0.
     */
    private int getRenderMode() {
        if (shape.getFlagE()) {
            return 2;
        }

        if (shape.getAttrIndex713() == 1) {
            return 3;
        }
        return shape.getAttrIndex640() > 0 ? 1 : 0;
    }

    /**
     * Returns null for groups and when extrusion is off; otherwise builds a camera with a depth
     * from computeLightingIndex, an optional light from attributes 705 and 704, and a light rig
     * from the direction table.
     */
    private Scene3D buildExtrusion() {
        boolean show3D = (!shape.isGroup() && shape.getExtrusionEnabled());
        if (!show3D) {
            return null;
        }
        final Scene3D result = new Scene3D(false);

        Scene3D2 properties;
        (properties = new Scene3D2()).setDepth(computeLightingIndex());
        result.setCamera(properties);

        if (shape.getShapeAttrs().contains(705) ||
                shape.getShapeAttrs().contains(704)) {
            // Attribute 705 is mirrored when positive, while 704 is not; both become 0 outside ±90
            // degrees (see toAngle60k).
            double rotation = toAngle60k(shape.getAttrIndex705(), true);
            double skewX = toAngle60k(shape.getAttrIndex704(), false);

            // The light matrix is set only when at least one of the two angles fails
            // MathUtil.isValid.
            if (!tika.words.internal.MathUtil.isValid(rotation) || !tika.words.internal.MathUtil.isValid(skewX)) {
                TripleKey matrix;
                (matrix = new TripleKey()).setPrimary(new Angle(rotation));
                matrix.setSecondary(new Angle(skewX));
                matrix.setTertiary(new Angle(0.0D));
                properties.setLight(matrix);
            }
        }
        // Index 9 is the value returned when no table entry is chosen; it, like any shape that is
        // not a preset extrusion, falls back to width 0 and direction 4.
        int quadrant = findDirectionIndex();
        StyleSpec light = new StyleSpec();

        if (isPresetExtrusion() && quadrant != 9) {
            light.setWidth(mapExtrusionDirection(quadrant));
            light.setDirection(lookupDirection(quadrant));
        } else {
            light.setWidth(0);
            light.setDirection(4);
        }
        result.setLightRig(light);
        return result;
    }

    /**
     * True only when attribute 722 is 4000, 10000 or 20000, attribute 726 is 52000, 44000 or
     * 38000, and attribute 730 is 14000, 24000 or 38000; any other value fails.
     */
    private boolean isPresetExtrusion() {
        int extrusionDepth = shape.getAttrIndex722();
        int extrusionRotationY = shape.getAttrIndex730();
        int extrusionRotationX = shape.getAttrIndex726();

        if (extrusionDepth != 4000 && extrusionDepth != 10000 && extrusionDepth != 20000) {
            return false;
        }

        if (extrusionRotationX != 52000 && extrusionRotationX != 44000 && extrusionRotationX != 38000) {
            return false;
        }

        if (extrusionRotationY != 14000 && extrusionRotationY != 24000 && extrusionRotationY != 38000) {
            return false;
        }
        return true;
    }

    /**
     * The attribute 722 value picks the width range: 4000 maps into 8 to 11, 10000 into 4 to 7,
     * and 20000 into 0 to 3; any other value gives 0.
     */
    private int mapExtrusionDirection(int quadrant) {
        int extrusionDepth = shape.getAttrIndex722();
        if (extrusionDepth == 4000) {
            return mapRigidDirection(quadrant);
        }

        if (extrusionDepth == 10000) {
            return mapPerspectiveDirection(quadrant);
        }

        if (extrusionDepth == 20000) {
            return mapOrthoDirection(quadrant);
        }
        return 0;
    }

    /**
     * Indices 1, 3, 5 and 7 share one value, 2 and 6 another, 0 and 8 a third, and 4 its own;
     * anything else, such as 9, gives 0. The two mappings below follow the same grouping.
     */
    private static int mapPerspectiveDirection(int quadrant) {
        switch (quadrant) {
            case 1:
            case 3:
            case 5:
            case 7:
                return 6;
            case 2:
            case 6:
                return 7;
            case 0:
            case 8:
                return 5;
            case 4:
                return 4;
        }
        return 0;
    }

    private static int mapOrthoDirection(int quadrant) {
        switch (quadrant) {
            case 1:
            case 3:
            case 5:
            case 7:
                return 2;
            case 2:
            case 6:
                return 3;
            case 0:
            case 8:
                return 1;
            case 4:
                return 0;
        }
        return 0;
    }

    private static int mapRigidDirection(int quadrant) {
        switch (quadrant) {
            case 1:
            case 3:
            case 5:
            case 7:
                return 10;
            case 2:
            case 6:
                return 11;
            case 0:
            case 8:
                return 9;
            case 4:
                return 8;
        }
        return 0;
    }

    /**
     * Any index missing from the table, such as 9, gives direction 4, the same default
     * buildExtrusion uses.
     */
    private static int lookupDirection(int type) {
        if (!directionMap.containsKey(type)) {
            return 4;
        }
        return (directionMap.get(type)).getDirection();
    }

    /**
     * Builds a target vector from attributes 723 and 724 in 16.16 units with z fixed at 10000,
     * then compares it with each table vector; the result is the key of the last entry, in the
     * map's iteration order, whose difference magnitude passes MathUtil.isValid, or 9 if none
     * does.
     */
    private int findDirectionIndex() {
        tika.words.internal.Vector3 target = new tika.words.internal.Vector3(shape.getAttrIndex723() / 65536.0D,
                shape.getAttrIndex724() / 65536.0D,
                10000 / 65536.0D);
        int bestIndex = 9;

        for (Map.Entry<Integer, TextDirection> entry : directionMap.entrySet()) {
            tika.words.internal.Vector3 style;
            tika.words.internal.Vector3 diff;
            if (tika.words.internal.MathUtil.isValid((diff = (style = entry.getValue().getStyle()).subtract(target)).magnitude())) {
                bestIndex = entry.getKey();
            }
        }
        return bestIndex;
    }

    /**
     * Rejects values outside ±90 degrees in fixed units by returning 0; otherwise converts from
     * 16.16, normalizes, mirrors positive angles when asked, and scales by 60000. Example: 1966080
     * is 30.0; mirrored it becomes 330, giving 19,800,000.
     */
    private static double toAngle60k(int value60k, boolean reverseIfPositive) {
        if (value60k > tika.words.internal.CollectionUtil.degreesToFixed(90.0D) || value60k < tika.words.internal.CollectionUtil.degreesToFixed(-90.0D)) {
            return 0.0D;
        }
        double angle = tika.words.internal.MathUtil.normalizeAngle(value60k / 65536.0D);

        if (reverseIfPositive && angle > 0.0D) {
            angle = 360.0D - angle;
        }
        return angle * 60000.0D;
    }

    /**
     * The two 16.16 coordinates from attributes 718 and 719 are packed and mapped to a direction
     * index; flag B keeps indices 0 to 8 as they are, otherwise 9 is added, so index 3 gives 3 or
     * 12, and any other index gives 2 or 11.
     */
    private int computeLightingIndex() {
        double initialCoordinate = shape.getAttrIndex718() / 65536.0D;
        double finalCoordinate = shape.getAttrIndex719() / 65536.0D;
        int value = NodeUtils.toDirectionIndex(tika.words.internal.PackedPoint.packFloats((float) initialCoordinate, (float) finalCoordinate));
        boolean flagB = shape.getFlagB();
        int res;

        switch (value) {
            case 0:
                res = flagB ? 0 : 9;
                break;
            case 1:
                res = flagB ? 1 : 10;
                break;
            case 2:
                res = flagB ? 2 : 11;
                break;
            case 3:
                res = flagB ? 3 : 12;
                break;
            case 4:
                res = flagB ? 4 : 13;
                break;
            case 5:
                res = flagB ? 5 : 14;
                break;
            case 6:
                res = flagB ? 6 : 15;
                break;
            case 7:
                res = flagB ? 7 : 16;
                break;
            case 8:
                res = flagB ? 8 : 17;
                break;
            default:
                res = flagB ? 2 : 11;
                break;
        }
        return res;
    }

    /**
     * Fills the text-body properties from shape attributes 129 to 136, starting with italic set to
     * true, which applyE2oDocument may change and WordArt turns off.
     */
    private StyleProperties buildScene3d() throws Exception {
        StyleProperties result = new StyleProperties();
        PropertySet properties = result.getNumberingProperties().getPropertySet();
        properties.setTabs(new Angle(0.0D));
        properties.setLeftIndent(ShapePresets.mapAnchor((Integer) shape.fetchShapeAttr(136)));
        properties.setFontSize((Integer) shape.fetchShapeAttr(133));
        properties.setFirstLineIndent((Integer) shape.fetchShapeAttr(129));
        properties.setSpacingBefore((Integer) shape.fetchShapeAttr(130));
        properties.setLineSpacing((Integer) shape.fetchShapeAttr(131));
        properties.setSpacingAfter((Integer) shape.fetchShapeAttr(132));
        properties.setLevel(ShapePresets.mapFillMode((Integer) shape.fetchShapeAttr(135)));
        properties.setHidden(false);
        properties.setItalic(true);

        // A ZipException from the embedded package is ignored, so a broken package leaves the
        // italic value set above.
        try {
            applyE2oDocument(properties);
        } catch (ZipException exception) {
        }

        // Attribute 190 selects an empty body shape; otherwise auto-fit is turned off.
        boolean hasTextBody = (Boolean) shape.fetchShapeAttr(190);
        if (hasTextBody) {
            properties.setBodyShape(new DmlEmptyShape());
        } else {
            properties.setAutoFit(new NoAutoFit());
        }

        // WordArt always gets an empty body shape and a single column, whatever attribute 190
        // said, plus the preset, extrusion and fill effect that apply.
        if (shape.isWordArt()) {
            properties.setItalic(false);
            properties.setSuppressLineNumbers(true);
            properties.setBodyShape(new DmlEmptyShape());
            properties.setColumnCount(1);

            int presetType = shape.getShapeType();
            // These five types are the ones that turn on the bold setting.
            boolean isBoldPreset = (presetType == 31 || presetType == 144 || presetType == 145 || presetType == 146 ||
                    presetType == 147);

            if (isBoldPreset) {
                properties.setBold(true);
            }

            ElementNode2 depthInfo = new ElementNode2();
            // Shape types missing from mapShapeTypeToPreset get preset 0.
            depthInfo.setDepth(mapShapeTypeToPreset(shape.getShapeType()));
            properties.setParagraphInfo(depthInfo);
            ShapeGeometryConverter.applyPresets(shape, depthInfo.getProperties());

            Scene3D lighting = buildExtrusion();

            if (lighting != null) {
                properties.setSectionInfo(lighting);
            }
            EffectFormat glowEffect = buildFillEffect();

            if (glowEffect != null) {
                properties.setHeaderInfo(glowEffect);
            }
        }

        return result;
    }

    /**
     * The picture frame is built before the result Shape so that attribute copies do not affect
     * it; distances are only raised from negative to 0, with no 9-point default as in applyInsets.
     */
    private ShapeBase buildPictureFromBytes(byte[] data)
            throws Exception {
        shape.getMarkupLanguage();
        ImageFillHolder textBox = buildPicture();

        final Shape result = new Shape(shape.getDocument(), (byte) 0);
        result.setShapeAttrs((ShapeLayout3) shape.getShapeAttrs().copy());
        result.setRunAttrs((RunProperties2) shape.getRunAttrs().copy());
        // Layout order 75 gives the rendered output the same type that buildShape uses for
        // pictures.
        result.setLayoutOrder(75);

        if (result.getDistanceTop() < 0.0D) {
            result.setDistanceTop(0.0D);
        }

        if (result.getDistanceBottom() < 0.0D) {
            result.setDistanceBottom(0.0D);
        }

        if (result.getDistanceLeft() < 0.0D) {
            result.setDistanceLeft(0.0D);
        }

        if (result.getDistanceRight() < 0.0D) {
            result.setDistanceRight(0.0D);
        }
        result.setTextBoxLink(textBox);
        // The image bytes must be set before fitToImage, which reads the image size from them.
        result.getImageData().setImageBytes(data);
        fitToImage(shape, result);
        return result;
    }

    /**
     * When attribute 958 is directly set to true, it is turned off for the duration of the render
     * and then set back to true; each change also clears the page layout of a Document owner.
     */
    private byte[] renderShapeBytes() throws Exception {
        Object object;
        boolean skipRender;

        if ((skipRender = (object = shape.getDirectShapeAttr(958)) != null && ((Boolean) object).booleanValue())) {
            setSkipRender(false);
        }
        byte[] data = NodeUtils.renderToBytes(shape.getShapeRenderer(), this.renderContext);

        if (skipRender) {
            setSkipRender(true);
        }
        return data;
    }

    private void setSkipRender(boolean skip) {
        shape.setShapeAttr(958, skip);

        // The cached page layout depends on attribute 958, so it is cleared whenever that
        // attribute changes.
        if (shape.getDocument() instanceof Document) {
            ((Document) shape.getDocument()).clearPageLayout();
        }
    }

    /**
     * Reads attribute 781 as a package, and if it has the given part, walks the reader down
     * through the four named elements in order, parses the shape there and copies only its italic
     * setting.
     */
    private void applyE2oDocument(PropertySet properties) throws Exception {
        byte[] documentBytes;

        if ((documentBytes = (byte[]) shape.getShapeAttrs().get(781)) != null) {
            tika.words.internal.ByteBuffer2 bytes = new tika.words.internal.ByteBuffer2(documentBytes);
            tika.words.internal.Package pkg = new tika.words.internal.Package(bytes);
            tika.words.internal.PackagePart part;

            if ((part = pkg.getPart("/drs/e2oDoc.xml")) != null) {
                MainDocumentReader reader = ServiceLocator.newParaReaderWithValue(part);
                // Each skipTo moves the reader forward, so the elements must be nested in this
                // order for the parse to reach the shape.
                reader.getReader().skipTo("e2oholder");
                reader.getReader().skipTo("graphic");
                reader.getReader().skipTo("graphicData");
                reader.getReader().skipTo("wsp");
                DmlTypedShape content = (DmlTypedShape) ShapeParser.parse(reader).getTextBoxLink();
                properties.setItalic(content.getPathGeometry().isItalic());
            }
        }
    }

    /**
     * Sets lock flags by kind: type 75 gets flags 3 and 8 plus attributes 123 and 125; connectors
     * and type 20 get flag 9, or flag 8 for types 120 and 177; other types outside the listed set
     * get flag 8, plus 9 and 13 for WordArt or attribute 125 otherwise. The nine attributes at the
     * end are then applied to every kind.
     */
    static void applyShapeFlags(ShapeBase source, ShapeLocks target) {
        int shapeKind;
        if ((shapeKind = source.getShapeType()) == 75) {
            target.setFlag(3, true);
            target.setFlag(8, true);
            applyBooleanAttr(source, 123, target);
            applyBooleanAttr(source, 125, target);
        } else if (source.isConnectorType() || shapeKind == 20) {
            if (shapeKind != 120 && shapeKind != 177) {
                target.setFlag(9, true);
            } else {
                target.setFlag(8, true);
            }
        } else if (shapeKind != 41 && shapeKind != 42 && shapeKind != 43 && shapeKind != 44 && shapeKind != 45 &&
                shapeKind != 46 && shapeKind != 47 && shapeKind != 48 && shapeKind != 49 && shapeKind != 50 &&
                shapeKind != 51 && shapeKind != 52 && shapeKind != 178 && shapeKind != 179 && shapeKind != 180 &&
                shapeKind != 181 && shapeKind != 85 && shapeKind != 86 && shapeKind != 87 && shapeKind != 88 &&
                shapeKind != -1) {
            target.setFlag(8, true);

            if (source.isWordArt()) {
                target.setFlag(9, true);
                target.setFlag(13, true);
            } else {
                applyBooleanAttr(source, 125, target);
            }
        }
        applyBooleanAttr(source, 126, target);
        applyBooleanAttr(source, 828, target);
        applyBooleanAttr(source, 124, target);
        applyBooleanAttr(source, 119, target);
        applyBooleanAttr(source, 120, target);
        applyBooleanAttr(source, 127, target);
        applyBooleanAttr(source, 118, target);
        applyBooleanAttr(source, 121, target);
        applyBooleanAttr(source, 122, target);
    }

    /**
     * Only a directly stored attribute changes a flag; when it is absent the flag keeps whatever
     * was set before. The flag index comes from EnumMappings.mapCharCode.
     */
    private static void applyBooleanAttr(ShapeBase source, int attrId, ShapeLocks target) {
        Object boolValue;

        if ((boolValue = source.getDirectShapeAttr(attrId)) != null) {
            target.setFlag(EnumMappings.mapCharCode(attrId), ((Boolean) boolValue).booleanValue());
        }
    }

    /**
     * Prefers the shape's own name; otherwise uses the type name and id, and type -1 is treated as
     * a group and named from its layout flags.
     */
    static String getDisplayName(ShapeBase shape) {
        String name;
        if (tika.words.internal.StringUtil.hasText(name = shape.getName())) {
            return name;
        }

        if (shape.getShapeType() != -1) {
            return ShapeType.toString(shape.getShapeType()) + " " + shape.getId();
        }
        return OfficeXmlWriter.toString(((GroupShape) shape).getLayoutFlags()) + " " + shape.getId();
    }

    /**
     * Maps shape types to preset numbers; a few pairs share a preset, such as 31 and 144 giving
     * 10, and unlisted types give 0.
     */
    private static int mapShapeTypeToPreset(int shapeType) {
        switch (shapeType) {
            case 174:
                return 20;
            case 31:
            case 144:
                return 10;
            case 136:
            case 24:
                return 2;
            case 137:
            case 25:
                return 3;
            case 138:
            case 26:
                return 4;
            case 139:
                return 5;
            case 140:
                return 6;
            case 141:
                return 7;
            case 142:
                return 8;
            case 143:
                return 9;
            case 145:
                return 11;
            case 146:
                return 12;
            case 147:
                return 13;
            case 148:
            case 29:
                return 14;
            case 149:
                return 15;
            case 150:
                return 16;
            case 151:
                return 17;
            case 152:
                return 18;
            case 153:
                return 19;
            case 154:
                return 40;
            case 30:
            case 175:
            case 27:
                return 41;
            case 155:
                return 21;
            case 156:
            case 28:
                return 22;
            case 157:
                return 23;
            case 158:
                return 24;
            case 159:
                return 25;
            case 160:
                return 26;
            case 161:
                return 27;
            case 162:
                return 28;
            case 163:
                return 29;
            case 164:
                return 30;
            case 165:
                return 31;
            case 166:
                return 32;
            case 167:
                return 33;
            case 168:
                return 34;
            case 169:
                return 35;
            case 170:
                return 36;
            case 171:
                return 37;
            case 172:
                return 38;
            case 173:
                return 39;
        }
        return 0;
    }

    /**
     * Uses the source's size, swapped for 90 or 270 degree rotations, then for a single or
     * non-overlapping layout replaces it with the rendered image's point size and recenters, and
     * otherwise crops the image to the shape.
     */
    private static void fitToImage(ShapeBase source, Shape target)
            throws Exception {
        double width = source.getWidth();
        double height = source.getHeight();
        Object rotationDegreesObj;
        int rotationDegrees;
        if ((rotationDegreesObj = source.getShapeAttrs().getRaw(4)) != null) {
            // Attribute 4 holds the rotation in 16.16 units, so 5898240 becomes 90.
            rotationDegrees = tika.words.internal.MathUtil.toInt(((Integer) rotationDegreesObj).intValue() / 65536.0D);
        } else {
            rotationDegrees = 0;
        }
        int orientation = rotationDegrees;

        // A quarter turn keeps the center: width 100 and height 40 give (40 - 100) / 2 = -30, so
        // left grows by 30, top shrinks by 30, and the sizes swap.
        if (orientation == 90 || orientation == 270) {
            target.setLeft(target.getLeft() - (height - width) / 2.0D);
            target.setTop(target.getTop() + (height - width) / 2.0D);
            width = source.getHeight();
            height = source.getWidth();
        }
        boolean singleShape = hasSingleTopLevelShape(source.getDocument());

        if (singleShape) {
            tika.words.internal.ImageParams params = tika.words.internal.EndRecordLocator.readParams(target.getImageData().getImageBytes());

            // Only floating shapes other than type 202 with alignment value 0 are recentered when
            // the image size differs from the shape size.
            if (!source.isInline() && source.getShapeType() != 202) {
                if (source.getHorizontalAlignment() == 0) {
                    target.setLeft(target.getLeft() - (params.getWidthPoints() - width) / 2.0D);
                }

                if (source.getVerticalAlignment() == 0) {
                    target.setTop(target.getTop() - (params.getHeightPoints() - height) / 2.0D);
                }
            }
            width = params.getWidthPoints();
            height = params.getHeightPoints();
        }
        target.getShapeProps().applyScaleWidth(width, false);
        target.getShapeProps().applyScaleHeight(height, false);

        // Cropping is applied only when the image was not resized to its own size above.
        if (!singleShape) {
            applyCropping(target);
        }
    }

    /**
     * Collects node types 18 and 17 anywhere in the document and counts the top-level ones; the
     * result is true when there is at most one of them, or when none of them disallows overlap.
     */
    private static boolean hasSingleTopLevelShape(DocumentBase root) {
        NodeCollection childShapes;
        ArrayList<Node> shapeSet;
        tika.words.internal.CollectionUtil.appendAll(shapeSet = (childShapes = root.getChildNodes(18, true)).toList(), (childShapes = root.getChildNodes(17, true)).toList());
        boolean overlap = false;
        int count = 0;
        for (Node node : shapeSet) {
            ShapeBase shape;
            if ((shape = tika.words.internal.CollectionUtil.castTo(node, ShapeBase.class)).isTopLevel()) {
                overlap = (overlap || !shape.getAllowOverlap());
                count++;
            }
        }
        return (count <= 1 || !overlap);
    }

    private static void applyCropping(Shape source)
            throws Exception {
        ImageFillHolder textBox;

        // Only picture frames can be cropped; any other link is left as is.
        if ((textBox = tika.words.internal.CollectionUtil.castTo(source.getTextBoxLink(), ImageFillHolder.class)) == null) {
            return;
        }
        final Matrix transform = textBox.getImageFill().getGeometry();
        tika.words.internal.ImageParams params = tika.words.internal.EndRecordLocator.readParams(source.getImageData().getImageBytes());
        int deltaX;

        // crop the pixels the image exceeds the shape by, split between both sides
        if ((deltaX = params.getWidthPx() - tika.words.internal.MathUtil.toInt(ConvertUtil.pointToPixel(source.getWidth()))) > 0) {
            // An odd excess puts the extra pixel on the right or bottom: an image 111 px wide for
            // a 100 px shape gives 5 on the left and 6 on the right, stored as fractions 5/111 and
            // 6/111.
            int left = deltaX / 2;
            transform.setM00((double) left / params.getWidthPx());
            transform.setM01((double) (deltaX - left) / params.getWidthPx());
        }
        int deltaY;

        if ((deltaY = params.getHeightPx() - tika.words.internal.MathUtil.toInt(ConvertUtil.pointToPixel(source.getHeight()))) > 0) {
            int top = deltaY / 2;
            transform.setM10((double) top / params.getHeightPx());
            transform.setM11((double) (deltaY - top) / params.getHeightPx());
        }
    }

    @Override
    public final ShapeBase getShapeBase() {
        return this.shape;
    }

    /**
     * Reports the withBackground option given at construction.
     */
    @Override
    public final boolean isTextBox() {
        return this.withBackground;
    }

    @Override
    public final boolean isWordArt() {
        return this.wordArt;
    }

    /**
     * Reports the hidden option given at construction.
     */
    @Override
    public final boolean isFloating() {
        return this.hidden;
    }

    /**
     * Turns raw x, y and z into a 16.16 vector and pairs it with its direction number for the
     * direction table.
     */
    private static TextDirection createDirectionEntry(int direction, int x, int y, int scale) {
        tika.words.internal.Vector3 style = new tika.words.internal.Vector3(x / 65536.0D, y / 65536.0D, scale / 65536.0D);
        return new TextDirection(direction, style);
    }
}
