/*
 * Maps the attributes and children of a paragraph-properties element onto a BreakStyleTarget and a
 * property bag keyed by numeric ids. Each attribute is offered first to four shared
 * OdfReaderContext parsers for breaks, page margins, borders and padding. Only an attribute that
 * none of them claims is dispatched on its position in PARAGRAPH_KEYWORDS. Text alignment, widows,
 * orphans and shadow are only collected in that loop and applied once it ends, because each
 * depends on another attribute. Tab stop positions are offset by an indent looked up through the
 * parent style chain in the style registry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Reads one style:paragraph-properties element into a BreakStyleTarget and a ParagraphAttrCollection bag.
 * Attributes are read first, then the tab-stops and drop-cap children.
 */
final class ParagraphStyleParser {

	/**
	 * The bag starts empty for each element. If anything was stored, it becomes the target's extra
	 * properties when the target has none, or is copied into the existing ones; an empty bag is
	 * dropped.
	 */
	static void parse(OdfReaderContext ctx, BreakStyleTarget target) {
		ParagraphAttrCollection paraProps = new ParagraphAttrCollection();
		parseAttributes(ctx, target, paraProps);
		parseChildren(ctx, target, paraProps);
		if (paraProps.getCount() > 0) {
			if (target.getExtraProperties() == null) {
				target.setExtraProperties(paraProps);
			} else {
				paraProps.copyAllTo(target.getExtraProperties());
			}
		}
	}

	private static void parseAttributes(OdfReaderContext ctx, BreakStyleTarget target, ParagraphAttrCollection paraProps) {
		final ReaderCursor xml = ctx.getXmlReader();
		int widow = 0;
		int orphan = 0;
		boolean hasBorder = false;
		String align = null;
		String alignLast = null;

		while (xml.moveToNextAttribute()) {
			boolean skip = false;
			// The four parsers are tried in this order and the first that returns true stops the
			// rest, so an attribute one of them handles never reaches the keyword switch.
			if (!(!OdfReaderContext.parseBreakAttributes(xml, target, paraProps)
					&& !OdfReaderContext.parsePageMargin(xml, target.getStyleContext())
					&& !OdfReaderContext.parseBorderAttributes(xml, target.getBorders())
					&& !OdfReaderContext.parsePaddingAttributes(xml, target.getMargins()))) {
				skip = true;
			}
			if (!skip) {
				String firstVal = xml.getValue();
				int firstInt = xml.getIntValue();
				// Case numbers are positions in PARAGRAPH_KEYWORDS; 23 to 36 cover
				// hyphenation-keep through writing-mode-automatic, which are only reported as
				// unsupported.
				switch (PARAGRAPH_KEYWORDS.indexOf(xml.getLocalName())) {
				case 0:
					target.setAutoTextIndent("true".equals(firstVal));
					break;
				case 1:
					alignLast = applyTextAlignLast(ctx, alignLast, firstVal);
					break;
				case 2:
					align = firstVal;
					break;
				case 3:
					applyTextIndent(ctx, paraProps, firstVal);
					break;
				case 4:
					paraProps.setLocal(1240, "ideograph-alpha".equals(firstVal));
					break;
				case 5:
					// The value "auto" leaves the page number unset, so isSharedFormat stays false
					// for the style.
					if (!"auto".equals(firstVal)) {
						target.setPageNumber(firstVal);
					}
					break;
				case 6:
					target.setLineNumber(firstInt);
					break;
				case 7:
					// Only the exact value "true" stores false here; "false" or any other value
					// turns suppression on.
					paraProps.setSuppressLineNumbers(!"true".equals(firstVal));
					break;
				case 8:
					// A master page name already set on the target is kept; only a target without
					// one takes this value, with escaped characters decoded.
					if (!StringUtil2.isNotEmpty(target.getMasterPageName())) {
						target.setMasterPageName(FieldUtils.decodeEscapedChars(firstVal));
					}
					break;
				case 9:
					// writing-mode feeds two places: a tb-rl value marks an enclosing MarginStyle,
					// and the paragraph's own direction goes into the bag.
					applyTbRlMode(target, firstVal);
					applyWritingMode(ctx, paraProps, firstVal);
					break;
				case 10:
					applyLineSpacing(paraProps, firstVal);
					break;
				case 11:
					paraProps.setLineSpacingRule(LineSpacingRule.AT_LEAST);
					paraProps.setLineSpacingValue(LengthUnits.parseIntLength(firstVal));
					break;
				case 12:
					if ("always".equals(firstVal)) {
						paraProps.setLocal(1040, true);
					}
					break;
				case 13:
					if ("always".equals(firstVal)) {
						paraProps.setLocal(1050, true);
					}
					break;
				case 14:
					if (!"transparent".equals(firstVal)) {
						paraProps.setLocal(1460, FieldUtils.applyShadingFill(firstVal,
								(Shading) paraProps.get(1460)));
					}
					break;
				case 15:
					if ("simple".equals(firstVal)) {
						paraProps.setLocal(1090, false);
					}
					break;
				case 16:
					int code = OdfValueMapper.verticalAlignCode(firstVal);
					if (code != 2) {
						paraProps.setLocal(1510, code);
					}
					break;
				case 17:
					if ("true".equals(firstVal)) {
						paraProps.setLocal(1260, true);
					}
					break;
				case 18:
					if ("no-limit".equals(firstVal)) {
						paraProps.setLocal(1410, true);
					}
					break;
				case 19:
					if (target.getName() == null) {
						// Only a target without a name sets the document-wide default tab stop
						// distance.
						ctx.getDocument().getDisplaySettings().defaultTabStop = LengthUnits.parseIntLength(firstVal);
					}
					break;
				case 20:
					// Any value other than "none" turns on the shadow flag that applyBorders later
					// sets on every border it creates.
					hasBorder = !"none".equals(firstVal);
					break;
				case 21:
					widow = firstInt;
					break;
				case 22:
					orphan = firstInt;
					break;
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
					ctx.warnImportCurrentTag(256, false, "style:paragraph-properties");
					break;
				default:
					ctx.warnUnexpectedTag("style:paragraph-properties", xml.getLocalName());
					break;
				}
			}
		}
		// Applied after the loop because text-align-last may come before text-align and only takes
		// effect together with it.
		applyAlignment(ctx, paraProps, align, alignLast);
		applyDocumentFlags(ctx.getDocument().getDisplaySettings(), target, paraProps, widow, orphan);
		applyBorders(paraProps, target, hasBorder);
	}

	private static void applyTbRlMode(BreakStyleTarget target, String mode) {
		MarginStyle master;
		// Acts only when the target has a MarginStyle ancestor and the mode is exactly tb-rl; that
		// ancestor's property source is created on first use before key 136 is set.
		if ((master = NodeUtils.findAncestor(target, MarginStyle.class)) != null && "tb-rl".equals(mode)) {
			if (master.getProperties() == null) {
				master.setProperties(new PropertySource());
			}
			master.getProperties().setLocal(136, 3);
		}
	}

	private static void applyTextIndent(OdfReaderContext ctx, ParagraphAttrCollection paraProps, String firstVal) {
		if (firstVal.endsWith("%")) {
			ctx.warnImportAttributeValue(256, "style:paragraph-properties", "fo:text-indent", "percent");
		}
		// A percent value is reported but still handed to parseIntLength; the result is stored
		// through setRightIndent.
		paraProps.setRightIndent(LengthUnits.parseIntLength(firstVal));
	}

	private static String applyTextAlignLast(OdfReaderContext ctx, String alignLast, String firstVal) {
		if (!"justify".equals(alignLast)) {
			ctx.warnImportAttributeValue(256, "style:paragraph-properties", "fo:text-align-last", firstVal);
		}
		alignLast = firstVal;
		return alignLast;
	}

	private static void applyLineSpacing(ParagraphAttrCollection paraProps, String firstVal) {
		if ("normal".equals(firstVal)) {
			return;
		}
		paraProps.setLineSpacingValue(FieldUtils.parseMeasure(firstVal));
		int rule;
		// Example: "150%" stores rule 2 with the value from parseMeasure, while "0.5cm" stores
		// rule 1.
		if (firstVal.endsWith("%")) {
			rule = 2;
		} else {
			rule = 1;
		}
		paraProps.setLineSpacingRule(rule);
	}

	private static void applyWritingMode(OdfReaderContext ctx, ParagraphAttrCollection paraProps, String firstVal) {
		// Right-to-left and left-to-right values set key 1560 to true or false; the vertical
		// values only warn, and any other value leaves 1560 unset.
		if ("rl-tb".equals(firstVal) || "rl".equals(firstVal)) {
			paraProps.setLocal(1560, true);
		}
		if ("lr-tb".equals(firstVal) || "lr".equals(firstVal)) {
			paraProps.setLocal(1560, false);
		}
		if (("tb".equals(firstVal) || "page".equals(firstVal) || "tb-rl".equals(firstVal) || "tb-lr".equals(firstVal))) {
			ctx.warnImportAttributeValue(256, "style:paragraph-properties", "style:writing-mode", firstVal);
		}
	}

	private static void applyAlignment(OdfReaderContext ctx, ParagraphAttrCollection paraProps, String align, String alignLast) {
		// Without text-align the collected text-align-last is ignored entirely.
		if (align == null) {
			return;
		}
		if ("start".equals(align)) {
			ctx.warnImportAttributeValue(256, "style:paragraph-properties", "fo:text-align", align);
		}
		paraProps.setAlignment(OdfValueMapper.textAlignCode(align));
		if ("justify".equals(alignLast)) {
			paraProps.setLocal(1020, 4);
		}
	}

	private static void applyDocumentFlags(DocumentSettings settings, BreakStyleTarget target, ParagraphAttrCollection paraProps,
			int widow, int orphan) {
		// A named style other than Standard sets key 1470 only when widows and orphans are both
		// exactly 2. An unnamed or Standard style turns document widow control on for 2 and 2 and
		// leaves it unchanged for values such as 3 and 2. It turns widow control off when either
		// value is below 2, including an absent attribute that stayed 0.
		boolean hasBoth = widow == 2 && orphan == 2;
		if (target.getName() != null && !"Standard".equals(target.getName())) {
			if (hasBoth) {
				paraProps.setLocal(1470, true);
			}
		} else if (widow >= 2 && orphan >= 2) {
			if (hasBoth) {
				settings.widowControl = true;
			}
		} else {
			settings.widowControl = false;
		}
	}

	private static void applyBorders(ParaAttrSource paraSource, BreakStyleTarget target, boolean hasBorder) {
		CellBorderSet borders = target.getBorders();
		PageMargins margins = target.getMargins();
		StyleContext ctx = target.getStyleContext();

		// Top and bottom take their second-id value from the auto-style first and second values,
		// left and right from the style first and second values.
		applyBorderSide(paraSource, 1350, 1200, borders.getTop(), margins.getTopMargin(), ctx.getAutoStyles().getFirstValue(),
				ctx.getAutoStyles().hasFirstValue(), hasBorder);

		applyBorderSide(paraSource, 1370, 1220, borders.getBottom(), margins.getBottomMargin(),
				ctx.getAutoStyles().getSecondValue(), ctx.getAutoStyles().hasSecondValue(), hasBorder);

		applyBorderSide(paraSource, 1360, 1160, borders.getLeft(), margins.getLeftMargin(), ctx.getStyles().getFirstValue(),
				ctx.getStyles().hasFirstValue(), hasBorder);

		applyBorderSide(paraSource, 1380, 1150, borders.getRight(), margins.getRightMargin(), ctx.getStyles().getSecondValue(),
				ctx.getStyles().hasSecondValue(), hasBorder);
	}

	private static void applyBorderSide(ParaAttrSource source, int borderId, int spaceId, BorderParser parser, double margin,
			double margin2, boolean hasValue, boolean hasBorder) {
		// A border is written when a border was parsed or the padding is non-zero, so a side with
		// neither gets none; the second id is written only when its value was set, converted with
		// toTwips.
		if (parser != null || !DoubleUtil.isZero(margin)) {
			source.setParaAttr(borderId, createBorder(parser, margin, hasBorder));
		}
		if (hasValue) {
			source.setParaAttr(spaceId, NodeUtils.toTwips(margin2));
		}
	}

	private static Border createBorder(BorderParser parser, double margin, boolean hasBorder) {
		Border border = BorderParser.toBorder(parser, margin, false);
		border.setShadow(hasBorder);
		return border;
	}

	private static void parseChildren(OdfReaderContext ctx, BreakStyleTarget target, ParagraphAttrCollection paraProps) {
		ReaderCursor xml = ctx.getXmlReader();
		// Any child other than tab-stops and drop-cap is skipped whole, so the cursor moves on to
		// the element's next child.
		while (xml.moveToNextChild("paragraph-properties")) {
			switch (PARAGRAPH_KEYWORDS.indexOf(xml.getLocalName())) {
			case 37:
				paraProps.setLocal(1140, parseTabStops(ctx, target));
				break;
			case 38:
				parseDropCap(ctx, paraProps, target);
				break;
			default:
				xml.skip();
				break;
			}
		}
	}

	private static TabStopCollection parseTabStops(OdfReaderContext ctx, BreakStyleTarget target) {
		TabStopCollection tabs = new TabStopCollection();
		ReaderCursor xml = ctx.getXmlReader();
		while (xml.moveToNextChild("tab-stops")) {
			if ("tab-stop".equals(xml.getLocalName())) {
				// The inherited indent is looked up again for each tab stop and added to its
				// position.
				tabs.add(parseTabStop(ctx, resolveInheritedIndent(ctx.getStyleTable(), target)));
			} else {
				xml.skip();
			}
		}
		return tabs;
	}

	private static TabStop parseTabStop(OdfReaderContext ctx, double leftMargin) {
		TabStop tab = new TabStop();
		ReaderCursor xml = ctx.getXmlReader();
		String posValue = "";
		String leaderStyle = "";
		String leaderChar = "";

		while (xml.moveToNextAttribute()) {
			String attrValue = xml.getValue();
			switch (PARAGRAPH_KEYWORDS.indexOf(xml.getLocalName())) {
			case 39:
				posValue = attrValue;
				break;
			case 40:
				leaderStyle = attrValue;
				break;
			case 41:
				leaderChar = attrValue;
				break;
			case 42:
				// Example: a position that parseIntLength reads as 1000, with an inherited indent
				// that toTwips turns into 200, is stored as 1200.
				tab.setPositionTwips(LengthUnits.parseIntLength(attrValue) + NodeUtils.toTwips(leftMargin));
				break;
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
				ctx.warnImportCurrentTag(256, false, "style:tab-stop");
				break;
			default:
				ctx.warnUnexpectedTag("style:tab-stop", xml.getLocalName());
				break;
			}
		}
		// A leader is set only when leader-style or leader-text was given; the alignment is always
		// set, from an empty string when no type attribute came.
		if (StringUtil2.isNotEmpty(leaderStyle) || StringUtil2.isNotEmpty(leaderChar)) {
			tab.setLeader(OdfValueMapper.numberSeparatorCode(leaderStyle, leaderChar));
		}
		tab.setAlignment(OdfValueMapper.tabAlignmentCode(posValue));
		return tab;
	}

	private static void parseDropCap(OdfReaderContext ctx, ParagraphAttrCollection paraProps, BreakStyleTarget target) {
		ReaderCursor xml = ctx.getXmlReader();
		while (xml.moveToNextAttribute()) {
			switch (PARAGRAPH_KEYWORDS.indexOf(xml.getLocalName())) {
			case 48:
				paraProps.setDropCapPosition(xml.getIntValue());
				break;
			case 49:
				paraProps.setLocal(1500, LengthUnits.parseIntLength(xml.getValue()));
				break;
			case 50:
				// A length of "word" marks a whole-word drop cap and leaves the line count alone;
				// any other value is read as the line count.
				if ("word".equals(xml.getValue())) {
					target.setDropCapWord(true);
				} else {
					target.setDropCapLines(xml.getIntValue());
				}
				break;
			case 51:
				ctx.warnImportCurrentTag(256, false, "style:drop-cap");
				break;
			default:
				ctx.warnUnexpectedTag("style:drop-cap", xml.getLocalName());
				break;
			}
		}
	}

	/**
	 * Returns the target's own first style value if it has one; otherwise it follows the parent
	 * style, looked up by name and family, recursively. When no style in the chain has the value,
	 * the unset first value of the last style reached is returned. That holds whether the chain
	 * ended at a style with no parent name or at a name the registry did not find.
	 */
	private static double resolveInheritedIndent(OdfStyleRegistry registry, BreakStyleTarget target) {
		double margin = target.getStyleContext().getStyles().getFirstValue();
		if (target.getStyleContext().getStyles().hasFirstValue()) {
			return margin;
		}
		if (!MessageFormatter.isNullOrEmpty(target.getParentStyleName())) {
			BreakStyleTarget parent = (BreakStyleTarget) registry.lookup(target.getParentStyleName(), target.getFamily());
			if (parent != null) {
				margin = resolveInheritedIndent(registry, parent);
			}
		}
		return margin;
	}

	private static final KeywordTable PARAGRAPH_KEYWORDS = new KeywordTable("auto-text-indent", "text-align-last",
			"text-align", "text-indent", "text-autospace", "page-number", "line-number", "number-lines", "master-page-name",
			"writing-mode", "line-height", "line-height-at-least", "keep-together", "keep-with-next", "background-color",
			"punctuation-wrap", "vertical-align", "snap-to-layout-grid", "hyphenation-ladder-count", "tab-stop-distance",
			"shadow", "widows", "orphans", "hyphenation-keep", "background-transparency", "border-line-width",
			"border-line-width-bottom", "border-line-width-left", "border-line-width-right", "border-line-width-top",
			"font-independent-line-spacing", "join-border", "justify-single-word", "line-break", "line-spacing",
			"register-true", "writing-mode-automatic", "tab-stops", "drop-cap", "type", "leader-style", "leader-text",
			"position", "char", "leader-type", "leader-text-style", "leader-width", "leader-color", "lines", "distance",
			"length", "style-name");

}
