/*
 * Converts document model objects to and from several file formats through static helpers, and
 * also holds a small record that reads and rewrites two 16-bit words. Many methods write chart
 * XML. Each takes an isExtension flag that picks the "cx" or "c" prefix through prefixedName,
 * writes through visitor.getCurrentWriter(), and opens and closes its own element, so callers nest
 * them by plain call order; writeChartTitle, for example, calls writeSeriesText,
 * writeShapeProperties and writeTextProperties. Other groups write drawing anchors, the numbering,
 * customizations and extended-properties parts, an RTF file table and math groups, and pack or
 * unpack shading records. A few read a manifest, merge HTML spans or build run attributes. The
 * only state shared between calls is the writer stack on the visitor or context, so the intended
 * writer must be current, as writeNumbering ensures by pushing its part writer before its helpers
 * run and popping it afterwards.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ConvertUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;

/**
 * Instances carry only the three fields filled from two 16-bit words, and the static methods never
 * touch them. The no-argument constructor therefore gives flags 0, level 0 and hidden false, which
 * writeFlags still turns into a well-formed second word of 40960.
 */
class SfntReader {

	/**
	 * The first word, kept whole as an unsigned value from 0 to 65535 and written back unchanged
	 * by writeFlags.
	 */
	int flags;
	/**
	 * The low 13 bits of the second word, so 0 to 8191. writeFlags ORs this value in without
	 * masking, so a level of 8192 or more would spill into the flag bits above it.
	 */
	int level;
	/**
	 * Bit 14 of the second word. Bits 13 and 15 are not kept when reading and are rebuilt when
	 * writing.
	 */
	boolean hidden;

	SfntReader() {

	}

	/**
	 * Reads exactly two 16-bit words in order, so the reader must already sit at the first of
	 * them. No other validation is done on the values.
	 */
	SfntReader(BinaryReader reader) throws Exception {

		// The mask keeps the stored value within 0..65535 whatever sign the reader's int result
		// carries.
		this.flags = reader.readUInt16() & 0xFFFF;

		int num3 = reader.readUInt16() & 0xFFFF;
		// Example: a second word of 24581 (16384 + 8192 + 5) gives level 5 and hidden true, while
		// the 8192 bit is simply dropped here.
		this.level = num3 & 8191;
		this.hidden = (num3 & 16384) != 0;
	}

	/**
	 * Rebuilds the second word from level and hidden alone, so a read followed by a write keeps
	 * flags, level and hidden. Example: level 5 with hidden false gives 5 | 8192 | 32768 = 40965;
	 * its bits survive the cast to short even though the short value is negative.
	 */
	void writeFlags(LittleEndianWriter writer) throws Exception {

		writer.writeShort((short) this.flags);

		// bit 13 is always set; bits 14 and 15 hold the hidden state and its inverse
		int num = 0;
		num |= level;
		num |= 8192;

		num |= hidden ? 16384 : 0;
		num |= !hidden ? 32768 : 0;
		writer.writeShort((short) num);
	}

	/**
	 * Does nothing for a null shape or when both distances are equal within DoubleUtil's
	 * tolerance. Otherwise, for image shapes only, ShapeInsets.shiftShapeAttributes moves the four
	 * wrap distances from the insets for num1 to those for num2.
	 */
	static void applyImageOffset(ShapeBase shape, double num1, double num2) {

		if (shape == null || DoubleUtil.areEqual(num1, num2)) {
			return;
		}

		shape.getMarkupLanguage();
		if (shape.isImage()) {
			ShapeInsets.shiftShapeAttributes(shape, num1, num2);
		}
	}

	/**
	 * Sets the shape height to the CSS height plus the top and bottom border widths, each part
	 * counting as 0 when missing. Example: height 20, a solid top border of width 1 and a bottom
	 * style of none give 20 + 1 + 0 = 21.
	 */
	static void applyBorderSize(PropertySet style, Shape shape) {

		double height = 0.0;
		CssDeclaration property1;

		if ((property1 = style.get("height")) != null) {
			height = StyleValueHelper.getSingleSize(property1.getValue());
			// An unresolvable height counts as 0, so the border widths alone still set the height.
			if (DoubleUtil.isUndefined(height)) {
				height = 0.0;
			}
		}

		double num3 = 0.0;
		CssDeclaration property3 = style.get("border-top-style");
		CssDeclaration property5 = style.get("border-bottom-style");
		CssDeclaration property7;

		// A border width counts only when its style is declared and is not none; a width declared
		// without a style is ignored.
		if (property3 != null && !property3.getValue().matchesSingle(CssValue.NONE)) {
			property7 = style.get("border-top-width");
			if (property7 != null) {
				num3 = StyleValueHelper.getBorderWidth(property7.getValue());
			}
		}

		double num4 = 0.0;
		if (property5 != null && !property5.getValue().matchesSingle(CssValue.NONE)) {
			property7 = style.get("border-bottom-width");
			if (property7 != null) {
				num4 = StyleValueHelper.getBorderWidth(property7.getValue());
			}
		}

		// The shape height is always overwritten, so a style with none of these declarations sets
		// it to 0.
		shape.setHeightPoints(height + num3 + num4);
	}

	/**
	 * Maps CSS line-height onto paragraph spacing; a missing value or one with several terms
	 * leaves the format untouched. A percentage gives MULTIPLE spacing, a bare number gives
	 * AT_LEAST spacing scaled by the font size, and any other single term gives AT_LEAST spacing
	 * of its resolved size.
	 */
	static void applyLineHeight(PropertySet style, ParagraphFormat format) {

		CssDeclaration property1 = style.get("line-height");
		if (property1 == null) {
			return;
		}

		if (property1.getValue().getCount() != 1) {
			return;
		}

		// castTo yields null when the declaration is not a PropertyValue. That sends the value
		// down the switch below instead of the percentage path.
		PropertyValue property3 = NodeUtils.castTo(property1, PropertyValue.class);
		boolean flag = false;
		if (property3 != null && property3.getDefaultValue().getFirstTerm().getValueType() == 5) {
			flag = true;
		}

		if (flag) {
			CssValue value3 = property3.getDefaultValue().getFirstTerm();
			format.setLineSpacingRule(LineSpacingRule.MULTIPLE);

			// Example: 150% becomes 1.5 and is stored as 1.5 × 12.0 = 18 under the MULTIPLE rule.
			double num1 = ((PercentValue) value3).getNumericValue() / 100.0;
			format.setLineSpacing(num1 * 12.0);
			return;
		}

		CssValue value4 = property1.getValue().getFirstTerm();

		switch (value4.getValueType()) {
		default:
			// Lengths and other terms are resolved to a size. A result equal to
			// -1.7976931348623157e+308, the negative of Double.MAX_VALUE, is treated as unresolved
			// and leaves the format unchanged.
			double num2 = StyleValueHelper.resolveSize(value4);

			if (!DoubleUtil.areEqual(num2, -1.7976931348623157e+308)) {
				format.setLineSpacingRule(LineSpacingRule.AT_LEAST);
				format.setLineSpacing(num2);
			}
			break;
		case 3:
			double num = ((CssNumberValue) value4).getNumericValue();
			// A zero or negative multiplier is ignored and leaves the format as it was.
			if (num > 0.0) {
				CssDeclaration property = style.get("font-size");
				// Without a font-size declaration 12.0 is used, so line-height 1.5 gives AT_LEAST
				// 18; with font-size 10 the same value gives 15.
				double num3 = property != null ? StyleValueHelper.getSingleSize(property.getValue()) : 12.0;

				if (!DoubleUtil.areEqual(num3, -1.7976931348623157e+308)) {
					format.setLineSpacingRule(LineSpacingRule.AT_LEAST);
					format.setLineSpacing(num3 * num);
				}
			}
			break;
		case 5:
			break;
		}
	}

	/**
	 * Writes <prefix:spPr> with its children in a fixed order: fill, a:ln, effect list, scene,
	 * shape 3D and extension list. Null or empty properties write nothing, so callers can pass
	 * them without checking first.
	 */
	static void writeShapeProperties(ChartShapeProperties props, OoxmlExportVisitor visitor, boolean isExtended,
			String prefix) throws Exception {
		if (props == null || props.isEmpty()) {
			return;
		}

		// A null or empty prefix falls back to c or cx. Data-label fields pass their own namespace
		// prefix here instead.
		if (!StringUtil2.isNotEmpty(prefix)) {
			prefix = namespacePrefix(isExtended);
		}

		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(qualifyName(prefix, "spPr"));

		// Fill type 0 is written through the picture-data path with the "a" prefix. A null fill or
		// any other fill type goes to writeFill, which receives the null as it is.
		if (props.getFillFormatOrNull() == null || props.getFillFormatOrNull().getFillType() != 0) {
			NodeUtils.writeFill(props.getFillFormatOrNull(), visitor, false);
		} else {
			NodeUtils.writePictureData("a", (DecorationFormat) props.getFillFormatOrNull(), visitor);
		}

		NodeUtils.writeLine("a:ln", props.getLineFormatOrNull(), visitor);
		NodeUtils.writeEffectList(props.getTabList(), visitor, false);
		NodeUtils.writeScene3D(props.getEffects(), visitor, false);
		NodeUtils.writeShape3D(props.getSceneProperties(), visitor, false);

		// The extension list always uses the c or cx prefix derived from isExtended, never the
		// caller's prefix.
		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtended), props.getExtensions(), visitor);
		writer.closeElementNamed(qualifyName(prefix, "spPr"));
	}

	/**
	 * Writes <txPr> with body properties, an always-empty a:lstStyle and only the first paragraph
	 * of the source. Null or empty input writes nothing.
	 */
	static void writeTextProperties(ChartDataSource format, OoxmlExportVisitor visitor, boolean isExtended)
			throws Exception {
		if (format == null || format.isEmpty()) {
			return;
		}
		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(prefixedName("txPr", isExtended));

		NodeUtils.writeNode("a:bodyPr", format.getActiveFormat(), visitor);
		writer.writeEmptyElement("a:lstStyle");

		NodeUtils.writeNode(format.getFirstParagraph(), visitor);
		writer.closeElementNamed(prefixedName("txPr", isExtended));
	}

	/**
	 * Writes a chart title; nothing is written when the title is null or when overlay is true. The
	 * cx form puts pos, align and overlay as attributes on the title start tag, only when d is
	 * false. The c form puts layout and overlay in child elements after the text.
	 */
	static void writeChartTitle(ChartTitle title, OoxmlExportVisitor visitor, boolean overlay, boolean isExtension,
			boolean d) throws Exception {
		if (title == null || overlay) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(prefixedName("title", isExtension));

		// These attributes must go out right after writeStartElement, before any child such as tx
		// is started. pos and align are left out when their value is 1.
		if (isExtension && !d) {

			if (title.getPositionType() != 1) {
				writer.writeAttributeIfNotEmpty("pos", ChartEnumParser.formatOverlaySide(title.getPositionType()));
			}

			if (title.getAlignmentType() != 1) {
				writer.writeAttributeIfNotEmpty("align", ChartEnumParser.formatAlignment(title.getAlignmentType()));
			}

			writer.writeBooleanAttribute("overlay", title.getOverlay());
		}

		writeSeriesText(title.getContent(), visitor, isExtension);

		// The c form always writes a layout element, an empty one when the title has no frame,
		// because writeManualLayout handles a null rect that way.
		if (!isExtension) {
			writeManualLayout(namespacePrefix(isExtension), title.getFrame(), visitor, isExtension);
			writer.writeElementWithAttrs(prefixedName("overlay", isExtension), "val", title.getOverlay());
		}

		writeShapeProperties(title.getBorder(), visitor, isExtension, null);
		writeTextProperties(title.getFill(), visitor, isExtension);

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), title.getExtensions(), visitor);
		writer.closeElementNamed(prefixedName("title", isExtension));
	}

	/**
	 * Writes <tx> with one body, chosen in this order: a value reference when present, rich text
	 * for kind 1, txData in cx, otherwise a plain v element. Null text, or rich text with no
	 * paragraphs, writes nothing, so no empty tx appears.
	 */
	static void writeSeriesText(ChartText fv, OoxmlExportVisitor visitor, boolean isExtension) throws Exception {
		if (fv == null) {
			return;
		}

		if (fv.getKind() == 1 && fv.getContent().getChildren().size() == 0) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(prefixedName("tx", isExtension));

		// A body reference wins over every other kind, rich text included, and is always written
		// in the c reference form whatever isExtension is.
		if (fv.getBody() != null) {
			writeValueReference(fv.getBody(), visitor, false);
		} else if (fv.getKind() == 1) {
			writeRichText(fv, visitor, isExtension);
		} else if (isExtension) {
			writeTextData(fv, visitor);
		} else {
			writer.writeElementString(prefixedName("v", isExtension), fv.getRawText());
		}

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), fv.getExtensions(), visitor);
		writer.closeElementNamed(prefixedName("tx", isExtension));
	}

	/**
	 * Writes <rich> as body properties taken from the content's section properties, then an empty
	 * list style, then every child paragraph in order.
	 */
	private static void writeRichText(ChartText fv, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {
		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(prefixedName("rich", isExtension));

		NodeUtils.writeBodyProperties("a:bodyPr", fv.getContent().getSectionProperties(), visitor);
		writer.writeEmptyElement("a:lstStyle");
		for (ShapeGroup item : fv.getContent().getChildren()) {
			NodeUtils.writeNode(item, visitor);
		}
		writer.closeElementNamed(prefixedName("rich", isExtension));
	}

	/**
	 * Always uses cx. f is written only for a non-null layout with text, and v only for non-null
	 * raw text, so both may be missing and leave an empty txData.
	 */
	private static void writeTextData(ChartText fv, OoxmlExportVisitor visitor) {
		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(prefixedName("txData", true));

		if (fv.getLayout() != null) {
			writeFormulaRef(prefixedName("f", true), fv.getLayout(), writer);
		}

		if (fv.getRawText() != null) {
			writer.writeStartElement(prefixedName("v", true));
			writer.writeText(fv.getRawText());
			writer.closeElementNamed(prefixedName("v", true));
		}

		writer.closeElementNamed(prefixedName("txData", true));
	}

	/**
	 * Wraps either a reference or a literal cache in the given tag, preferring the reference. When
	 * both are null no tag is written at all.
	 */
	static void writeDataSource(String tag, SeriesValues source, OoxmlExportVisitor visitor, boolean compatible)
			throws Exception {
		if (source.getSource() == null && source.getData() == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(tag);

		if (source.getSource() != null) {
			writeValueReference(source.getSource(), visitor, compatible);
		} else if (source.getData() != null) {
			writeValueCacheOf(source.getData(), visitor, compatible);
		}

		writer.closeElementNamed(tag);
	}

	/**
	 * layoutTag is a prefix, not a full name: "c" yields c:layout. A null rect writes an empty
	 * layout element; otherwise the manualLayout children follow in a fixed order, with default
	 * values left out.
	 */
	static void writeManualLayout(String layoutTag, ChartRect rect, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {

		XmlWriter writer = visitor.getCurrentWriter();
		if (rect == null) {
			writer.writeEmptyElement(MessageFormatter.format("{0}:layout", layoutTag));
			return;
		}
		writer.writeStartElement(MessageFormatter.format("{0}:layout", layoutTag));
		writer.writeStartElement(prefixedName("manualLayout", isExtension));

		// layoutTarget is written only when it is 0; every other value is left out.
		if (rect.getLayoutTarget() == 0) {
			writer.writeElementWithAttrs(prefixedName("layoutTarget", isExtension), "val",
					ChartEnumParser.formatLayoutTarget(rect.getLayoutTarget()));
		}

		// Modes equal to 1 are skipped inside writeLayoutMode.
		writeLayoutMode(rect.getXMode(), writer, prefixedName("xMode", isExtension));
		writeLayoutMode(rect.getYMode(), writer, prefixedName("yMode", isExtension));
		writeLayoutMode(rect.getWidthMode(), writer, prefixedName("wMode", isExtension));
		writeLayoutMode(rect.getHeightMode(), writer, prefixedName("hMode", isExtension));

		// x and y are written together when either is non-zero, so a rect at left 0 and top 0.25
		// still writes x as 0.
		if (!DoubleUtil.isZero(rect.getLeft()) || !DoubleUtil.isZero(rect.getTop())) {
			writer.writeElementWithAttrs(prefixedName("x", isExtension), "val",
					IntParser.formatDouble(rect.getLeft()));
			writer.writeElementWithAttrs(prefixedName("y", isExtension), "val",
					IntParser.formatDouble(rect.getTop()));
		}

		// Width and height are written independently, each only when it is non-zero.
		if (!DoubleUtil.isZero(rect.getWidth())) {
			writer.writeElementWithAttrs(prefixedName("w", isExtension), "val",
					IntParser.formatDouble(rect.getWidth()));
		}
		if (!DoubleUtil.isZero(rect.getHeight())) {
			writer.writeElementWithAttrs(prefixedName("h", isExtension), "val",
					IntParser.formatDouble(rect.getHeight()));
		}
		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), rect.getExtensions(), visitor);

		writer.closeElementNamed(prefixedName("manualLayout", isExtension));
		writer.closeElementNamed(MessageFormatter.format("{0}:layout", layoutTag));
	}

	/**
	 * Writes the element only for true and leaves false out entirely, so a reader must treat a
	 * missing element as false.
	 */
	static void writeToggle(String tag, boolean value, XmlWriter writer) {
		if (value) {
			writer.writeElementWithAttrs(tag, "val", value);
		}
	}

	/**
	 * Writes the tag around thickness (c only), shape properties, picture options (c only) and the
	 * extension list. A null format writes nothing.
	 */
	static void writeLineElement(String tag, ElementProperties format, OoxmlExportVisitor visitor,
			boolean isExtension) throws Exception {

		if (format == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(tag);

		if (!isExtension) {
			writer.writeElementWithAttrs(prefixedName("thickness", isExtension), "val", format.getIndex());
		}

		writeShapeProperties(format.getLayoutInfo(), visitor, isExtension, null);
		if (!isExtension) {
			writePictureOptions(format.getShapeData(), writer, isExtension);
		}

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), format.getExtensions(), visitor);
		writer.closeElementNamed(tag);
	}

	/**
	 * The three toggles are written only when true, pictureFormat is always written, and
	 * pictureStackUnit only for a non-zero scale. Null options write nothing.
	 */
	static void writePictureOptions(LabelOptions options, XmlWriter writer, boolean isExtension) {
		if (options == null) {
			return;
		}

		writer.writeStartElement(prefixedName("pictureOptions", isExtension));

		writeToggle(prefixedName("applyToEnd", isExtension), options.isSmooth(), writer);
		writeToggle(prefixedName("applyToFront", isExtension), options.isVisible(), writer);
		writeToggle(prefixedName("applyToSides", isExtension), options.isInverted(), writer);

		writer.writeElementWithAttrs(prefixedName("pictureFormat", isExtension), "val",
				ChartEnumParser.formatPictureStacking(options.getPrecision()));

		if (!DoubleUtil.isZero(options.getScale())) {
			writer.writeElementWithAttrs(prefixedName("pictureStackUnit", isExtension), "val", options.getScale());
		}
		writer.closeElementNamed(prefixedName("pictureOptions", isExtension));
	}

	/**
	 * Writes a legend unless it is null or its position is 0. The cx form puts pos, align and
	 * overlay as attributes on the start tag. The c form writes legendPos, one legendEntry per
	 * entry, a layout and overlay as child elements.
	 */
	static void writeLegend(ChartLegend legend, OoxmlExportVisitor visitor, boolean isExtension) throws Exception {
		if (legend == null) {
			return;
		}
		if (legend.getPosition() == 0) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(prefixedName("legend", isExtension));

		if (isExtension) {

			if (legend.getPositionType() != 1) {
				writer.writeAttributeIfNotEmpty("pos", ChartEnumParser.formatOverlaySide(legend.getPositionType()));
			}
			if (legend.getAlignmentType() != 1) {
				writer.writeAttributeIfNotEmpty("align", ChartEnumParser.formatAlignment(legend.getAlignmentType()));
			}
			writer.writeBooleanAttribute("overlay", legend.getOverlay());
		} else {
			writer.writeElementWithAttrs(prefixedName("legendPos", isExtension), "val",
					ChartEnumParser.formatLegendPosition(legend.getPosition()));

			// Entries come from the map's values, so their output order is the map's iteration
			// order.
			for (LegendEntry entry : legend.getEntries().values()) {
				writeLegendEntry(entry, visitor, isExtension);
			}

			writeManualLayout(namespacePrefix(isExtension), legend.getFormat(), visitor, isExtension);
			writer.writeElementWithAttrs(prefixedName("overlay", isExtension), "val", legend.getOverlay());
		}

		writeShapeProperties(legend.getBorder(), visitor, isExtension, null);
		writeTextProperties(legend.getFill(), visitor, isExtension);

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), legend.getExtensions(), visitor);
		writer.closeElementNamed(prefixedName("legend", isExtension));
	}

	/**
	 * Skips the element when no flag is set. Otherwise each of the five flags writes a child only
	 * when true, so at least one child appears.
	 */
	static void writeProtection(FlagSet fields, XmlWriter writer, boolean isExtension) {
		if (fields == null || !fields.hasAnyFlag()) {
			return;
		}

		writer.writeStartElement(prefixedName("protection", isExtension));

		writeToggle(prefixedName("chartObject", isExtension), fields.isFirstFlag(), writer);
		writeToggle(prefixedName("data", isExtension), fields.isSecondFlag(), writer);
		writeToggle(prefixedName("formatting", isExtension), fields.isThirdFlag(), writer);
		writeToggle(prefixedName("selection", isExtension), fields.isFourthFlag(), writer);
		writeToggle(prefixedName("userInterface", isExtension), fields.isFifthFlag(), writer);

		writer.closeElementNamed(prefixedName("protection", isExtension));

	}

	/**
	 * A null or empty source format code becomes General; sourceLinked is always written.
	 */
	static void writeNumberFormat(FormatCodeHelper format, XmlWriter writer, boolean isExtension) {

		if (format == null) {
			return;
		}

		writer.writeStartElement(prefixedName("numFmt", isExtension));
		writer.writeAttributeIfNotEmpty("formatCode",
				!MessageFormatter.isNullOrEmpty(format.getSourceFormatCode()) ? format.getSourceFormatCode()
						: "General");
		writer.writeBooleanAttribute("sourceLinked", format.isSourceLinked());
		writer.closeElementNamed(prefixedName("numFmt", isExtension));

	}

	/**
	 * Writes the label collection in three passes: individual labels first, then the
	 * collection-wide fields, then in cx one dataLabelHidden marker per hidden label. labels must
	 * not be null.
	 */
	static void writeDataLabels(ChartDataLabelCollection labels, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {
		DataLabelProperties dataLabelFormat = labels.getProperties();
		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(prefixedName(isExtension ? "dataLabels" : "dLbls", isExtension));

		if (isExtension) {
			// Property 2 holds the label position and is cast to Integer, so a value stored with
			// any other type throws.
			Object value2 = dataLabelFormat.getPropertyValue(2);

			if (value2 != null) {
				writer.writeAttributeIfNotEmpty("pos", ChartEnumParser.formatDataLabelPosition((Integer) value2));
			}
		}

		// The list is collected once and reused, so both passes over the labels see the same
		// items.
		ArrayList<ChartDataLabel> list = labels.collectLabels();
		for (ChartDataLabel label : list) {
			writeDataLabel(label, visitor, isExtension);
		}

		// The collection-level fields are written with flag false, so their text and show settings
		// are never suppressed.
		writeLabelFlagsOf(namespacePrefix(isExtension), labels.getProperties(), visitor, isExtension, false);

		// In cx, writeDataLabel skips hidden labels, so they appear only here, identified by
		// index.
		if (isExtension) {
			for (ChartDataLabel label : list) {
				if (label.isHidden()) {
					writer.writeElementWithAttrs(prefixedName("dataLabelHidden", true), "idx", label.getIndex());
				}
			}
		}

		writer.closeElementNamed(prefixedName(isExtension ? "dataLabels" : "dLbls", isExtension));
	}

	/**
	 * Writes the tag around shape properties and the extension list. A null format writes nothing.
	 */
	static void writeAxisLabelFormat(String tag, AxisLabelFormat format, OoxmlExportVisitor visitor,
			boolean isExtension) throws Exception {

		if (format == null) {
			return;
		}
		visitor.getCurrentWriter().writeStartElement(prefixedName(tag, isExtension));

		writeShapeProperties(format.getBorders(), visitor, isExtension, null);
		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), format.getExtensions(), visitor);

		visitor.getCurrentWriter().closeElementNamed(prefixedName(tag, isExtension));
	}

	/**
	 * Writes the wrapper when the properties are non-empty, or when isZoomStyle forces it. A
	 * forced wrapper around empty properties stays empty, because writeShapeProperties writes
	 * nothing for them.
	 */
	static void writeShapeElement(String elementName, ChartShapeProperties props, OoxmlExportVisitor visitor,
			boolean isZoomStyle, boolean isExtension) throws Exception {

		if (props == null) {
			return;
		}

		if (!props.isEmpty() || isZoomStyle) {
			visitor.getCurrentWriter().writeStartElement(elementName);
			writeShapeProperties(props, visitor, isExtension, null);
			visitor.getCurrentWriter().closeElementNamed(elementName);
		}
	}

	/**
	 * Writes one data-point element per visible point; hidden points produce no element. The cx
	 * form carries idx as an attribute and only shape properties and extensions. The c form writes
	 * idx, invertIfNegative, bubble3D, explosion, marker and pictureOptions before those two.
	 */
	static void writeSeriesDataPoints(ChartSeries series, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {
		XmlWriter writer = visitor.getCurrentWriter();
		for (ChartDataPoint point : series.getDataPoints().getPointValues()) {
			if (!point.isVisible()) {
				continue;
			}

			writer.writeStartElement(prefixedName((isExtension ? "dataPt" : "dPt"), isExtension));
			SeriesFormatSettings format = point.getProperties();
			if (isExtension) {
				writer.writeIntAttribute("idx", point.getIndex());
			} else {
				// Slot ids are not in output order. The call order here sets the element order, so
				// reordering these lines reorders the XML.
				writeSeriesFormatField(format, 0, visitor, isExtension);
				writeSeriesFormatField(format, 2, visitor, isExtension);
				writeSeriesFormatField(format, 3, visitor, isExtension);
				writeSeriesFormatField(format, 1, visitor, isExtension);
				writeSeriesFormatField(format, 4, visitor, isExtension);
				writeSeriesFormatField(format, 6, visitor, isExtension);
			}
			writeSeriesFormatField(format, 5, visitor, isExtension);
			writeSeriesFormatField(format, 7, visitor, isExtension);

			writer.closeElementNamed(prefixedName((isExtension ? "dataPt" : "dPt"), isExtension));
		}
	}

	static void writeMarker(ChartMarker marker, OoxmlExportVisitor visitor, boolean isExtension) throws Exception {

		ObjectRecord attrs = marker.getAttributes();

		if (attrs.getCount() == 0) {
			return;
		}

		visitor.getCurrentWriter().writeStartElement(prefixedName("marker", isExtension));
		writeMarkerField(attrs, 0, visitor, isExtension);
		writeMarkerField(attrs, 1, visitor, isExtension);
		writeMarkerField(attrs, 2, visitor, isExtension);
		writeMarkerField(attrs, 3, visitor, isExtension);

		visitor.getCurrentWriter().closeElementNamed(prefixedName("marker", isExtension));

	}

	/**
	 * Writes error bars with the c prefix whatever isExtension says. errDir is left out when the
	 * source is 1 and val when the amount is 0; errBarType, errValType and noEndCap are always
	 * written.
	 */
	static void writeErrorBars(ErrorBars errorBars, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {

		if (errorBars == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(prefixedName("errBars", false));

		if (errorBars.getSource() != 1) {
			writer.writeElementWithAttrs(prefixedName("errDir", false), "val",
					ChartEnumParser.formatAxis(errorBars.getSource()));
		}

		writer.writeElementWithAttrs(prefixedName("errBarType", false), "val",
				ChartEnumParser.formatErrorDirection(errorBars.getDirection()));
		writer.writeElementWithAttrs(prefixedName("errValType", false), "val",
				ChartEnumParser.formatErrorValueType(errorBars.getErrorType()));
		writer.writeElementWithAttrs(prefixedName("noEndCap", false), "val", errorBars.isNoEndCap());

		writeDataSource(prefixedName("plus", false), errorBars.getPlusValues(), visitor, false);
		writeDataSource(prefixedName("minus", false), errorBars.getMinusValues(), visitor, false);

		if (!DoubleUtil.isZero(errorBars.getAmount())) {
			writer.writeElementWithAttrs(prefixedName("val", false), "val", errorBars.getAmount());
		}

		writeShapeProperties(errorBars.getFormatting(), visitor, false, null);
		ExtensionListWriter.writeExtensionList(namespacePrefix(false), errorBars.getExtensions(), visitor);

		writer.closeElementNamed(prefixedName("errBars", false));
	}

	/**
	 * For each trendline, writes name, spPr, trendlineType, order, period, forward, backward,
	 * intercept, dispRSqr, dispEq, trendlineLbl and extLst in that order. Each is written only
	 * when its option is set, always with the c prefix.
	 */
	static void writeTrendlines(ArrayList<Trendline> trendlines, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {

		XmlWriter writer = visitor.getCurrentWriter();

		for (Trendline trend : trendlines) {

			writer.writeStartElement(prefixedName("trendline", false));
			TrendlineOptions store = trend.getStore();

			writeTrendlineField(store, 5, visitor, false);
			writeTrendlineField(store, 8, visitor, false);
			writeTrendlineField(store, 10, visitor, false);
			writeTrendlineField(store, 6, visitor, false);
			writeTrendlineField(store, 7, visitor, false);
			writeTrendlineField(store, 3, visitor, false);
			writeTrendlineField(store, 0, visitor, false);
			writeTrendlineField(store, 4, visitor, false);
			writeTrendlineField(store, 2, visitor, false);
			writeTrendlineField(store, 1, visitor, false);
			writeTrendlineField(store, 9, visitor, false);
			writeTrendlineField(store, 11, visitor, false);

			writer.closeElementNamed(prefixedName("trendline", false));
		}
	}

	/**
	 * Writes view3D when a rotation object exists. rotX, rotY and rAngAx are always written,
	 * hPercent and depthPercent only when not 100, and perspective only when not 30.
	 */
	static void writeView3D(DmlChart view, OoxmlExportVisitor visitor, boolean isExtension) throws Exception {
		Perspective3D rotation = view.getTextFormat();
		if (rotation == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(prefixedName("view3D", isExtension));

		writer.writeElementWithAttrs(prefixedName("rotX", isExtension), "val", rotation.getRotationX());

		writeDoubleIfSet(prefixedName("hPercent", isExtension), rotation.getHeightPercent(), 100.0, writer);

		int v7 = rotation.getRotationY();
		// When the first chart group has chart type 8 and no Y rotation was set explicitly, rotY
		// is written as 0 instead of the stored value. Other chart types keep whatever
		// getRotationY returns.
		if (view.getContainer().getFirstChartGroup().getChartType() == 8) {
			if (!rotation.isRotationYSet()) {
				v7 = 0;
			}
		}
		writer.writeElementWithAttrs(prefixedName("rotY", isExtension), "val", v7);

		writeDoubleIfSet(prefixedName("depthPercent", isExtension), rotation.getDepthPercent(), 100.0, writer);

		writer.writeElementWithAttrs(prefixedName("rAngAx", isExtension), "val", rotation.isRightAngleAxes());

		writeDoubleIfSet(prefixedName("perspective", isExtension), rotation.getGapDepth(), 30.0, writer);

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), rotation.getExtensions(), visitor);
		writer.closeElementNamed(prefixedName("view3D", isExtension));
	}

	/**
	 * Writes pivotFmts with one pivotFmt per item, holding idx, spPr, txPr, marker, dLbl and
	 * extLst. writeMarker reads the marker's attributes without a null check, so every pivot
	 * format needs a non-null marker.
	 */
	static void writePivotFormats(PointCollection points, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {
		if (points == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(prefixedName("pivotFmts", isExtension));

		for (PivotFormat point : points.getPoints().getItems()) {
			writer.writeStartElement(prefixedName("pivotFmt", isExtension));
			writer.writeElementWithAttrs(prefixedName("idx", isExtension), "val", point.getIndex());
			writeShapeProperties(point.getLineFormat(), visitor, isExtension, null);
			writeTextProperties(point.getTextFormat(), visitor, isExtension);
			writeMarker(point.getMarker(), visitor, isExtension);
			writeDataLabel(point.getDataLabel(), visitor, isExtension);
			ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), point.getExtensions(), visitor);
			writer.closeElementNamed(prefixedName("pivotFmt", isExtension));
		}
		writer.closeElementNamed(prefixedName("pivotFmts", isExtension));
	}

	/**
	 * Writes name and fmtId, with fmtId taken from the source's rank. A null source writes
	 * nothing.
	 */
	static void writePivotSource(PivotSource source, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {
		if (source == null) {
			return;
		}
		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(prefixedName("pivotSource", isExtension));
		writer.writeElementString(prefixedName("name", isExtension), source.getName());
		writer.writeElementWithAttrs(prefixedName("fmtId", isExtension), "val", source.getRank());

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), source.getExtensions(), visitor);
		writer.closeElementNamed(prefixedName("pivotSource", isExtension));
	}

	/**
	 * Writes display units only when they are present. cx uses a units element and puts a unit
	 * other than 1 in an attribute. c writes builtInUnit for a unit other than 1 and custUnit with
	 * the custom value for unit 1. Unit 0 writes neither form.
	 */
	static void writeDisplayUnits(AxisDisplayUnit units, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {
		if (units == null || !units.isPresent()) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		String scalename = isExtension ? "units" : "dispUnits";
		writer.writeStartElement(prefixedName(scalename, isExtension));

		if (units.getUnit() != 0) {

			if (isExtension) {
				if (units.getUnit() != 1) {
					writer.writeAttributeIfNotEmpty("unit", ChartEnumParser.formatDisplayUnit(units.getUnit()));
				}
			} else {
				if (units.getUnit() != 1) {
					writer.writeElementWithAttrs(prefixedName("builtInUnit", isExtension), "val",
							ChartEnumParser.formatDisplayUnit(units.getUnit()));
				} else {
					writer.writeElementWithAttrs(prefixedName("custUnit", isExtension), "val",
							IntParser.formatDouble(units.getCustomUnit()));
				}
			}
		}
		writeUnitsLabel(units.getUnitsLabel(), visitor, isExtension);

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), units.getExtensions(), visitor);
		writer.closeElementNamed(prefixedName(scalename, isExtension));
	}

	/**
	 * logBase is written only for scaling type 1, orientation always, and max and min only when
	 * they are not automatic. scaling must not be null.
	 */
	static void writeScaling(AxisScaling scaling, OoxmlExportVisitor visitor, boolean isExtension) throws Exception {

		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(prefixedName("scaling", isExtension));

		if (scaling.getType() == 1) {
			writer.writeElementWithAttrs(prefixedName("logBase", isExtension), "val",
					IntParser.formatDouble(scaling.getLogBase()));
		}
		writer.writeElementWithAttrs(prefixedName("orientation", isExtension), "val",
				ChartEnumParser.formatAxisOrientation(scaling.getOrientation()));

		if (!scaling.getMaximum().isAuto()) {
			writer.writeElementWithAttrs(prefixedName("max", isExtension), "val",
					IntParser.formatDouble(scaling.getMaximum().getValue()));
		}
		if (!scaling.getMinimum().isAuto()) {
			writer.writeElementWithAttrs(prefixedName("min", isExtension), "val",
					IntParser.formatDouble(scaling.getMinimum().getValue()));
		}

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), scaling.getExtensions(), visitor);

		writer.closeElementNamed(prefixedName("scaling", isExtension));
	}

	/**
	 * Writes bandFmts with one bandFmt per entry, each holding idx and shape properties. Null or
	 * empty collections write nothing.
	 */
	static void writeBandFormats(LabelList formats, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {
		if (formats == null || formats.getCount() == 0) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(prefixedName("bandFmts", isExtension));

		for (IndexedLabelData entry : formats.entries()) {
			writer.writeStartElement(prefixedName("bandFmt", isExtension));
			writer.writeElementWithAttrs(prefixedName("idx", isExtension), "val", entry.getIndex());
			writeShapeProperties(entry.getData(), visitor, isExtension, null);
			writer.closeElementNamed(prefixedName("bandFmt", isExtension));
		}

		writer.closeElementNamed(prefixedName("bandFmts", isExtension));
	}

	/**
	 * Writes one secondPiePt per array value, in array order. An empty array still writes an empty
	 * custSplit element.
	 */
	static void writeCustomSplit(int[] properties, XmlWriter writer, boolean isExtension) {

		writer.writeStartElement(prefixedName("custSplit", isExtension));

		for (int property : properties) {
			writer.writeElementWithAttrs(prefixedName("secondPiePt", isExtension), "val", property);
		}

		writer.closeElementNamed(prefixedName("custSplit", isExtension));
	}

	/**
	 * Writes gapWidth, then upBars from the line format and downBars from the fill format.
	 * isShowNegative and isShowLeader force the matching wrapper even when its properties are
	 * empty.
	 */
	static void writeUpDownBars(ChartGroupOptions options, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {

		if (options == null || options.isEmpty()) {
			return;
		}

		visitor.getCurrentWriter().writeStartElement(prefixedName("upDownBars", isExtension));
		visitor.getCurrentWriter().writeElementWithAttrs(prefixedName("gapWidth", isExtension), "val",
				options.getGapWidth());

		writeShapeElement(prefixedName("upBars", isExtension), options.getLineFormat(), visitor,
				options.isShowNegative(), isExtension);
		writeShapeElement(prefixedName("downBars", isExtension), options.getFillFormat(), visitor,
				options.isShowLeader(), isExtension);

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), options.getExtensions(), visitor);
		visitor.getCurrentWriter().closeElementNamed(prefixedName("upDownBars", isExtension));
	}

	/**
	 * Writes a reference element named by valueReferenceTag. cx writes a type attribute, f and nf
	 * through writeFormulaRef, and the cache levels. c writes f as text, the cache and the
	 * extension list, and needs a non-null formula ref.
	 */
	private static void writeValueReference(TagTable reference, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {

		XmlWriter writer = visitor.getCurrentWriter();

		String name = valueReferenceTag(reference.getRefKind(), isExtension);
		writer.writeStartElement(name);

		if (isExtension) {
			writer.writeAttributeIfNotEmpty("type", ChartEnumParser.formatDimension(reference.getType()));
			writeFormulaRef(prefixedName("f", isExtension), reference.getFormulaRef(), writer);
			writeFormulaRef(prefixedName("nf", isExtension), reference.getNumFormat(), writer);
			writeCacheLevels(reference.getValueCache(), writer, isExtension);
		} else {
			writer.writeElementString(prefixedName("f", isExtension), reference.getFormulaRef().getValue());
			writeValueCacheOf(reference.getValueCache(), visitor, isExtension);
			ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), reference.getExtensions(), visitor);
		}

		writer.closeElementNamed(name);
	}

	/**
	 * Writes nothing for null or empty text, and adds dir only for a non-zero direction.
	 * endElement closes the tag just opened, because no child is started in between.
	 */
	private static void writeFormulaRef(String tag, TextDirection text, XmlWriter writer) {
		if (text == null || !StringUtil2.isNotEmpty(text.getValue())) {
			return;
		}

		writer.writeStartElement(tag);

		if (text.getDirection() != 0) {
			writer.writeAttributeIfNotEmpty("dir", ChartEnumParser.formatRowOrColumn(text.getDirection()));
		}

		writer.writeText(text.getValue());
		writer.endElement();
	}

	/**
	 * Maps 1 to strRef, 2 to numRef, and 3 to strDim in cx or multiLvlStrRef in c. Kind 4 maps to
	 * numDim only in cx; kind 4 in c, and any other kind, throws.
	 */
	private static String valueReferenceTag(int refKind, boolean isExtension) {
		switch (refKind) {
		case 1:
			return prefixedName("strRef", isExtension);
		case 2:
			return prefixedName("numRef", isExtension);
		case 3:
			return prefixedName(isExtension ? "strDim" : "multiLvlStrRef", isExtension);
		case 4:
			if (!isExtension) {
				throw new IllegalArgumentException("Unexpected Dml Chart Value Reference Type");
			}
			return prefixedName("numDim", isExtension);

		}
		throw new IllegalArgumentException("Unexpected Dml Chart Value Reference Type");

	}

	/**
	 * Writes a value cache unless data is null, its start index is not positive, or its kind
	 * (getSeriesIndex) is 0. The start index is written as ptCount, so a cache with start index 3
	 * gets ptCount 3.
	 */
	static void writeValueCache(String valueTag, ChartValueCache data, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {

		if (data == null || data.getStartIndex() <= 0 || data.getSeriesIndex() == 0) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(valueTag);

		// formatCode is written only for kind 2, and only when it is non-empty.
		if (data.getSeriesIndex() == 2) {
			if (StringUtil2.isNotEmpty(data.getRawFormatCode())) {
				writer.writeElementString(prefixedName("formatCode", isExtension), data.getRawFormatCode());
			}
		}
		writer.writeElementWithAttrs(prefixedName("ptCount", isExtension), "val", data.getStartIndex());

		// Kind 3 writes levels, always in the c layout; other kinds write one pt per point.
		if (data.getSeriesIndex() == 3) {
			writeCacheLevels(data, writer, false);
		} else {
			for (ChartValuePoint token : data.getPoints().values()) {
				writeCachePoint(token, writer, isExtension);
			}
		}

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), data.getExtensions(), visitor);
		writer.closeElementNamed(valueTag);
	}

	private static void writeValueCacheOf(ChartValueCache data, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {
		String tag = valueCacheTag(data, isExtension);
		writeValueCache(tag, data, visitor, isExtension);
	}

	/**
	 * Picks the element from the kind and the inverted flag: kind 1 gives strCache or strLit, kind
	 * 2 gives numCache or numLit, and kind 3 gives multiLvlStrCache. Any other kind throws.
	 */
	private static String valueCacheTag(ChartValueCache data, boolean isExtension) {
		switch (data.getSeriesIndex()) {
		case 1:
			return prefixedName(data.isInverted() ? "strCache" : "strLit", isExtension);
		case 2:
			return prefixedName(data.isInverted() ? "numCache" : "numLit", isExtension);
		case 3:
			return prefixedName("multiLvlStrCache", isExtension);
		default:
			throw new IllegalArgumentException("Unexpected Dml Chart Value Type");
		}
	}

	/**
	 * Writes one lvl per level. The level count comes from the extension list in cx and from the
	 * longest value list in c. Example: in c, points holding 2 and 3 values give 3 levels, and the
	 * first point is skipped at the third level. Missing or null values are skipped, so each point
	 * keeps its own idx.
	 */
	private static void writeCacheLevels(ChartValueCache data, XmlWriter writer, boolean isExtension) {

		int num1 = 0;
		if (isExtension) {
			num1 = data.getExtensionList().size();
		} else {
			for (ChartValuePoint dataPoint : data.getPoints().values()) {
				// Each point must be a ValueListBase, or the cast throws.
				num1 = Math.max(((ValueListBase) dataPoint).getValues().size(), num1);
			}
		}

		for (int i = 0; i < num1; i++) {

			writer.writeStartElement(prefixedName("lvl", isExtension));

			if (isExtension) {
				ChartDataLevel format = data.getExtensionList().get(i);
				// ptCount takes the value of the level's getIndex.
				writer.writeIntAttribute("ptCount", format.getIndex());
				writer.writeAttributeIfNotEmpty("formatCode", format.getFormatCode());
				writer.writeAttributeIfNotEmpty("name", format.getName());
			}

			for (ChartValuePoint point : data.getPoints().values()) {

				ValueListBase day = (ValueListBase) point;
				if (day.getValues().size() <= i || day.getValues().get(i) == null) {
					continue;
				}

				writer.writeStartElement(prefixedName("pt", isExtension));
				writer.writeIntAttribute("idx", day.getIndex());

				if (isExtension) {
					// In state 3 the value is written as a String; in other states it is cast to
					// Double and formatted as a number.
					writer.writeText(data.getState() == 3 ? (String) day.getValues().get(i)
							: IntParser.formatNumber(((Double) day.getValues().get(i)).doubleValue()));
				} else {
					// The c form writes each value inside a v element and expects it to be a
					// String.
					writer.writeElementString(prefixedName("v", isExtension), (String) day.getValues().get(i));
				}
				writer.closeElementNamed(prefixedName("pt", isExtension));
			}

			writer.closeElementNamed(prefixedName("lvl", isExtension));
		}
	}

	/**
	 * Flags 0 writes nothing. Flags 1 writes v text. Flags 2 casts the point to NumberFormatValue
	 * and writes an optional formatCode attribute before v, with NaN written as #N/A. Any other
	 * flag value writes a pt holding only idx.
	 */
	private static void writeCachePoint(ChartValuePoint point, XmlWriter writer, boolean isExtension) {
		if (point.getFlags() == 0) {
			return;
		}

		writer.writeStartElement(prefixedName("pt", isExtension));
		writer.writeIntAttribute("idx", point.getIndex());

		if (point.getFlags() == 1) {
			writer.writeElementString(prefixedName("v", isExtension), point.getText());
		}
		if (point.getFlags() == 2) {
			NumberFormatValue day = (NumberFormatValue) point;
			if (StringUtil2.isNotEmpty(day.getSourceFormatCode())) {
				writer.writeAttributeIfNotEmpty("formatCode", day.getSourceFormatCode());
			}
			writer.writeElementString(prefixedName("v", isExtension),
					Double.isNaN(day.getValue()) ? "#N/A"
							: IntParser.formatDouble(day.getValue()));
		}
		writer.closeElementNamed(prefixedName("pt", isExtension));

	}

	/**
	 * Layout mode 1 writes nothing; any other value is formatted and written.
	 */
	private static void writeLayoutMode(int value, XmlWriter writer, String tag) {
		if (value == 1) {
			return;
		}
		writer.writeElementWithAttrs(tag, "val", ChartEnumParser.formatLayoutMode(value));
	}

	/**
	 * Writes idx, delete (only when hidden), txPr and the extension list for one legend entry.
	 */
	private static void writeLegendEntry(LegendEntry entry, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(prefixedName("legendEntry", isExtension));

		writer.writeElementWithAttrs(prefixedName("idx", isExtension), "val", entry.getIndex());
		writeToggle(prefixedName("delete", isExtension), entry.isHidden(), writer);

		writeTextProperties(entry.getFormat(), visitor, isExtension);

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), entry.getExtensions(), visitor);

		writer.closeElementNamed(prefixedName("legendEntry", isExtension));
	}

	/**
	 * Writes one label. In cx a hidden label writes nothing, since writeDataLabels marks it
	 * separately, and idx and pos go on the start tag. In c the hidden state is passed on and
	 * suppresses the text and show fields.
	 */
	private static void writeDataLabel(ChartDataLabel dataLabel, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {

		if (dataLabel == null || isExtension && dataLabel.isHidden()) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(prefixedName(isExtension ? "dataLabel" : "dLbl", isExtension));

		if (isExtension) {
			writer.writeIntAttribute("idx", dataLabel.getIndex());
			Object value2 = dataLabel.getAttributes().getPropertyValue(2);

			if (value2 != null) {
				writer.writeAttributeIfNotEmpty("pos", ChartEnumParser.formatDataLabelPosition((Integer) value2));
			}
		}
		writeLabelFlagsOf(namespacePrefix(isExtension), dataLabel.getAttributes(), visitor, isExtension,
				dataLabel.isHidden());

		writer.closeElementNamed(prefixedName(isExtension ? "dataLabel" : "dLbl", isExtension));
	}

	/**
	 * Writes label fields in a fixed order, each skipped when its value is absent. The c order is
	 * idx, delete, layout, tx, numFmt, spPr, txPr, dLblPos, showLegendKey, showVal, showCatName,
	 * showSerName, showPercent, showBubbleSize, separator, showLeaderLines, leaderLines, extLst.
	 * The cx order is numFmt, spPr, txPr, visibility, separator, extLst. When flag is true, tx and
	 * the position and show fields are dropped.
	 */
	private static void writeLabelFlagsOf(String tag, DataLabelProperties dataLabel, OoxmlExportVisitor visitor,
			boolean isExtension, boolean flag) throws Exception {
		if (!isExtension) {
			writeLabelField(tag, dataLabel, 3, visitor, isExtension); /* tag: c:idx */
			writeLabelField(tag, dataLabel, 1, visitor, isExtension); /* tag: c:delete */
			writeLabelField(tag, dataLabel, 4, visitor, isExtension); /* tag: c:layout */

			if (!flag) {
				writeLabelField(tag, dataLabel, 16, visitor, isExtension);
			}
		}
		writeLabelField(tag, dataLabel, 5, visitor, isExtension); /* tag: number format */

		writeLabelField(tag, dataLabel, 15, visitor, isExtension); /* shape properties */
		writeLabelField(tag, dataLabel, 17, visitor, isExtension); /* tag: txPr */

		// cx folds the three show flags into one visibility element instead of writing separate
		// children.
		if (isExtension) {
			writeVisibilityRange(tag, dataLabel, visitor);
		} else {
			if (!flag) {
				writeLabelField(tag, dataLabel, 2, visitor, isExtension);
				writeLabelField(tag, dataLabel, 9, visitor, isExtension);
				writeLabelField(tag, dataLabel, 12, visitor, isExtension);
				writeLabelField(tag, dataLabel, 8, visitor, isExtension);
				writeLabelField(tag, dataLabel, 11, visitor, isExtension);
				writeLabelField(tag, dataLabel, 10, visitor, isExtension);
				writeLabelField(tag, dataLabel, 7, visitor, isExtension);
			}
		}

		writeLabelField(tag, dataLabel, 6, visitor, isExtension); /* tag: separator */

		if (!isExtension) {
			writeLabelField(tag, dataLabel, 13, visitor, isExtension);
			writeLabelField(tag, dataLabel, 18, visitor, isExtension);
		}
		writeLabelField(tag, dataLabel, 19, visitor, isExtension);
	}

	/**
	 * Writes the c-only fields for a label group in the order layout, spPr, txPr,
	 * showDataLabelsRange, showLeaderLines, leaderLines, xForSave, each only when set.
	 */
	static void writeLabelVisibility(String tag, DataLabelProperties properties, OoxmlExportVisitor visitor)
			throws Exception {
		writeLabelField(tag, properties, 4, visitor, false); /* tag: layout */
		writeLabelField(tag, properties, 15, visitor, false);
		writeLabelField(tag, properties, 17, visitor, false); /* tag: txPr */
		writeLabelField(tag, properties, 14, visitor, false);
		writeLabelField(tag, properties, 13, visitor, false);
		writeLabelField(tag, properties, 18, visitor, false);
		writeLabelField(tag, properties, 20, visitor, false);
	}

	/**
	 * Writes visibility with seriesName, categoryName and value taken from fields 11, 8 and 12,
	 * the same fields that c writes as showSerName, showCatName and showVal. Nothing is written
	 * when all three are null.
	 */
	private static void writeVisibilityRange(String elementName, DataLabelProperties props,
			OoxmlExportVisitor visitor) {

		Object strValue = props.getPropertyValue(11);
		Object strValue2 = props.getPropertyValue(8);
		Object strValue3 = props.getPropertyValue(12);

		if (strValue != null || strValue2 != null || strValue3 != null) {
			visitor.getCurrentWriter().writeElementWithAttrs(MessageFormatter.format("{0}:visibility", elementName),
					"seriesName", strValue, "categoryName", strValue2, "value", strValue3);
		}

	}

	/**
	 * Writes a single label field by id; an absent value writes nothing and an unknown id is
	 * ignored. Each case casts the value to the type it expects, so a value stored with another
	 * type throws.
	 */
	private static void writeLabelField(String ns, DataLabelProperties dataLabel, int id, OoxmlExportVisitor visitor,
			boolean isExtension) throws Exception {

		XmlWriter writer = visitor.getCurrentWriter();

		Object value;
		if ((value = dataLabel.getPropertyValue(id)) == null) {
			return;
		}

		switch (id) {
		case 1:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:delete", ns), "val", value);
			break;
		case 2:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:dLblPos", ns), "val",
					ChartEnumParser.formatDataLabelPosition(((Integer) value).intValue()));
			break;
		case 3:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:idx", ns), "val", value);
			break;
		case 4:
			writeManualLayout(ns, (ChartRect) value, visitor, isExtension);
			break;
		case 5:
			writeNumberFormat((FormatCodeHelper) value, writer, isExtension);
			break;
		case 6:
			writer.writeElementString(MessageFormatter.format("{0}:separator", ns), (String) value);
			break;
		case 7:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:showBubbleSize", ns), "val", value);
			break;
		case 8:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:showCatName", ns), "val", value);
			break;
		case 9:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:showLegendKey", ns), "val", value);
			break;
		case 10:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:showPercent", ns), "val", value);
			break;
		case 11:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:showSerName", ns), "val", value);
			break;
		case 12:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:showVal", ns), "val", value);
			break;
		case 13:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:showLeaderLines", ns), "val", value);
			break;
		case 14:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:showDataLabelsRange", ns), "val", value);
			break;
		case 15:
			writeShapeProperties((ChartShapeProperties) value, visitor, isExtension, ns);
			break;
		case 16:
			writeSeriesText((ChartText) value, visitor, isExtension);
			break;
		case 17:
			writeTextProperties((ChartDataSource) value, visitor, isExtension);
			break;
		case 18:
			writeShapeElement(MessageFormatter.format("{0}:leaderLines", ns), (ChartShapeProperties) value, visitor,
					false, isExtension);
			break;
		case 19:
			ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), (EndMarkerMap) value, visitor);
			break;

		case 20:
			writer.writeElementWithAttrs(MessageFormatter.format("{0}:xForSave", ns), "val", value);
			break;
		default:
			break;
		}

	}

	/**
	 * Writes one data-point slot by id; an absent slot writes nothing and unknown ids are ignored.
	 */
	private static void writeSeriesFormatField(SeriesFormatSettings props, int id, OoxmlExportVisitor visitor,
			boolean isExtension) throws Exception {
		Object value;
		if ((value = props.getSlot(id)) == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		switch (id) {
		case 0:
			writer.writeElementWithAttrs(prefixedName("idx", isExtension), "val", value);
			break;
		case 1:
			writer.writeElementWithAttrs(prefixedName("explosion", isExtension), "val", value);
			break;
		case 2:
			writer.writeElementWithAttrs(prefixedName("invertIfNegative", isExtension), "val", value);
			break;
		case 3:
			writer.writeElementWithAttrs(prefixedName("bubble3D", isExtension), "val", value);
			break;
		case 4:
			writeMarker((ChartMarker) value, visitor, isExtension);
			break;
		case 5:
			writeShapeProperties((ChartShapeProperties) value, visitor, isExtension, null);
			break;
		case 6:
			writePictureOptions((LabelOptions) value, writer, isExtension);
			break;
		case 7:
			ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), (EndMarkerMap) value, visitor);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes one marker attribute by id: 0 is the symbol (an Integer, formatted), 1 the size, 2
	 * the shape properties and 3 the extension list. Absent values write nothing.
	 */
	private static void writeMarkerField(ObjectRecord props, int id, OoxmlExportVisitor visitor,
			boolean isExtension) throws Exception {
		Object value;
		if ((value = props.getValue(id)) == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		switch (id) {
		case 0:
			writer.writeElementWithAttrs(prefixedName("symbol", isExtension), "val",
					ChartEnumParser.formatMarkerSymbol(((Integer) value).intValue()));
			break;
		case 1:
			writer.writeElementWithAttrs(prefixedName("size", isExtension), "val", value);
			break;
		case 2:
			writeShapeProperties((ChartShapeProperties) value, visitor, isExtension, null);
			break;
		case 3:
			ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), (EndMarkerMap) value, visitor);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes one trendline option by field id; absent values write nothing and unknown ids are
	 * ignored. Field 5 must be a String, field 10 an Integer, and fields 8, 9 and 11 their object
	 * types.
	 */
	private static void writeTrendlineField(TrendlineOptions props, int field, OoxmlExportVisitor visitor,
			boolean isExtension) throws Exception {

		Object value;
		if ((value = props.getOption(field)) == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		switch (field) {
		case 0:
			writer.writeElementWithAttrs(prefixedName("backward", isExtension), "val", value);
			break;
		case 1:
			writer.writeElementWithAttrs(prefixedName("dispEq", isExtension), "val", value);
			break;
		case 2:
			writer.writeElementWithAttrs(prefixedName("dispRSqr", isExtension), "val", value);
			break;
		case 3:
			writer.writeElementWithAttrs(prefixedName("forward", isExtension), "val", value);
			break;
		case 4:
			writer.writeElementWithAttrs(prefixedName("intercept", isExtension), "val", value);
			break;
		case 5:
			writer.writeElementString(prefixedName("name", isExtension), (String) value);
			break;
		case 6:
			writer.writeElementWithAttrs(prefixedName("order", isExtension), "val", value);
			break;
		case 7:
			writer.writeElementWithAttrs(prefixedName("period", isExtension), "val", value);
			break;
		case 8:
			writeShapeProperties((ChartShapeProperties) value, visitor, isExtension, null);
			break;
		case 9:
			writeTrendlineLabel((TrendlineLabel) value, visitor, isExtension);
			break;
		case 10:
			writer.writeElementWithAttrs(prefixedName("trendlineType", isExtension), "val",
					ChartEnumParser.formatTrendlineKind(((Integer) value).intValue()));
			break;
		case 11:
			ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), (EndMarkerMap) value, visitor);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes trendlineLbl with layout (empty when unset), numFmt, spPr, tx, txPr and extLst. A
	 * null label writes nothing.
	 */
	private static void writeTrendlineLabel(TrendlineLabel label, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {
		if (label == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(prefixedName("trendlineLbl", isExtension));
		writeManualLayout(namespacePrefix(isExtension), label.getFormatting(), visitor, isExtension);

		writeNumberFormat(label.getSpacing(), writer, isExtension);
		writeShapeProperties(label.getDataFormat(), visitor, isExtension, null);
		writeSeriesText(label.getTitle(), visitor, isExtension);
		writeTextProperties(label.getSource(), visitor, isExtension);

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), label.getExtensions(), visitor);
		writer.closeElementNamed(prefixedName("trendlineLbl", isExtension));
	}

	/**
	 * Compares with DoubleUtil.areEqual, so a value within its tolerance of the default is left
	 * out.
	 */
	private static void writeDoubleIfSet(String tag, double value, double defaultValue, XmlWriter writer) {

		if (!DoubleUtil.areEqual(value, defaultValue)) {
			writer.writeElementWithAttrs(tag, "val", value);
		}
	}

	/**
	 * Writes the display-units label. cx uses unitsLabel with no layout; c uses dispUnitsLbl with
	 * a layout first. Text properties come before the tx text here, unlike in writeChartTitle.
	 */
	private static void writeUnitsLabel(ChartTitle units, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {

		if (units == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		String name = isExtension ? "unitsLabel" : "dispUnitsLbl";

		writer.writeStartElement(prefixedName(name, isExtension));

		if (!isExtension) {
			writeManualLayout(namespacePrefix(isExtension), units.getFrame(), visitor, isExtension);
		}

		writeShapeProperties(units.getBorder(), visitor, isExtension, null);
		writeTextProperties(units.getFill(), visitor, isExtension);
		writeSeriesText(units.getContent(), visitor, isExtension);

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), units.getExtensions(), visitor);
		writer.closeElementNamed(prefixedName(name, isExtension));
	}

	/**
	 * Writes data with its id and one reference per item, each in the cx reference form whatever
	 * isExtension says. Each item's source must be non-null.
	 */
	static void writeDataTable(ItemCollection table, OoxmlExportVisitor visitor, boolean isExtension) throws Exception {
		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(prefixedName("data", isExtension));
		writer.writeIntAttribute("id", table.getId());

		for (SeriesValues item : table.getItems()) {
			writeValueReference(item.getSource(), visitor, true);
		}

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), table.getExtensions(), visitor);
		writer.closeElementNamed(prefixedName("data", isExtension));
	}

	/**
	 * Writes fmtOvr with idx; shape properties are added only when borders are set.
	 */
	static void writeDataPointFormat(ChildShape point, OoxmlExportVisitor visitor, boolean isExtension)
			throws Exception {
		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(prefixedName("fmtOvr", isExtension));
		writer.writeIntAttribute("idx", point.getIndex());

		if (point.getBorders() != null) {
			writeShapeProperties(point.getBorders(), visitor, isExtension, null);
		}

		ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), point.getExtensions(), visitor);
		writer.closeElementNamed(prefixedName("fmtOvr", isExtension));
	}

	/**
	 * The dimension goes into a type attribute in cx and a val attribute in c; only cx writes the
	 * extension list.
	 */
	static void writeTypedField(String tag, int itemType, EndMarkerMap<DrawingElement> extensionList,
			OoxmlExportVisitor visitor, boolean isExtension) throws Exception {

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(prefixedName(tag, isExtension));

		writer.writeAttributeIfNotEmpty(isExtension ? "type" : "val", ChartEnumParser.formatDimension(itemType));

		if (isExtension) {
			ExtensionListWriter.writeExtensionList(namespacePrefix(isExtension), extensionList, visitor);
		}
		writer.closeElementNamed(prefixedName(tag, isExtension));
	}

	/**
	 * Always uses cx and writes the min, mid and max colors in that order, each only when set.
	 */
	static void writeValueColors(ValueColors format, OoxmlExportVisitor visitor) {
		if (format == null || format.isEmpty()) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(prefixedName("valueColors", true));

		writeColorElement("minColor", format.getMinColor(), visitor);
		writeColorElement("midColor", format.getMidColor(), visitor);
		writeColorElement("maxColor", format.getMaxColor(), visitor);

		writer.closeElementNamed(prefixedName("valueColors", true));
	}

	/**
	 * Wraps a color node in a cx-prefixed element; a null color writes nothing.
	 */
	static void writeColorElement(String tag, com.drarorel.tika.asp.words.DmlColor color, OoxmlExportVisitor visitor) {

		if (color == null) {
			return;
		}

		visitor.getCurrentWriter().writeStartElement(prefixedName(tag, true));
		NodeUtils.writeNode(color, visitor);
		visitor.getCurrentWriter().closeElementNamed(prefixedName(tag, true));
	}

	/**
	 * Writes layoutPr from numbered slots: 0 and 1 are label layouts, 2 to 6 visibility
	 * attributes, 7 aggregation presence, 8 binning, 10 statistics, 11 subtotals and 12 the
	 * extension list. Once the collection is non-empty the visibility element is always written,
	 * even when slots 2 to 6 are all null.
	 */
	static void writeLayoutProperties(SeriesLayoutProperties properties, OoxmlExportVisitor visitor) throws Exception {

		if (properties.getCount() == 0) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement(prefixedName("layoutPr", true));

		Object value;
		if ((value = properties.get(0)) != null) {
			writer.writeElementWithAttrs(prefixedName("parentLabelLayout", true), "val",
					ChartEnumParser.formatOverlapMode(((Integer) value).intValue()));
		}
		if ((value = properties.get(1)) != null) {
			writer.writeElementWithAttrs(prefixedName("regionLabelLayout", true), "val",
					ChartEnumParser.formatLabelOverlapMode(((Integer) value).intValue()));
		}

		writer.writeElementWithAttrs(prefixedName("visibility", true), "connectorLines", properties.get(2),
				"meanLine", properties.get(3), "meanMarker", properties.get(4), "nonoutliers",
				properties.get(5), "outliers", properties.get(6));

		if ((value = properties.get(7)) != null) {
			// Only the presence of slot 7 matters; its value is not written.
			writer.writeEmptyElement(prefixedName("aggregation", true));
		}
		writeBinning((PropertyBag) properties.get(8), visitor);
		if ((value = properties.get(10)) != null) {
			writer.writeElementWithAttrs(prefixedName("statistics", true), "quartileMethod",
					ChartEnumParser.formatRangeBound(((Integer) value).intValue()));
		}
		writeSubtotals((ArrayList<Integer>) properties.get(11), writer);
		ExtensionListWriter.writeExtensionList(namespacePrefix(true), (EndMarkerMap) properties.get(12), visitor);

		writer.closeElementNamed(prefixedName("layoutPr", true));
	}

	/**
	 * The attributes are written first because they belong on the binning start tag, before any
	 * child element. Then binSize is written, or binCount only when no bin size is set.
	 */
	private static void writeBinning(PropertyBag properties, OoxmlExportVisitor visitor) {

		if (properties == null || properties.getCount() == 0) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement(prefixedName("binning", true));
		Object data;

		if ((data = properties.find(2)) != null) {
			writer.writeAttributeIfNotEmpty("intervalClosed", ChartEnumParser.formatHorizontalSide((Integer) data));
		}

		writeOptionalBound("underflow", (ScalarSetting) properties.find(3), writer);
		writeOptionalBound("overflow", (ScalarSetting) properties.find(4), writer);

		if ((data = properties.find(0)) != null) {
			writer.writeElementWithAttrs(prefixedName("binSize", true), "val", data);
		} else if ((data = properties.find(1)) != null) {
			writer.writeElementWithAttrs(prefixedName("binCount", true), "val", data);
		}
		writer.closeElementNamed(prefixedName("binning", true));
	}

	/**
	 * Writes nothing for null or fixed settings. An automatic setting writes the literal auto;
	 * otherwise the numeric value is written.
	 */
	static void writeOptionalBound(String boundName, ScalarSetting setting, XmlWriter writer) {

		if (setting == null || setting.isFixed()) {
			return;
		}

		if (setting.isAuto()) {
			writer.writeAttributeIfNotEmpty(boundName, "auto");
		} else {
			writer.writeDoubleAttribute(boundName, setting.getValue());
		}
	}

	/**
	 * Works like writeOptionalBound but always writes something; bound must be non-null.
	 */
	static void writeAxisBound(String boundName, AxisBound bound, XmlWriter writer) {

		if (bound.isAuto()) {
			writer.writeAttributeIfNotEmpty(boundName, "auto");
		} else {
			writer.writeDoubleAttribute(boundName, bound.getValue());
		}
	}

	/**
	 * Writes subtotals with one idx per entry, in list order. Null or empty lists write nothing.
	 */
	private static void writeSubtotals(ArrayList<Integer> subtotals, XmlWriter writer) {

		if (subtotals == null || subtotals.size() == 0) {
			return;
		}

		writer.writeStartElement(prefixedName("subtotals", true));

		for (int num : subtotals) {
			writer.writeElementWithAttrs(prefixedName("idx", true), "val", num);
		}

		writer.closeElementNamed(prefixedName("subtotals", true));
	}

	/**
	 * Example: ("title", true) gives cx:title and ("title", false) gives c:title.
	 */
	static String prefixedName(String name, boolean isExtension) {
		return qualifyName(namespacePrefix(isExtension), name);
	}

	static String qualifyName(String prefix, String name) {
		return MessageFormatter.format("{0}:{1}", prefix, name);
	}

	static String namespacePrefix(boolean isExtension) {
		if (isExtension) {
			return "cx";
		} else {
			return "c";
		}
	}

	/**
	 * Writes a w14 content part for a shape whose data is a ContentPartShape. The ink part is
	 * created while the r:id attribute is written, so it exists before any child element. The r
	 * and w14 namespaces are declared on the element, with URIs chosen by strict compliance.
	 */
	static void writeContentPart(ShapeBase shape, OoxmlExportVisitor visitor) throws Exception {
		ContentPartShape cp = (ContentPartShape) shape.getShapeData();
		XmlWriter wrt = visitor.getCurrentWriter();
		boolean isStrict = visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;

		wrt.writeStartElement("w14:contentPart");
		wrt.writeAttributeIfNotEmpty("bwMode", ValueParser.formatBwMode(cp.getBlackWhiteMode()));
		wrt.writeAttributeIfNotEmpty("r:id", createInkPart(cp, visitor));
		wrt.writeAttributeIfNotEmpty("xmlns:r", OoxmlNamespaces.lookupNamespace(0, isStrict));
		wrt.writeAttributeIfNotEmpty("xmlns:w14", OoxmlNamespaces.lookupNamespace(20, isStrict));
		NodeUtils.writeElement("w14", cp, visitor);
		NodeUtils.writeElement("w14:xfrm", cp.getTransform(), visitor);
		ExtensionListWriter.writeExtensionList("w14", cp.getExtensions(), visitor);
		wrt.closeElementNamed("w14:contentPart");
	}

	/**
	 * Adds ink/inkN.xml, with N taken from the visitor's counter for the relationship type, so the
	 * second ink part is ink/ink2.xml. addPart fills relID with the new relationship id, which is
	 * read back after the call. The source part's stream and relationships are carried over to the
	 * new part.
	 */
	private static String createInkPart(ContentPartShape cp, OoxmlExportVisitor visitor) throws Exception {
		String mediaType = cp.getPart().getContentType();
		String relType = ContentTypeFactory.create(21, visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT);
		int idx = visitor.nextMediaIndex(relType);
		String name = MessageFormatter.format("ink/ink{0}.xml", idx);
		Ref relID = new Ref(null);
		PartHandle part = visitor.getPackage().addPart(visitor.getCurrentWriter().getDocument(), name,
				mediaType, relType, relID);
		String relationshipId = (String) relID.get();
		part.setStream(cp.getPart().getStream());
		OoxmlExportVisitor.copyRelationships(cp.getPart(), cp.getRelatedParts(), part, visitor);
		return relationshipId;
	}

	/**
	 * Opens the drawing wrapper for top-level shapes, then the graphic. It must be paired with
	 * writeShapeWithFrame after the shape body, which closes them in reverse order.
	 */
	static void writeShape(ShapeBase shape, OoxmlExportVisitor context) throws Exception {

		if (shape.isTopLevel()) {
			writeDrawingInline(shape, context);
		}

		DocxPartWriter.writeDrawingGraphicStart(shape, context);
	}

	/**
	 * Closes the graphic, then, for top-level shapes, writes the relative sizes and closes the
	 * anchor and w:drawing left open by writeDrawingInline.
	 */
	static void writeShapeWithFrame(ShapeBase shape, OoxmlExportVisitor context) throws Exception {

		DocxPartWriter.writeDrawingGraphicEnd(shape, context);
		if (shape.isTopLevel()) {
			writeDrawingFrame(context, shape);
		}
	}

	/**
	 * Opens w:drawing and then wp:inline or wp:anchor, and leaves both open for writeDrawingFrame.
	 * Anchors also get position attributes and positionH/V. Both kinds then get extent,
	 * effectExtent, wrapping, docPr and frame properties, in that order.
	 */
	private static void writeDrawingInline(ShapeBase shape, OoxmlExportVisitor visitor) throws Exception {

		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement("w:drawing");

		DrawingAnchorProperties properties = new DrawingAnchorProperties();
		properties.applyProperties(shape.getShapeAttrs());

		// The inline flag decides both the element name here and whether the anchor-only block
		// below runs.
		writer.writeStartElement(shape.getShapeAttrs().isInline() ? "wp:inline" : "wp:anchor");
		writer.writeAttributeValue("distT", properties.distTop);
		writer.writeAttributeValue("distB", properties.distBottom);
		writer.writeAttributeValue("distL", properties.distLeft);
		writer.writeAttributeValue("distR", properties.distRight);

		// Only anchors get simplePos, relativeHeight, the lock and overlap flags, hidden and the
		// two position elements.
		if (!shape.getShapeAttrs().isInline()) {
			writer.writeBooleanAttribute("simplePos", false);
			// relativeHeight is the shape's index as reported by the file options.
			writer.writeIntAttribute("relativeHeight", visitor.getFileOptions().getShapeIndex(shape));
			// The schema requires these four; a value not set takes its default (false, false,
			// true, true).
			writer.writeBooleanAttribute("behindDoc", Boolean.TRUE.equals(properties.behindDoc));
			writer.writeBooleanAttribute("locked", Boolean.TRUE.equals(properties.locked));
			writer.writeBooleanAttribute("layoutInCell", !Boolean.FALSE.equals(properties.layoutInCell));
			writer.writeBooleanAttribute("allowOverlap", !Boolean.FALSE.equals(properties.allowOverlap));

			if (properties.hidden != null) {
				writer.writeAttributeValue("hidden", (Boolean) properties.hidden);
			}

			// simplePos is set to false above, so this point is always written as 0, 0 and
			// positionH/V carry the real position.
			com.drarorel.tika.asp.words.NodeUtils.writePointElement("wp:simplePos", 0, 0, writer);

			writePositionH(properties, visitor);
			writePositionV(properties, visitor);
		}

		// These five follow for both inline and anchored shapes.
		writeExtent(properties, visitor);
		writeEffectExtent(properties, visitor);
		writeWrapping(properties, visitor);
		writeDocPr(properties, visitor);
		writeCNvGraphicFramePr(properties, visitor);
	}

	/**
	 * sizeRelH and sizeRelV go inside the anchor after the graphic; endElement then closes the
	 * inline or anchor element.
	 */
	private static void writeDrawingFrame(OoxmlExportVisitor visitor, ShapeBase shape) {

		writeSizeRelH(shape.getShapeAttrs(), visitor);
		writeSizeRelV(shape.getShapeAttrs(), visitor);

		visitor.getCurrentWriter().endElement();
		visitor.getCurrentWriter().closeElementNamed("w:drawing");
	}

	/**
	 * Written only when both keys 1988 and 1984 are present; key 1984 must hold an Integer
	 * percentage.
	 */
	private static void writeSizeRelH(PropertySource properties, OoxmlExportVisitor visitor) {
		if (!properties.containsKey(1988) || !properties.containsKey(1984)) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement("wp14:sizeRelH");

		writer.writeAttributeIfNotEmpty("relativeFrom", ValueParser.relativeWidthFrom(properties.get(1988)));
		writePercentSize("wp14:pctWidth", ((Integer) (properties.get(1984))).intValue(), writer,
				visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT);
		writer.endElement();
	}

	/**
	 * Converts the stored integer through fromIntUnits and fromFixedPoint before formatScale
	 * renders it for strict or transitional output.
	 */
	private static void writePercentSize(String name, int percent, XmlWriter writer, boolean isStrict) {
		writer.writeElementString(name, PercentConverter.formatScale(
				PercentConverter.fromFixedPoint(PercentConverter.fromIntUnits(percent)), isStrict));
	}

	private static void writeSizeRelV(PropertySource properties, OoxmlExportVisitor visitor) {
		if (!properties.containsKey(1989) || !properties.containsKey(1985)) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement("wp14:sizeRelV");
		writer.writeAttributeIfNotEmpty("relativeFrom", ValueParser.relativeHeightFrom(properties.get(1989)));
		writePercentSize("wp14:pctHeight", ((Integer) (properties.get(1985))).intValue(), writer,
				visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT);
		writer.endElement();
	}

	/**
	 * A percentage horizontal offset is written inside AlternateContent with an absolute fallback;
	 * otherwise a single positionH is written.
	 */
	private static void writePositionH(DrawingAnchorProperties options, OoxmlExportVisitor visitor) {
		XmlWriter writer = visitor.getCurrentWriter();
		boolean isStrict = visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;

		if (options.pctPosHOffset != null) {
			writeAlternateContent(options, writer, true, isStrict);
			return;
		}
		writePositionHElement(options, writer, true, isStrict);
	}

	/**
	 * A percentage vertical offset goes through AlternateContent; otherwise a single positionV is
	 * written.
	 */
	private static void writePositionV(DrawingAnchorProperties options, OoxmlExportVisitor visitor) {
		XmlWriter writer = visitor.getCurrentWriter();
		boolean isStrict = visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;

		if (options.pctPosVOffset != null) {
			writeAlternateContent(options, writer, false, isStrict);
			return;
		}

		writePositionVElement(options, writer, true, isStrict);
	}

	/**
	 * The Choice branch writes the percentage offset and the Fallback branch the absolute offset,
	 * so both positions are written for the same axis.
	 */
	private static void writeAlternateContent(DrawingAnchorProperties options, XmlWriter writer, boolean isHorizontal,
			boolean isStrict) {
		writer.writeStartElement("mc:AlternateContent");
		writer.writeAttributeIfNotEmpty("xmlns:mc", OoxmlNamespaces.lookupNamespace(14, isStrict));
		writer.writeStartElement("mc:Choice");
		writer.writeAttributeIfNotEmpty("Requires", "c14");
		writer.writeAttributeIfNotEmpty("xmlns:c14", OoxmlNamespaces.lookupNamespace(25, isStrict));

		if (isHorizontal) {
			writePositionHElement(options, writer, false, isStrict);
		} else {
			writePositionVElement(options, writer, false, isStrict);
		}

		writer.closeElementNamed("mc:Choice");

		writer.writeStartElement("mc:Fallback");

		if (isHorizontal) {
			writePositionHElement(options, writer, true, isStrict);
		} else {
			writePositionVElement(options, writer, true, isStrict);
		}

		writer.closeElementNamed("mc:Fallback");
		writer.closeElementNamed("mc:AlternateContent");
	}

	/**
	 * An alignment of null, 0 or -1 writes an offset; any other value writes wp:align. Offsets are
	 * converted from points to EMU, with null counting as 0. The percentage branch needs a
	 * non-null pctPosVOffset, which writePositionV has already checked.
	 */
	private static void writePositionVElement(DrawingAnchorProperties properties, XmlWriter writer, boolean allowAbsolutePos,
			boolean isStrict) {
		writer.writeStartElement("wp:positionV");

		writer.writeAttributeIfNotEmpty("relativeFrom", ValueParser.verticalRelativeFrom(properties.verticalRelativeFrom));

		if (properties.verticalAlignment == null || (Integer) (properties.verticalAlignment) == 0
				|| (Integer) (properties.verticalAlignment) == -1) {
			if (allowAbsolutePos) {
				writer.writeElementString("wp:posOffset",
						IntParser.formatEmu(properties.verticalOffset == null ? 0
								: NodeUtils.pointsToEmu(((Double) properties.verticalOffset).doubleValue())));
			} else {
				writePercentSize("wp14:pctPosVOffset", ((Integer) (properties.pctPosVOffset)).intValue(), writer,
						isStrict);
			}
		} else {
			writer.writeElementString("wp:align", ValueParser.verticalAlignName(properties.verticalAlignment));
		}

		writer.closeElementNamed("wp:positionV");
	}

	/**
	 * An alignment of null or 0 writes an offset; any other value writes wp:align. The percentage
	 * branch needs a non-null pctPosHOffset, which writePositionH has already checked.
	 */
	private static void writePositionHElement(DrawingAnchorProperties properties, XmlWriter writer, boolean allowAbsolutePos,
			boolean isStrict) {

		writer.writeStartElement("wp:positionH");
		writer.writeAttributeIfNotEmpty("relativeFrom", ValueParser.horizontalRelativeFrom(properties.horizontalRelativeFrom));

		if (properties.horizontalAlignment == null || (Integer) (properties.horizontalAlignment) == 0) {
			if (allowAbsolutePos) {
				writer.writeElementString("wp:posOffset",
						IntParser.formatEmu(properties.horizontalOffset == null ? 0
								: NodeUtils.pointsToEmu(((Double) properties.horizontalOffset).doubleValue())));
			} else {
				writePercentSize("wp14:pctPosHOffset", ((Integer) (properties.pctPosHOffset)).intValue(), writer,
						isStrict);
			}
		} else {
			writer.writeElementString("wp:align", ValueParser.horizontalAlignName(properties.horizontalAlignment));
		}
		writer.closeElementNamed("wp:positionH");
	}

	/**
	 * An unset wrap type defaults to 3, which writes wrapNone. Type 0 writes no wrap element, and
	 * types above 5 also write nothing because the switch has no default.
	 */
	private static void writeWrapping(DrawingAnchorProperties options, OoxmlExportVisitor visitor) {
		XmlWriter writer = visitor.getCurrentWriter();

		int wrapMode = (Integer) (options.wrapType != null ? options.wrapType : Integer.valueOf(3));
		switch (wrapMode) {
		case 0:
			return;
		case 1:
			writer.writeStartElement("wp:wrapTopAndBottom");
			writer.endElement();
			break;
		case 2:
			writer.writeStartElement("wp:wrapSquare");
			writeWrapText(options, visitor);
			writer.endElement();
			break;
		case 3:
			writer.writeEmptyElement("wp:wrapNone");
			break;
		case 4:
			writer.writeStartElement("wp:wrapTight");
			writeWrapText(options, visitor);
			writeWrapPolygon(options, visitor);
			writer.endElement();
			break;
		case 5:
			writer.writeStartElement("wp:wrapThrough");
			writeWrapText(options, visitor);
			writeWrapPolygon(options, visitor);
			writer.endElement();
			break;
		}
	}

	/**
	 * An unset wrap side defaults to 0 before it is named.
	 */
	private static void writeWrapText(DrawingAnchorProperties options, OoxmlExportVisitor visitor) {
		visitor.getCurrentWriter().writeAttributeIfNotEmpty("wrapText",
				ValueParser.wrapTextName(options.wrapText == null ? 0 : (Integer) (options.wrapText)));
	}

	/**
	 * Writes the wrap polygon and closes it by repeating the first point, so a three-point polygon
	 * gives start plus three lineTo. With no stored polygon, a fixed default outline of start and
	 * four lineTo points is written. A stored array must hold at least one point.
	 */
	private static void writeWrapPolygon(DrawingAnchorProperties options, OoxmlExportVisitor visitor) {
		XmlWriter writer = visitor.getCurrentWriter();

		writer.writeStartElement("wp:wrapPolygon");
		writer.writeAttributeValue("edited", options.wrapEdited);

		if (options.wrapPolygon != null) {
			ShapePoint[] points = (ShapePoint[]) options.wrapPolygon;
			writePolygonStart(points[0], writer);
			for (int i = 1; i < points.length; i++) {
				writePolygonLineTo(points[i], writer);
			}
			writePolygonLineTo(points[0], writer);
		} else {
			com.drarorel.tika.asp.words.NodeUtils.writePointElement("wp:start", -389, 0, writer);
			com.drarorel.tika.asp.words.NodeUtils.writePointElement("wp:lineTo", -389, 21340, writer);
			com.drarorel.tika.asp.words.NodeUtils.writePointElement("wp:lineTo", 21795, 21340, writer);
			com.drarorel.tika.asp.words.NodeUtils.writePointElement("wp:lineTo", 21795, 0, writer);
			com.drarorel.tika.asp.words.NodeUtils.writePointElement("wp:lineTo", -389, 0, writer);
		}
		writer.endElement();
	}

	private static void writePolygonStart(ShapePoint point, XmlWriter writer) {
		com.drarorel.tika.asp.words.NodeUtils.writePointElement("wp:start", point.getX().getValue(), point.getY().getValue(), writer);
	}

	private static void writePolygonLineTo(ShapePoint point, XmlWriter writer) {
		com.drarorel.tika.asp.words.NodeUtils.writePointElement("wp:lineTo", point.getX().getValue(), point.getY().getValue(), writer);
	}

	/**
	 * Writes docPr: id only when it is not 0, name always (empty when null), descr and title as
	 * given, and hidden when set. A click hyperlink follows, then a namespaced extension list when
	 * present.
	 */
	private static void writeDocPr(DrawingAnchorProperties options, OoxmlExportVisitor visitor) throws Exception {

		XmlWriter writer = visitor.getCurrentWriter();
		boolean isStrict = visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;

		writer.writeStartElement("wp:docPr");

		writer.writeIfNotDefault("id", options.docPrId, 0);
		writer.writeAttribute("name", options.name != null ? (String) (options.name) : "");
		writer.writeAttributeValue("descr", options.description);
		writer.writeAttributeValue("title", options.title);

		if (options.hidden != null) {
			writer.writeAttributeValue("hidden", (Boolean) options.hidden);
		}

		DrawingMLWriter.writeHyperlink("a:hlinkClick", (String) options.hyperlinkAddress, (String) options.hyperlinkTarget,
				(String) options.hyperlinkScreenTip, null, visitor);

		if (options.docPrExtensions != null) {
			ExtensionListWriter.writeExtensionListNs("a", OoxmlNamespaces.lookupNamespace(6, isStrict),
					options.docPrExtensions, visitor);
		}

		writer.endElement();
	}

	/**
	 * Width and height must be non-null Doubles in points; both are converted to EMU.
	 */
	private static void writeExtent(DrawingAnchorProperties properties, OoxmlExportVisitor visitor) {
		XmlWriter writer = visitor.getCurrentWriter();

		com.drarorel.tika.asp.words.NodeUtils.writeSizeElement("wp:extent",
				NodeUtils.pointsToEmu(((Double) properties.width).doubleValue()),
				NodeUtils.pointsToEmu(((Double) properties.height).doubleValue()), writer);
	}

	/**
	 * Left out when all four sides are null; otherwise all four are written (the schema requires
	 * them), a side not set as 0.
	 */
	private static void writeEffectExtent(DrawingAnchorProperties options, OoxmlExportVisitor visitor) {
		if (options.effectExtentLeft == null && options.effectExtentTop == null
				&& options.effectExtentRight == null && options.effectExtentBottom == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement("wp:effectExtent");
		writer.writeAttributeValue("l", options.effectExtentLeft != null ? options.effectExtentLeft : (Object) 0);
		writer.writeAttributeValue("t", options.effectExtentTop != null ? options.effectExtentTop : (Object) 0);
		writer.writeAttributeValue("r", options.effectExtentRight != null ? options.effectExtentRight : (Object) 0);
		writer.writeAttributeValue("b", options.effectExtentBottom != null ? options.effectExtentBottom : (Object) 0);
		writer.endElement();
	}

	/**
	 * The frame properties element is always written; the locks are added only when at least one
	 * of them is set.
	 */
	private static void writeCNvGraphicFramePr(DrawingAnchorProperties options, OoxmlExportVisitor visitor) {

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement("wp:cNvGraphicFramePr");
		writeGraphicFrameLocks(options, visitor);
		writer.endElement();
	}

	private static void writeGraphicFrameLocks(DrawingAnchorProperties options, OoxmlExportVisitor visitor) {

		if (options.noChangeAspect == null && options.noGrp == null
				&& options.noMove == null && options.noSelect == null
				&& options.noDrilldown == null && options.noResize == null) {
			return;
		}

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement("a:graphicFrameLocks");
		writer.writeAttributeIfNotEmpty("xmlns:a", visitor.getContentTypes().getDrawingmlNamespace());
		writer.writeAttributeValue("noChangeAspect", options.noChangeAspect);
		writer.writeAttributeValue("noGrp", options.noGrp);
		writer.writeAttributeValue("noMove", options.noMove);
		writer.writeAttributeValue("noSelect", options.noSelect);
		writer.writeAttributeValue("noDrilldown", options.noDrilldown);
		writer.writeAttributeValue("noResize", options.noResize);
		writer.endElement();
	}

	/**
	 * Shape kinds 0 and 1 use the a prefix, 2 uses pic and 8 uses wps. Any other kind throws
	 * before anything is written.
	 */
	static void writeDmlNode(ShapeProperties shape, OoxmlExportVisitor visitor) {
		String prefix;
		switch (shape.getShapeKind()) {
		case 0:
			prefix = "a";
			break;
		case 1:
			prefix = "a";
			break;
		case 2:
			prefix = "pic";
			break;
		case 8:
			prefix = "wps";
			break;
		default:
			throw new IllegalArgumentException("Unexpected Dml node type.");
		}

		writeStyleRefs(prefix, shape.getShapeStyle(), visitor);
	}

	/**
	 * Refs are written in the order lnRef, fillRef, effectRef, fontRef; each must be non-null when
	 * the style is not empty. Each takes its idx even when it is 0 (the schema requires it).
	 */
	static void writeStyleRefs(String prefix, StyleProperties format, OoxmlExportVisitor visitor) {

		if (format == null || format.isEmpty()) {
			return;
		}
		XmlWriter writer = visitor.getCurrentWriter();
		String name = MessageFormatter.format("{0}:style", prefix);

		writer.writeStartElement(name);
		writeLineRef(format.getLineRef(), visitor);
		writeFillRef(format.getFillRef(), visitor);
		writeEffectRef(format.getEffectRef(), visitor);
		writeFontRef(format.getFontRef(), visitor);
		writer.closeElementNamed(name);
	}

	/**
	 * The font reference's idx is mapped through fontIndexValue before it is written, unlike the
	 * plain numeric idx of the other three refs.
	 */
	private static void writeFontRef(IndexedNode fontRef, OoxmlExportVisitor visitor) {

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement("a:fontRef");
		writer.writeIfNotDefault("idx", ValueParser.fontIndexValue(fontRef.getIndex()), 0);
		NodeUtils.writeNode(fontRef.getFormatData(), visitor);
		writer.closeElementNamed("a:fontRef");
	}

	private static void writeFillRef(FillReference fillRef, OoxmlExportVisitor visitor) {

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement("a:fillRef");
		writer.writeIntAttribute("idx", fillRef.getFillIndex());
		NodeUtils.writeNode(fillRef.getFormatData(), visitor);
		writer.closeElementNamed("a:fillRef");
	}

	private static void writeLineRef(LineStyleRef lineRef, OoxmlExportVisitor visitor) {

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement("a:lnRef");
		writer.writeIntAttribute("idx", lineRef.getIndex());
		NodeUtils.writeNode(lineRef.getFormatData(), visitor);
		writer.closeElementNamed("a:lnRef");
	}

	private static void writeEffectRef(EffectStyleRef effectRef, OoxmlExportVisitor visitor) {

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement("a:effectRef");
		writer.writeIntAttribute("idx", effectRef.getStyleIndex());
		NodeUtils.writeNode(effectRef.getFormatData(), visitor);
		writer.closeElementNamed("a:effectRef");
	}

	/**
	 * Creates customizations.xml only when the document has macro data. It then writes keymaps,
	 * toolbars and the acd list in that order and finishes the part with endDocument.
	 */
	static void writeCustomizations(MainDocumentWriter context) throws Exception {
		Document doc = context.getDocument();

		if (!doc.hasMacroData()) {
			return;
		}

		XmlWriter writer = context.createPart("customizations.xml",
				"application/vnd.ms-word.keyMapCustomizations+xml",
				context.getNameProvider().getCustomizationsRelType());

		writer.startInlineElement("wne:tcg");
		writer.writeAttribute("xmlns:r", context.getContentTypes().getRelationshipsNamespace());
		writer.writeAttribute("xmlns:wne", context.getContentTypes().getWordmlNamespace());

		writeKeymaps(context, writer);
		writeToolbars(context, writer);
		writeAcdList(context, writer);

		writer.endDocument();
	}

	/**
	 * Writes one keymap per reference, skipping kind 0. Kind 1 gets mask 1 and no child; kinds 2
	 * to 6 get one child naming the target. The four key fields become attributes only when
	 * non-zero. An unknown kind throws partway through the part.
	 */
	private static void writeKeymaps(MainDocumentWriter context, XmlWriter writer) {

		Document doc = context.getDocument();

		if (!doc.hasMacroReferences()) {
			return;
		}

		writer.writeStartElement("wne:keymaps");

		for (KeymapSpec reference : doc.getMacroReferences()) {

			if (reference.kind == 0) {
				continue;
			}

			writer.writeStartElement("wne:keymap");
			if (reference.kind == 1) {
				writer.writeIntAttribute("wne:mask", 1);
			}

			writeNonZeroAttribute(writer, "wne:chmPrimary", reference.flags);
			writeNonZeroAttribute(writer, "wne:chmSecondary", reference.reserved);

			writeNonZeroAttribute(writer, "wne:kcmPrimary", reference.code);
			writeNonZeroAttribute(writer, "wne:kcmSecondary", reference.level);

			switch (reference.kind) {
			case 0:
			case 1:
				break;
			case 2:
				writer.writeStartElement("wne:acd");
				// References point to acd entries by module position, the same names that
				// writeToolbars and writeAcdList produce.
				writer.writeAttributeIfNotEmpty("wne:acdName", acdName(reference.index));
				writer.endElement();
				break;
			case 3:
				writer.writeStartElement("wne:fci");
				writer.writeAttributeIfNotEmpty("wne:fciIndex", IntParser.formatInt(reference.subIndex));
				writer.writeAttributeIfNotEmpty("wne:swArg", IntParser.formatInt(reference.mainIndex));
				writer.endElement();
				break;
			case 4:
				writer.writeStartElement("wne:macro");
				writer.writeAttributeIfNotEmpty("wne:macroName", reference.name);
				writer.endElement();
				break;
			case 5:
				writer.writeStartElement("wne:wch");
				writer.writeAttributeIfNotEmpty("wne:val", IntParser.formatHexChar(reference.value));
				writer.endElement();
				break;
			case 6:
				writer.writeStartElement("wne:wll");
				writer.writeAttributeIfNotEmpty("wne:macroName", reference.name);
				writer.endElement();
				break;
			default:
				throw new IllegalStateException("Unknown keymap type.");
			}
			writer.endElement();
		}
		writer.endElement();
	}

	/**
	 * Zero means unset and writes nothing.
	 */
	private static void writeNonZeroAttribute(XmlWriter writer, String name, int val) {

		if (val == 0) {
			return;
		}

		writer.writeAttributeIfNotEmpty(name, IntParser.formatInt(val));
	}

	/**
	 * Example: index 3 gives acd3.
	 */
	private static String acdName(int index) {
		return MessageFormatter.format("acd{0}", index);
	}

	/**
	 * Writes toolbars when there are macro modules or project bytes. Every module gets a manifest
	 * entry named by its position, kind 0 included. The bytes go to attachedToolbars.bin, and its
	 * relationship id is written as toolbarData.
	 */
	private static void writeToolbars(MainDocumentWriter context, XmlWriter writer) throws Exception {
		Document doc = context.getDocument();

		if (!doc.hasMacroModules() && !doc.hasVbaProjectBytes()) {
			return;
		}

		writer.writeStartElement("wne:toolbars");

		if (doc.hasMacroModules()) {
			writer.writeStartElement("wne:acdManifest");
			for (int i = 0; i < doc.getMacroModules().size(); i++) {
				writer.writeStartElement("wne:acdEntry");
				writer.writeAttributeIfNotEmpty("wne:acdName", acdName(i));
				writer.endElement();
			}
			writer.endElement();
		}

		if (doc.hasVbaProjectBytes()) {
			// addPart fills relID with the new relationship id, which is read back after the bytes
			// are written.
			Ref relID = new Ref(null);

			PartHandle part = context.getPackage().addPart(writer.getDocument(), "attachedToolbars.bin",
					"application/vnd.ms-word.attachedToolbars",
					context.getNameProvider().getAttachedToolbarsRelationship(), relID);

			// The whole byte array is copied into the part unchanged.
			part.getStream().write(doc.getVbaProjectBytes(), 0, doc.getVbaProjectBytes().length);

			writer.writeRelationshipId("wne:toolbarData", (String) relID.get());
		}

		writer.endElement();

	}

	/**
	 * Writes one acd entry with base64 data and the kind for each module whose kind is not 0.
	 * Names keep the module's position, so skipped modules leave gaps, e.g. acd0 and then acd2.
	 */
	private static void writeAcdList(MainDocumentWriter context, XmlWriter writer) {

		Document doc = context.getDocument();

		if (!doc.hasMacroModules()) {
			return;
		}

		writer.writeStartElement("wne:acds");

		for (int i = 0; i < doc.getMacroModules().size(); i++) {
			AutoNumHelper module = doc.getMacroModules().get(i);
			if (module.kind == 0) {
				continue;
			}
			writer.writeStartElement("wne:acd");
			writer.writeAttributeIfNotEmpty("wne:argValue", com.drarorel.tika.asp.words.internal.NodeUtils.toBase64(module.data));
			writer.writeAttributeIfNotEmpty("wne:acdName", acdName(i));
			writer.writeAttributeIfNotEmpty("wne:fciIndexBasedOn", IntParser.formatInt(module.kind));
			writer.endElement();
		}

		writer.endElement();
	}

	/**
	 * Application, ScaleCrop, LinksUpToDate, SharedDoc and HyperlinksChanged always get fixed
	 * values, and Company is written even when empty; the counts are always written and the other
	 * strings go through writeElementIfNotEmpty.
	 */
	static void writeAppProperties(DocumentSaver context) throws Exception {

		XmlWriter writer = context.createPart("/docProps/app.xml",
				"application/vnd.openxmlformats-officedocument.extended-properties+xml",
				context.getPackageOptions().getExtendedPropertiesRelationship());

		writer.writeExtendedPropertiesRoot();

		Document document = context.getDocument();

		BuiltInDocumentProperties extendedProperties = document.getBuiltInDocumentProperties();

		writer.writeElementIfNotEmpty("Template", extendedProperties.getTemplate());
		writer.writeIntElement("TotalTime", extendedProperties.getTotalEditingTime());
		writer.writeIntElement("Pages", extendedProperties.getPages());
		writer.writeIntElement("Words", extendedProperties.getWords());
		writer.writeIntElement("Characters", extendedProperties.getCharacters());
		writer.writeElementString("Application", "Microsoft Office Word");
		writer.writeIntElement("DocSecurity", extendedProperties.getSecurity());
		writer.writeIntElement("Lines", extendedProperties.getLines());
		writer.writeIntElement("Paragraphs", extendedProperties.getParagraphs());
		writer.writeElementString("ScaleCrop", "false");

		writeHeadingPairs(writer, extendedProperties.getHeadingPairs());
		writeTitlesOfParts(writer, extendedProperties.getTitlesOfParts());
		writer.writeElementIfNotEmpty("Manager", extendedProperties.getManager());
		writer.writeElementString("Company", extendedProperties.getCompany());
		writer.writeElementString("LinksUpToDate", "false");
		writer.writeIntElement("CharactersWithSpaces", extendedProperties.getCharactersWithSpaces());
		writer.writeElementString("SharedDoc", "false");
		writer.writeElementIfNotEmpty("HyperlinkBase", extendedProperties.getHyperlinkBase());
		writer.writeElementString("HyperlinksChanged", "false");
		// The major version is the high 16 bits: 12 or less gives 12.0000, and higher values are
		// formatted by formatTypedValue. Example: 0x000C0000 has major version 12.
		writer.writeElementString("AppVersion",
				extendedProperties.getVersion() >> 16 <= 12 ? "12.0000"
						: SdtLockMode.formatTypedValue(extendedProperties.getVersion()));

		writer.endDocument();

	}

	/**
	 * Writes a variant vector sized by the array. Each value must be a String or an Integer;
	 * another type throws after the earlier variants have been written. An empty array writes
	 * nothing.
	 */
	private static void writeHeadingPairs(XmlWriter writer, Object[] headingPairs) {

		if (headingPairs.length == 0) {
			return;
		}

		writer.writeStartElement("HeadingPairs");
		writer.writeStartElement("vt:vector");
		writer.writeIntAttribute("size", headingPairs.length);
		writer.writeAttributeIfNotEmpty("baseType", "variant");

		for (Object value : headingPairs) {
			writer.writeStartElement("vt:variant");

			if (value instanceof String) {
				writer.writeElementString("vt:lpstr", (String) value);
			} else if (value instanceof Integer) {
				writer.writeIntElement("vt:i4", ((Integer) value).intValue());
			} else {
				throw new IllegalStateException("Unexpected value type in heading pairs.");
			}
			writer.endElement();
		}

		writer.endElement();
		writer.endElement();
	}

	/**
	 * Writes an lpstr vector sized by the array; an empty array writes nothing.
	 */
	private static void writeTitlesOfParts(XmlWriter writer, String[] titlesOfParts) {
		if (titlesOfParts.length == 0) {
			return;
		}

		writer.writeStartElement("TitlesOfParts");
		writer.writeStartElement("vt:vector");
		writer.writeIntAttribute("size", titlesOfParts.length);
		writer.writeAttributeIfNotEmpty("baseType", "lpstr");

		for (String part : titlesOfParts) {
			writer.writeElementString("vt:lpstr", part);
		}

		writer.endElement();
		writer.endElement();

	}

	/**
	 * Creates numbering.xml only when there are list definitions or lists. The part writer is
	 * pushed so that every helper writing through visitor.getCurrentWriter() lands in this part,
	 * and it is popped after endDocument, which restores the previous writer.
	 */
	static void writeNumbering(OoxmlExportVisitor visitor) throws Exception {

		DocumentBase documentBase = visitor.getDocument();

		if (documentBase.getLists().getDefinitionCount() == 0 && documentBase.getLists().getCount() == 0) {
			return;
		}

		XmlWriter writer = visitor.createPart("numbering.xml",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml",
				visitor.getNameProvider().getNumberingRelType());

		visitor.pushWriter(writer);
		writer.writeDocumentRoot("w:numbering");

		writeNumPicBullets(documentBase, visitor);
		writeAbstractNums(documentBase, visitor);
		writeNums(documentBase, visitor);

		// numIdMacAtCleanup is written last, after all num elements.
		writeNumIdMacAtCleanup(documentBase, visitor);

		writer.endDocument();
		visitor.popWriter();
	}

	/**
	 * Writes the stored value only when the lists carry a tag, which must be an Integer.
	 */
	private static void writeNumIdMacAtCleanup(DocumentBase documentBase, OoxmlExportVisitor visitor) {

		Object savedNumIdBuf = documentBase.getLists().getTag();
		if (savedNumIdBuf == null) {
			return;
		}
		visitor.getCurrentWriter().writeValue("w:numIdMacAtCleanup", (Integer) savedNumIdBuf);

	}

	/**
	 * Writes one numPicBullet per picture bullet, with its position as the id. Shapes with a child
	 * shape are wrapped in alternate content by the visitor. Markup language 1 takes the w:pict
	 * path; other shapes go through the writeShape and writeShapeWithFrame pair.
	 */
	private static void writeNumPicBullets(DocumentBase documentBase, OoxmlExportVisitor visitor) throws Exception {

		XmlWriter writer = visitor.getCurrentWriter();

		for (int i = 0; i < documentBase.getLists().getPictureBulletCount(); i++) {
			Shape pbShape = documentBase.getLists().getPictureBullet(i);

			writer.writeStartElement("w:numPicBullet");
			writer.writeIntAttribute("w:numPicBulletId", i);

			if (pbShape.getFirstChildShape() != null) {
				visitor.writeAlternateContentStart(pbShape);
			}

			if (pbShape.getMarkupLanguage() == 1) {
				writer.writeStartElement("w:pict");
				NodeUtils.writeShape(pbShape, writer, visitor);
				writer.endElement();
				writer.endElement();
			} else {
				writeShape(pbShape, visitor);
				writeShapeWithFrame(pbShape, visitor);
			}

			if (pbShape.getFirstChildShape() != null) {
				visitor.writeFallback(pbShape);
			}
			writer.endElement();
		}
	}

	/**
	 * Writes each list definition as an abstractNum with its position as the id, which writeNums
	 * relies on. A style reference writes only numStyleLink; otherwise every level follows.
	 */
	private static void writeAbstractNums(DocumentBase documentBase, OoxmlExportVisitor visitor) throws Exception {
		XmlWriter writer = visitor.getCurrentWriter();

		// The restart flag is written only when compliance is not ECMA_376_2006, and only when the
		// flag is set.
		boolean isNumbered = visitor.getCompliance() != OoxmlCompliance.ECMA_376_2006;

		for (int i = 0; i < documentBase.getLists().getDefinitionCount(); i++) {
			ListDefinition abstractNum = documentBase.getLists().getDefinitionAt(i);

			writer.writeStartElement("w:abstractNum");
			writer.writeIntAttribute("w:abstractNumId", i);

			if (abstractNum.isRestartAtEachSection() && isNumbered) {
				writer.writeBooleanValue("w15:restartNumberingAfterBreak", abstractNum.isRestartAtEachSection());
			}

			// nsid and tmpl are written as hex strings.
			writer.writeStringValue("w:nsid", SdtLockMode.toHexString(abstractNum.getListId()));
			writer.writeStringValue("w:multiLevelType", NumberingValues.levelTypeName(abstractNum.getLevelCount()));
			writer.writeStringValue("w:tmpl", SdtLockMode.toHexString(abstractNum.getTemplateCode()));
			writer.writeStringValue("w:name", abstractNum.getName());

			if (abstractNum.isListStyleDefinition()) {
				writer.writeStringValue("w:styleLink", visitor.getStyleIdByIndex(abstractNum.getStyleId()));
			}

			if (abstractNum.isListStyleReference()) {
				writer.writeStringValue("w:numStyleLink", visitor.getStyleIdByIndex(abstractNum.getStyleId()));
			} else {
				for (int j = 0; j < abstractNum.getLevelCollection().getCount(); j++) {
					ListLevel level = abstractNum.getLevelCollection().get(j);
					writeLevel(level, visitor);
				}
			}
			writer.endElement();
		}
	}

	/**
	 * Writes one num per list whose definition is found, so no num points at a missing
	 * abstractNum. abstractNumId is the definition's position, matching the ids written by
	 * writeAbstractNums.
	 */
	private static void writeNums(DocumentBase documentBase, OoxmlExportVisitor visitor) throws Exception {
		XmlWriter writer = visitor.getCurrentWriter();

		for (List list : documentBase.getLists()) {

			int abstractIndex = documentBase.getLists().indexOfDefinition(list.getListDefinitionId());

			if (abstractIndex < 0) {
				continue;
			}

			writer.writeStartElement("w:num");

			writer.writeIntAttribute("w:numId", list.getListId());
			writer.writeIntValue("w:abstractNumId", abstractIndex);

			for (ListLevelOverride overrideData : list.getLevelOverrides()) {

				writer.writeStartElement("w:lvlOverride");
				writer.writeIntAttribute("w:ilvl", overrideData.getListLevel().getLevelIndex());

				// The start value is compared against 0 by writeIntIfDifferent, and only for
				// overrides that have one.
				if (overrideData.hasStartOverride) {
					writer.writeIntIfDifferent("w:startOverride", overrideData.startOverride, 0);
				}

				// A full level is written only for overrides linked to the list.
				if (overrideData.linkedToList) {
					writeLevel(overrideData.getListLevel(), visitor);
				}

				writer.endElement();
			}
			writer.endElement();
		}
	}

	/**
	 * Writes one lvl element. The number text is escaped, the picture bullet id comes from
	 * getListIndex, and paragraph and run properties close the level.
	 */
	private static void writeLevel(ListLevel level, OoxmlExportVisitor visitor) throws Exception {

		XmlWriter writer = visitor.getCurrentWriter();
		writer.writeStartElement("w:lvl");

		writer.writeIntAttribute("w:ilvl", level.getLevelIndex());
		writer.writeAttributeIfNotEmpty("w:tentative", level.unusedFlag ? "1" : "");

		writer.writeIntValue("w:start", level.getStartAt());

		writeLevelNumFmt(level, visitor);

		if (level.isRestartDeferred()) {
			// The level is stored zero-based and written one-based, so restarting after level 0
			// writes lvlRestart 1.
			writer.writeIntValue("w:lvlRestart", level.getRestartAfterLevel() + 1);
		}

		// Linked style id 12287 writes no pStyle.
		if (level.getLinkedStyleId() != 12287) {
			writer.writeStringValue("w:pStyle", visitor.getStyleIdByIndex(level.getLinkedStyleId()));
		}
		writer.writeEmptyIfTrue("w:isLgl", level.isLegal());

		if (level.getTrailingCharacter() != 0) {
			writer.writeStringValue("w:suff", NumberingValues.trailingCharName(level.getTrailingCharacter()));
		}

		if (StringUtil2.isNotEmpty(level.getNumberFormat())) {
			writer.writeStartElement("w:lvlText");
			writer.writeAttribute("w:val", SdtLockMode.escapeControlChars(level.getNumberFormat()));
			writer.endElement();
		}

		if (level.hasShape()) {
			writer.writeIntValue("w:lvlPicBulletId", level.getListIndex());
		}

		if (level.getFlagW()) {
			writer.writeElementWithAttrs("w:legacy", "w:legacy", level.getFlagW(), "w:legacySpace",
					level.getIndentA(), "w:legacyIndent", level.getIndentB());
		}

		writer.writeStringValue("w:lvlJc",
				NumberingValues.alignmentName(level.getAlignment(), visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT));

		ParagraphStyleWriter.writeParagraphProperties(level.getParagraphAttrs(), visitor);
		EffectApplier.writeRunAttrs(level.getRunAttrs(), level.getRunAttrs(), visitor);
		writer.endElement();
	}

	/**
	 * Style 65280 writes AlternateContent: the Choice requiring w14 carries the style and its
	 * custom text, and the Fallback carries style 0. Any other style writes a plain numFmt.
	 */
	private static void writeLevelNumFmt(ListLevel level, OoxmlExportVisitor visitor) {
		XmlWriter writer = visitor.getCurrentWriter();
		if (level.getNumberStyle() == 65280) {
			writer.writeStartElement("mc:AlternateContent");

			writer.writeStartElement("mc:Choice");
			writer.writeAttributeIfNotEmpty("Requires", "w14");
			// An empty number text passes null for w:format.
			writer.writeElementWithAttrs("w:numFmt", "w:val", SdtEnumParser.formatNumberStyle(level.getNumberStyle()),
					"w:format", StringUtil2.isNotEmpty(level.getNumberText()) ? level.getNumberText() : null);
			writer.closeElementNamed("mc:Choice");

			writer.writeStartElement("mc:Fallback");
			writer.writeStringValue("w:numFmt", SdtEnumParser.formatNumberStyle(0));
			writer.closeElementNamed("mc:Fallback");

			writer.closeElementNamed("mc:AlternateContent");
		} else {
			writer.writeStringValue("w:numFmt", SdtEnumParser.formatNumberStyle(level.getNumberStyle()));
		}
	}

	/**
	 * Maps the values 0 to 6 and -1 to their names; any other value throws.
	 */
	public static String toString(int value) {
		switch (value) {
		case 0:
			return "Canvas";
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
		case -1:
			return "Group";
		default:
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: Unknown EditAs value, please update EditAsEnum.ToString().");
		}

	}

	/**
	 * Computes wrap-distance insets from a distance, and shifts a shape's four inset attributes
	 * from the insets of one distance to those of another.
	 */
	static final class ShapeInsets {

		/**
		 * This array and noInsets are returned as they are by wrapDistances, so callers must never
		 * modify a returned array.
		 */
		private static int[] imageInsetsDefault = new int[] { 19050, 19050, 28575, 19050 };
		private static int[] noInsets = new int[] { 0, 0, 0, 0 };

		/**
		 * For attributes 4143 to 4146, adds the new inset minus the old one to the stored value. A
		 * negative result becomes the new inset when that is positive, else 0. Example: a stored 0
		 * with old distance 0 and new distance 2 gives 0 + 19050 - 0 = 19050 for 4143. shape must
		 * be non-null and each attribute must hold an Integer.
		 */
		static void shiftShapeAttributes(ShapeBase shape, double num1, double num2) {

			if (shape != null) {
				shape.isImage();
			}

			int[] array1 = wrapDistances(num2);
			int[] array2 = wrapDistances(num1);

			for (int i = 4143; i <= 4146; i++) {
				int delta = ((Integer) shape.fetchShapeAttr(i)).intValue();
				int num4 = array1[i - 4143] - array2[i - 4143];

				delta += num4;

				// A result below zero falls back to the new inset itself rather than 0, when that
				// inset is positive.
				if (delta < 0 && array1[i - 4143] > 0) {
					delta = array1[i - 4143];
				}

				shape.setShapeAttr(i, delta < 0 ? 0 : delta);
			}
		}

		/**
		 * A distance of 0 gives all zeros, and up to 2.0 gives the defaults. Example: 3.5 is 1.5
		 * beyond 2.0, one step, adding 19050 to give {38100, 38100, 47625, 38100}; 4.0 is two
		 * steps and adds 38100.
		 */
		private static int[] wrapDistances(double distance) {

			if (DoubleUtil.isZero(distance)) {
				return noInsets;
			}

			if (distance < 2.0 || DoubleUtil.areEqual(distance, 2.0)) {
				return imageInsetsDefault;
			}

			// every started 1.5 beyond 2.0 adds 19050 to each inset
			double num1 = distance - 2.0;
			int num2 = (int) MathUtil.floor((num1) / 1.5);
			int num3 = (DoubleUtil.isZero((num1) % 1.5) ? 0 : 1);

			int num4 = 19050 * (num2 + num3);
			return new int[] { imageInsetsDefault[0] + num4, imageInsetsDefault[1] + num4, imageInsetsDefault[2] + num4,
					imageInsetsDefault[3] + num4 };
		}
	}

	/**
	 * Merges runs of adjacent span children that have matching attributes and hold a single text
	 * node or nothing. The first span of a run keeps the joined text and the others are removed.
	 * Other element children are recursed into.
	 */
	static void mergeSpans(Element node) {

		Element elementToDelete = null;
		String strAttributes = "";
		StringBuilder builder = new StringBuilder();

		// The loop runs to the count inclusive: the extra pass has no element and flushes the last
		// run.
		for (int i = 0; i <= node.getChildNodes().getCount(); i++) {

			Element element2 = null;
			if (i < node.getChildNodes().getCount()) {
				element2 = NodeUtils.castTo(node.getChildNodes().get(i), Element.class);
			}

			boolean isSpanEmpty = true;
			boolean isSapnElement = false;

			if (element2 != null && "span".equals(element2.getName())) {
				isSapnElement = true;

				// isSpanEmpty false here means the span has at most one child, which makes it a
				// merge candidate.
				if (element2.getChildNodes().getCount() <= 1) {
					isSpanEmpty = false;
				}
			}

			String content = "";
			String strAttributes2 = "";

			if (element2 != null && isSapnElement == true && isSpanEmpty == false) {
				if (element2.getChildNodes().getCount() == 1) {
					HtmlTextNode textNode = NodeUtils.castTo(element2.getChildNodes().get(0), HtmlTextNode.class);

					// A single child that is not a text node gives null content, which excludes
					// the span from merging.
					content = textNode != null ? textNode.getText() : null;
				}

				strAttributes2 = buildAttributeString(element2);
			}

			// Example: span a "x", span a "y", then b. The first span heads the run, the second is
			// removed, and at b the head receives "xy" before b is recursed into.
			boolean validContent = isSapnElement == true && isSpanEmpty == false && content != null;
			if (validContent == true && elementToDelete != null
					&& MessageFormatter.areEqual(strAttributes2, strAttributes) == true) {
				// Removing shifts the later siblings down, so i-- makes the next pass revisit the
				// same index.
				element2.getParentElement().getChildNodes().remove(element2);

				i--;

			} else if (validContent == true && elementToDelete != null
					&& MessageFormatter.areEqual(strAttributes2, strAttributes) == false) {
				// The attributes differ, so the previous run is flushed and this span starts a new
				// one.
				setSpanText(elementToDelete, builder.toString());
				elementToDelete = element2;
				strAttributes = strAttributes2;

				builder.setLength(0);
			} else if (validContent == true) {
				elementToDelete = element2;
				strAttributes = strAttributes2;

				builder.setLength(0);
			} else {
				// A child that is not a candidate ends the run; setSpanText ignores a null head.
				setSpanText(elementToDelete, builder.toString());
				elementToDelete = null;
			}

			if (validContent == true) {
				NodeUtils.appendString(builder, content);

			} else {
				if (element2 != null) {
					mergeSpans(element2);
				}
			}
		}
	}

	/**
	 * Replaces the element's first child with one text node holding the merged text; a null
	 * element does nothing.
	 */
	private static void setSpanText(Element element1, String newData) {
		if (element1 != null) {
			if (element1.getChildNodes().getCount() > 0) {
				element1.getChildNodes().remove(element1.getChildNodes().get(0));
			}
			element1.getChildNodes().add(new HtmlTextNode(newData, false));
		}
	}

	/**
	 * Builds name="value" pairs, each followed by a space, in attribute order, so comparison is
	 * order-sensitive. Example: class="a" gives that text plus a trailing space. An element with
	 * no attributes gives an empty string.
	 */
	private static String buildAttributeString(Element element1) {
		if (element1.getAttributes().getCount() == 0) {
			return "";
		}

		OrderedMap attributes = new OrderedMap<>();
		for (HtmlAttribute attr : element1.getAttributes()) {
			attributes.put(attr.getName(), attr.getValue());
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < attributes.getCount(); i++) {

			NodeUtils.appendString(builder, attributes.getKeyAt(i));
			NodeUtils.appendString(builder, "=\"");
			NodeUtils.appendString(builder, (String) attributes.getValueAt(i));
			NodeUtils.appendString(builder, "\" ");
		}
		return builder.toString();
	}

	/**
	 * Reads the manifest when present; without it the context's frame list is left unset. The
	 * frame list and the reader must be set on the context before readManifestEntry runs, because
	 * entries are read through the context.
	 */
	static void readManifest(OdfReaderContext context) throws Exception {
		ZipPackagePart manifestPart = context.getPackageReader().getPart("/META-INF/manifest.xml");
		if (manifestPart == null) {
			return;
		}

		ReaderCursor reader = new ReaderCursor(manifestPart.getStream());
		context.setFrameList(new ArrayList<ManifestEntry>());
		context.setXmlReader(reader);

		// file-entry elements become entries; any other element is skipped along with its subtree.
		while (reader.moveToElement("manifest")) {
			if ("file-entry".equals(reader.getLocalName())) {
				readManifestEntry(context);
			} else {
				reader.skipElement();
			}
		}
	}

	/**
	 * Entries without a full path are dropped.
	 */
	private static void readManifestEntry(OdfReaderContext context) {
		ManifestEntry entry = new ManifestEntry();
		entry.read(context);
		if (entry.getFullPath() == null) {
			return;
		}
		context.getFrameList().add(entry);
	}

	/**
	 * Writes an RTF file table with one \file group per font name, with fid numbered from 1 in
	 * list order. An empty list writes nothing.
	 */
	static void writeFileTable(RtfWriterContext rtfContext) throws Exception {
		if (rtfContext.getFontNames().size() == 0) {
			return;
		}

		RtfTokenWriter rtfWriter = rtfContext.getWriter();
		rtfWriter.doubleNewLine();

		rtfWriter.writeGroupedControlWord("\\*\\filetbl");

		for (int i = 0; i < rtfContext.getFontNames().size(); i++) {
			rtfWriter.writeGroupedControlWord("\\file");
			// Example: the first name gets \fid1 and the second \fid2.
			rtfWriter.writeControlWordValue("\\fid", i + 1);

			String sourcePath = rtfContext.getFontNames().get(i);

			rtfWriter.writeEscapedText(sourcePath, 0);
			rtfWriter.closeGroup();
			rtfWriter.newLine();
		}
		rtfWriter.closeGroup();
		rtfWriter.newLine();
	}

	/**
	 * Maps a math object type to its RTF control word. Types 0 and 20 open just a group. Other
	 * types go through writeMathSimple, writeMathWithProps or writeMathPara, which leave the tag
	 * group open for the caller to fill and close. Unknown types throw.
	 */
	static void writeMathObject(OfficeMath mathObject, RtfWriterContext rtfContext) throws Exception {
		RtfTokenWriter rtfWriter = rtfContext.getWriter();

		switch (mathObject.getMathObject().getMathObjectType()) {
		case 0:
			rtfWriter.writeGroupedControlWord("\\*\\moMath");
			break;
		case 16:
			writeMathSimple(mathObject, rtfContext, "\\mlim");
			break;
		case 17:
			writeMathWithProps(mathObject, rtfContext, "\\mlimLow");
			break;
		case 18:
			writeMathWithProps(mathObject, rtfContext, "\\mlimUpp");
			break;
		case 21:
			writeMathWithProps(mathObject, rtfContext, "\\mnary");
			break;
		case 1:
			writeMathPara(mathObject, rtfContext);
			break;
		case 2:
			writeMathWithProps(mathObject, rtfContext, "\\macc");
			break;
		case 3:
			writeMathWithProps(mathObject, rtfContext, "\\mbar");
			break;
		case 4:
			writeMathWithProps(mathObject, rtfContext, "\\mborderBox");
			break;
		case 5:
			writeMathWithProps(mathObject, rtfContext, "\\mbox");
			break;
		case 23:
			writeMathWithProps(mathObject, rtfContext, "\\mrad");
			break;
		case 24:
			writeMathSimple(mathObject, rtfContext, "\\msub");
			break;
		case 25:
			writeMathSimple(mathObject, rtfContext, "\\msup");
			break;
		case 10:
			writeMathWithProps(mathObject, rtfContext, "\\mf");
			break;
		case 11:
			writeMathSimple(mathObject, rtfContext, "\\mden");
			break;
		case 12:
			writeMathSimple(mathObject, rtfContext, "\\mnum");
			break;
		case 7:
			writeMathSimple(mathObject, rtfContext, "\\mdeg");
			break;
		case 8:
			writeMathSimple(mathObject, rtfContext, "\\me");
			break;
		case 26:
			writeMathWithProps(mathObject, rtfContext, "\\msPre");
			break;
		case 27:
			writeMathWithProps(mathObject, rtfContext, "\\msSub");
			break;
		case 28:
			writeMathWithProps(mathObject, rtfContext, "\\msSubSup");
			break;
		case 29:
			writeMathWithProps(mathObject, rtfContext, "\\msSup");
			break;
		case 6:
			writeMathWithProps(mathObject, rtfContext, "\\md");
			break;
		case 9:
			writeMathWithProps(mathObject, rtfContext, "\\meqArr");
			break;
		case 15:
			writeMathWithProps(mathObject, rtfContext, "\\mgroupChr");
			break;
		case 13:
			writeMathWithProps(mathObject, rtfContext, "\\mfunc");
			break;
		case 14:
			writeMathSimple(mathObject, rtfContext, "\\mfName");
			break;
		case 19:
			writeMathWithProps(mathObject, rtfContext, "\\mm");
			break;
		case 20:
			rtfWriter.writeGroupedControlWord("\\mmr");
			break;
		case 22:
			writeMathWithProps(mathObject, rtfContext, "\\mphant");
			break;
		default:
			throw new IllegalStateException("Please report exception.");
		}

	}

	/**
	 * Opens the math paragraph group and, when there are properties, writes a closed properties
	 * group inside it.
	 */
	private static void writeMathPara(OfficeMath oMath, RtfWriterContext rtfContext) throws Exception {
		RtfTokenWriter rtfWriter = rtfContext.getWriter();
		rtfWriter.writeGroupedControlWord("\\*\\moMathPara");

		AbstractMathProperties mathProperties = oMath.getMathObject();
		if (mathProperties.getCount() > 0) {
			rtfWriter.writeGroupedControlWord("\\moMathParaPr");
			writeMathProperties(mathProperties, rtfWriter);

			rtfWriter.closeGroup();
		}

	}

	/**
	 * Opens the tag group and, when there are math, run or matrix column properties, writes a
	 * closed Pr group named tag plus Pr, e.g. \mfPr for \mf.
	 */
	private static void writeMathWithProps(OfficeMath oMath, RtfWriterContext rtfContext, String tag)
			throws Exception {
		RtfTokenWriter rtfWriter = rtfContext.getWriter();

		rtfWriter.writeGroupedControlWord(tag);

		AbstractMathProperties mathProperties = oMath.getMathObject();
		RunAttrCollection runProperties = oMath.getRunPr();

		if (mathProperties.getCount() > 0 || hasProperties(runProperties) || hasMathContainerProps(mathProperties)) {
			rtfWriter.writeGroupedControlWord(tag + "Pr");
			writeMathProperties(mathProperties, rtfWriter);

			if (hasMathContainerProps(mathProperties)) {
				MathContainerProperties containerProps = (MathContainerProperties) oMath.getMathObject();
				writeColumns(containerProps.getProperties(), rtfWriter);
			}

			writeMathCtrlPr(runProperties, rtfContext);
			rtfWriter.closeGroup();
		}
	}

	/**
	 * True only for type 19 with at least one column property; the cast relies on that type.
	 */
	private static boolean hasMathContainerProps(AbstractMathProperties properties) {
		if (properties.getMathObjectType() == 19) {
			if (((MathContainerProperties) properties).getProperties().getCount() != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: column alignments left, left, center write an entry with count 2, then an entry
	 * with count 1.
	 */
	private static void writeColumns(MatrixColumnList columnList, RtfTokenWriter rtfWriter) throws Exception {
		rtfWriter.writeGroupedControlWord("\\mmcs");
		int count = 1;

		// adjacent columns with the same alignment are written as one entry, at most 64 apart
		for (int columnCount = 0; columnCount < columnList.getCount(); columnCount++) {
			AlignmentProperties columnProperties = columnList.getColumn(columnCount);
			AlignmentProperties nextColumnProperties = null;
			if (columnCount + 1 < columnList.getCount()) {
				nextColumnProperties = columnList.getColumn(columnCount + 1);
			}
			if ((nextColumnProperties == null
					|| !(columnProperties.getHorizontalAlignment() == nextColumnProperties.getHorizontalAlignment()))
					|| count > 64) {
				writeColumn(columnProperties, count, rtfWriter);
				count = 1;
			} else {
				if (columnProperties.getHorizontalAlignment() == nextColumnProperties.getHorizontalAlignment()) {
					count++;
				}
			}
		}
		rtfWriter.closeGroup();
	}

	/**
	 * Writes one column entry with its repeat count and horizontal alignment.
	 */
	private static void writeColumn(AlignmentProperties columnProperties, int count, RtfTokenWriter rtfWriter)
			throws Exception {
		rtfWriter.writeGroupedControlWord("\\mmc");
		rtfWriter.writeGroupedControlWord("\\mmcPr");
		rtfWriter.writeGroupedValue("\\mcount", count);
		rtfWriter.writeDestinationText("\\mmcJc", ValueParser.horizontalAlignName(columnProperties.getHorizontalAlignment()),
				0);
		rtfWriter.closeGroup();
		rtfWriter.closeGroup();
	}

	/**
	 * Writes each stored math property by key, in stored order, skipping unknown keys. Each case
	 * casts the value to the type it expects.
	 */
	private static void writeMathProperties(AbstractMathProperties props, RtfTokenWriter rtfWriter) throws Exception {

		for (int i = 0; i < props.getCount(); i++) {

			int key = props.keyAt(i);
			Object value = props.valueAt(i);
			switch (key) {
			case 15140:
				rtfWriter.writeFlag("\\maln", ((Boolean) value));
				break;
			case 15150:
				writeAlignment((AlignmentAttr) value, rtfWriter);
				break;
			case 15230:
				rtfWriter.writeDestinationText("\\mbaseJc", RtfUtils.verticalAlignName(((Integer) value)), 0);
				break;
			case 15180:
				writeChar(rtfWriter, "\\mbegChr", ((Character) value).charValue());
				break;
			case 15040:
			case 15045:
			case 15280:
				writeChar(rtfWriter, "\\mchr", ((Character) value).charValue());
				break;
			case 15500:
				rtfWriter.writeGroupedValue("\\mcGp", ((Integer) value));
				break;
			case 15490:
				rtfWriter.writeGroupedValue("\\mcGpRule", ((Integer) value));
				break;
			case 15480:
				rtfWriter.writeGroupedValue("\\mcSp", ((Integer) value));
				break;
			case 15540:
				writeMathToggle("\\mdegHide", ((Boolean) value), rtfWriter);
				break;
			case 15170:
				writeMathToggle("\\mdiff", ((Boolean) value), rtfWriter);
				break;
			case 15190:
				writeChar(rtfWriter, "\\mendChr", ((Character) value).charValue());
				break;
			case 15210:
				writeMathToggle("\\mgrow", ((Boolean) value), rtfWriter);
				break;
			case 15050:
				writeMathToggle("\\mhideBot", ((Boolean) value), rtfWriter);
				break;
			case 15070:
				writeMathToggle("\\mhideLeft", ((Boolean) value), rtfWriter);
				break;
			case 15080:
				writeMathToggle("\\mhideRight", ((Boolean) value), rtfWriter);
				break;
			case 15060:
				writeMathToggle("\\mhideTop", ((Boolean) value), rtfWriter);
				break;
			case 15090:
				writeMathToggle("\\mstrikeBLTR", ((Boolean) value), rtfWriter);
				break;
			case 15100:
				writeMathToggle("\\mstrikeH", ((Boolean) value), rtfWriter);
				break;
			case 15110:
				writeMathToggle("\\mstrikeTLBR", ((Boolean) value), rtfWriter);
				break;
			case 15120:
				writeMathToggle("\\mstrikeV", ((Boolean) value), rtfWriter);
				break;
			case 15010:
				rtfWriter.writeControlWordValue("\\mjc", ((Integer) value));
				break;
			case 15510:
				rtfWriter.writeDestinationText("\\mlimLoc", ValueConverter.limitLocationName(((Integer) value)), 0);
				break;
			case 15160:
				writeMathToggle("\\mnoBreak", ((Boolean) value), rtfWriter);
				break;
			case 15250:
				writeMathToggle("\\mobjDist", ((Boolean) value), rtfWriter);
				break;
			case 15130:
				writeMathToggle("\\mopEmu", ((Boolean) value), rtfWriter);
				break;
			case 15470:
				writeMathToggle("\\mplcHide", ((Boolean) value), rtfWriter);
				break;
			case 15030:
			case 15290:
				rtfWriter.writeDestinationText("\\mpos", ValueConverter.positionName(((Integer) value)), 0);
				break;
			case 15200:
				writeChar(rtfWriter, "\\msepChr", ((Character) value).charValue());
				break;
			case 15310:
				writeMathToggle("\\mshow", ((Boolean) value), rtfWriter);
				break;
			case 15550:
				writeMathToggle("\\malnScr", ((Boolean) value), rtfWriter);
				break;
			case 15520:
				writeMathToggle("\\msubHide", ((Boolean) value), rtfWriter);
				break;
			case 15530:
				writeMathToggle("\\msupHide", ((Boolean) value), rtfWriter);
				break;
			case 15460:
				rtfWriter.writeDestinationText("\\mtype", ValueConverter.typeName(((Integer) value)), 0);
				break;
			case 15300:

				int vertJCType = ((Integer) value);
				// Vertical justification 1 is left out.
				if (vertJCType != 1) {
					rtfWriter.writeDestinationText("\\mvertJc", ValueConverter.vertAlignName(vertJCType), 0);
				}

				break;
			case 15450:
				writeMathToggle("\\mzeroWid", ((Boolean) value), rtfWriter);
				break;
			case 15320:
				writeMathToggle("\\mtransp", ((Boolean) value), rtfWriter);
				break;
			case 15330:
				writeMathToggle("\\mzeroAsc", ((Boolean) value), rtfWriter);
				break;
			case 15340:
				writeMathToggle("\\mzeroDesc", ((Boolean) value), rtfWriter);
				break;
			case 15260:
				rtfWriter.writeGroupedValue("\\mrSp", ((Integer) value));
				break;
			case 15270:
				rtfWriter.writeGroupedValue("\\mrSpRule", ((Integer) value));
				break;
			case 15240:
				writeMathToggle("\\mmaxDist", ((Boolean) value), rtfWriter);
				break;
			case 15220:
				rtfWriter.writeDestinationText("\\mshp", ValueConverter.shapeName(((Integer) value)), 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes the alignment value under \mbrk.
	 */
	static void writeAlignment(AlignmentAttr alignment, RtfTokenWriter rtfWriter) throws Exception {

		rtfWriter.writeGroupedValue("\\mbrk", alignment.getAlignment());
	}

	/**
	 * Opens the tag group and writes the control properties directly inside it, with no Pr group,
	 * then \margPr with \margSz only for a non-zero shift. The math object must be a
	 * MathLeafProperties.
	 */
	private static void writeMathSimple(OfficeMath oMath, RtfWriterContext rtfContext, String tag) throws Exception {
		RtfTokenWriter rtfWriter = rtfContext.getWriter();

		rtfWriter.writeGroupedControlWord(tag);

		writeMathCtrlPr(oMath.getRunPr(), rtfContext);

		MathLeafProperties mathLeafProperties = (MathLeafProperties) oMath.getMathObject();
		int currentOffset = mathLeafProperties.getShift();

		if (currentOffset != 0) {
			rtfWriter.writeGroupedControlWord("\\margPr");

			rtfWriter.writeGroupedValue("\\margSz", currentOffset);
			rtfWriter.closeGroup();
		}
	}

	/**
	 * True when the collection holds any entry.
	 */
	private static boolean hasProperties(RunAttrCollection properties) {
		if (properties.getCount() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Writes a \mctrlPr group around the run properties; an empty collection writes nothing.
	 */
	private static void writeMathCtrlPr(RunAttrCollection properties, RtfWriterContext rtfContext) throws Exception {

		if (!hasProperties(properties)) {
			return;
		}

		RtfTokenWriter rtfWriter = rtfContext.getWriter();

		rtfWriter.writeGroupedControlWord("\\mctrlPr");

		rtfContext.getBookmarkContext().writeProperties(properties);

		rtfWriter.closeGroup();
	}

	/**
	 * Character 0 writes an empty group.
	 */
	private static void writeChar(RtfTokenWriter rtfWriter, String tag, char ch) throws Exception {

		String chString = ch == 0 ? "" : Character.toString(ch);

		rtfWriter.writeGroupedControlWord(tag);
		rtfWriter.writeEscapedText(chString, 0);
		rtfWriter.closeGroup();
	}

	/**
	 * true writes on and false writes off.
	 */
	static void writeMathToggle(String tag, boolean state, RtfTokenWriter rtfWriter) throws Exception {
		String safeState = state ? "on" : "off";
		rtfWriter.writeDestinationText(tag, safeState, 0);
	}

	/**
	 * hAnsi falls back to the main font when unset, and a font that resolves to empty text becomes
	 * a theme font reference. A non-zero scale stores 2 when negative and 1 when positive. A zero
	 * effect line width is replaced with 9525.0. Run key 15 is the character spacing in hundredths
	 * of a point (a Percent, 0 by default); key 150 takes it in twips.
	 */
	static RunAttrCollection buildRunProperties(RunProperties source, Theme theme) {

		RunAttrCollection properties = new RunAttrCollection();

		// The cast happens before the shift, so 10.5 is truncated to 10 and stored as 20.
		properties.set(190, (int) source.getFontSize().getPercent() << 1);
		properties.set(220, (int) source.getFillColor().getPercent() << 1);
		// Example: 1.5 becomes Math.round(30.0) = 30.
		properties.set(150, (int) Math.round(source.getOutlineColor().getPercent() * 20));

		// Each font falls back to the given theme index when its name resolves empty.
		properties.set(230, resolveFontRef(
				source.getFont(), 131076, theme));
		properties.set(270,
				resolveFontRef(source.getEastAsiaFont(), 131074, theme));
		properties.set(235,
				resolveFontRef(source.getAsciiFont(), 131075, theme));
		properties.set(240,
				resolveFontRef((source.getHAnsiFont() == null) ? source.getFont() : source.getHAnsiFont(),
						131076, theme));

		properties.set(60, BoolEx.fromBool(source.getBold()));
		properties.set(70, BoolEx.fromBool(source.isItalic()));
		properties.set(140, source.getUnderline());
		// Highlight 1 sets key 80 and highlight 2 sets key 300; other values set nothing.
		setHighlightFlag(properties, source.getHighlightIndex());
		setSpacingFlag(properties, source.getSpacing());

		if (!DoubleUtil.areEqual(source.getScale(), 0.0)) {
			properties.set(210, source.getScale() < 0.0 ? 2 : 1);
		}

		if (source.getShading() != null) {
			// Fill type 5 also stores a theme-resolved value under key 160; key 830 is set for any
			// shading.
			if (source.getShading().getFillType() == 5) {
				properties.set(160,
						((ShadingAdapter) source.getShading()).getStrategy().resolve(theme, null));
			}
			properties.set(830,
					TextEffectRenderer.resolveFill(source.getShading()));
		}

		// The text frame color is resolved against the theme and stored under key 20.
		if (source.getTextFrame() != null) {
			Color2 color = source.getTextFrame().resolve(theme, null);
			properties.set(20, color);
		}

		LineFormat effects = TextEffectRenderer.scaleRun(source.getEffects(), false);
		if (DoubleUtil.isZero(effects.getWidthRaw())) {
			effects.setWidthRaw(9525.0);
		}

		properties.set(825, effects);
		addEffects(properties, source.getStyleLink());
		// The kerning value is stored under a slot chosen by its locale kind.
		properties.set(fontSlotFor(source.getKerning()), source.getKerning());
		return properties;
	}

	/**
	 * Far-east locale ids give 340, complex-script ids give 390, and all others give 380.
	 */
	private static int fontSlotFor(int kerning) {
		if (NodeUtils.isFarEastLocale(kerning)) {
			return 340;
		}
		if (NodeUtils.isComplexScriptLcid(kerning)) {
			return 390;
		}
		return 380;
	}

	/**
	 * A null source, or a name that resolves empty, gives a theme font reference with the given
	 * index.
	 */
	private static FontRef resolveFontRef(TextStyle source, int fontIndex, Theme theme) {
		String fontName = (source != null) ? RunFontFactory.resolveFontName(source.getFontName(), theme) : "";

		if (StringUtil2.isNotEmpty(fontName)) {
			return FontRef.ofName(fontName);
		}
		return FontRef.ofThemeFont(fontIndex);
	}

	/**
	 * Stores copies so the source effects stay unchanged. Keys 5 and 6 also have layout hints
	 * cleared from the copy, key 7 is stored as copied, and other keys are ignored. A null list
	 * does nothing.
	 */
	private static void addEffects(RunAttrCollection properties, EffectList effectList) {
		if (effectList == null)
			return;
		for (Effect effect : effectList) {
			Effect copy = effect.copy();

			switch (effect.getKey()) {
			case 5:
				((EffectAttribute) copy)
						.setEffectData(TextEffectRenderer.clearLayoutHints(((EffectAttribute) copy).getEffectData()));
				properties.set(810, copy);
				break;
			case 6:
				((ReflectionEffect) copy)
						.setFill(TextEffectRenderer.clearLayoutHints(((ReflectionEffect) copy).getFill()));
				properties.set(815, copy);
				break;
			case 7:
				properties.set(820, copy);
				break;
			}
		}
	}

	private static void setHighlightFlag(RunAttrCollection properties, int highlight) {
		switch (highlight) {
		case 2:
			properties.set(300, BoolEx.TRUE);
			break;
		case 1:
			properties.set(80, BoolEx.TRUE);
			break;
		}
	}

	/**
	 * Spacing 1 sets key 110 and spacing 2 sets key 120; other values set nothing.
	 */
	private static void setSpacingFlag(RunAttrCollection properties, int spacing) {
		switch (spacing) {
		case 1:
			properties.set(110, BoolEx.TRUE);
			break;
		case 2:
			properties.set(120, BoolEx.TRUE);
			break;
		}
	}

	/**
	 * Unpacks one 16-bit word: bits 0 to 4 hold the foreground palette index, bits 5 to 9 the
	 * background and bits 10 to 15 the texture. Example: 1091 gives foreground 3, background 2 and
	 * texture 1. A null shading is replaced with a new one.
	 */
	static Shading readShading(BinaryReader reader, Shading shading) throws Exception {

		if (shading == null) {
			shading = new Shading();
		}

		int shadingValue = reader.readUInt16() & 0xFFFF;
		shading.setForegroundPatternColorData(ColorPalette.fromPaletteIndex(shadingValue & 31));
		shading.setBackgroundPatternColorData(ColorPalette.fromPaletteIndex((shadingValue & 992) >> 5));
		shading.setTexture((shadingValue & 64512) >> 10);

		return shading;
	}

	/**
	 * Reads two 32-bit colors and a 16-bit texture, 10 bytes in all. Texture 65535 clears both
	 * colors to empty.
	 */
	static Shading readShadingExtended(BinaryReader reader, Shading shading) throws Exception {
		if (shading == null) {
			shading = new Shading();
		}

		shading.setForegroundPatternColorData(ColorPalette.unpackColor(reader.readInt32()));
		shading.setBackgroundPatternColorData(ColorPalette.unpackColor(reader.readInt32()));

		int texture = reader.readUInt16() & 0xFFFF;
		shading.setTexture(StyleUtils.toTexture(texture));

		if (shading.getTexture() == 65535) {
			shading.setBackgroundPatternColorData(Color2.EMPTY);
			shading.setForegroundPatternColorData(Color2.EMPTY);
		}
		return shading;
	}

	/**
	 * Packs the inverse of readShading: foreground 3, background 2 and texture 1 give 3 | 64 |
	 * 1024 = 1091. Texture 65535 is written unchanged with all bits set. Palette indices must fit
	 * in 5 bits and the texture in 6 bits, or the fields overlap.
	 */
	static void writeShadingRecord(Shading shading, LittleEndianWriter writer) throws Exception {

		int texture = shading.getTexture();

		if (texture == 65535) {
			texture = 65535;
		} else {
			texture = 0;

			texture |= ColorPalette.toPaletteIndex(shading.getForegroundPatternColorData());
			texture |= ColorPalette.toPaletteIndex(shading.getBackgroundPatternColorData()) << 5;

			texture |= shading.getTexture() << 10;
		}
		writer.writeShort((short) texture);
	}

	/**
	 * Texture 65535 writes -1 for both colors and for the texture, so 10 bytes are written either
	 * way.
	 */
	static void writeShadingExtended(Shading shading, LittleEndianWriter writer) throws Exception {

		if (shading.getTexture() == 65535) {
			writer.writeInt(-1);
			writer.writeInt(-1);
			writer.writeShort((short) -1);
		} else {
			writer.writeInt(ColorPalette.packRgb(shading.getForegroundPatternColorData()));
			writer.writeInt(ColorPalette.packRgb(shading.getBackgroundPatternColorData()));
			writer.writeShort((short) shading.getTexture());
		}
	}

	static void writeShading(Shading shading, LittleEndianWriter writer, boolean isExtended) throws Exception {

		if (isExtended) {
			writeShadingExtended(shading, writer);
		} else {
			writeShadingRecord(shading, writer);
		}
	}

	/**
	 * Matches the bytes written: 4 + 4 + 2 for the extended form, 2 otherwise.
	 */
	static int shadingSize(boolean isExtended) {
		if (isExtended) {
			return 10;
		} else {
			return 2;
		}
	}

	/**
	 * Maps story type values 0 to 17 to upper-case names; any other value throws.
	 */
	public static String storyTypeName(int value) {
		switch (value) {
		case 1:
			return "MAINTEXT";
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
		case 2:
			return "FOOTNOTES";
		case 12:
			return "FOOTNOTESEPARATOR";
		case 13:
			return "FOOTNOTECONTINUATIONSEPARATOR";
		case 14:
			return "FOOTNOTECONTINUATIONNOTICE";
		case 3:
			return "ENDNOTES";
		case 15:
			return "ENDNOTESEPARATOR";
		case 16:
			return "ENDNOTECONTINUATIONSEPARATOR";
		case 17:
			return "ENDNOTECONTINUATIONNOTICE";
		case 4:
			return "COMMENTS";
		case 5:
			return "TEXTBOX";
		case 0:
			return "NONE";
		default:
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: Unknown StoryType value, please update StoryTypeEnum.ToUpperString().");
		}
	}

	/**
	 * Warns once when the model is a Document with task panes and the target state is not a
	 * compound format; in all other cases nothing is reported.
	 */
	static void warnTaskpanes(DocumentBase model, DocumentShapeState state, IWarningCallback warningCallback) {

		Document ooxmlDocument = NodeUtils.castTo(model, Document.class);
		if (ooxmlDocument != null && ooxmlDocument.getWebExtensionTaskPanes().getCount() != 0) {
			if (!state.isCompoundFormat()) {
				reportWarning(warningCallback, 255, "Taskpane add-ins can only be saved to the "
						+ "Office Open XML file formats and will be skipped when saving to other formats.");
			}
		}
	}

	/**
	 * Forwards the description as a data-loss warning from the validator source.
	 */
	private static void reportWarning(IWarningCallback callback, int source, String description) {

		com.drarorel.tika.asp.words.NodeUtils.warn(callback, WarningType.DATA_LOSS_CATEGORY, WarningSource.VALIDATOR, description);
	}
}
