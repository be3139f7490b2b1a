/*
 * Serializes document model objects into several output formats through shared static helpers:
 * chart XML in its "c" and "cx" forms, drawing anchors, the numbering, customizations and
 * app-properties parts, and RTF math groups; it also converts CSS declarations into shape and
 * paragraph settings, packs shading into binary words and merges adjacent HTML spans. Almost every
 * XML helper appends to whatever part writer DocxWriter.getCurrentWriter() returns at the moment
 * of the call, so callers must start and end elements in balanced pairs, and the order of helper
 * calls fixes the order of child elements in the output. Writers that open an element and leave it
 * open (writeDrawingStart, writeMathObject and its helpers) depend on a later call to close it.
 * Instances hold only three frame fields, which are read from and written back to two 16-bit
 * words.
 */
package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.ExtensionList;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.PartStream;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * All members apart from the three frame fields and their two constructors are static, so no state
 * is kept between calls beyond what the passed writers, readers and model objects hold.
 */
class OfficeXmlWriter {

    /**
     * Leaves every frame field at zero or false; writeFlags on such an instance writes 0 and then
     * 0 | 8192 | 32768 = 40960.
     */
    OfficeXmlWriter() {
    }

    /**
     * Reads two unsigned 16-bit words: the first is the frame id, the second packs the index into
     * its low 13 bits and the flag into bit 14. Bits 13 and 15 are ignored here, which is why they
     * can be set freely by writeFlags. Example: a second word of 16389 (0x4005) gives index 5 and
     * flag true.
     */
    OfficeXmlWriter(StreamReader i) throws Exception {
        frameId = i.readUShort() & 0xffff;
        int i1 = i.readUShort() & 0xffff;
        frameIndex = i1 & 8191;
        frameFlag = (i1 & 16384) != 0;
    }

    /**
     * Inverse of the reading constructor: the index goes into the low bits, bit 8192 is always
     * set, and exactly one of 16384 (flag true) or 32768 (flag false) is added. Example: index 5
     * with flag true writes 24581, with flag false writes 40965; reading either back recovers
     * index 5 and the same flag.
     */
    void writeFlags(StreamWriter h) throws Exception {
        h.writeShort((short) frameId);
        int i = 0;
        int i1 = i | frameIndex;
        int i2 = i1 | 8192;
        h.writeShort((short) (i2 | (frameFlag ? 16384 : 0) | (!frameFlag ? 32768 : 0)));
    }

    /**
     * Sets the shape height to the CSS height plus the top and bottom border widths, all in
     * points. Example: height 10pt, top border 1pt, bottom border 2pt gives a shape height of 13.
     */
    static void applyBorderHeight(CssDeclarations sh, Shape bg) {
        double d = 0.0;
        CssDeclaration si;
        // A missing height leaves d at 0, and a height the converter reports as undefined is also
        // reset to 0, so the borders alone can still produce a non-zero height.
        if ((si = sh.getDeclaration("height")) != null && MathUtil.isUndefined(d = CssUnitConverter.toPoints(si.getValues())))
            d = 0.0;
        CssDeclaration si1 = sh.getDeclaration("border-top-style");
        CssDeclaration si2 = sh.getDeclaration("border-bottom-style");
        double d1 = 0.0;
        double d2 = 0.0;
        CssDeclaration si3;
        // A border width counts only when its style is declared and not "none" and a width is
        // declared too; a width given without a style adds nothing.
        if (si1 != null && !si1.getValues().contains(CssValue.NONE) && (si3 = sh.getDeclaration("border-top-width")) != null)
            d1 = CssUnitConverter.toBorderWidth(si3.getValues());
        CssDeclaration si4;
        if (si2 != null && !si2.getValues().contains(CssValue.NONE) && (si4 = sh.getDeclaration("border-bottom-width")) != null)
            d2 = CssUnitConverter.toBorderWidth(si4.getValues());
        bg.setHeightFromCss(d + d1 + d2);
    }

    /**
     * Maps a single-valued CSS line-height onto the paragraph's spacing rule and amount; anything
     * else leaves the paragraph untouched.
     */
    static void applyLineSpacing(CssDeclarations sh, ParagraphFormat d) {
        CssDeclaration si;
        if ((si = sh.getDeclaration("line-height")) == null)
            return;
        // Declarations with zero or several values are ignored so that only an unambiguous single
        // value is translated.
        if (si.getValues().getCount() != 1)
            return;
        // a percentage line height given through a composite declaration
        CssCompositeDeclaration st = CollectionUtil.castTo(si, CssCompositeDeclaration.class);
        // A composite declaration whose secondary value is a percentage (value type 5) is taken as
        // a multiple of a 12-point base with rule 2. Example: 150% gives 1.5 * 12 = 18.
        if (st != null && st.getSecondaryValues().getFirst().getValueType() == 5) {
            CssValue nb = st.getSecondaryValues().getFirst();
            d.setLineSpacingRule(2);
            double percent = ((CssPercentage) nb).getNumericValue() / 100.0;
            d.setLineSpacing(percent * 12.0);
            return;
        }
        CssValue nb;
        switch ((nb = si.getValues().getFirst()).getValueType()) {
            case 3: {
                double factor;
                // A positive plain number is a multiplier of the font size; zero or negative
                // numbers fall through to the break and set nothing.
                if ((factor = ((CssNumber) nb).getNumericValue()) > 0.0) {
                    CssDeclaration fontSize = sh.getDeclaration("font-size");
                    // Without a font-size declaration the base is 12 points. Example: factor 1.5
                    // with font-size 10pt sets rule 0 and spacing 15.
                    double size = fontSize != null ? CssUnitConverter.toPoints(fontSize.getValues()) : 12.0;
                    // A size equal to -Double.MAX_VALUE is skipped, and the method returns without
                    // touching the paragraph.
                    if (!MathUtil.isEqual(size, -1.7976931348623157E308)) {
                        d.setLineSpacingRule(0);
                        d.setLineSpacing(size * factor);
                    }
                    return;
                }
                break;
            }
            // A plain percentage that did not come through the composite branch above is not
            // translated.
            case 5:
                return;
            default: {
                double length;
                // Any other value type is treated as an absolute length converted to points, again
                // skipped when it equals -Double.MAX_VALUE.
                if (!MathUtil.isEqual(length = CssUnitConverter.toLength(nb), -1.7976931348623157E308)) {
                    d.setLineSpacingRule(0);
                    d.setLineSpacing(length);
                }
                break;
            }
        }
    }

    /**
     * Reacts to a change of thickness from d to d1 only for a non-null image shape; equal values
     * or non-image shapes change nothing.
     */
    static void applyImageInsets(ShapeBase shape, double d, double d1) {
        if (shape != null && !MathUtil.isEqual(d, d1)) {
            shape.getMarkupLanguage();
            if (shape.isImage())
                ShapeInsetHelper.applyInsetDelta(shape, d, d1);
        }
    }

    /**
     * Writes an spPr element whose children are fill, outline, extra list, effect list, 3-D scene
     * and extensions, in that order; a null or empty property set writes nothing at all.
     */
    static void writeShapeProperties(ShapeProperties2 i, DocxWriter d, boolean flag, String s2) throws Exception {
        if (i == null || i.isEmpty())
            return;
        // When no explicit prefix is given the element prefix follows flag ("cx" or "c");
        // data-label options pass their own prefix here through writeLabelOption.
        if (!StringUtil.isNotEmpty(s2))
            s2 = prefix(flag);
        DocxPartWriter d1;
        (d1 = d.getCurrentWriter()).startElement(qualify(s2, "spPr"));
        // Fill type 0 is cast to PictureFill and written through the overload that takes the "a"
        // prefix; every other fill goes through the generic node writer.
        if (i.getFill() != null && i.getFill().getFillType() == 0)
            NodeUtils.writeNode("a", (PictureFill) i.getFill(), d);
        else
            NodeUtils.writeNode(i.getFill(), d, false);
        NodeUtils.writeNode("a:ln", i.peekLine(), d);
        NodeUtils.writeNode(i.getExtraList(), d, false);
        NodeUtils.writeNode(i.getEffectList(), d, false);
        NodeUtils.writeNode(i.getScene3d(), d, false);
        // Extensions take their prefix from flag, not from s2, so a caller-supplied prefix affects
        // only the spPr element name.
        ExtensionWriter.writeExtensions(prefix(flag), i.getExtensions(), d);
        d1.endElementNamed(qualify(s2, "spPr"));
    }

    /**
     * Writes txPr as bodyPr, an empty lstStyle and the first run; a null or empty paragraph writes
     * nothing.
     */
    static void writeTextProperties(Paragraph2 fu, DocxWriter writer, boolean flag) throws Exception {
        if (fu != null && !fu.isEmpty()) {
            DocxPartWriter d;
            (d = writer.getCurrentWriter()).startElement(prefixedName("txPr", flag));
            NodeUtils.writeNode("a:bodyPr", fu.getFormat(), writer);
            d.writeEmptyElement("a:lstStyle");
            NodeUtils.writeNode(fu.getFirstRun(), writer);
            d.endElementNamed(prefixedName("txPr", flag));
        }
    }

    /**
     * Writes a chart title; isModern selects the "cx" form, and flag1 suppresses the cx position,
     * alignment and overlay output.
     */
    static void writeChartTitle(ChartTitle docxWriter, DocxWriter writer, boolean isNotGone, boolean isModern, boolean flag1) throws Exception {
        // A null title or isNotGone set to true writes no element at all.
        if (docxWriter == null || isNotGone)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("title", isModern));
        // In cx form, position and alignment are attributes and are omitted when they equal 1;
        // overlay is written as a boolean child.
        if (isModern && !flag1) {
            if (docxWriter.getPosition() != 1)
                d.writeAttribute("pos", ChartLayout.formatPosition(docxWriter.getPosition()));
            if (docxWriter.getAlignment() != 1)
                d.writeAttribute("align", ChartLayout.formatAlign(docxWriter.getAlignment()));
            d.writeBooleanElement("overlay", docxWriter.getOverlay());
        }
        writeSeriesText(docxWriter.getFormula(), writer, isModern);
        // In c form the layout and overlay come after the text, whereas the cx form puts overlay
        // before it; the two orders differ by design of each branch.
        if (!isModern) {
            writeManualLayout(prefix(isModern), docxWriter.getBounds(), writer, isModern);
            d.writeValueElement(prefixedName("overlay", isModern), "val", Boolean.valueOf(docxWriter.getOverlay()));
        }
        writeShapeProperties(docxWriter.getShapeProperties(), writer, isModern, null);
        writeTextProperties(docxWriter.getTextProperties(), writer, isModern);
        ExtensionWriter.writeExtensions(prefix(isModern), docxWriter.getExtensions(), writer);
        d.endElementNamed(prefixedName("title", isModern));
    }

    /**
     * Writes a tx element holding either a value reference, rich text, cx txData or a plain c:v
     * string.
     */
    static void writeSeriesText(Run2 fv, DocxWriter writer, boolean isModern) throws Exception {
        if (fv == null)
            return;
        // Rich content (type 1) with no paragraphs writes nothing, not even an empty tx wrapper.
        if (fv.getContentType() == 1 && fv.getContent().getChildren().size() == 0)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("tx", isModern));
        // Run properties, when present, win over every other form: the text is then written as a
        // value reference.
        if (fv.getRunProps() == null) {
            if (fv.getContentType() == 1) {
                writeRichText(fv, writer, isModern);
            } else if (isModern) {
                writeTxData(fv, writer);
            } else {
                d.writeElement(prefixedName("v", isModern), fv.getRawText());
            }
        } else {
            // The reference is written with flag false, so its element names use the c prefix.
            writeValueReference(fv.getRunProps(), writer, false);
        }
        ExtensionWriter.writeExtensions(prefix(isModern), fv.getExtensions(), writer);
        d.endElementNamed(prefixedName("tx", isModern));
    }

    /**
     * Writes rich text as bodyPr, an empty lstStyle, then every paragraph of the content in list
     * order.
     */
    private static void writeRichText(Run2 fv, DocxWriter writer, boolean isModern) throws Exception {
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("rich", isModern));
        NodeUtils.writeNode("a:bodyPr", fv.getContent().getBodyProperties(), writer);
        d.writeEmptyElement("a:lstStyle");
        for (Iterator iterator = fv.getContent().getChildren().iterator(); iterator.hasNext(); ) {
            ParagraphStyle enumMcid = (ParagraphStyle) iterator.next();
            ParagraphStyle enumMcid1 = enumMcid;
            NodeUtils.writeNode(enumMcid1, writer);
        }

        d.endElementNamed(prefixedName("rich", isModern));
    }

    /**
     * Writes cx:txData with an optional formula and an optional v element.
     */
    private static void writeTxData(Run2 fv, DocxWriter writer) {
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("txData", true));
        // The formula is skipped by writeDirectedText when it is null or its value is empty.
        if (fv.getFormula() != null)
            writeDirectedText(prefixedName("f", true), fv.getFormula(), d);
        // Only a null built text suppresses v; an empty string still produces an empty v element.
        if (fv.buildText() != null) {
            d.startElement(prefixedName("v", true));
            d.writeText(fv.buildText());
            d.endElementNamed(prefixedName("v", true));
        }
        d.endElementNamed(prefixedName("txData", true));
    }

    /**
     * Writes element s2 holding either a value reference or a literal value source, with the
     * reference taking precedence when both exist.
     */
    static void writeSeriesData(String s2, SeriesData ic, DocxWriter writer, boolean flag1) throws Exception {
        // With neither source nor literal, no wrapper element is written.
        if (ic.getSource() == null && ic.getLiteral() == null)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(s2);
        if (ic.getSource() != null)
            writeValueReference(ic.getSource(), writer, flag1);
        else if (ic.getLiteral() != null)
            writeValueSource(ic.getLiteral(), writer, flag1);
        d.endElementNamed(s2);
    }

    /**
     * Writes the layout element named with prefix s2; its manualLayout child and its contents use
     * the prefix chosen by flag.
     */
    static void writeManualLayout(String s2, Bounds hd, DocxWriter writer, boolean flag) throws Exception {
        DocxPartWriter d = writer.getCurrentWriter();
        // A null bounds object produces an empty layout element, for example "c:layout" when s2 is
        // "c".
        if (hd == null) {
            d.writeEmptyElement(MessageFormatter.format("{0}:layout", s2));
            return;
        }
        d.startElement(MessageFormatter.format("{0}:layout", s2));
        d.startElement(prefixedName("manualLayout", flag));
        // layoutTarget appears only for width units 0; each of the four mode elements is omitted
        // by writeUnitMode when its unit is 1.
        if (hd.getWidthUnits() == 0)
            d.writeValueElement(prefixedName("layoutTarget", flag), "val", ChartLayout.formatLayoutTarget(hd.getWidthUnits()));
        writeUnitMode(hd.getTopUnits(), d, prefixedName("xMode", flag));
        writeUnitMode(hd.getDepthUnits(), d, prefixedName("yMode", flag));
        writeUnitMode(hd.getLeftUnits(), d, prefixedName("wMode", flag));
        writeUnitMode(hd.getHeightUnits(), d, prefixedName("hMode", flag));
        // x and y are written as a pair: if either is non-zero both appear. Example: left 0.1 and
        // top 0 writes x 0.1 and y 0.
        if (!MathUtil.isZero(hd.getLeft()) || !MathUtil.isZero(hd.getTop())) {
            d.writeValueElement(prefixedName("x", flag), "val", NumberParser.formatDouble(hd.getLeft()));
            d.writeValueElement(prefixedName("y", flag), "val", NumberParser.formatDouble(hd.getTop()));
        }
        // Width and height, unlike x and y, are each written only when non-zero.
        if (!MathUtil.isZero(hd.getWidth()))
            d.writeValueElement(prefixedName("w", flag), "val", NumberParser.formatDouble(hd.getWidth()));
        if (!MathUtil.isZero(hd.getHeight()))
            d.writeValueElement(prefixedName("h", flag), "val", NumberParser.formatDouble(hd.getHeight()));
        ExtensionWriter.writeExtensions(prefix(flag), hd.getExtensions(), writer);
        d.endElementNamed(prefixedName("manualLayout", flag));
        d.endElementNamed(MessageFormatter.format("{0}:layout", s2));
    }

    /**
     * Writes the element only when flag is true, so false and absent read the same in the output.
     */
    static void writeOptionalTrue(String s2, boolean flag, DocxPartWriter d) {
        if (flag)
            d.writeValueElement(s2, "val", Boolean.valueOf(flag));
    }

    /**
     * Writes element s2 with optional thickness, shape properties, picture options and extensions;
     * thickness and picture options appear only in c form, and a null format writes nothing.
     */
    static void writeLineFormatElement(String s2, ChartFormat g, DocxWriter writer, boolean flag) throws Exception {
        if (g == null)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(s2);
        if (!flag)
            d.writeValueElement(prefixedName("thickness", flag), "val", Integer.valueOf(g.getIndex()));
        writeShapeProperties(g.getLayout(), writer, flag, null);
        if (!flag)
            writePictureOptions(g.getFormatting(), d, flag);
        ExtensionWriter.writeExtensions(prefix(flag), g.getExtensions(), writer);
        d.endElementNamed(s2);
    }

    /**
     * The three apply flags appear only when true, pictureFormat is always written, and
     * pictureStackUnit only for a non-zero scale.
     */
    static void writePictureOptions(PlotOptions h, DocxPartWriter d, boolean flag) {
        if (h == null)
            return;
        d.startElement(prefixedName("pictureOptions", flag));
        writeOptionalTrue(prefixedName("applyToEnd", flag), h.isLabelsShown(), d);
        writeOptionalTrue(prefixedName("applyToFront", flag), h.isEnabled(), d);
        writeOptionalTrue(prefixedName("applyToSides", flag), h.isReversed(), d);
        d.writeValueElement(prefixedName("pictureFormat", flag), "val", ChartLayout.formatPictureFormat(h.getPrecision()));
        if (!MathUtil.isZero(h.getScale()))
            d.writeValueElement(prefixedName("pictureStackUnit", flag), "val", Double.valueOf(h.getScale()));
        d.endElementNamed(prefixedName("pictureOptions", flag));
    }

    /**
     * Writes a chart legend in c or cx form, then shape properties, text properties and extensions
     * shared by both.
     */
    static void writeChartLegend(ChartLegend docxWriter, DocxWriter writer, boolean flag) throws Exception {
        if (docxWriter == null)
            return;
        // Position 0 means no legend, so nothing is written.
        if (docxWriter.getPosition() == 0)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("legend", flag));
        // In cx form position and alignment come from the top and left offsets and become
        // attributes, omitted at their default 1.
        if (flag) {
            if (docxWriter.getTopOffset() != 1)
                d.writeAttribute("pos", ChartLayout.formatPosition(docxWriter.getTopOffset()));
            if (docxWriter.getLeftOffset() != 1)
                d.writeAttribute("align", ChartLayout.formatAlign(docxWriter.getLeftOffset()));
            d.writeBooleanElement("overlay", docxWriter.getOverlay());
        } else {
            // In c form the order is legendPos, every legend entry, layout, then overlay.
            d.writeValueElement(prefixedName("legendPos", flag), "val", ChartLayout.formatLegendPos(docxWriter.getPosition()));
            for (Iterator iterator = docxWriter.getEntries().getItems().iterator(); iterator.hasNext(); ) {
                ChartElementState hl = (ChartElementState) iterator.next();
                ChartElementState hl1 = hl;
                writeLegendEntry(hl1, writer, flag);
            }
            writeManualLayout(prefix(flag), docxWriter.getShapeProperties(), writer, flag);
            d.writeValueElement(prefixedName("overlay", flag), "val", Boolean.valueOf(docxWriter.getOverlay()));
        }
        writeShapeProperties(docxWriter.getTextProperties(), writer, flag, null);
        writeTextProperties(docxWriter.getLayout(), writer, flag);
        ExtensionWriter.writeExtensions(prefix(flag), docxWriter.getExtensions(), writer);
        d.endElementNamed(prefixedName("legend", flag));
    }

    /**
     * Writes protection only when at least one flag is set, and each child only when its flag is
     * true.
     */
    static void writeProtection(FlagSet gl, DocxPartWriter d, boolean flag) {
        if (gl == null || !gl.anyFlagSet())
            return;
        d.startElement(prefixedName("protection", flag));
        writeOptionalTrue(prefixedName("chartObject", flag), gl.isVisible(), d);
        writeOptionalTrue(prefixedName("data", flag), gl.isEnabled(), d);
        writeOptionalTrue(prefixedName("formatting", flag), gl.isLocked(), d);
        writeOptionalTrue(prefixedName("selection", flag), gl.isHidden(), d);
        writeOptionalTrue(prefixedName("userInterface", flag), gl.isSelected(), d);
        d.endElementNamed(prefixedName("protection", flag));
    }

    /**
     * Writes numFmt with its format code and source-linked attribute; a null format writes
     * nothing.
     */
    static void writeNumberFormat(CellFormat2 h, DocxPartWriter d, boolean flag) {
        if (h == null)
            return;
        d.startElement(prefixedName("numFmt", flag));
        // A blank format code is written as "General".
        d.writeAttribute("formatCode", !MessageFormatter.isBlank(h.getRawFormatCode()) ? h.getRawFormatCode() : "General");
        d.writeBoolAttribute("sourceLinked", h.isLinked());
        d.endElementNamed(prefixedName("numFmt", flag));
    }

    /**
     * Writes the data-label container: its element name differs by form ("cx:dataLabels" or
     * "c:dLbls"), individual labels come first and the group-level options follow.
     */
    static void writeDataLabels(ChartDataLabelCollection ikb, DocxWriter writer, boolean flag) throws Exception {
        DataLabelOptions ik = ikb.getFormat();
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName(flag ? "dataLabels" : "dLbls", flag));
        Object obj;
        // In cx form the group position is an attribute taken from local property 2 of the group
        // format, written only when set.
        if (flag && (obj = ik.getLocalProperty(2)) != null)
            d.writeAttribute("pos", ChartLayout.formatDLblPos((Integer) obj));
        // The visible-label list is fetched once and iterated twice in cx form: once for the
        // labels and once for hidden markers.
        ArrayList<ChartDataLabel> labels = ikb.getVisibleLabels();
        for (Iterator iterator = labels.iterator(); iterator.hasNext(); ) {
            ChartDataLabel ik1 = (ChartDataLabel) iterator.next();
            ChartDataLabel ik2 = ik1;
            writeDataLabel(ik2, writer, flag);
        }

        // The group-level options go through writeLabelFlags with flag1 false, so no option is
        // suppressed as hidden.
        writeLabelFlags(prefix(flag), ikb.getFormat(), writer, flag, false);
        // In cx form, labels marked hidden are skipped by writeDataLabel and instead listed here
        // as dataLabelHidden elements carrying only their index.
        if (flag) {
            Iterator iterator = labels.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                ChartDataLabel ik3 = (ChartDataLabel) iterator.next();
                ChartDataLabel in = ik3;
                if (in.isHidden())
                    d.writeValueElement(prefixedName("dataLabelHidden", true), "idx", Integer.valueOf(in.getIndex()));
            } while (true);
        }
        d.endElementNamed(prefixedName(flag ? "dataLabels" : "dLbls", flag));
    }

    /**
     * s2 is a bare local name and is prefixed here; the element holds shape properties and
     * extensions, and a null argument writes nothing.
     */
    static void writeFormattedElement(String s2, FormattedElement hn, DocxWriter writer, boolean flag) throws Exception {
        if (hn == null)
            return;
        writer.getCurrentWriter().startElement(prefixedName(s2, flag));
        writeShapeProperties(hn.getFormat(), writer, flag, null);
        ExtensionWriter.writeExtensions(prefix(flag), hn.getExtensions(), writer);
        writer.getCurrentWriter().endElementNamed(prefixedName(s2, flag));
    }

    /**
     * s2 is a full element name. A null property set is never written; an empty one is written
     * only when flag forces it; flag1 selects the spPr prefix.
     */
    static void writeShapeBlock(String s2, ShapeProperties2 i, DocxWriter writer, boolean flag, boolean flag1) throws Exception {
        if (i != null && (!i.isEmpty() || flag)) {
            writer.getCurrentWriter().startElement(s2);
            writeShapeProperties(i, writer, flag1, null);
            writer.getCurrentWriter().endElementNamed(s2);
        }
    }

    /**
     * Writes one data-point element per displayed point; points that are not displayed are skipped
     * entirely.
     */
    static void writeDataPoints(ChartSeries docxWriter, DocxWriter writer, boolean flag) throws Exception {
        DocxPartWriter d = writer.getCurrentWriter();
        PropertyBag3 zif;
        for (Iterator iterator = docxWriter.getDataPoints().getPointList().iterator(); iterator.hasNext(); ) {
            ChartDataPoint dataPoint = (ChartDataPoint) iterator.next();
            ChartDataPoint dataPoint1 = dataPoint;
            if (dataPoint1.isDisplayed()) {
                d.startElement(prefixedName(flag ? "dataPt" : "dPt", flag));
                zif = dataPoint1.getFormat();
                // In cx form the index is an attribute; in c form index, invertIfNegative,
                // bubble3D, explosion, marker and picture options come as children, in the order
                // the calls below fix.
                if (flag) {
                    d.writeIntAttribute("idx", dataPoint1.getIndex());
                } else {
                    writeSeriesOption(zif, 0, writer, flag);
                    writeSeriesOption(zif, 2, writer, flag);
                    writeSeriesOption(zif, 3, writer, flag);
                    writeSeriesOption(zif, 1, writer, flag);
                    writeSeriesOption(zif, 4, writer, flag);
                    writeSeriesOption(zif, 6, writer, flag);
                }
                // Shape properties and extensions end the element in both forms; absent options
                // are skipped inside writeSeriesOption.
                writeSeriesOption(zif, 5, writer, flag);
                writeSeriesOption(zif, 7, writer, flag);
                d.endElementNamed(prefixedName(flag ? "dataPt" : "dPt", flag));
            }
        }

    }

    /**
     * Writes marker as symbol, size, shape properties, extensions in that order; an empty property
     * set writes nothing.
     */
    static void writeMarker(ChartMarker marker, DocxWriter writer, boolean flag) throws Exception {
        RecordSet hb;
        if ((hb = marker.getProperties()).getCount() == 0)
            return;
        writer.getCurrentWriter().startElement(prefixedName("marker", flag));
        writeMarkerOption(hb, 0, writer, flag);
        writeMarkerOption(hb, 1, writer, flag);
        writeMarkerOption(hb, 2, writer, flag);
        writeMarkerOption(hb, 3, writer, flag);
        writer.getCurrentWriter().endElementNamed(prefixedName("marker", flag));
    }

    /**
     * Writes error bars with c-prefixed names throughout, since the local flag1 is false; a null
     * object writes nothing.
     */
    static void writeErrorBars(ChartErrorBars hz, DocxWriter writer, boolean flag) throws Exception {
        if (hz == null)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("errBars", false));
        boolean flag1 = false;
        // errDir is omitted for source type 1.
        if (hz.getSourceType() != 1)
            d.writeValueElement(prefixedName("errDir", flag1), "val", ChartLayout.formatErrDir(hz.getSourceType()));
        d.writeValueElement(prefixedName("errBarType", flag1), "val", ChartLayout.formatErrBarType(hz.getDirection()));
        d.writeValueElement(prefixedName("errValType", flag1), "val", ChartLayout.formatErrValType(hz.getKind()));
        d.writeValueElement(prefixedName("noEndCap", flag1), "val", Boolean.valueOf(hz.isCustom()));
        // Each of plus and minus is skipped when it has neither a source nor a literal.
        writeSeriesData(prefixedName("plus", flag1), hz.getPlusValues(), writer, false);
        writeSeriesData(prefixedName("minus", flag1), hz.getMinusValues(), writer, false);
        // A zero error value leaves out the val element.
        if (!MathUtil.isZero(hz.getErrorValue()))
            d.writeValueElement(prefixedName("val", flag1), "val", Double.valueOf(hz.getErrorValue()));
        writeShapeProperties(hz.getFormat(), writer, flag1, null);
        ExtensionWriter.writeExtensions(prefix(flag1), hz.getExtensions(), writer);
        d.endElementNamed(prefixedName("errBars", flag1));
    }

    /**
     * Writes one trendline element per list entry; the closing tag sits in the for-loop update so
     * every iteration opens and closes exactly one element.
     */
    static void writeTrendlines(ArrayList<Trendline> list, DocxWriter writer, boolean flag) throws Exception {
        DocxPartWriter d = writer.getCurrentWriter();
        Properties fx;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); d.endElementNamed(prefixedName("trendline", false))) {
            Trendline fz = (Trendline) iterator.next();
            Trendline fz1 = fz;
            d.startElement(prefixedName("trendline", false));
            fx = fz1.getDataStore();
            // The key order fixes the child order: name, spPr, trendlineType, order, period,
            // forward, backward, intercept, dispRSqr, dispEq, trendlineLbl, extLst; absent options
            // are skipped.
            writeTrendlineOption(fx, 5, writer, false);
            writeTrendlineOption(fx, 8, writer, false);
            writeTrendlineOption(fx, 10, writer, false);
            writeTrendlineOption(fx, 6, writer, false);
            writeTrendlineOption(fx, 7, writer, false);
            writeTrendlineOption(fx, 3, writer, false);
            writeTrendlineOption(fx, 0, writer, false);
            writeTrendlineOption(fx, 4, writer, false);
            writeTrendlineOption(fx, 2, writer, false);
            writeTrendlineOption(fx, 1, writer, false);
            writeTrendlineOption(fx, 9, writer, false);
            writeTrendlineOption(fx, 11, writer, false);
        }

    }

    /**
     * Writes view3D from the model's shape format; a missing format writes nothing.
     */
    static void writeView3D(ChartTitleModel hr, DocxWriter writer, boolean flag) throws Exception {
        ChartFont fl;
        if ((fl = hr.getShapeFormat()) == null)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("view3D", flag));
        d.writeValueElement(prefixedName("rotX", flag), "val", Integer.valueOf(fl.getRotationX()));
        // hPercent and depthPercent are omitted at 100 and perspective at 30, so only non-default
        // values appear.
        writeOptionalDouble(prefixedName("hPercent", flag), fl.getHeightPercent(), 100D, d);
        int i = fl.getRotationY();
        // For chart type code 8, rotY is forced to 0 unless Y rotation is automatic.
        if (hr.getChart().getChartType().getTypeCode() == 8 && !fl.isAutoRotationY())
            i = 0;
        d.writeValueElement(prefixedName("rotY", flag), "val", Integer.valueOf(i));
        writeOptionalDouble(prefixedName("depthPercent", flag), fl.getDepthPercent(), 100D, d);
        d.writeValueElement(prefixedName("rAngAx", flag), "val", Boolean.valueOf(fl.isRightAngleAxes()));
        writeOptionalDouble(prefixedName("perspective", flag), fl.getPerspective(), 30D, d);
        ExtensionWriter.writeExtensions(prefix(flag), fl.getExtensions(), writer);
        d.endElementNamed(prefixedName("view3D", flag));
    }

    /**
     * Writes pivotFmts with one pivotFmt per point holding index, shape and text properties,
     * marker, data label and extensions; a null collection writes nothing.
     */
    static void writePivotFormats(PointCollection2 gz, DocxWriter writer, boolean flag) throws Exception {
        if (gz == null)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("pivotFmts", flag));
        for (Iterator iterator = gz.getPoints().getItems().iterator(); iterator.hasNext(); d.endElementNamed(prefixedName("pivotFmt", flag))) {
            DataPoint2 h = (DataPoint2) iterator.next();
            DataPoint2 h1 = h;
            d.startElement(prefixedName("pivotFmt", flag));
            d.writeValueElement(prefixedName("idx", flag), "val", Integer.valueOf(h1.getIndex()));
            writeShapeProperties(h1.getGraphics(), writer, flag, null);
            writeTextProperties(h1.getProperties(), writer, flag);
            writeMarker(h1.getMarker(), writer, flag);
            writeDataLabel(h1.getLabel(), writer, flag);
            ExtensionWriter.writeExtensions(prefix(flag), h1.getExtensions(), writer);
        }

        d.endElementNamed(prefixedName("pivotFmts", flag));
    }

    /**
     * Writes pivotSource with the name as text and fmtId from the item's order; a null item writes
     * nothing.
     */
    static void writePivotSource(NamedSeriesItem gy, DocxWriter writer, boolean flag) throws Exception {
        if (gy == null)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("pivotSource", flag));
        d.writeElement(prefixedName("name", flag), gy.getName());
        d.writeValueElement(prefixedName("fmtId", flag), "val", Integer.valueOf(gy.getOrder()));
        ExtensionWriter.writeExtensions(prefix(flag), gy.getExtensions(), writer);
        d.endElementNamed(prefixedName("pivotSource", flag));
    }

    /**
     * Writes display units, named "units" in cx form and "dispUnits" in c form; null or not
     * displayed writes nothing.
     */
    static void writeDisplayUnits(AxisDisplayUnit d, DocxWriter writer, boolean flag) throws Exception {
        if (d == null || !d.isDisplayed())
            return;
        DocxPartWriter d1 = writer.getCurrentWriter();
        String s2 = "dispUnits";
        if (flag)
            s2 = "units";
        d1.startElement(prefixedName(s2, flag));
        // Unit 0 writes no unit at all. In cx form unit 1 is also omitted and others become a unit
        // attribute; in c form unit 1 writes custUnit from getCustomUnit, and any other unit
        // writes builtInUnit.
        if (d.getUnit() != 0)
            if (flag) {
                if (d.getUnit() != 1)
                    d1.writeAttribute("unit", ChartLayout.formatDispUnit(d.getUnit()));
            } else if (d.getUnit() != 1)
                d1.writeValueElement(prefixedName("builtInUnit", flag), "val", ChartLayout.formatDispUnit(d.getUnit()));
            else
                d1.writeValueElement(prefixedName("custUnit", flag), "val", NumberParser.formatDouble(d.getCustomUnit()));
        writeDispUnitsLabel(d.getLabel(), writer, flag);
        ExtensionWriter.writeExtensions(prefix(flag), d.getExtensions(), writer);
        d1.endElementNamed(prefixedName(s2, flag));
    }

    /**
     * Writes axis scaling: logBase only for type 1, orientation always, max and min only when not
     * automatic.
     */
    static void writeAxisScaling(AxisScaling f, DocxWriter writer, boolean flag) throws Exception {
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("scaling", flag));
        if (f.getType() == 1)
            d.writeValueElement(prefixedName("logBase", flag), "val", NumberParser.formatDouble(f.getLogBase()));
        d.writeValueElement(prefixedName("orientation", flag), "val", ChartLayout.formatOrientation(f.getOrientation()));
        if (!f.getMaximum().isAuto())
            d.writeValueElement(prefixedName("max", flag), "val", NumberParser.formatDouble(f.getMaximum().getValue()));
        if (!f.getMinimum().isAuto())
            d.writeValueElement(prefixedName("min", flag), "val", NumberParser.formatDouble(f.getMinimum().getValue()));
        ExtensionWriter.writeExtensions(prefix(flag), f.getExtensions(), writer);
        d.endElementNamed(prefixedName("scaling", flag));
    }

    /**
     * Writes bandFmts with index and shape properties per entry; null or empty maps write nothing.
     */
    static void writeBandFormats(IndexedLabelMap iw, DocxWriter writer, boolean flag) throws Exception {
        if (iw == null || iw.getCount() == 0)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("bandFmts", flag));
        for (Iterator iterator = iw.values().iterator(); iterator.hasNext(); d.endElementNamed(prefixedName("bandFmt", flag))) {
            IndexedLabel2 ix = (IndexedLabel2) iterator.next();
            IndexedLabel2 ix1 = ix;
            d.startElement(prefixedName("bandFmt", flag));
            d.writeValueElement(prefixedName("idx", flag), "val", Integer.valueOf(ix1.getIndex()));
            writeShapeProperties(ix1.getValue(), writer, flag, null);
        }

        d.endElementNamed(prefixedName("bandFmts", flag));
    }

    /**
     * Writes one secondPiePt per array entry in array order. Example: {2, 5} writes two entries
     * with values 2 and 5; an empty array writes an empty custSplit.
     */
    static void writeCustomSplit(int ai[], DocxPartWriter d, boolean flag) {
        d.startElement(prefixedName("custSplit", flag));
        int ai1[] = ai;
        int i = ai1.length;
        for (int j = 0; j < i; j++) {
            int k = ai1[j];
            d.writeValueElement(prefixedName("secondPiePt", flag), "val", Integer.valueOf(k));
        }

        d.endElementNamed(prefixedName("custSplit", flag));
    }

    /**
     * Writes up/down bars: gapWidth always, upBars from the outline (forced by the show-value
     * flag), downBars from the fill (forced by the show-category flag); null or empty writes
     * nothing.
     */
    static void writeUpDownBars(DataLabels fq, DocxWriter writer, boolean flag) throws Exception {
        if (fq == null || fq.isEmpty())
            return;
        writer.getCurrentWriter().startElement(prefixedName("upDownBars", flag));
        writer.getCurrentWriter().writeValueElement(prefixedName("gapWidth", flag), "val", Integer.valueOf(fq.getGapWidth()));
        writeShapeBlock(prefixedName("upBars", flag), fq.getOutline(), writer, fq.isShowValueFlag(), flag);
        writeShapeBlock(prefixedName("downBars", flag), fq.getFill(), writer, fq.isShowCategoryFlag(), flag);
        ExtensionWriter.writeExtensions(prefix(flag), fq.getExtensions(), writer);
        writer.getCurrentWriter().endElementNamed(prefixedName("upDownBars", flag));
    }

    /**
     * Writes a value reference whose element name depends on its kind; the name lookup throws
     * before anything is written when the kind is unknown.
     */
    private static void writeValueReference(TagTable fm, DocxWriter writer, boolean flag) throws Exception {
        DocxPartWriter d = writer.getCurrentWriter();
        String s2 = valueRefElementName(fm.getKind(), flag);
        d.startElement(s2);
        // cx form writes a type attribute, formula, number-format reference and levels; c form
        // writes the formula text, the cached values and extensions.
        if (flag) {
            d.writeAttribute("type", ChartLayout.formatRefType(fm.getTypeCode()));
            writeDirectedText(prefixedName("f", flag), fm.getFormula(), d);
            writeDirectedText(prefixedName("nf", flag), fm.getNumRef(), d);
            writeLevels(fm.getLevels(), d, flag);
        } else {
            d.writeElement(prefixedName("f", flag), fm.getFormula().getValue());
            writeValueSource(fm.getLevels(), writer, flag);
            ExtensionWriter.writeExtensions(prefix(flag), fm.getExtensions(), writer);
        }
        d.endElementNamed(s2);
    }

    /**
     * Writes s2 with text and an optional dir attribute (only for a non-zero direction); null or
     * empty values write nothing.
     */
    private static void writeDirectedText(String s2, DirectedText ho, DocxPartWriter d) {
        if (ho == null || !StringUtil.isNotEmpty(ho.getValue()))
            return;
        d.startElement(s2);
        if (ho.getDirection() != 0)
            d.writeAttribute("dir", ChartLayout.formatDirection(ho.getDirection()));
        d.writeText(ho.getValue());
        d.endElement();
    }

    /**
     * Kind 1 maps to strRef, 2 to numRef, 3 to strDim (cx) or multiLvlStrRef (c), and 4 to numDim
     * only in cx form; any other combination throws.
     */
    private static String valueRefElementName(int i, boolean flag) {
        switch (i) {
            case 1:
                return prefixedName("strRef", flag);

            case 2:
                return prefixedName("numRef", flag);

            case 3:
                return prefixedName(flag ? "strDim" : "multiLvlStrRef", flag);

            case 4:
                if (flag)
                    return prefixedName("numDim", flag);
                else
                    throw new IllegalArgumentException("Unexpected Dml Chart Value Reference Type");
        }
        throw new IllegalArgumentException("Unexpected Dml Chart Value Reference Type");
    }

    /**
     * Writes a cached or literal value list; getFirstIndex is the point count written as ptCount.
     */
    static void writeDataSource(String s2, DataSeries fo, DocxWriter writer, boolean flag) throws Exception {
        // Nothing is written for a null series, a point count of zero or less, or value type 0.
        if (fo == null || fo.getFirstIndex() <= 0 || fo.getIndex() == 0)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(s2);
        // formatCode is written only for numeric data (type 2) with a non-empty code.
        if (fo.getIndex() == 2 && StringUtil.isNotEmpty(fo.getRawFormatCode()))
            d.writeElement(prefixedName("formatCode", flag), fo.getRawFormatCode());
        d.writeValueElement(prefixedName("ptCount", flag), "val", Integer.valueOf(fo.getFirstIndex()));
        // Multi-level data (type 3) is written as levels; other types write one pt per source
        // point.
        if (fo.getIndex() == 3) {
            writeLevels(fo, d, false);
        } else {
            for (Iterator iterator = fo.getSourcePoints().getItems().iterator(); iterator.hasNext(); ) {
                DataPoint fp = (DataPoint) iterator.next();
                DataPoint fp1 = fp;
                writePointValue(fp1, d, flag);
            }

        }
        ExtensionWriter.writeExtensions(prefix(flag), fo.getExtensions(), writer);
        d.endElementNamed(s2);
    }

    private static void writeValueSource(DataSeries fo, DocxWriter writer, boolean flag) throws Exception {
        String s2 = valueSourceName(fo, flag);
        writeDataSource(s2, fo, writer, flag);
    }

    /**
     * Type 1 maps to strCache or strLit and 2 to numCache or numLit, depending on isPrimary; 3
     * maps to multiLvlStrCache, and anything else throws. Example: a primary numeric series gives
     * "c:numCache".
     */
    private static String valueSourceName(DataSeries fo, boolean flag) {
        switch (fo.getIndex()) {
            case 1:
                if (fo.isPrimary())
                    return prefixedName("strCache", flag);
                else
                    return prefixedName("strLit", flag);

            case 2:
                if (fo.isPrimary())
                    return prefixedName("numCache", flag);
                else
                    return prefixedName("numLit", flag);

            case 3:
                return prefixedName("multiLvlStrCache", flag);
        }
        throw new IllegalArgumentException("Unexpected Dml Chart Value Type");
    }

    /**
     * Writes one lvl element per level, each holding a pt for every point that has an item at that
     * level.
     */
    private static void writeLevels(DataSeries fo, DocxPartWriter d, boolean flag) {
        // In cx form the level count is the number of annotations; in c form it is the largest
        // item count among the points.
        int levelCount = 0;
        if (flag) {
            levelCount = fo.getAnnotations().size();
        } else {
            for (Iterator iterator = fo.getSourcePoints().getItems().iterator(); iterator.hasNext(); ) {
                DataPoint fp = (DataPoint) iterator.next();
                DataPoint fp1 = fp;
                levelCount = Math.max(((MultiLevelItems) fp1).getItems().size(), levelCount);
            }

        }
        for (int i = 0; i < levelCount; i++) {
            d.startElement(prefixedName("lvl", flag));
            if (flag) {
                // In cx form each level carries attributes from its annotation.
                NumberFormatInfo ig = (NumberFormatInfo) fo.getAnnotations().get(i);
                d.writeIntAttribute("ptCount", ig.getNumFmtId());
                d.writeAttribute("formatCode", ig.getFormatCode());
                d.writeAttribute("name", ig.getName());
            }
            for (Iterator iterator1 = fo.getSourcePoints().getItems().iterator(); iterator1.hasNext(); ) {
                DataPoint fp = (DataPoint) iterator1.next();
                DataPoint fp2 = fp;
                ItemList h;
                // Points with fewer items or a null item at this level are skipped. Example:
                // points with 2 and 3 items give 3 levels, and the third level holds only the
                // second point.
                if ((h = (ItemList) fp2).getItems().size() > i && h.getItems().get(i) != null) {
                    d.startElement(prefixedName("pt", flag));
                    d.writeIntAttribute("idx", h.getIndex());
                    if (flag)
                        d.writeText(fo.getState() == 3 ? (String) h.getItems().get(i) : NumberParser.formatDecimal(((Double) h.getItems().get(i)).doubleValue()));
                    else
                        d.writeElement(prefixedName("v", flag), (String) h.getItems().get(i));
                    d.endElementNamed(prefixedName("pt", flag));
                }
            }

            d.endElementNamed(prefixedName("lvl", flag));
        }

    }

    /**
     * Flags 0 writes nothing, 1 writes a text value, 2 writes a number with an optional formatCode
     * attribute; a NaN number is written as "#N/A".
     */
    private static void writePointValue(DataPoint fp, DocxPartWriter d, boolean flag) {
        if (fp.getFlags() == 0)
            return;
        d.startElement(prefixedName("pt", flag));
        d.writeIntAttribute("idx", fp.getIndex());
        if (fp.getFlags() == 1)
            d.writeElement(prefixedName("v", flag), fp.getText());
        if (fp.getFlags() == 2) {
            FormattedNumber2 h;
            if (StringUtil.isNotEmpty((h = (FormattedNumber2) fp).getFormatText()))
                d.writeAttribute("formatCode", h.getFormatText());
            d.writeElement(prefixedName("v", flag), Double.isNaN(h.getValue()) ? "#N/A" : NumberParser.formatDouble(h.getValue()));
        }
        d.endElementNamed(prefixedName("pt", flag));
    }

    /**
     * Unit 1 writes nothing; other units are formatted into a val attribute on element s2.
     */
    private static void writeUnitMode(int i, DocxPartWriter d, String s2) {
        if (i == 1)
            return;
        d.writeValueElement(s2, "val", ChartLayout.formatLegendEntry(i));
    }

    /**
     * Writes a legend entry as index, delete (only when hidden), text properties and extensions.
     */
    private static void writeLegendEntry(ChartElementState hl, DocxWriter writer, boolean flag) throws Exception {
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("legendEntry", flag));
        d.writeValueElement(prefixedName("idx", flag), "val", Integer.valueOf(hl.getIndex()));
        writeOptionalTrue(prefixedName("delete", flag), hl.isHidden(), d);
        writeTextProperties(hl.getProperties(), writer, flag);
        ExtensionWriter.writeExtensions(prefix(flag), hl.getExtensions(), writer);
        d.endElementNamed(prefixedName("legendEntry", flag));
    }

    /**
     * Writes one data label; in cx form a hidden label writes nothing here, because
     * writeDataLabels lists it separately.
     */
    private static void writeDataLabel(ChartDataLabel ik, DocxWriter writer, boolean flag) throws Exception {
        if (ik == null || flag && ik.isHidden())
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName(flag ? "dataLabel" : "dLbl", flag));
        // In cx form the index and position are attributes; position comes from local property 2
        // and is written only when set.
        if (flag) {
            d.writeIntAttribute("idx", ik.getIndex());
            Object obj;
            if ((obj = ik.getProperties().getLocalProperty(2)) != null)
                d.writeAttribute("pos", ChartLayout.formatDLblPos((Integer) obj));
        }
        // The hidden state is passed as flag1 so writeLabelFlags can suppress text and show flags
        // for hidden labels.
        writeLabelFlags(prefix(flag), ik.getProperties(), writer, flag, ik.isHidden());
        d.endElementNamed(prefixedName(flag ? "dataLabel" : "dLbl", flag));
    }

    /**
     * Writes each set data-label option in schema order; each option is skipped inside
     * writeLabelOption when its local property is unset.
     */
    private static void writeLabelFlags(String s2, DataLabelOptions ik, DocxWriter writer, boolean flag, boolean flag1) throws Exception {
        // In c form index, delete and layout come first, and custom text only for labels that are
        // not hidden.
        if (!flag) {
            writeLabelOption(s2, ik, 3, writer, flag);
            writeLabelOption(s2, ik, 1, writer, flag);
            writeLabelOption(s2, ik, 4, writer, flag);
            if (!flag1)
                writeLabelOption(s2, ik, 16, writer, flag);
        }
        writeLabelOption(s2, ik, 5, writer, flag);
        writeLabelOption(s2, ik, 15, writer, flag);
        writeLabelOption(s2, ik, 17, writer, flag);
        // cx form writes the combined visibility element; c form writes position and the show
        // flags, but only when the label is not hidden.
        if (flag) {
            writeVisibility(s2, ik, writer);
        } else if (!flag1) {
            writeLabelOption(s2, ik, 2, writer, flag);
            writeLabelOption(s2, ik, 9, writer, flag);
            writeLabelOption(s2, ik, 12, writer, flag);
            writeLabelOption(s2, ik, 8, writer, flag);
            writeLabelOption(s2, ik, 11, writer, flag);
            writeLabelOption(s2, ik, 10, writer, flag);
            writeLabelOption(s2, ik, 7, writer, flag);
        }
        writeLabelOption(s2, ik, 6, writer, flag);
        // Leader-line settings exist only in c form.
        if (!flag) {
            writeLabelOption(s2, ik, 13, writer, flag);
            writeLabelOption(s2, ik, 18, writer, flag);
        }
        writeLabelOption(s2, ik, 19, writer, flag);
    }

    /**
     * Writes the c-form options layout, shape properties, text properties, data-label range,
     * leader-line switch, leader lines and xForSave, in that order.
     */
    static void writeLabelVisibility(String s2, DataLabelOptions ik, DocxWriter writer) throws Exception {
        writeLabelOption(s2, ik, 4, writer, false);
        writeLabelOption(s2, ik, 15, writer, false);
        writeLabelOption(s2, ik, 17, writer, false);
        writeLabelOption(s2, ik, 14, writer, false);
        writeLabelOption(s2, ik, 13, writer, false);
        writeLabelOption(s2, ik, 18, writer, false);
        writeLabelOption(s2, ik, 20, writer, false);
    }

    /**
     * Writes one visibility element with attributes taken from local properties 11, 8 and 12, and
     * only when at least one of them is set.
     */
    private static void writeVisibility(String s2, DataLabelOptions ik, DocxWriter writer) {
        Object obj = ik.getLocalProperty(11);
        Object obj1 = ik.getLocalProperty(8);
        Object obj2 = ik.getLocalProperty(12);
        if (obj != null || obj1 != null || obj2 != null)
            writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:visibility", s2), "seriesName", obj, "categoryName", obj1, "value", obj2);
    }

    /**
     * Maps one option key to its element; unset options and keys missing from the switch write
     * nothing.
     */
    private static void writeLabelOption(String s2, DataLabelOptions ik, int i, DocxWriter writer, boolean flag) throws Exception {
        Object obj;
        if ((obj = ik.getLocalProperty(i)) == null)
            return;
        switch (i) {
            case 1:
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:delete", s2), "val", obj);
                return;

            case 2:
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:dLblPos", s2), "val", ChartLayout.formatDLblPos(((Integer) obj).intValue()));
                return;

            case 3:
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:idx", s2), "val", obj);
                return;

            case 4:
                // The layout element takes its prefix from s2, while its inner manualLayout
                // follows flag.
                writeManualLayout(s2, (Bounds) obj, writer, flag);
                return;

            case 5:
                writeNumberFormat((CellFormat2) obj, writer.getCurrentWriter(), flag);
                return;

            case 15: // '\017'
                writeShapeProperties((ShapeProperties2) obj, writer, flag, s2);
                return;

            case 12: // '\f'
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:showVal", s2), "val", obj);
                return;

            case 9: // '\t'
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:showLegendKey", s2), "val", obj);
                return;

            case 8: // '\b'
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:showCatName", s2), "val", obj);
                return;

            case 11: // '\013'
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:showSerName", s2), "val", obj);
                return;

            case 10: // '\n'
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:showPercent", s2), "val", obj);
                return;

            case 7: // '\007'
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:showBubbleSize", s2), "val", obj);
                return;

            case 16: // '\020'
                writeSeriesText((Run2) obj, writer, flag);
                return;

            case 6: // '\006'
                writer.getCurrentWriter().writeElement(MessageFormatter.format("{0}:separator", s2), (String) obj);
                return;

            case 17: // '\021'
                writeTextProperties((Paragraph2) obj, writer, flag);
                return;

            case 13: // '\r'
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:showLeaderLines", s2), "val", obj);
                return;

            case 18: // '\022'
                writeShapeBlock(MessageFormatter.format("{0}:leaderLines", s2), (ShapeProperties2) obj, writer, false, flag);
                return;

            case 19: // '\023'
                ExtensionWriter.writeExtensions(prefix(flag), (ExtensionList) obj, writer);
                return;

            case 14: // '\016'
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:showDataLabelsRange", s2), "val", obj);
                return;

            case 20: // '\024'
                writer.getCurrentWriter().writeValueElement(MessageFormatter.format("{0}:xForSave", s2), "val", obj);
                return;
        }
    }

    /**
     * Maps one series option key to its element; unset keys and keys missing from the switch write
     * nothing.
     */
    private static void writeSeriesOption(PropertyBag3 zif, int i, DocxWriter writer, boolean flag) throws Exception {
        Object obj;
        if ((obj = zif.get(i)) == null)
            return;
        DocxPartWriter d = writer.getCurrentWriter();
        switch (i) {
            case 3:
                d.writeValueElement(prefixedName("bubble3D", flag), "val", obj);
                break;

            case 1:
                d.writeValueElement(prefixedName("explosion", flag), "val", obj);
                break;

            case 2:
                d.writeValueElement(prefixedName("invertIfNegative", flag), "val", obj);
                break;

            case 0:
                d.writeValueElement(prefixedName("idx", flag), "val", obj);
                break;

            case 5:
                writeShapeProperties((ShapeProperties2) obj, writer, flag, null);
                break;

            case 7:
                ExtensionWriter.writeExtensions(prefix(flag), (ExtensionList) obj, writer);
                break;

            case 4:
                writeMarker((ChartMarker) obj, writer, flag);
                break;

            case 6:
                writePictureOptions((PlotOptions) obj, d, flag);
                break;
        }
    }

    /**
     * Maps marker keys 0 to 3 onto symbol, size, spPr and extLst; unset keys write nothing.
     */
    private static void writeMarkerOption(RecordSet hb, int i, DocxWriter writer, boolean flag) throws Exception {
        Object obj;
        if ((obj = hb.getRawValue(i)) == null)
            return;
        DocxPartWriter d = writer.getCurrentWriter();
        switch (i) {
            case 2:
                writeShapeProperties((ShapeProperties2) obj, writer, flag, null);
                break;

            case 3:
                ExtensionWriter.writeExtensions(prefix(flag), (ExtensionList) obj, writer);
                break;

            case 0:
                d.writeValueElement(prefixedName("symbol", flag), "val", ChartLayout.formatMarkerSymbol(((Integer) obj).intValue()));
                break;

            case 1:
                d.writeValueElement(prefixedName("size", flag), "val", obj);
                break;
        }
    }

    /**
     * Maps trendline option keys to their elements; unset keys write nothing, and key 10 is
     * formatted as a trendline type name.
     */
    private static void writeTrendlineOption(Properties fx, int i, DocxWriter writer, boolean flag) throws Exception {
        Object obj;
        if ((obj = fx.getRawOption(i)) == null)
            return;
        DocxPartWriter d = writer.getCurrentWriter();
        switch (i) {
            case 5:
                d.writeElement(prefixedName("name", flag), (String) obj);
                break;

            case 8:
                writeShapeProperties((ShapeProperties2) obj, writer, flag, null);
                break;

            case 11:
                ExtensionWriter.writeExtensions(prefix(flag), (ExtensionList) obj, writer);
                break;

            case 9:
                writeTrendlineLabel((Node2) obj, writer, flag);
                break;

            case 6:
                d.writeValueElement(prefixedName("order", flag), "val", obj);
                break;

            case 7:
                d.writeValueElement(prefixedName("period", flag), "val", obj);
                break;

            case 3:
                d.writeValueElement(prefixedName("forward", flag), "val", obj);
                break;

            case 0:
                d.writeValueElement(prefixedName("backward", flag), "val", obj);
                break;

            case 4:
                d.writeValueElement(prefixedName("intercept", flag), "val", obj);
                break;

            case 2:
                d.writeValueElement(prefixedName("dispRSqr", flag), "val", obj);
                break;

            case 1:
                d.writeValueElement(prefixedName("dispEq", flag), "val", obj);
                break;

            case 10:
                d.writeValueElement(prefixedName("trendlineType", flag), "val", ChartLayout.formatTrendlineType(((Integer) obj).intValue()));
                break;
        }
    }

    /**
     * Writes trendlineLbl as layout, numFmt, spPr, tx, txPr and extensions; a null label writes
     * nothing.
     */
    private static void writeTrendlineLabel(Node2 fy, DocxWriter writer, boolean flag) throws Exception {
        if (fy == null)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("trendlineLbl", flag));
        writeManualLayout(prefix(flag), fy.getParagraphProps(), writer, flag);
        writeNumberFormat(fy.getTableProps(), d, flag);
        writeShapeProperties(fy.getFormat(), writer, flag, null);
        writeSeriesText(fy.getRun(), writer, flag);
        writeTextProperties(fy.getParagraph(), writer, flag);
        ExtensionWriter.writeExtensions(prefix(flag), fy.getExtensions(), writer);
        d.endElementNamed(prefixedName("trendlineLbl", flag));
    }

    /**
     * Writes s2 only when d differs from the default d1. Example: perspective 30 against default
     * 30 is omitted, while 45 is written.
     */
    private static void writeOptionalDouble(String s2, double d, double d1, DocxPartWriter d2) {
        if (!MathUtil.isEqual(d, d1))
            d2.writeValueElement(s2, "val", Double.valueOf(d));
    }

    /**
     * Writes the display-units label ("unitsLabel" in cx, "dispUnitsLbl" in c), with layout only
     * in c form; spPr and txPr come before tx here, unlike in writeChartTitle.
     */
    private static void writeDispUnitsLabel(ChartTitle docxWriter, DocxWriter writer, boolean flag) throws Exception {
        if (docxWriter == null)
            return;
        DocxPartWriter d = writer.getCurrentWriter();
        String s2 = "dispUnitsLbl";
        if (flag)
            s2 = "unitsLabel";
        d.startElement(prefixedName(s2, flag));
        if (!flag)
            writeManualLayout(prefix(flag), docxWriter.getBounds(), writer, flag);
        writeShapeProperties(docxWriter.getShapeProperties(), writer, flag, null);
        writeTextProperties(docxWriter.getTextProperties(), writer, flag);
        writeSeriesText(docxWriter.getFormula(), writer, flag);
        ExtensionWriter.writeExtensions(prefix(flag), docxWriter.getExtensions(), writer);
        d.endElementNamed(prefixedName(s2, flag));
    }

    /**
     * Writes a data element carrying its id and each item's source as a cx-form value reference,
     * followed by extensions.
     */
    static void writeDataSection(IndexedItemList im, DocxWriter writer, boolean flag) throws Exception {
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("data", flag));
        d.writeIntAttribute("id", im.getId());
        SeriesData ic;
        // The loop body is empty: fetching the next item and writing its source both happen in the
        // for-update clause.
        for (Iterator iterator = im.getItems().iterator(); iterator.hasNext(); writeValueReference((ic = (SeriesData) iterator.next()).getSource(), writer, true))
            ;
        ExtensionWriter.writeExtensions(prefix(flag), im.getExtensions(), writer);
        d.endElementNamed(prefixedName("data", flag));
    }

    /**
     * Writes fmtOvr with its index attribute, optional shape properties and extensions.
     */
    static void writeFormatOverride(DataPointFormatOverride hp, DocxWriter writer, boolean flag) throws Exception {
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("fmtOvr", flag));
        d.writeIntAttribute("idx", hp.getIndex());
        if (hp.getFormat() != null)
            writeShapeProperties(hp.getFormat(), writer, flag, null);
        ExtensionWriter.writeExtensions(prefix(flag), hp.getExtensions(), writer);
        d.endElementNamed(prefixedName("fmtOvr", flag));
    }

    /**
     * Writes the formatted value as a "type" attribute plus extensions in cx form, or as a "val"
     * attribute only in c form.
     */
    static void writeTypedBlock(String s2, int i, ExtensionList<ElementProperties> zz, DocxWriter writer, boolean flag) throws Exception {
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName(s2, flag));
        d.writeAttribute(flag ? "type" : "val", ChartLayout.formatTypedValue(i));
        if (flag)
            ExtensionWriter.writeExtensions(prefix(flag), zz, writer);
        d.endElementNamed(prefixedName(s2, flag));
    }

    /**
     * Writes cx:valueColors with min, mid and max colors, each skipped when null; a null or empty
     * object writes nothing.
     */
    static void writeValueColors(ErrorBars fn, DocxWriter writer) {
        if (fn == null || fn.isEmpty())
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("valueColors", true));
        writeColorElement("minColor", fn.getMinColor(), writer);
        writeColorElement("midColor", fn.getMidColor(), writer);
        writeColorElement("maxColor", fn.getMaxColor(), writer);
        d.endElementNamed(prefixedName("valueColors", true));
    }

    /**
     * Wraps one color node in the cx-prefixed element named by s2; a null color writes nothing.
     */
    static void writeColorElement(String s2, AbstractColor f, DocxWriter writer) {
        if (f == null)
            return;
        writer.getCurrentWriter().startElement(prefixedName(s2, true));
        NodeUtils.writeNode(f, writer);
        writer.getCurrentWriter().endElementNamed(prefixedName(s2, true));
    }

    /**
     * Writes layoutPr from numbered property slots: 0 and 1 are label layouts, 2 to 6 visibility
     * flags, 7 aggregation, 8 binning, 10 statistics, 11 subtotals and 12 extensions; an empty
     * property set writes nothing.
     */
    static void writeLayoutProperties(LayoutProperties gf, DocxWriter writer) throws Exception {
        if (gf.getCount() == 0)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("layoutPr", true));
        Object obj;
        if ((obj = gf.get(0)) != null)
            d.writeValueElement(prefixedName("parentLabelLayout", true), "val", ChartLayout.formatParentLabelLayout(((Integer) obj).intValue()));
        if ((obj = gf.get(1)) != null)
            d.writeValueElement(prefixedName("regionLabelLayout", true), "val", ChartLayout.formatRegionLabelLayout(((Integer) obj).intValue()));
        // The visibility element is written on every call, with its five attributes filled from
        // slots 2 to 6.
        d.writeValueElement(prefixedName("visibility", true), "connectorLines", gf.get(2), "meanLine", gf.get(3), "meanMarker", gf.get(4), "nonoutliers", gf.get(5), "outliers", gf.get(6));
        // Slot 7 only needs to be present; its value is not written, and aggregation is an empty
        // element.
        if ((obj = gf.get(7)) != null)
            d.writeEmptyElement(prefixedName("aggregation", true));
        writeBinning((ChartProperties3) gf.get(8), writer);
        if ((obj = gf.get(10)) != null)
            d.writeValueElement(prefixedName("statistics", true), "quartileMethod", ChartLayout.formatQuartileMethod(((Integer) obj).intValue()));
        writeSubtotals((ArrayList) gf.get(11), d);
        ExtensionWriter.writeExtensions(prefix(true), (ExtensionList) gf.get(12), writer);
        d.endElementNamed(prefixedName("layoutPr", true));
    }

    /**
     * Writes binning with an optional intervalClosed attribute, underflow and overflow bounds, and
     * either bin size or bin count; null or empty writes nothing.
     */
    private static void writeBinning(ChartProperties3 it, DocxWriter writer) {
        if (it == null || it.getCount() == 0)
            return;
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement(prefixedName("binning", true));
        Object obj;
        if ((obj = it.getRawProperty(2)) != null)
            d.writeAttribute("intervalClosed", ChartLayout.formatIntervalClosed((Integer) obj));
        writeOptionalBound("underflow", (AutoNumber) it.getRawProperty(3), d);
        writeOptionalBound("overflow", (AutoNumber) it.getRawProperty(4), d);
        // Bin size takes precedence, so bin count is written only when no size is set.
        if ((obj = it.getRawProperty(0)) != null)
            d.writeValueElement(prefixedName("binSize", true), "val", obj);
        else if ((obj = it.getRawProperty(1)) != null)
            d.writeValueElement(prefixedName("binCount", true), "val", obj);
        d.endElementNamed(prefixedName("binning", true));
    }

    /**
     * A null or fixed bound writes nothing, an automatic one writes the attribute value "auto",
     * and otherwise its numeric value is written.
     */
    static void writeOptionalBound(String s2, AutoNumber g, DocxPartWriter d) {
        if (g == null || g.isFixed())
            return;
        if (g.isAuto())
            d.writeAttribute(s2, "auto");
        else
            d.writeDoubleElement(s2, g.getValue());
    }

    /**
     * Same as writeOptionalBound but without the null and fixed checks, so the bound must be
     * non-null.
     */
    static void writeBound(String s2, AxisBound bound, DocxPartWriter d) {
        if (bound.isAuto())
            d.writeAttribute(s2, "auto");
        else
            d.writeDoubleElement(s2, bound.getValue());
    }

    /**
     * Writes one cx:idx per subtotal index in list order; null or empty lists write nothing.
     */
    private static void writeSubtotals(ArrayList<Integer> list, DocxPartWriter d) {
        if (list == null || list.size() == 0)
            return;
        d.startElement(prefixedName("subtotals", true));
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            Integer integer = (Integer) iterator.next();
            int i = integer.intValue();
            d.writeValueElement(prefixedName("idx", true), "val", Integer.valueOf(i));
        }

        d.endElementNamed(prefixedName("subtotals", true));
    }

    /**
     * Joins the form prefix and a local name. Example: ("legend", true) gives "cx:legend" and
     * ("legend", false) gives "c:legend".
     */
    static String prefixedName(String s2, boolean flag) {
        return qualify(prefix(flag), s2);
    }

    static String qualify(String s2, String s3) {
        return MessageFormatter.format("{0}:{1}", s2, s3);
    }

    /**
     * True selects "cx" and false selects "c".
     */
    static String prefix(boolean flag) {
        if (flag)
            return "cx";
        else
            return "c";
    }

    /**
     * Writes a w14:contentPart element that references a separately stored ink part by
     * relationship id.
     */
    static void writeContentPart(ShapeBase shape, DocxWriter writer) throws Exception {
        ContentPartNode ek = (ContentPartNode) shape.getDmlNode();
        DocxPartWriter d = writer.getCurrentWriter();
        // Compliance level 2 selects the strict variants of the namespace URIs.
        boolean strict = writer.getCompliance() == 2;
        d.startElement("w14:contentPart");
        d.writeAttribute("bwMode", DrawingEnumNames.bwModeName(ek.getBlackWhiteMode()));
        // The ink part is added while the element is open, because its relationship id is needed
        // for this attribute.
        d.writeAttribute("r:id", saveContentPart(ek, writer));
        d.writeAttribute("xmlns:r", NamespaceUris.get(0, strict));
        d.writeAttribute("xmlns:w14", NamespaceUris.get(20, strict));
        NodeUtils.writeNode("w14", ek, writer);
        NodeUtils.writeNode("w14:xfrm", ek.getTransform(), writer);
        ExtensionWriter.writeExtensions("w14", ek.getExtensions(), writer);
        d.endElementNamed("w14:contentPart");
    }

    // Stores the ink part in the package and returns its relationship id.
    private static String saveContentPart(ContentPartNode ek, DocxWriter writer) throws Exception {
        // The new part keeps the content type of the source part data.
        String contentType = ek.getPartData().getContentType();
        String relType = RelationshipUris.get(21, writer.getCompliance() == 2);
        // The writer's per-relationship-type counter numbers the part. Example: a next index of 3
        // gives "ink/ink3.xml".
        String partName = MessageFormatter.format("ink/ink{0}.xml", Integer.valueOf(writer.getNextPartIndex(relType)));
        // The Ref is filled by addPart with the relationship id assigned to the new part.
        Ref ref = new Ref<>(null);
        PartStream part = writer.getPackage().addPart(writer.getCurrentWriter().getPartName(), partName, contentType, relType, ref);
        String relId = (String) ref.get();
        part.setData(ek.getPartData().getStream());
        // Relationships of the ink part itself are written next to the new part.
        DocxWriter.writePartRelationships(ek.getPartData(), ek.getRelationships(), part, writer);
        return relId;
    }

    /**
     * Must be paired with writeDrawingContainer after the shape body; top-level shapes
     * additionally get the drawing wrapper opened here.
     */
    static void writeDrawing(ShapeBase shape, DocxWriter writer) throws Exception {
        if (shape.isTopLevel())
            writeDrawingStart(shape, writer);
        DrawingWriter.writeShapeStart(shape, writer);
    }

    /**
     * Closes the shape first and then, for top-level shapes, the drawing wrapper, which is the
     * reverse of writeDrawing.
     */
    static void writeDrawingContainer(ShapeBase shape, DocxWriter writer) throws Exception {
        DrawingWriter.writeShapeEnd(shape, writer);
        if (shape.isTopLevel())
            writeDrawingEnd(writer, shape);
    }

    /**
     * Opens w:drawing and an inline or anchor element and writes its leading children; the inline
     * or anchor element stays open for the shape body and writeDrawingEnd.
     */
    private static void writeDrawingStart(ShapeBase shape, DocxWriter writer) throws Exception {
        XmlOutputWriter z;
        (z = writer.getCurrentWriter()).startElement("w:drawing");
        AnchorData ypd;
        (ypd = new AnchorData()).load(shape.getAnchorAttributes());
        z.startElement(shape.getAnchorAttributes().isInline() ? "wp:inline" : "wp:anchor");
        z.writeOptionalAttribute("distT", ypd.distTop);
        z.writeOptionalAttribute("distB", ypd.distBottom);
        z.writeOptionalAttribute("distL", ypd.distLeft);
        z.writeOptionalAttribute("distR", ypd.distRight);
        // Only anchored shapes get the placement attributes, simplePos and the horizontal and
        // vertical positions.
        if (!shape.getAnchorAttributes().isInline()) {
            z.writeBoolAttribute("simplePos", false);
            z.writeIntAttribute("relativeHeight", writer.getZOrder().getRelativeHeight(shape));
            // Each of these attributes is omitted when it equals its default.
            z.writeAttributeIfNotDefault("behindDoc", ypd.behindDoc, Boolean.FALSE);
            z.writeAttributeIfNotDefault("locked", ypd.locked, Boolean.FALSE);
            z.writeAttributeIfNotDefault("layoutInCell", ypd.layoutInCell, Boolean.TRUE);
            z.writeAttributeIfNotDefault("allowOverlap", ypd.allowOverlap, Boolean.TRUE);
            if (ypd.hidden != null)
                z.writeBooleanElement("hidden", (Boolean) ypd.hidden);
            // simplePos is always the point (0, 0), paired with the simplePos attribute set to
            // false.
            NodeUtils.writePoint("wp:simplePos", 0, 0, z);
            writePositionH(ypd, writer);
            writePositionV(ypd, writer);
        }
        // Extent, effect extent, wrap, doc properties and frame properties are written for both
        // inline and anchored shapes, in this order.
        writeExtent(ypd, writer);
        writeEffectExtent(ypd, writer);
        writeWrap(ypd, writer);
        writeDocProperties(ypd, writer);
        writeGraphicFrameProperties(ypd, writer);
    }

    /**
     * Writes the relative size elements, then closes the open inline or anchor element with an
     * unnamed end and finally w:drawing.
     */
    private static void writeDrawingEnd(DocxWriter writer, ShapeBase shape) {
        writeSizeRelH(shape.getAnchorAttributes(), writer);
        writeSizeRelV(shape.getAnchorAttributes(), writer);
        writer.getCurrentWriter().endElement();
        writer.getCurrentWriter().endElementNamed("w:drawing");
    }

    private static void writeSizeRelH(ShapeLayoutAttributes ype, DocxWriter writer) {
        // Both the relativeFrom code (1988) and the percentage (1984) must be present; either
        // alone writes nothing.
        if (ype.hasAttr(1988) && ype.hasAttr(1984)) {
            XmlOutputWriter z;
            (z = writer.getCurrentWriter()).startElement("wp14:sizeRelH");
            z.writeAttribute("relativeFrom", DrawingEnumNames.sizeRelHName(ype.get(1988)));
            writePercentElement("wp14:pctWidth", ((Integer) ype.get(1984)).intValue(), z, writer.getCompliance() == 2);
            z.endElement();
        }
    }

    /**
     * Turns a raw stored percentage into text through PercentValue in three steps (fromRaw, scale,
     * format); the format step depends on strict compliance.
     */
    private static void writePercentElement(String s, int i, XmlOutputWriter z, boolean strict) {
        z.writeElement(s, PercentValue.format(PercentValue.scale(PercentValue.fromRaw(i)), strict));
    }

    private static void writeSizeRelV(ShapeLayoutAttributes ype, DocxWriter writer) {
        if (ype.hasAttr(1989) && ype.hasAttr(1985)) {
            XmlOutputWriter z;
            (z = writer.getCurrentWriter()).startElement("wp14:sizeRelV");
            z.writeAttribute("relativeFrom", DrawingEnumNames.sizeRelVName(ype.get(1989)));
            writePercentElement("wp14:pctHeight", ((Integer) ype.get(1985)).intValue(), z, writer.getCompliance() == 2);
            z.endElement();
        }
    }

    /**
     * A percentage offset switches to the alternate-content form; otherwise a single absolute or
     * aligned positionH is written.
     */
    private static void writePositionH(AnchorData ypd, DocxWriter writer) {
        DocxPartWriter d = writer.getCurrentWriter();
        boolean strict = writer.getCompliance() == 2;
        if (ypd.percentOffsetH != null) {
            writeAlternatePosition(ypd, d, true, strict);
            return;
        }
        writePositionHCore(ypd, d, true, strict);
    }

    /**
     * Same rule as writePositionH for the vertical position.
     */
    private static void writePositionV(AnchorData ypd, DocxWriter writer) {
        DocxPartWriter d = writer.getCurrentWriter();
        boolean strict = writer.getCompliance() == 2;
        if (ypd.percentOffsetV != null) {
            writeAlternatePosition(ypd, d, false, strict);
            return;
        }
        writePositionVCore(ypd, d, true, strict);
    }

    // Percentage offsets need a fallback with absolute offsets for older readers.
    private static void writeAlternatePosition(AnchorData ypd, XmlOutputWriter z, boolean horizontal, boolean strict) {
        // The mc namespace is declared on the element itself; the Choice needs c14 and carries the
        // percentage offset, while the Fallback repeats the position with an absolute offset for
        // readers without c14.
        z.startElement("mc:AlternateContent");
        z.writeAttribute("xmlns:mc", NamespaceUris.get(14, strict));
        z.startElement("mc:Choice");
        z.writeAttribute("Requires", "c14");
        z.writeAttribute("xmlns:c14", NamespaceUris.get(25, strict));
        if (horizontal)
            writePositionHCore(ypd, z, false, strict);
        else
            writePositionVCore(ypd, z, false, strict);
        z.endElementNamed("mc:Choice");
        z.startElement("mc:Fallback");
        if (horizontal)
            writePositionHCore(ypd, z, true, strict);
        else
            writePositionVCore(ypd, z, true, strict);
        z.endElementNamed("mc:Fallback");
        z.endElementNamed("mc:AlternateContent");
    }

    private static void writePositionVCore(AnchorData ypd, XmlOutputWriter z, boolean absolute, boolean strict) {
        z.startElement("wp:positionV");
        z.writeAttribute("relativeFrom", DrawingEnumNames.positionVRelativeName(ypd.relativeFromV));
        // Alignment wins when it is set and neither 0 nor -1; otherwise an absolute offset
        // converted from points to EMU is written (0 when unset), or the percentage offset in the
        // non-absolute case.
        if (ypd.alignV != null && ((Integer) ypd.alignV).intValue() != 0 && ((Integer) ypd.alignV).intValue() != -1)
            z.writeElement("wp:align", DrawingEnumNames.verticalAlignName(ypd.alignV));
        else if (absolute)
            z.writeElement("wp:posOffset", NumberParser.formatInt(ypd.offsetV != null ? CollectionUtil.pointsToEmu(((Double) ypd.offsetV).doubleValue()) : 0));
        else
            writePercentElement("wp14:pctPosVOffset", ((Integer) ypd.percentOffsetV).intValue(), z, strict);
        z.endElementNamed("wp:positionV");
    }

    private static void writePositionHCore(AnchorData ypd, XmlOutputWriter z, boolean absolute, boolean strict) {
        z.startElement("wp:positionH");
        z.writeAttribute("relativeFrom", DrawingEnumNames.positionHRelativeName(ypd.relativeFromH));
        // Same rule as the vertical case, except that only 0 disables horizontal alignment.
        if (ypd.alignH != null && ((Integer) ypd.alignH).intValue() != 0)
            z.writeElement("wp:align", DrawingEnumNames.horizontalAlignName(ypd.alignH));
        else if (absolute)
            z.writeElement("wp:posOffset", NumberParser.formatInt(ypd.offsetH != null ? CollectionUtil.pointsToEmu(((Double) ypd.offsetH).doubleValue()) : 0));
        else
            writePercentElement("wp14:pctPosHOffset", ((Integer) ypd.percentOffsetH).intValue(), z, strict);
        z.endElementNamed("wp:positionH");
    }

    private static void writeWrap(AnchorData ypd, DocxWriter writer) {
        XmlOutputWriter z = writer.getCurrentWriter();
        int wrapType;
        // An unset wrap type counts as 3, so shapes without one get wrapNone; type 0 and values
        // missing from the switch write nothing.
        switch (wrapType = (Integer) (ypd.wrapType != null ? ypd.wrapType : Integer.valueOf(3))) {
            case 0:
                return;
            case 1:
                z.startElement("wp:wrapTopAndBottom");
                z.endElement();
                break;
            case 2:
                z.startElement("wp:wrapSquare");
                writeWrapText(ypd, writer);
                z.endElement();
                return;
            case 3:
                z.writeEmptyElement("wp:wrapNone");
                return;
            case 4:
                z.startElement("wp:wrapTight");
                writeWrapText(ypd, writer);
                writeWrapPolygon(ypd, writer);
                z.endElement();
                return;
            case 5:
                z.startElement("wp:wrapThrough");
                writeWrapText(ypd, writer);
                writeWrapPolygon(ypd, writer);
                z.endElement();
                return;
            default:
                break;
        }
    }

    /**
     * An unset wrap side is written as code 0.
     */
    private static void writeWrapText(AnchorData ypd, DocxWriter writer) {
        writer.getCurrentWriter().writeAttribute("wrapText", DrawingEnumNames.wrapTextName(ypd.wrapText != null ? ((Integer) ypd.wrapText).intValue() : 0));
    }

    /**
     * Writes a closed wrap polygon; a stored polygon is used when present, otherwise a fixed
     * five-point outline.
     */
    private static void writeWrapPolygon(AnchorData ypd, DocxWriter writer) {
        XmlOutputWriter z;
        (z = writer.getCurrentWriter()).startElement("wp:wrapPolygon");
        z.writeOptionalAttribute("edited", ypd.edited);
        if (ypd.wrapPolygon != null) {
            PolygonPoint[] points;
            // The stored array needs at least one point. Example: points p0, p1, p2 write start
            // p0, then lineTo p1, p2 and a closing lineTo p0.
            writePolygonStart((points = (PolygonPoint[]) ypd.wrapPolygon)[0], z);
            for (int i = 1; i < points.length; i++)
                writePolygonLineTo(points[i], z);
            writePolygonLineTo(points[0], z);
        } else {
            // default wrap polygon
            NodeUtils.writePoint("wp:start", -389, 0, z);
            NodeUtils.writePoint("wp:lineTo", -389, 21340, z);
            NodeUtils.writePoint("wp:lineTo", 21795, 21340, z);
            NodeUtils.writePoint("wp:lineTo", 21795, 0, z);
            NodeUtils.writePoint("wp:lineTo", -389, 0, z);
        }
        z.endElement();
    }

    private static void writePolygonStart(PolygonPoint point, XmlOutputWriter z) {
        NodeUtils.writePoint("wp:start", point.getX().toInt(), point.getY().toInt(), z);
    }

    private static void writePolygonLineTo(PolygonPoint point, XmlOutputWriter z) {
        NodeUtils.writePoint("wp:lineTo", point.getX().toInt(), point.getY().toInt(), z);
    }

    /**
     * Writes docPr; id is omitted when 0 and name is always written, as an empty string when
     * unset.
     */
    private static void writeDocProperties(AnchorData ypd, DocxWriter writer) throws Exception {
        XmlOutputWriter z = writer.getCurrentWriter();
        boolean strict = writer.getCompliance() == 2;
        z.startElement("wp:docPr");
        z.writeAttributeIfNotDefault("id", ypd.id, Integer.valueOf(0));
        z.writeRawAttribute("name", ypd.name != null ? (String) ypd.name : "");
        z.writeOptionalAttribute("descr", ypd.description);
        z.writeOptionalAttribute("title", ypd.title);
        if (ypd.hidden != null)
            z.writeBooleanElement("hidden", (Boolean) ypd.hidden);
        NodeUtils.writeHyperlink("a:hlinkClick", (String) ypd.hyperlinkAddress, (String) ypd.hyperlinkTarget, (String) ypd.hyperlinkTooltip, null, writer);
        // Extensions are written with the "a" prefix and an explicit DrawingML namespace.
        if (ypd.docPrExtensions != null)
            ExtensionWriter.writeExtensionsWithNamespace("a", NamespaceUris.get(6, strict), ypd.docPrExtensions, writer);
        z.endElement();
    }

    /**
     * Width and height must both be set, since they are unboxed without a null check.
     */
    private static void writeExtent(AnchorData ypd, DocxWriter writer) {
        DocxPartWriter d = writer.getCurrentWriter();
        NodeUtils.writeSize("wp:extent", CollectionUtil.pointsToEmu(((Double) ypd.width).doubleValue()),
                CollectionUtil.pointsToEmu(((Double) ypd.height).doubleValue()), d);
    }

    private static void writeEffectExtent(AnchorData ypd, DocxWriter writer) {
        // effectExtent appears when at least one side is set, and each side at 0 is left out.
        if (ypd.effectLeft == null && ypd.effectTop == null && ypd.effectRight == null && ypd.effectBottom == null)
            return;
        XmlOutputWriter z;
        (z = writer.getCurrentWriter()).startElement("wp:effectExtent");
        z.writeAttributeIfNotDefault("l", ypd.effectLeft, Integer.valueOf(0));
        z.writeAttributeIfNotDefault("t", ypd.effectTop, Integer.valueOf(0));
        z.writeAttributeIfNotDefault("r", ypd.effectRight, Integer.valueOf(0));
        z.writeAttributeIfNotDefault("b", ypd.effectBottom, Integer.valueOf(0));
        z.endElement();
    }

    private static void writeGraphicFrameProperties(AnchorData ypd, DocxWriter writer) {
        XmlOutputWriter z;
        (z = writer.getCurrentWriter()).startElement("wp:cNvGraphicFramePr");
        writeGraphicFrameLocks(ypd, writer);
        z.endElement();
    }

    /**
     * Writes graphicFrameLocks only when at least one lock is set, declaring the drawing namespace
     * on the element itself.
     */
    private static void writeGraphicFrameLocks(AnchorData ypd, DocxWriter writer) {
        if (ypd.noChangeAspect == null && ypd.noGrp == null && ypd.noMove == null && ypd.noSelect == null && ypd.noDrilldown == null
                && ypd.noResize == null)
            return;
        XmlOutputWriter z;
        (z = writer.getCurrentWriter()).startElement("a:graphicFrameLocks");
        z.writeAttribute("xmlns:a", writer.getNamespaces().getDrawingMLNamespace());
        z.writeOptionalAttribute("noChangeAspect", ypd.noChangeAspect);
        z.writeOptionalAttribute("noGrp", ypd.noGrp);
        z.writeOptionalAttribute("noMove", ypd.noMove);
        z.writeOptionalAttribute("noSelect", ypd.noSelect);
        z.writeOptionalAttribute("noDrilldown", ypd.noDrilldown);
        z.writeOptionalAttribute("noResize", ypd.noResize);
        z.endElement();
    }

    /**
     * Node types 0 and 1 use the "a" prefix, 2 uses "pic" and 8 uses "wps"; any other type throws
     * before anything is written.
     */
    static void writeShapeStyle(DmlShapeNode node, DocxWriter writer) {
        String s;
        switch (node.getNodeType()) {
            case 0:
            case 1:
                s = "a";
                break;
            case 2:
                s = "pic";
                break;
            case 8:
                s = "wps";
                break;
            default:
                throw new IllegalArgumentException("Unexpected Dml node type.");
        }
        writeStyle(s, node.getStyle(), writer);
    }

    /**
     * Writes the style references in the fixed order line, fill, effect, font; a null or empty
     * style writes nothing.
     */
    static void writeStyle(String s, ShapeStyle style, DocxWriter writer) {
        if (style != null && !style.isEmpty()) {
            XmlOutputWriter z = writer.getCurrentWriter();
            String s1 = MessageFormatter.format("{0}:style", s);
            z.startElement(s1);
            writeLineRef(style.getLineRef(), writer);
            writeFillRef(style.getFillRef(), writer);
            writeEffectRef(style.getEffectRef(), writer);
            writeFontRef(style.getFontRef(), writer);
            z.endElementNamed(s1);
        }
    }

    private static void writeFontRef(FontReferenceNode ref, DocxWriter writer) {
        XmlOutputWriter z;
        (z = writer.getCurrentWriter()).startElement("a:fontRef");
        z.writeAttributeIfNotDefault("idx", DrawingEnumNames.fontCollectionName(ref.getFontIndex()), Integer.valueOf(0));
        NodeUtils.writeNode(ref.getColor(), writer);
        z.endElementNamed("a:fontRef");
    }

    /**
     * The idx attribute is omitted at 0, and the color node follows inside the reference.
     */
    private static void writeFillRef(FillReference ref, DocxWriter writer) {
        XmlOutputWriter z;
        (z = writer.getCurrentWriter()).startElement("a:fillRef");
        z.writeAttributeIfNotDefault("idx", Integer.valueOf(ref.getIndex()), Integer.valueOf(0));
        NodeUtils.writeNode(ref.getColor(), writer);
        z.endElementNamed("a:fillRef");
    }

    private static void writeLineRef(LineReference ref, DocxWriter writer) {
        XmlOutputWriter z;
        (z = writer.getCurrentWriter()).startElement("a:lnRef");
        z.writeAttributeIfNotDefault("idx", Integer.valueOf(ref.getIndex()), Integer.valueOf(0));
        NodeUtils.writeNode(ref.getColor(), writer);
        z.endElementNamed("a:lnRef");
    }

    private static void writeEffectRef(EffectReference ref, DocxWriter writer) {
        XmlOutputWriter z;
        (z = writer.getCurrentWriter()).startElement("a:effectRef");
        z.writeAttributeIfNotDefault("idx", Integer.valueOf(ref.getIndex()), Integer.valueOf(0));
        NodeUtils.writeNode(ref.getColor(), writer);
        z.endElementNamed("a:effectRef");
    }

    /**
     * Writes a customizations part with root wne:tcg, holding key maps, toolbars and ACD entries
     * in that order; nothing is written when the document has no customizations.
     */
    static void writeCustomizations(PackageWriter y) throws Exception {
        if (!y.getDocument().hasCustomizations())
            return;
        DocxPartWriter d;
        (d = y.createPart("customizations.xml", "application/vnd.ms-word.keyMapCustomizations+xml", y.getRelationshipTypes().getKeyMapCustomizations()))
                .startRootElement("wne:tcg");
        d.writeRawAttribute("xmlns:r", y.getNamespaces().getRelationshipsNamespace());
        d.writeRawAttribute("xmlns:wne", y.getNamespaces().getWneNamespace());
        writeKeymaps(y, d);
        writeToolbars(y, d);
        writeAcds(y, (XmlOutputWriter) d);
        d.endDocument();
    }

    /**
     * Writes wne:keymaps with one wne:keymap per entry whose kind is not 0.
     */
    private static void writeKeymaps(PackageWriter y, DocxPartWriter d) {
        Document document;
        if (!(document = y.getDocument()).hasKeymaps())
            return;
        d.startElement("wne:keymaps");
        for (KeymapEntry entry : document.getKeymaps()) {
            if (entry.kind != 0) {
                d.startElement("wne:keymap");
                // Kind 1 is marked by the mask attribute set to 1 and has no child element.
                if (entry.kind == 1)
                    d.writeIntAttribute("wne:mask", 1);
                // Each key code is written as hex and omitted when 0.
                writeKeyCodeAttribute(d, "wne:chmPrimary", entry.chmPrimary);
                writeKeyCodeAttribute(d, "wne:chmSecondary", entry.chmSecondary);
                writeKeyCodeAttribute(d, "wne:kcmPrimary", entry.kcmPrimary);
                writeKeyCodeAttribute(d, "wne:kcmSecondary", entry.kcmSecondary);
                // Kinds 2 to 6 add one child: an ACD name, an fci index with argument, a macro
                // name, a character value or a wll macro name; unknown kinds throw.
                switch (entry.kind) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        d.startElement("wne:acd");
                        d.writeAttribute("wne:acdName", acdName(entry.acdIndex));
                        d.endElement();
                        break;
                    case 3:
                        d.startElement("wne:fci");
                        d.writeAttribute("wne:fciIndex", NumberParser.formatHex(entry.fciIndex));
                        d.writeAttribute("wne:swArg", NumberParser.formatHex(entry.swArg));
                        d.endElement();
                        break;
                    case 4:
                        d.startElement("wne:macro");
                        d.writeAttribute("wne:macroName", entry.macroName);
                        d.endElement();
                        break;
                    case 5:
                        d.startElement("wne:wch");
                        d.writeAttribute("wne:val", NumberParser.formatHexShort(entry.charValue));
                        d.endElement();
                        break;
                    case 6:
                        d.startElement("wne:wll");
                        d.writeAttribute("wne:macroName", entry.macroName);
                        d.endElement();
                        break;
                    default:
                        throw new IllegalStateException("Unknown keymap type.");
                }
                d.endElement();
            }
        }
        d.endElement();
    }

    private static void writeKeyCodeAttribute(XmlOutputWriter z, String s, int i) {
        if (i != 0)
            z.writeAttribute(s, NumberParser.formatHex(i));
    }

    /**
     * Builds an ACD name from its list index. Example: 3 gives "acd3".
     */
    private static String acdName(int i) {
        return MessageFormatter.format("acd{0}", Integer.valueOf(i));
    }

    /**
     * Writes wne:toolbars holding an ACD manifest and a binary toolbar reference; nothing is
     * written when neither exists.
     */
    private static void writeToolbars(PackageWriter y, DocxPartWriter d) throws Exception {
        Document document;
        if (!(document = y.getDocument()).hasAcds() && !document.hasToolbarData())
            return;
        d.startElement("wne:toolbars");
        if (document.hasAcds()) {
            d.startElement("wne:acdManifest");
            // Manifest names come from list positions, acd0 up to acdN-1.
            for (int i = 0; i < document.getAcds().size(); i++) {
                d.startElement("wne:acdEntry");
                d.writeAttribute("wne:acdName", acdName(i));
                d.endElement();
            }
            d.endElement();
        }
        // Toolbar bytes go into a new binary part, and only its relationship id appears in the
        // XML.
        if (document.hasToolbarData()) {
            Ref ref = new Ref<>(null);
            PartStream part = y.getPackage()
                    .addPart(d.getPartName(), "attachedToolbars.bin", "application/vnd.ms-word.attachedToolbars",
                            y.getRelationshipTypes().getAttachedToolbars(), ref);
            String relId = (String) ref.get();
            part.getStream().write(document.getToolbarData(), 0, document.getToolbarData().length);
            d.writeRelIdElement("wne:toolbarData", relId);
        }
        d.endElement();
    }

    /**
     * Writes wne:acds; entries whose fciIndexBasedOn is 0 are skipped, but names still use the
     * list index, so they stay aligned with the manifest. Example: entries 0 and 2 are written as
     * acd0 and acd2.
     */
    private static void writeAcds(PackageWriter y, XmlOutputWriter z) {
        Document document;
        if (!(document = y.getDocument()).hasAcds())
            return;
        z.startElement("wne:acds");
        for (int i = 0; i < document.getAcds().size(); i++) {
            AcdEntry entry;
            if ((entry = (AcdEntry) document.getAcds().get(i)).fciIndexBasedOn != 0) {
                z.startElement("wne:acd");
                z.writeValueAttribute("wne:argValue", entry.argValue);
                z.writeAttribute("wne:acdName", acdName(i));
                z.writeAttribute("wne:fciIndexBasedOn", NumberParser.formatHex(entry.fciIndexBasedOn));
                z.endElement();
            }
        }
        z.endElement();
    }

    /**
     * Writes the extended properties part from the document's built-in properties; the application
     * name, ScaleCrop, LinksUpToDate, SharedDoc and HyperlinksChanged are written as fixed values.
     */
    static void writeAppProperties(PackageSaveContext context) throws Exception {
        DocxPartWriter d;
        (d = context.createPartAt("/docProps/app.xml", "application/vnd.openxmlformats-officedocument.extended-properties+xml",
                context.getRelationshipTypes().getExtendedProperties())).startPropertiesRoot();
        BuiltInDocumentProperties builtInDocumentProperties = context.getDocument().getBuiltInDocumentProperties();
        d.writeOptionalTextElement("Template", builtInDocumentProperties.getTemplate());
        d.writeNumberElement("TotalTime", builtInDocumentProperties.getTotalEditingTime());
        d.writeNumberElement("Pages", builtInDocumentProperties.getPages());
        d.writeNumberElement("Words", builtInDocumentProperties.getWords());
        d.writeNumberElement("Characters", builtInDocumentProperties.getCharacters());
        d.writeElement("Application", "Microsoft Office Word");
        d.writeNumberElement("DocSecurity", builtInDocumentProperties.getSecurity());
        d.writeNumberElement("Lines", builtInDocumentProperties.getLines());
        d.writeNumberElement("Paragraphs", builtInDocumentProperties.getParagraphs());
        d.writeElement("ScaleCrop", "false");
        writeHeadingPairs(d, builtInDocumentProperties.getHeadingPairs());
        writeTitlesOfParts(d, builtInDocumentProperties.getTitlesOfParts());
        d.writeOptionalTextElement("Manager", builtInDocumentProperties.getManager());
        d.writeElement("Company", builtInDocumentProperties.getCompany());
        d.writeElement("LinksUpToDate", "false");
        d.writeNumberElement("CharactersWithSpaces", builtInDocumentProperties.getCharactersWithSpaces());
        d.writeElement("SharedDoc", "false");
        d.writeOptionalTextElement("HyperlinkBase", builtInDocumentProperties.getHyperlinkBase());
        d.writeElement("HyperlinksChanged", "false");
        // When the upper 16 bits of the version are 12 or less the version is written as
        // "12.0000"; otherwise it is formatted. Example: 0x000E0000 has upper part 14 and is
        // formatted.
        d.writeElement("AppVersion",
                builtInDocumentProperties.getVersion() >> 16 <= 12 ? "12.0000"
                        : FormatUtil.formatVersion(builtInDocumentProperties.getVersion()));
        d.endDocument();
    }

    /**
     * Writes a variant vector where strings become lpstr and integers become i4; any other type
     * throws, and an empty array writes nothing.
     */
    private static void writeHeadingPairs(DocxPartWriter d, Object[] pairs) {
        if (pairs.length == 0)
            return;
        d.startElement("HeadingPairs");
        d.startElement("vt:vector");
        d.writeIntAttribute("size", pairs.length);
        d.writeAttribute("baseType", "variant");
        for (int i = 0; i < pairs.length; i++) {
            Object o = pairs[i];
            d.startElement("vt:variant");
            if (o instanceof String) {
                d.writeElement("vt:lpstr", (String) o);
            } else {
                if (!(o instanceof Integer))
                    throw new IllegalStateException("Unexpected value type in heading pairs.");
                d.writeNumberElement("vt:i4", ((Integer) o).intValue());
            }
            d.endElement();
        }
        d.endElement();
        d.endElement();
    }

    /**
     * Writes an lpstr vector sized to the array; an empty array writes nothing.
     */
    private static void writeTitlesOfParts(DocxPartWriter d, String[] titles) {
        if (titles.length == 0)
            return;
        d.startElement("TitlesOfParts");
        d.startElement("vt:vector");
        d.writeIntAttribute("size", titles.length);
        d.writeAttribute("baseType", "lpstr");
        for (int i = 0; i < titles.length; i++)
            d.writeElement("vt:lpstr", titles[i]);
        d.endElement();
        d.endElement();
    }

    /**
     * Creates the numbering part only when there is at least one list definition or list, and
     * writes picture bullets, abstract numbering, numbering instances and numIdMacAtCleanup in
     * that order.
     */
    static void writeNumbering(DocxWriter writer) throws Exception {
        DocumentBase document;
        if ((document = writer.getDocument()).getLists().getDefinitionCount() == 0 && document.getLists().getCount() == 0)
            return;
        DocxPartWriter d = writer.createPart("numbering.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml",
                writer.getRelationshipTypes().getNumbering());
        // Pushing the part writer makes every nested helper write into numbering.xml; it is popped
        // after the document ends.
        writer.pushWriter(d);
        d.startRootWithNamespaces("w:numbering");
        writeNumPicBullets(document, writer);
        writeAbstractNums(document, writer);
        writeNums(document, writer);
        writeNumIdMacAtCleanup(document, writer);
        d.endDocument();
        writer.popWriter();
    }

    private static void writeNumIdMacAtCleanup(DocumentBase base, DocxWriter writer) {
        Object o;
        if ((o = base.getLists().getNumIdMacAtCleanup()) != null)
            writer.getCurrentWriter().writeIntElement("w:numIdMacAtCleanup", (Integer) o);
    }

    /**
     * Picture bullet ids are the loop indexes, so level picture-bullet ids must match these
     * positions.
     */
    private static void writeNumPicBullets(DocumentBase base, DocxWriter writer) throws Exception {
        DocxPartWriter d = writer.getCurrentWriter();
        for (int i = 0; i < base.getLists().getPictureBulletCount(); i++) {
            Shape shape = base.getLists().getPictureBullet(i);
            d.startElement("w:numPicBullet");
            d.writeIntAttribute("w:numPicBulletId", i);
            // Shapes with a DrawingML node are bracketed by beginShape and endShape around their
            // output.
            if (shape.getDmlShapeNode() != null)
                writer.beginShape(shape);
            if (shape.getMarkupLanguage() == 1) {
                d.startElement("w:pict");
                NodeUtils.writeVmlShape(shape, d, writer);
                d.endElement();
                d.endElement();
            } else {
                writeDrawing(shape, writer);
                writeDrawingContainer(shape, writer);
            }
            if (shape.getDmlShapeNode() != null)
                writer.endShape(shape);
            d.endElement();
        }
    }

    /**
     * abstractNumId is the definition's index in the list, which writeNums relies on.
     */
    private static void writeAbstractNums(DocumentBase base, DocxWriter writer) throws Exception {
        DocxPartWriter d = writer.getCurrentWriter();
        // The w15 restart attribute is written only for non-zero compliance and only when
        // restarting is set.
        int notTransitional = writer.getCompliance() != 0 ? 1 : 0;
        for (int i = 0; i < base.getLists().getDefinitionCount(); i++) {
            ListDefinition definition = base.getLists().getDefinition(i);
            d.startElement("w:abstractNum");
            d.writeIntAttribute("w:abstractNumId", i);
            if (definition.isRestartAtEachSection() && notTransitional != 0)
                d.writeBoolAttribute("w15:restartNumberingAfterBreak", definition.isRestartAtEachSection());
            d.writeStringVal("w:nsid", FormatUtil.toHexString(definition.getNsid()));
            d.writeStringVal("w:multiLevelType", ListEnumNames.multiLevelTypeName(definition.getMultiLevelType()));
            d.writeStringVal("w:tmpl", FormatUtil.toHexString(definition.getTemplateCode()));
            d.writeStringVal("w:name", definition.getName());
            if (definition.isListStyleDefinition())
                d.writeStringVal("w:styleLink", writer.getStyleName(definition.getStyleIndex()));
            // A definition that references a list style writes numStyleLink instead of its own
            // levels.
            if (definition.isListStyleReference()) {
                d.writeStringVal("w:numStyleLink", writer.getStyleName(definition.getStyleIndex()));
            } else {
                for (int j = 0; j < definition.getLevels().getCount(); j++)
                    writeListLevel(definition.getLevels().get(j), writer);
            }
            d.endElement();
        }
    }

    /**
     * Writes one w:num per list whose nsid matches a definition; lists without a match are
     * skipped.
     */
    private static void writeNums(DocumentBase base, DocxWriter writer) throws Exception {
        DocxPartWriter d = writer.getCurrentWriter();
        for (List list : base.getLists()) {
            int definitionIndex;
            if ((definitionIndex = base.getLists().indexOfDefinition(list.getNsid())) >= 0) {
                d.startElement("w:num");
                d.writeIntAttribute("w:numId", list.getListId());
                d.writeIntVal("w:abstractNumId", definitionIndex);
                for (LevelOverride levelOverride : list.getLevelOverrides()) {
                    d.startElement("w:lvlOverride");
                    d.writeIntAttribute("w:ilvl", levelOverride.getListLevel().getLevelIndex());
                    // startOverride is written only when the override carries one, and
                    // writeIntValIfNot omits it when the value is 0.
                    if (levelOverride.hasStartOverride)
                        d.writeIntValIfNot("w:startOverride", levelOverride.startOverride, 0);
                    if (levelOverride.hasLevelOverride)
                        writeListLevel(levelOverride.getListLevel(), writer);
                    d.endElement();
                }
                d.endElement();
            }
        }
    }

    /**
     * Writes one w:lvl with its start value, number format, restart, style, suffix, text, picture
     * bullet, legacy settings, justification and then the paragraph and run properties.
     */
    private static void writeListLevel(ListLevel level, DocxWriter writer) throws Exception {
        DocxPartWriter d;
        (d = writer.getCurrentWriter()).startElement("w:lvl");
        d.writeIntAttribute("w:ilvl", level.getLevelIndex());
        d.writeAttribute("w:tentative", level.tentative ? "1" : "");
        d.writeIntVal("w:start", level.getStartAt());
        writeNumberFormatElement(level, writer);
        // The stored restart level is zero-based and written one-based. Example: restart after
        // level 0 writes 1.
        if (level.hasRestartAfterLevel())
            d.writeIntVal("w:lvlRestart", level.getRestartAfterLevel() + 1);
        // A paragraph style index of 12287 writes no pStyle.
        if (level.getParagraphStyleIndex() != 12287)
            d.writeStringVal("w:pStyle", writer.getStyleName(level.getParagraphStyleIndex()));
        d.writeOnOff("w:isLgl", level.isLegal());
        if (level.getTrailingCharacter() != 0)
            d.writeStringVal("w:suff", ListEnumNames.suffixName(level.getTrailingCharacter()));
        // lvlText is written only for a non-empty format, with its value encoded before it is
        // written raw.
        if (StringUtil.isNotEmpty(level.getNumberFormat())) {
            d.startElement("w:lvlText");
            d.writeRawAttribute("w:val", FormatUtil.encodeLevelText(level.getNumberFormat()));
            d.endElement();
        }
        if (level.hasPictureBullet())
            d.writeIntVal("w:lvlPicBulletId", level.getPictureBulletId());
        if (level.isLegacy())
            d.writeValueElement("w:legacy", "w:legacy", Boolean.valueOf(level.isLegacy()), "w:legacySpace",
                    Integer.valueOf(level.getLegacySpace()), "w:legacyIndent", Integer.valueOf(level.getLegacyIndent()));
        d.writeStringVal("w:lvlJc", ListEnumNames.justificationName(level.getAlignment(), writer.getCompliance() == 2));
        NodeUtils.writeNode(level.getParagraphPr(), writer);
        RunPropertiesWriter.write(level.getRunPr(), level.getRunPr(), writer);
        d.endElement();
    }

    /**
     * Number style 65280 writes an alternate-content block with a custom format for w14 readers
     * and style 0 as the fallback; every other style writes a single numFmt.
     */
    private static void writeNumberFormatElement(ListLevel level, DocxWriter writer) {
        DocxPartWriter d = writer.getCurrentWriter();
        // custom number formats need a fallback for readers without w14 support
        if (level.getNumberStyle() == 65280) {
            d.startElement("mc:AlternateContent");
            d.startElement("mc:Choice");
            d.writeAttribute("Requires", "w14");
            d.writeValueElement("w:numFmt", "w:val", DateParser.numberStyleName(level.getNumberStyle()), "w:format",
                    StringUtil.isNotEmpty(level.getCustomNumberFormat()) ? level.getCustomNumberFormat() : null);
            d.endElementNamed("mc:Choice");
            d.startElement("mc:Fallback");
            d.writeStringVal("w:numFmt", DateParser.numberStyleName(0));
            d.endElementNamed("mc:Fallback");
            d.endElementNamed("mc:AlternateContent");
            return;
        }
        d.writeStringVal("w:numFmt", DateParser.numberStyleName(level.getNumberStyle()));
    }

    /**
     * Maps codes -1 to 6 to names; any other code throws IllegalArgumentException.
     */
    public static String toString(int i) {
        switch (i) {
            case 0:
                return "Canvas";

            case -1:
                return "Group";

            case 1:
                return "OrganizationalChart";

            case 2:
                return "Radial";

            case 3:
                return "Cycle";

            case 4:
                return "Pyramid";

            case 5:
                return "Venn";

            case 6:
                return "Target";
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Unknown EditAs value, please update EditAsEnum.ToString().");
    }

    // Merges adjacent spans that carry the same attributes into one text node.
    static void normalizeSpans(ElementNode5 five) {
        // prevSpan is the span that absorbs merged text, and textBuffer collects that text until
        // the group ends.
        ElementNode5 prevSpan = null;
        String previousAttrsText = "";
        StringBuilder textBuffer = new StringBuilder();
        int i = 0;
        // The loop runs one step past the last child, with currentSpan null, so the final pending
        // group is flushed.
        while (i <= five.getChildNodes().getCount()) {
            ElementNode5 currentSpan = null;
            if (i < five.getChildNodes().getCount()) {
                currentSpan = CollectionUtil.castTo(five.getChildNodes().getAt(i), ElementNode5.class);
            }
            i++;
            // A non-span node or a span with more than one child ends the current group and is
            // normalized recursively.
            if (currentSpan == null || (!"span".equals(currentSpan.getName())) || currentSpan.getChildNodes().getCount() > 1) {
                setSpanText(prevSpan, textBuffer.toString());
                prevSpan = null;
                if (currentSpan != null) {
                    normalizeSpans(currentSpan);
                }
            } else {
                String currentText = "";
                // A span with no children counts as empty text and can be merged; a single
                // non-text child leaves currentText null.
                if (currentSpan.getChildNodes().getCount() == 1) {
                    TextNode4 textNode;
                    currentText = !((textNode = CollectionUtil.castTo(currentSpan.getChildNodes().getAt(0), TextNode4.class)) !=
                            null) ? null :
                            textNode.getText();
                }
                String currentAttrsText = attributesString(currentSpan);
                if (currentText != null) {
                    // A new group starts at the first span or when the attribute text differs; the
                    // previous group's text is written back first.
                    if (prevSpan == null || (!MessageFormatter.sameText(currentAttrsText, previousAttrsText))) {
                        setSpanText(prevSpan, textBuffer.toString());
                        prevSpan = currentSpan;
                        previousAttrsText = currentAttrsText;
                        textBuffer.setLength(0);
                    } else {
                        // A matching span is removed, and i is decremented so the next child,
                        // which has shifted into this index, is not skipped.
                        currentSpan.getParent().getChildNodes().remove(currentSpan);
                        i--;
                    }
                    CollectionUtil.appendTo(textBuffer, currentText);
                } else {
                    setSpanText(prevSpan, textBuffer.toString());
                    prevSpan = null;
                    if (currentSpan != null) {
                        normalizeSpans(currentSpan);
                    }
                }
            }
        }
    }

    /**
     * Replaces the first child with a single text node; merged spans have at most one child, so
     * the result is exactly one text node.
     */
    static private void setSpanText(ElementNode5 node5, String text) {
        if (node5 != null) {
            if (node5.getChildNodes().getCount() > 0) {
                node5.getChildNodes().remove(node5.getChildNodes().getAt(0));
            }
            node5.getChildNodes().add(new TextNode4(text));
        }
    }

    /**
     * Builds a comparison key of name="value" pairs, each followed by a space. Example: attributes
     * a=1 and b=2 give a="1" b="2" with a trailing space.
     */
    static private String attributesString(ElementNode5 node5) {
        if (node5.getAttributeList().getCount() == 0) {
            return "";
        }
        AttrMap d = new AttrMap<>();
        for (BaseAttribute attribute : node5.getAttributeList()) {
            d.put(attribute.getName(), attribute.getValue());
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < d.getCount(); i++) {
            CollectionUtil.appendTo(sb, d.keyAt(i));
            CollectionUtil.appendTo(sb, "=\"");
            CollectionUtil.appendTo(sb, (String) d.valueAt(i));
            CollectionUtil.appendTo(sb, "\" ");
        }
        return sb.toString();
    }

    /**
     * Reads manifest file-entry elements into the reader's pending list; an archive without the
     * manifest is left unchanged.
     */
    static void readManifest(OdtReader h) throws Exception {
        PackagePart y;
        if ((y = h.getArchive().getEntry("/META-INF/manifest.xml")) == null)
            return;
        ElementReader j = new ElementReader(y.getStream());
        h.setPendingElements(new ArrayList<ManifestEntry>());
        h.setXmlReader(j);
        do {
            if (!j.isElement("manifest"))
                break;
            // Only file-entry elements are read; every other element inside manifest is skipped
            // whole.
            if ("file-entry".equals(j.getLocalName()))
                readManifestEntry(h);
            else
                j.skipElement();
        } while (true);
    }

    private static void readManifestEntry(OdtReader h) {
        ManifestEntry e;
        (e = new ManifestEntry()).readFrom(h);
        // Entries without a full path are dropped.
        if (e.getFullPath() != null)
            h.getPendingElements().add(e);
    }

    /**
     * Writes an RTF file table with one \file group per font name; an empty list writes nothing.
     */
    static void writeFileTable(RtfContext2 yra) throws Exception {
        if (yra.getFontNames().size() == 0)
            return;
        RtfWriter yu;
        (yu = yra.getWriter()).writeBlankLine();
        yu.openGroupWithControl("\\*\\filetbl");
        for (int i = 0; i < yra.getFontNames().size(); i++) {
            yu.openGroupWithControl("\\file");
            // File ids are one-based. Example: the first name gets \fid 1.
            yu.writeControlWordValue("\\fid", i + 1);
            String s2 = (String) yra.getFontNames().get(i);
            RtfWriter yu1 = yu;
            yu.writeEscapedWithFlags(s2, 0);
            RtfWriter yu2 = yu;
            yu.closeGroup();
            yu.writeNewlineIfNeeded();
        }

        RtfWriter yu1 = yu;
        yu.closeGroup();
        yu.writeNewlineIfNeeded();
    }

    /**
     * Opens the RTF group that matches the math object type and writes its properties; the opened
     * group is left open on return.
     */
    static void writeMathObject(OfficeMath m0, RtfContext2 yra) throws Exception {
        RtfWriter yu = yra.getWriter();
        MathObjectBase s;
        switch ((s = m0.getMathObject()).getMathObjectType()) {
            case 0:
                yu.openGroupWithControl("\\*\\moMath");
                return;

            case 1:
                writeMathPara(m0, yra);
                return;

            case 2:
                writeMathWithProps(m0, yra, "\\macc");
                return;

            case 3:
                writeMathWithProps(m0, yra, "\\mbar");
                return;

            case 4:
                writeMathWithProps(m0, yra, "\\mborderBox");
                return;

            case 5:
                writeMathWithProps(m0, yra, "\\mbox");
                return;

            case 6:
                writeMathWithProps(m0, yra, "\\md");
                return;

            case 7:
                writeMathSimple(m0, yra, "\\mdeg");
                return;

            case 8:
                writeMathSimple(m0, yra, "\\me");
                return;

            case 9:
                writeMathWithProps(m0, yra, "\\meqArr");
                return;

            case 10:
                writeMathWithProps(m0, yra, "\\mf");
                return;

            case 12:
                writeMathSimple(m0, yra, "\\mnum");
                return;

            case 11:
                writeMathSimple(m0, yra, "\\mden");
                return;

            case 13:
                writeMathWithProps(m0, yra, "\\mfunc");
                return;

            case 14:
                writeMathSimple(m0, yra, "\\mfName");
                return;

            case 15:
                writeMathWithProps(m0, yra, "\\mgroupChr");
                return;

            case 16:
                writeMathSimple(m0, yra, "\\mlim");
                return;

            case 17:
                writeMathWithProps(m0, yra, "\\mlimLow");
                return;

            case 18:
                writeMathWithProps(m0, yra, "\\mlimUpp");
                return;

            case 19:
                writeMathWithProps(m0, yra, "\\mm");
                return;

            case 20:
                yu.openGroupWithControl("\\mmr");
                return;

            case 21:
                writeMathWithProps(m0, yra, "\\mnary");
                return;

            case 22:
                writeMathWithProps(m0, yra, "\\mphant");
                return;

            case 23:
                writeMathWithProps(m0, yra, "\\mrad");
                return;

            case 24:
                writeMathSimple(m0, yra, "\\msub");
                return;

            case 25:
                writeMathSimple(m0, yra, "\\msup");
                return;

            case 26:
                writeMathWithProps(m0, yra, "\\msPre");
                return;

            case 27:
                writeMathWithProps(m0, yra, "\\msSub");
                return;

            case 28:
                writeMathWithProps(m0, yra, "\\msSubSup");
                return;

            case 29:
                writeMathWithProps(m0, yra, "\\msSup");
                return;
        }
        // Types missing from the switch throw.
        throw new IllegalStateException("Please report exception.");
    }

    /**
     * Opens \moMathPara and writes its properties group only when the object has properties.
     */
    private static void writeMathPara(OfficeMath m0, RtfContext2 yra) throws Exception {
        RtfWriter yu;
        (yu = yra.getWriter()).openGroupWithControl("\\*\\moMathPara");
        MathObjectBase s;
        if ((s = m0.getMathObject()).getCount() > 0) {
            yu.openGroupWithControl("\\moMathParaPr");
            writeMathProps(s, yu);
            RtfWriter yu1 = yu;
            yu.closeGroup();
        }
    }

    /**
     * Writes the properties group s + "Pr" when there are object properties, run properties or
     * matrix column properties.
     */
    private static void writeMathWithProps(OfficeMath m0, RtfContext2 yra, String s) throws Exception {
        RtfWriter yu;
        (yu = yra.getWriter()).openGroupWithControl(s);
        MathObjectBase s1 = m0.getMathObject();
        RunProperties2 yr = m0.getRunPr();
        if (s1.getCount() > 0 || hasProperties(yr) || hasMathProperties(s1)) {
            yu.openGroupWithControl(s + "Pr");
            writeMathProps(s1, yu);
            if (hasMathProperties(s1))
                writeColumnSpecs(((MathContainer2) m0.getMathObject()).getProperties(), yu);
            writeCtrlProps(yr, yra);
            RtfWriter yu1 = yu;
            yu.closeGroup();
        }
    }

    /**
     * Only type 19 objects with at least one column property count.
     */
    private static boolean hasMathProperties(MathObjectBase s) {
        return s.getMathObjectType() == 19 && ((MathContainer2) s).getProperties().getCount() != 0;
    }

    // Consecutive columns with the same alignment share one entry (at most 64 per entry).
    private static void writeColumnSpecs(ColumnSpecList w, RtfWriter yu) throws Exception {
        yu.openGroupWithControl("\\mmcs");
        int i = 1;
        for (int j = 0; j < w.getCount(); j++) {
            AlignmentProperties x = w.get(j);
            AlignmentProperties x1;
            // A run ends at the last column, before a null column, on a change of alignment, or
            // once the counter passes 64. Example: alignments A, A, B write one spec A with count
            // 2 and one spec B with count 1.
            if (j + 1 >= w.getCount() || (x1 = w.get(j + 1)) == null || x.getHorizontalAlignment() != x1.getHorizontalAlignment() || i > 64) {
                writeColumnSpec(x, i, yu);
                i = 1;
            } else if (x.getHorizontalAlignment() == x1.getHorizontalAlignment())
                i++;
        }

        RtfWriter yu1 = yu;
        yu.closeGroup();
    }

    /**
     * Writes \mmc holding the column count and the alignment name inside \mmcPr.
     */
    private static void writeColumnSpec(AlignmentProperties x, int i, RtfWriter yu) throws Exception {
        yu.openGroupWithControl("\\mmc");
        yu.openGroupWithControl("\\mmcPr");
        yu.writeGroupedControl("\\mcount", i);
        String s = RtfCodeLookup.horizontalAlignName(x.getHorizontalAlignment());
        String s1 = "\\mmcJc";
        RtfWriter yu1 = yu;
        yu.writeGroupedText(s1, s, 0);
        RtfWriter yu2 = yu;
        yu.closeGroup();
        RtfWriter yu3 = yu;
        yu.closeGroup();
    }

    /**
     * Writes each property pair as its control word; keys missing from the switch are skipped.
     */
    private static void writeMathProps(PropertyCollection zz, RtfWriter yu) throws Exception {
        for (int i = 0; i < zz.getCount(); i++) {
            int j = zz.getKey(i);
            Object obj = zz.getValueAt(i);
            switch (j) {
                case 15010:
                    yu.writeControlWordValue("\\mjc", (Integer) obj);
                    continue;

                case 15280:
                case 15040:
                case 15045:
                    // Three different keys share the \mchr control word.
                    writeCharControl(yu, "\\mchr", ((Character) obj).charValue());
                    continue;

                case 15290:
                case 15030:
                    String s = DateParser.mathPosName((Integer) obj);
                    String s1 = "\\mpos";
                    RtfWriter yu1 = yu;
                    yu.writeGroupedText(s1, s, 0);
                    continue;

                case 15180:
                    writeCharControl(yu, "\\mbegChr", ((Character) obj).charValue());
                    continue;

                case 15190:
                    writeCharControl(yu, "\\mendChr", ((Character) obj).charValue());
                    continue;

                case 15200:
                    writeCharControl(yu, "\\msepChr", ((Character) obj).charValue());
                    continue;

                case 15050:
                    writeOnOffFlag("\\mhideBot", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15060:
                    writeOnOffFlag("\\mhideTop", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15070:
                    writeOnOffFlag("\\mhideLeft", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15080:
                    writeOnOffFlag("\\mhideRight", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15090:
                    writeOnOffFlag("\\mstrikeBLTR", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15100:
                    writeOnOffFlag("\\mstrikeH", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15110:
                    writeOnOffFlag("\\mstrikeTLBR", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15120:
                    writeOnOffFlag("\\mstrikeV", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15130:
                    writeOnOffFlag("\\mopEmu", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15140:
                    yu.writeFlagIfTrue("\\maln", (Boolean) obj);
                    continue;

                case 15150:
                    writeMathAlignment((AlignmentAttr) obj, yu);
                    continue;

                case 15210:
                    writeOnOffFlag("\\mgrow", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15220:
                    String s2 = DateParser.mathShapeName((Integer) obj);
                    String s3 = "\\mshp";
                    RtfWriter yu2 = yu;
                    yu.writeGroupedText(s3, s2, 0);
                    continue;

                case 15230:
                    String s4 = RtfValueConverter.formatVerticalAlign((Integer) obj);
                    String s5 = "\\mbaseJc";
                    RtfWriter yu3 = yu;
                    yu.writeGroupedText(s5, s4, 0);
                    continue;

                case 15170:
                    writeOnOffFlag("\\mdiff", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15300:
                    int k;
                    // Vertical justification 1 is omitted.
                    if ((k = ((Integer) obj).intValue()) != 1) {
                        String s6 = DateParser.vertJcName(k);
                        String s7 = "\\mvertJc";
                        RtfWriter yu4 = yu;
                        yu.writeGroupedText(s7, s6, 0);
                    }
                    continue;

                case 15310:
                    writeOnOffFlag("\\mshow", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15320:
                    writeOnOffFlag("\\mtransp", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15160:
                    writeOnOffFlag("\\mnoBreak", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15460:
                    String s8 = DateParser.mathTypeName((Integer) obj);
                    String s9 = "\\mtype";
                    RtfWriter yu5 = yu;
                    yu.writeGroupedText(s9, s8, 0);
                    continue;

                case 15480:
                    yu.writeGroupedControl("\\mcSp", (Integer) obj);
                    continue;

                case 15490:
                    yu.writeGroupedControl("\\mcGpRule", (Integer) obj);
                    continue;

                case 15500:
                    yu.writeGroupedControl("\\mcGp", (Integer) obj);
                    continue;

                case 15270:
                    yu.writeGroupedControl("\\mrSpRule", (Integer) obj);
                    continue;

                case 15260:
                    yu.writeGroupedControl("\\mrSp", (Integer) obj);
                    continue;

                case 15510:
                    String s10 = DateParser.limLocName((Integer) obj);
                    String s11 = "\\mlimLoc";
                    RtfWriter yu6 = yu;
                    yu.writeGroupedText(s11, s10, 0);
                    continue;

                case 15240:
                    writeOnOffFlag("\\mmaxDist", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15250:
                    writeOnOffFlag("\\mobjDist", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15520:
                    writeOnOffFlag("\\msubHide", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15530:
                    writeOnOffFlag("\\msupHide", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15470:
                    writeOnOffFlag("\\mplcHide", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15540:
                    writeOnOffFlag("\\mdegHide", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15330:
                    writeOnOffFlag("\\mzeroAsc", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15340:
                    writeOnOffFlag("\\mzeroDesc", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15450:
                    writeOnOffFlag("\\mzeroWid", ((Boolean) obj).booleanValue(), yu);
                    continue;

                case 15550:
                    writeOnOffFlag("\\malnScr", ((Boolean) obj).booleanValue(), yu);
                    continue;
            }
        }

    }

    static void writeMathAlignment(AlignmentAttr za, RtfWriter yu) throws Exception {
        yu.writeGroupedControl("\\mbrk", za.getAlignment());
    }

    /**
     * Writes the run properties and, when the shift is non-zero, an \margPr group with \margSz.
     */
    private static void writeMathSimple(OfficeMath m0, RtfContext2 yra, String s) throws Exception {
        RtfWriter yu;
        (yu = yra.getWriter()).openGroupWithControl(s);
        writeCtrlProps(m0.getRunPr(), yra);
        MathRun q;
        int i;
        if ((i = (q = (MathRun) m0.getMathObject()).getShift()) != 0) {
            yu.openGroupWithControl("\\margPr");
            yu.writeGroupedControl("\\margSz", i);
            RtfWriter yu1 = yu;
            yu.closeGroup();
        }
    }

    private static boolean hasProperties(RunProperties2 yr) {
        return yr.getCount() != 0;
    }

    /**
     * Writes \mctrlPr only when run properties exist.
     */
    private static void writeCtrlProps(RunProperties2 yr, RtfContext2 yra) throws Exception {
        if (!hasProperties(yr))
            return;
        RtfWriter yu;
        (yu = yra.getWriter()).openGroupWithControl("\\mctrlPr");
        yra.getValueConverter().setDefaults(yr);
        RtfWriter yu1 = yu;
        yu.closeGroup();
    }

    /**
     * Character 0 is written as an empty group.
     */
    private static void writeCharControl(RtfWriter yu, String s, char c) throws Exception {
        String s1;
        String s2 = (s1 = c == 0 ? "" : Character.toString(c));
        yu.openGroupWithControl(s);
        String s3 = s1;
        RtfWriter yu1 = yu;
        yu.writeEscapedWithFlags(s3, 0);
        RtfWriter yu2 = yu;
        yu.closeGroup();
    }

    /**
     * Writes the value as "on" or "off" text.
     */
    static void writeOnOffFlag(String s, boolean flag, RtfWriter yu) throws Exception {
        String s1 = flag ? "on" : "off";
        String s3 = s;
        RtfWriter yu1 = yu;
        yu.writeGroupedText(s3, s1, 0);
    }

    /**
     * Converts run formatting into numbered properties: colors, theme-resolved fonts, bold,
     * strike, underline, caps, vanish, scale, shading, text fill, emphasis color, outline, effects
     * and spacing.
     */
    static RunProperties2 buildRunProperties(RunProperties c, Theme theme) {
        RunProperties2 yr;
        (yr = new RunProperties2()).setProperty(190, (int) c.getHighlightColor().getRgbValue() << 1);
        yr.setProperty(220, (int) c.getColor().getRgbValue() << 1);
        yr.setProperty(150, CollectionUtil.toBorderUnits(c.getUnderlineColor().getRgbValue()));
        yr.setProperty(230, resolveColor(c.getAsciiFont(), 131076, theme));
        yr.setProperty(270, resolveColor(c.getComplexFont(), 131074, theme));
        yr.setProperty(235, resolveColor(c.getHAnsiFont(), 131075, theme));
        // East Asian text falls back to the ASCII font when no East Asian font is set.
        yr.setProperty(240, resolveColor(c.getEastAsiaFont() == null ? c.getAsciiFont() : c.getEastAsiaFont(), 131076, theme));
        yr.setProperty(60, BoolEx.of(c.getBold()));
        yr.setProperty(70, BoolEx.of(c.getStrike()));
        yr.setProperty(140, c.getUnderline());
        writeCapsFlag(yr, c.getVerticalAlign());
        writeVanishFlag(yr, c.getFontSize());
        // A non-zero scale writes 2 when negative and 1 when positive.
        if (!MathUtil.isEqual(c.getScale(), 0.0D))
            yr.setProperty(210, c.getScale() < 0.0D ? 2 : 1);
        if (c.getEffect() != null) {
            if (c.getEffect().getValueType() == 5) {
                ShadingRenderer x;
                yr.setProperty(160, (x = (ShadingRenderer) c.getEffect()).getFormat().resolve(theme, null));
            }
            yr.setProperty(830, TextEffectsRenderer.scaleFill(c.getEffect()));
        }
        if (c.getEmphasis() != null) {
            ColorValue ss = c.getEmphasis().resolve(theme, null);
            RunProperties2 yr1 = yr;
            yr.setProperty(20, ss);
        }
        LineFormat n;
        // A zero outline width is replaced with 9525 before the outline is stored.
        if (MathUtil.isZero((n = TextEffectsRenderer.scaleBody(c.getLineFormat(), false)).getWidthRaw()))
            n.setWidthRaw(9525D);
        yr.setProperty(825, n);
        writeEffects(yr, c.getFormatting());
        yr.setProperty(widthElementId(c.getSpacing()), c.getSpacing());
        return yr;
    }

    /**
     * Percent spacing goes into slot 340, pixel spacing into 390 and anything else into 380.
     */
    private static int widthElementId(int i) {
        int j = i;
        if (NodeUtils.isPercentType(i))
            return 340;
        if (NodeUtils.isPixelType(j))
            return 390;
        else
            return 380;
    }

    /**
     * Returns a named font when the theme font resolves to a non-empty name; otherwise, including
     * for a null font, it returns the theme index i.
     */
    private static FontReference resolveColor(FontKey bm, int i, Theme theme) {
        String s;
        if (StringUtil.isNotEmpty(s = ((bm) == null ? "" : FontResolver2.resolveThemeFont(bm.getFontFamily(), theme))))
            return FontReference.ofName(s);
        else
            return FontReference.ofThemeIndex(i);
    }

    /**
     * Stores effect types 5, 6 and 7 in slots 810, 815 and 820; types 5 and 6 first get their
     * color normalized on the object returned by copy().
     */
    private static void writeEffects(RunProperties2 yr, PropertyList p) {
        if (p == null)
            return;
        for (Iterator iterator = p.iterator(); iterator.hasNext(); ) {
            Effect s = (Effect) iterator.next();
            Effect s1 = s;
            Object obj = s1.copy();
            switch (s1.getTypeId()) {
                case 5:
                    SoftEdgeParams l;
                    (l = (SoftEdgeParams) obj).setColor(TextEffectsRenderer.normalizeText(l.getColor()));
                    yr.setProperty(810, l);
                    break;

                case 6:
                    ReflectionParams g;
                    (g = (ReflectionParams) obj).setColor(TextEffectsRenderer.normalizeText(g.getColor()));
                    yr.setProperty(815, g);
                    break;

                case 7:
                    yr.setProperty(820, obj);
                    break;
            }
        }

    }

    /**
     * Vertical alignment 1 sets slot 80 and 2 sets slot 300; other values set nothing.
     */
    private static void writeCapsFlag(RunProperties2 yr, int i) {
        switch (i) {
            case 1:
                yr.setProperty(80, BoolEx.TRUE);
                break;

            case 2:
                yr.setProperty(300, BoolEx.TRUE);
                break;
        }
    }

    private static void writeVanishFlag(RunProperties2 yr, int i) {
        switch (i) {
            case 1:
                yr.setProperty(110, BoolEx.TRUE);
                break;

            case 2:
                yr.setProperty(120, BoolEx.TRUE);
                break;
        }
    }

    /**
     * Unpacks one 16-bit word: bits 0 to 4 are the foreground palette index, bits 5 to 9 the
     * background and bits 10 to 15 the texture. Example: 1057 gives 1, 1 and 1.
     */
    static Shading readShading(StreamReader i, Shading shading) throws Exception {
        if (shading == null)
            shading = new Shading();
        int i1 = i.readUShort() & 0xffff;
        shading.setForegroundColor(ColorPalette.fromPaletteIndex(i1 & 31));
        shading.setBackgroundColor(ColorPalette.fromPaletteIndex((i1 & 992) >> 5));
        shading.setTexture((i1 & 64512) >> 10);
        return shading;
    }

    /**
     * Reads two packed colors and a texture code; texture 65535 sets both colors to BLACK_KEY.
     */
    static Shading readShadingLegacy(StreamReader i, Shading shading) throws Exception {
        if (shading == null)
            shading = new Shading();
        shading.setForegroundColor(ColorPalette.unpackColor(i.readColor()));
        shading.setBackgroundColor(ColorPalette.unpackColor(i.readColor()));
        shading.setTexture(StyleUtils.textureFromCode(i.readUShort() & 0xffff));
        if (shading.getTexture() == 65535) {
            shading.setBackgroundColor(ColorValue.BLACK_KEY);
            shading.setForegroundColor(ColorValue.BLACK_KEY);
        }
        return shading;
    }

    /**
     * Inverse of readShading; texture 65535 writes all bits set instead of packing the colors.
     */
    static void writeShadingBits(Shading shading, StreamWriter h) throws Exception {
        int k;
        if (shading.getTexture() == 65535) {
            k = 65535;
        } else {
            int j;
            int i;
            k = (j = (i = 0) | ColorPalette.toPaletteIndex(shading.getForegroundPattern())) | ColorPalette.toPaletteIndex(shading.getBackgroundPattern()) << 5;
            k |= shading.getTexture() << 10;
        }
        h.writeShort((short) k);
    }

    /**
     * Texture 65535 writes -1 for both colors and the texture; otherwise the packed colors and
     * texture are written.
     */
    static void writeShadingLegacy(Shading shading, StreamWriter h) throws Exception {
        if (shading.getTexture() == 65535) {
            h.writeInt(-1);
            h.writeInt(-1);
            h.writeShort((short) -1);
        } else {
            h.writeInt(ColorPalette.packRgb(shading.getForegroundPattern()));
            h.writeInt(ColorPalette.packRgb(shading.getBackgroundPattern()));
            h.writeShort((short) shading.getTexture());
        }
    }

    /**
     * flag selects the legacy layout of two ints and a short over the single packed word.
     */
    static void writeShadingFlagged(Shading shading, StreamWriter h, boolean flag) throws Exception {
        if (flag)
            writeShadingLegacy(shading, h);
        else
            writeShadingBits(shading, h);
    }

    static int styleCodeFor(boolean flag) {
        if (flag)
            return 10;
        else
            return 2;
    }

    /**
     * Maps story codes 0 to 17 to names; any other code throws IllegalArgumentException.
     */
    public static String storyTypeName(int i) {
        switch (i) {
            case 0:
                return "NONE";

            case 1:
                return "MAINTEXT";

            case 2:
                return "FOOTNOTES";

            case 3:
                return "ENDNOTES";

            case 4:
                return "COMMENTS";

            case 5:
                return "TEXTBOX";

            case 6:
                return "EVENPAGESHEADER";

            case 7:
                return "PRIMARYHEADER";

            case 8:
                return "EVENPAGESFOOTER";

            case 9:
                return "PRIMARYFOOTER";

            case 10:
                return "FIRSTPAGEHEADER";

            case 11:
                return "FIRSTPAGEFOOTER";

            case 12:
                return "FOOTNOTESEPARATOR";

            case 13:
                return "FOOTNOTECONTINUATIONSEPARATOR";

            case 14:
                return "FOOTNOTECONTINUATIONNOTICE";

            case 15:
                return "ENDNOTESEPARATOR";

            case 16:
                return "ENDNOTECONTINUATIONSEPARATOR";

            case 17:
                return "ENDNOTECONTINUATIONNOTICE";
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Unknown StoryType value, please update StoryTypeEnum.ToUpperString().");
    }

    /**
     * Warns only for a Document that has task panes and is saved to a non-extended format; other
     * documents get no warning.
     */
    static void warnTaskpaneAddIns(DocumentBase documentBase, ShapeSaver yqp, IWarningCallback callback) {
        Document document;
        if ((document = CollectionUtil.castTo(documentBase, Document.class)) == null || document.getWebExtensionTaskPanes().getCount() == 0)
            return;
        if (!yqp.isExtendedFormat())
            emitWarning(callback, 255, "Taskpane add-ins can only be saved to the Office Open XML file formats and will be skipped when saving to other formats.");
    }

    private static void emitWarning(IWarningCallback callback, int i, String msg) {
        // The warning is sent with fixed codes 255 and 17.
        NodeUtils.warn(callback, 255, 17, msg);
    }

    static final class ShapeInsetHelper {

        /**
         * Shifts each of the four inset attributes by the difference between the inset tables for
         * the new thickness d1 and the old thickness d.
         */
        static void applyInsetDelta(ShapeBase bg, double d, double d1) {
            if (bg != null) {
                bg.isImage();
            }
            int ai[] = insetsFor(d1);
            int ai1[] = insetsFor(d);
            // Attributes 0x102f to 0x1032 line up with table slots 0 to 3.
            for (int i = 0x102f; i <= 0x1032; i++) {
                int j = ((Integer) bg.fetchShapeAttr(i)).intValue();
                int k = i - 0x102f;
                int i1 = j + (ai[k] - ai1[k]);
                // A negative result falls back to the new table value when that is positive and
                // otherwise to 0. Example: old 0, new 5 and attribute value 1000 give 1000 + 57150
                // = 58150 in slot 0.
                if (i1 < 0 && ai[k] > 0)
                    i1 = ai[k];
                bg.setShapeAttr(i, i1 >= 0 ? i1 : 0);
            }
        }

        /**
         * Zero thickness gives all zeros and up to 2 the defaults; above 2, each started step of
         * 1.5 adds 19050 to every slot.
         */
        private static int[] insetsFor(double d) {
            if (MathUtil.isZero(d))
                return zeroInsets;
            if (d < 2D || MathUtil.isEqual(d, 2D)) {
                return defaultInsets;
            } else {
                double d1 = d - 2D;
                int i;
                // Example: d = 3 gives d1 = 1, floor 0 plus 1 for the remainder, so 19050 is added
                // and the result is {38100, 38100, 47625, 38100}.
                int j = (i = (int) MathUtil2.floorValue(d1 / 1.5D)) + (!MathUtil.isZero(d1 % 1.5D) ? 1 : 0);
                j *= 19050;
                return (new int[]{
                        defaultInsets[0] + j, defaultInsets[1] + j, defaultInsets[2] + j, defaultInsets[3] + j
                });
            }
        }

        /**
         * Insets used up to a thickness of 2 and as the base for larger values.
         */
        private static int defaultInsets[] = {
                19050, 19050, 28575, 19050
        };
        private static int zeroInsets[] = {
                0, 0, 0, 0
        };

        ShapeInsetHelper() {

        }
    }

    /**
     * The frame id, written back as the first 16-bit word.
     */
    int frameId;
    /**
     * The frame index, held in 13 bits (0 to 8191) when read from a stream.
     */
    int frameIndex;
    /**
     * Chooses between bit 16384 and bit 32768 when written.
     */
    boolean frameFlag;
}
