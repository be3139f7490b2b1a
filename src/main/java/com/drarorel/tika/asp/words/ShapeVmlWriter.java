/*
 * Collects shape geometry properties by numeric id through setProperty, then turns them into VML
 * output on the shared WordXmlWriter: the adj and path attributes, a v:formulas element, a v:path
 * element and a v:handles element. setProperty must be called before any write method, because
 * each writer reads only the fields it filled. A writer whose fields were never set returns early,
 * or falls back to defaults. writeAdjustments and writePath only add attributes to whatever
 * element is currently open. writeFormulas, writeVmlPath and writeHandles open and close their own
 * child elements.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ShapeVmlWriter {
    /**
     * The AttributeWriter wraps the same writer, so attributes written through either one land on
     * the same open element.
     */
    ShapeVmlWriter(ShapeBase shape, WordXmlWriter writer) {
        this.writer = writer;
        this.attributeWriter = new AttributeWriter(writer);
        this.shape = shape;
    }

    private WordXmlWriter writer;
    private AttributeWriter attributeWriter;
    private ShapeBase shape;

    // 可能决定没有“自定义”路径的标志。
    private boolean fillOk = true;
    private boolean strokeOk = true;
    private boolean shadowOk = true;
    private boolean extrusionOk = true;
    private boolean gradientShapeOk = false;
    /**
     * arrowOk, gradientShapeOk and textPathOk default to false and the other flags to true. The
     * same defaults are passed to writeBoolean in writeVmlPath and tested in needsCustomPath, so a
     * changed default must change in all three places.
     */
    private boolean arrowOk;
    private boolean textPathOk = false;

    private int limoX;
    private int limoY;
    private String connectType;
    private QuadFlags[] textBoxRects;
    private ShapePoint[] connectLocations;
    private int[] connectAngles;
    private ShapePoint[] pathPoints;
    private PathCommand[] pathSegments;
    /**
     * Ten slots filled from ids 327..336. A null slot means unset and becomes an empty position in
     * the adj list.
     */
    private String[] adjustments = new String[10];
    private com.drarorel.tika.asp.words.ShapeFormula[] formulas;
    private ShapeHandle[] handles;

    /// 输入数据
    final void setProperty(int id, Object value) {
        ShapePoint[] pointArrayValue;
        ShapePoint[] connectLocationPointArray;
        PathCommand[] pathCommandArrayValue;
        String enumValue;

        // Ids not listed here are ignored without error. Each cast expects the exact boxed type,
        // and a wrong type throws ClassCastException.
        switch (id) {
            case 327:
            case 328:
            case 329:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
                // Id 327 fills slot 0 and id 336 fills slot 9.
                adjustments[id - 327] = IntParser.formatInt((int) value);
                break;
            case 337:
                connectLocationPointArray = (ShapePoint[]) value;
                connectLocations = connectLocationPointArray;
                break;
            case 338:
                connectAngles = (int[]) value;
                break;
            case 326:
                pathCommandArrayValue = (PathCommand[]) value;
                pathSegments = pathCommandArrayValue;
                break;
            case 325:
                pointArrayValue = (ShapePoint[]) value;
                pathPoints = pointArrayValue;
                break;
            case 344:
                // Stored as formatted text; hasConnectType treats a null value or "none" as
                // absent.
                enumValue = AttributeValueParser.formatShapeGeometry((int) value);
                connectType = enumValue;
                break;
            case 339:
                limoX = (int) value;
                break;
            case 340:
                limoY = (int) value;
                break;
            case 381:
                textPathOk = (boolean) value;
                break;
            case 507:
                arrowOk = (boolean) value;
                break;
            case 379:
                extrusionOk = (boolean) value;
                break;
            case 378:
                shadowOk = (boolean) value;
                break;
            case 383:
                fillOk = (boolean) value;
                break;
            case 380:
                strokeOk = (boolean) value;
                break;
            case 382:
                gradientShapeOk = (boolean) value;
                break;
            case 341:
                handles = (ShapeHandle[]) value;
                break;
            case 342:
                formulas = (ShapeFormula[]) value;
                break;
            case 343:
                textBoxRects = (QuadFlags[]) value;
                break;
        }
    }

    /// 调整@adj尺寸调整
    final void writeAdjustments() {
        // Shape type 2 gets no adj attribute at all.
        if (shape.getShapeType() == 2)
            return;

        // For shape type 100, slots 0 and 2 get fixed defaults only when nothing was set for them.
        if (shape.getShapeType() == 100) {
            if (adjustments[0] == null)
                adjustments[0] = "-11796480";
            if (adjustments[2] == null)
                adjustments[2] = "5400";
        }

        // 生成 adjustments 字符串：
        StringBuilder sb = new StringBuilder();
        // Every slot appends a comma, even when empty, so positions are kept. With slot 0 "5" and
        // slot 2 "7", the builder holds "5,,7,,,,,,,,", and trimEnd strips the trailing commas to
        // give "5,,7".
        for (int i = 0; i <= 9; i++) {
            if (adjustments[i] != null)
                NodeUtils.append(sb, adjustments[i]);
            sb.append(',');
        }

        attributeWriter.writeValue("adj", MessageFormatter.trimEnd(sb.toString(), ','));
    }

    /// 生成 path 属性
    final void writePath() {
        // Both points and segments must be non-empty, otherwise no path attribute is written.
        ShapePoint[] pathPoints = this.pathPoints;
        if (pathPoints == null || pathPoints.length == 0)
            return;

        PathCommand[] pathSegments = this.pathSegments;
        if (pathSegments == null || pathSegments.length == 0)
            return;

        // 生成 path 属性字符串：
        StringBuilder sb = new StringBuilder();
        ShapePoint point;
        int n = 0, c;
        PathCommand segment;
        // Points are consumed in order across all segments through the shared counter n. A 1-point
        // segment followed by a 2-point segment reads p0, then p1 and p2, giving code,x0,y0 then
        // code,x1,y1,x2,y2 with no separator before each code.
        for (int k = 0; k < pathSegments.length; k++) {
            segment = pathSegments[k];

            NodeUtils.append(sb, AttributeValueParser.formatShortCode(segment.getType()));

            c = segment.getTotalPoints();
            for (int i = 0; i < c; i++) {
                // Throws when the segments need more points than were supplied. Extra points
                // beyond what the segments use are ignored.
                if (n >= pathPoints.length)
                    throw new IllegalStateException("Not enough parameters in geometry path.");

                point = pathPoints[n];

                NodeUtils.append(sb, formatOperand(point.getX()));
                sb.append(',');
                NodeUtils.append(sb, formatOperand(point.getY()));
                sb.append(',');
                n++;
            }
            // Removes the comma after the segment's last operand. This is skipped for point-less
            // segments so that the command code itself is not cut.
            if (c > 0) {
                sb.delete(sb.length() - 1, sb.length() - 1 + 1);
            }
        }

        writer.writeAttributeIfNotEmpty("path", sb.toString());
    }

    private static String formatOperand(FlaggedInt operand) {
        return operand.isMarked() ?
                "@" + operand.getValue() : IntParser.formatPathValue(operand.getValue());
    }

    /// formulas 节点
    final void writeFormulas() {
        // A null array writes nothing, while an empty array still writes an empty v:formulas
        // element.
        com.drarorel.tika.asp.words.ShapeFormula[] formulas = this.formulas;
        if (formulas == null) {
            return;
        }

        writer.writeStartElement("v:formulas");

        com.drarorel.tika.asp.words.ShapeFormula formula;
        for (int i = 0; i < formulas.length; i++) {
            formula = formulas[i];

            // One v:f per formula, in array order, which the "@n" formula references built by
            // formatFormulaOperand depend on.
            writer.writeStartElement("v:f");
            writer.writeAttribute("eqn", formatFormula(formula));
            writer.endElement();
        }

        writer.endElement();
    }

    /// VML 路径 path
    final void writeVmlPath() {
        //没有VML 路径（不对形状进行修改）大多数形状。
        if (!needsCustomPath()) {
            return;
        }

        writer.writeStartElement("v:path");

        // Each flag is passed together with its default, the same default needsCustomPath compares
        // against.
        attributeWriter.writeBoolean("arrowok", arrowOk, false);
        attributeWriter.writeBoolean("fillok", fillOk, true);
        attributeWriter.writeBoolean("strokeok", strokeOk, true);
        attributeWriter.writeBoolean("shadowok", shadowOk, true);
        attributeWriter.writeBoolean("o:extrusionok", extrusionOk, true);
        attributeWriter.writeBoolean("gradientshapeok", gradientShapeOk, false);
        attributeWriter.writeBoolean("textpathok", textPathOk, false);

        // 若有限制点才输出
        if (limoX != 0 || limoY != 0) {
            // For example, limoX 10800 and limoY 0 give "10800,0".
            writer.writeAttributeIfNotEmpty("limo",
                    MessageFormatter.format("{0},{1}", this.limoX, this.limoY));
        }

        // connecttype
        if (connectLocations == null || connectLocations.length <= 0
             || connectType != null)
        {
            // Reached when there are no connect locations or a type was set explicitly. The stored
            // type is written unless it is "none".
            writer.writeAttributeUnlessEqual("o:connecttype", connectType, "none");
        }
        else {
            // Connect locations exist but no type was given, so the type is reported as custom.
            writer.writeAttributeIfNotEmpty("o:connecttype", "custom");
        }

        // These only add attributes, so they must run before endElement closes v:path.
        writeConnectLocations();
        writeConnectAngles();
        writeTextBoxRect();

        writer.endElement();
    }

    /**
     * True when any flag differs from its default, or when a limo point or any connect or text
     * box data is present.
     */
    private boolean needsCustomPath() {
        // Mirrors what writeVmlPath can emit. If nothing would differ from the defaults, the
        // v:path element is skipped entirely.
        if (arrowOk ||
                !fillOk ||
                !strokeOk ||
                !shadowOk ||
                !extrusionOk ||
                gradientShapeOk ||
                textPathOk ||
                limoX != 0 || limoY != 0 ||
                hasConnectType() ||
                hasConnectLocations() ||
                hasConnectAngles() ||
                hasTextBoxRects())
            return true;
        return false;
    }

    private boolean hasConnectType() {
        if (connectType == null || "none".equals(connectType))
            return false;
        return true;
    }

    private boolean hasConnectLocations() {
        if (connectLocations == null || connectLocations.length <= 0)
            return false;
        return true;
    }

    private boolean hasConnectAngles() {
        if (connectAngles == null || connectAngles.length <= 0)
            return false;
        return true;
    }

    private boolean hasTextBoxRects() {
        // A non-null but empty array still counts as present.
        if (textBoxRects == null)
            return false;
        return true;
    }

    /// 写 o:connectlocs 属性
    private void writeConnectLocations() {
        if (connectLocations != null && connectLocations.length > 0) {
            writer.writeAttributeIfNotEmpty("o:connectlocs",
                    VmlValueFormatter.formatPairs(connectLocations, ',', ';'));
        }
    }

    /// 写 o:connectangles 属性
    private void writeConnectAngles() {
        if (connectAngles == null || connectAngles.length <= 0)
            return;

        // Angles are formatted as fixed-point values and joined with commas. For example, two
        // angles give "a,b" once the trailing comma is dropped.
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < connectAngles.length; i++) {
            NodeUtils.append(sb, VmlValueFormatter.formatFixedPoint(connectAngles[i]));
            sb.append(',');
        }
        // The early return guarantees at least one entry, so there is always a trailing comma to
        // remove.
        sb.delete(sb.length() - 1, sb.length() - 1 + 1);

        writer.writeAttributeIfNotEmpty("o:connectangles", sb.toString());
    }

    /// 写 textboxrect 属性
    private void writeTextBoxRect() {
        // Explicitly set rects take priority. Otherwise, shape type 202 with child nodes takes its
        // rects from getShapeGradients.
        if (textBoxRects != null) {
            String tbr = formatTextBoxRects(textBoxRects);
            writer.writeAttributeIfNotEmpty("textboxrect", tbr);
        } else if (shape.hasChildNodes() && shape.getShapeType() == 202) {
            // Assumes a type-202 shape is a Shape; any other ShapeBase subclass throws
            // ClassCastException.
            Shape shape1 = (Shape) shape;
            String tbr = formatTextBoxRects(shape1.getShapeGradients());
            writer.writeAttributeIfNotEmpty("textboxrect", tbr);
        }
    }

    // minX,minY,maxX,maxY;...
    private static String formatTextBoxRects(QuadFlags[] shapeGradientCollection) {
        // Each rect gives four comma-separated values and rects are joined by ";". Two rects give
        // "a,b,c,d;e,f,g,h", and an empty array gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < shapeGradientCollection.length; i++) {
            QuadFlags shapeGradient = shapeGradientCollection[i];

            NodeUtils.append(sb, VmlValueFormatter.formatOptionalInt(shapeGradient.minX));
            sb.append(',');
            NodeUtils.append(sb, VmlValueFormatter.formatOptionalInt(shapeGradient.minY));
            sb.append(',');
            NodeUtils.append(sb, VmlValueFormatter.formatOptionalInt(shapeGradient.maxX));
            sb.append(',');
            NodeUtils.append(sb, VmlValueFormatter.formatOptionalInt(shapeGradient.maxY));

            // 各矩形之间以 ; 分隔
            if (i < shapeGradientCollection.length - 1)
                NodeUtils.append(sb, ";");
        }
        return sb.toString();
    }

    /// handles 节点
    final void writeHandles() {
        // 无 handle 设置
        if (handles == null || handles.length <= 0)
            return;

        // Each handle becomes one v:h child, in array order.
        writer.writeStartElement("v:handles");

        ShapeHandle handle;
        for (int i = 0; i < handles.length; i++) {
            handle = handles[i];

            writer.writeStartElement("v:h");

            // 一定存在
            writeRangeAttribute("position",
                    new FlaggedInt(handle.valueX.intValue(), true),
                    new FlaggedInt(handle.valueY.intValue(), true));

            // The switch attribute is written with an empty value; only its presence carries
            // meaning.
            if (handle.flagBit2)
                writer.writeAttribute("switch", "");
            if (handle.flagBit3)
                writeRangeAttribute("polar", handle.shadowSet, handle.underlineSet);
            if (handle.flagBit4)
                writeRangeAttribute("map", handle.shadowSet, handle.underlineSet);
            if (handle.flagTop)
                writeRangeAttribute("radiusrange", handle.italicSet, handle.boldSet);

            if (handle.flagBit5) {
                // A range equal to the full int span, from Integer.MIN_VALUE to Integer.MAX_VALUE,
                // is treated as unbounded and not written.
                if (handle.italicSet.getValue() != Integer.MIN_VALUE || handle.boldSet.getValue() != Integer.MAX_VALUE) {
                    writeRangeAttribute("xrange", handle.italicSet, handle.boldSet);
                }
                if (handle.strikeSet.getValue() != Integer.MIN_VALUE || handle.hiddenSet.getValue() != Integer.MAX_VALUE) {
                    writeRangeAttribute("yrange", handle.strikeSet, handle.hiddenSet);
                }
            }

            writer.endElement();
        }

        writer.endElement();
    }

    private void writeRangeAttribute(String attrName, FlaggedInt rangeMin, FlaggedInt rangeMax) {
        writer.writeAttribute(attrName, joinPair(formatOperandValue(rangeMin), formatOperandValue(rangeMax)));
    }

    private static String joinPair(String value1, String value2) {
        return MessageFormatter.format("{0},{1}", value1, value2);
    }

    private static String formatOperandValue(FlaggedInt o) {
        if (o.isMarked()) {
            switch (o.getValue()) {
                case 0:
                    return "topLeft";
                case 1:
                    return "bottomRight";
                case 2:
                    return "center";
                default:
                    if (o.getValue() < 256)
                        return "@" + (o.getValue() - 3);
                    return "#" + (o.getValue() - 256);
            }
        }

        return Integer.toString(o.getValue());
    }

    private static String formatFormula(com.drarorel.tika.asp.words.ShapeFormula formula) {
        // When sizeA, sizeC and sizeD are all zero, the formula is a plain "val" of sizeB alone.
        if (formula.sizeA == 0 && formula.sizeC == 0 && formula.sizeD == 0) {
            // val 公式
            return joinWords("val",
                    formatFormulaOperand(formula.sizeB, formula.isFlagA()));
        }

        // 非 val 公式
        String line = AttributeValueParser.formatFormulaFunction(formula.sizeA);

        // sizeA picks both the function name and its operand count: two operands for 2, 4, 5, 8, 9
        // and 10, one for 3 and 13, three otherwise. Flags A, B and C mark operands B, C and D as
        // codes.
        switch (formula.sizeA) {
            case 2:
            case 4:
            case 5:
            case 8:
            case 9:
            case 10:
                return joinWords(line,
                        formatFormulaOperand(formula.sizeB, formula.isFlagA()),
                        formatFormulaOperand(formula.sizeC, formula.isFlagB()));
            case 3:    // 单值
            case 13:
                return joinWords(line,
                        formatFormulaOperand(formula.sizeB, formula.isFlagA()));
            default:     // 其它 3 值公式
                return joinWords(line,
                        formatFormulaOperand(formula.sizeB, formula.isFlagA()),
                        formatFormulaOperand(formula.sizeC, formula.isFlagB()),
                        formatFormulaOperand(formula.sizeD, formula.isFlagC()));
        }
    }

    /**
     * Needs at least one value, and values[0] is taken without a check. The values are joined with
     * single spaces.
     */
    private static String joinWords(String... values) {
        StringBuilder sb = new StringBuilder(32);

        NodeUtils.append(sb, values[0]);

        for (int i = 1; i < values.length; i++) {
            sb.append(' ');
            NodeUtils.append(sb, values[i]);
        }

        return sb.toString();
    }

    /**
     * isConst means the operand is a code to be resolved into a name or reference, not a literal
     * number.
     */
    private static String formatFormulaOperand(int operand, boolean isConst) {
        if (isConst) {
            switch (operand) {
                case 320:
                    return "xcenter";
                case 321:
                    return "ycenter";
                case 322:
                    return "width";
                case 323:
                    return "height";
                case 339:
                    return "xlimo";
                case 340:
                    return "ylimo";

                case 1271:
                    return "pixelLineWidth";
                case 1272:
                    return "pixelWidth";
                case 1273:
                    return "pixelHeight";
                case 1276:
                    return "emuWidth";
                case 1277:
                    return "emuHeight";
                case 1278:
                    return "emuWidth2";
                case 1279:
                    return "emuHeight2";
                case 508:
                    return "lineDrawn";
                default:
                    // 1024 and up is a formula reference, so 1026 gives "@2". Codes 327..336 are
                    // adjust references, so 329 gives "#2". Any other code throws.
                    if (operand >= 1024)    // @
                        return "@" + (operand - 1024);
                    else if (operand >= 327 && operand <= 336)
                        return "#" + (operand - 327);
                    else
                        throw new IllegalStateException("Unrecognized operand value in the formula.");
            }
        }

        // Literal operands are formatted as integers.
        return IntParser.formatInt(operand);
    }
}
