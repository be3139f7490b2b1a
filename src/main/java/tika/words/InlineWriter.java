/*
 * Writes inline text runs as ODT inline XML. The same methods run in two modes of the shared
 * ExportContext: in text mode they only record styles through StyleTracker, and in drawing mode
 * they write elements through the context's XmlWriter2. writeInlineText is the main entry. It
 * first drops text with nothing to write. It then splits the rest at page, column and paragraph
 * breaks with BREAK_PATTERN, and splits each segment into words, space runs, tabs and line breaks
 * with SPECIAL_PATTERN. In drawing mode, TrackedChangesWriter wraps the output in change regions.
 */
package tika.words;

import java.util.Iterator;

/**
 * Helper class for handling export of inline elements (<text:span/>, <text:s/>, <text:tab/>, <text:line-break/>)
 * to ODT XML.
 */
final class InlineWriter
{
	/**
	 * Shared export state; every writing method branches on its text-mode or drawing-mode flag to
	 * choose between recording styles and writing XML.
	 */
	private ExportContext context;
	private StyleTracker styleWriter;
	/**
	 * Used only in writeBreakParagraphs, to visit the parent paragraph at each break that is not
	 * at a boundary.
	 */
	private ParagraphFrameWriter rubyHelper;
	
	InlineWriter(ExportContext context)
	{
		this.context = context;
		this.styleWriter = new StyleTracker(this.context);
		this.rubyHelper = new ParagraphFrameWriter(this.context);
	}

	/**
	 * Run property 885 must hold a MathFieldData or the cast throws. In text mode the ruby style
	 * is recorded. In drawing mode text:ruby is written, with the getDenominator() text as
	 * ruby-base and the getNumerator() text as ruby-text. Any other mode writes nothing.
	 */
	final void writeRuby(Run run)
	{
		MathFieldData rubyInfo = (MathFieldData)run.getRunPr().getProperty(885);

		if (this.context.isTextMode())
		{
			this.styleWriter.writeRubyStyle(run, rubyInfo);
		}
		else if (this.context.isDrawingMode())
		{
			XmlWriter2 writer = this.context.getXmlWriter();
			writer.startElement("text:ruby");
			writer.writeAttribute("text:style-name", this.styleWriter.nextRubyName());

			writer.startElement("text:ruby-base");
			writer.writeText(rubyInfo.getDenominator().getText());
			writer.endElementNamed("text:ruby-base");

			writer.startElement("text:ruby-text");
			writer.writeAttribute("text:style-name", this.styleWriter.nextTextName());
			writer.writeText(rubyInfo.getNumerator().getText());
			writer.endElementNamed("text:ruby-text");

			this.context.getXmlWriter().endElementNamed("text:ruby");
		}
	}

	/**
	 * Writes nothing inside a list item. Otherwise the text goes through writeSpecialChars,
	 * wrapped in a text:span only when needsSpan allows it, so the open and close calls always
	 * pair up.
	 */
	final void writeInline(Inline inline)
	{
		if (this.context.isInListItem())
		{
			return;
		}

		boolean needSpan;
		if(needSpan = needsSpan(inline))
		{
			openSpan();
		}

		writeSpecialChars(inline);

		if (needSpan)
		{
			closeSpan();
		}
	}

	/**
	 * A span is needed unless the parent paragraph is frame-only, or the context is inside both a
	 * group shape and a shape.
	 */
	private boolean needsSpan(Inline inline)
	{
		return !ParagraphFrameWriter.isFrameOnly(inline.getParentParagraph()) && 
			   (!(this.context.isInGroupShape() && this.context.isInShape()));
	}

	/**
	 * Opens the span with a style name from StyleTracker; closeSpan must follow once the content
	 * is written.
	 */
	final void openSpan()
	{
		XmlWriter2 writer = this.context.getXmlWriter();
		writer.startElement2("text:span");
		writer.writeOpenTagWithAttribute("text:style-name", this.styleWriter.nextTextName());
	}

	final void closeSpan()
	{
		this.context.getXmlWriter().endElement("text:span");
	}

	/**
	 * Returns 1 only when TrackedChangesWriter has written a change mark in place of the text;
	 * every other path, skipped text included, returns 0.
	 */
	final int writeInlineText(Inline inline) throws Exception
	{
		String text = inline.getText();
		boolean containsBreak = containsBreak(text);

		if (skipText(inline, text, containsBreak))
		{
			return 0;
		}

		// Inside a list item, text mode still records styles when the text holds a break, so that
		// writeBreakRuns can note paragraph properties.
		if (this.context.isTextMode() && (!this.context.isInListItem() || containsBreak) && needsSpan(inline))
		{
			if (containsBreak)
			{
				writeBreakRuns(inline);
			}
			else
			{
				this.styleWriter.writeInlineStyle(inline);
			}
		}
		else if (this.context.isDrawingMode())
		{
			TrackedChangesWriter changeMark = new TrackedChangesWriter(this.context);

			// Once a change mark is written, the content itself is not written.
			if (changeMark.writeChangeMarkIfNeeded(inline))
			{
				return 1;
			}

			// The change region encloses both the break path and the plain path.
			changeMark.startChangeRegion(inline);

			if (containsBreak)
			{
				writeBreakParagraphs(inline);
			}
			else
			{
				writeInline(inline);
			}

			changeMark.endChangeRegion(inline);
		}

		return 0;
	}

	/**
	 * Skips text containing the enquiry or start-of-text control characters. It also skips text
	 * with nothing writable (see isPlainText), and, in body mode, text whose paragraph is not a
	 * frame paragraph.
	 */
	private boolean skipText(Inline inline, String text, boolean containsBreak)
	{
		return tika.words.internal.MessageFormatter.containsChar(text, ControlChar.enquiry) || 
			   tika.words.internal.MessageFormatter.containsChar(text, ControlChar.startOfText) || 
			   isPlainText(text, containsBreak) ||
			   (!inline.getParentParagraph().isFrameParagraph() && this.context.isBodyMode());
	}

	private static boolean containsBreak(String text)
	{
		return text.indexOf(ControlChar.PAGE_BREAK) != -1 ||
			   text.indexOf(ControlChar.COLUMN_BREAK) != -1 ||
			   text.indexOf(ControlChar.PARAGRAPH_BREAK) != -1;
	}

	private void writeBreakRuns(Inline inline)
	{
		Paragraph paragraph = inline.getParentParagraph();

		// In BREAK_PATTERN, groups 1, 2 and 3 hold a page, column or paragraph break, and group 4
		// holds the text between breaks. hasTab, hasLineBreak and hasSpaces test groups 1, 2 and
		// 3. For "ab", then a page break, then "cd", the matches are "ab" (group 4), the break
		// (group 1, giving flags true,false) and "cd" (group 4).
		Iterator iterator = BREAK_PATTERN.matches(inline.getText()).iterator();
		while (iterator.hasNext())
		{
			tika.words.internal.RegexMatcher match = (tika.words.internal.RegexMatcher)iterator.next();
			tika.words.internal.MatchGroups groups = match.getGroups();

			if (hasBreakFlags(groups) && !isBoundaryChar(inline, match.getIndex()))
			{
				if (hasLineBreak(groups))
				{
					this.styleWriter.writeParagraphProperties(paragraph, false, true);
				}

				if (hasTab(groups))
				{
					this.styleWriter.writeParagraphProperties(paragraph, true, false);
				}

				if (hasSpaces(groups))
				{
					this.styleWriter.writeParagraphProperties(paragraph, false, false);
				}
			}

			// Each non-empty text segment records the inline style again, except inside a list
			// item.
			if (tika.words.internal.StringUtil.isNotEmpty(groups.getGroup(4).getValue()) && !this.context.isInListItem())
			{
				this.styleWriter.writeInlineStyle(inline);
			}
		}
	}

	private static boolean hasBreakFlags(tika.words.internal.MatchGroups groups)
	{
		return hasLineBreak(groups) || hasTab(groups) || hasSpaces(groups);
	}

	private static boolean hasSpaces(tika.words.internal.MatchGroups groups)
	{
		return tika.words.internal.StringUtil.isNotEmpty(groups.getGroup(3).getValue());
	}

	private static boolean hasTab(tika.words.internal.MatchGroups groups)
	{
		return tika.words.internal.StringUtil.isNotEmpty(groups.getGroup(1).getValue());
	}

	private static boolean hasLineBreak(tika.words.internal.MatchGroups groups)
	{
		return tika.words.internal.StringUtil.isNotEmpty(groups.getGroup(2).getValue());
	}

	private void writeBreakParagraphs(Inline inline) throws Exception
	{
		Paragraph paragraph = inline.getParentParagraph();
		// Works on deep clones of the parent section and paragraph. The cloned paragraph is added
		// to the cloned section's body and collects one cloned run per text segment.
		Section section = (Section)paragraph.getParentSection().deepClone(true);
		Paragraph newPara = (Paragraph)paragraph.deepClone(true);

		section.getBody().getParagraphs().add(newPara);

		Iterator iterator = BREAK_PATTERN.matches(inline.getText()).iterator();
		while (iterator.hasNext())
		{
			tika.words.internal.RegexMatcher match = (tika.words.internal.RegexMatcher)iterator.next();

			if (hasBreakFlags(match.getGroups()) && !isBoundaryChar(inline, match.getIndex()))
			{
				// A break that is not at a boundary makes the ParagraphFrameWriter visit the
				// original parent paragraph.
				this.rubyHelper.visitParagraph(paragraph);
			}

			String text = match.getGroups().getGroup(4).getValue();
			if (tika.words.internal.StringUtil.isNotEmpty(text))
			{
				// The inline must clone to a Run or the cast throws. Each clone is given only the
				// segment text before it is written.
				Run run = (Run)inline.deepClone(true);
				newPara.getRuns().add(run);

				run.setText(text);
				writeInline(run);
			}
		}
	}

	/**
	 * True for the last character of an inline with no next sibling, and for index 0 of a
	 * first-child inline. Because && binds tighter than ||, it is also true at any index when the
	 * context's previous sibling is a FieldStart or the inline's next sibling is a FieldEnd.
	 */
	private boolean isBoundaryChar(Inline inline, int index)
	{
		if (index == inline.getText().length() - 1 && inline.getNextSibling() == null)
		{
			return true;
		}

		if (index == 0 && inline.isFirstChild() || this.context.getPreviousSibling() instanceof FieldStart ||
			inline.getNextSibling() instanceof FieldEnd)
		{
			return true;
		}

		return false;
	}

	/**
	 * SPECIAL_PATTERN groups are 1 for a tab, 2 for a line break, 3 for a run of spaces and 5 for
	 * other text. For "a", two spaces, "b" and a TAB, the output is "a", <text:s text:c="2"/>,
	 * "b", <text:tab/>.
	 */
	private void writeSpecialChars(Inline inline)
	{
		XmlWriter2 writer = this.context.getXmlWriter();
		String text = normalizeControls(inline.getText());

		Iterator iterator = SPECIAL_PATTERN.matches(text).iterator();
		while (iterator.hasNext())
		{
			tika.words.internal.RegexMatcher match = (tika.words.internal.RegexMatcher)iterator.next();
			tika.words.internal.MatchGroups groups = match.getGroups();

			String word = groups.getGroup(5).getValue();
			if (tika.words.internal.StringUtil.isNotEmpty(word))
			{
				writer.writeText(word);
			}

			String spaces = groups.getGroup(3).getValue();
			if (tika.words.internal.StringUtil.isNotEmpty(spaces))
			{
				writeSpaces(spaces.length());
			}

			if (tika.words.internal.StringUtil.isNotEmpty(groups.getGroup(1).getValue()))
			{
				writeTab();
			}

			if (tika.words.internal.StringUtil.isNotEmpty(groups.getGroup(2).getValue()))
			{
				writer.writeRaw("<text:line-break/>");
			}
		}
	}

	private void writeTab()
	{
		this.context.getXmlWriter().writeRaw("<text:tab/>");
	}

	/**
	 * One space writes <text:s/> and n spaces write <text:s text:c="n"/>; a zero or negative count
	 * writes nothing.
	 */
	private void writeSpaces(int count)
	{
		if (count <= 0)
		{
			return;
		}

		this.context.getXmlWriter().writeRaw(count == 1 ? "<text:s/>" : tika.words.internal.MessageFormatter.format(
					"<text:s text:c=\"{0}\"/>", count));
	}

	/**
	 * Maps U+001E to the non-breaking hyphen U+2011 and U+001F to the soft hyphen U+00AD; a null
	 * text is returned unchanged.
	 */
	private static String normalizeControls(String text)
	{
		if (text != null)
		{
			text = tika.words.internal.MessageFormatter.replaceChar(
					tika.words.internal.MessageFormatter.replaceChar(text, '\u001e', '\u2011'),
					'\u001f', '\u00ad');
		}

		return text;
	}

	/**
	 * True when the text has nothing to write: it is empty once invalid XML characters are
	 * removed, and it holds no page, column or paragraph break, no line break and no tab.
	 */
	private boolean isPlainText(String text, boolean containsBreak)
	{
		return !tika.words.internal.StringUtil.isNotEmpty(this.context.getXmlWriter().removeInvalidChars(text)) && 
			   !containsBreak && 
			   text.indexOf(ControlChar.LINE_BREAK) == -1 && 
			   text.indexOf(ControlChar.TAB) == -1;
	}

	/**
	 * The last alternative matches a run of characters other than the three breaks, and that run
	 * may be empty.
	 */
	private static tika.words.internal.RegexPattern BREAK_PATTERN = new tika.words.internal.RegexPattern(
			"(" + ControlChar.PAGE_BREAK + ")|(" + ControlChar.COLUMN_BREAK + ")|(" + 
			ControlChar.PARAGRAPH_BREAK + ")|([^" + ControlChar.PAGE_BREAK + 
			ControlChar.COLUMN_BREAK + ControlChar.PARAGRAPH_BREAK + "]*)", 0);

	/**
	 * Group 4 is the single space nested inside group 3, so ordinary text is captured by group 5.
	 */
	private static tika.words.internal.RegexPattern SPECIAL_PATTERN = new tika.words.internal.RegexPattern(
			"(" + ControlChar.TAB + ")|(" + ControlChar.LINE_BREAK + ")|((" + 
			ControlChar.space + "){1,})|([^" + 
			ControlChar.TAB + ControlChar.space + 
			ControlChar.LINE_BREAK + "]*)", 0);
}
