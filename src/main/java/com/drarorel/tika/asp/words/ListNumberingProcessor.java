/*
 * Builds list label text for paragraphs and decides whether list numbering can be applied to a
 * laid-out column. applyListFormatting picks a label kind, advances the shared counter through
 * ListStateCache and stores the label strings on the paragraph. buildLabelText and
 * buildLabelTextWithFilter render level number formats through a LabelSink, which collects either
 * separate pieces or one string. For columns, loadLists checks eligibility and caches a column
 * model, and applyLists then lays out the table with it, chooses the column kind and clears the
 * cache. The eligibility walk in hasUnsupportedLayout also sets processingEnabled, which
 * applyLists reads afterwards, so both must run for the same column in that order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.ArrayList;

class ListNumberingProcessor {

    /**
     * Set back to true at the start of every hasUnsupportedLayout walk, and read by applyLists to
     * choose the column kind.
     */
    private boolean processingEnabled = true;
    /**
     * Set by loadLists, then consumed and cleared by applyLists. It is null after a
     * LayoutException or an ineligible column.
     */
    private ColumnModel cachedList;

    /**
     * Returns true whenever the paragraph takes part in the counting, even without a label: kind 2
     * advances the counter but still resets the label. For revision index 0, the same data is also
     * written to, or reset on, index 1.
     */
    static boolean applyListFormatting(Paragraph paragraph, ListStateCache listStates, int revisionIndex) {
        int listKind = getListKind(paragraph, revisionIndex);
        int listId = (Integer) paragraph.fetchParaAttrForView(1120, revisionIndex);
        List list = paragraph.getDocument().getLists().getListByListId(listId);
        // A list id that resolves to no list is handled the same as no numbering.
        if (list == null) listKind = 3;

        boolean hasLabelText = listKind != 3;
        if (hasLabelText) {
            // The counter advances before the kind is checked for 1, so kind 2 paragraphs still
            // use up a number.
            ListCounter state = listStates.prepareState(list, (Integer) paragraph.fetchParaAttrForView(1110, revisionIndex));
            state.setLocaleId(paragraph.getParagraphBreakFont().getLocaleId());
            if (listKind == 1) {
                // The first array keeps the full formatted label. The second drops literal format
                // characters and renders every number in style 0.
                String[] labelText = buildLabelStrings(state, false);
                String[] outerText = buildLabelStrings(state, true);
                // Each view gets its own state copy rather than the shared counter that later
                // paragraphs keep advancing.
                paragraph.getListLabel().setLabelData(labelText, outerText, state.copy(), revisionIndex);
                if (revisionIndex == 0)
                    paragraph.getListLabel().setLabelData(labelText, outerText, state.copy(), 1);
                return true;
            }
        }

        paragraph.resetListLabel(revisionIndex);
        if (revisionIndex == 0)
            paragraph.resetListLabel(1);
        return hasLabelText;
    }

    /**
     * Kind 3 means no numbering in this revision view. It applies to a deleted paragraph in view
     * 1, an inserted one in view 0, a zero list id, or a paragraph in a table cell of a bidi
     * section.
     */
    private static int getListKind(Paragraph paragraph, int revisionIndex) {
        if (revisionIndex == 1 && paragraph.isDeleteRevision())
            return 3;
        if (revisionIndex == 0 && paragraph.isInsertRevision())
            return 3;

        int listId = (Integer) paragraph.fetchParaAttrForView(1120, revisionIndex);
        if (listId == 0) {
            return 3;
        } else if (!paragraph.isInCell() || !paragraph.getParentSection().getPageSetup().getBidi()) {
            int leadingKind = getLeadingTextKind(paragraph);
            // An empty paragraph, holding only bookmarks or empty runs, gets kind 3 when it ends a
            // section that is not the end of the document and its parent is not a section break.
            // Otherwise it gets kind 1.
            if (leadingKind == 0) {
                leadingKind = paragraph.isEndOfSection() && !paragraph.isEndOfDocument() && !com.drarorel.tika.asp.words.NodeUtils.isSectionBreak(paragraph.getParentNode())
                        ? 3
                        : 1;
            }

            return leadingKind;
        } else return 3;
    }

    /**
     * Scans the children in order, skipping bookmarks and empty runs. Any other node, or a run
     * with text other than form feeds, returns 1 at once, as does any non-empty run inside a cell
     * or with the split option on. Runs holding only form feeds give 2, and a paragraph with
     * nothing else gives 0.
     */
    private static int getLeadingTextKind(Paragraph paragraph) {
        int state = 0;
        for (Node child : paragraph) {
            switch (child.getNodeType()) {
                case NodeType.BOOKMARK_START:
                case NodeType.BOOKMARK_END:
                    continue;
                case NodeType.RUN:
                    String text = ((Run) child).getText();
                    if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(text)) {
                        if (!isInCellOrSplit(paragraph) && !hasNonFormFeed(text)) {
                            state = 2;
                            continue;
                        }

                        return 1;
                    }

                    continue;
                default:
                    return 1;
            }
        }

        return state;
    }

    private static boolean isInCellOrSplit(Paragraph paragraph) {
        if (paragraph.isInCell()) return true;
        return paragraph.getDocument().getDisplaySettings().compatibilityOptions.getSplitPgBreakAndParaMark();
    }

    /**
     * Returns false for an empty string, so only text with at least one character other than a
     * form feed counts.
     */
    private static boolean hasNonFormFeed(String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch != '\f')
                return true;
        }

        return false;
    }

    /**
     * With formatOnly true, literal characters are dropped and numbers use style 0.
     */
    private static String[] buildLabelStrings(ListCounter state, boolean formatOnly) {
        RefInt beginLevel = new RefInt(0);
        String[] levelStrings = formatLevelStrings(state, state.getListLevel(), null, formatOnly, beginLevel);
        beginLevel.get();
        return levelStrings;
    }

    /**
     * Walks from the current level down to tabLevel and prepends each shown level, so outer levels
     * end up on the left. A level whose format refers to lower levels lowers beginLevel, and those
     * lower levels then add nothing. For example, with current level 2 and a format citing levels
     * 0 to 2, beginLevel becomes 0 and levels 1 and 0 are skipped.
     */
    static String buildLabelText(ListCounter state, int tabLevel, TextScanner filter, String levelSeparator) {
        StringBuilder text = new StringBuilder();
        int beginLevel = state.getCurrentLevel() + 1;
        for (int level = state.getCurrentLevel(); level >= tabLevel; level--) {
            if (level < beginLevel && isLevelShown(state, level)) {
                ListLevel listLevel = state.getListLevel(level);
                RefInt resolvedLevel = new RefInt(0);
                String levelText = formatLevelString(state, listLevel, filter, resolvedLevel);

                int truncateLevel = resolvedLevel.get();
                // Drops a trailing period when the text built so far starts with '('. With an
                // empty separator, '1.' placed before '(a)' gives '1(a)'.
                if (levelText.endsWith(".") && text.length() > 0 && text.charAt(0) == '(')
                    levelText = com.drarorel.tika.asp.words.internal.MessageFormatter.removeFrom(levelText, levelText.length() - 1);

                if (!com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(levelSeparator) && text.length() != 0)
                    text.insert(0, levelSeparator);

                text.insert(0, levelText);

                if (truncateLevel < beginLevel)
                    beginLevel = truncateLevel;
            }
        }

        return text.toString();
    }

    /**
     * Subtraction binds tighter than >>, so the shift is by 9 - level. For level 2, 0x1FF >> 7 is
     * 3, which covers bits 0 and 1. The level shows when its own restart bit is set or when none
     * of those mask bits are set.
     */
    private static boolean isLevelShown(ListCounter state, int level) {
        // bits of all levels above the given one
        int levelMask = 0x1FF >> 9 - level;
        if (com.drarorel.tika.asp.words.internal.NodeUtils.hasFlag(state.getRestartMask(), 1 << level))
            return true;

        if ((state.getRestartMask() & levelMask) == 0)
            return true;

        return false;
    }

    /**
     * Joins the separate pieces into one string, and reports through outLevel the lowest level
     * that the format refers to.
     */
    private static String formatLevelString(ListCounter state, ListLevel level, TextScanner filter, RefInt outLevel) {
        return com.drarorel.tika.asp.words.internal.ArrayUtils.join(formatLevelStrings(state, level, filter, false, outLevel));
    }

    private static String[] formatLevelStrings(ListCounter state, ListLevel level, TextScanner labelFilter, boolean skipLevel, RefInt outLevel) {
        StringArrayOutput output = newStringArrayOutput();
        outLevel.set(appendLevelText(output, state, level, labelFilter, skipLevel));

        return output.toArray();
    }

    /**
     * Reads the level's number format one character at a time. Characters that pass
     * ListLevel.isValidLevel become formatted numbers when their level has a numbered style. Other
     * characters are copied unless skipLabelPrefix is set or the filter rejects them. Returns the
     * lowest level cited by a numbered placeholder, starting from the level's own index. The
     * filter is told the sink length after each number, and may shorten the output at the end.
     */
    private static int appendLevelText(LabelSink output, ListCounter state, ListLevel level, TextScanner labelFilter, boolean skipLabelPrefix) {
        if (labelFilter == null)
            labelFilter = DefaultLabelFilter.DEFAULT;

        int outputLevel = level.getLevelIndex();
        for (int i = 0; i < level.getNumberFormat().length(); i++) {
            char ch = level.getNumberFormat().charAt(i);
            int category = Character.getType(ch);
            // format characters are skipped, except the soft hyphen
            if (category == 16 && ch != '\u00ad')
                continue;

            // The character itself is used as the level index. Placeholders for levels without a
            // numbered style produce no output.
            if (ListLevel.isValidLevel(ch)) {
                ListLevel sourceLevel = state.getListLevel(ch);
                if (isNumberedStyle(sourceLevel.getNumberStyle())) {
                    String numberText = formatNumberedPart(state, level, ch, skipLabelPrefix);
                    if (numberText.length() > 0) {
                        output.appendString(numberText);
                        labelFilter.onTextAppended(output.getLength());
                    }

                    if (outputLevel > ch)
                        outputLevel = ch;
                }
            } else if (!skipLabelPrefix && labelFilter.shouldKeep(ch))
                output.appendChar(ch);
        }

        output.setLength(labelFilter.adjustLength(output.getLength()));

        return outputLevel;
    }

    /**
     * Returns an empty string for a level drawn as a shape, the raw format text for style 23, and
     * otherwise the number in the level's style. Style 0 is forced by skipPrefix, or by a
     * legal-style current level citing a numbered level whose style is not 22.
     */
    private static String formatNumberedPart(ListCounter state, ListLevel currentLevel, int level, boolean skipPrefix) {
        int number = state.getNumber(level);
        ListLevel sourceLevel = state.getListLevel(level);
        if (sourceLevel.hasShape())
            return "";

        int numberStyle = sourceLevel.getNumberStyle();
        if (numberStyle == 23)
            return sourceLevel.getNumberFormat();

        int outputStyle = 0;
        if (skipPrefix || (currentLevel.isLegal() && isNumberedStyle(numberStyle) && numberStyle != 22))
            outputStyle = 0;
        else
            outputStyle = numberStyle;

        return NumberFormatter.formatLong(number, outputStyle, sourceLevel.getNumberText(), true, state.getLocaleId());
    }

    static String buildLabelTextWithFilter(ListCounter state, TextScanner filter) {
        StringOutput output = newStringOutput();
        appendLevelText(output, state, state.getListLevel(), filter, false);

        return output.toString();
    }

    private static StringOutput newStringOutput() {
        return new StringOutput();
    }

    private static StringArrayOutput newStringArrayOutput() {
        return new StringArrayOutput();
    }

    /**
     * Styles 255 and 23 produce no number, and every other value counts as numbered.
     */
    static boolean isNumberedStyle(int numberStyle) {
        return (numberStyle != 255 && numberStyle != 23);
    }

    /**
     * Keeps each appended char or string as its own element, so getLength counts pieces rather
     * than characters.
     */
    static final class StringArrayOutput implements LabelSink {

        private ArrayList<String> strings = new ArrayList<String>();

        private StringArrayOutput() {
        }

        final String[] toArray() {
            return strings.toArray(new String[0]);
        }

        public final void appendChar(char ch) {
            com.drarorel.tika.asp.words.internal.NodeUtils.add(strings, Character.toString(ch));
        }

        public final void appendString(String value) {
            com.drarorel.tika.asp.words.internal.NodeUtils.add(strings, value);
        }

        public final int getLength() {
            return strings.size();
        }

        public final void setLength(int length) {
        }
    }

    /**
     * Builds a single string, so getLength and setLength work on characters and a filter can cut
     * the label at a character position.
     */
    static final class StringOutput implements LabelSink {

        private StringBuilder buffer = new StringBuilder();

        private StringOutput() {
        }

        public final String toString() {
            return buffer.toString();
        }

        public final void appendChar(char ch) {
            buffer.append(ch);
        }

        public final void appendString(String value) {
            com.drarorel.tika.asp.words.internal.NodeUtils.append(buffer, value);
        }

        public final int getLength() {
            return buffer.length();
        }

        public final void setLength(int length) {
            buffer.setLength(length);
        }
    }

    interface LabelSink {
        void appendChar(char ch);

        void appendString(String text);

        int getLength();

        void setLength(int length);
    }

    /**
     * Keeps every character and leaves the length unchanged. It is used whenever a caller passes
     * no filter.
     */
    static final class DefaultLabelFilter implements TextScanner {

        static TextScanner DEFAULT = new DefaultLabelFilter();

        private DefaultLabelFilter() {
        }

        public final void onTextAppended(int endIndex) {
        }

        public final boolean shouldKeep(char ch) {
            return true;
        }

        public final int adjustLength(int length) {
            return length;
        }
    }

    /**
     * Does nothing when layout is disabled, or when the column is skipped after loading. Otherwise
     * it lays out the table and sets kind 5, or kind 3 when a non-floating column had a cell with
     * spacing or several columns. After layout the cache is cleared, whether or not a
     * LayoutException marked the column invalid.
     */
    void applyLists(Column column) throws Exception {
        column.getLayout().isEnabled();
        if (!column.getLayout().isEnabled())
            return;

        if (cachedList == null)
            loadLists(column);

        if (column.isSkipped())
            return;

        try {
            CellLayout.layoutTable(column, cachedList);
            // hasUnsupportedLayout sets processingEnabled afresh for each column it checks, and
            // clears it when a cell of that column has spacing or multiple columns.
            if (processingEnabled)
                column.getColumns().setKind(5);
            else {
                column.isFloating();
                column.getColumns().setKind(3);
            }
        } catch (LayoutException ex) {
            column.markInvalid();
        }

        cachedList = null;
    }

    /**
     * Returns the new model, or null in three cases: layout is disabled, the column is ineligible
     * (which also marks it invalid), or building the model fails.
     */
    ColumnModel loadLists(Column column) throws Exception {
        column.getLayout().isEnabled();
        if (!column.getLayout().isEnabled())
            return null;

        if (!isListEligible(column)) {
            column.markInvalid();
            return null;
        }

        try {
            cachedList = com.drarorel.tika.asp.words.NodeUtils.buildColumnList(column);
        } catch (LayoutException ex) {
            column.markInvalid();
            cachedList = null;
        }

        return cachedList;
    }

    /**
     * The first failing check returns false. The checks, in order, are: a skipped column, an HTML
     * or MHTML source, an unsupported layout, an auto or fixed layout whose first row child has
     * part type 2048, and a floating column followed by a skipped one. Last comes the cell walk,
     * after which the skip flag is checked again.
     */
    private boolean isListEligible(Column column) throws Exception {
        if (column.isSkipped())
            return false;
        if (column.getSettings().getOriginalLoadFormat() == LoadFormat.HTML || column.getSettings().getOriginalLoadFormat() == LoadFormat.MHTML)
            return false;
        if (!column.getLayout().isSupported())
            return false;

        boolean hasVariableHeightChild = false;
        if (column.getLayout().getMode().isAuto() || column.getLayout().getMode().isFixed()) {
            // In auto or fixed mode, the head must be a RowBox whose first child is a BoxLayout,
            // or the casts throw ClassCastException.
            RowBox row = (RowBox)column.getHead();
            BoxLayout firstChild = (BoxLayout)row.getFirstChild();
            hasVariableHeightChild = firstChild.getContainer().getPartType() == 2048;
        }

        if (hasVariableHeightChild)
            return false;
        if (column.isFloating() && column.getNextColumn().isSkipped())
            return false;
        if (hasUnsupportedLayout(column) || column.isSkipped())
            return false;

        return true;
    }

    /**
     * Walks rows and cells from each head through getPrev, and returns true at the first cell that
     * blocks list processing. Spacing above 1 or more than one column blocks only a floating
     * column. In other columns it just clears processingEnabled and the walk continues.
     */
    private boolean hasUnsupportedLayout(Column column) throws Exception {
        processingEnabled = true;
        for (RowBox row = (RowBox)column.getHead(); row != null; row = (RowBox)row.getPrev()) {
            for (TableCellBox cell = (TableCellBox)row.getHead(); cell != null; cell = (TableCellBox)cell.getPrev()) {
                if (cell.getFirstCell().isContinuation())
                    continue;
                if (((LayoutCellFormat)cell.getFrameProps()).getCellSpacing() > 1 || ((LayoutCellFormat)cell.getFrameProps()).getColumnsCount() > 1) {
                    if (column.isFloating()) {
                        return true;
                    } else {
                        processingEnabled = false;
                    }
                }

                if (!((LayoutCellFormat)cell.getFrameProps()).isHideMark())
                    return true;
                if (((LayoutCellFormat)cell.getFrameProps()).getFitText())
                    return true;

                // Orientations 1, 3, 4, 5 and 7 block processing, and other values fall through.
                switch (((LayoutCellFormat)cell.getFrameProps()).getOrientation()) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                        return true;
                }

                // Children of type 4 are cast to Column and block when their max width is
                // Integer.MIN_VALUE. Children of type 32 are cast to LineBoxNode and checked by
                // hasSpecialLayout.
                for (LayoutTreeNode child = cell.getHead(); child != null; child = child.getPrev()) {
                    if (child.getType() == 4) {
                        Column test = (Column)child;
                        if (test.getMaxWidth() == Integer.MIN_VALUE)
                            return true;
                    } else if (child.getType() == 32) {
                        if (hasSpecialLayout((LineBoxNode)child))
                            return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true for the first blocking feature found. At the paragraph level: a list level with
     * trailing character 1 or a non-zero alignment. Then, per span: a kind 12803 tab at an
     * absolute position, or with a leader other than 5121 while custom tabs exist; a wrapped span
     * under legacy compatibility or version 14 and up; frame kind 4 or a special frame; a note
     * reference; kerned text; or justifiable complex-script text under optimized layout.
     */
    private static boolean hasSpecialLayout(LineBoxNode paragraph) throws Exception {
        boolean hasCustomTabs = false;

        if (((LayoutParagraphFormat)paragraph.getFrameProps()).hasListLevel()) {
            ParagraphListLevel nestedListLevel = ((LayoutParagraphFormat)paragraph.getFrameProps()).getListLevel();
            if (nestedListLevel.getTrailingCharacter() == 1)
                return true;
            if (nestedListLevel.getAlignment() != 0)
                return true;
        }

        // hasCustomTabs becomes true as soon as any tab stop id is non-zero.
        for (int customTab : ((LayoutParagraphFormat)paragraph.getFrameProps()).getTabStops().getIds()) {
            hasCustomTabs = customTab != 0;
            if (hasCustomTabs)
                break;
        }

        boolean revisionsMarkedAsLists = paragraph.getSettings().isLegacyCompat() || paragraph.getSettings().getVersion() >= 14;
        // Starts at the first cell and follows getPrevious, stopping at null or at the node before
        // the last cell, which is not itself processed.
        for (SpanEntity child = paragraph.getFirstCell(), end = (SpanEntity)paragraph.getLastCell().getPrevious(); child != null && child != end; child = (SpanEntity)child.getPrevious()) {
            if (child.getNodeKind() == 12803) {
                if (child.getLeader() != 5121 && hasCustomTabs)
                    return true;
                // Nodes of kind 12803 must be TabEntity instances, or this cast throws.
                TabEntity tab = (TabEntity)child;
                if (tab.isAbsolutePosition())
                    return true;
            }

            boolean special = revisionsMarkedAsLists && child.isWrapped();
            if (special)
                return true;

            if (child.getNodeKind() == 25604) {
                if (com.drarorel.tika.asp.words.NodeUtils.getFrameKind(child) == 4)
                    return true;
                if (isSpecialFrame((ShapeEntity)child))
                    return true;
            }

            child.getNodeKind();
            if (child instanceof NoteReferenceEntity)
                return true;

            // Text measured with kerning pairs takes widths that depend on its neighbours.
            if (child.getContext().getResolvedFont().isKerned())
                return true;
            if (paragraph.getSettings().isOptimizedLayout() && JustifyRange.isJustifiable(child.getNodeKind()) && child.isComplexScript())
                return true;
        }

        return false;
    }

    private static boolean isSpecialFrame(ShapeEntity frame) {
        // A frame whose shape format holds only defaults is never special.
        if (frame.getExtensionSpan().isEmpty())
            return false;

        return frame.getNodeWrapper().isVisibleFrame();
    }
}
