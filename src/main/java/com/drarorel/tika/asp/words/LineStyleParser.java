/*
 * Reads a line element into a LineFormat. parseLine accepts only ln, textOutline, uLn and
 * hiddenLine elements and returns null for any other. It reads the width, compound, cap and
 * alignment attributes before parseChildren moves the reader onto the children. Each child name is
 * looked up in elementIndex and sent to a fill, dash, arrow, join or extension reader, and unknown
 * names go to unexpectedAttributeError.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class LineStyleParser extends ShapeXmlHelper {
	private LineStyleParser(AbstractDocumentReader z) {
		this.reader = z;
	}
	
	static LineFormat parseLine(AbstractDocumentReader z) throws Exception {
		LineStyleParser parser = new LineStyleParser(z);
		String name = z.getNodeBuilder().getLocalName();
		if ("ln".equals(name) || "textOutline".equals(name) || 
				"uLn".equals(name) || "hiddenLine".equals(name)) {
			LineFormat line = new LineFormat();
			parser.parseAttributes(line);
			parser.parseChildren(line);
			return line;
		}
		return null;
	}
	
	/**
	 * The parent name is captured once so that moveToNextChild keeps walking this element's
	 * children. Indexes 0 to 3 all go to FillParser, while ds, index 12, is handled only inside
	 * custDash and falls to the error here.
	 */
	private void parseChildren(LineFormat line) throws Exception {
		for (String name = reader.getNodeBuilder().getLocalName();
				reader.getNodeBuilder().moveToNextChild(name);) {
			switch (elementIndex.indexOf(reader.getNodeBuilder().getLocalName())) {
				case 0:
				case 1:
				case 2:
				case 3:
					line.setGeometry(FillParser.parseFill(reader));
					break;
				case 4:
					line.setFill(parseSolidFill());
					break;
				case 5:
					line.setFill(parseCustomDash());
					break;
				case 6:
					line.setHeadArrow(new ArrowHead());
					parseArrow(line.getHeadArrow());
					break;
				case 7:
					line.setTailArrow(new ContentNode());
					parseArrow(line.getTailArrow());
					break;
				// bevel, miter and round set the join to 0, 1 and 2, and miter also reads its lim
				// attribute.
				case 8:
					line.setJoin(0);
					break;
				case 9:
					parseMiter(line);
					break;
				case 10:
					line.setJoin(2);
					break;
				case 11:
					line.setExtensions(DrawingElementReader.read(reader));
					break;
				default:
					unexpectedAttributeError(reader.getNodeBuilder());
			}
		}
	}
	
	private void parseMiter(LineFormat line) {
		line.setJoin(1);
		line.setMiterLimit(PercentConverter.parseScale(
				reader.getNodeBuilder().getAttribute("lim", ""), reader.getImportSettings()));
	}
	
	/**
	 * Reads len, type and w; a missing attribute is passed on as an empty string.
	 */
	private void parseArrow(LineSpec value) {
		value.setLength(readLength("len"));
		value.setType(readType());
		value.setWidth(readWidth("w"));
	}
	
	private int readLength(String key) {
		return ValueParser.parseArrowLength(reader.getNodeBuilder().getAttribute(key, ""));
	}
	
	private int readWidth(String key) {
		return ValueParser.parseArrowWidth(reader.getNodeBuilder().getAttribute(key, ""));
	}
	
	private int readType() {
		return ValueParser.parseArrowType(reader.getNodeBuilder().getAttribute("type", ""));
	}
	
	/**
	 * Reads a prstDash, treating a missing val as solid.
	 */
	private LineDash parseSolidFill() {
		LineDashStyle fill = new LineDashStyle();
		fill.setDashType(ValueParser.parseDashType(
				reader.getNodeBuilder().getAttribute("val", "solid")));
		return fill;
	}
	
	/**
	 * Collects each ds child as a dash point, and any other child goes to the error handler.
	 */
	private LineDash parseCustomDash() {
		CustomLineDash fill = new CustomLineDash();
		while (reader.getNodeBuilder().moveToNextChild("custDash")) {
			switch (elementIndex.indexOf(reader.getNodeBuilder().getLocalName())) {
				case 12:
					NodeUtils.addItem(fill.getPoints(), parseDashStop());
					break;
				default:
					unexpectedAttributeError(reader.getNodeBuilder());
			}
		}
		return fill;
	}
	
	/**
	 * d becomes X and sp becomes Y, each parsed with the import settings.
	 */
	private DashPoint parseDashStop() {
		DashPoint stop = new DashPoint();
		stop.setX(PercentConverter.parseScale(
				reader.getNodeBuilder().getAttribute("d", ""), reader.getImportSettings()));
		stop.setY(PercentConverter.parseScale(
				reader.getNodeBuilder().getAttribute("sp", ""), reader.getImportSettings()));
		return stop;
	}
	
	private void parseAttributes(LineFormat style) {
		parseWidth(style);
		parseCompound(style);
		parseCap(style);
		parseAlignment(style);
	}
	
	/**
	 * Writes only when algn is present and non-empty: in gives true and any other value gives
	 * false, so an absent attribute leaves key 4 unset.
	 */
	private void parseAlignment(LineFormat style) {
		String value;
		if (StringUtil2.isNotEmpty(value = reader.getNodeBuilder().getAttribute("algn", "")))
			style.setAlign("in".equals(value));
	}
	
	private void parseCap(LineFormat style) {
		String value;
		if (StringUtil2.isNotEmpty(value = reader.getNodeBuilder().getAttribute("cap", "")))
			style.setEndCap(ValueParser.parseLineCap(value));
	}
	
	private void parseCompound(LineFormat style) {
		String value;
		if (StringUtil2.isNotEmpty(value = reader.getNodeBuilder().getAttribute("cmpd", "")))
			style.setCompound(ValueParser.parseCompoundType(value));
	}
	
	/**
	 * NaN marks a missing w, which leaves key 0 unset; otherwise the value is stored as read, in
	 * EMU, with no conversion.
	 */
	private void parseWidth(LineFormat style) {
		double value;
		if (!Double.isNaN(value = reader.getNodeBuilder().
				getDoubleAttribute("w", Double.NaN)))
			style.setWidthRaw(value);
	}
	
	private AbstractDocumentReader reader;
	/**
	 * Positions in this table are the case numbers used by parseChildren and parseCustomDash.
	 */
	private static final KeywordTable elementIndex = new KeywordTable(
			"gradFill", "pattFill", "noFill", "solidFill",
			"prstDash", "custDash", "headEnd", "tailEnd", 
			"bevel", "miter", "round", "extLst", "ds");
}
