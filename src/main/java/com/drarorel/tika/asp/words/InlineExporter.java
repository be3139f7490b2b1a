/*
 * Turns document runs into ODF text markup in two passes chosen by the shared OdtWriter context:
 * in text mode it only registers styles with a StyleTracker, while in draw mode it writes elements
 * through the context's XML writer. Text is split by two regular expressions, first on page,
 * column and paragraph breaks, then on tabs, line breaks and runs of spaces. Each piece becomes
 * plain text or an empty ODF element. Runs that contain breaks are exported again as cloned runs
 * on a copied paragraph, and breaks that are not at a run edge are handed to an
 * OdfParagraphVisitor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MatchGroups;
import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;

final class InlineExporter
{
    InlineExporter(OdtWriter context) throws Exception
    {
        mContext = context;
        mStyles = new StyleTracker(mContext);
        mParagraphHelper = new OdfParagraphVisitor(mContext);
    }

    /**
     * Exports ruby field.
     */
    final void exportRuby(Run run)
    {
        // The run must hold a FractionData under property key 885, since the draw branch reads its
        // denominator and numerator directly.
        FractionData rubyData = (FractionData) run.getRunProperties().get(885);

        if (mContext.isTextMode())
        {
            // In text mode only the ruby style is recorded and no markup is written.
            mStyles.writeRubyStyle(run, rubyData);
        }
        else if (mContext.isDrawMode())
        {
            OdfXmlWriter writer = mContext.getXmlWriter();

            // The denominator becomes the ruby-base text and the numerator the ruby-text
            // annotation, each element taking the next ruby or text style name from the tracker.
            writer.writeStartElement("text:ruby");
            writer.writeAttributeIfNotEmpty("text:style-name", mStyles.nextRubyName());
            writer.writeStartElement("text:ruby-base");

            writer.writeText(rubyData.getDenominator().getText());
            writer.closeElementNamed("text:ruby-base");
            writer.writeStartElement("text:ruby-text");
            writer.writeAttributeIfNotEmpty("text:style-name", mStyles.nextTextName());
            writer.writeText(rubyData.getNumerator().getText());
            writer.closeElementNamed("text:ruby-text");
            mContext.getXmlWriter().closeElementNamed("text:ruby");
        }
    }

    /**
     * Exports inline text to ODT.
     */
    final void exportInline(Inline inline)
    {
        // Nothing is written while the context reports exporting, so a caller in that state gets
        // neither a span nor text.
        if (mContext.isExporting())
        {
            return;
        }

        // The span is opened and closed around the text only when isSpanNeeded holds, so the open
        // and close tags always pair.
        boolean needSpan = isSpanNeeded(inline);

        if (needSpan)
        {
            openSpan();
        }

        exportPlainText(inline);

        if (needSpan)
        {
            closeSpan();
        }
    }

    private boolean isSpanNeeded(Inline inline)
    {
        // A span is used unless the parent paragraph is framed, or the context is both in a table
        // and in a frame; inside only a table, or only a frame, a span is still written.
        return !OdfParagraphVisitor.isFramed(inline.getParentParagraph()) && (!mContext.isInTable() || !mContext.isInFrame());
    }

    /**
     * Writes a text style within paragraphs.
     */
    final void openSpan()
    {
        // Opens text:span with the tracker's next text style name; closeSpan must follow once the
        // content is written.
        OdfXmlWriter writer = mContext.getXmlWriter();
        writer.writeStartTag("text:span");
        writer.writeOpenTag("text:style-name", mStyles.nextTextName());
    }

    final void closeSpan()
    {
        mContext.getXmlWriter().writeEndTag("text:span");
    }

    /**
     * Returns 1 only when, in draw mode, the revision writer reports that it wrote a marked
     * change; every other path, including skipped text, returns 0.
     */
    final int exportText(Inline inline) throws Exception
    {
        String inlineText = inline.getText();

        boolean hasBreak = hasBreak(inlineText);

        if (isSkippable(inline, inlineText, hasBreak))
        {
            return 0;
        }

        // In text mode, styles are registered only when the context is not exporting or the text
        // has breaks, and only where a span would be written; text with breaks is handled piece by
        // piece through exportBreaks.
        if (mContext.isTextMode() && (!mContext.isExporting() || (hasBreak)) && isSpanNeeded(inline))
        {
            if (hasBreak)
            {
                exportBreaks(inline);
            }
            else
            {
                mStyles.writeInlineStyle(inline);
            }
        }
        else if (mContext.isDrawMode())
        {
            // A marked change is written entirely by the revision writer; otherwise the content
            // sits between writeChangeStart and writeChangeEnd, so the revision markup brackets
            // the text.
            OdtRevisionWriter changeExporter = new OdtRevisionWriter(mContext);

            if (changeExporter.writeChangeIfMarked(inline))
            {
                return 1;
            }

            changeExporter.writeChangeStart(inline);

            // Text with breaks is exported as cloned runs, one for each text segment between
            // breaks, instead of as a single span.
            if (hasBreak)
            {
                exportInlineCopy(inline);
            }
            else
            {
                exportInline(inline);
            }

            changeExporter.writeChangeEnd(inline);
        }

        return 0;
    }

    private boolean isSkippable(Inline inline, String inlineText, boolean hasBreak)
    {
        // Text holding ENQUIRY or START_OF_TEXT control characters is dropped, and so is text that
        // escapes to nothing and has no break, line break or tab.
        if ((MessageFormatter.contains(inlineText, ControlChar.ENQUIRY))
                || (MessageFormatter.contains(inlineText, ControlChar.START_OF_TEXT))
                || (isPlainText(inlineText, hasBreak)))
        {
            return true;
        }

        // In header/footer mode, inlines of paragraphs outside headers and footers are skipped;
        // outside that mode this returns false.
        return !inline.getParentParagraph().isInHeaderFooter() && mContext.isHeaderOrFooterMode();
    }

    private static boolean hasBreak(String text)
    {
        // Page, column and paragraph break characters count here; line breaks and tabs do not.
        return (text.indexOf(ControlChar.PAGE_BREAK) != -1) || (text.indexOf(ControlChar.COLUMN_BREAK) != -1)
                || (text.indexOf(ControlChar.PARAGRAPH_BREAK) != -1);
    }

    private void exportBreaks(Inline inline)
    {
        Paragraph parentParagraph = inline.getParentParagraph();

        // Each breakPattern match is either one break character or a run of other characters; an
        // empty match leaves every group empty and does nothing. Example: "ab", a page break, then
        // "cd" gives "ab" in group 4, the page break in group 1, then "cd" in group 4.
        Matcher2 matcher = breakPattern.matchAll(inline.getText());

        Iterator iterator = matcher.iterator();
        while (iterator.hasNext())
        {
            RegexMatcher regexMatcher = (RegexMatcher) iterator.next();
            MatchGroups groups = regexMatcher.getGroups();

            // Against breakPattern, group 1 is a page break, group 2 a column break and group 3 a
            // paragraph break, so hasTab, hasLineBreak and hasSpace test those groups here; a
            // break at a run edge writes no header/footer paragraph.
            if (hasFormatting(groups))
            {
                if (!isEdgeChar(inline, regexMatcher.getIndex()))
                {
                    if (hasLineBreak(groups))
                    {
                        mStyles.writeHeaderFooterParagraph(parentParagraph, false, true);
                    }

                    if (hasTab(groups))
                    {
                        mStyles.writeHeaderFooterParagraph(parentParagraph, true, false);
                    }

                    if (hasSpace(groups))
                    {
                        mStyles.writeHeaderFooterParagraph(parentParagraph, false, false);
                    }
                }
            }

            // Each non-break text segment registers the run's inline style again, unless the
            // context is exporting.
            if (StringUtil2.isNotEmpty(groups.getGroup(4).getValue()))
            {
                if (!mContext.isExporting())
                {
                    mStyles.writeInlineStyle(inline);
                }
            }
        }
    }
    private static boolean hasFormatting(MatchGroups groups)
    {
        return hasLineBreak(groups) || hasTab(groups) || hasSpace(groups);
    }
    private static boolean hasSpace(MatchGroups groups)
    {
        return StringUtil2.isNotEmpty(groups.getGroup(3).getValue());
    }
    private static boolean hasTab(MatchGroups groups)
    {
        return StringUtil2.isNotEmpty(groups.getGroup(1).getValue());
    }
    private static boolean hasLineBreak(MatchGroups groups)
    {
        return StringUtil2.isNotEmpty(groups.getGroup(2).getValue());
    }
    private void exportInlineCopy(Inline inline) throws Exception
    {
        Paragraph srcPara = inline.getParentParagraph();

        // The section and the paragraph are deep-cloned so segment runs can be given parents
        // without changing the source tree; the copied paragraph is appended to the cloned
        // section's body to complete that parent chain.
        Section copySection = (Section) srcPara.getParentSection().deepClone(true);
        Paragraph copyPara = (Paragraph) srcPara.deepClone(true);

        copySection.getBody().getParagraphs().add(copyPara);

        Iterator iterator = breakPattern.matchAll(inline.getText()).iterator();

        while (iterator.hasNext())
        {
            RegexMatcher regexMatcher = (RegexMatcher) iterator.next();

            if (hasFormatting(regexMatcher.getGroups()))
            {
                // A break that is not at a run edge makes the visitor process the source
                // paragraph, not the copy.
                if (!isEdgeChar(inline, regexMatcher.getIndex()))
                {
                    mParagraphHelper.processParagraph(srcPara);
                }
            }

            String text = regexMatcher.getGroups().getGroup(4).getValue();

            if (StringUtil2.isNotEmpty(text))
            {
                // Each segment becomes a clone of the run holding just that text, so the inline
                // must be a Run for this cast. The clone is appended to copyPara before
                // exportInline, which gives it a parent paragraph and its own span.
                Run inlineCopy = (Run) inline.deepClone(true);
                copyPara.getRuns().add(inlineCopy);
                inlineCopy.setText(text);
                exportInline(inlineCopy);
            }
        }
    }
    private boolean isEdgeChar(Inline inline, int charPosition)
    {
        // Last character of an inline that has no next sibling.
        if ((charPosition == inline.getText().length() - 1) && inline.getNextSibling() == null)
        {
            return true;
        }

        // Because && binds tighter than ||, position 0 counts only for a first child, while a
        // FieldStart as the context's previous sibling, or a FieldEnd after the inline, makes any
        // position an edge.
        if ((charPosition == 0) && inline.isFirstChild() || (mContext.getPreviousSibling() instanceof FieldStart)
                || (inline.getNextSibling() instanceof FieldEnd))
        {
            return true;
        }

        return false;
    }

    private void exportPlainText(Inline inline)
    {
        OdfXmlWriter writer = mContext.getXmlWriter();

        // Control characters 30 and 31 are replaced by a non-breaking hyphen and a soft hyphen.
        String text = escapeControlChars(inline.getText());

        // Each spanPattern match holds one piece: a tab in group 1, a line break in group 2, a run
        // of spaces in group 3 (group 4 is its last space) or other text in group 5. Only one of
        // these is non-empty per match. Example: "a  b" followed by a tab gives "a", <text:s
        // text:c="2"/>, "b" and <text:tab/>.
        Matcher2 matcher = spanPattern.matchAll(text);

        Iterator iterator = matcher.iterator();
        while (iterator.hasNext())
        {
            RegexMatcher spanRegexMatcher = (RegexMatcher) iterator.next();
            MatchGroups groups = spanRegexMatcher.getGroups();

            String plainText = groups.getGroup(5).getValue();

            if (StringUtil2.isNotEmpty(plainText))
            {
                writer.writeText(plainText);
            }

            String spaces = groups.getGroup(3).getValue();

            if (StringUtil2.isNotEmpty(spaces))
            {
                writeSpaces(spaces.length());
            }

            if (StringUtil2.isNotEmpty(groups.getGroup(1).getValue()))
            {
                writeTab();
            }

            if (StringUtil2.isNotEmpty(groups.getGroup(2).getValue()))
            {
                writer.writeRawString("<text:line-break/>");
            }
        }
    }

    private void writeTab()
    {
        mContext.getXmlWriter().writeRawString("<text:tab/>");
    }

    private void writeSpaces(int spaceCount)
    {
        // A count of zero or less writes nothing, one writes <text:s/>, and more go into text:c,
        // so 3 gives <text:s text:c="3"/>.
        if (spaceCount <= 0)
            return;

        mContext.getXmlWriter().writeRawString(spaceCount == 1 ? "<text:s/>"
                : MessageFormatter.format("<text:s text:c=\"{0}\"/>", Integer.valueOf(spaceCount)));
    }

    private static String escapeControlChars(String text)
    {
        // A null text passes through unchanged.
        if (text != null)
        {
            text = MessageFormatter.replace(text, '\u001e', '\u2011');
            text = MessageFormatter.replace(text, '\u001f', '\u00AD');
        }

        return text;
    }

    private boolean isPlainText(String inlineText, boolean hasBreak)
    {
        // True only for text that escapes to an empty string and holds no break, line break or
        // tab.
        return !StringUtil2.isNotEmpty(mContext.getXmlWriter().escapeXmlChars(inlineText)) && !hasBreak
                && ((inlineText.indexOf(ControlChar.LINE_BREAK) == -1)
                && (inlineText.indexOf(ControlChar.TAB) == -1));
    }

    private OdtWriter mContext;
    private StyleTracker mStyles;
    private OdfParagraphVisitor mParagraphHelper;

    /**
     * Groups 1 to 3 each match a single page, column or paragraph break character; group 4 matches
     * a possibly empty run of any other characters.
     */
    private static RegexPattern breakPattern = new RegexPattern("(" + ControlChar.PAGE_BREAK + ")|(" + ControlChar.COLUMN_BREAK + ")|("
            + ControlChar.PARAGRAPH_BREAK + ")|([^" + ControlChar.PAGE_BREAK + ControlChar.COLUMN_BREAK + ControlChar.PARAGRAPH_BREAK
            + "]*)", 0);
    /**
     * Group 3 takes one or more spaces at once, so writeSpaces gets the whole run's length; group
     * 5 takes a possibly empty run of anything except tab, space and line break.
     */
    private static RegexPattern spanPattern = new RegexPattern("(" + ControlChar.TAB + ")|(" + ControlChar.LINE_BREAK + ")|(("
            + ControlChar.SPACE + "){1,})|([^" + ControlChar.TAB + ControlChar.SPACE + ControlChar.LINE_BREAK + "]*)", 0);
}
