/*
 * Finds automatic hyphenation break points for the word at a text position. Both static entries
 * first check canAutoHyphenate, then use a fresh instance whose fields hold that call's paragraph,
 * measurer, cursor and offset. findPoints reads the word with readWord and joinWordText and gets
 * per-character points from the language dictionary, where an odd value marks a permitted break.
 * tryHyphenate walks back to the nearest break that fits the line, and hyphenateSuffix searches
 * forward for the first break.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.Ref;
import gti.cn.tika.words.ref.RefInt;

final class Hyphenator {

    /**
     * Returns true with the cursor left on the chosen break, or false with the cursor unchanged;
     * beforeWidth_ is the line width used up to the cursor.
     */
    static boolean tryHyphenate(BorderBox paragraph_, TabLayout widthMeasurer_, int offset_, RangeCursor position_, int beforeWidth_) throws Exception {
        if (!canAutoHyphenate(paragraph_, position_.currentNode().getTypeCode()))
            return false;

        Hyphenator ct = new Hyphenator();
        ct.cursor = position_;
        ct.paragraph = paragraph_;
        ct.widthMeasurer = widthMeasurer_;
        ct.offset = offset_;

        return ct.hyphenateAt(beforeWidth_);
    }

    /**
     * Returns the first permitted break at or after node_ within its word, or null when there is
     * none or hyphenation is not allowed.
     */
    static ChunkIndex hyphenateSuffix(BorderBox paragraph_, ChunkIndex node_, TabLayout widthMeasurer_) throws Exception {
        if (!canAutoHyphenate(paragraph_, node_.getNode().getTypeCode()))
            return null;

        Hyphenator ct = new Hyphenator();
        ct.widthMeasurer = widthMeasurer_;
        ct.paragraph = paragraph_;

        return ct.wordHead(node_);
    }

    /**
     * Requires a word-kind run, automatic hyphenation enabled, a cell that does not suppress it, a
     * non-container paragraph, and fewer hyphen-ended paragraphs just before this one than the
     * consecutive limit.
     */
    private static boolean canAutoHyphenate(BorderBox paragraph_, int typeCode_) throws Exception {
        if (!CharKindTable.isWordKind(typeCode_))
            return false;

        if (!paragraph_.getSettings().getAutoHyphenation())
            return false;

        if (((CellProperties) ((TableRow) paragraph_.getOwnerRow()).getOwner2()).getSuppressAutoHyphens() ||
                paragraph_.isContainer())
            return false;

        if (hasHyphenatedPredecessors(paragraph_, paragraph_.getSettings().getConsecutiveHyphenLimit()))
            return false;

        return true;
    }

    /**
     * True only when each of the limit preceding paragraphs in the same container ends in '-';
     * with limit 2, both previous paragraphs must end that way. Limit 0 means no limit, and a
     * missing predecessor or one in another container gives false.
     */
    private static boolean hasHyphenatedPredecessors(BorderBox paragraph_, int limit) throws Exception {
        if (limit == 0)
            return false;

        BlockPart container = paragraph_.getContainer();
        BorderBox paragraph = paragraph_;
        BorderBox prev = (BorderBox) paragraph.getPrevSibling();
        for (int i = 0; i < limit; ++i) {
            if (prev == null || prev.getContainer() != container)
                return false;

            Span last = RangeCursor.previousNode((Span) prev.getLastChild());
            if (!(StringUtil.hasText(last.getText()) && last.getText().endsWith("-")))
                return false;

            prev = (BorderBox) prev.getPrevSibling();
        }
        return true;
    }

    /**
     * Returns null when there is no word, when no dictionary exists for the start span's content
     * kind and the paragraph language, or, when no flagged container was crossed, when the word
     * starts beyond the hyphenation zone; wordLength receives the full word length.
     */
    private HyphenationPoints findPoints(
            ChunkIndex cursor_, RefInt leftContextCount,
            RefInt rightContextCount, RefInt wordLength) throws Exception {
        wordLength.set(0);

        RefInt contextId = new RefInt(0);
        Ref<Span> leftContextNode = new Ref<Span>(null);
        String word = readWord(cursor_, leftContextCount, rightContextCount,
                contextId, leftContextNode);

        int hyphContext = contextId.get();
        Span leftNode = leftContextNode.get();
        if (word == null)
            return null;

        Hyphenator2 hyph = Hyphenation.findDictionary(hyphContext, paragraph.getLanguage());
        if (hyph == null)
            return null;

        if (rightContextCount.get() == 0 && isWithinMargin(leftNode))
            return null;

        wordLength.set(word.length());
        return hyph.hyphenate(word, paragraph.getSettings().isCompatMode(), paragraph.getSettings().getHyphenationMode());
    }

    /**
     * The two counts add up to the characters from the word start through the cursor, so the scan
     * starts at the cursor's index in the word (2 for the third character), and a copy cursor
     * advances in step until it reaches an odd point.
     */
    private ChunkIndex wordHead(ChunkIndex cursor_) throws Exception {
        RefInt leftContextCount = new RefInt(0);
        RefInt rightContextCount = new RefInt(0);
        RefInt wordLength = new RefInt(0);

        HyphenationPoints plist = findPoints(cursor_, leftContextCount, rightContextCount, wordLength);
        int leftContext = leftContextCount.get();
        int rightContext = rightContextCount.get();

        int wordLen = wordLength.get();

        if (plist == null)
            return null;

        RangeCursor back = new RangeCursor(cursor_.getNode(), null);
        back.seekToCursor(cursor_);
        for (int i = leftContext + rightContext - 1; i < wordLen; ++i) {
            if (MathUtil.isOdd(plist.getPoints()[i]))
                return back.getReadOnlyIndex();
            back.moveNext();
        }

        return null;
    }

    private boolean hyphenateAt(int beforeWidth_) throws Exception {
        RefInt leftContextCount = new RefInt(0);
        RefInt rightContextCount = new RefInt(0);
        RefInt wordLength = new RefInt(0);

        HyphenationPoints plist = findPoints(cursor.getReadOnlyIndex(), leftContextCount, rightContextCount, wordLength);
        int leftContext = leftContextCount.get();
        int rightContext = rightContextCount.get();
        wordLength.get();
        if (plist == null)
            return false;

        int width = beforeWidth_;
        Span initial = cursor.currentNode();
        int index = cursor.getIndex();
        int maxWidth = offset + paragraph.getWidth();
        boolean hyphenated = false;
        // Steps back one character at a time, subtracting each character's width, and stops before
        // the first rightContext characters, which lie in a flagged container. For offset 0 and
        // paragraph width 5000, a point at width 4800 plus 150 from HyphenSpan.create fits because
        // 4950 is below 5000; outside compat mode, the width of the next character must fit as
        // well.
        for (int i = leftContext + rightContext - 1; i >= rightContext; --i) {
            // A break point is taken only when the text before it, plus the hyphen, fits
            if (MathUtil.isOdd(plist.getPoints()[i]) &&
                    (maxWidth > (width +
                            HyphenSpan.create(paragraph, cursor.currentNode().getContext()))) &&
                    (paragraph.getSettings().isCompatMode() ||
                            maxWidth >= width + measureNext(cursor))) {
                hyphenated = true;
                break;
            }

            width -= cursor.getSpanLength();
            cursor.movePrevious();

            if (cursor.isEmpty())
                break;
        }

        // With no fitting break, the cursor returns to its starting span and index.
        if (!hyphenated)
            cursor.seekToIndex(initial, index);

        return hyphenated;
    }

    /**
     * Walks back across word-kind spans, skipping hyphen spans, to find the word start. Outside
     * compat mode any '-' rejects the word; in compat mode the last '-' marks the start, so for
     * 'co-operate' with the cursor at 7 the word starts at 3 and 5 characters are counted.
     * Characters go to the first count until a flagged container is crossed, and to the second
     * count after that.
     */
    private String readWord(ChunkIndex cursor_, RefInt lengthBeforeFormatChange_,
                            RefInt lengthAfterFormatChange_, RefInt contextId_,
                            Ref<Span> leftStoryNode_) throws Exception {
        leftStoryNode_.set(null);

        Span leftNode = cursor_.getNode();
        int index = cursor_.getIndex();
        int leftIndex = 0;

        lengthBeforeFormatChange_.set(0);
        lengthAfterFormatChange_.set(0);
        contextId_.set(0);
        boolean formatChanged = false;

        BorderBox container1 = (BorderBox) leftNode.getContainer();

        for (;;) {
            StringUtil.hasText(leftNode.getText());
            if (leftNode.getContext().isHyphenationDisabled())
                return null;

            if ((leftNode instanceof HyphenSpan))
                ;
            else {
                int lineBreak = leftNode.getText().substring(leftIndex, leftIndex + (index + 1)).lastIndexOf('-');
                if (lineBreak >= 0 && !paragraph.getSettings().isCompatMode())
                    return null;

                // A '-' right at the cursor ends the word at the span read before, or gives no
                // word when it is on the first span.
                if (lineBreak == index)
                    break;

                leftStoryNode_.set(leftNode);
                leftIndex = lineBreak + 1;

                if (formatChanged)
                    lengthAfterFormatChange_.set(lengthAfterFormatChange_.get() + (index - leftIndex) + 1);
                else
                    lengthBeforeFormatChange_.set(lengthBeforeFormatChange_.get() + (index - leftIndex) + 1);

                if (leftIndex > 0)
                    break;
            }

            Span prev = RangeCursor.previousNode((Span) leftNode.getPrevSibling());
            if (prev == null || !CharKindTable.isWordKind(prev.getTypeCode()))
                break;

            // Unflagged container changes are followed; the first flagged container switches
            // counting to the second count.
            if (!formatChanged && container1 != (BorderBox) prev.getContainer()) {
                if (((BorderBox) prev.getContainer()).isFlagged())
                    formatChanged = true;
                else
                    container1 = (BorderBox) prev.getContainer();
            }

            leftNode = prev;
            index = leftNode.getText().length() - 1;
        }

        if (leftStoryNode_.get() == null)
            return null;

        contextId_.set(leftStoryNode_.get().getContentKind());
        return joinWordText(leftStoryNode_.get(), leftIndex, leftStoryNode_.get().getText().length() - 1);
    }

    /**
     * Reads forward from beg across word-kind spans, skipping hyphen spans, and stops at the first
     * '-' or at a non-word span, so the word may run past the cursor.
     */
    private static String joinWordText(Span story, int beg, int end) throws Exception {
        StringBuilder word = new StringBuilder();

        int cutoffIndex;
        for (;;) {
            StringUtil.hasText(story.getText());
            if ((story instanceof HyphenSpan))
                ;
            else {
                cutoffIndex = story.getText().substring(beg, beg + (end - beg + 1)).indexOf('-');

                if (cutoffIndex >= 0)
                    end = beg + cutoffIndex - 1;

                word.append(story.getText(), beg, beg + (end - beg + 1));

                if (end < story.getText().length() - 1)
                    break;
            }

            story = RangeCursor.nextNode((Span) story.getNextSibling());
            if (story == null || !CharKindTable.isWordKind(story.getTypeCode()))
                break;

            beg = 0;
            end = story.getText().length() - 1;
        }

        return word.toString();
    }

    /**
     * True when the runs before node_ are wider than zero and wider than the right margin less the
     * hyphenation zone; a margin of 9000 and a zone of 360 give 8640, so a width of 8700 returns
     * true. The margin has frame spacing subtracted for part type 16, and the cell's right offset
     * subtracted.
     */
    private boolean isWithinMargin(Span node_) throws Exception {
        if (paragraph.getSettings().isCompatMode())
            return false;

        int rightMargin = paragraph.getContainer().getWidth();
        if (paragraph.getContainer().getPartType() == 16) {
            WordNode frame = (WordNode) paragraph.getContainer();
            rightMargin -= frame.getSpacingBefore() + frame.getOffsetEnd();
        }
        rightMargin -= ((CellProperties) ((TableRow) paragraph.getOwnerRow()).getOwner2()).getRightOffset();

        int width = measureWidth(node_);
        int limit = rightMargin - paragraph.getSettings().getHyphenationZone();
        // only a word that starts past the hyphenation zone counts
        boolean zeroOrShort = width <= 0 || width <= limit;
        return !zeroOrShort;
    }

    /**
     * Sums the widths of the paragraph's runs from its first child up to node_, taking tab widths
     * from the measurer.
     */
    private int measureWidth(Span node_) throws Exception {
        if ((Span) paragraph.getFirstChild() != node_)
            StoryTraversal.isBefore((Span) paragraph.getFirstChild(), node_);

        int width = 0;
        Span run = (Span) paragraph.getFirstChild();
        while (run != node_) {
            TabRun tab = CollectionUtil.castOrNull(run, TabRun.class);
            width += (tab == null ? run.getWidth() : widthMeasurer.getWidth(tab));
            run = (Span) run.getNextSibling();
        }

        return width;
    }

    /**
     * Measures a copy so the caller's cursor does not move; returns 0 when there is no next span.
     */
    private static int measureNext(RangeCursor cursor_) throws Exception {
        int nextWidth = 0;
        RangeCursor clone = new RangeCursor(cursor_);
        if (clone.moveNext())
            nextWidth = clone.getSpanLength();

        return nextWidth;
    }

    private RangeCursor cursor;
    private BorderBox paragraph;
    private TabLayout widthMeasurer;
    private int offset;
}
