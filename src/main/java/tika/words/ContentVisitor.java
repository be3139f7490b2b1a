package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;

/**
 * Routes document nodes to the writers. Each open field pushes one flagStack entry. True means its
 * code part still holds the lock, so most content is skipped until its separator or end.
 */
final class ContentVisitor extends DocumentVisitor
{
    ContentVisitor(Document document, ParagraphHandler2 tableTracker, ContentWriter contentWriter, FieldProcessor fieldProcessor, 
        BookmarkHandler bookmarkHandler, TableWalker tableHandler, ShadingStack cellFormatter, ShapeVisitor shapeHandler, RangeMarkerDispatcher bookmarkQueue)
    {
        this.tableTracker = tableTracker;
        this.contentWriter = contentWriter;
        this.fieldProcessor = fieldProcessor;
        this.bookmarkHandler = bookmarkHandler;
        this.tableHandler = tableHandler;
        this.cellFormatter = cellFormatter;
        this.shapeHandler = shapeHandler;
        this.bookmarkQueue = bookmarkQueue;

        this.flagStack = new ObjectStack<Boolean>();
    }

    private ParagraphHandler2 tableTracker;
    private ContentWriter contentWriter;
    private FieldProcessor fieldProcessor;
    private BookmarkHandler bookmarkHandler;
    private TableWalker tableHandler;
    private ShadingStack cellFormatter;
    private ShapeVisitor shapeHandler;
    private RangeMarkerDispatcher bookmarkQueue;
    private ObjectStack<Boolean> flagStack;

    @Override
    public final int visitRun(Run run) throws Exception
    {
        if (isLocked() || fieldProcessor.isFieldCodeRun(run))
            return 0;
        
        return contentWriter.writeInline(run);
    }

    @Override
    public final int visitSpecialChar(SpecialChar specialChar) throws Exception
    {
        if (isLocked())
            return 0;

        String text;
        if (MessageFormatter.areEqual(text = specialChar.getText(), ControlChar.startOfText))
        {
            contentWriter.writeSpecialChar(specialChar);
            return 0;
        }
        if (MessageFormatter.areEqual(text, ControlChar.enquiry))
            return 0;
        
        return contentWriter.writeInline(specialChar);
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart) throws Exception
    {
        // Checked before pushFieldState, so a field starting inside another field's locked code
        // part is not processed.
        if (!isLocked())
            fieldProcessor.onFieldStart(fieldStart);

        pushFieldState();
    
        // Written even while locked, after this field's lock is taken.
        contentWriter.writeFieldStart(fieldStart);
    
        return 0;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception
    {
        // For hidden fields the lock is kept through the result part until the field end.
        // Unlocking comes before the lock check so that onFieldSeparator can run for this field.
        if (!fieldProcessor.isHiddenField(fieldSeparator.getField()))
            updateFieldState();
        if (!isLocked())
            fieldProcessor.onFieldSeparator(fieldSeparator);

        return 0;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception
    {
        // Popping first lets onFieldEnd run once this field's own lock is released. Each push's
        // lock is released once, at the separator or here.
        popFieldState();
        if (!isLocked())
            fieldProcessor.onFieldEnd(fieldEnd);

        return 0;
    }

    @Override
    public final int visitBookmarkStart(BookmarkStart bookmarkStart) throws Exception
    {
        if (isLocked())
            return 0;
        
        // Markers are written at once inside an open bookmark or for marker kind 6. Otherwise they
        // wait in bookmarkQueue until the next paragraph start or the end of a footnote, comment,
        // body or header/footer.
        if (bookmarkHandler.hasOpenBookmark() || bookmarkStart.getMarkerKind() == 6)
            bookmarkHandler.startBookmark(bookmarkStart);
        else
            bookmarkQueue.add(bookmarkStart);

        return 0;
    }

    @Override
    public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd) throws Exception
    {
        if (isLocked())
            return 0;
        
        boolean isParaAfter;
        isParaAfter = bookmarkEnd.getAnchorNode() != null && bookmarkEnd.getAnchorNode().getNodeType() == 28;
        // An end anchored to a node of type 28 is also written at once.
        if (bookmarkHandler.hasOpenBookmark() || bookmarkEnd.getMarkerKind() == 6 || isParaAfter)
            bookmarkHandler.endBookmark(bookmarkEnd);
        else
            bookmarkQueue.add(bookmarkEnd);
        
        return 0;
    }

    @Override
    public final int visitGroupShapeStart(GroupShape groupShape) throws Exception
    {
        if (isLocked())
            return 0;
        
        return shapeHandler.visitShape(groupShape);
    }

    @Override
    public final int visitShapeStart(Shape shape) throws Exception
    {
        if (isLocked())
            return 0;
        
        return shapeHandler.visitShape(shape);
    }

    @Override
    public final int visitOfficeMathStart(OfficeMath officeMath) throws Exception
    {
        if (isLocked())
            return 0;
        
        return contentWriter.writeOfficeMath(officeMath);
    }

    @Override
    public final int visitTableStart(Table table) throws Exception
    {
        if (isLocked())
            return 0;

        // Any open list is closed so the table does not land inside it.
        tableTracker.closeList();
        tableHandler.processTable(table);

        return 0;
    }

    @Override
    public final int visitTableEnd(Table table) throws Exception
    {
        if (isLocked())
            return 0;
        
        tableHandler.endTable(table);

        return 0;
    }

    @Override
    public final int visitRowStart(Row row) throws Exception
    {
        if (isLocked())
            return 0;
        
        tableHandler.processRow(row);

        return 0;
    }

    @Override
    public final int visitRowEnd(Row row) throws Exception
    {
        if (isLocked())
            return 0;
        
        tableHandler.endRow(row);

        return 0;
    }

    @Override
    public final int visitCellStart(Cell cell) throws Exception
    {
        CellProperties cellProps = cell.getCellAttrs().getCellProperties();
        
        // Hidden cells return 1 before the lock check, so this also applies while locked.
        if (cellProps.isHidden())
            return 1;
        
        if (isLocked())
            return 0;
        
        // Pairs with cellFormatter.pop in visitCellEnd. Both use the same lock check, which keeps
        // pushes and pops balanced.
        cellFormatter.pushShading(cellProps.getShading());
        tableHandler.processCell(cell);
        
        return 0;
    }

    @Override
    public final int visitCellEnd(Cell cell) throws Exception
    {
        if (isLocked())
            return 0;

        tableTracker.closeList();
        cellFormatter.pop();
        tableHandler.endCell();

        return 0;
    }

    @Override
    public final int visitParagraphStart(Paragraph para) throws Exception
    {
        if (isLocked())
            return 0;
        
        int action = contentWriter.startParagraph(para);
        // Dispatched after the paragraph is started so queued markers land inside it.
        this.bookmarkQueue.dispatchAll();

        return action;
    }

    @Override
    public final int visitParagraphEnd(Paragraph para) throws Exception
    {
        if (isLocked())
            return 0;
        
        return contentWriter.endParagraph(para);
    }
    
    @Override
    public final int visitFormField(FormField formField) throws Exception
    {
        // Form fields, footnotes, comments and comment ranges are not gated by the lock.
        return fieldProcessor.onFormField(formField);
    }

    @Override
    public final int visitFootnoteStart(Footnote footnote) throws Exception
    {
        return contentWriter.startFootnote(footnote);
    }

    @Override
    public final int visitFootnoteEnd(Footnote footnote) throws Exception
    {
        // Flushed before the footnote closes so queued markers stay inside it.
        this.bookmarkQueue.dispatchAll();

        return contentWriter.endFootnote(footnote);
    }

    @Override
    public final int visitCommentStart(Comment comment) throws Exception
    {
        return contentWriter.startComment(comment);
    }

    @Override
    public final int visitCommentEnd(Comment comment) throws Exception
    {
        this.bookmarkQueue.dispatchAll();

        return contentWriter.endComment(comment);
    }

    @Override
    public final int visitCommentRangeStart(CommentRangeStart commentRangeStart) throws Exception
    {
        // Same rule as bookmarks: written at once inside a comment or for marker kind 6, otherwise
        // queued.
        if (contentWriter.isInsideComment() || commentRangeStart.getMarkerKind() == 6)
            contentWriter.writeCommentRangeStart(commentRangeStart);
        else
            bookmarkQueue.add(commentRangeStart);

        return 0;
    }

    @Override
    public final int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd) throws Exception
    {
        if (contentWriter.isInsideComment() || commentRangeEnd.getMarkerKind() == 6)
            contentWriter.writeCommentRangeEnd(commentRangeEnd);
        else
            bookmarkQueue.add(commentRangeEnd);
            
        return 0;
    }

    @Override
    public final int visitAbsolutePositionTab(AbsolutePositionTab absolutePositionTab) throws Exception
    {
        this.contentWriter.writeAbsolutePositionTab();
        
        return super.visitAbsolutePositionTab(absolutePositionTab);
    }

    @Override
    public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception
    {
        this.contentWriter.startSdt(sdt);

        return super.visitStructuredDocumentTagStart(sdt);
    }
    
    @Override
    public final int visitStructuredDocumentTagEnd(StructuredDocumentTag sdt) throws Exception
    {
        this.contentWriter.endSdt();

        return super.visitStructuredDocumentTagEnd(sdt);
    }

    @Override
    public final int visitBodyEnd(Body body) throws Exception
    {
        this.bookmarkQueue.dispatchAll();
        
        return 0;
    }

    @Override
    public final int visitHeaderFooterEnd(HeaderFooter footer) throws Exception
{
    bookmarkQueue.dispatchAll();
    return 0;
}

    private void pushFieldState()
    {
        flagStack.push(true);
        lock();
    }

    private void updateFieldState()
    {
        // An empty stack or an already unlocked field leaves the state unchanged. The entry
        // becomes false so popFieldState does not unlock twice.
        if (!hasFieldState() || !flagStack.peek())
            return;

        unlock();
        flagStack.pop();
        flagStack.push(false);
    }

    private void popFieldState()
    {
        // pop always removes the entry; unlock happens only if the separator had not already
        // released it.
        if (!hasFieldState() || !flagStack.pop())
            return;

        unlock();
    }

    private boolean hasFieldState()
    {
        if (flagStack.size() > 0)
            return true;

        return false;
    }
}
