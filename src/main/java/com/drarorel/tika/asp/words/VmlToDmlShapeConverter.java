/*
 * Converts one VML shape into a DrawingML shape. convertShape chooses by type: types -2 and 201
 * are rendered to image bytes and wrapped as a type 75 picture, and every other type is rebuilt by
 * buildShape as a new Shape carrying clones of the attributes plus either picture data or drawing
 * properties, a text body, line, fill, effects and 3D settings. The source shape is read
 * throughout. Its only write is the toggle of attribute 958 around rendering. Two static tables,
 * filled in the static block, are shared by all instances: the extrusion light-direction vectors
 * and the extension XML keyed by URI.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Vector3D;
import com.drarorel.tika.asp.words.internal.OpcDocument;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipException;

final class VmlToDmlShapeConverter implements WordArtHolder {

    @Override
    public final ShapeBase getShape() {
        return shape;
    }

    @Override
    public final boolean hasVisibleText() {
        return withBackground;
    }

    @Override
    public final boolean isWordArt() {
        return wordArt;
    }

    @Override
    public final boolean isFloating() {
        return forceInline;
    }

    private VmlToDmlShapeConverter(Shape shape, boolean withBackground, boolean forceInline, DocumentShapeState renderOptions) {
        if (shape != null) {
            shape.getMarkupLanguage();
        }
        this.shape = shape;
        // WordArt state is read once here and kept in wordArt, which buildShapeFill and the text
        // paths consult later.
        wordArt = shape.isWordArt();
        this.withBackground = withBackground;
        this.forceInline = forceInline;
        this.renderOptions = renderOptions;
    }

    /**
     * Each call builds its own converter, so no state carries over from one conversion to the
     * next.
     */
    static ShapeBase convert(Shape src, boolean withBackground, boolean forceInline, DocumentShapeState renderOptions) throws Exception {
        return (new VmlToDmlShapeConverter(src, withBackground, forceInline, renderOptions)).convertShape();
    }

    /**
     * Builds a holder over the source without converting it, with both the background and inline
     * flags false.
     */
    static WordArtHolder create(Shape src, DocumentShapeState renderOptions) {
        return new VmlToDmlShapeConverter(src, false, false, renderOptions);
    }

    /**
     * Rotation is mirrored only when exactly one flip bit is set. 30 degrees with only bit 1
     * becomes 330. 30 with both bits stays 30, and 0 stays 0 whatever the flips.
     */
    static double getRotationDegrees(ShapeBase shape) {
        double rotation = DoubleUtil.normalizeDegrees(shape.getRotation());
        // Bit 1 and bit 2 of the flip orientation are tested separately below; other bits are
        // ignored.
        int flipOrientation = shape.getFlipOrientation();
        // a single flip reverses the direction of rotation
        if (!DoubleUtil.areEqual(rotation, 0.0) && ((flipOrientation & 1) > 0 && (flipOrientation & 2) == 0 || (flipOrientation & 2) > 0 && (flipOrientation & 1) == 0)) {
            // For example, 90 degrees with only bit 2 set becomes 270.
            rotation = 360.0 - rotation;
        }
        return rotation;
    }

    /**
     * Types -2 and 201 are rendered to image bytes and come back as a type 75 picture shape. Every
     * other type is rebuilt as a drawing shape.
     */
    private ShapeBase convertShape() throws Exception {
        switch (shape.getShapeType()) {
        case -2:
        case 201:
            // The bytes must exist before the picture is built, because buildPictureShapeBase
            // stores them on the new shape and then reads them back to size it.
            byte[] imageBytes = renderShapeBytes();
            return buildPictureShapeBase(imageBytes);
        default:
            return buildShape();
        }
    }

    private Shape buildShape() throws Exception {
        // The new shape starts with no attributes; the source's shape and run attributes are
        // copied in through deepClone, then the source type is set as the shape index.
        Shape shape = new Shape(this.shape.getDocument(), (byte) 0);
        int shapeType = this.shape.getShapeType();
        shape.setShapeAttrs((PropertySource) this.shape.getShapeAttrs().deepClone());
        shape.setRunAttrs((RunAttrCollection) this.shape.getRunAttrs().deepClone());
        shape.setShapeIndex(shapeType);
        PropertySource shapeAttrs = shape.getShapeAttrs();
        // For images, the alternative text comes from 4103 and the aspect lock from 120, and 780
        // is removed from the new attribute set.
        if (this.shape.isImage()) {
            shape.setAlternativeText((String) this.shape.fetchShapeAttr(4103));
            shape.setAspectRatioLocked((Boolean) this.shape.fetchShapeAttr(120));
            shape.getShapeAttrs().remove(780);
        }

        // Distances are checked against the new attribute set, so they follow which distance keys
        // were copied from the source.
        applyDistances(shapeAttrs, shape);
        // Attribute 772 defaults to 1 when absent.
        if (!shapeAttrs.containsKey(772)) {
            shapeAttrs.setLocal(772, 1);
        }

        String displayName = getShapeDisplayName(this.shape);
        // A type 75 shape with an image becomes a picture. Otherwise a drawing shape is built, and
        // for type 75 without an image the display name becomes the name of type 1 plus the id.
        if (shapeType == 75 && this.shape.hasImage()) {
            // The picture branch skips children, WordArt text, 3D properties and the type 75
            // description step below.
            shape.setShapeData(buildPictureShape());
        } else {
            shape.setShapeData(buildShapeProperties());
            // The drawing properties take the new shape's name before the display name is applied
            // below; for nested shapes that step overwrites this name.
            shape.getShapeData().setName(shape.getName());
            // Children are copied except when a type 100 shape carries an image.
            if (this.shape.isComposite() && !(shapeType == 100 && this.shape.hasImage())) {
                Iterator iterator = this.shape.getChildNodes().iterator();
                while (iterator.hasNext()) {
                    // Each child is cloned with deepClone(true) and appended, so the children of
                    // the source remain in place.
                    shape.appendChild(((Node) iterator.next()).deepClone(true));
                }
            }

            if (this.shape.isWordArt()) {
                // WordArt gets its text as paragraphs and keeps its 3D settings in the text body;
                // every other shape gets them on the drawing properties.
                buildWatermarkText(shape);
            } else {
                applyFillAndShadow(shape);
            }

            if (shapeType == 75) {
                String description;
                if (StringUtil2.isNotEmpty(description = (String) this.shape.getDirectShapeAttr(391))) {
                    shape.getShapeData().getDetail().getNonVisualDrawingProps().setDescription(description);
                }

                // This replaces the display name taken at the start, so a type 75 shape without an
                // image is always named from type 1 and its id, even when it has a name of its
                // own.
                displayName = ShapeType.toString(1) + " " + this.shape.getId();
            }
        }

        // Top-level shapes keep the name on the shape itself; nested shapes keep it on the drawing
        // properties.
        if (this.shape.isTopLevel()) {
            shape.setName(displayName);
        } else {
            shape.getShapeData().getDetail().getNonVisualDrawingProps().setName(displayName);
        }

        // Rotation and flips are taken from the source: the rotation through getRotationDegrees,
        // and the flips through getFlipOrientation, which for a two-point type 20 line may differ
        // from the source flags.
        shape.setRotation(getRotationDegrees(this.shape));
        shape.setFlipOrientation(getFlipOrientation());
        // Width and height are copied from the source through the layout delegate.
        shape.getLayoutDelegate().setHorizontalScale(this.shape.getWidth(), false);
        shape.getLayoutDelegate().setVerticalScale(this.shape.getHeight(), false);
        if (!this.shape.isWordArt()) {
            // WordArt is skipped here because buildWatermarkText has already applied line and fill
            // to its runs.
            LineFormat lineFormat = NodeUtils.createLineFormat(this, shape);
            NodeUtils.applyLineFormat(lineFormat, shape, this);
            AbstractShapeFill dmlGroup = (AbstractShapeFill) shape.getShapeData();
            dmlGroup.setFillFormat(NodeUtils.createFillFormat(this, shape));
            // The effect is added only when attribute 574 is true and the source is not a group.
            if ((Boolean) this.shape.fetchShapeAttr(574)) {
                Effect effect = buildShapeFill(shape);
                if (effect != null) {
                    // The list is created only when missing, so effects already on the shape data
                    // are kept and the new effect is added after them.
                    if (dmlGroup.getEffectList() == null) {
                        dmlGroup.setEffectList(new EffectList());
                    }

                    dmlGroup.getEffectList().add(effect);
                }
            }
        }

        // The extension is keyed by the same URI as the XML registered in the static block, so
        // both strings must match exactly.
        if (withBackground) {
            // A new extension map is stored on attribute 4162 of the new shape, replacing any map
            // that came over with the cloned attributes.
            EndMarkerMap<DrawingElement> extensions = new EndMarkerMap<>();
            String uri = "{A998136B-4AC2-44c3-8CCF-79AB77ABDD1D}";
            extensions.put(uri, new DrawingElement(uri, extensionXmlByUri.get(uri)));
            shape.setShapeAttr(4162, extensions);
        }

        // The border inset is applied last, after geometry, line, fill and effects are in place.
        CustomGeometryConverter.applyBorderInset(shape);
        return shape;
    }

    /**
     * For shape type 20 with exactly two coordinates, each axis on which the first point lies
     * beyond the second toggles its flip bit: bit 2 for Y, bit 1 for X. With flags 0, y0 = 50 and
     * y1 = 10 give 2; with flags 2, the same points give 0. Any other shape returns its flags
     * unchanged.
     */
    private int getFlipOrientation() {
        // Attribute 325 holds the path coordinates; only a line of exactly two points is checked.
        ShapePoint[] coordinates = (ShapePoint[]) this.shape.fetchShapeAttr(325);
        if (this.shape.getShapeType() == 20 && coordinates != null && coordinates.length == 2) {
            boolean shouldFlipHorizontalFlagY = (this.shape.getFlipOrientation() & 2) > 0;
            boolean shouldFlipVerticalFlagX = (this.shape.getFlipOrientation() & 1) > 0;
            int flip = this.shape.getFlipOrientation();
            // Only a strictly greater first coordinate toggles a bit; equal coordinates leave the
            // flags as they were.
            if (coordinates[0].getY().getValue() > coordinates[1].getY().getValue()) {
                if (shouldFlipHorizontalFlagY) {
                    flip &= ~2;
                } else {
                    flip |= 2;
                }
            }

            if (coordinates[0].getX().getValue() > coordinates[1].getX().getValue()) {
                if (shouldFlipVerticalFlagX) {
                    flip &= ~1;
                } else {
                    flip |= 1;
                }
            }
            return flip;
        }

        return this.shape.getFlipOrientation();
    }

    private void applyFillAndShadow(ShapeBase shapeBase) {
        // The cast gives null when the shape data is not a DmlShape; type 75 without an image
        // reaches this point and is also skipped.
        DmlShape shapeProperties = com.drarorel.tika.asp.words.internal.NodeUtils.cast(shapeBase.getShapeData(), DmlShape.class);
        if (shapeProperties != null && this.shape.getShapeType() != 75) {
            ((DmlShape) shapeBase.getShapeData()).setShape3D(buildFillEffect());
            ((DmlShape) shapeBase.getShapeData()).setScene3D(buildExtrusion());
        }
    }

    /**
     * Missing or negative top and bottom distances become 0. Missing, zero or negative left and
     * right distances become 0 for inline shapes and 9 for floating ones, so a floating shape
     * always ends with a positive side distance.
     */
    private static void applyDistances(PropertySource shapeDefaults, Shape shape) {
        // Attribute keys pair with sides as 900 left, 901 top, 902 right and 903 bottom.
        if (!shapeDefaults.containsKey(901) || shape.getDistanceTop() < 0.0) {
            shape.setDistanceTop(0.0);
        }

        if (!shapeDefaults.containsKey(903) || shape.getDistanceBottom() < 0.0) {
            shape.setDistanceBottom(0.0);
        }

        if (!shapeDefaults.containsKey(900) || shape.getDistanceLeft() <= 0.0) {
            // For example, a floating shape with a left distance of 0 ends with 9, while an inline
            // one keeps 0.
            shape.setDistanceLeft(shapeDefaults.isInline() ? 0.0 : 9.0);
        }

        if (!shapeDefaults.containsKey(902) || shape.getDistanceRight() <= 0.0) {
            shape.setDistanceRight(shapeDefaults.isInline() ? 0.0 : 9.0);
        }

    }

    private DmlShape buildShapeProperties() throws Exception {
        // The DmlShape is created with 8 and then given its geometry from CustomGeometryConverter.
        DmlShape shapeSpec = new DmlShape(8);
        int shapeType = this.shape.getShapeType();
        shapeSpec.setGeometry(CustomGeometryConverter.convert(this.shape));
        boolean includeTextShape = true;
        NonVisualPropsBase owner3D;
        KindNonVisualDrawingPropsBase fillFormat;
        // Basic shapes other than types 120 and 177, and type 20, get an empty text body.
        // applyLayoutFlags uses the same split.
        if (this.shape.isBasicShapeType() && shapeType != 120 && shapeType != 177 || shapeType == 20) {
            // Connector props are used for these types, and the text body is replaced by an empty
            // TextFormat below.
            owner3D = new ConnectorNonVisualProps();
            fillFormat = new ConnectorNonVisualDrawingProps();
            includeTextShape = false;
        } else {
            owner3D = new ShapeNonVisualProps();
            ShapeNonVisualDrawingProps groupFill = new ShapeNonVisualDrawingProps();
            // Only type 202 and WordArt rotate their fill with the shape.
            groupFill.setRotateWithShape(this.shape.getShapeType() == 202 || this.shape.isWordArt());
            fillFormat = groupFill;
        }

        // Layout flags go into the extension list of the chosen props before those props are
        // attached to the detail.
        applyLayoutFlags(this.shape, fillFormat.getExtensionList());
        owner3D.setNonVisualShapeProps(fillFormat);
        // The id and name come straight from the source; buildShape may overwrite the name later.
        owner3D.setNonVisualDrawingProps(new NonVisualDrawingProps(this.shape.getId(), this.shape.getName()));
        String linkRelationId;
        // A hyperlink is attached only when attribute 898 holds a non-empty string.
        if (StringUtil2.isNotEmpty(linkRelationId = (String) this.shape.fetchShapeAttr(898))) {
            Hyperlink hyperlink = new Hyperlink();
            hyperlink.setId(linkRelationId);
            // Tooltip and target frame are copied as found, so either may be null on the
            // hyperlink.
            hyperlink.setTooltip((String) this.shape.fetchShapeAttr(909));
            hyperlink.setTgtFrame((String) this.shape.fetchShapeAttr(4120));
            owner3D.getNonVisualDrawingProps().setHyperlinkClick(hyperlink);
        }

        shapeSpec.setDetail(owner3D);
        // Attribute 772 is read from the source and unboxed as an Integer.
        shapeSpec.setBlackWhiteMode((Integer) this.shape.fetchShapeAttr(772));
        shapeSpec.setTxBody(includeTextShape ? buildScene3d() : new TextFormat());
        return shapeSpec;
    }

    private BlipFill buildPictureShape() throws Exception {
        BlipFill container = new BlipFill();
        // The geometry is the preset that matches the source shape type.
        container.setGeometry(GeometryParser.parsePreset(ValueParser.toPresetName(this.shape.getShapeType())));
        PictureNonVisualProps shapeProperties3D = new PictureNonVisualProps();
        String imageName = getShapeDisplayName(this.shape);

        NonVisualDrawingProps nonVisualDrawingProps = new NonVisualDrawingProps(this.shape.getId(), imageName);
        // The description comes from attribute 4103, the same attribute buildShape uses for
        // alternative text.
        nonVisualDrawingProps.setDescription((String) this.shape.fetchShapeAttr(4103));
        shapeProperties3D.setNonVisualDrawingProps(nonVisualDrawingProps);
        PictureNonVisualDrawingProps format = new PictureNonVisualDrawingProps();
        applyLayoutFlags(this.shape, format.getExtensionList());
        shapeProperties3D.setNonVisualShapeProps(format);
        container.setDetail(shapeProperties3D);
        // Picture data must be set before the extension step below, which reads the image from it.
        container.setPictureData(NodeUtils.createPictureShape(this, 3, true));
        // Special shapes get no extension entry. For the rest, the extension map is created when
        // missing.
        if (!this.shape.isSpecialShape()) {
            if (!container.getPictureData().getImage().hasExtensions()) {
                container.getPictureData().getImage().setExtensions(new EndMarkerMap<>());
            }

            // The entry is stored with hidden set to false, under its own URI as key, so a second
            // put under the same URI would replace it.
            DrawingElement element = new DrawingElement("{28A0092B-C50C-407E-A947-70E740481C1C}", null);
            element.setHidden(false);
            container.getPictureData().getImage().getExtensions().put(element.getUri(), element);
        }

        return container;
    }

    /**
     * Produces one paragraph per line of attribute 192, split on '\n'. All paragraphs share the
     * same paragraph and run attribute objects, so a change to one reaches every line.
     */
    private void buildWatermarkText(Shape shape) throws Exception {
        ParagraphAttrCollection paragraphAttrs = new ParagraphAttrCollection();
        // Style 94 with spacing before and after set to zero and their auto flags off, so lines
        // stack with no gaps.
        paragraphAttrs.setStyleIndex(94);
        paragraphAttrs.setSpaceBefore(0);
        paragraphAttrs.setSpaceBeforeAuto(false);
        paragraphAttrs.setSpaceAfter(0);
        paragraphAttrs.setSpaceAfterAuto(false);
        paragraphAttrs.setAlignment(NodeUtils.toParagraphAlignment((Integer) this.shape.fetchShapeAttr(194)));
        RunAttrCollection paragraphRunAttrs = new RunAttrCollection();
        // The 3D properties are built once and used twice: on the paragraph-mark runs and, further
        // down, on the text runs.
        Shape3DProperties shape3D = buildFillEffect();
        if (shape3D != null) {
            paragraphRunAttrs.setLocal(840, shape3D);
        }

        RunAttrCollection runAttrs = new RunAttrCollection();
        // The font name is copied only when 197 is in the attribute set; otherwise the run keeps
        // its default face.
        if (this.shape.getShapeAttrs().containsKey(197)) {
            runAttrs.setName((String) this.shape.fetchShapeAttr(197));
        }

        // The font size is 16.16 fixed point and is rounded, so 2359296 (36 * 65536) gives 36. A
        // size of 2 or less on a shape named PowerPlusWaterMarkObject becomes 72.
        int textSize = com.drarorel.tika.asp.words.internal.NodeUtils.roundToInt((double) ((Integer) this.shape.fetchShapeAttr(195)).intValue() / 65536.0);
        if (textSize <= 2 && MessageFormatter.areEqual(this.shape.getName(), "PowerPlusWaterMarkObject")) {
            textSize = 72;
        }

        runAttrs.setSize(textSize);
        runAttrs.setSize(textSize);
        // buildShapeFill gives null for a group, in which case 815 is set to null.
        if ((Boolean) this.shape.fetchShapeAttr(574)) {
            runAttrs.setLocal(815, buildShapeFill(shape));
        }

        // An outline is added only when attribute 508 is true and there is no 3D effect.
        if ((Boolean) this.shape.fetchShapeAttr(508)) {
            if (shape3D == null) {
                // The line format is built from the new shape, the same way buildShape builds it
                // for non-WordArt shapes.
                runAttrs.setLocal(825, NodeUtils.createLineFormat(this, shape));
            }
        }

        FormatSource fillFormat = NodeUtils.createFillFormat(this, shape);
        // Fill kind 3 is not copied to the run.
        if (fillFormat != null && fillFormat.getFillType() != 3) {
            // The fill is copied to the run under 830 unless it is null or of kind 3.
            runAttrs.setLocal(830, fillFormat);
        }

        if ((Boolean) this.shape.fetchShapeAttr(252)) {
            // Attribute 252 gives underline kind 1. The next three flags map 255 to 80, 250 to 60
            // and 251 to 70, each only when true.
            runAttrs.setUnderline(1);
        }

        if ((Boolean) this.shape.fetchShapeAttr(255)) {
            runAttrs.setLocal(80, BoolEx.TRUE);
        }

        if ((Boolean) this.shape.fetchShapeAttr(250)) {
            runAttrs.setLocal(60, BoolEx.TRUE);
        }

        if ((Boolean) this.shape.fetchShapeAttr(251)) {
            runAttrs.setLocal(70, BoolEx.TRUE);
        }

        if (shape3D != null) {
            runAttrs.setLocal(840, shape3D);
        }

        // Each line of attribute 192 becomes its own paragraph with one run, so "A\nB" yields two
        // paragraphs appended to the shape in order.
        for (String str : MessageFormatter.split((String) this.shape.fetchShapeAttr(192), '\n')) {
            Paragraph paragraph;
            (paragraph = new Paragraph(this.shape.getDocument())).setParagraphBreakRunProperties(paragraphRunAttrs);
            paragraph.setParagraphProperties(paragraphAttrs);
            Run run = new Run(this.shape.getDocument(), str, runAttrs);
            paragraph.getRuns().add(run);
            shape.appendChild(paragraph);
        }

    }

    /**
     * Returns null for group shapes, so callers must check before using the result. Offsets,
     * alphas and gradient ratios are 16.16 fixed point, so 32768 reads as 0.5.
     */
    private Effect buildShapeFill(Shape dmlShape) {
        if (this.shape.isGroup()) {
            return null;
        } else {
            // Every attribute read here is unboxed as an Integer, so each must return a value.
            int shadowOffsetX = (Integer) this.shape.fetchShapeAttr(517);
            int shadowOffsetY = (Integer) this.shape.fetchShapeAttr(518);
            // Angle and distance come from the shadow offset vector. An offset of (3, 4) gives
            // about 53.13 degrees and a distance of sqrt(3 * 3 + 4 * 4) = 5.
            double angleRadians = Math.atan2(shadowOffsetY, shadowOffsetX);
            // Math.atan2 gives an angle between -180 and 180 degrees; it is passed through
            // normalizeDegrees before it becomes the angle.
            Angle angle2D = Angle.fromDegrees(DoubleUtil.normalizeDegrees(Math.toDegrees(angleRadians)));
            double distanceEmu = Math.hypot(shadowOffsetX, shadowOffsetY);
            com.drarorel.tika.asp.words.internal.Color2 shadowColor = this.shape.getShadowColor();
            double shadowAlpha = (double) ((Integer) this.shape.fetchShapeAttr(516)) / 65536.0;
            double startAlpha = (double) ((Integer) this.shape.fetchShapeAttr(521)) / 65536.0;
            double endAlpha = (double) ((Integer) this.shape.fetchShapeAttr(524)) / 65536.0;
            double gradientRatio1 = (double) ((Integer) this.shape.fetchShapeAttr(522)) / 65536.0;
            // The ratio becomes an angle through its arctangent, so a ratio of 65536, which reads
            // as 1.0, gives 45 degrees.
            double shadowGradientAngle1 = Math.atan(gradientRatio1);
            double gradientRatio2 = (double) ((Integer) this.shape.fetchShapeAttr(523)) / 65536.0;
            double shadowGradientAngle2 = Math.atan(gradientRatio2);
            double shadowOffset2D = (double) ((Integer) this.shape.fetchShapeAttr(528)) / 65536.0;
            double shadowSpace2D = (double) ((Integer) this.shape.fetchShapeAttr(529)) / 65536.0;
            int shadowSkewX = (Integer) this.shape.fetchShapeAttr(525);
            int shadowSkewY = (Integer) this.shape.fetchShapeAttr(526);
            // The origin pair is packed into one fixed value and mapped to a preset index, which
            // both the branch test and the reflection alignment use.
            int presetIndex = NodeUtils.toPresetIndex(FixedPoint.pack((float) shadowOffset2D, (float) shadowSpace2D));
            int shadowType = (Integer) this.shape.fetchShapeAttr(512);
            // A shadow effect is built only for type 1, for type 5 with attribute 268 set, or for
            // type 2 with skew (0, -16) and preset 6 or 8. Everything else becomes a reflection,
            // and so does WordArt in every case.
            boolean hasStartEndX = shadowType == 1;
            boolean hasExtensionList = shadowType == 5 && this.shape.getShapeAttrs().containsKey(268);
            boolean hasSpace2D = shadowType == 2 && shadowSkewX == 0 && shadowSkewY == -16 && (presetIndex == 6 || presetIndex == 8);
            if (!hasStartEndX && !hasExtensionList && !hasSpace2D || wordArt) {
                ReflectionEffect reflectionEffect = new ReflectionEffect();
                reflectionEffect.setStartColor(angle2D);
                reflectionEffect.setDistance(MathUtil.toEmu(distanceEmu));
                reflectionEffect.setStartAlpha(startAlpha);
                reflectionEffect.setEndAlpha(endAlpha);
                reflectionEffect.setInnerColor(Angle.fromDegrees(Math.toDegrees(shadowGradientAngle1)));
                reflectionEffect.setOuterColor(Angle.fromDegrees(Math.toDegrees(shadowGradientAngle2)));
                reflectionEffect.setAlignment(presetIndex);
                reflectionEffect.setRadius(0.0);
                // WordArt uses the inverse opacity here, so a shadow alpha of 0.25 becomes 0.75.
                reflectionEffect.setFill(DmlColor.fromRgba(wordArt ? 1.0 - shadowAlpha : shadowAlpha, shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue()));
                // Both branches must make this call; it receives the target shape, not the source.
                CustomGeometryConverter.computeRotatedInsets(dmlShape, shadowType, shadowOffset2D, shadowSpace2D, startAlpha, gradientRatio2, gradientRatio1, endAlpha, distanceEmu, angle2D);
                return reflectionEffect;
            } else {
                PresetShadowEffect shadowEffect2 = new PresetShadowEffect();
                int styleType;
                // Type 5 picks style 8 or 9 by the sign of the offset angle. Type 2 with preset 6
                // or 8 picks by whether the end alpha is positive. All other cases use 4.
                if (shadowType == 5) {
                    // The sign of the y offset decides: an offset of (3, 4) has a positive angle
                    // and gives 8; (3, -4) and (3, 0) give 9.
                    styleType = angleRadians > 0.0 ? 8 : 9;
                } else if (shadowType == 2) {
                    if (presetIndex == 6) {
                        // Attribute 524 decides the pair: with preset 6, a positive end alpha
                        // gives 2, and zero or negative gives 6.
                        styleType = endAlpha > 0.0 ? 2 : 6;
                    } else if (presetIndex == 8) {
                        styleType = endAlpha > 0.0 ? 3 : 7;
                    } else {
                        styleType = 4;
                    }
                } else {
                    styleType = 4;
                }

                shadowEffect2.setStyle(styleType);
                shadowEffect2.setAngle(angle2D);
                shadowEffect2.setDistance(MathUtil.toEmu(distanceEmu));
                // WordArt never reaches this branch, so the shadow alpha is used as it is, with no
                // inversion.
                shadowEffect2.setColor(DmlColor.fromRgba(shadowAlpha, shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue()));
                CustomGeometryConverter.computeRotatedInsets(dmlShape, shadowType, shadowOffset2D, shadowSpace2D, startAlpha, gradientRatio2, gradientRatio1, endAlpha, distanceEmu, angle2D);
                return shadowEffect2;
            }
        }
    }

    /**
     * Returns null unless attribute 700 is true. Colour channels are masked to 0..255 and alpha
     * becomes a fraction, so 128 gives about 0.502. A hatch colour other than NONE replaces the
     * fill colour for the extrusion colour only.
     */
    private Shape3DProperties buildFillEffect() {
        // The result is null unless attribute 700 is true, so callers must check before using it.
        if (!(Boolean) this.shape.fetchShapeAttr(700)) {
            return null;
        } else {
            Shape3DProperties properties = new Shape3DProperties(false);
            Color color = this.shape.getFillColor();
            DmlColor color2 = DmlColor.fromRgba((double) (color.getAlpha() & 255) / 255.0, color.getRed() & 255, color.getGreen() & 255, color.getBlue() & 255);
            if (com.drarorel.tika.asp.words.internal.Color2.areEqual(this.shape.getHatchColor(), com.drarorel.tika.asp.words.internal.Color2.EMPTY)) {
                properties.setExtrusionColor(color2);
            } else {
                properties.setExtrusionColor(DmlColor.fromSolid(this.shape.getHatchColor()));
            }

            properties.setContourColor(color2);
            // The preset material comes from getFillType and the extrusion height from
            // getOffsetAngle.
            properties.setPresetMaterial(getFillType());
            properties.setExtrusionHeight(getOffsetAngle());
            return properties;
        }
    }

    /**
     * Insets above toAngleUnit(9600) get a fixed value, and those above toAngleUnit(288) are
     * capped at it. Smaller insets have 27000 subtracted, with a floor of 0.
     */
    private double getOffsetAngle() {
        // 27000 is subtracted only from insets at or below the second bound. For example, an inset
        // of 50000 gives 23000 and an inset of 20000 gives 0.
        final int MaxInset = com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(9600);
        final int OffsetInset = 27000;
        int inset = this.shape.getTextTopInset();
        if (inset > MaxInset) {
            return (double) (com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(36) - OffsetInset);
        } else if (inset > com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(288)) {
            return (double) com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(288);
        } else {
            return inset < OffsetInset ? 0.0 : (double) (inset - OffsetInset);
        }
    }

    /**
     * Checked in priority order: auto shape gives 2, rotation2 equal to 1 gives 3, a positive left
     * crop gives 1, else 0.
     */
    private int getFillType() {
        // The checks run in order, so an auto shape gives 2 whatever its render mode or crop.
        if (this.shape.isAutoShape()) {
            return 2;
        } else if (this.shape.getExtrusionRenderMode() == 1) {
            return 3;
        } else {
            return this.shape.getCropLeft() > 0 ? 1 : 0;
        }

    }

    /**
     * Returns null for groups or when extrusion is off. The camera rotation is set only when
     * attribute 705 or 704 is present and at least one angle is non-zero.
     */
    private Scene3D buildExtrusion() {
        if (!this.shape.isGroup() && this.shape.getExtrusionEnabled()) {
            Scene3D scene3D = new Scene3D(false);
            // The camera is always attached, so every scene returned has one even when no rotation
            // is set.
            RotationSettings camera = new RotationSettings();
            scene3D.setCamera(camera);
            camera.setMode(getLightingDirection());
            boolean involvesSpacingOrScale = this.shape.getShapeAttrs().containsKey(705) || this.shape.getShapeAttrs().containsKey(704);
            if (involvesSpacingOrScale) {
                // Only the spacing angle is mirrored. A 16.16 value of 45 degrees gives 18900000
                // for spacing and 2700000 for scale.
                double spacingAngle = toAngle60000(this.shape.getTextPathSpacing(), true);
                double baselineAngle = toAngle60000(this.shape.getTextPathScale(), false);
                if (!DoubleUtil.isZero(spacingAngle) || !DoubleUtil.isZero(baselineAngle)) {
                    EffectTriple effectTriple = new EffectTriple();
                    effectTriple.setFirst(new Angle(spacingAngle));
                    effectTriple.setSecond(new Angle(baselineAngle));
                    // The third rotation angle is always 0.
                    effectTriple.setThird(new Angle(0.0));
                    camera.setShadow(effectTriple);
                }
            }

            // The preset index is taken from the glow values compared against the direction table;
            // 9 means no entry matched.
            int presetIndex = getExtrusionPresetIndex();
            ShapeBounds lightRig = new ShapeBounds();
            // Index 9 means no light vector matched. That case, and any invalid preset, falls back
            // to offset 0 and direction 4.
            if (isExtrusionPresetValid() && presetIndex != 9) {
                lightRig.setOffset(mapExtrusionPreset(presetIndex));
                lightRig.setDirection(getExtrusionDirection(presetIndex));
                scene3D.setLightRig(lightRig);
                return scene3D;
            } else {
                lightRig.setOffset(0);
                lightRig.setDirection(4);
                scene3D.setLightRig(lightRig);
                return scene3D;
            }
        } else {
            return null;
        }
    }

    /**
     * Each of the three values must be one of its three allowed constants; any other combination
     * counts as no usable preset.
     */
    private boolean isExtrusionPresetValid() {
        // The three values come from getStrokeCap, getShadowSkewY and getReflectionAlpha. For
        // example, 10000, 24000 and 44000 pass, while 10000, 24000 and 45000 fail.
        int shadowY = this.shape.getStrokeCap();
        int shadowAlpha = this.shape.getShadowSkewY();
        int reflectionAlpha = this.shape.getReflectionAlpha();
        if (shadowY != 4000 && shadowY != 10000 && shadowY != 20000) {
            return false;
        } else if (reflectionAlpha != 52000 && reflectionAlpha != 44000 && reflectionAlpha != 38000) {
            return false;
        } else if (shadowAlpha != 14000 && shadowAlpha != 24000 && shadowAlpha != 38000) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Key 4 is the straight-on light. Keys 1, 3, 5 and 7 lie on an axis, 0 and 8 share one
     * diagonal, and 2 and 6 share the other. Each mapPerspective table maps these four groups to
     * its own values and maps unknown keys to 0.
     */
    private int mapExtrusionPreset(int index) {
        // The same stroke cap chooses the table. buildExtrusion calls this only after
        // isExtrusionPresetValid, so there the final 0 is never reached.
        int shadeInt = this.shape.getStrokeCap();
        if (shadeInt == 4000) {
            return mapPerspective4000(index);
        } else if (shadeInt == 10000) {
            return mapPerspective10000(index);
        } else {
            return shadeInt == 20000 ? mapPerspective20000(index) : 0;
        }
    }

    /**
     * With a stroke cap of 10000, axis key 3 gives 6 and straight-on key 4 gives 4.
     */
    private static int mapPerspective10000(int originalValue) {
        switch (originalValue) {
        case 0:
        case 8:
            return 5;
        case 1:
        case 3:
        case 5:
        case 7:
            return 6;
        case 2: 
        case 6:
            return 7;
        case 4:
            return 4;
        default:
            return 0;
        }
    }

    /**
     * With a stroke cap of 20000, the straight-on key 4 gives 0, the same value as an unknown key.
     */
    private static int mapPerspective20000(int originalValue) {
        switch (originalValue) {
        case 0:
        case 8:
            return 1;
        case 1:
        case 3:
        case 5:
        case 7:
            return 2;
        case 2:
        case 6:
            return 3;
        case 4:
            return 0;
        default:
            return 0;
        }
    }

    /**
     * With a stroke cap of 4000, diagonal key 0 gives 9 and straight-on key 4 gives 8.
     */
    private static int mapPerspective4000(int originalValue) {
        switch (originalValue) {
        case 0:
        case 8:
            return 9;
        case 1:
        case 3:
        case 5:
        case 7:
            return 10;
        case 2:
        case 6:
            return 11;
        case 4:
            return 8;
        default:
            return 0;
        }
    }

    /**
     * Keys not in the table, including 9, give direction 4.
     */
    private static int getExtrusionDirection(int index) {
        // containsKey guards the lookup, so no unknown key reaches getDirection.
        if (!directionByPreset.containsKey(index)) {
            return 4;
        } else {
            DirectionShading shading = directionByPreset.get(index);
            return shading.getDirection();
        }
    }

    /**
     * Looks for a table entry whose vector equals (glowAlpha, glowSize, 10000) / 65536. For
     * example, glowAlpha -50000 with glowSize 0 matches key 3. The z part is fixed at 10000
     * because every entry uses it. If nothing matches, the result is 9.
     */
    private int getExtrusionPresetIndex() {
        // The x and y parts come from getGlowAlpha and getGlowSize as they stand, each divided by
        // 65536.
        int shadowAlpha = this.shape.getGlowAlpha();
        double rawOffsetX = (double) shadowAlpha / 65536.0;
        int shadowSpace2D = this.shape.getGlowSize();
        double rawOffsetY = (double) shadowSpace2D / 65536.0;
        int shadowAngle1 = 10000;
        double rawOffsetZ = (double) shadowAngle1 / 65536.0;
        Vector3D lightDirection = new Vector3D(rawOffsetX, rawOffsetY, rawOffsetZ);
        int direction = 9;
        // All nine table vectors differ, so at most one entry matches; if several did, the last
        // one in the map's iteration order would win.
        for (Map.Entry<Integer, DirectionShading> entry : directionByPreset.entrySet()) {
            DirectionShading entryShading = entry.getValue();
            Vector3D entryVector = entryShading.getShading();
            Vector3D difference = entryVector.subtract(lightDirection);
            // The match is tested as a zero-length difference through DoubleUtil.isZero, not by
            // field-by-field equality.
            if (DoubleUtil.isZero(difference.getLength())) {
                direction = entry.getKey();
            }
        }

        return direction;
    }

    /**
     * Converts 16.16 degrees into 60000ths of a degree; input outside ±90 degrees gives 0. With
     * flipAngle, a positive normalized angle is mirrored, so 45 degrees gives 315 * 60000 =
     * 18900000 instead of 2700000.
     */
    private static double toAngle60000(int sourceAngle, boolean flipAngle) {
        // Both bounds are inclusive, so exactly ±90 degrees are still converted.
        if (sourceAngle <= com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(90.0) && sourceAngle >= com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(-90.0)) {
            double angle = ((double) sourceAngle / 65536.0);
            angle = DoubleUtil.normalizeDegrees(angle);
            // An angle of zero is never mirrored, so it gives 0 whether the flag is set or not.
            if (flipAngle && angle > 0.0) {
                angle = 360.0 - angle;
            }

            return angle * 60000.0;
        } else {
            return 0.0;
        }
    }

    /**
     * Presets 0 to 8 map to themselves when the aspect ratio is locked, and to preset + 9
     * otherwise. Any other preset is treated as 2.
     */
    private int getLightingDirection() {
        int vm = this.shape.getLightingLevel(),
            purity = this.shape.getSpecularLevel();
        // The lighting and specular levels are read as 16.16 values and packed into one value that
        // selects the preset.
        long interestingPart = FixedPoint.pack((float) (vm / 65536.0), (float) (purity / 65536.0));
        int preset = NodeUtils.toPresetIndex(interestingPart);
        boolean isBasic = this.shape.isLockAspectRatio();
        // For example, preset 3 gives 3 when the aspect ratio is locked and 12 when it is not.
        switch (preset) {
        case 0:
            return isBasic ? 0 : 9;
        case 1:
            return isBasic ? 1 : 10;
        case 2:
            return isBasic ? 2 : 11;
        case 3:
            return isBasic ? 3 : 12;
        case 4:
            return isBasic ? 4 : 13;
        case 5:
            return isBasic ? 5 : 14;
        case 6:
            return isBasic ? 6 : 15;
        case 7:
            return isBasic ? 7 : 16;
        case 8:
            return isBasic ? 8 : 17;
        default:
            return isBasic ? 2 : 11;
        }
    }

    /**
     * Page-break-before starts true, may then take the value from an embedded e2o package, and is
     * forced false for WordArt, so these steps must stay in this order.
     */
    private TextFormat buildScene3d() throws Exception {
        TextFormat textBox = new TextFormat();
        VheaTable section = textBox.getParaProps().getSectionProperties();
        section.setPreferredWidth(new Angle(0.0));
        // The text anchor and join style are mapped through AutoShapeTypes; the level and the four
        // indents are copied from attributes 133 and 129 to 132.
        section.setOutlineLevel(AutoShapeTypes.mapTextAnchor((Integer) this.shape.fetchShapeAttr(136)));
        section.setLevel((Integer) this.shape.fetchShapeAttr(133));
        section.setHangingIndent(((Integer) this.shape.fetchShapeAttr(129)).intValue());
        section.setLeftIndent(((Integer) this.shape.fetchShapeAttr(130)).intValue());
        section.setFirstLineIndent(((Integer) this.shape.fetchShapeAttr(131)).intValue());
        section.setRightIndent(((Integer) this.shape.fetchShapeAttr(132)).intValue());
        section.setStyleId(AutoShapeTypes.mapJoinStyle((Integer) this.shape.fetchShapeAttr(135)));
        section.setKeepTogether(false);
        // Set true here as the default, so it holds when there is no e2o package or when reading
        // the package fails.
        section.setPageBreakBefore(true);
        try{
            // Only ZipException is caught; any other failure while reading the package propagates
            // out of the conversion.
            this.applyE2oDrawingBounds(section);
        }catch (ZipException e) {
            // a damaged embedded package leaves the defaults in place
        }
        // Attribute 190 chooses the autofit kind; WordArt overrides this choice below.
        if ((Boolean) this.shape.fetchShapeAttr(190)) {
            section.setTableProps(new ShapeContextBase());
        } else {
            section.setTableProps(new NoAutoFit());
        }

        if (this.shape.isWordArt()) {
            section.setPageBreakBefore(false);
            section.setLocked(true);
            // WordArt always gets ShapeContextBase, whatever attribute 190 chose above.
            section.setTableProps(new ShapeContextBase());
            section.setColumnNumber(1);
            int shapeType = this.shape.getShapeType();
            // Right-to-left is set only for WordArt types 31 and 144 to 147.
            if (shapeType == 31 || shapeType == 144 || shapeType == 145 || shapeType == 146 || shapeType == 147) {
                section.setRightToLeft(true);
            }

            ListFormatting listFormat = new ListFormatting();
            // The preset comes from the shape type, so for example type 136 gives 2 and an
            // unlisted type gives 0.
            listFormat.setIndent(mapShapeTypeToPreset(this.shape.getShapeType()));
            section.setBorders(listFormat);
            CustomGeometryConverter.applyPreset(this.shape, listFormat.getFormat());
            // WordArt never goes through applyFillAndShadow, so its extrusion scene and 3D
            // properties are attached here, to the text body, and only when present.
            Scene3D scene = buildExtrusion();
            if (scene != null) {
                section.setStyle(scene);
            }

            Shape3DProperties effect = buildFillEffect();
            if (effect != null) {
                section.setNumbering(effect);
            }

        }

        return textBox;
    }

    private ShapeBase buildPictureShapeBase(byte[] pictureBytes) throws Exception {
        this.shape.getMarkupLanguage();
        // The picture data is built from the source before the new shape exists.
        BlipFill blipFill = buildPictureShape();
        Shape shape2 = new Shape(this.shape.getDocument(), (byte) 0);
        shape2.setShapeAttrs((PropertySource) this.shape.getShapeAttrs().deepClone());
        shape2.setRunAttrs((RunAttrCollection) this.shape.getRunAttrs().deepClone());
        // The index is 75 whatever the source type was, so a -2 or 201 shape comes back as a
        // picture.
        shape2.setShapeIndex(75);
        // Unlike the drawing path, only negative distances are reset here; missing ones get no
        // default.
        if (shape2.getDistanceTop() < 0.0) {
            shape2.setDistanceTop(0.0);
        }
        if (shape2.getDistanceBottom() < 0.0) {
            shape2.setDistanceBottom(0.0);
        }
        if (shape2.getDistanceLeft() < 0.0) {
            shape2.setDistanceLeft(0.0);
        }
        if (shape2.getDistanceRight() < 0.0) {
            shape2.setDistanceRight(0.0);
        }
        shape2.setShapeData(blipFill);
        // The bytes must be on the new shape before applyImageBounds, which reads them to size and
        // crop it.
        shape2.getImageData().setImageBytes(pictureBytes);
        VmlToDmlShapeConverter.applyImageBounds(this.shape, shape2);
        return shape2;
    }

    /**
     * Only a direct value of true for attribute 958 is switched off for the render and switched
     * back on afterwards. Inherited or false values are left alone.
     */
    private byte[] renderShapeBytes() throws Exception {
        boolean restoreNeeded = false;
        Object value;
        // Only a directly set true counts; a null or false direct value leaves restoreNeeded
        // false, so the attribute is not touched.
        if ((value = this.shape.getDirectShapeAttr(958)) != null && (Boolean) value) {
            restoreNeeded = true;
            this.setRenderingSuspended(false);
        }

        // The render uses the source's shape renderer and the converter's render options.
        byte[] imageBytes = NodeUtils.renderToBytes(this.shape.getShapeRenderer(), this.renderOptions);
        if (restoreNeeded) {
            // The true value is written back only when it was switched off above.
            this.setRenderingSuspended(true);
        }

        return imageBytes;
    }

    /**
     * Each change to 958 drops the page layout of a Document. For other document types, only the
     * attribute is set.
     */
    private void setRenderingSuspended(boolean suspended) {
        this.shape.setShapeAttr(958, suspended);
        if (this.shape.getDocument() instanceof Document) {
            ((Document) this.shape.getDocument()).clearPageLayout();
        }
    }

    /**
     * Reads only the page-break-before flag, from /drs/e2oDoc.xml in the zip bytes of attribute
     * 781. Nothing changes when the bytes or the part are absent. The four elements are entered in
     * this order before parsing so the reader stands on the wsp shape.
     */
    private void applyE2oDrawingBounds(VheaTable props) throws Exception {
        byte[] e2oBytes;
        // Attribute 781 is read with get rather than fetchShapeAttr, and a null value ends the
        // method with no change.
        if ((e2oBytes = (byte[]) this.shape.getShapeAttrs().get(781)) != null) {
            ByteBuffer2 e2oBuffer = new ByteBuffer2(e2oBytes);
            PartHandle e2oDoc;
            // The zip bytes are opened as a package and the one part is looked up by its path; a
            // missing part returns null and nothing is read.
            if ((e2oDoc = (new OpcDocument(e2oBuffer)).getPart("/drs/e2oDoc.xml")) != null) {
                MainDocumentParser e2oReader = DocumentReaderFactory.createEmptyReader(e2oDoc);
                e2oReader.getNodeBuilder().moveToElement("e2oholder");
                e2oReader.getNodeBuilder().moveToElement("graphic");
                e2oReader.getNodeBuilder().moveToElement("graphicData");
                e2oReader.getNodeBuilder().moveToElement("wsp");
                // Only the text rectangle's page-break-before flag is taken from the parsed shape;
                // the rest of the parsed shape is not used.
                DmlShape wsp = (DmlShape) DmlShapeParser.parse(e2oReader).getShapeData();
                props.setPageBreakBefore(wsp.getTextRect().isPageBreakBefore());

            }
        }
    }

    /**
     * Type-specific flags are set first and the directly set attributes are copied afterwards, so
     * a direct attribute that maps to the same flag wins. Type 75 also copies 123 and 125. The
     * listed types, and -1, get no type-specific flag.
     */
    static void applyLayoutFlags(ShapeBase shape, ObjectLocks objectList) {
        int shapeType = shape.getShapeType();
        // Type 75 always gets flags 3 and 8.
        if (shapeType == 75) {
            objectList.setFlag(3, true);
            objectList.setFlag(8, true);
            applyFlagIfSet(shape, 123, objectList);
            applyFlagIfSet(shape, 125, objectList);
        } else if (shape.isBasicShapeType() || shapeType == 20) {
            // Types 120 and 177 get flag 8 instead of 9, matching the split that
            // buildShapeProperties uses to choose connector props.
            if (shapeType != 120 && shapeType != 177) {
                objectList.setFlag(9, true);
            } else {
                objectList.setFlag(8, true);
            }
        } else if (shapeType != 41 && shapeType != 42 && shapeType != 43 && shapeType != 44 && shapeType != 45 && shapeType != 46 && shapeType != 47 && shapeType != 48 && shapeType != 49 && shapeType != 50 && shapeType != 51 && shapeType != 52 && shapeType != 178 && shapeType != 179 && shapeType != 180 && shapeType != 181 && shapeType != 85 && shapeType != 86 && shapeType != 87 && shapeType != 88 && shapeType != -1) {
            objectList.setFlag(8, true);
            if (shape.isWordArt()) {
                objectList.setFlag(9, true);
                objectList.setFlag(13, true);
            } else {
                applyFlagIfSet(shape, 125, objectList);
            }
        }

        // These nine attributes are applied to every type after the type-specific flags, so a
        // direct value here overrides a flag set above.
        applyFlagIfSet(shape, 126, objectList);
        applyFlagIfSet(shape, 828, objectList);
        applyFlagIfSet(shape, 124, objectList);
        applyFlagIfSet(shape, 119, objectList);
        applyFlagIfSet(shape, 120, objectList);
        applyFlagIfSet(shape, 127, objectList);
        applyFlagIfSet(shape, 118, objectList);
        applyFlagIfSet(shape, 121, objectList);
        applyFlagIfSet(shape, 122, objectList);
    }

    /**
     * Only a value set directly on the shape is copied; otherwise the flag keeps its current
     * state.
     */
    private static void applyFlagIfSet(ShapeBase shape, int attrSignature, ObjectLocks objectList) {
        Object attrValue;
        if ((attrValue = shape.getDirectShapeAttr(attrSignature)) != null) {
            // AttrFlagMap chooses the flag index, and the stored value is unboxed as a Boolean.
            objectList.setFlag(AttrFlagMap.toFlagIndex(attrSignature), (Boolean) attrValue);
        }

    }

    /**
     * Falls back to "<type name> <id>" when the name is empty. Type -1 must be a GroupShape and is
     * named from its flags.
     */
    static String getShapeDisplayName(ShapeBase shape) {
        String name;
        if (StringUtil2.isNotEmpty(name = shape.getName())) {
            return name;
        } else {
            String prefix;
            if (shape.getShapeType() != -1) {
                prefix = ShapeType.toString(shape.getShapeType());
            } else {
                prefix = SfntReader.toString(((GroupShape) shape).getShapeFlags());
            }

            // The prefix and the id are joined with one space.
            return prefix + " " + shape.getId();
        }
    }

    /**
     * Several type pairs share a preset; unlisted types give 0.
     */
    private static int mapShapeTypeToPreset(int shapeType) {
        // For example, 136 gives 2, 154 gives 40 and 174 gives 20.
        switch (shapeType) {
        case 24:
        case 136:
            return 2;
        case 25:
        case 137:
            return 3;
        case 26:
        case 138:
            return 4;
        case 27:
        case 30:
        case 175:
            return 41;
        case 28:
        case 156:
            return 22;
        case 29:
        case 148:
            return 14;
        case 31:
        case 144:
            return 10;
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
        case 155:
            return 21;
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
        case 174:
            return 20;
        default:
            return 0;
        }
    }

    /**
     * A 90 or 270 degree rotation swaps width and height and moves the box so its centre stays
     * put. For example, 100 wide by 60 high moves left by +20 and top by -20. The rotation is
     * 16.16 fixed point rounded to whole degrees, so 90 * 65536 reads as 90.
     */
    private static void applyImageBounds(ShapeBase shapeBase, Shape dmlShape) throws Exception {
        boolean useInfo = false;
        double displayWidth = shapeBase.getWidth();
        double displayHeight = shapeBase.getHeight();
        Object rotationValue = shapeBase.getShapeAttrs().getOwn(4),
            rotationObject;
        // Only the shape's own attribute 4 is read, so an inherited rotation counts as 0. Rounding
        // means 89.6 degrees reads as 90.
        int rotationDegrees = (rotationObject = rotationValue) != null ? DoubleUtil.roundToInt((double) ((Integer) rotationObject).intValue() / 65536.0) : 0;
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            dmlShape.setLeft(dmlShape.getLeft() - (displayHeight - displayWidth) / 2.0);
            dmlShape.setTop(dmlShape.getTop() + (displayHeight - displayWidth) / 2.0);
            // Later sizing uses the swapped values, so a rotated image is scaled to its visual
            // box.
            displayWidth = shapeBase.getHeight();
            displayHeight = shapeBase.getWidth();
        }

        // When overlap does not matter, the rendered image's own point size is used. A floating
        // shape other than type 202 whose alignment is 0 is shifted by half the size difference,
        // and no cropping is done. Otherwise the shape keeps its size and the image is cropped to
        // fit.
        if (useInfo = hasNoOverlap(shapeBase.getDocument())) {
            // The image info is read from the rendered bytes already stored on the new shape.
            ImageInfo info = ImageUtils.readImageInfo(dmlShape.getImageData().getImageBytes());
            if (!shapeBase.isInline()) {
                if (shapeBase.getShapeType() != 202) {
                    if (shapeBase.getHorizontalAlignment() == 0) {
                        // For example, an image 120 points wide on a 100 point shape moves the
                        // shape left by 10.
                        dmlShape.setLeft(dmlShape.getLeft() - (info.getWidthPoints() - displayWidth) / 2.0);
                    }

                    if (shapeBase.getVerticalAlignment() == 0) {
                        dmlShape.setTop(dmlShape.getTop() - (info.getHeightPoints() - displayHeight) / 2.0);
                    }
                }
            }

            // The shape is then scaled to the image's own point size.
            displayWidth = info.getWidthPoints();
            displayHeight = info.getHeightPoints();
        }

        dmlShape.getLayoutDelegate().setHorizontalScale(displayWidth, false);
        dmlShape.getLayoutDelegate().setVerticalScale(displayHeight, false);
        // Cropping runs only when the shape kept its own size, since a shape sized to the image
        // has nothing to crop.
        if (!useInfo) {
            applyCropToImage(dmlShape);
        }

    }

    /**
     * True when there is at most one top-level shape, or when every top-level shape allows
     * overlap. Once there are two or more, a single shape that forbids overlap makes this false.
     */
    private static boolean hasNoOverlap(DocumentBase document) {
        // Shapes and group shapes are both collected, at any depth, before the top-level ones are
        // picked out.
        NodeCollection pictureShapes = document.getChildNodes(NodeType.SHAPE, true);
        NodeCollection shapes = document.getChildNodes(NodeType.GROUP_SHAPE, true);
        ArrayList<Node> allShapes = pictureShapes.toList();
        com.drarorel.tika.asp.words.internal.NodeUtils.addAll(allShapes, shapes.toList());
        boolean overlapForbidden = false;
        int topLevelCount = 0;
        for (Node node : allShapes) {
            ShapeBase sb;
            if ((sb = com.drarorel.tika.asp.words.internal.NodeUtils.cast(node, ShapeBase.class)).isTopLevel()) {
                // Counting continues after the first forbidding shape, because the result also
                // depends on how many top-level shapes there are.
                overlapForbidden = overlapForbidden || !sb.getAllowOverlap();
                ++topLevelCount;
            }
        }

        // For example, two top-level shapes where one forbids overlap give false, while one such
        // shape alone gives true.
        return topLevelCount <= 1 || !overlapForbidden;
    }

    /**
     * Does nothing unless the shape data is a BlipFill. The surplus pixels on each axis are split,
     * with the odd pixel going to the second side, and each part is stored as a fraction of the
     * image size. An image 105 pixels wide on a shape 100 pixels wide gives 2/105 and 3/105. When
     * there is no surplus, that axis is left unchanged.
     */
    private static void applyCropToImage(Shape dmlShape) throws Exception {
        BlipFill blipFill;
        if ((blipFill = com.drarorel.tika.asp.words.internal.NodeUtils.cast(dmlShape.getShapeData(), BlipFill.class)) == null) {
        } else {
            RectTransform transform = blipFill.getPictureData().getTransform();
            ImageInfo info = ImageUtils.readImageInfo(dmlShape.getImageData().getImageBytes());
            int extraPixelsX;
            // The shape width is converted to pixels and rounded before it is compared with the
            // image width.
            if ((extraPixelsX = info.getWidthPixels() - DoubleUtil.roundToInt(ConvertUtil.pointToPixel(dmlShape.getWidth()))) > 0) {
                int leftCropPixels = extraPixelsX / 2;
                int rightCropPixels = extraPixelsX - leftCropPixels;
                transform.setScaleX((double) leftCropPixels / (double) info.getWidthPixels());
                transform.setScaleY((double) rightCropPixels / (double) info.getWidthPixels());
            }

            int extraPixelsY;
            if ((extraPixelsY = info.getHeightPixels() - DoubleUtil.roundToInt(ConvertUtil.pointToPixel(dmlShape.getHeight()))) > 0) {
                // For example, a surplus of 7 pixels gives 3 at the top and 4 at the bottom, each
                // divided by the image height.
                int topCropPixels = extraPixelsY / 2;
                int bottomCropPixels = extraPixelsY - topCropPixels;
                transform.setOffsetY((double) topCropPixels / (double) info.getHeightPixels());
                transform.setOffsetX((double) bottomCropPixels / (double) info.getHeightPixels());
            }
        }
    }

    /**
     * Light-direction table keyed 0 to 8. Each entry pairs a direction with a 16.16 vector that
     * getExtrusionPresetIndex must match exactly.
     */
    private static HashMap<Integer, DirectionShading> directionByPreset = new HashMap<Integer, DirectionShading>(); 
    /**
     * Extension XML keyed by URI; buildShape reads it when the background flag is set.
     */
    private static EndMarkerMap<String> extensionXmlByUri = new EndMarkerMap<String>();
    /**
     * The source shape; the converted shape is a separate object built in buildShape or
     * buildPictureShapeBase.
     */
    private Shape shape;
    private boolean wordArt;
    private boolean withBackground;
    private boolean forceInline;
    /**
     * Passed to the renderer when a shape is turned into image bytes.
     */
    private DocumentShapeState renderOptions;


    /**
     * Each offset is divided by 65536, so 50000 becomes about 0.763.
     */
    private static DirectionShading createDirectionEntry(int direction, int offsetX, int offsetY, int offsetZ) {
        double rawOffsetX = (double) offsetX / 65536.0;
        double rawOffsetY = (double) offsetY / 65536.0;
        double rawOffsetZ = (double) offsetZ / 65536.0;
        Vector3D vector = new Vector3D(rawOffsetX, rawOffsetY, rawOffsetZ);
        return new DirectionShading(direction, vector);
    }
    static {
        // Runs once when the class loads, so both tables are filled before any converter reads
        // them.
        extensionXmlByUri.put("{A998136B-4AC2-44c3-8CCF-79AB77ABDD1D}", "<a:ext uri=\"{A998136B-4AC2-44c3-8CCF-79AB77ABDD1D}\" xmlns:a=\"http://purl.oclc.org/ooxml/drawingml/main\"> <a15:backgroundPr xmlns:a15=\"http://schemas.microsoft.com/office/drawing/2012/main\" bwMode=\"white\" bwPure=\"auto\" bwNormal=\"auto\" targetScreenSize=\"1024x768\" /> </a:ext>");
        // Every entry shares the z part 10000, which getExtrusionPresetIndex relies on when it
        // builds its lookup vector; the first argument is the direction that getExtrusionDirection
        // returns for the key.
        com.drarorel.tika.asp.words.internal.NodeUtils.put(directionByPreset, 4, createDirectionEntry(1, 0, 0, 10000));
        com.drarorel.tika.asp.words.internal.NodeUtils.put(directionByPreset, 3, createDirectionEntry(1, -50000, 0, 10000));
        com.drarorel.tika.asp.words.internal.NodeUtils.put(directionByPreset, 7, createDirectionEntry(3, 0, 50000, 10000));
        com.drarorel.tika.asp.words.internal.NodeUtils.put(directionByPreset, 1, createDirectionEntry(4, 0, -50000, 10000));
        com.drarorel.tika.asp.words.internal.NodeUtils.put(directionByPreset, 5, createDirectionEntry(6, 50000, 0, 10000));
        com.drarorel.tika.asp.words.internal.NodeUtils.put(directionByPreset, 6, createDirectionEntry(1, -50000, 50000, 10000));
        com.drarorel.tika.asp.words.internal.NodeUtils.put(directionByPreset, 0, createDirectionEntry(1, -50000, -50000, 10000));
        com.drarorel.tika.asp.words.internal.NodeUtils.put(directionByPreset, 8, createDirectionEntry(6, 50000, 50000, 10000));
        com.drarorel.tika.asp.words.internal.NodeUtils.put(directionByPreset, 2, createDirectionEntry(6, 50000, -50000, 10000));
    }
}
