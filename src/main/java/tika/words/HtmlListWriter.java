/*
 * Exports list paragraphs as HTML ul/ol/li elements, keeping a stack of ListLevelState entries for
 * the lists that are open. writeListItem compares the paragraph's list level and list id with the
 * top of that stack, closes lists with endList and opens one with startList until they match, then
 * closes the previous li and opens a new one. writeParagraph writes the paragraph body and, where
 * the label is written as text, the label itself, with deleted and inserted labels wrapped in
 * revision marks. isListParagraph uses the export option and getLabelKind to decide which of the
 * two paths a paragraph takes. startList can add CSS counter rules for multi-level arabic formats,
 * and closeList pops every open list.
 */
package tika.words;

import tika.words.internal.DateTimeValue;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.ObjectStack;
import tika.words.internal.StringUtil;

/**
 * Write list html.
 */
final class HtmlListWriter extends ParagraphHandler2
{
    /**
     * Initializes a new instance of the HtmlListWriter class.
     */
    HtmlListWriter(HtmlSaveOptions options, BidiTracker paragraphWriter, ExportSession documentWriter,
                   ParagraphExporter runWriter, RunTextWriter cssWriter, RevisionWriter revisionWriter,
                   StyleSheetBuilder styleWriter, NavPointCollector shapeWriter,
                   RangeMarkerDispatcher imageWriter)
    {
        mOptions = options;
        mParagraphWriter = paragraphWriter;
        mDocumentWriter = documentWriter;
        mRunWriter = runWriter;
        mCssWriter = cssWriter;
        mRevisionWriter = revisionWriter;
        mStyleWriter = styleWriter;
        mShapeWriter = shapeWriter;
        // Starts empty, so currentListIndent and currentListId report -1 until the first startList
        // pushes a state.
        mListStack = new ObjectStack<ListLevelState>();
        mImageWriter = imageWriter;
    }

    private boolean hasListId(int listId)
    {
        // Checks every open level, not only the top one, so a paragraph whose list is anywhere in
        // the nesting counts as already listed.
        for (ListLevelState list : mListStack)
        {
            if (list.getListFormat().getListId() == listId)
                return true;
        }

        return false;
    }

    @Override
    final void openList()
    {
    }

    @Override
    final void closeList()
    {
        // Each endList closes the open li of the top list, if it has one, and then the list
        // element, so the HTML stays balanced as the stack unwinds.
        while (mListStack.size() > 0)
            endList();
    }

    /**
     * Write a list item.
     */
    @Override
    protected final void writeListItem(Paragraph paragraph, FrameProperties paraProps, int paraIndex) throws Exception
    {
        // Paragraph level minus the level of the top list; with no list open the top level is -1,
        // so a level-0 paragraph gives diff 1 and goes straight to startList below.
        int diff = paraProps.getListLevel() - currentListIndent();

        if (diff <= 0)
        {
            // Pops deeper lists: with open levels 0 and 1 and a paragraph at level 0, the level-1
            // list is closed and the level-0 list stays on top.
            while (currentListIndent() > paraProps.getListLevel())
                endList();

            // At the same level but under a different list id, the open list is swapped for a new
            // one; -1 means the stack is empty and there is nothing to close.
            if (paraProps.getListId() != currentListId())
            {
                if (currentListId() != -1)
                    endList();

                startList(paragraph, paraProps);
            }
        }

        // Recomputed because the branch above may have closed or opened lists; after a startList
        // there the difference is 0 and no second list is opened.
        diff = paraProps.getListLevel() - currentListIndent();

        // Only one list is opened per item, even when the level jumps by more than one, and its
        // state records the paragraph's own level, so a jump from 0 to 2 leaves a single nested
        // list at level 2.
        if (diff > 0)
            startList(paragraph, paraProps);

        currentList();

        // Closes the earlier li of the top list, which also closes a parent li whose nested lists
        // were just ended; a newly started list has counted no item yet, so nothing is closed for
        // it.
        closeListItem();

        mDocumentWriter.getHtmlWriter().openElement("li", 2);
        // Counting the item here is what later lets closeListItem and endList close this li.
        currentList().setNumber(currentList().getNumber() + 1);

        // The collector is optional; a null one skips the collect step.
        if (mShapeWriter != null)
            mShapeWriter.collect(paragraph, paraProps);

        mParagraphWriter.applyParagraphBidi(paragraph, paraProps);

        mDocumentWriter.getFormatWriter().writeListItemStyle(paragraph, paraProps, currentList().isLabelEmpty(),
                paraIndex, mOptions.getExportRoundtripInformation());

        // Writes the gap after the label with isImport true, so the roundtrip marker is always set
        // on it when roundtrip export is on.
        writeTrailingTabs(paragraph);

        // Tells isInParagraph that the last thing written was a list item.
        inParagraph = false;
    }

    /**
     * Write a normal paragraph.
     */
    @Override
    protected final void writeParagraph(Paragraph paragraph, FrameProperties paraProps, int paraIndex,
                                        boolean isListParagraph) throws Exception
    {
        mRunWriter.exportParagraph(paragraph, paraProps, paraIndex, isListParagraph);

        // Runs after the paragraph export, so whatever that export queued is dispatched before any
        // label is written.
        mImageWriter.dispatchAll();

        // forParagraph reads the revised label, so hasListLabel refers to the revised side.
        ListLabelInfo labelInfo = ListLabelInfo.forParagraph(paragraph);
        boolean hasListLabel = labelInfo.hasListLabel();

        // Add strings to the paragraph format (properties) to mark list items
        // for re-import.
        if (mOptions.getExportRoundtripInformation() && hasListLabel)
        {
            // Wraps the label in a span marked as imported; the span is closed at the end of this
            // method under the same condition.
            mDocumentWriter.getHtmlWriter().openElement("span", 0);

            PropertySet3 style = new PropertySet3();
            style.addDeclaration(new Property("-aw-import", ItemSink.IMPORTED));
            mDocumentWriter.getHtmlWriter().addStyle(style.toSheet());
        }

        // True only when the paragraph has both an original and a revised label and their strings
        // differ; then both the deleted and the inserted label are written.
        boolean labelDeleted = (paragraph.hasRevisedListLabel()
                                               && paragraph.hasOriginalListLabel()
                                               && !MessageFormatter.equalsOrdinal(
                paragraph.getListLabel().getRevisedLabelString(),
                paragraph.getListLabel().getOriginalLabelString()));
        double leadingIndent = 0.0;
        double trailingSpace = 0.0;
        boolean explicitIndent = false;

        // Writes the original label as deleted when the labels differ or when only the original
        // one exists, and remembers its trailing space and width.
        if (labelDeleted || (paragraph.hasOriginalListLabel() && !paragraph.hasRevisedListLabel()))
        {
            writeDeleteLabel(paragraph, labelDeleted);

            ParagraphIndent indent = ParagraphIndent.ofParagraphLevel(paragraph, 0);

            if (indent.getTrailingSpace() > 0)
                trailingSpace = indent.getTrailingSpace();

            leadingIndent = indent.getLabelWidth();
            explicitIndent = true;
        }

        // Writes the revised label as inserted when the labels differ or when only the revised one
        // exists.
        if (labelDeleted || (!paragraph.hasOriginalListLabel() && paragraph.hasRevisedListLabel()))
        {
            writeInsertLabel(paragraph, labelDeleted);
            trailingSpace = Math.max(trailingSpace, ParagraphIndent.ofParagraphLevel(paragraph, 1).getTrailingSpace());
            explicitIndent = true;
        }

        // Reached when neither label exists or both are equal; then the revised label, if any, is
        // written with no revision mark.
        if (!explicitIndent)
        {
            if (paragraph.hasRevisedListLabel())
            {
                labelInfo = ListLabelInfo.forParagraph(paragraph);

                Font font = labelInfo.getLabelFont();
                String labelString = labelInfo.getLabelString();

                writeLabel(paragraph, font, labelString);
            }

            trailingSpace = Math.max(trailingSpace, ParagraphIndent.ofParagraphLevel(paragraph, 1).getTrailingSpace());
        }

        // Both labels were written, so the gap after them shrinks by the original label's width,
        // e.g. 36 pt of trailing space minus a 12 pt label leaves 24 pt.
        if (labelDeleted)
            trailingSpace = trailingSpace - leadingIndent;

        // isImport is false here because the label was written as text.
        if (isListParagraph)
            writeIndent(paragraph, trailingSpace, false);

        // Add strings to the paragraph format (properties) to mark list items
        // for re-import.
        if (mOptions.getExportRoundtripInformation() && hasListLabel)
        {
            String tag = mDocumentWriter.getHtmlWriter().getCurrentNode().getName();
            mDocumentWriter.getHtmlWriter().closeNamedElement("span");
        }

        inParagraph = true;
    }

    /**
     * Returns true if the specified paragraph should be exported as an HTML list item.
     */
    @Override
    protected final boolean isListParagraph(Paragraph paragraph, FrameProperties paraProps)
    {
        // Paragraphs with a delete revision never go through the list item path.
        if (paragraph.isDeleteRevision())
            return false;

        int level = paraProps.getListLevel();
        int diff = level - currentListIndent();

        // Treated as first in a list when it goes deeper than the top level or its list id is not
        // on the stack; getLabelKind uses this for its start value check.
        boolean inList = diff > 0 || !hasListId(paraProps.getListId());
        int labelKind = getLabelKind(paragraph, inList);

        // Option 0 takes only kind 2, option 1 takes no paragraph, option 2 takes kinds 1 and 2;
        // any other option value also returns false.
        switch (mOptions.getExportListLabels())
        {
            case 0:
                return labelKind == 2;

            case 1:
                return false;

            case 2:
                return labelKind != 0;
        }

        return false;
    }

    /**
     * Start a list.
     */
    private void startList(Paragraph paragraph, FrameProperties paraProps) throws Exception
    {
        ListLabelInfo labelInfo = ListLabelInfo.forParagraph(paragraph);
        ListLevel level = labelInfo.getListLevel();

        // Bullet levels become ul and every other level ol.
        if (ParagraphCssUtils.isBulletList(level))
            mDocumentWriter.getHtmlWriter().openElement("ul", 0);
        else
        {
            mDocumentWriter.getHtmlWriter().openElement("ol", 0);

            int startIndex = labelInfo.getLabelValue();

            // A start attribute is added only when the first value is not 1 and no stylesheet is
            // linked, e.g. a label value of 3 gives start="3".
            if (startIndex != 1 && !mOptions.isCssStylesheetLinked()) // add start="" attribute
                mDocumentWriter.getHtmlWriter().addProperty("start", Integer.toString(startIndex));
        }

        // Do not add the list type if a picture bullet is used.
        if (!mOptions.isCssStylesheetLinked() && !level.hasPicture() && !mOptions.isHtml5Format())
        {
            // add type style
            ListMarkerType listStyle = ListMarkerType.fromListLevel(level);

            mDocumentWriter.getHtmlWriter().addProperty("type", listStyle.getCssType());
        }

        // The list format and level stored here are what currentListId and currentListIndent read
        // back.
        ListLevelState listState = new ListLevelState(paragraph.getListFormat(), paraProps.getListLevel());

        boolean sequentialLevel = isSequentialLevel(level);
        // Sequential levels show the numbers of their parent levels, so their label text is built
        // by CSS counters rather than by the list type.
        if (sequentialLevel)
        {
            // Counts only lists that get counter styles; the counter name uses the raw count,
            // while the class name may be changed by getUniqueName.
            mListCounter++;

            // Create a unique class name and a counter name for the list.
            String listStyleName = mStyleWriter.getUniqueName(
                    "awlist" + NumberParser.formatInteger(mListCounter));
            String counterName = "awlistcounter" + NumberParser.formatInteger(mListCounter);

            // Write styles to scope the counter within the list.
            PropertySet3 style = new PropertySet3();
            // Resets the counter to one less than the first value, so the first li increment shows
            // that value: a label value of 4 resets to 3 and the first item shows 4.
            style.addList("counter-reset", counterReset(counterName, labelInfo.getLabelValue()));
            // Hides the native marker so only the counter content is shown.
            style.addLiteral("list-style-type", "none");

            RuleGroup group = new RuleGroup(GlyfCompiler.classSelector(listStyleName), style);
            mStyleWriter.addRule(group);

            mDocumentWriter.getHtmlWriter().addProperty("class", listStyleName);

            // Write a style that applies to all li elements that match our list class.
            style = new PropertySet3();
            // Each li under this list class increments the counter and draws the label text built
            // by counterContent.
            style.addLiteral("counter-increment", counterName);
            style.addList("content",
                    counterContent(counterName, labelInfo.getListLevel().getNumberFormat(), labelInfo.getLabelString()));

            // Add a selector on li elements within the list class.
            ComplexSelector selector = GlyfCompiler.typeSelector("li").withAncestor(GlyfCompiler.classSelector(listStyleName));

            // Create a class for elements based on our style and previously created selector.
            group = new RuleGroup(selector, style);
            mStyleWriter.addRule(group);

            listState.setLabelText(counterName);
        }

        mDocumentWriter.getFormatWriter().writeListStyle(paragraph);

        // Pushed last, after the list element is open, so the top of the stack always matches the
        // innermost open list element.
        mListStack.push(listState);
    }

    private static RenderContext3 counterReset(String counterName, int labelValue)
    {
        // With a value of 1 or less only the counter name is written, so the counter restarts at
        // the CSS default of 0 and the first increment gives 1.
        RenderContext3 value = new RenderContext3();
        value.add(new ExpressionValue(counterName));

        if (labelValue > 1)
            value.add(new NumberValue(labelValue - 1));

        return value;
    }

    private static RenderContext3 counterContent(String counterName, String format, String labelString)
    {
        // Splits the format into the literal text after the last level placeholder and the literal
        // text between it and the placeholder before; with placeholders P0 and P1 in "P0.P1." the
        // suffix is "." and the prefix is ".", and the label "1.12." keeps "1", giving "1."
        // counter ".". When the format ends in a placeholder there is no suffix, so startSuffix
        // stays -1 and the prefix is empty.
        int startSuffix = -1;
        String suffix = "";
        for (int i = format.length() - 1; i >= 0 && !ListLevel.isControlChar(format.charAt(i)); --i)
        {
            startSuffix = i - 1;
            suffix = format.charAt(i) + suffix;
        }

        String prefix = "";
        for (int i = startSuffix - 1; i >= 0 && !ListLevel.isControlChar(format.charAt(i)); --i)
        {
            prefix = format.charAt(i) + prefix;
        }

        // Drops the suffix, the prefix and the digits of the current level's number (one character
        // when there is no prefix) from the rendered label; the prefix is added back below, ahead
        // of the counter.
        int numberStart = labelString.length() - suffix.length() - 1;
        while (!MessageFormatter.equalsOrdinal(prefix, "") && numberStart > 0
                && Character.isDigit(labelString.charAt(numberStart - 1)))
            numberStart--;
        labelString = labelString.substring(0, numberStart - prefix.length());

        RenderContext3 list = new RenderContext3();
        list.add(new QuotedString(labelString + prefix));
        list.add(new RevisionWriterHelper("counter", new ExpressionValue(counterName)));

        if (!MessageFormatter.equalsOrdinal(suffix, ""))
            list.add(new QuotedString(suffix));

        return list;
    }

    /**
     * Close a list.
     */
    private void endList()
    {
        int prevIndent = currentListIndent();

        // The open li of this list is closed first, so the element closed below is the ul or ol
        // itself.
        closeListItem();

        if (!"ol".equals(mDocumentWriter.getHtmlWriter().getCurrentNode().getName()))
        {
            String tag = mDocumentWriter.getHtmlWriter().getCurrentNode().getName();
        }

        mDocumentWriter.getHtmlWriter().closeElement();

        // Popping makes the parent list the current one, so its li is still open for the next
        // closeListItem.
        mListStack.pop();
    }

    /**
     * @param trailingSpace the width of the white space in pt.
     * @param isImport      specifies whether the trailing space follows a list item (true)
     *                      or a list label written as text (false).
     */
    private void writeIndent(Paragraph paragraph, double trailingSpace, boolean isImport)
    {
        // A zero or negative width writes nothing, not even the span.
        if (trailingSpace <= 0D)
            return;

        // Caps the width at 22 * 72 = 1584 pt.
        trailingSpace = MathUtil.clamp(trailingSpace, 0D, (double) 22 * 72);

        // Rounds the width to a count of spaces: 36 pt gives 0.6857 * 36 + 0.5 = 25.18, so 25
        // spaces, which the loop below writes as 24 non-breaking spaces and one plain space.
        int firstLineChars = (int) (0.68571428571428561D * trailingSpace + 0.5D);

        mDocumentWriter.getHtmlWriter().openElement("span", 0);

        PropertySet3 style = new PropertySet3();
        style.setFont(new LengthValue(7.0, 4), new QuotedString("Times New Roman"));

        // Mark the spaces that come after a list label for re-import.
        if (mOptions.getExportRoundtripInformation() && (isImport || (firstLineChars > 1)))
        {
            ItemSink nb = isImport ? ItemSink.IMPORTED : ItemSink.ADDED;
            style.addDeclaration(new Property("-aw-import", nb));
        }

        mDocumentWriter.getHtmlWriter().addStyle(style.toSheet());

        // Add an RTL direction marker.
        if (paragraph.getParagraphProperties().getBidi())
        {
            mDocumentWriter.getHtmlWriter().openElement("span", 0);
            mDocumentWriter.getHtmlWriter().addProperty("dir", "rtl");
            mDocumentWriter.getHtmlWriter().closeNamedElement("span");
        }

        // Pre-decrement writes one non-breaking space fewer than the count, since the plain space
        // below makes up the last one; a count of 1 writes only the plain space.
        while (--firstLineChars > 0)
        {
            mDocumentWriter.getHtmlWriter().addText("&#xa0;");
        }

        mDocumentWriter.getHtmlWriter().addEscapedText(" ");
        mDocumentWriter.getHtmlWriter().closeNamedElement("span");
    }

    private void writeDeleteLabel(Paragraph paragraph, boolean forceDeleteMark) throws Exception
    {
        // Level 0 selects the original side of the label.
        ListLabelInfo labelInfo = ListLabelInfo.forLevel(paragraph, 0);

        Font font = labelInfo.getLabelFont();

        // The delete mark comes from the paragraph break's delete revision first, then from the
        // paragraph revision, and only then from a forced mark with an empty author and date; with
        // none of these and no force, the label is written without a mark.
        if (paragraph.getBreakRunProperties().hasDeleteRevision())
        {
            mRevisionWriter.openDeleteRevision(true, mOptions.getExportRoundtripInformation(),
                    paragraph.getBreakRunProperties().getDeleteRevision().getAuthor(),
                    paragraph.getBreakRunProperties().getDeleteRevision().getRevisionDate(), false);
            mRevisionWriter.writeDeletedFont(font, paragraph.getBreakRunProperties().getDeleteRevision().getAuthor(),
                    forceDeleteMark);
        }
        else if (paragraph.getParagraphProperties().hasParagraphRevision())
        {
            mRevisionWriter.openDeleteRevision(true, mOptions.getExportRoundtripInformation(),
                    paragraph.getParagraphProperties().getParagraphRevision().getAuthor(),
                    paragraph.getParagraphProperties().getParagraphRevision().getRevisionDate(), false);
            mRevisionWriter.writeDeletedFont(font, paragraph.getParagraphProperties().getParagraphRevision().getAuthor(),
                    false);
        }
        else if (forceDeleteMark)
        {
            mRevisionWriter.openDeleteRevision(true, mOptions.getExportRoundtripInformation(), "",
                    DateTimeValue.EMPTY, true);
            mRevisionWriter.writeDeletedFont(font, "", true);
        }

        // closeRevisions runs even when no revision was opened above.
        writeLabel(paragraph, font, labelInfo.getLabelString());

        mRevisionWriter.closeRevisions();
    }

    private void writeInsertLabel(Paragraph paragraph, boolean forceInsertMark) throws Exception
    {
        // Level 1 selects the revised side of the label.
        ListLabelInfo labelInfo = ListLabelInfo.forLevel(paragraph, 1);

        Font font = labelInfo.getLabelFont();

        // The insert mark comes from the paragraph break's insert revision first, then from the
        // paragraph revision, and only then from a forced mark with an empty author and date.
        if (paragraph.getBreakRunProperties().hasInsertRevision())
        {
            mRevisionWriter.openInsertRevision(true, mOptions.getExportRoundtripInformation(),
                    paragraph.getBreakRunProperties().getInsertRevision().getAuthor(),
                    paragraph.getBreakRunProperties().getInsertRevision().getRevisionDate(), false);
            mRevisionWriter.writeInsertedFont(font, paragraph.getBreakRunProperties().getInsertRevision().getAuthor(),
                    false);
        }
        else if (paragraph.getParagraphProperties().hasParagraphRevision())
        {
            mRevisionWriter.openInsertRevision(true, mOptions.getExportRoundtripInformation(),
                    paragraph.getParagraphProperties().getParagraphRevision().getAuthor(),
                    paragraph.getParagraphProperties().getParagraphRevision().getRevisionDate(), false);
            mRevisionWriter.writeInsertedFont(font, paragraph.getParagraphProperties().getParagraphRevision().getAuthor(),
                    false);
        }
        else if (forceInsertMark)
        {
            mRevisionWriter.openInsertRevision(true, mOptions.getExportRoundtripInformation(), "",
                    DateTimeValue.EMPTY, true);
            mRevisionWriter.writeInsertedFont(font, "", true);
        }

        writeLabel(paragraph, font, labelInfo.getLabelString());

        mRevisionWriter.closeRevisions();
    }

    private void writeLabel(Paragraph paragraph, Font labelFont, String labelString) throws Exception
    {
        // Copies the paragraph's bidi setting onto the label font before the text is written.
        labelFont.setBidi(paragraph.getParagraphFormat().getBidi());

        if (mOptions.getCssStyleSheetType() == 0)
            mCssWriter.writeText(labelString, labelFont);
        else
        {
            PropertyCollection2 rpr = paragraph.getBreakRunProperties();

            // The paragraph break font is written around the label when the break run properties
            // are not of kind 10 or hold any of the keys in indentLevels.
            boolean writeFont = rpr.getPropertyKind() != 10 || rpr.hasAnyKey(indentLevels);

            if (writeFont)
            {
                mDocumentWriter.getHtmlWriter().openElement("span", 0);
                mDocumentWriter.getFormatWriter().writeFontStyle(paragraph.getParagraphBreakFont(), 3, 4, null);
            }

            mCssWriter.writeText(labelString, labelFont);

            if (writeFont)
            {
                String tag = mDocumentWriter.getHtmlWriter().getCurrentNode().getName();
                mDocumentWriter.getHtmlWriter().closeNamedElement("span");
            }
        }
    }

    private void writeTrailingTabs(Paragraph paragraph)
    {
        // Uses whether the current list's label is empty and the pretty format option to work out
        // the gap after the label.
        ParagraphIndent indent =
                ParagraphIndent.fromParagraph(paragraph, currentList().isLabelEmpty(),
                                              mOptions.getPrettyFormat());

        double trailingSpace = indent.getTrailingSpace();

        writeIndent(paragraph, trailingSpace, true);
    }

    /**
     * Returns 0, 1 or 2; the export options decide which of these kinds are written as list items.
     */
    private int getLabelKind(Paragraph paragraph, boolean firstInList)
    {
        FrameProperties fmt = paragraph.getParagraphProperties();
        ListLabelInfo labelInfo = ListLabelInfo.forParagraph(paragraph);
        ListLevel level = labelInfo.getListLevel();

        // Outline levels give kind 0 before any other check, so option 2 of isListParagraph never
        // takes them.
        if (CssUtils.isOutlineLevel(fmt))
            return 0;

        // This means that the label is a picture.
        if (level.hasPicture())
            return 2;

        // With a linked stylesheet startList writes no start attribute, so a numbered list first
        // in its list that starts at a value other than 1 gives kind 1.
        if (mOptions.isCssStylesheetLinked() && firstInList
                && labelInfo.getLabelValue() != 1
                && ListLabelBuilder.isNumberedStyle(level.getNumberStyle()))
            return 1;

        if (isNumberedLabel(level))
            return 2;

        return 1;
    }

    /**
     * Calculates whether the label of this list level can be written by an HTML list.
     */
    private boolean isNumberedLabel(ListLevel listLevel)
    {
        // An empty number format can never be written by an HTML list.
        String labelString = listLevel.getNumberFormat();
        if (MessageFormatter.equalsOrdinal(labelString, ""))
            return false;

        String fontName = null;
        // The level's font name is used only when it is set and is not a theme font; otherwise it
        // stays null.
        PropertyKeys font = (PropertyKeys) listLevel.getRunProps().get(230);
        if (font != null && !font.isThemeFont())
            fontName = font.getName();

        switch (labelString.length())
        {
            case 1:
                // Of the single-character formats, only these three bullet characters qualify, and
                // only when the level's font matches the bullet font for that character.
                switch (labelString.charAt(0))
                {
                    case 0x0000F0A7:
                    case 0x0000F0B7:
                    case 'o':
                        return StringUtil.matches(NodeUtils.getBulletFontName(labelString.charAt(0)), fontName);
                }
                return false;

            case 2:
                switch (listLevel.getNumberStyle())
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // For number styles 0 to 4 a two-character format qualifies only when it
                        // is this level's placeholder followed by '.'.
                        return labelString.charAt(0) == listLevel.getLevelIndex() && labelString.charAt(1) == '.';
                }
                return false;

            default:
            {
                // Longer formats qualify only while a list is open and the level is sequential.
                if (currentList() != null && isSequentialLevel(listLevel))
                    return true;
                return false;
            }
        }
    }

    /**
     * Returns true if the number format of an arabic list level holds the placeholders
     * of all levels up to its own, in order.
     */
    private static boolean isSequentialLevel(ListLevel listLevel)
    {
        if (listLevel.getNumberStyle() != 0)
            return false;

        String listString = listLevel.getNumberFormat();

        if (MessageFormatter.equalsOrdinal(listString, ""))
            return false;

        int value = 0;
        // The placeholder for level n is the character with code n, so placeholders must run 0, 1,
        // 2 in order; any placeholder out of order fails.
        for (int i = 0; i < listString.length(); i++)
        {
            if (ListLevel.isControlChar(listString.charAt(i)))
            {
                if (listString.charAt(i) == value)
                    value++;
                else
                    return false;
            }
        }

        // Needs at least two placeholders and the last one must be the level's own: level index 1
        // with placeholders 0 and 1 gives true, while level 0 with one placeholder gives false.
        if (value > 1 && listLevel.getLevelIndex() == (value - 1))
            return true;
        return false;
    }

    /**
     * Closes the current list item (if a list is exported).
     */
    private void closeListItem()
    {
        // A list that has counted no item has no open li, so nothing is closed for it.
        if (currentList() != null && currentList().getNumber() > 0)
        {
            mDocumentWriter.getHtmlWriter().closeNamedElement("li");
            mDocumentWriter.getFormatWriter().endListItem();
        }
    }

    /**
     * Gets a value indicating whether the last written paragraph was not a list item.
     */
    final boolean isInParagraph()
    {
        return inParagraph;
    }

    /**
     * Returns the current list being exported, or null if no list is open.
     */
    private ListLevelState currentList()
    {
        if (mListStack.size() > 0)
            return mListStack.peek();
        return null;
    }

    private int currentListIndent()
    {
        if (currentList() != null)
            return currentList().getLevel();
        // -1 is below any list level, so a paragraph at level 0 or deeper opens a list when none
        // is open.
        return -1;
    }

    private int currentListId()
    {
        if (currentList() != null)
            return currentList().getListFormat().getListId();
        // -1 marks an empty stack, which writeListItem checks before closing a list.
        return -1;
    }

    // various constants
    private static int[] indentLevels = new int[]{30, 40, 50};

    private HtmlSaveOptions mOptions;

    private ObjectStack<ListLevelState> mListStack;

    private BidiTracker mParagraphWriter;
    private ExportSession mDocumentWriter;
    private ParagraphExporter mRunWriter;
    private RunTextWriter mCssWriter;
    private RevisionWriter mRevisionWriter;
    private StyleSheetBuilder mStyleWriter;
    private NavPointCollector mShapeWriter;
    private RangeMarkerDispatcher mImageWriter;

    // state
    private boolean inParagraph;
    /**
     * Number of lists that got their own counter styles.
     */
    private int mListCounter;
}
