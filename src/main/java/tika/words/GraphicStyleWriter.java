/*
 * Builds the ODF style:graphic-properties element for one shape. write() starts a fresh FrameState
 * and fills it in three passes: base and stroke defaults, then each non-null shape attribute
 * through applyProperty, then derived defaults for fill, arrows, dash, crop, position, wrap, flow
 * and gradient. writeGraphicProperties then turns that state into attributes.
 * FrameState.propertyCount counts the settings taken, and the element is skipped when the count is
 * zero or less. Dash styles and gradients are also added to the context's char and list style
 * collections, and counters kept by the context are advanced to name them.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class GraphicStyleWriter {

    /**
     * State collected for the shape being written; write() replaces it on every call, and setProps
     * lets a caller supply one directly.
     */
    private FrameState props;
    private ExportContext context;

    GraphicStyleWriter(ExportContext context) {
        this.context = context;
    }

    /**
     * Collection must finish before writing, because the write step only reads props; the inline
     * flag only decides whether position attributes are written.
     */
    final void write(ShapeBase shape) throws Exception {
        props = new FrameState();
        collectProperties(shape);
        writeGraphicProperties(shape.isInline());
    }

    /**
     * Can also be called after setProps without collectProperties, in which case only the given
     * state's values are emitted.
     */
    final void writeGraphicProperties(boolean isInline) {
        // A non-positive count means nothing was taken from the shape or its defaults, so no empty
        // element is opened.
        if (props.propertyCount <= 0)
            return;

        XmlWriter2 writer = context.getXmlWriter();
        writer.startElement("style:graphic-properties");

        writeMarkers();
        writeStroke();
        writeFill();

        writer.writeAttribute("draw:luminance", props.luminance);
        writer.writeAttribute("draw:contrast", props.contrast);
        writer.writeAttribute("draw:color-mode", props.colorMode);

        writeBorders();
        writePosition(isInline);

        writer.writeAttribute("fo:clip", props.clip);
        writer.writeAttribute("style:flow-with-text", props.flowWithText);
        writer.writeAttribute("style:wrap", props.wrap);
        writer.writeAttribute("style:run-through", props.runThrough);
        writer.writeAttribute("fo:wrap-option", props.wrapOption);
        // One flag drives both auto-grow attributes, so height and width always get the same
        // value.
        writer.writeAttribute("draw:auto-grow-height", props.autoGrow ? "true" : "false");
        writer.writeAttribute("draw:auto-grow-width", props.autoGrow ? "true" : "false");

        writer.endElementNamed("style:graphic-properties");
    }

    /**
     * Writes fill, shadow, opacity and colour attributes; solid-fill attributes are left out for
     * gradient fills, because the gradient's own colours are registered separately by
     * applyGradient.
     */
    private void writeFill() {
        XmlWriter2 writer = context.getXmlWriter();

        // An unfilled shape always gets "none" here, even when a fill type was read; for example,
        // fillType "gradient" with filled false writes "none".
        writer.writeAttribute("draw:fill", props.filled ? props.fillType : "none");
        writer.writeAttribute("draw:fill-gradient-name", props.fillGradientName);

        writeShadow();

        if (!"gradient".equals(props.fillType)) {
            writer.writeAttribute("draw:opacity", props.opacity);
            // The background-transparency attribute is omitted when the save options request
            // strict schema 1.1.
            if (!context.getSaveOptions().isStrictSchema11()) {
                writer.writeAttribute("style:background-transparency", props.backgroundTransparency);
            }

            // Fill and background colours are written only for filled shapes; applyFillDefaults
            // has already replaced empty values with white for those.
            if (props.filled) {
                writer.writeAttribute("draw:fill-color", props.fillColor);
                writer.writeAttribute("fo:background-color", props.getBackgroundColor());
            }
        }

        writer.writeAttribute("draw:secondary-fill-color", props.secondaryFillColor);
    }

    /**
     * Inline shapes are placed by the text flow, so no horizontal or vertical position is written
     * for them.
     */
    private void writePosition(boolean isInline) {
        if (isInline)
            return;

        XmlWriter2 writer = context.getXmlWriter();
        writer.writeAttribute("style:horizontal-pos", props.horizontalPos);
        writer.writeAttribute("style:horizontal-rel", props.horizontalRel);
        writer.writeAttribute("style:vertical-pos", props.verticalPos);
        writer.writeAttribute("style:vertical-rel", props.verticalRel);
    }

    private void writeShadow() {
        XmlWriter2 writer = context.getXmlWriter();
        writer.writeAttribute("draw:shadow-color", props.shadowColor);
        writer.writeAttribute("draw:shadow", props.shadow);
        writer.writeAttribute("draw:shadow-opacity", props.shadowOpacity);
        writer.writeAttribute("draw:shadow-offset-x", props.shadowOffsetX);
        writer.writeAttribute("draw:shadow-offset-y", props.shadowOffsetY);
    }

    /**
     * Stroke attributes come from applyStrokeDefaults, applyDashFlag, createDashStyle and
     * properties 448, 449 and 459.
     */
    private void writeStroke() {
        XmlWriter2 writer = context.getXmlWriter();
        writer.writeAttribute("draw:stroke", props.stroke);
        writer.writeAttribute("draw:stroke-dash", props.strokeDash);
        writer.writeAttribute("svg:stroke-width", props.strokeWidth);

        // A null stroke also passes this test, so the colour is held back only when the stroke is
        // explicitly "none".
        if (!"none".equals(props.stroke)) {
            writer.writeAttribute("svg:stroke-color", props.strokeColor);
        }

        writer.writeAttribute("svg:stroke-opacity", props.strokeOpacity);
    }

    private void writeMarkers() {
        XmlWriter2 writer = context.getXmlWriter();
        writer.writeAttribute("draw:marker-start-width", props.markerStartWidth);
        writer.writeAttribute("draw:marker-end-width", props.markerEndWidth);
        writer.writeAttribute("draw:marker-start", props.markerStart);
        writer.writeAttribute("draw:marker-end", props.markerEnd);
    }

    /**
     * Order matters: base and stroke defaults first, so attribute values can override them;
     * derived defaults last, because they read what the attributes set.
     */
    private void collectProperties(ShapeBase shape) throws Exception {
        applyBaseDefaults(shape);

        PropertySource attrs = shape.getShapeAttrs();
        applyStrokeDefaults(shape, attrs);

        // Only properties that applyProperty accepts raise the count; null values are skipped
        // without being counted.
        for (int i = 0; i < attrs.getCount(); ++i) {
            Object value = attrs.getValueAt(i);
            if (value == null)
                continue;

            int propId = attrs.getIdAt(i);
            if (applyProperty(shape, propId, value)) {
                props.propertyCount++;
            }
        }

        applyDefaults(shape, attrs);
    }

    /**
     * Each side's padding, border, margin and line width is written first, then the attributes
     * shared by all borders.
     */
    private void writeBorders() {
        writeSide("top");
        writeSide("bottom");
        writeSide("left");
        writeSide("right");
        context.writeCommonBorderAttributes(props.getBorders());
    }

    /**
     * Attribute names are built from the side name; for example, "top" gives fo:padding-top,
     * fo:border-top and fo:margin-top.
     */
    private void writeSide(String side) {
        XmlWriter2 writer = context.getXmlWriter();
        writer.writeAttribute(MessageFormatter.format("fo:padding-{0}", side), getPadding(side));
        writer.writeAttribute(MessageFormatter.format("fo:border-{0}", side), getBorder(side));
        writer.writeAttribute(MessageFormatter.format("fo:margin-{0}", side), getMargin(side));
        context.writeBorderLineWidth(props.getBorders(), side);
    }

    /**
     * A border distance greater than zero takes precedence over the side spacing from properties
     * 129 to 132; when neither is present the result is null.
     */
    private String getPadding(String side) {
        Border border = props.getBorders().getBorder(side);
        if (border != null && border.getDistanceRaw() > 0) {
            return context.formatDistance(border.getDistanceRaw());
        }

        int value = props.getSpaceForSide(side);
        // Integer.MIN_VALUE is the value FrameState returns for a side with no spacing set.
        if (value != Integer.MIN_VALUE) {
            return context.formatTwips(value);
        }

        return null;
    }

    /**
     * Margins come from the side widths set by properties 900 to 903; an unset width, read back as
     * Integer.MIN_VALUE, yields null.
     */
    private String getMargin(String side) {
        int value = props.getWidthForSide(side);
        if (value == Integer.MIN_VALUE) {
            return null;
        }

        // The raw width is divided by 12700 before formatting; for example, 25400 becomes 2.0
        // passed to formatDistance.
        return context.formatDistance(value / 12700.0);
    }

    /**
     * Chooses the first rule that applies: stroke colour plus width, then a visible border, then a
     * fixed black line when a stroke exists, then colour only, then stroke "none" or "solid".
     * Nothing is returned without a style name.
     */
    private String getBorder(String side) {
        if (!props.hasStyleName()) {
            return null;
        }

        Border border = props.getBorders().getBorder(side);

        if (hasStrokeColor() && hasStrokeWidth()) {
            // With no border, or a border whose line style is 0, the stroke is written as solid;
            // for example, "#ff0000" and a width string "0.05cm" give "#ff0000 0.05cm solid".
            if (border == null || border.getLineStyle() == 0) {
                return MessageFormatter.format("{0} {1} solid",
                    props.strokeColor,
                    props.strokeWidth);
            }

            return MessageFormatter.format("{0} {1} {2}",
                new Object[] {
                    props.strokeColor,
                    props.strokeWidth,
                    ValueParser.toBorderStyleName(border.getLineStyle())});
        }

        // Reached only when colour and width are not both set, so hasBorderStyle below is true
        // when just one of them is.
        if (border != null) {
            if (BorderGroup.isBorderVisible(border))
                return context.formatBorder(border);

            if (hasBorderStyle() && "solid".equals(props.stroke)) {
                return MessageFormatter.format("#000000 {0} solid",
                    context.formatMeasure(10));
            }
        }

        // A colour without a usable width gets the fixed measure 50; for example, "#00ff00" gives
        // "#00ff00 " followed by formatMeasure(50) and " solid".
        if (hasStrokeColor()) {
            int defaultStroke = 50;
            String width = context.formatMeasure(defaultStroke);
            return MessageFormatter.format("{0} {1} solid", props.strokeColor, width);
        }

        if ("none".equals(props.stroke)) {
            return "none";
        }

        // A solid stroke with no colour falls back to black with the fixed measure 10.
        if ("solid".equals(props.stroke)) {
            return MessageFormatter.format("#000000 {0} solid",
                context.formatMeasure(10));
        }

        return null;
    }

    /**
     * Sets the starting stroke before any attribute is read: "none" unless the shape is a Shape
     * that is stroked and has no auto image size. For floating non-picture shapes, flag 508 can
     * then switch it to "solid".
     */
    private void applyStrokeDefaults(ShapeBase shape, PropertySource attrs) throws Exception {
        boolean hasFill = false;

        Shape floatingShape = CollectionUtil.castOrNull(shape, Shape.class);
        if (floatingShape != null) {
            hasFill = floatingShape.getStroked() && !floatingShape.hasAutoImageSize();
        }

        if (!hasFill) {
            props.stroke = "none";
        }

        if (shape.isFloatingNonPicture()) {
            // When the flag is false, the stroke keeps whatever the first step gave it, which may
            // be "none" or still unset.
            hasFill = (Boolean)attrs.getFlag(508);
            if (hasFill)
                props.stroke = "solid";
        }
    }

    /**
     * Runs after all attributes are read; each step depends on values the loop may have set, such
     * as filled, the markers, dashStyle, the crop fractions, wrapType and fillType.
     */
    private void applyDefaults(ShapeBase shape, PropertySource attrs) throws Exception {
        applyFillDefaults();
        applyArrows(attrs);
        applyDashStyle(shape);
        applyCrop(shape);
        applyPositionDefaults();
        applyWrap(shape);
        applyDefaultFlow();
        // The gradient step comes last because it reads fillType and the colours gathered by
        // properties 384 to 412.
        applyGradient();
    }

    /**
     * Seeds run-through as foreground; property 954 can later change it to background.
     */
    private void applyBaseDefaults(ShapeBase shape) {
        props.runThrough = "foreground";

        if (isWrappable(shape)) {
            props.wrapOption = "wrap";
        }

        // Images start unfilled; a later property 385 or 443 can still turn fill back on.
        if (shape.isImage()) {
            props.filled = false;
        }
    }

    /**
     * Returns true when the value was taken, which makes collectProperties raise propertyCount.
     * Ids that go unhandled, or that the warning list reports, return false and are not counted.
     */
    private boolean applyProperty(ShapeBase shape, int propId, Object value) {
        PropertySource attrs = shape.getShapeAttrs();
        ShapeColors gradient = props.colors;

        // FrameState gets the first chance at each id; ids it accepts never reach the switch
        // below.
        if (props.setDefault(propId, value)) {
            return true;
        }

        switch (propId) {
            // Properties that are not exported for shapes are reported and skipped.
            case 118: case 119: case 120: case 121: case 122: case 123: case 124: case 125:
            case 126: case 127: case 128: case 134: case 135: case 137: case 138: case 139:
            case 140: case 141: case 142: case 187: case 188: case 189: case 191: case 193:
            case 194: case 195: case 196: case 197: case 198: case 240: case 242: case 243:
            case 244: case 245: case 246: case 247: case 248: case 249: case 250: case 251:
            case 252: case 253: case 254: case 255: case 260: case 261: case 263: case 266:
            case 267: case 268: case 269: case 270: case 277: case 279: case 282: case 283:
            case 284: case 285: case 286: case 287: case 313: case 316: case 319: case 339:
            case 340: case 378: case 379: case 381: case 382: case 383: case 389: case 391:
            case 392: case 394: case 400: case 401: case 402: case 403: case 404: case 405:
            case 406: case 408: case 409: case 410: case 411: case 414: case 415: case 416:
            case 417: case 418: case 419: case 420: case 421: case 422: case 423: case 441:
            case 444: case 445: case 446: case 447: case 450: case 451: case 452: case 454:
            case 455: case 456: case 457: case 458: case 460: case 461: case 463: case 470:
            case 473: case 474: case 475: case 476: case 477: case 478: case 479: case 480:
            case 481: case 482: case 503: case 504: case 505: case 506: case 507: case 509:
            case 510: case 511: case 512: case 514: case 515: case 519: case 520: case 521:
            case 522: case 523: case 524: case 525: case 526: case 527: case 528: case 529:
            case 530: case 531: case 532: case 533: case 534: case 535: case 536: case 537:
            case 538: case 539: case 575: case 576: case 577: case 578: case 579: case 580:
            case 581: case 582: case 583: case 584: case 585: case 586: case 587: case 639:
            case 643: case 646: case 648: case 649: case 650: case 651: case 652: case 653:
            case 663: case 666: case 702: case 706: case 707: case 708: case 709: case 714:
            case 763: case 772: case 773: case 774: case 777: case 778: case 779: case 780:
            case 822: case 823: case 824: case 825: case 826: case 827: case 828: case 829:
            case 830: case 832: case 833: case 834: case 835: case 836: case 837: case 889:
            case 890: case 891: case 892: case 893: case 894: case 895: case 896: case 899:
            case 904: case 909: case 915: case 916: case 917: case 918: case 920: case 921:
            case 922: case 923: case 924: case 925: case 926: case 937: case 938: case 944:
            case 945: case 946: case 947: case 948: case 949: case 950: case 951: case 953:
            case 955: case 956: case 957: case 958: case 959: case 1087: case 1280: case 1281:
            case 1282: case 1283: case 1284: case 1285: case 1286: case 1287: case 1288: case 1289:
            case 1340: case 1341: case 1342: case 1343: case 1728: case 1729: case 1730: case 1790:
            case 1791: case 1792: case 1855: case 1921: case 1922: case 1923: case 1924: case 1925:
            case 1926: case 1927: case 1928: case 1980: case 1981: case 1982: case 1983: case 1984:
            case 1985: case 1986: case 1987: case 1988: case 1989: case 1990: case 1991: case 4099:
            case 4103: case 4110: case 4111: case 4115: case 4116: case 4117: case 4118: case 4119:
            case 4121: case 4122: case 4124: case 4131: case 4140: case 4141: case 4142: case 4143:
            case 4144: case 4145: case 4146: case 4147: case 4148: case 4149:
                context.warnFormatting(propId, "shape", true, false);
                return false;

            // A zero spacing is ignored but still counted, unlike the width cases 900 to 903,
            // which return false for zero.
            case 129:
                if (((Integer)value).intValue() != 0) {
                    props.setLeftSpace((Integer)value);
                }
                return true;

            case 130:
                if (((Integer)value).intValue() != 0) {
                    props.setTopSpace((Integer)value);
                }
                return true;

            case 131:
                if (((Integer)value).intValue() != 0) {
                    props.setRightSpace((Integer)value);
                }
                return true;

            case 132:
                if (((Integer)value).intValue() != 0) {
                    props.setBottomSpace((Integer)value);
                }
                return true;

            case 133:
                applyWrapOption(value);
                return true;

            // The same auto-grow flag later drives both the width and the height attributes.
            case 190:
                props.autoGrow = (Boolean)value;
                return true;

            // Crop values are divided by 65536 into fractions; for example, 32768 gives 0.5, and
            // applyCrop later scales that by the image size.
            case 256:
                props.cropTop = ((Integer)value).intValue() / 65536.0;
                return true;

            case 257:
                props.cropBottom = ((Integer)value).intValue() / 65536.0;
                return true;

            case 258:
                props.cropLeft = ((Integer)value).intValue() / 65536.0;
                return true;

            case 259:
                props.cropRight = ((Integer)value).intValue() / 65536.0;
                return true;

            case 264:
                props.contrast = FieldUtils.percentFromFixed((Integer)value);
                return true;

            case 265:
                props.luminance = FieldUtils.twiceToPercent((Integer)value);
                return true;

            // applyColorMode undoes the count when the flag is false, so a false flag leaves
            // propertyCount unchanged overall.
            case 317:
                applyColorMode(value, "greyscale");
                return true;

            case 318:
                applyColorMode(value, "mono");
                return true;

            // Fill type 3 is not stored when the export mode is 0, but the gradient title is set
            // from the fill type in every case.
            case 384:
                int fillType = ((Integer)value).intValue();
                if (context.getExportMode() != 0
                 || fillType != 3) {
                    props.fillType = ValueParser.toFillTypeName(fillType);
                }
                gradient.setTitle(ValueParser.toTitleName(fillType));
                return true;

            // A background colour sets the fill colour too and switches filling on, even if an
            // earlier attribute had switched it off.
            case 385:
                props.setBackgroundColor(FieldUtils.colorToHex((ColorValue)value));
                props.fillColor = props.getBackgroundColor();
                gradient.setBackgroundColor(props.getBackgroundColor());
                props.filled = true;
                return true;

            // One value gives both the opacity and its inverted transparency; the opacity string
            // is also stored as the gradient's highlight colour.
            case 386:
                props.opacity = FieldUtils.toPercentString((Integer)value);
                props.backgroundTransparency = FieldUtils.toInvertedPercentString((Integer)value);
                gradient.setHighlightColor(props.opacity);
                return true;

            case 387:
                gradient.setBorderColor(FieldUtils.colorToHex((ColorValue)value));
                return true;

            case 388:
                gradient.setLinkColor(FieldUtils.toPercentString((Integer)value));
                return true;

            // The angle is kept in props because isGradientRange later tests whether it is
            // negative.
            case 395:
                props.shadowAngle = ((Integer)value).intValue();
                gradient.setShadowColor(FieldUtils.angleToString(props.shadowAngle));
                return true;

            // hasGradientOffset records that the offset really came from the shape;
            // isGradientRange uses it alongside the angle test.
            case 396:
                props.hasGradientOffset = true;
                props.gradientOffset = ((Integer)value).intValue();
                return true;

            case 397:
                gradient.setFillColor(FieldUtils.fixedToPercent((Integer)value));
                return true;

            case 398:
                gradient.setStrokeColor(FieldUtils.fixedToPercent((Integer)value));
                return true;

            // The first two bindings become the gradient colours only when more than two are given
            // and the shape is not WordArt; the property is still reported and left uncounted.
            case 407:
                BindingPair[] colors = (BindingPair[])value;
                if (!shape.isWordArt() && colors.length > 2) {
                    gradient.setBackgroundColor(FieldUtils.colorToHex(colors[0].binding));
                    gradient.setBorderColor(FieldUtils.colorToHex(colors[1].binding));
                }
                context.warnFormatting(propId, "shape", true, false);
                return false;

            // swapColors is true only for this one exact value, and later chooses which
            // replacement mapGradientColor returns.
            case 412:
                props.swapColors = ((Integer)value).intValue() == 1073741835;
                return true;

            // When fill is switched off for shape type 202, or for type 1 with child nodes,
            // opacity is forced to the 0 percentage and transparency to its inverse.
            case 443:
                props.filled = (Boolean)value;
                if (!props.filled) {
                    if (shape.getShapeType() == 202
                     || (shape.getShapeType() == 1 && shape.hasChildNodes())) {
                        props.opacity = FieldUtils.toPercentString(0);
                        props.backgroundTransparency = FieldUtils.toInvertedPercentString(0);
                    }
                }
                return true;

            case 448:
                applyStrokeColor(value);
                return true;

            case 449:
                props.strokeOpacity = FieldUtils.toPercentString((Integer)value);
                return true;

            // The width is formatted from twips; hasStrokeWidth later treats a result equal to the
            // zero measure as no width.
            case 459:
                props.strokeWidth = context.formatTwips((Integer)value);
                return true;

            // A non-zero dash value also sets the stroke to "dash" and the stroke-dash name inside
            // createDashStyle.
            case 462:
                props.dashStyle = createDashStyle(shape, value);
                return true;

            // Marker names are registered through the context; applyArrows sizes them only when
            // the name is non-empty.
            case 464:
                props.markerStart = context.registerStyleName(attrs, (Integer)value, true);
                return true;

            case 465:
                props.markerEnd = context.registerStyleName(attrs, (Integer)value, false);
                return true;

            // Arrow sizes are only stored here; buildArrow turns them into widths after all
            // attributes are read.
            case 466:
                props.arrowStartSize = ((Integer)value).intValue();
                return true;

            case 468:
                props.arrowEndSize = ((Integer)value).intValue();
                return true;

            // The cap is read back from the shape's option value for id 471 instead of from value;
            // 0 gives "round", and anything else gives "rect".
            case 471:
                int capNum = ((Integer)shape.getShapeAttrs().getOptionValue(471)).intValue();
                props.dashCap = capNum == 0 ? "round" : "rect";
                return true;

            case 508:
                applyDashFlag(value);
                return true;

            case 513:
                props.shadowColor = FieldUtils.colorToHex((ColorValue)value);
                return true;

            case 516:
                props.shadowOpacity = FieldUtils.toPercentString((Integer)value);
                return true;

            case 517:
                props.shadowOffsetX = context.formatTwips((Integer)value);
                return true;

            case 518:
                props.shadowOffsetY = context.formatTwips((Integer)value);
                return true;

            case 574:
                props.shadow = ((Boolean)value).booleanValue() ? "visible" : "hidden";
                return true;

            case 647:
                props.secondaryFillColor = FieldUtils.colorToHex((ColorValue)value);
                return true;

            // A zero width returns false, so it is neither stored nor counted, and getMargin then
            // sees no width for that side.
            case 900:
                if (((Integer)value).intValue() != 0) {
                    props.setLeftWidth((Integer)value);
                    return true;
                }
                return false;

            case 901:
                if (((Integer)value).intValue() != 0) {
                    props.setTopWidth((Integer)value);
                    return true;
                }
                return false;

            case 902:
                if (((Integer)value).intValue() != 0) {
                    props.setRightWidth((Integer)value);
                    return true;
                }
                return false;

            case 903:
                if (((Integer)value).intValue() != 0) {
                    props.setBottomWidth((Integer)value);
                    return true;
                }
                return false;

            case 911:
                props.horizontalPos = ValueParser.horizontalPos((Integer)value);
                return true;

            case 912:
                props.horizontalRel = ValueParser.horizontalRel((Integer)value);
                return true;

            case 913:
                int verticalPos = ((Integer)value).intValue();
                props.verticalPos = ValueParser.verticalPos(verticalPos);
                return true;

            case 914:
                props.verticalRel = ValueParser.verticalRel((Integer)value);
                return true;

            // A true flag places the shape in the background; otherwise it stays in the
            // foreground.
            case 954:
                props.runThrough = ((Boolean)value).booleanValue() ? "background" : "foreground";
                return true;

            // Wrap type and side are combined later by ValueParser.toWrapMode in applyWrap.
            case 4097:
                props.wrapType = ((Integer)value).intValue();
                return true;

            case 4098:
                props.wrapSide = ((Integer)value).intValue();
                return true;
        }

        // Ids not listed in the switch are dropped without a warning and are not counted.
        return false;
    }

    /**
     * When the flag is false the count is lowered here, and collectProperties raises it again, so
     * the net change is zero.
     */
    private void applyColorMode(Object value, String mode) {
        if ((Boolean)value) {
            props.colorMode = mode;
        }
        else {
            props.propertyCount--;
        }
    }

    /**
     * An existing dash stroke wins: the flag is ignored and the count is lowered to cancel the
     * increment that follows.
     */
    private void applyDashFlag(Object value) {
        if (!"dash".equals(props.stroke)) {
            props.stroke = ((Boolean)value).booleanValue() ? "solid" : "none";
            return;
        }

        props.propertyCount--;
    }

    /**
     * Supplies "false" for flow-with-text only when nothing set it, and counts it as a taken
     * setting.
     */
    private void applyDefaultFlow() {
        if (props.flowWithText != null) {
            return;
        }

        props.flowWithText = "false";
        props.propertyCount++;
    }

    /**
     * A null wrap mode is left out of the count, so nothing is added for it.
     */
    private void applyWrap(ShapeBase shape) {
        props.wrap = ValueParser.toWrapMode(props.wrapType, props.wrapSide, shape);
        if (props.wrap != null)
            props.propertyCount++;
    }

    /**
     * A missing vertical position, or a line-relative one, is replaced by "from-top", but only a
     * missing one raises the count. A from-top position with no relation then gets "paragraph".
     */
    private void applyPositionDefaults() {
        if (props.verticalPos == null
         || "line".equals(props.verticalRel)) {
            if (props.verticalPos == null) {
                props.propertyCount++;
            }

            props.verticalPos = "from-top";
        }

        // This runs after the replacement above, so a position that was null now takes this branch
        // when no relation is set.
        if ("from-top".equals(props.verticalPos) && !StringUtil.isNotEmpty(props.verticalRel)) {
            props.verticalRel = "paragraph";
        }

        // A missing horizontal position defaults to "from-left" and is counted.
        if (props.horizontalPos != null) {
            return;
        }

        props.horizontalPos = "from-left";
        props.propertyCount++;
    }

    /**
     * Only filled shapes get defaults, and an empty fill or background colour becomes white.
     */
    private void applyFillDefaults() {
        if (!props.filled)
            return;

        if (!StringUtil.isNotEmpty(props.fillColor)) {
            props.fillColor = "#ffffff";
        }

        if (!StringUtil.isNotEmpty(props.getBackgroundColor())) {
            props.setBackgroundColor("#ffffff");
        }
    }

    /**
     * Runs after all attributes, so the marker names and arrow sizes from ids 464 to 468 are both
     * known whatever order they were read in.
     */
    private void applyArrows(PropertySource attrs) {
        if (StringUtil.isNotEmpty(props.markerStart)) {
            props.markerStartWidth = buildArrow(attrs, props.arrowStartSize, true);
        }

        if (StringUtil.isNotEmpty(props.markerEnd)) {
            props.markerEndWidth = buildArrow(attrs, props.arrowEndSize, false);
        }
    }

    /**
     * Dash styles are registered only for shapes in the main story; for other shapes the style
     * built by createDashStyle stays unregistered.
     */
    private void applyDashStyle(ShapeBase shape) {
        FormatStyle style = props.dashStyle;
        if (style == null || !ExportContext.isInMainStory(shape)) {
            return;
        }

        // The cap chosen by property 471 is stored on the style, or null if that property was
        // absent.
        style.setDataStyleName(props.dashCap);

        // The lookup by name keeps the collection free of duplicates when several shapes produce a
        // style with the same name.
        FormatStyle existingStyle = context.getCharStyles().findStyle(style.getName(), null, false, false);
        if (existingStyle == null) {
            context.getCharStyles().addStyle(style, false, false);
        }
    }

    /**
     * Only 2 and 0 change the option; any other value keeps the earlier one, such as the "wrap"
     * set in applyBaseDefaults.
     */
    private void applyWrapOption(Object value) {
        int wrapType = ((Integer)value).intValue();
        if (wrapType == 2) {
            props.wrapOption = "no-wrap";
        }

        if (wrapType == 0) {
            props.wrapOption = "wrap";
        }
    }

    /**
     * A dash value of 0 means no dash, so null is returned and the stroke is left unchanged.
     */
    private FormatStyle createDashStyle(ShapeBase shape, Object value) {
        int dashStyle = ((Integer)value).intValue();
        if (dashStyle == 0) {
            return null;
        }

        int styleIndex;
        // Main-story shapes use the next char-style index. Other shapes use the context's comment
        // counter, which is advanced so the next call gets a new index.
        if (ExportContext.isInMainStory(shape)) {
            styleIndex = context.getCharStyles().nextIndex();
        }
        else {
            styleIndex = context.getCommentCount();
            context.setCommentCount(context.getCommentCount() + 1);
        }

        FormatStyle style = ValueParser.createFormat(shape, styleIndex);
        props.strokeDash = style.getName();
        props.stroke = "dash";
        return style;
    }

    /**
     * An empty or transparent colour is replaced by ColorValue.DEFAULT before conversion to hex.
     */
    private void applyStrokeColor(Object value) {
        ColorValue strokeColor = (ColorValue)value;
        if (strokeColor.isEmpty()
         || ColorValue.isSameColor(strokeColor, ColorValue.TRANSPARENT)) {
            strokeColor = ColorValue.DEFAULT;
        }

        props.strokeColor = FieldUtils.colorToHex(strokeColor);
    }

    /**
     * Returns true only for shapes that have nested shape children or are WordArt, and that are
     * not groups.
     */
    private static boolean isWrappable(ShapeBase shape) {
        if (!(shape.hasNestedShapeChildren() || shape.isWordArt()) || shape.isGroup()) {
            return false;
        }

        return true;
    }

    /**
     * Only gradient fills get a gradient style: it is named from the context's note counter,
     * registered in the list styles, and then its colours are adjusted.
     */
    private void applyGradient() {
        ShapeColors gradient = props.colors;
        if (!"gradient".equals(props.fillType)) {
            return;
        }

        // The counter is advanced right after use, so each gradient gets a distinct name; for
        // example, a counter of 3 gives "G" followed by "3".
        gradient.setName(MessageFormatter.format("G{0}", NumberParser.formatNumber(context.getNoteCount())));

        context.setNoteCount(context.getNoteCount() + 1);
        props.fillGradientName = gradient.getName();
        // Adjustments after registration change the same gradient object the steps below work on.
        context.getListStyles().addStyle(gradient, false, false);

        swapGradientColors(gradient);
        adjustLinearGradient(gradient);

        gradient.setBackgroundColor(mapGradientColor(gradient.getBackgroundColor(), props.swapColors));
        gradient.setBorderColor(mapGradientColor(gradient.getBorderColor(), props.swapColors));
    }

    /**
     * Swaps the background and border colours for square gradients with a positive offset, or for
     * any gradient whose offset is exactly -100.
     */
    private void swapGradientColors(ShapeColors gradient) {
        if (isSquareGradient(gradient.getTitle(), props.gradientOffset)) {
            String borderColor = gradient.getBackgroundColor();
            gradient.setBackgroundColor(gradient.getBorderColor());
            gradient.setBorderColor(borderColor);
        }
    }

    /**
     * Applies only to linear gradients. An offset that is not a multiple of 100 turns it axial,
     * and an offset in range also swaps both colour pairs.
     */
    private void adjustLinearGradient(ShapeColors gradient) {
        if (!"linear".equals(gradient.getTitle()))
            return;

        // For example, an offset of 50 gives "axial", while 0 or -100 keeps "linear"; the code
        // continues after the title changes.
        if (props.gradientOffset % 100 != 0) {
            gradient.setTitle("axial");
        }

        // With offset 50 and a shadow angle of 0, the range test passes, so both pairs below are
        // swapped.
        if (!isGradientRange(props.gradientOffset)) {
            return;
        }

        String swap = gradient.getBackgroundColor();
        gradient.setBackgroundColor(gradient.getBorderColor());
        gradient.setBorderColor(swap);

        swap = gradient.getHighlightColor();
        gradient.setHighlightColor(gradient.getLinkColor());
        gradient.setLinkColor(swap);
    }

    /**
     * True for offsets from 0 to 99 when the angle is not negative or no offset was read; for
     * example, offset 30 with angle -90 and a read offset gives false.
     */
    private boolean isGradientRange(int gradientOffset) {
        return gradientOffset >= 0
            && gradientOffset < 100
            && (props.shadowAngle >= 0 || !props.hasGradientOffset);
    }

    /**
     * The && binds tighter than ||, so an offset of -100 matches whatever the title is.
     */
    private static boolean isSquareGradient(String title, int gradientOffset) {
        if ("square".equals(title)
         && gradientOffset > 0
         || gradientOffset == -100) {
            return true;
        }

        return false;
    }

    /**
     * Only this exact colour string is replaced, by one of two fixed colours depending on
     * swapColors; all other values pass through unchanged.
     */
    private static String mapGradientColor(String gradientColor, boolean swapColors) {
        if ("#eff00266".equals(gradientColor)) {
            if (swapColors) {
                return "#ff9999";
            }

            return "#fbd8bb";
        }

        return gradientColor;
    }

    /**
     * Clipping is computed only for top-level Shape instances with an auto image size and a valid
     * image size, and only when isCropEmpty returns false.
     */
    private void applyCrop(ShapeBase shape) throws Exception {
        if (!shape.isTopLevel()) {
            return;
        }

        Shape image = CollectionUtil.castOrNull(shape, Shape.class);
        if (image == null || isCropEmpty()) {
            return;
        }

        if (!image.hasAutoImageSize()) {
            return;
        }

        ImageSize size = image.getImageData().getImageSize();
        if (!size.isValid()) {
            return;
        }

        // Each fraction is scaled by the matching image dimension; for example, cropTop 0.1 on an
        // image 200 points high gives 20.0 for the top edge.
        props.clip = MessageFormatter.format("rect({0} {1} {2} {3})",
            new Object[] {
                context.formatDistance(props.cropTop * size.getHeightPoints()),
                context.formatDistance(props.cropRight * size.getWidthPoints()),
                context.formatDistance(props.cropBottom * size.getHeightPoints()),
                context.formatDistance(props.cropLeft * size.getWidthPoints())
            });
        props.propertyCount++;
    }

    /**
     * Returns null when the shape has no marker for that end. Otherwise size 2 gives 420 or 350,
     * size 1 gives 315 or 210, and any other size gives 245 or 140.
     */
    private String buildArrow(PropertySource attrs, int arrowSize, boolean start) {
        int id = start ? 464 : 465;
        if (!attrs.containsKey(id)) {
            return null;
        }

        int marker = ((Integer)attrs.getOptionValue(id)).intValue();
        if (arrowSize == 2) {
            return pickSize(marker, 420, 350);
        }

        if (arrowSize == 1) {
            return pickSize(marker, 315, 210);
        }

        return pickSize(marker, 245, 140);
    }

    /**
     * Marker 5 takes the first of the two widths; for example, size 1 with marker 5 gives
     * formatMeasure(315).
     */
    private String pickSize(int marker, int thickArrow, int normalArrow) {
        int size = marker == 5 ? thickArrow : normalArrow;
        return context.formatMeasure(size);
    }

    private boolean isCropEmpty() {
        if (MathUtil.isSet(props.cropLeft)
         && MathUtil.isSet(props.cropRight)
         && MathUtil.isSet(props.cropTop)
         && MathUtil.isSet(props.cropBottom)) {
            return true;
        }

        return false;
    }

    /**
     * Lets a caller prepare the state and call writeGraphicProperties without write(), which would
     * replace it.
     */
    final void setProps(FrameState props) {
        this.props = props;
    }

    /**
     * Used by getBorder to decide whether a border with no visible line still gets the fixed black
     * line.
     */
    private boolean hasBorderStyle() {
        if (hasStrokeColor() || hasStrokeWidth()) {
            return true;
        }

        return false;
    }

    private boolean hasStrokeColor() {
        if (props.strokeColor != null) {
            return true;
        }

        return false;
    }

    /**
     * A width string that matches the context's zero measure counts as no width.
     */
    private boolean hasStrokeWidth() {
        if (props.strokeWidth != null
         && !MessageFormatter.matchesMeasure(props.strokeWidth, context.getZeroMeasure())) {
            return true;
        }

        return false;
    }
}
