/*
 * Reads the children of a run-properties element into a RunAttrCollection, where each property is
 * stored under an integer id. readRunProperties walks the rPr children: w14-prefixed ones go to
 * readW14Property and switch the import settings into version-14 mode, and the rest go to
 * readProperty. Every switch, including those in the attribute helpers for fonts, color,
 * underline, language and East Asian layout, uses positions in the single RPR_ELEMENTS table, so
 * the case labels and the table order must stay in step. setRPrHandler must be called before an
 * rPrChange element is read, because that case calls the handler.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class RunPropertiesReader extends ChildNodeReader {

	// FIELDS

	private TrackedChangesHandler rPrHandler;

	@Override
	final void readRunProperties(XmlDocumentReaderBase rootElement, RunAttrCollection attributes) throws Exception {
		XmlReader reader = rootElement.getNodeBuilder();

		// In document mode only t and r children are read and every other child is skipped.
		if (rootElement.getLoadOptions().hasDocumentMode()) {
			readRunChildren(rootElement, attributes);
			return;
		}

		// Each pass moves to the next child of rPr and stops when the element's children are used
		// up.
		while (reader.moveToNextChild("rPr")) {
			if ("w14".equals(reader.getPrefix())) {
				rootElement.getImportSettings().setVersion14Mode(true);
				readW14Property((AbstractDocumentReader) rootElement, attributes);
			}

			// readW14Property leaves stylisticSets unread (case 7), so this loop stores it as raw
			// XML under id 865. The loop keeps going while the reader stays on such an element, so
			// readRawXml has to move the reader past it.
			while ("w14".equals(reader.getPrefix()) && isW14Property(reader.getLocalName())) {
				attributes.setLocal(w14PropertyId(reader.getLocalName()), reader.readRawXml());
			}
			// After the w14 handling the reader can sit on the closing rPr tag, and passing that
			// tag to readProperty would misread it.
			if (reader.isEndElement("rPr"))
				break;
			readProperty(rootElement, attributes, false);
		}
	}

	/**
	 * Only t and r children are handled, each without the direct flag; finishElement passes over
	 * any other child.
	 */
	private void readRunChildren(XmlDocumentReaderBase root, RunAttrCollection attrs) throws Exception {
		XmlReader reader = root.getNodeBuilder();
		while (reader.moveToNextChild("rPr")) {
			if ("t".equals(reader.getLocalName()) || "r".equals(reader.getLocalName()))
				readProperty(root, attrs, false);
			else
				reader.finishElement();
		}
	}

	/**
	 * Stores the w14 text effects under ids 810 to 840 in steps of 5. Unknown names are skipped,
	 * and stylisticSets is left in place for the caller's raw-XML loop. The import settings are
	 * only passed on for scene3d and props3d.
	 */
	private static void readW14Property(
			AbstractDocumentReader ctx,
			RunAttrCollection a
	) throws Exception {
		XmlReader reader = ctx.getNodeBuilder();
		DocumentCompliance settings = ctx.getImportSettings();
		switch (RPR_ELEMENTS.indexOf(reader.getLocalName())) {
			case 0: // "glow"
				a.setLocal(810, EffectParser.parseEffect(ctx));
				break;
			case 1: // "shadow"
				a.setLocal(815, EffectParser.parseEffect(ctx));
				break;
			case 2: // "reflection"
				a.setLocal(820, EffectParser.parseEffect(ctx));
				break;
			case 3: // "textOutline"
				a.setLocal(825, LineStyleParser.parseLine(ctx));
				break;
			case 4: // "textFill"
				a.setLocal(830, FillParser.parseTextFill(ctx));
				break;
			case 5: // "scene3d"
				a.setLocal(835, Scene3DReader.parseScene3d(ctx, settings));
				break;
			case 6: // "props3d"
				a.setLocal(840, Scene3DReader.parseShape3d(ctx, settings));
				break;
			case 7: // "stylisticSets"
				break;
			default:
				reader.skipElement();
				break;
		}
	}

	/**
	 * The isDirect flag only stops sz and szCs from being stored; every other property is read the
	 * same way for both values.
	 */
	@Override
	final void readProperty(XmlDocumentReaderBase rootElement, RunAttrCollection attributes, boolean isDirect) throws Exception {
		XmlReader reader = rootElement.getNodeBuilder();
		DocumentCompliance settings = rootElement.getImportSettings();

		switch (RPR_ELEMENTS.indexOf(reader.getLocalName())) {
		case 1: // "shadow"
			// A shadow in the namespace from OoxmlNamespaces.lookupNamespace(20, compliance == 2) (w14) is skipped here.
			// Only a shadow from another namespace sets property 100.
			if (!MessageFormatter.areEqual(reader.getNamespaceURI(),
					OoxmlNamespaces.lookupNamespace(20, settings.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT)))
				attributes.setLocal(100, reader.readEnumValue());
			break;
		case 8: // "rStyle"
			// The val attribute is resolved to an id through the root reader; when val is absent,
			// null is passed.
			attributes.setLocal(50, rootElement.lookupId(reader.getAttribute("val", null), 10));
			break;
		case 9: // "rFonts"
			// The font names live in the rFonts attributes, so the element itself is handled by
			// readAttributes.
			readAttributes(reader, attributes);
			break;
		case 10: // "font"
			// A font element fills id 230 only when nothing has set it yet, so an ascii font
			// already read from rFonts is kept.
			if (!attributes.hasLocal(230))
				SdtLockMode.setMeasure(attributes, 230, reader.getAttribute("val", null), false);
			break;
		case 11: // "b"
			// A bold value that cannot be read becomes warning 65536/9 and id 60 stays unset; the
			// other toggles let the exception propagate.
			try {
				attributes.setLocal(60, reader.readEnumValue());
			} catch (IllegalStateException e) {
				reader.emitWarning(65536, 9, e.getMessage());
			}
			break;
		case 12: // "bCs"
			attributes.setLocal(250, reader.readEnumValue());
			break;
		case 13: // "i"
			attributes.setLocal(70, reader.readEnumValue());
			break;
		case 14: // "iCs"
			attributes.setLocal(260, reader.readEnumValue());
			break;
		case 15: // "caps"
			attributes.setLocal(120, reader.readEnumValue());
			break;
		case 16: // "smallCaps"
			attributes.setLocal(110, reader.readEnumValue());
			break;
		case 17: // "strike"
			attributes.setLocal(80, reader.readEnumValue());
			break;
		case 18: // "dstrike"
			attributes.setLocal(300, reader.readEnumValue());
			break;
		case 19: // "outline"
			attributes.setLocal(90, reader.readEnumValue());
			break;
		case 20: // "emboss"
			attributes.setLocal(170, reader.readEnumValue());
			break;
		case 21: // "imprint"
			attributes.setLocal(180, reader.readEnumValue());
			break;
		case 22: // "noProof"
			attributes.setLocal(440, reader.readEnumValue());
			break;
		case 23: // "vanish"
			attributes.setLocal(130, reader.readEnumValue());
			break;
		case 24: // "snapToGrid"
			attributes.setLocal(330, reader.readEnumValue());
			break;
		case 25: // "webHidden"
			attributes.setLocal(132, reader.readEnumValue());
			break;
		case 26: // "color"
			readColor(reader, attributes);
			break;
		case 27: // "spacing"
			attributes.setLocal(150, reader.readSpacing(settings));
			break;
		case 28: { // "w"
			String scale;
			// A missing or empty val leaves id 290 unset rather than storing a parsed zero.
			if (StringUtil2.isNotEmpty(scale = reader.getAttribute("val", null)))
				attributes.setLocal(290, XmlReader.parseIntMeasure(scale, settings));
			break;
		}
		case 29: // "kern"
			attributes.setLocal(220, reader.readIndent(settings));
			break;
		case 30: // "position"
			attributes.setLocal(200, reader.readIndent(settings));
			break;
		case 31: // "sz"
			// When isDirect is true, sz (and szCs below) is read past without being stored.
			if (!isDirect)
				attributes.setLocal(190, reader.readIndent(settings));
			break;
		case 32: // "szCs"
			if (!isDirect)
				attributes.setLocal(350, reader.readIndent(settings));
			break;
		case 33: // "highlight"
			attributes.setLocal(20, BooleanParser.parseHighlight(reader.getAttribute("val", null)));
			break;
		case 34: // "u"
			readUnderline(reader, attributes);
			break;
		case 35: // "effect"
			attributes.setLocal(310, BooleanParser.parseTextEffect(reader.getAttribute("val", null)));
			break;
		case 36: // "bdr"
			attributes.setLocal(360, reader.readBorder());
			break;
		case 37: // "shd"
			attributes.setLocal(370, reader.readShading());
			break;
		case 38: { // "fitText"
			// An id attribute that is missing is stored as id 0 of the IntAttribute (kind = width).
			int id = reader.getIntAttribute("id", 0);
			int width = reader.readSpacing(settings);
			attributes.setLocal(880, new IntAttribute(width, id));
			break;
		}
		case 39: // "vertAlign"
			attributes.setLocal(210, BooleanParser.parseVerticalAlignment(reader.getAttribute("val", null)));
			break;
		case 40: // "rtl"
			attributes.setLocal(265, reader.readEnumValue());
			break;
		case 41: // "cs"
			attributes.setLocal(268, reader.readEnumValue());
			break;
		case 42: // "em"
			attributes.setLocal(770, BooleanParser.parseEmphasisMark(reader.getAttribute("val", null)));
			break;
		case 43: // "lang"
			readLanguage(reader, attributes);
			break;
		case 44: // "specVanish"
			attributes.setLocal(10, reader.readEnumValue());
			break;
		case 45: // "rPrChange"
			// Uses the instance handler, which must have been set through setRPrHandler.
			rPrHandler.processRunPropChange(rootElement, attributes);
			break;
		case 46: // "ins"
			// The revision marks are recorded by static helpers that read only the current
			// element's attributes.
			TrackedChangesHandler.recordInsertion(reader, attributes);
			break;
		case 47: // "del"
			TrackedChangesHandler.recordDeletion(reader, attributes);
			break;
		case 48: // "moveFrom"
			TrackedChangesHandler.recordMoveFrom(reader, attributes);
			break;
		case 49: // "moveTo"
			TrackedChangesHandler.recordMoveTo(reader, attributes);
			break;
		case 50: // "lit"
			attributes.setMathLiteral(reader.readOnOffValue());
			break;
		case 51: // "nor"
			attributes.setMathNormalText(reader.readOnOffValue());
			break;
		case 52: // "scr"
			attributes.setMathScript(EnumParser.parseMathScript(reader.getAttribute("val", null)));
			break;
		case 53: // "sty"
			attributes.setMathStyle(EnumParser.parseMathStyle(reader.getAttribute("val", null)));
			break;
		case 54: // "brk"
			attributes.set(740, MathBreak.parse(reader));
			break;
		case 55: // "aln"
			attributes.setMathAlignment(reader.readOnOffValue());
			break;
		case 56: // "oMath"
			attributes.setInOfficeMath(reader.readOnOffValue());
			break;
		case 57: // "eastAsianLayout"
			// The layout is read from the element's attributes into a new object; see
			// readEffectList.
			readEffectList(attributes, reader);
			break;
		case 58: // "ligatures"
			reader.getPrefix();
			attributes.setLocal(850, SdtEnumParser.parseLigatures(reader.getAttribute("val", null)));
			break;
		case 59: // "numForm"
			reader.getPrefix();
			attributes.setLocal(855, SdtEnumParser.parseNumForm(reader.getAttribute("val", null)));
			break;
		case 60: // "numSpacing"
			reader.getPrefix();
			attributes.setLocal(860, SdtEnumParser.parseNumSpacing(reader.getAttribute("val", null)));
			break;
		case 61: // "cntxtAlts"
			reader.getPrefix();
			attributes.setLocal(870, reader.readOnOffValue());
			break;
		case 62: // "pStyle"
		case 63: // "textAlignment"
			// pStyle and textAlignment are not valid inside rPr, so they are reported as
			// unexpected instead of stored.
			reader.warnUnexpectedElement(true);
			break;
		case 64: // "t"
			// The text is read with the current run attributes and flushed right away, so the text
			// keeps the properties gathered so far.
			DocumentReaderFactory.getPartReader().readText(rootElement, attributes);
			DocxContentReader.flushText(rootElement, attributes);
			break;
		case 65: // "rPr"
			// A nested rPr is read by recursion into the same collection.
			readRunProperties(rootElement, attributes);
			break;
		case 66: // "r"
			DocumentReaderFactory.getPartReader().readInto(rootElement, attributes);
			break;
		default:
			// Unknown elements are skipped whole so the reader stays in step for the next sibling.
			reader.skipElement();
			break;
		}
	}

	@Override
	final void readAttributes(XmlReader reader, RunAttrCollection a) {
		while (reader.moveToNextAttribute()) {
			switch (RPR_ELEMENTS.indexOf(reader.getLocalName())) {
			case 41:// "cs"
				SdtLockMode.setMeasure(a, 270, reader.getValue(), false);
				break;
			case 67:// "ascii"
				SdtLockMode.setMeasure(a, 230, reader.getValue(), false);
				break;
			case 68:// "hAnsi"
				SdtLockMode.setMeasure(a, 240, reader.getValue(), false);
				break;
			case 69:// "eastAsia"
				SdtLockMode.setMeasure(a, 235, reader.getValue(), false);
				break;
			case 70:// "hint"
				a.setLocal(400, BooleanParser.parseFontHint(reader
						.getValue()));
				break;
			case 71:// "asciiTheme"
				SdtLockMode.setMeasure(a, 230, reader.getValue(), true);
				break;
			case 72:// "hAnsiTheme"
				SdtLockMode.setMeasure(a, 240, reader.getValue(), true);
				break;
			case 73:// "eastAsiaTheme"
				SdtLockMode.setMeasure(a, 235, reader.getValue(), true);
				break;
			case 74:// "cstheme"
			case 75:// "csTheme"
				SdtLockMode.setMeasure(a, 270, reader.getValue(), true);
				break;
			}
		}
	}

	private static boolean isW14Property(String name) {
		// Only stylisticSets maps to a nonzero id (865), so it is the only name this accepts.
		return w14PropertyId(name) != 0;
	}

	private static int w14PropertyId(String name) {
		switch (RPR_ELEMENTS.indexOf(name)) {
		case 7: // "stylisticSets"
			return 865;
		default:
			return 0;
		}
	}

	/**
	 * Each eastAsianLayout gets a new EastAsianLayout that replaces any earlier one. Attributes that
	 * are absent keep the EastAsianLayout defaults.
	 */
	private static void readEffectList(RunAttrCollection attributes, XmlReader reader) {
		EastAsianLayout config = new EastAsianLayout();
		// Attributes other than the five listed are ignored.
		while (reader.moveToNextAttribute()) {
			switch (RPR_ELEMENTS.indexOf(reader.getLocalName())) {
			case 76: // "id"
				config.setId(reader.getIntValue());
				break;
			case 77: // "vert"
				config.setVertical(reader.getValueAsBoolean());
				break;
			case 78: // "vertCompress"
				config.setVerticalCompress(reader.getValueAsBoolean());
				break;
			case 79: // "combine"
				config.setCombined(reader.getValueAsBoolean());
				break;
			case 80: // "combineBrackets"
				config.setCombineBrackets(BooleanParser.parseCombineBrackets(reader.getValue()));
				break;
			}
		}
		attributes.setFlagState(config);
	}

	/**
	 * val is parsed as a color into id 160, while the three theme attributes are kept as raw
	 * strings under 500, 510 and 520.
	 */
	private static void readColor(XmlReader reader, RunAttrCollection a) {
		while (reader.moveToNextAttribute()) {
			switch (RPR_ELEMENTS.indexOf(reader.getLocalName())) {
			case 81: // "val"
				a.setLocal(160, SdtLockMode.parseColor(reader
						.getValue()));
				break;
			case 82: // "themeColor"
				a.setLocal(500, reader.getValue());
				break;
			case 83: // "themeShade"
				a.setLocal(510, reader.getValue());
				break;
			case 84: // "themeTint"
				a.setLocal(520, reader.getValue());
				break;
			}
		}
	}

	/**
	 * Uses the same attribute names as readColor but other ids: color goes to 450, val to the
	 * underline kind at 140, and the theme parts to 521 to 523.
	 */
	private static void readUnderline(XmlReader reader, RunAttrCollection a) {
		while (reader.moveToNextAttribute()) {
			switch (RPR_ELEMENTS.indexOf(reader.getLocalName())) {
			case 26: // "color"
				a.setLocal(450, SdtLockMode.parseColor(reader.getValue()));
				break;
			case 81: // "val"
				a.setLocal(140, BooleanParser.parseUnderline(reader.getValue()));
				break;
			case 82: // "themeColor"
				a.setLocal(521, reader.getValue());
				break;
			case 83: // "themeShade"
				a.setLocal(522, reader.getValue());
				break;
			case 84: // "themeTint"
				a.setLocal(523, reader.getValue());
				break;
			}
		}
	}

	private static void readLanguage(XmlReader reader, RunAttrCollection a) {
		// found turns true when eastAsia, val or bidi is seen. For example, a lang element with
		// only an unrecognized attribute ends with id 380 set to 0.
		boolean found = false;
		while (reader.moveToNextAttribute()) {
			switch (RPR_ELEMENTS.indexOf(reader.getLocalName())) {
			case 69: // "eastAsia"
				setValue(a, 390, reader.getValue());
				found = true;
				break;
			case 81: // "val"
				setValue(a, 380, reader.getValue());
				found = true;
				break;
			case 85: // "bidi"
				setValue(a, 340, reader.getValue());
				found = true;
				break;
			}
		}
		// Without any language attribute the language is reset.
		if (!found)
			a.setLocal(380, 0);
	}

	/**
	 * The value x-none is stored as 0 and any other value goes through parseLocaleId; for example,
	 * val="x-none" sets id 380 to 0.
	 */
	private static void setValue(RunAttrCollection a, int propertyId, String v) {
		if ("x-none".equals(v))
			a.setLocal(propertyId, 0);
		else
			a.setLocal(propertyId, BooleanParser.parseLocaleId(v, true));
	}

	final void setRPrHandler(TrackedChangesHandler rPrHandler) {
		this.rPrHandler = rPrHandler;
	}

	/**
	 * Each name's position is the case label used in the switches above; for example, glow is 0,
	 * color is 26 and val is 81. Adding or removing a name shifts every later label.
	 */
	private static final KeywordTable RPR_ELEMENTS = new KeywordTable(
			"glow", "shadow", "reflection", "textOutline", "textFill",
			"scene3d", "props3d", "stylisticSets", "rStyle",
			"rFonts", "font", "b", "bCs", "i",
			"iCs", "caps", "smallCaps", "strike", "dstrike",
			"outline", "emboss", "imprint", "noProof", "vanish",
			"snapToGrid", "webHidden",
			"color", "spacing", "w", "kern",
			"position", "sz", "szCs",
			"highlight", "u", "effect", "bdr", "shd",
			"fitText", "vertAlign", "rtl", "cs", "em", "lang",
			"specVanish", "rPrChange", "ins", "del", "moveFrom",
			"moveTo", "lit", "nor", "scr", "sty", "brk", "aln",
			"oMath", "eastAsianLayout", "ligatures",
			"numForm", "numSpacing", "cntxtAlts", "pStyle",
			"textAlignment", "t",
			"rPr", "r", "ascii", "hAnsi", "eastAsia", "hint",
			"asciiTheme", "hAnsiTheme", "eastAsiaTheme",
			"cstheme", "csTheme", "id", "vert", "vertCompress",
			"combine", "combineBrackets", "val", "themeColor",
			"themeShade", "themeTint", "bidi");
}
