/*
 * Reads a DrawingML custGeom or prstGeom element into a ShapeGeometry. For a preset, a second
 * GeometryParser with no compliance settings parses the definition XML from PresetShapeLookup, and
 * the prstGeom's own children are then read onto the result. parseChildren sends each child list
 * to its reader and resolves connection sites last. guideNames is the shared state: every gd name
 * read is added to it. resolveConnections keeps a non-numeric connection coordinate only if it
 * names one of these guides.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class GeometryParser extends ShapeXmlHelper {

	private XmlReader reader;
	/**
	 * Compliance settings passed on to PathParser and updated by markReference; null when parsing
	 * a preset definition.
	 */
	private DocumentCompliance pathContext;

	private GeometryParser(XmlReader reader,
			DocumentCompliance settings) {
		this.reader = reader;
		pathContext = settings;
	}

	/**
	 * The reader must sit on a custGeom or prstGeom element; any other element is reported and an
	 * empty geometry is returned.
	 */
	static ShapeGeometry parse(XmlReader reader,
			DocumentCompliance settings) {
		return new GeometryParser(reader, settings).parseGeometry();
	}

	private ShapeGeometry parseGeometry() {
		ShapeGeometry geometry;

		switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
		case 0:
			geometry = new ShapeGeometry();
			parseChildren("custGeom", false, geometry);
			break;

		case 1:
			String prst;

			// Passing this parser's guideNames makes the preset's guide names count as known when
			// connections are resolved again after the prstGeom children.
			if ((geometry = parsePreset(prst = reader.getAttribute(
					"prst", ""), guideNames)) == null) {
				// A preset whose definition is not shipped keeps its name, so it is written back.
				(geometry = new ShapeGeometry()).setPresetName(prst);
			}

			parseChildren("prstGeom", false, geometry);
			break;

		default:
			unexpectedAttributeError(reader);
			geometry = new ShapeGeometry();
			break;
		}

		return geometry;
	}

	/**
	 * Names collected here go into a throwaway set.
	 */
	static ShapeGeometry parsePreset(String s) {
		return parsePreset(s, new ObjectSet<>());
	}

	private static ShapeGeometry parsePreset(String s, ObjectSet<String> names) {
		PresetShapeLookup lookup;
		String xml;

		lookup = new PresetShapeLookup(); 
		// A missing or empty definition gives null.
		if (!StringUtil2.isNotEmpty(xml = lookup.map(s))) {
			return null;
		}

		String childName;

		childName = s;
		// The "rect" preset root is renamed so it does not clash with its nested "rect" element
		if ("rect".equals(s)) {
			// Drops the first five and last five characters and wraps the rest, so "<rect
			// a="1"></rect>" becomes "<rect1 a="1"></rect1>"; the definition must begin with
			// "<rect" and end with "rect>".
			xml = new StringBuilder("<rect1").append(xml.substring(5, 5 + (xml.length() - 10)))
					.append("rect1>").toString();
			childName = "rect1";
		}

		GeometryParser parser = new GeometryParser(new XmlReader(xml, 
				null), null);
		parser.guideNames = names;

		ShapeGeometry geometry;
		(geometry = new ShapeGeometry()).setPresetName(s);
		// flag is true only for guides read from a preset definition; document children pass
		// false.
		parser.parseChildren(childName, true, geometry);
		return geometry;
	}

	/**
	 * Connections are resolved only after every child is read, so guides listed after cxnLst are
	 * still known.
	 */
	private void parseChildren(String endTag, boolean flag, ShapeGeometry geometry) {
		while (reader.moveToNextChild(endTag)) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 2:
				parsePaths(geometry);
				break;

			case 3:
				parseAdjustments(geometry.getGuides(), flag, reader, guideNames);
				break;

			case 4:
				parseGuides(geometry, flag);
				break;

			case 5:
				geometry.setTextRect(parseRect());
				break;

			case 6:
				parseHandles(geometry);
				break;

			case 7:
				parseConnectionList(geometry);
				break;

			default:
				unexpectedAttributeError(reader);
				break;
			}
		}

		resolveConnections(geometry);
	}

	private void parseConnectionList(ShapeGeometry geometry) {
		while (reader.moveToNextChild("cxnLst")) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 8:
				parseConnection(geometry);
				break;

			default:
				unexpectedAttributeError(reader);
				break;
			}
		}
	}

	private void parseConnection(ShapeGeometry geometry) {
		String formula;

		// An empty ang drops the cxn: isValidFormula warns and finishes the element, so its pos is
		// never read.
		if (!isValidFormula(formula = reader.getAttribute("ang", ""), true)) {
			return;
		}

		ConnectionSite connection = new ConnectionSite(formula);

		while (reader.moveToNextChild("cxn")) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 9:
				parsePosition(connection);
				break;

			default:
				unexpectedAttributeError(reader);
				break;
			}
		}
		
		// A cxn whose pos is missing, or has an empty x or y, is warned about and left out.
		if (connection.getPosition() == null) {
			com.drarorel.tika.asp.words.NodeUtils.warn(reader.getWarningCallback(), WarningType.UNEXPECTED_CONTENT, WarningSource.DRAWING_ML, "Node is unable to accept markup, markup ignored.");
			return;
		}
		
		geometry.getConnections().add(connection);
	}

	private void parsePosition(ConnectionSite connection) {
		String x, y;
		x = y = "";
		
		// Attribute names are looked up in the same ELEMENT_NAMES table, where "x" and "y" sit at
		// 10 and 11; other attributes are ignored.
		while (reader.moveToNextAttribute()) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 10:
				x = reader.getValue();
				break;

			case 11:
				y = reader.getValue();
				break;
			}
		}

		// No warning is given here; parseConnection reports the missing position.
		if (isValidFormula(x, false) && isValidFormula(y, false)) {
			connection.setPosition(new NumPair(x, y));
		}
	}

	/**
	 * Keeps a connection only if its x, y and ang each parse to a number or name a recorded guide:
	 * x "10" passes, and x "xPos" passes only after a gd named "xPos". Rejected connections are
	 * warned about, and the geometry gets the filtered list in place of the old one.
	 */
	private void resolveConnections(ShapeGeometry geometry) {
		if (geometry.getConnections().size() == 0) {
			return;
		}

		ArrayList<ConnectionSite> list = new ArrayList<>();

		for (ConnectionSite conn : geometry.getConnections()) {
			ConnectionSite conn1 = conn;

			String ang = conn1.getAngle().getValue();

			NumPair point = conn1.getPosition();
			String x = point.getX().getValue();
			String y = point.getY().getValue();

			double xValue, yValue, angValue;
			xValue = IntParser.parseDouble(x);
			yValue = IntParser.parseDouble(y);
			angValue = IntParser.parseDouble(ang);

			if ((Double.isNaN(xValue) && !guideNames.contains(x))
					|| (Double.isNaN(yValue) && !guideNames
							.contains(y))
					|| (Double.isNaN(angValue) && !guideNames
							.contains(ang))) {
				com.drarorel.tika.asp.words.NodeUtils.warn(reader.getWarningCallback(), WarningType.UNEXPECTED_CONTENT, WarningSource.DRAWING_ML, "Node is unable to accept markup, markup ignored.");
				continue;
			}

			NodeUtils.addItem(list,
					conn1);
		}

		geometry.setConnections(list);
	}

	/**
	 * When report is true, an empty value also warns and finishes the current element, so the
	 * caller must return without reading further.
	 */
	private boolean isValidFormula(String s, boolean report) {
		boolean valid;
		if (!(valid = StringUtil2.isNotEmpty(s))
				&& report) {
			com.drarorel.tika.asp.words.NodeUtils.warn(reader.getWarningCallback(), WarningType.UNEXPECTED_CONTENT, WarningSource.DRAWING_ML, "Node is unable to accept markup, markup ignored.");
			reader.finishElement();
		}

		return valid;
	}

	/**
	 * Any of l, t, r or b that is missing stays an empty string; any child of rect is unexpected.
	 */
	private RectangleSpec parseRect() {
		String l, t, r, b;
		l = t = r = b = "";
		
		while (reader.moveToNextAttribute()) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 12:
				l = reader.getValue();
				markReference(l);
				break;

			case 13:
				t = reader.getValue();
				markReference(t);
				break;

			case 14:
				r = reader.getValue();
				markReference(r);
				break;

			case 15:
				b = reader.getValue();
				markReference(b);
				break;
			}
		}

		while (reader.moveToNextChild("rect")) {
			unexpectedAttributeError(reader);
		}

		return new RectangleSpec(l, t, r, b);
	}

	/**
	 * Acts only when compliance settings exist and XmlReader.isMeasureString accepts the value.
	 */
	private void markReference(String s) {
		if (pathContext != null && XmlReader.isMeasureString(s)) {
			pathContext.ensureBasicCompliance();
		}
	}

	private void parseGuides(ShapeGeometry geometry, boolean flag) {
		while (reader.moveToNextChild("gdLst")) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 16:
				parseGuide(false, geometry.getGuides(),
						flag, reader, guideNames);
				break;

			default:
				unexpectedAttributeError(reader);
				break;
			}
		}
	}

	/**
	 * A gd lacking a name or fmla is skipped without a warning. Adjustments go to addEntry and
	 * other guides to addGuide; a null names set records nothing.
	 */
	private static void parseGuide(boolean adjustment, AdjustmentSet guides,
			boolean flag, XmlReader reader, ObjectSet<String> names) {
		String name, formula;
		name = reader.getAttribute("name", "");

		if (MessageFormatter.areEqual(formula = reader.getAttribute("fmla",
				""), "") || MessageFormatter.areEqual(name, "")) {
			return;
		}

		if (adjustment) {
			guides.addEntry(name, formula, flag);
		} else {
			guides.addGuide(name, formula, flag);
		}

		if (names != null) {
			names.add(name);
		}
	}

	/**
	 * Records no guide names.
	 */
	static void parseGuide(boolean adjustment, AdjustmentSet guides,
			boolean flag, XmlReader reader) {
		parseGuide(adjustment, guides, flag, reader, null);
	}

	static void parseAdjustments(AdjustmentSet guides, boolean flag,
			XmlReader reader) {
		parseAdjustments(guides, flag, reader, null);
	}

	private static void parseAdjustments(AdjustmentSet guides, boolean flag,
			XmlReader reader, ObjectSet<String> names) {
		while (reader.moveToNextChild("avLst")) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 16:
				parseGuide(true, guides, flag, reader, names);
				break;

			default:
				unexpectedAttributeError(reader);
				break;
			}
		}
	}

	/**
	 * addPath ignores a null result from PathParser.
	 */
	private void parsePaths(ShapeGeometry geometry) {
		while (reader.moveToNextChild("pathLst")) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 17:
				geometry.addPath(PathParser.parse(reader, pathContext));
				break;

			default:
				unexpectedAttributeError(reader);
				break;
			}
		}
	}

	/**
	 * Only gdRefAng and gdRefR of ahPolar, and gdRefX and gdRefY of ahXY, are kept, as
	 * title/shortName and name/alias.
	 */
	private void parseHandles(ShapeGeometry geometry) {
		while (reader.moveToNextChild("ahLst")) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 18:
				RankedNameMatcher meta;
				(meta = new RankedNameMatcher())
						.setTitle(reader.getAttribute("gdRefAng", ""));
				meta.setShortName(reader.getAttribute("gdRefR", ""));
				geometry.getHandles().add(meta);
				break;

			case 19:
				EitherNameMatcher matcher;
				(matcher = new EitherNameMatcher())
						.setName(reader.getAttribute("gdRefX", ""));
				matcher.setAlias(reader.getAttribute("gdRefY", ""));
				geometry.getHandles().add(matcher);
				break;

			default:
				unexpectedAttributeError(reader);
				break;
			}
		}
	}

	/**
	 * Starts empty for each parser; parsePreset replaces it so that preset and document guide
	 * names land in one set.
	 */
	private ObjectSet<String> guideNames = new ObjectSet<>();
	private static final KeywordTable ELEMENT_NAMES;

	static {
		// Switch cases depend on these positions, so reordering the names changes every case.
		ELEMENT_NAMES = new KeywordTable("custGeom", "prstGeom", "pathLst",
				"avLst", "gdLst", "rect", "ahLst", "cxnLst", "cxn",
				"pos", "x", "y", "l", "t", "r", "b", "gd", "path", "ahPolar",
				"ahXY");
	}

}
