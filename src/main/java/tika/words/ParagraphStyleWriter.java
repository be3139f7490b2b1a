package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.Ref;

final class ParagraphStyleWriter
{
	ParagraphStyleWriter(ExportContext context)
	{
		m_context = context;
		m_inTable = false;
		m_inTextBox = false;
	}

	final void write(ParaAttrSource attrSource, FillSource attrs, boolean inlineOnly)
	{
		XmlWriter2 writer = m_context.getXmlWriter();
		// The properties are built fresh for every call, while m_inTable and m_inTextBox carry
		// over between calls.
		m_properties = new ParagraphProperties4();
		collectProperties(attrSource, attrs, inlineOnly);

		// A revision gets a second collection pass over the same m_properties, so its format
		// attributes are added to, or overwrite, the values from the first pass. The property
		// count keeps accumulating across both passes.
		if (m_properties.getRevision() != null)
			collectProperties(attrSource, m_properties.getRevision().getFormatAttrs(), inlineOnly);

		boolean isNormalStyle = isNormalStyle(attrSource);

		// outlineLevel works as a net count of properties that will actually produce output.
		// Handlers raise it and lower it again when they end up writing nothing.
		boolean htmlContent = hasParagraphProperties(inlineOnly, isNormalStyle);
		if (htmlContent)
			writeParagraphProperties(attrSource, inlineOnly, writer, isNormalStyle);

		// Tab stops might require the paragraph-properties node to be written too if other values have not done that yet.
		boolean tabStopsWritten = writeTabStops(attrSource, htmlContent);

		// The paragraph-properties element is closed only here. writeParagraphProperties opens it
		// without closing it, and writeTabStops may open it but closes only the tab-stops child.
		// writeDropCap returns its input unchanged when it writes nothing, so exactly one end tag
		// follows whenever one of the three steps opened the element.
		if (writeDropCap(attrSource, tabStopsWritten || htmlContent))
			writer.writeEndElement("style:paragraph-properties");
	}

	/**
	 * Checks whether the given source is in the Normal style while the document setting for it is on.
	 * Such paragraphs get additional properties (orphans, widows = '2').
	 */
	private boolean isNormalStyle(ParaAttrSource attrSource)
	{
		boolean isNormalStyle;
		Style style;
		isNormalStyle = m_context.getDocument().getThemeHolder().widowControl && (style = (Style)CollectionUtil.safeCast(attrSource, Style.class)) != null && (style.getStyleIdentifier() == 0 || "Standard".equals(style.getName()));
		return isNormalStyle;
	}

	private void writeParagraphProperties(ParaAttrSource attrSource, boolean inlineOnly, XmlWriter2 writer, boolean isNormalStyle)
	{
		writer.writeStartElement("style:paragraph-properties");
		writer.writeAttribute("style:text-autospace", m_properties.widows);
		writer.writeAttribute("fo:text-align", m_properties.textAlign);
		writer.writeAttribute("fo:text-align-last", m_properties.textIndent);
		writeBreakBefore(attrSource, writer);
		writer.writeAttribute("fo:background-color", m_properties.getBackgroundColor());
		writer.writeAttribute("fo:text-indent", m_properties.leaderColor);
		writeLineHeight(writer);
		writeBorders();
		writer.writeAttribute("fo:keep-with-next", m_properties.backgroundColor2);
		writer.writeAttribute("fo:keep-together", m_properties.verticalAlign);
		// Orphans and widows are written as fixed "2" values, never taken from the attributes.
		if (m_properties.pageGrid || isNormalStyle)
		{
			writer.writeAttribute("fo:orphans", "2");
			writer.writeAttribute("fo:widows", "2");
		}
		writer.writeAttribute("style:writing-mode", m_properties.getWritingModeValue());
		writer.writeAttribute("text:number-lines", m_properties.masterPageName);
		writer.writeAttribute("text:line-number", m_properties.dropCapStyle);
		writer.writeAttribute("style:snap-to-layout-grid", m_properties.hyphenationLadder);
		writer.writeAttribute("style:punctuation-wrap", m_properties.orphans);
		writer.writeAttribute("fo:hyphenation-ladder-count", m_properties.shadow2);
		writer.writeAttribute("style:vertical-align", m_properties.getStyleVerticalAlign());
		int defaultTabStopDistance = m_context.getDocument().getThemeHolder().defaultTabStop;
		if (inlineOnly && defaultTabStopDistance != 0 && defaultTabStopDistance != 1134) // Not written for 0 and 1134 twips (2 cm).
			writer.writeAttribute("style:tab-stop-distance", m_context.formatMeasure(defaultTabStopDistance));
		writer.writeAttribute("style:page-number", m_properties.joinBorder);
	}

	private void writeBorders()
	{
		BorderGroup borderGroup = m_properties.getBorders();
		// Uniform widths produce a single fo:padding from the first border. Otherwise writePadding
		// emits a padding attribute per side.
		if (borderGroup.hasUniformWidths())
		{
			Border border = borderGroup.getFirstBorder();
			if (border != null)
				m_context.getXmlWriter().writeAttribute("fo:padding", m_context.formatMeasure(CollectionUtil.toTwips(border.getDistanceRaw())));
		}

		// Each side writes padding, border, margin and double width, in the order top, bottom,
		// left, right.
		writeBorder("top");
		writeBorder("bottom");
		writeBorder("left");
		writeBorder("right");

		m_context.writeShadow(borderGroup);
	}

	/**
	 * Write single border: its style and padding
	 */
	private void writeBorder(String side)
	{
		writePadding(side);
		writeBorderStyle(side);

		writeMargin(side);

		m_context.writeDoubleBorderWidth(m_properties.getBorders(), side);
	}

	private void writeBorderStyle(String side)
	{
		Border border = m_properties.getBorders().getBorder(side);
		String borderStyle;
		if (border != null)
		{
			// A border that is present but not visible is written as "none". A missing border
			// writes no attribute.
			borderStyle = (BorderGroup.isBorderVisible(border)) ? m_context.formatBorder(border) : "none";
			m_context.getXmlWriter().writeAttribute(MessageFormatter.format("fo:border-{0}", side), borderStyle);
		}
	}

	private void writePadding(String side)
	{
		// If there are no uniform borders then surround with per-side padding attributes.
		if (m_properties.getBorders().hasUniformWidths())
			return;

		// Take the padding of each border side.
		// <side> should be one of "top", "left", "bottom" or "right".
		Border border = m_properties.getBorders().getBorder(side);
		if (border != null)
		{
			String padding = m_context.formatMeasure(CollectionUtil.toTwips(border.getDistanceRaw()));
			m_context.getXmlWriter().writeAttribute(MessageFormatter.format("fo:padding-{0}", side), padding);
		}
	}

	private void writeMargin(String type)
	{
		m_context.getXmlWriter().writeAttribute(MessageFormatter.format("fo:margin-{0}", type), getMargin(type));
	}

	private String getMargin(String type)
	{
		int leftMargin = m_properties.getSideMargin(type);
		String margin = m_context.formatMeasure(leftMargin);
		return margin;
	}

	private void writeLineHeight(XmlWriter2 writer)
	{
		// Atleast line-height is written only when the line spacing rule is 0.
		writer.writeAttribute(m_properties.lineSpacingRule == 0 ? "style:line-height-at-least" : "fo:line-height", m_properties.writingMode);
	}

	private boolean hasParagraphProperties(boolean inlineOnly, boolean isNormalStyle)
	{
		// Table and text box context, the Normal style and inline-only output open the element
		// even when no property was counted.
		boolean htmlContent = m_properties.outlineLevel > 0 || m_inTable || m_inTextBox || m_properties.pageGrid || isNormalStyle || inlineOnly;
		return htmlContent;
	}

	/// <summary>
	/// Writes the "fo:break-before" attribute for the paragraph properties.
	/// </summary>
	private void writeBreakBefore(ParaAttrSource attrSource, XmlWriter2 writer)
	{
		Object attr;
		// Only paragraph sources look at the section attribute 2350. The cast requires that
		// attribute to be an Integer.
		boolean columnBreak = (attr = attrSource instanceof Paragraph ? m_context.getCurrentSection().getSectionProperties().getSectionAttr(2350) : null) != null && (Integer)attr > 0;
		// In a table, or in a text box without a column break, the value is forced to "page". In a
		// text box with a column break, "column" is used only if nothing is set. Otherwise the
		// value from attribute 1060 is kept.
		if (!(m_inTable || (m_inTextBox && !columnBreak)))
		{
			if (m_inTextBox && columnBreak && m_properties.lineHeightUnit == null)
				m_properties.lineHeightUnit = "column";
		}
		else
			m_properties.lineHeightUnit = "page";
		writer.writeAttribute("fo:break-before", m_properties.lineHeightUnit);
	}

	/**
	 * Tries to write drop cap, opening the paragraph properties if they are not opened. Returns true if this function wrote to paragraphProperties.
	 * 
	 * @param isPropOpen
	 *            Marks if paragraph property has been opened.
	 */
	private boolean writeDropCap(ParaAttrSource attrSource, boolean isPropOpen)
	{
		String dropCapStyle;
		// With neither lines nor distance set, nothing is written and the caller's open state is
		// passed back unchanged.
		if ((dropCapStyle = m_properties.leaderStyle) == null && m_properties.leaderText == null)
			return isPropOpen;

		if (!isPropOpen)
			m_context.getXmlWriter().writeStartElement("style:paragraph-properties");

		String dropCapLength = null;
		if (attrSource instanceof Paragraph)
		{
			Paragraph p = (Paragraph)attrSource;
			int totalLength = 0;
			for (Run run : (Iterable<Run>)p.getRuns())
				totalLength += run.getText().length();

			// The length counts the text of every run, with a minimum of 1. For example, runs "Ab"
			// and "c" give "3", and a paragraph with no text gives "1". Non-paragraph sources
			// leave the length null.
			dropCapLength =  Integer.toString(totalLength > 0 ? totalLength : 1);
		}

		m_context.getXmlWriter().writeEmptyElement("style:drop-cap",
			"style:lines", (dropCapStyle != null) ? dropCapStyle : "1",
			"style:distance", m_properties.leaderText,
			"style:length", dropCapLength);

		return true;
	}

	/**
	 * Tries to write Tab Stops. Returns true if tab stops were written, which leaves the paragraph properties element open. Can work with NULL as a Paragraph parameter.
	 * 
	 * @param isPropOpen
	 *            Marks if paragraph property has been opened.
	 */
	private boolean writeTabStops(ParaAttrSource attrSource, boolean isPropOpen)
	{
		TabStopCollection paraTabStops = new TabStopCollection();
		TabStopCollection styleTabStops = null;
		Paragraph paragraph;
		if ((paragraph = (Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class)) != null)
		{
			// Tab stops of the paragraph style and the absolute position tabs of the paragraph.
			styleTabStops = paragraph.getParaStyle(0).getParaAttrs().getTabStops();
			paraTabStops = collectTabStopsFromParagraph(paragraph);
		}
		if (paraTabStops.getCount() == 0)
			// Fall back to the tab stops collected from the attributes.
			paraTabStops = m_properties.tabStops;
		if (paraTabStops == null || paraTabStops.getCount() == 0)
			return false;

		// isPropClosed stays true until the first supported tab stop is written. Only then are the
		// paragraph-properties element (if needed) and the tab-stops element opened.
		boolean isPropClosed = true;
		int s = 0;
		// Compare two lists of tab stops (from paragraph and from the style) and merge them.
		// Note that both list are already sorted. This function won't work correctly if they are not.
		for (int p = 0; p < paraTabStops.getCount(); p++)
		{
			// Tab Stop from the paragraph.
			TabStop paraTab = paraTabStops.get(p);
			int paraTabPosTwips = paraTab.getPositionTwips();

			if (styleTabStops != null)
			{
				// Skip all tabs from paragraph style until reach paraTabStop.
				while (s < styleTabStops.getCount() && styleTabStops.get(s).getPositionTwips() <= paraTabPosTwips)
				{
					// Get tab stop from the paragraph style.
					TabStop styleTab = styleTabStops.get(s);

					// If the paragraph style has a tab stop at the same
					// position as our paragraph tab stop, we don't write it.
					if (styleTab.getPositionTwips() < paraTabPosTwips)
						isPropClosed = writeTabStop(styleTab, isPropClosed, isPropOpen);

					s++;
				}
			}

			isPropClosed = writeTabStop(paraTab, isPropClosed, isPropOpen);
		}

		// Add the rest of the tab stops from the style if there are any.
		while (styleTabStops != null && s < styleTabStops.getCount())
			isPropClosed = writeTabStop(styleTabStops.get(s++), isPropClosed, isPropOpen);

		// If every tab stop was skipped as unsupported, nothing was opened, and false leaves the
		// caller's open state unchanged.
		if (isPropClosed)
			return false;

		m_context.getXmlWriter().writeEndElement("style:tab-stops");
		return true;
	}

	/**
	 * Scans the given paragraph for absolute position tabs and converts them to regular tab stops.
	 */
	private static TabStopCollection collectTabStopsFromParagraph(Paragraph paragraph)
	{
		TabStopCollection tabs = new TabStopCollection();
		// Process all special chars that are Absolute Position Tabs.
		NodeCollection tabNodes = paragraph.getChildNodes(26, false);
		for (Object tabNodeObj : tabNodes)
		{
			SpecialChar tabNode = (SpecialChar)tabNodeObj;
			AbsolutePositionTab tab;
			if ((tab = (AbsolutePositionTab)CollectionUtil.safeCast(tabNode, AbsolutePositionTab.class)) != null && tab.getAlignment() != 0)
			{
				tabs.add(new TabStop(FieldUtils.tabPosition(paragraph, tab), FieldUtils.mapAlignment(tab.getAlignment()), FieldUtils.mapLeaderChar(tab.getLeaderValue())));
			}
		}
		return tabs;
	}

	/**
	 * Writes a single tab stop.
	 * 
	 * @param isPropOpen
	 *            True if the paragraph properties element is already open.
	 * @param isPropClosed
	 *            True if the tab-stops element has not been opened yet.
	 * @return False once the tab stop was written, else isPropClosed.
	 * @see #writeTabStops(ParaAttrSource, boolean)
	 */
	private boolean writeTabStop(TabStop tab, boolean isPropClosed, boolean isPropOpen)
	{
		XmlWriter2 writer = null;
		int tabAlignment;
		// An unsupported alignment is skipped before anything is opened, so it never leaves an
		// empty tab-stops element.
		if (ValueParser.tabAlignmentToString(tabAlignment = tab.getAlignment(), m_context.getWarningCallback()) == null) // These types of tabs are not supported by ODF format.
			return isPropClosed;

		writer = m_context.getXmlWriter();
		if (isPropClosed)
		{
			if (!isPropOpen)
				writer.writeStartElement("style:paragraph-properties");
			writer.writeStartElement("style:tab-stops");
		}
		// Positions are written relative to the inherited indent stored in lineHeight. For
		// example, a tab at 1440 twips with an indent of 720 is written as 720.
		writer.writeEmptyElement("style:tab-stop",
			"style:type", ValueParser.tabAlignmentToString(tabAlignment, m_context.getWarningCallback()),
			"style:leader-style", ValueParser.leaderToStyle(tab.getLeader()),
			"style:leader-text", ValueParser.leaderToText(tab.getLeader()),
			"style:char", tabAlignment == 3 ? "," : null,
			"style:position", m_context.formatMeasure(tab.getPositionTwips() - m_properties.lineHeight));
		return false;
	}

	/// <summary>
	/// Gets paragraph attributes.
	/// </summary>
	private void collectProperties(ParaAttrSource attrSource, FillSource attrs, boolean inlineOnly)
	{
		// Inherited indent; tab stop positions are written relative to it.
		m_properties.lineHeight = getInheritedIndent(attrSource);

		// Resolve attributes of built-in styles.
		attrs = resolveStyleAttributes(attrSource, attrs, inlineOnly);

		ParagraphFormat paraFormat = getParagraphFormat3(attrSource);

		// Each applied attribute counts as a property to write.
		for (int i = 0; i < attrs.getCount(); i++)
		{
			Object attrValue = attrs.getValueAt(i);
			if (attrValue == null)
				continue;
			int attr = attrs.getKeyAt(i);

			if (applyProperty(attrSource, attrs, inlineOnly, attr, attrValue))
				m_properties.outlineLevel++;
		}

		// Apply line and page numbering settings of the section.
		applyPageNumbering(attrSource);

		applyAlignment(attrSource, paraFormat);

		// This must run after the attribute loop because it reads keepTogether and keepNext, which
		// are set by attributes 1210 and 1230.
		applyAutoSpaceBefore(attrSource);
		applyAutoSpaceAfter(attrSource);

		// No spacing for text box paragraphs with frame height rule 2.
		if (isTextBoxParagraph((Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class)))
		{
			m_properties.setSpaceBefore(0);
			m_properties.setSpaceAfter(0);
		}
	}

	private boolean applyProperty(ParaAttrSource attrSource, FillSource attrs, boolean inlineOnly, int attr, Object attrValue)
	{
		// The chain short-circuits, so a key handled by an earlier method never reaches the later
		// ones. Keys that return false fall through to every remaining handler and then to the
		// switch.
		if (applyDirectProperty(attrSource, attr, attrValue) || applySpacingProperty(attrSource, inlineOnly, attr, attrValue) || applyValue(attr, attrValue) || applyLayoutProperty(attrs, attr, attrValue))
			return true;

		switch (attr)
		{
		// The following attributes are not exported and only reported.
		case 1022:
		case 1030:
		case 1070:
		case 1080:
		case 1100:
		case 1125:
		case 1145:
		case 1155:
		case 1165:
		case 1175:
		case 1205:
		case 1225:
		case 1250:
		case 1270:
		case 1390:
		case 1400:
		case 1440:
		case 1585:
		case 1590:
		case 1592:
		case 1593:
		case 1594:
		case 1595:
		case 1610:
		case 1620:
		case 1630:
		case 1640:
			m_context.warnFormatting(attr, "paragraph", true, false);
			break;

		case 1060:
			m_properties.lineHeightUnit = (boolean)attrValue ? "page" : "auto";
			return true;

		case 1130:
			applyNumberLines(attrValue);
			return true;

		case 1260:
			if ((boolean)attrValue)
			{
				m_properties.hyphenationLadder = "true";
				return true;
			}
			break;

		case 1470:
			if ((boolean)attrValue)
			{
				m_properties.pageGrid = true;
				return true;
			}
			break;

		case 1560:
			m_properties.setWritingModeValue((boolean)attrValue ? "rl-tb" : "lr-tb");
			return true;

		case 1580:
			m_context.warnFormatting(attr, "paragraph", false, true);
			break;

		case 10010:
			m_properties.setRevision((RevisionInfo)attrValue);
			break;
		}
		return false;
	}

	private boolean applyLayoutProperty(FillSource attrs, int attr, Object attrValue)
	{
		switch (attr)
		{
		case 1450:
			// Stores the lines value but returns false, so it is not counted.
			m_properties.leaderStyle = Integer.toString((Integer)attrValue);
			break;
		case 1460:
			m_properties.setBackgroundColor(FieldUtils.shadingToHex((Shading)attrValue));
			if (m_properties.getBackgroundColor() != null)
				return true;
			break;
		case 1500:
		{
			// The drop cap distance is only taken when the drop cap lines are set.
			if (attrs.containsKey(1450))
			{
				m_properties.leaderText = m_context.formatMeasure((Integer)attrValue);
			}
			break;
		}
		}
		return false;
	}

	private boolean applyValue(int attr, Object attrValue)
	{
		return m_properties.isBorderValid(attr, attrValue);
	}

	private boolean applyDirectProperty(ParaAttrSource attrSource, int attr, Object attrValue)
	{
		switch (attr)
		{
		case 1020:
			m_properties.suppressLineNumbers = true;
			m_properties.numberOfLines = (int)attrValue;
			return true;
		case 1150:
			applyIndent(attrSource, attrValue, 1150);
			break;
		case 1160:
			applyIndent(attrSource, attrValue, 1160);
			break;
		case 1170:
			applyFirstLineIndent(attrSource, attrValue);
			break;
		case 1510:
			m_properties.setTextFlow(ValueParser.textFlowToString((Integer)attrValue));
			break;
		default:
			return false;
		}
		return true;
	}

	private boolean applySpacingProperty(ParaAttrSource attrSource, boolean inlineOnly, int attr, Object attrValue)
	{
		// This check matches only the name "Normal", unlike isNormalStyle, which also accepts
		// identifier 0 or "Standard".
		boolean isNormalStyle = attrSource instanceof Style && "Normal".equals(((Style)attrSource).getName());
		switch (attr)
		{
		case 1040:
		{
			// The Ref carries the field to update, so one helper serves both attribute 1040 and
			// attribute 1050.
			Ref<String> ref = new Ref<>(m_properties.verticalAlign);
			applyKeepFlag(attrValue, isNormalStyle, ref);
			m_properties.verticalAlign = ref.get();
			break;
		}
		case 1050:
		{
			Ref<String> ref = new Ref<>(m_properties.backgroundColor2);
			applyKeepFlag(attrValue, isNormalStyle, ref);
			m_properties.backgroundColor2 = ref.get();
			break;
		}
		case 1220:
			// Skipped for inline-only output.
			if (inlineOnly)
				return false;

			applySpaceBeforeValue(attrSource, attrValue);
			break;
		case 1200:
			m_properties.setSpaceBefore((int)attrValue);
			break;
		case 1210:
			m_properties.keepTogether = (boolean)attrValue;
			return false;
		case 1230:
			m_properties.keepNext = (boolean)attrValue;
			return false;
		case 1650:
			applyLineSpacing(attrSource, attrValue);
			break;
		case 1140:
			applyTabStops(attrValue);
			break;
		case 1240:
			m_properties.widows = (boolean)attrValue ? "ideograph-alpha" : "none";
			break;
		// Only a false value is written. A true value is neither stored nor counted.
		case 1090:
			if ((boolean)attrValue)
				return false;
			m_properties.orphans = "simple";
			break;
		// Only a true value is written.
		case 1410:
			if (!(boolean)attrValue)
				return false;
			m_properties.shadow2 = "no-limit";
			break;
		default:
			return false;
		}
		return true;
	}

	private static boolean isTextBoxParagraph(Paragraph paragraph)
	{
		if (paragraph != null)
		{
			boolean isTextContainer = paragraph.getOutermostParentNode() instanceof Shape || ExportContext.isBodyParagraph(paragraph);
			if (isTextContainer)
			{
				ParagraphFormat paraFormat = paragraph.getParagraphFormat();
				if (paraFormat != null && paraFormat.getFrameHeightRule() == 2)
					return true;
			}
		}
		return false;
	}

	/**
	 * Applies automatic space before: none for a paragraph without a previous sibling, else 280.
	 */
	private void applyAutoSpaceBefore(ParaAttrSource attrSource)
	{
		// The Integer.MIN_VALUE marker stops the second pass for a revision from turning a "no
		// space" decision back into 280.
		if (!m_properties.keepTogether || m_properties.getSpaceBefore() == Integer.MIN_VALUE)
		{
			return;
		}

		Paragraph paragraph;
		if ((paragraph = (Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class)) != null && paragraph.getPreviousSiblingSkippingMarkers() == null)
		{
			// The first paragraph gets no automatic space, and its earlier count is taken back.
			// Any other paragraph, and any non-paragraph source, gets 280.
			m_properties.setSpaceBefore(Integer.MIN_VALUE);
			m_properties.outlineLevel--;
			return;
		}
		else
			m_properties.setSpaceBefore(280);
	}

	/**
	 * Applies automatic space after: none for a paragraph without a next sibling, else 280.
	 */
	private void applyAutoSpaceAfter(ParaAttrSource attrSource)
	{
		if (!m_properties.keepNext || m_properties.getSpaceAfter() == Integer.MIN_VALUE)
		{
			return;
		}

		Paragraph paragraph;
		if ((paragraph = (Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class)) != null && paragraph.getNextSiblingSkippingMarkers() == null)
		{
			m_properties.setSpaceAfter(Integer.MIN_VALUE);
			m_properties.outlineLevel--;
			return;
		}
		else
			m_properties.setSpaceAfter(280);
	}

	private static ParagraphFormat getParagraphFormat3(ParaAttrSource attrSource)
	{
		// Returns null for sources that are neither a Paragraph nor a Style. applyAlignment then
		// skips the justify check.
		if (attrSource instanceof Paragraph)
			return ((Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class)).getParagraphFormat();
		else if (attrSource instanceof Style)
			return ((Style)CollectionUtil.safeCast(attrSource, Style.class)).getParagraphFormat();
		else
			return null;
	}

	private void applyKeepFlag(Object attrValue, boolean isNormalStyle, Ref<String> verticalAlign)
	{
		// A true flag on a style named "Normal" is not written and is taken out of the count.
		if ((boolean)attrValue && !isNormalStyle)
		{
			verticalAlign.set("always");
		}
		else
		{
			m_properties.outlineLevel--;
		}
	}

	private void applyTabStops(Object attrValue)
	{
		if (attrValue != null && ((TabStopCollection)attrValue).getCount() != 0)
		{
			m_properties.tabStops = (TabStopCollection)attrValue;
		}
		// Tab stops are written separately and do not count as a property.
		m_properties.outlineLevel--;
	}

	private void applyLineSpacing(ParaAttrSource attrSource, Object attrValue)
	{
		IntPair2 spacing = (IntPair2)attrValue;
		// The rule is always stored because writeLineHeight picks the attribute name from it, even
		// when no value is kept.
		m_properties.lineSpacingRule = spacing.getRule();
		Paragraph paragraph = (Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class);
		Style style = (Style)CollectionUtil.safeCast(attrSource, Style.class);
		// Sources carrying attribute 1330 keep no spacing value, and their count is taken back.
		boolean isCellParagraph = paragraph != null ? paragraph.getParaAttrs().hasAttr(1330) : false;
		boolean isFrameParagraph = paragraph != null || style != null;

		if (!isCellParagraph && isFrameParagraph)
		{
			m_properties.writingMode = formatLineSpacing(spacing);
		}
		else
		{
			m_properties.outlineLevel--;
		}
	}

	private void applyFirstLineIndent(ParaAttrSource attrSource, Object attrValue)
	{
		Paragraph paragraph = (Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class);
		boolean isParagraphHeading = paragraph != null ? paragraph.getParaAttrs().getDirectAttr(1170) != null : false;
		// When paragraph is null, isParagraphHeading is already false, so the dereference is never
		// reached.
		isParagraphHeading = isParagraphHeading && !paragraph.getParagraphFormat().isHeading();
		// A negative indent of a list item is skipped unless set directly on a non-heading paragraph.
		if (paragraph != null && (int)attrValue < 0 && (paragraph.isListItem() && !isParagraphHeading))
		{
			m_properties.outlineLevel--;
		}
		else
		{
			m_properties.leaderColor = m_context.formatMeasure((int)attrValue);
		}
	}

	private void applyIndent(ParaAttrSource attrSource, Object attrValue, int attrKey)
	{
		Paragraph paragraph = (Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class);
		if (!hasDirectAttr(paragraph, attrKey))
		{
			m_properties.outlineLevel--;
		}
		else
		{
			setIndent(attrKey, (int)attrValue);
			markInCell(attrSource);
		}
	}

	private void setIndent(int attrKey, int indent)
	{
		switch (attrKey)
		{
		case 1150:
			m_properties.setRightIndent(indent);
			break;

		case 1160:
			m_properties.setLeftIndent(indent);
			break;

		default:
			// Only reachable if a key other than 1150 or 1160 is passed; applyDirectProperty
			// passes only those two.
			throw new IllegalStateException(MessageFormatter.format("Invalid indent key '{0}'.", attrKey));
		}
	}

	/**
	 * Returns the indent value inherited for the specified paragraph.
	 */
	private static int getInheritedIndent(ParaAttrSource paraAttrSource)
	{
		Object directIndentObj;
		// A directly set value takes precedence over any inherited or style value.
		if ((directIndentObj = paraAttrSource.getDirectParaAttr(1160)) != null)
			return (int)directIndentObj;
		else
		{
			Paragraph paragraph;
			Document document;
			if ((paragraph = (Paragraph)CollectionUtil.safeCast(paraAttrSource, Paragraph.class)) != null && (document = (Document)CollectionUtil.safeCast(paragraph.getDocument(), Document.class)) != null && document.getOriginalLoadFormat() == 60)
			{
				// Documents of load format 60 take the value from the paragraph style only.
				Object firstListLevelObj;
				// With load format 60, a style without the attribute yields 0. Inherited values
				// are not consulted.
				if ((firstListLevelObj = paragraph.getParaStyle(0).fetchAttr(1160, 0)) != null)
					return (int)firstListLevelObj;
			}
			else
			{
				Object firstLineIndObj;
				if ((firstLineIndObj = paraAttrSource.fetchInheritedParaAttr(1160)) != null)
					return (int)firstLineIndObj;
			}
		}

		return 0;
	}

	private static boolean hasDirectAttr(Paragraph paragraph, int key)
	{
		// A source that is not a paragraph, or a paragraph that is not a list item, always returns
		// true, so styles always write their indents.
		boolean result = true;
		boolean directAttr = (paragraph != null) ? paragraph.getParaAttrs().getDirectAttr(key) != null && !paragraph.getParagraphFormat().isHeading() : false;
		// For list items an indent set on the list level is not written
		// unless the paragraph sets it directly.
		if ((paragraph != null) && paragraph.isListItem())
		{
			boolean listDirectAttr = paragraph.getListLevel(false).getParaAttrs().getDirectAttr(key) != null;
			// For a list item, the indent is written when the list level does not set it or when
			// the paragraph sets it directly and is not a heading.
			result = !listDirectAttr || directAttr;
		}
		return result;
	}

	private void applyNumberLines(Object attrValue)
	{
		// False writes "true". True writes "false" only when the first section's attribute 2120 is
		// non-zero, and otherwise is taken out of the count.
		if (!(boolean)attrValue)
		{
			m_properties.masterPageName = "true";
			return;
		}

		Object lineNumberingObj;
		if ((lineNumberingObj = m_context.getDocument().getFirstSection().getSectionProperties().getSectionAttr(2120)) != null && (Integer)lineNumberingObj != 0)
		{
			m_properties.masterPageName = "false";
			return;
		}
		m_properties.outlineLevel--;
	}

	private void applySpaceBeforeValue(ParaAttrSource attrSource, Object attrValue)
	{
		Paragraph paragraph;
		if ((paragraph = (Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class)) != null)
		{
			Paragraph nextParagraph;
			if ((nextParagraph = (Paragraph)CollectionUtil.safeCast(paragraph.getNextSiblingSkippingMarkers(), Paragraph.class)) == null)
			{
				// The value of attribute 1220 is stored as space after, not space before.
				m_properties.setSpaceAfter((int)attrValue);
				markInCell(paragraph);
			}
			else
			{
				// Skipped when the next paragraph already has at least this spacing.
				Object nextSpacing;
				// The next paragraph's auto flag replaces its spacing with 280 only when attribute
				// 1200 is present.
				if ((nextSpacing = nextParagraph.getParaAttrs().get(1200)) != null && nextParagraph.getParaAttrs().getSpaceBeforeAuto())
					nextSpacing = 280;
				// For example, a value of 200 is skipped when the next paragraph has 240 and
				// written when it has 120. The last paragraph always gets the value.
				if (nextSpacing != null && (Integer)nextSpacing >= (Integer)attrValue)
				{
					m_properties.outlineLevel--;
					return;
				}
				m_properties.setSpaceAfter((int)attrValue);
				markInCell(paragraph);
			}
		}
		else
			m_properties.setSpaceAfter((int)attrValue);
	}

	private void markInCell(ParaAttrSource attrSource)
	{
		Paragraph paragraph;
		if ((paragraph = (Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class)) == null)
			return;

		if (paragraph.isInCell())
			m_context.setInCellSpacing(true);
	}

	private void applyPageNumbering(ParaAttrSource paraAttrSource)
	{
		Paragraph paragraph;
		if ((paragraph = (Paragraph)CollectionUtil.safeCast(paraAttrSource, Paragraph.class)) == null)
			return;

		Section section;
		SectionProperties sectionProps = (section = paragraph.getParentSection()).getSectionProperties();

		// Section-level numbering settings are applied only on the first paragraph of the section
		// body.
		if (paragraph == section.getBody().getFirstParagraph())
		{
			// Line numbering settings of the section apply from its first paragraph.
			Object titleHeader = sectionProps.getSectionAttr(2180);
			Object titleFooter = sectionProps.getSectionAttr(2110);

			if (titleFooter != null || titleHeader != null)
				m_properties.masterPageName = "true";
			// Check if we need to restart the page number and continue numbering from the specified number.
			if (sectionProps.getRestartPageNumbering() && !m_inTable && !m_inTextBox)
			{
				// Restarting page numbers counts as an extra property. It is suppressed inside
				// tables and text boxes.
				m_properties.joinBorder = NumberParser.formatInt(sectionProps.getPageStartingNumber());
				m_properties.outlineLevel++;
			}
		}

		// The hasText guard sets dropCapStyle and counts it once, even though this method runs
		// again for a revision.
		if ("true".equals(m_properties.masterPageName) && !StringUtil.hasText(m_properties.dropCapStyle))
		{
			Object RowsPerPageObj = sectionProps.getSectionAttr(2180);
			// Falls back to "1" when the section has no attribute 2180.
			m_properties.dropCapStyle = (RowsPerPageObj != null) ? NumberParser.formatInt((int)RowsPerPageObj) : "1";
			m_properties.outlineLevel++;
		}
	}

	/**
	 * Resolves the text alignment, taking the orientation and vertical alignment of a table cell into account.
	 */
	private void applyAlignment(ParaAttrSource attrSource, ParagraphFormat paraFormat)
	{
		Paragraph paragraph = (Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class);
		boolean SuppressLineNumbers = m_properties.suppressLineNumbers;
		int numberOfLines = m_properties.numberOfLines;

		int cellTextOrientation = 0;
		int cellVerticalAlignment = 0;
		if (paragraph != null)
		{
			if (paragraph.isInCell())
			{
				cellTextOrientation = paragraph.getParentCell().getCellAttrs().getOrientation();
				cellVerticalAlignment = paragraph.getParentCell().getCellAttrs().getVerticalAlignment();
			}
		}
		String textAlign = ValueParser.textAlignToString(SuppressLineNumbers, numberOfLines, cellTextOrientation, cellVerticalAlignment);
		if (StringUtil.hasText(textAlign))
		{
			m_properties.textAlign = textAlign;
		}
		// Attribute fo:text-align-last can be used with fo:text-align when it is set to "justify".
		if (paraFormat != null && numberOfLines == 4)
		{
			m_properties.textIndent = "justify";
		}
		// Attribute 1020 has already been counted by applyDirectProperty. Lowering the count when
		// no alignment results, and raising it only when 1020 was absent, leaves a net count of
		// one per alignment.
		if (!StringUtil.hasText(m_properties.textAlign) && SuppressLineNumbers)
		{
			m_properties.outlineLevel--;
		}
		if (StringUtil.hasText(m_properties.textAlign) && !SuppressLineNumbers)
		{
			m_properties.outlineLevel++;
		}

		applyMathAlignment(attrSource);
	}

	/**
	 * Aligns a paragraph holding an office math object after its justification when no alignment is set.
	 */
	private void applyMathAlignment(ParaAttrSource attrSource)
	{
		Paragraph paragraph = (Paragraph)CollectionUtil.safeCast(attrSource, Paragraph.class);
		// Only runs when no alignment was resolved. It defaults to "center", uses "left" for
		// justification 3 and "right" for 4, and counts once.
		if (!StringUtil.hasText(m_properties.textAlign) && paragraph != null)
		{
			Node firstChild;
			// Only the first child of type 35 is examined, and it is cast to OfficeMath.
			if ((firstChild = paragraph.getChild(35, 0, false)) == null)
				return;
			m_properties.textAlign = "center";
			Object mathAlignment;
			if ((mathAlignment = ((OfficeMath)firstChild).getMathObject().getMathAttr(15010)) != null)
			{
				int mathJustification = (int)mathAlignment;
				if (mathJustification == 3)
				{
					m_properties.textAlign = "left";
				}
				if (mathJustification == 4)
				{
					m_properties.textAlign = "right";
				}
			}
			m_properties.outlineLevel++;
		}
	}

	private FillSource resolveStyleAttributes(ParaAttrSource attrSource, FillSource attrs, boolean inlineOnly)
	{
		// For a built-in style, the attributes are copied onto the document default paragraph
		// attributes, and the loop sees that combined source.
		if (ExportContext.isBuiltinStyle(attrSource, inlineOnly))
		{
			StyleCollection styles = m_context.getDocument().getStyles();
			FillSource styleAttrs = styles.getDefaultParaAttrs().toFillSource();
			attrs.copyTo(styleAttrs);
			attrs = styleAttrs;
		}
		return attrs;
	}

	final void setInTextBox(boolean value)
	{
		m_inTextBox = value;
	}

	final void setInTable(boolean value)
	{
		m_inTable = value;
	}

	private String formatLineSpacing(IntPair2 spacing)
	{
		if (spacing.getRule() == 2)
		{
			// Convert to percent (lh/240).
			return MessageFormatter.format("{0}%", NumberParser.formatNumber(MathUtil2.round(spacing.getSpacingValue() / 240.0 * 100.0)));
		}
		else
			return m_context.formatMeasure(spacing.getSpacingValue());
	}

	private ExportContext m_context;
	private ParagraphProperties4 m_properties;
	private boolean m_inTextBox;
	private boolean m_inTable;
}
