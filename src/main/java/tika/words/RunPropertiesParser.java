/*
 * Reads the child elements of a run-properties element into a RunProperties2, mapping each
 * element's local name through one keyword table to a numeric property key. parseChildren walks
 * the children and hands each one to parseProperty, whose switch either stores a single value or
 * calls a helper that loops over the element's attributes. Names without a case fall through to
 * frame-only properties when the element is in a frame, and are otherwise skipped. When the load
 * options ignore formatting, the whole element is finished without reading any property.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

final class RunPropertiesParser extends MathContext {

	@Override
	final void parseChildren(Element2 element, RunProperties2 runPr)
			throws Exception {
		XmlReader reader = element.getNodeWriter();
		// Formatting is ignored here, so the reader is finished at once and this method stores
		// nothing in runPr.
		if (element.getLoadOptions().isFormattingIgnored()) {
			reader.finishSimple();
			return;
		}

		while (reader.moveToNextChild("")) {
			parseProperty(element, runPr, false);
		}
	}

	@Override
	final void parseProperty(Element2 element, RunProperties2 runPr,
			boolean flag) throws Exception {

		XmlReader reader = element.getNodeWriter();

		// The case number is the name's position in tagIndex; for example "caps" sits at position
		// 7, so its on/off state is stored as property 120.
		switch (tagIndex.indexOf(reader.getLocalName())) {
		case 0:
			runPr.setProperty(50,
					element.getObjectId(reader.getAttribute("val", null), 10));
			return;
		case 1:
			parseEmphasis(reader, runPr);
			return;
		// A font element stores nothing and, unlike names with no case, is not passed to
		// reader.skip.
		case 2:
			return;
		case 3:
			runPr.setProperty(60, reader.readStateVal());
			return;
		case 4:
			runPr.setProperty(250, reader.readStateVal());
			return;
		case 5:
			runPr.setProperty(70, reader.readStateVal());
			return;
		case 6:
			runPr.setProperty(260, reader.readStateVal());
			return;
		case 7:
			runPr.setProperty(120, reader.readStateVal());
			return;
		case 8:
			runPr.setProperty(110, reader.readStateVal());
			return;
		case 9:
			runPr.setProperty(80, reader.readStateVal());
			return;
		case 10:
			runPr.setProperty(300, reader.readStateVal());
			return;
		case 11:
			runPr.setProperty(90, reader.readStateVal());
			return;
		case 12:
			runPr.setProperty(100, reader.readStateVal());
			return;
		case 13:
			runPr.setProperty(170, reader.readStateVal());
			return;
		case 14:
			runPr.setProperty(180, reader.readStateVal());
			return;
		case 15:
			runPr.setProperty(440, reader.readStateVal());
			return;
		case 16:
			runPr.setProperty(130, reader.readStateVal());
			return;
		case 17:
			runPr.setProperty(330, reader.readStateVal());
			return;
		case 18:
			runPr.setProperty(132, reader.readStateVal());
			return;
		case 19:
			String s;
			// The color is stored only when a val attribute is present; a missing val leaves
			// property 160 unset.
			if ((s = reader.getAttribute("val", null)) != null)
				runPr.setProperty(160, SdtLockMode.parseColor(s));
			return;
		case 20:
			runPr.setProperty(150, reader.readIntVal());
			return;
		case 21:
			runPr.setProperty(290, reader.readIntVal());
			return;
		case 22:
			runPr.setProperty(220, reader.readIntVal());
			return;
		case 23:
			runPr.setProperty(200, reader.readIntVal());
			return;
		case 24:
			runPr.setProperty(190, reader.readIntVal());
			return;
		case 25:
			runPr.setProperty(350, reader.readIntVal());
			return;
		case 26:
			runPr.setProperty(20, BooleanParser.toHighlightColor(reader.getAttribute("val", null)));
			return;
		case 27:
			parseTextFlags(runPr, reader);
			return;
		case 28:
			runPr.setProperty(310, BooleanParser.toTextEffect(reader.getAttribute("val", null)));
			return;
		case 29:
			runPr.setProperty(360, reader.readBorder());
			return;
		case 30:
			runPr.setProperty(370, reader.readShading());
			return;
		case 31:
			// The extra integer attribute defaults to 0 when absent and is read before the
			// element's integer value; both are stored together as one IdValue.
			int id = reader.getIntAttribute("", 0);
			int ix = reader.readIntVal();
			runPr.setProperty(880, new IdValue(ix, id));
			return;
		case 32:
			runPr.setProperty(210, BooleanParser.toVerticalAlignment(reader.getAttribute("val", null)));
			return;
		case 33:
			runPr.setProperty(265, reader.readStateVal());
			return;
		case 34:
			runPr.setProperty(268, reader.readStateVal());
			return;
		case 35:
			runPr.setProperty(770, BooleanParser.toStyleValue(reader.getAttribute("val", null)));
			return;
		case 36:
			parseCharSpacing(runPr, reader);
			return;
		case 37:
			parseHighlight(runPr, reader);
			return;
		case 38:
			parseBorder(runPr, reader);
			return;
		case 39:
			runPr.setProperty(10, reader.readStateVal());
			return;
		case 40:
			reader.finishSimple();
			return;
		case 41:
			WordReaders.getTableHandler().readInto(runPr, element);
			return;
		case 42:
			Cell cell;
			// The span value is stored on an enclosing Cell's attributes, not on runPr, and only
			// when such a Cell ancestor exists.
			if ((cell = CollectionUtil.asType(element
					.getCurrentNode().getAncestor(7), Cell.class)) != null)
				cell.getCellAttrs().setProperty(3900,
						Integer.valueOf(reader.readIntVal()));
			return;
		case 43:
			WordReaders.getShapeHandler().read(element);
			return;
		case 44:
			reader.readTextBuffer().append(
					BodyElementReader.readTextProperty(reader, runPr));
			return;
		}

		// Any index without a case above reaches here; reader.skip runs only when the frame-only
		// parser does not handle the name.
		if (!parseExtendedProperty(element, runPr))
			reader.skip();
	}

	private static boolean parseExtendedProperty(Element2 element,
			RunProperties2 runPr) {
		// Outside a frame every name is rejected, so the caller skips it.
		if (!element.isInFrame())
			return false;

		XmlReader reader = element.getNodeWriter();

		switch (tagIndex.indexOf(reader.getLocalName())) {
		case 45:
			runPr.setAnchorLock(reader.readOnOffVal());
			break;
		case 46:
			runPr.setWrapAround(reader.readOnOffVal());
			break;
		case 47:
			runPr.setHorizontalAnchor(SdtEnumParser.toHorizontalAnchor(reader.getAttribute(
					"val", null)));
			break;
		case 48:
			runPr.setVerticalAnchor(SdtEnumParser.toVerticalAnchor(reader.getAttribute(
					"val", null)));
			break;
		case 49:
			runPr.setFrameBorder(BorderParser.parse(reader));
			break;
		case 50:
			runPr.setSuppressOverlap(reader.readOnOffVal());
			break;
		default:
			return false;
		}

		return true;
	}

	private static void parseBorder(RunProperties2 runPr, XmlReader reader) {
		// The flags start as a fresh RenderFlags and are stored even when no attribute is
		// recognised.
		RenderFlags flags = new RenderFlags();

		while (reader.moveToNextAttribute()) {
			switch (tagIndex.indexOf(reader.getLocalName())) {
			case 51:
				flags.setLevel(reader.getIntValue());
				continue;
			case 52:
				flags.setVisible(reader.getBoolValue());
				continue;
			case 53:
				flags.setHidden(reader.getBoolValue());
				continue;
			case 54:
				flags.setLocked(reader.getBoolValue());
				continue;
			case 55:
				flags.setOrder(BooleanParser.toBracketType(reader
						.getValue()));
				continue;
			default:
				// Unknown attributes are reported as warnings and the loop goes on with the next
				// attribute.
				reader.warn(65536, 13, reader.getLocalName());
			}
		}

		runPr.setRenderFlags(flags);
	}

	@Override
	final void parseEmphasis(XmlReader reader, RunProperties2 runPr) {
		while (reader.moveToNextAttribute()) {
			switch (tagIndex.indexOf(reader.getLocalName())) {
			// Each font attribute is passed as a raw string to SdtLockMode.setOptionalValue under
			// its own key, while the hint is converted with BooleanParser.toFontHint.
			case 34:
				SdtLockMode.setOptionalValue(runPr, 270, reader.getValue(),
						false);
				continue;
			case 56:
				SdtLockMode.setOptionalValue(runPr, 230, reader.getValue(),
						false);
				continue;
			case 57:
				SdtLockMode.setOptionalValue(runPr, 240, reader.getValue(),
						false);
				continue;
			case 58:
				SdtLockMode.setOptionalValue(runPr, 235, reader.getValue(),
						false);
				continue;
			case 59:
				runPr.setProperty(400, BooleanParser.toFontHint(reader.getValue()));
				continue;
			default:
				reader.warn(65536, 13, reader.getLocalName());
			}
		}
	}

	private static void parseTextFlags(RunProperties2 runPr, XmlReader reader) {
		while (reader.moveToNextAttribute()) {
			switch (tagIndex.indexOf(reader.getLocalName())) {
			// The color attribute goes to property 450, and the val attribute, read as a line
			// style, goes to property 140.
			case 19:
				runPr.setProperty(450, SdtLockMode.parseColor(reader.getValue()));
				continue;
			case 60:
				runPr.setProperty(140, BooleanParser.toLineStyle(reader.getValue()));
				continue;
			default:
				reader.warn(65536, 13, reader.getLocalName());
			}
		}
	}

	private static void parseCharSpacing(RunProperties2 runPr, XmlReader reader) {
		while (reader.moveToNextAttribute()) {
			switch (tagIndex.indexOf(reader.getLocalName())) {
			case 60:
				// Only the first character of val is kept, so "abc" stores 'a'; a value without
				// text stores nothing.
				if (StringUtil.hasText(reader.getValue()))
					runPr.setProperty(470, reader.getValue().charAt(0));
				continue;
			case 61:
				runPr.setProperty(460, BooleanParser.toRule(reader.getValue()));
				continue;
			default:
				reader.warn(65536, 13, reader.getLocalName());
			}
		}
	}

	private static void parseHighlight(RunProperties2 runPr, XmlReader reader) {
		// flag records whether any language attribute was seen; for example a lang element with
		// val and bidi sets properties 380 and 340, while one with only unrecognised attributes
		// warns and then sets 380 to 0.
		boolean flag = false;

		while (reader.moveToNextAttribute()) {
			switch (tagIndex.indexOf(reader.getLocalName())) {
			case 58:
				runPr.setProperty(390, BooleanParser.toLanguageId(reader.getValue(),
						false));
				flag = true;
				continue;
			case 60:
				runPr.setProperty(380, BooleanParser.toLanguageId(reader.getValue(),
						false));
				flag = true;
				continue;
			case 62:
				runPr.setProperty(340, BooleanParser.toLanguageId(reader.getValue(),
						false));
				flag = true;
				continue;
			default:
				reader.warn(65536, 13, reader.getLocalName());
				continue;
			}
		}

		if (!flag) {
			runPr.setProperty(380, 0);
		}
	}

	/**
	 * Each name's index is the case number used by every switch in this class, so entries must not
	 * be reordered or removed; later entries such as "ascii", "val" and "bidi" are attribute names
	 * read by the helpers.
	 */
	private static final KeywordTable tagIndex = new KeywordTable("rStyle", "rFonts",
			"font", "", "", "", "", "caps",
			"smallCaps", "strike", "dstrike", "outline",
			"shadow", "emboss", "imprint", "noProof",
			"vanish", "snapToGrid", "webHidden", "color",
			"spacing", "", "kern", "position", "", "",
			"highlight", "", "effect", "", "", "",
			"vertAlign", "rtl", "", "", "hyphen",
			"lang", "asianLayout", "specVanish", "",
			"annotation", "gridSpan", "", "", "", "",
			"", "", "", "", "", "vert", "vert-compress",
			"combine", "combine-brackets", "ascii",
			"h-ansi", "fareast", "hint", "val", "rule",
			"bidi");
}
