/*
 * writeShape picks the shapes to handle by shape kind and gives each one a fresh writer.
 * writeProperties then writes kind-specific data: text-body layout and shadows for kinds 0 and 8,
 * or the picture for kind 2. After that it writes the black-and-white mode, outlines, flip,
 * rotation and size, and finally the fill. Fills go through writeFillSource, which dispatches on
 * fill type. Outlines are written from the style-referenced line first and then from the shape's
 * own line. The writer's fields are fixed in the constructor and read by every write method.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Writes one shape's formatting into its PropertySource as numbered property keys. A new instance
 * is made for each shape written.
 */
final class ShapePropertyWriter {
    /**
     * Style-sheet holder whose getStyleSheet returns null; createResolver passes it as the first
     * argument of the RenderContext2 it builds.
     */
    final static class NullResolver implements StyleSheetHolder {
        @Override
        public final FormatSource getStyleSheet() {
            return null;
        }

        private NullResolver() {}
    }

    /**
     * The shape data is cast to ShapePropertiesHolder to reach its style, so other shape data
     * throws here. The resolver must be created last because createResolver reads shape and
     * lookup.
     */
    private ShapePropertyWriter(ShapeBase shape) {
        this.shape = shape;
        this.format = shape.getShapeData();
        this.lookup = ((ShapePropertiesHolder) shape.getShapeData()).getShapeStyle();
        this.resolver = createResolver();
    }

    private ShapeBase shape;
    private ShapeWrapper format;
    /**
     * Style reference of the shape; it may be null, which writeOutlines and writeFillSource check
     * before using it.
     */
    private StyleProperties lookup;
    private RenderContext2 resolver;

    /**
     * Only kinds 0, 2 and 8 are written; any other kind returns without creating a writer.
     */
    static void writeShape(ShapeBase shape) throws Exception {
        ShapePropertyWriter writer;
        switch (shape.getShapeData().getShapeKind()) {
            case 0:
            case 2:
            case 8:
                writer = new ShapePropertyWriter(shape);
                writer.writeProperties(shape.getShapeAttrs());
                break;
        }
    }

    private void writeProperties(PropertySource attrs) throws Exception {
        ShapeProperties format;
        // Wrap type 0 marks key 4099 true.
        if (attrs.getWrapType() == 0) {
            attrs.set(4099, Boolean.TRUE);
        }
        // Every shape kind that reaches here must have shape data that is a ShapeProperties, or
        // this cast throws.
        format = (ShapeProperties) this.format;
        // Kinds 0 and 8 are treated as drawing shapes (cast to DmlShape); kind 2 is treated as a
        // picture (cast to BlipFill).
        switch (this.shape.getShapeData().getShapeKind()) {
            case 0:
            case 8:
                DmlShape drawingShape;
                TextFormat txBody;
                if ((txBody = (drawingShape = (DmlShape) format).getTxBody()) != null) {
                    VheaTable stylesMap = txBody.getParaProps().getSectionProperties();
                    // The level goes under key 133 by put when key 138 is absent and by set
                    // otherwise.
                    if (attrs.get(138) == null) {
                        attrs.put(133, stylesMap.getLevel());
                    } else {
                        attrs.set(133, stylesMap.getLevel());
                    }
                    
                    attrs.set(135, AutoShapeTypes.mapCapStyle(stylesMap.getStyleId()));
                    attrs.put(136, AutoShapeTypes.mapJustification(stylesMap.getOutlineLevel(), drawingShape.isRightToLeft()));
                    // This must run after the put on key 136 so that vertical text (a body vert
                    // type other than horz) overrides the mapped justification.
                    if (stylesMap.getStyleId() != 0) {
                        attrs.set(136, 4);
                    }
                    
                    // The four indent values go under keys 129 to 132.
                    attrs.put(129, stylesMap.getHangingIndent());
                    attrs.put(130, stylesMap.getLeftIndent());
                    attrs.put(131, stylesMap.getFirstLineIndent());
                    attrs.put(132, stylesMap.getRightIndent());
                    
                    ShapeContextBase container;
                    // Key 190 is set only when the table properties are a ShapeContextBase.
                    if ((container = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(stylesMap.getTableProps(), ShapeContextBase.class)) != null) {
                        attrs.set(190, Boolean.TRUE);
                    }
                }
                // Shadows are written for kinds 0 and 8 whether or not a text body exists.
                writeShadows(attrs, format);
                break;
            case 2:
                attrs.set(4155, 75);
                
                BlipFill fill;
                // The true flag sends picture image bytes to key 4102 instead of 4110 in
                // writePictureFill; it has no effect for other fill types.
                if ((fill = (BlipFill) this.format).getPictureData() != null) {
                    writeFillSource(attrs, (FormatSource) fill.getPictureData(), true);
                }
                
                break;
        }
        
        // Mode 255 is treated as unset and is not written.
        if (format.getBlackWhiteMode() != 255) {
            attrs.put(772, format.getBlackWhiteMode());
        }
        
        // The fill is written last, after outlines, flip and size.
        writeOutlines(attrs, format);
        writeFlipAndSize(attrs, format.getTransform());
        writeFillSource(attrs, format.getFillFormat(), false);
    }
    
    /**
     * Only effects with key 6 are handled, each as a ReflectionEffect; several such effects write
     * the same keys again, in list order.
     */
    private void writeShadows(PropertySource attrs, ShapeProperties format) {
        if (format.getShadowEnabled()) {
            Iterator<Effect> iterator = format.getEffectList().iterator();
            while (iterator.hasNext()) {
                Effect effect = iterator.next();
                switch (effect.getKey()) {
                    case 6:
                        writeShadowEffect(attrs, effect);
                        break;
                }
            }
        }
    }
    
    /**
     * Writes the same transform that ShadowTransform builds, but into numbered keys. The colour is
     * resolved against the document theme, and its alpha is stored separately under 516. For
     * example, alpha 128 gives 128/255 ≈ 0.502 before toFixed.
     */
    private void writeShadowEffect(PropertySource attrs, Effect effect) {
        ReflectionEffect shadow = (ReflectionEffect) effect;
        attrs.put(574, Boolean.TRUE);
        attrs.put(512, 2);
        com.drarorel.tika.asp.words.internal.Color2 color2 = shadow.getFill().resolve(this.shape.getDocument().getThemeOrNull(), null);
        attrs.put(516, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed((double) color2.getAlpha() / 255.0));
        attrs.put(513, new com.drarorel.tika.asp.words.internal.Color2(255, color2));
        // The int cast truncates toward zero, so a computed offset of 7.9 is stored as 7 and -7.9
        // as -7.
        attrs.put(517, (int) (shadow.getDistance() * Math.cos(shadow.getStartColor().getRadians())));
        attrs.put(518, (int) (shadow.getDistance() * Math.sin(shadow.getStartColor().getRadians())));
        attrs.put(521, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(shadow.getStartAlpha()));
        attrs.put(524, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(shadow.getEndAlpha()));
        attrs.put(523, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(Math.tan(shadow.getOuterColor().getRadians())));
        attrs.put(522, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(Math.tan(shadow.getInnerColor().getRadians())));
        
        // The X origin is the low 32 bits reinterpreted as float bits, as in ShadowTransform;
        // FixedPoint.getY supplies Y.
        long anchorOffset = AutoShapeTypes.getAnchorOffset(shadow.getAlignment());
        attrs.put(528, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed((double) Float.intBitsToFloat((int) anchorOffset)));
        attrs.put(529, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed((double) com.drarorel.tika.asp.words.internal.FixedPoint.getY(anchorOffset)));
        // Keys 525 and 526 carry the zeroed perspective terms.
        attrs.put(525, 0);
        attrs.put(526, 0);
    }
    
    /**
     * When the style line has no properties, key 508 is set false, but the shape's own line can
     * still turn it back on through writeLineStyle. With no style reference, only the shape's own
     * line is used.
     */
    private void writeOutlines(PropertySource attrs, ShapeProperties format) throws Exception {
        LineFormat format2;
        if (lookup != null) {
            if ((format2 = lookup.buildLine(resolver)).getPropertyCount() > 0) {
                writeLineStyle(attrs, format2);
            } else {
                attrs.set(508, Boolean.FALSE);
            }
        }
        
        if (format.getLineFormat().getPropertyCount() > 0) {
            writeLineStyle(attrs, format.getLineFormat());
        }
    }

    /**
     * Key 508 is set true first; writeFill may later remove it (kind 2 with a non-white solid
     * colour) or set it false (NoShading).
     */
    private void writeLineStyle(PropertySource attrs, LineFormat format) {
        attrs.set(508, Boolean.TRUE);
        
        // The width is written only when defined, and rounded to an int.
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(format.getWidthRaw())) {
            attrs.set(459, com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(format.getWidthRaw()));
        }
        
        // A dash type is written only for line fill type 1.
        switch (format.getFill().getType()) {
            case 1:
                attrs.put(462, ((LineDashStyle) format.getFill()).getDashType());
                break;
        }
        
        attrs.put(461, format.getCompound());
        attrs.put(505, format.getAlign());
        attrs.put(471, format.getCap());
        // The join is skipped when it is 255, or when it is 1 with a miter limit of 8.0. Join 1
        // with limit 4.0 is written; join 1 with limit 8.0 is not.
        if (format.getJoin() != 255 && (format.getJoin() != 1 || !com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(format.getMiterLimit(), 8.0))) {
            attrs.set(470, format.getJoin());
        }
        
        ArrowHead headArrow = format.getHeadArrow();
        ContentNode tailArrow = format.getTailArrow();
        // For these shape types the two arrowheads are written in swapped order.
        if (isConnectorType(this.format.getShapeType())) {
            // Keys 464, 467 and 466 receive the tail arrow here but the head arrow in the other
            // branch; 465, 469 and 468 get the other arrow.
            attrs.put(464, tailArrow.getType());
            attrs.put(467, tailArrow.getLength());
            attrs.put(466, tailArrow.getWidth());
            attrs.put(465, headArrow.getType());
            attrs.put(469, headArrow.getLength());
            attrs.put(468, headArrow.getWidth());
        } else {
            attrs.put(464, headArrow.getType());
            attrs.put(467, headArrow.getLength());
            attrs.put(466, headArrow.getWidth());
            attrs.put(465, tailArrow.getType());
            attrs.put(469, tailArrow.getLength());
            attrs.put(468, tailArrow.getWidth());
        }
        
        int length;
        // The miter limit is converted with toFixed and written only when the result is positive.
        if ((length = com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(format.getMiterLimit())) > 0) {
            attrs.set(460, length);
        }
        
        writeFill(attrs, (FormatSource) format.getProperty(9));
    }
    
    /**
     * Lists the shape type numbers whose arrowheads writeLineStyle swaps; every other number
     * returns false.
     */
    private static boolean isConnectorType(int shapeType) {
        switch (shapeType) {
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 61:
            case 62:
            case 63:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 106:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * A solid fill is written with the line keys. For kind 2 shapes whose colour is not opaque
     * white, the colour also becomes a border on keys 4106 to 4109 and key 508 is removed, so the
     * outline is carried by the borders. Every other solid fill returns before the NoShading
     * check.
     */
    private void writeFill(PropertySource attrs, FormatSource fill) {
        ShadingAdapter format;
        if ((format = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(fill, ShadingAdapter.class)) != null) {
            writeSolidFill(attrs, format, true);
            com.drarorel.tika.asp.words.internal.Color2 color2 = format.getStrategy().resolve(this.shape.getDocument().getThemeOrNull(), null);
            if (this.format.getShapeKind() != 2 || 
                com.drarorel.tika.asp.words.internal.Color2.areEqual(color2, com.drarorel.tika.asp.words.internal.Color2.fromArgb(255, 255, 255, 255))) {
                return;
            }
            Border border = new Border(1, 6, color2);
            attrs.set(4107, border);
            attrs.set(4109, border);
            attrs.set(4106, border);
            attrs.set(4108, border);
            attrs.remove(508);
        }
        
        NoShading format2;
        if ((format2 = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(fill, NoShading.class)) != null) {
            attrs.set(508, Boolean.FALSE);
        }
    }
    
    /**
     * Fill types outside 0, 1, 3, 4, 5 and 6 write nothing; type 3 only writes 443 false.
     */
    private void writeFillSource(PropertySource attrs, FormatSource fill, boolean isLine) throws Exception {
        FormatSource fillFormat;
        switch (fill.getFillType()) {
            case 0:
                writePictureFill(attrs, (DecorationFormat) fill, isLine);
                break;
            case 1:
                writeGradientFill(attrs, (GradientFillFormat) fill);
                break;
            case 3:
                attrs.put(443, Boolean.FALSE);
                break;
            case 4:
                writePatternFill(attrs, (PatternFillFormat) fill);
                break;
            case 5:
                writeSolidFill(attrs, (ShadingAdapter) fill, false);
                break;
            case 6:
                // Use the fill resolved from the style reference instead.
                if (this.lookup != null && (fillFormat = this.lookup.buildFill(this.resolver)).getFillType() != 3) {
                    writeFillSource(attrs, fillFormat, false);
                }
                break;
        }
    }
    
    /**
     * The flag selects the key set: 452, 448 and 449 for lines, or 384, 385 and 386 for fills.
     * Type 0 and the colour are always written, while opacity is written only when it is not
     * opaque.
     */
    private void writeSolidFill(PropertySource attrs, ShadingAdapter format, boolean isLine) {
        com.drarorel.tika.asp.words.internal.Color2 color2 = format.getStrategy().resolve(this.shape.getDocument().getThemeOrNull(), null);
        if (isLine) {
            attrs.put(452, 0);
            attrs.put(448, color2);
            writeOpacity(449, color2.getAlpha(), attrs);
        } else {
            attrs.put(384, 0);
            attrs.put(385, color2);
            writeOpacity(386, color2.getAlpha(), attrs);
        }
    }
    
    /**
     * Alpha 255 writes nothing; alpha 51 writes toFixed(0.2).
     */
    private static void writeOpacity(int key, int alpha, PropertySource attrs) {
        if (alpha < 255) {
            attrs.put(key, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed((double) alpha / 255.0));
        }
    }
    
    /**
     * The flag is true only for the kind 2 picture path. It moves the image bytes to 4102, skips
     * keys 441 and 384, and forces 442 false.
     */
    private static void writePictureFill(PropertySource attrs, DecorationFormat format, boolean isPicture) throws Exception {
        BlipData mInfo = format.getImage();
        if (mInfo.getImageBytes() != null) {
            attrs.put((isPicture ? 4102 : 4110), mInfo.getImageBytes());
        }
        
        if (!isPicture) {
            attrs.set(441, Boolean.TRUE);
            attrs.set(384, format.getStretch().getPriority());
        }
        
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(mInfo.getLink())) {
            attrs.put(4104, mInfo.getLink());
        }
        attrs.put(442, ((!isPicture && format.isOutlined())));
        
        RectTransform pictureOffset = format.getTransform();
        // The four transform values go under keys 256 to 259 in the order shown, each through
        // toFixed.
        attrs.put(258, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(pictureOffset.getScaleX()));
        attrs.put(256, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(pictureOffset.getOffsetY()));
        attrs.put(259, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(pictureOffset.getScaleY()));
        attrs.put(257, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(pictureOffset.getOffsetX()));
        
        if (mInfo.getAttributes().size() > 0) {
            BrightnessContrast bright;
            double getBrightness;
            double getContrast;
            Iterator<EffectNode> iterator = mInfo.getAttributes().iterator();
            while (iterator.hasNext()) {
                EffectNode effect = iterator.next();
                // Effect types 7 and 13 only set flags on 318 and 317. Type 15 converts brightness
                // and contrast with the ImageData helpers before toFixed.
                switch (effect.getType()) {
                    case 7:
                        attrs.put(318, Boolean.TRUE);
                        break;
                    case 13:
                        attrs.put(317, Boolean.TRUE);
                        break;
                    case 15:
                        bright = (BrightnessContrast) effect;
                        getBrightness = bright.getBrightness();
                        getContrast = bright.getContrast();
                        getBrightness = ImageData.percentToCentered(getBrightness);
                        getContrast = ImageData.percentToDoubleScale(getContrast);
                        attrs.put(265, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(getBrightness));
                        attrs.put(264, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(getContrast));
                        break;
                }
            }
        }
        
        DecorationStyleB mediumFill;
        // When the stretch is a DecorationStyleB, key 446 is set and its rectangle is rounded into
        // keys 401 to 404.
        if ((mediumFill = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(format.getStretch(), DecorationStyleB.class)) != null) {
            attrs.put(446, Boolean.TRUE);
            RectTransform decoration = mediumFill.getFill();
            attrs.put(401, com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(decoration.getScaleX()));
            attrs.put(402, com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(decoration.getOffsetY()));
            attrs.put(403, com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(decoration.getScaleY()));
            attrs.put(404, com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(decoration.getOffsetX()));
        }
    }
    
    /**
     * Gradient stops are converted against the document theme, and the single colour under 385 is
     * resolved through this writer's resolver. Key 384 is then overwritten according to the colour
     * model type.
     */
    private void writeGradientFill(PropertySource attrs, GradientFillFormat format) throws Exception {
        PathGeometry mColorMap;
        attrs.put(396, 100);
        attrs.put(407, AutoShapeTypes.toGradientStops(format.getStops(), this.shape.getDocument().getThemeOrNull()));
        
        attrs.put(442, format.isReversed());
        com.drarorel.tika.asp.words.internal.Color2 color2 = format.resolveColor(this.resolver);
        attrs.put(385, color2);
        writeOpacity(386, color2.getAlpha(), attrs);
        
        // A path model stores its path type in 384 and its rounded rectangle in 397 to 400.
        if ((mColorMap = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(format.getColorModel(), PathGeometry.class)) != null) {
            attrs.put(384, mColorMap.getPathType());
            
            RectTransform rect = mColorMap.getGuides();
            attrs.put(397, com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(rect.getScaleX()));
            attrs.put(398, com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(rect.getOffsetY()));
            attrs.put(400, com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(rect.getOffsetX()));
            attrs.put(399, com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(rect.getScaleY()));
        }
        
        LineConnection rectElem;
        if ((rectElem = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(format.getColorModel(), LineConnection.class)) != null) {
            int degrees;
            // The angle becomes 360 − angle + 90 before normalization; for 45 degrees that is 405.
            // A result of exactly 360 is not written.
            if ((degrees = (int) com.drarorel.tika.asp.words.internal.DoubleUtil.normalizeDegrees(360.0 - rectElem.getProperties().getDegrees() + 90.0)) != 360) {
                attrs.put(395, com.drarorel.tika.asp.words.internal.NodeUtils.toFixed((double) degrees));
            }
            
            // A linear model writes 7 to key 384 when scaled and 10 otherwise.
            attrs.put(384, (rectElem.isScaled() ? 7 : 10));
        }
    }
    
    /**
     * Pattern fill: type 1, background colour to 385, foreground colour to 387, both resolved
     * against the theme.
     */
    private void writePatternFill(PropertySource attrs, PatternFillFormat format) {
        attrs.put(384, 1);
        attrs.put(385, format.getBackgroundColor().resolve(this.shape.getDocument().getThemeOrNull(), null));
        attrs.put(387, format.getForegroundColor().resolve(this.shape.getDocument().getThemeOrNull(), null));
    }
    
    private static void writeFlipAndSize(PropertySource attrs, ShapeTransform format) {
        attrs.put(4096, format.getFlipOrientation());
        
        int degrees = com.drarorel.tika.asp.words.internal.NodeUtils.toFixed(format.getRotation().getDegrees());
        // With flip orientation 1 the angle is mirrored and shifted left 16 bits. For example, a
        // rotation of 30 gives 330, then 330 << 16 = 21626880. Otherwise the angle only goes
        // through toFixed.
        if (format.getFlipOrientation() == 1) {
            degrees = (int) com.drarorel.tika.asp.words.internal.DoubleUtil.normalizeDegrees(360.0 - format.getRotation().getDegrees());
            degrees = degrees << 16;
            degrees = com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(degrees);
        }
        attrs.put(4, degrees);
        
        attrs.put(260, format.getWidth());
        attrs.put(261, format.getHeight());
    }
    
    /**
     * Joins the null style-sheet holder, a DocumentContext for the shape's document, and the style
     * reference, which may be null.
     */
    private RenderContext2 createResolver() {
        NullResolver nullResolver = new NullResolver();
        RenderContext2 context;
        return context = new RenderContext2(nullResolver, new DocumentContext(this.shape.getDocument(), null), this.lookup);
    }
}
