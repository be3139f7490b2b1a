package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PathUtils;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

import java.util.ArrayList;

/**
 * Document visitor that discovers where the document should be split into separate parts
 * and computes file names and bookmark locations for each part.
 */
final class HtmlSplitVisitor extends DocumentVisitor {
    /**
     * Computes every part during construction by walking the whole document. Split options, field
     * filter and group-break flag must be set before the walk, because the visit methods read
     * them.
     */
    HtmlSplitVisitor(Document doc, String outFileName, HtmlSaveOptions saveOptions,
                     FieldProcessor fieldFilter, boolean groupBreaks) throws Exception {
        mSplitOptions = saveOptions;
        mFieldFilter = fieldFilter;
        mIsRespectGroupBreaksEnabled = groupBreaks;

        mParts = new ArrayList<SplitPart>();
        mBookmarkParts = new ExtensionList<SplitPart>(false);

        // The title feeds each part's title and, when no output name is given, the base file name;
        // a blank or whitespace-only title becomes "untitled".
        String docTitle = doc.getBuiltInDocumentProperties().getTitle();
        mDocumentTitle = MessageFormatter.trim(docTitle);
        if (!StringUtil.isNotNullOrEmpty(mDocumentTitle)) {
            mDocumentTitle = "untitled";
        }

        if (StringUtil.isNotNullOrEmpty(outFileName)) {
            mBaseFileName = PathUtils.getFileNameWithoutExtension(outFileName);
            // When the output name has no extension, the check below still falls back to ".html".
            mExtension = PathUtils.getExtension(outFileName);
        } else {
            // Remove all invalid characters that might not be supported by
            // the file system from the document title.
            mBaseFileName = invalidNameChars.replace(mDocumentTitle, "");
            if (!StringUtil.isNotNullOrEmpty(mBaseFileName)) {
                mBaseFileName = "untitled";
            }
        }

        if (!StringUtil.isNotNullOrEmpty(mExtension)) {
            mExtension = ".html";
        }

        // Starts the skip depth at 1 so nothing outside a body (such as headers and footers) can
        // split; visitBodyStart brings it to 0 and visitBodyEnd raises it again.
        lock2();

        doc.accept(this);

        // Set after the walk so the first nextPart() returns index 0.
        mPartIndex = -1;
    }

    /**
     * Returns parts in document order, then null once all have been returned.
     */
    final SplitPart nextPart() {
        boolean hasNextPart = mPartIndex + 1 < mParts.size();
        if (hasNextPart) {
            mPartIndex++;
            return mParts.get(mPartIndex);
        } {
            return null;
        }
    }

    final boolean hasNextPart() {
        return mPartIndex + 1 < mParts.size();
    }

    /**
     * The part associated with this bookmark.
     *
     * @param bookmarkName Bookmark name.
     * @return Part, or null if no such bookmark, or it starts outside split range.
     */
    final SplitPart getPartByBookmark(String bookmarkName) {
        SplitPart part = mBookmarkParts.get(bookmarkName);
        return part;
    }

    /**
     * Called when document section begins.
     *
     * @return The result of visiting the section.
     */
    @Override
    public final int visitSectionStart(Section section) {
        // The first section always opens the first part, so mCurrentPart exists before any
        // startPart call dereferences it.
        if (section.isFirstChild()) {
            mCurrentPart = new SplitPart();
            mCurrentPart.node = section;
            // Update file name and title.
            initPartNames(mCurrentPart);
            CollectionUtil.add(mParts, mCurrentPart);
        } else if (!isLocked()) {
            // Split on section breaks.

            boolean ranToCompletion;
            int splitCriteria = mSplitOptions.getDocumentSplitCriteria();

            ranToCompletion = (splitCriteria & DocumentSplitCriteria.SECTION_BREAK) != 0;

            // Otherwise split on a section break only if it is the source of a page or column break.
            // So this cannot split on a continuous section break.
            if (!ranToCompletion && (splitCriteria
                    & (DocumentSplitCriteria.PAGE_BREAK | DocumentSplitCriteria.COLUMN_BREAK)) != 0) {
                // A continuous section start matches none of these values, so it splits only when
                // SECTION_BREAK is set.
                int sectBreak = section.getPageSetup().getSectionStart();
                ranToCompletion = ((splitCriteria & DocumentSplitCriteria.PAGE_BREAK) != 0
                        && (sectBreak == SectionStart.NEW_PAGE || sectBreak == SectionStart.EVEN_PAGE
                        || sectBreak == SectionStart.ODD_PAGE))
                        || ((splitCriteria & DocumentSplitCriteria.COLUMN_BREAK) != 0
                        && sectBreak == SectionStart.NEW_COLUMN);
            }

            if (ranToCompletion)
                startPart(section, 0, section, 0);
        }

        return VisitorAction.CONTINUE;
    }

    /**
     * Called when document paragraph begins.
     *
     * @return The result of visiting the paragraph.
     */
    @Override
    public final int visitParagraphStart(Paragraph para) {
        if (!isLocked() && !isSkipping()) {
            int splitCriteria = mSplitOptions.getDocumentSplitCriteria();
            boolean isSplitCriteriaPresent = (splitCriteria
                    & (DocumentSplitCriteria.HEADING_PARAGRAPH | DocumentSplitCriteria.PAGE_BREAK)) != 0;
            if (!isSplitCriteriaPresent)
                return VisitorAction.CONTINUE;


            // By precedence the empty-paragraph test applies only to the heading case; a
            // page-break-before paragraph splits even when empty.
            ParagraphFormat format = para.getParagraphFormat();
            boolean shouldSplit = (splitCriteria & DocumentSplitCriteria.PAGE_BREAK) != 0 && format.getPageBreakBefore()
                    || (splitCriteria & DocumentSplitCriteria.HEADING_PARAGRAPH) != 0 && isHeadingWithinLevel(format)
                    && !isEmptyParagraph(para);

            if (shouldSplit) {
                if (mIsRespectGroupBreaksEnabled) {

                    Paragraph start = null;
                    start = para;
                    FrameProperties startStyle = null;
                    startStyle = CssUtils.getParagraphStyle(para);

                    Paragraph prev = null;
                    prev = CollectionUtil.safeCast(start.getPreviousCompositeNode(), Paragraph.class);

                    FrameProperties prevStyle = null;
                    prevStyle = CssUtils.getParagraphStyle(prev);
                    // Move the split point back over preceding empty paragraphs.
                    while (prev != null && isEmptyParagraph(prev) && !CssUtils.shouldKeepBreak(prev, prevStyle, start, startStyle)) {
                        start = prev;
                        startStyle = prevStyle;
                        prev = CollectionUtil.safeCast(start.getPreviousCompositeNode(), Paragraph.class);
                        prevStyle = CssUtils.getParagraphStyle(prev);
                    }

                    startPart(start, 0, start, 0);
                } else {
                    startPart(para, 0, para, 0);
                }
            }

        }


        return VisitorAction.CONTINUE;
    }

    /**
     * Called when document character run begins.
     *
     * @return The result of visiting the run.
     */
    @Override
    public final int visitRun(Run run) {
        splitInline(run);
        return VisitorAction.CONTINUE;
    }

    /**
     * Called when document special character node begins.
     *
     * @return The result of visiting the special character.
     */
    @Override
    public final int visitSpecialChar(SpecialChar sc) {
        splitInline(sc);
        return VisitorAction.CONTINUE;
    }

    /**
     * Stores the bookmark a part in which it starts.
     *
     * @return The result of visiting the bookmark.
     */
    @Override
    public final int visitBookmarkStart(BookmarkStart bookmark) {
        // Records the part that is current when the bookmark starts.
        if (!isLocked())
            mBookmarkParts.set(bookmark.getName(), mCurrentPart);

        return VisitorAction.CONTINUE;
    }

    /**
     * Called when main text of a document body starts.
     *
     * @return The result of visiting the body.
     */
    @Override
    public final int visitBodyStart(Body body) {
        unlock2();
        return VisitorAction.CONTINUE;
    }

    /**
     * Called when main text of a document body ends.
     *
     * @return The result of visiting the body.
     */
    @Override
    public final int visitBodyEnd(Body body) {
        lock2();
        return VisitorAction.CONTINUE;
    }


    /**
     * Table, shape, footnote and comment starts and ends must stay paired, since each start raises
     * the skip depth and its end lowers it. No split happens inside them.
     */
    @Override
    public final int visitTableStart(Table table) {
        lock2();
        return VisitorAction.CONTINUE;
    }


    @Override
    public final int visitTableEnd(Table table) {
        unlock2();
        return VisitorAction.CONTINUE;
    }


    @Override
    public final int visitShapeStart(Shape shape) {
        lock2();
        return VisitorAction.CONTINUE;
    }


    @Override
    public final int visitShapeEnd(Shape shape) {
        unlock2();
        return VisitorAction.CONTINUE;
    }


    @Override
    public final int visitFootnoteStart(Footnote footnote) {
        lock2();
        return VisitorAction.CONTINUE;
    }


    @Override
    public final int visitFootnoteEnd(Footnote footnote) {
        unlock2();
        return VisitorAction.CONTINUE;
    }


    @Override
    public final int visitCommentStart(Comment comment) {
        lock2();
        return VisitorAction.CONTINUE;
    }


    @Override
    public final int visitCommentEnd(Comment comment) {
        unlock2();
        return VisitorAction.CONTINUE;
    }


    /**
     * The field code can't split. A visible field's result can, once its separator is reached.
     */
    @Override
    public final int visitFieldStart(FieldStart fieldStart) {
        lock();
        return VisitorAction.CONTINUE;
    }


    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception {
        if (!mFieldFilter.isHiddenField(fieldSeparator.getField())) {
            unlock();
        }
        return VisitorAction.CONTINUE;
    }


    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception {
        // A field without a separator, or a hidden one, stays locked until its end.
        if (!fieldEnd.hasSeparator() || mFieldFilter.isHiddenField(fieldEnd.getField()))
            unlock();

        return VisitorAction.CONTINUE;
    }

    private void splitInline(Inline sourceNode) {
        if (isLocked() || isSkipping())
            return;


        int splitCriteria = mSplitOptions.getDocumentSplitCriteria();
        boolean isSplitCriteriaPresent = (splitCriteria
                & (DocumentSplitCriteria.PAGE_BREAK | DocumentSplitCriteria.COLUMN_BREAK)) != 0;
        if (!isSplitCriteriaPresent)
            return;


        String cleanText = sourceNode.getText();
        int cleanLength = cleanText.length();
        // Every matching break character starts its own split, so a run with two page breaks
        // yields two new parts.
        for (int i = 0; i < cleanLength; i++) {
            switch (cleanText.charAt(i)) {
                case ControlChar.COLUMN_BREAK_CHAR:
                    if ((splitCriteria & DocumentSplitCriteria.COLUMN_BREAK) != 0)
                        splitAt(sourceNode, i, cleanLength);
                    break;
                case ControlChar.PAGE_BREAK_CHAR:
                    if ((splitCriteria & DocumentSplitCriteria.PAGE_BREAK) != 0)
                        splitAt(sourceNode, i, cleanLength);
                    break;
            }
        }
    }

    /**
     * True if paragraph heading level is within the specified level.
     *
     * @return true if within the specified level.
     */
    private boolean isHeadingWithinLevel(ParagraphFormat format) {
        int style = format.getStyleId();
        // Splits on heading styles whose style id does not exceed the configured heading level.
        return StyleHelper.isHeadingLevel(style) && style <= mSplitOptions.getDocumentSplitHeadingLevel();
    }

    /**
     * The next part starts just after the break character. E.g. "ab" plus a break at index 2 with
     * length 3 gives offset 3 >= 3, so the next part begins at the next sibling, or at the nearest
     * ancestor's next sibling, offset 0.
     */
    private void splitAt(Node n, int index, int length) {
        Node nextLeadingNode = n;
        int leadingOffset = index + 1;
        if (leadingOffset >= length) {
            nextLeadingNode = n.getNextSibling();
            leadingOffset = 0;
            Node parent = n.getParentNode();
            // At the very end of the document this leaves null, and startPart then closes the
            // current part without opening another.
            while (nextLeadingNode == null && parent != null) {
                nextLeadingNode = parent.getNextSibling();
                parent = parent.getParentNode();
            }
        }

        startPart(n, index, nextLeadingNode, leadingOffset);
    }

    /**
     * Ends the current part at lastTrailingNode/trailingOffset and opens the next one at
     * nextLeadingNode/leadingOffset.
     */
    private void startPart(Node lastTrailingNode, int trailingOffset, Node nextLeadingNode,
                           int leadingOffset) {
        boolean addNewPart = true;
        mParts.get(mParts.size() - 1);
        // A split at offset 0 that would only separate nodes able to split before the current
        // part's start node would leave that part with no content, e.g. a heading that is the
        // first paragraph of a section-started part.
        if (trailingOffset == 0 && mCurrentPart.startOffset == 0) {
            // Do not start a new part when the current part would be left empty.
            Node emptyChild = lastTrailingNode;
            CompositeNode emptyParent = emptyChild.getParentNode();
            if (emptyChild == mCurrentPart.node)
                addNewPart = false;
            while (addNewPart && emptyParent != null && canSplitBefore(emptyParent, emptyChild)) {
                if (emptyParent == mCurrentPart.node) {
                    addNewPart = false;
                    break;
                }

                emptyChild = emptyParent;
                emptyParent = emptyParent.getParentNode();
            }
        }

        if (addNewPart) {
            mCurrentPart.endNode = lastTrailingNode;
            mCurrentPart.endOffset = trailingOffset;
            if (nextLeadingNode != null) {
                SplitPart part = new SplitPart();
                part.node = nextLeadingNode;
                part.startOffset = leadingOffset;
                // Update file name and title.
                initPartNames(part);
                mCurrentPart = part;
                CollectionUtil.add(mParts, mCurrentPart);
            }
        }
    }

    /**
     * True if all nodes between the start of <c>parent</c> and <c>child</c> can
     * safely be separated from <c>child</c> at or before the start of the node.
     */
    private static boolean canSplitBefore(CompositeNode parent, Node child) {
        child.getParentNode();
        Node current = parent.getFirstChild();
        while (current != child) {
            int type = current.getNodeType();
            if (type == 5 || type == 8
                    || type == 17 || type == 18
                    || type == 21 || type == 26) {
                return false;
            }
            current = current.getNextSibling();
        }
        return true;
    }

    private static boolean isEmptyParagraph(Paragraph para) {
        String text = MessageFormatter.trim(para.getChildrenText());
        return text.length() == 0;
    }

    /**
     * The first part keeps the bare name; later parts take the part count as a suffix, e.g. the
     * second part of "report.html" is "report-01.html" with title suffix "-01".
     */
    private void initPartNames(SplitPart part) {
        String c = "";
        boolean empty = mParts.size() == 0;
        if (!empty)
            c = MessageFormatter.format("-{0:D2}", mParts.size());

        part.fileName = mBaseFileName + c + mExtension;
        part.partTitle = mDocumentTitle + c;
    }

    private void lock2() {
        ++mSkipDepth;
    }

    private void unlock2() {
        --mSkipDepth;
    }

    private boolean isSkipping() {
        return mSkipDepth > 0;
    }

    private HtmlSaveOptions mSplitOptions;
    private FieldProcessor mFieldFilter;
    private int mSkipDepth;
    private ArrayList<SplitPart> mParts;
    private SplitPart mCurrentPart;
    private int mPartIndex;
    private ExtensionList<SplitPart> mBookmarkParts;
    private String mDocumentTitle;
    private String mBaseFileName;
    private String mExtension;
    private boolean mIsRespectGroupBreaksEnabled;

    private static RegexPattern invalidNameChars = new RegexPattern("[^-_a-zA-Z0-9 ]*", 0);
}
