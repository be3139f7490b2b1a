/*
 * Acts as the document visitor for export, forwarding each node kind to one collaborator. Runs,
 * paragraphs, footnotes, comments and math go to contentWriter, fields to fieldProcessor, and
 * bookmarks to bookmarkHandler or bookmarkQueue. Tables, rows and cells go to tableHandler
 * together with cellFormatter and tableTracker, and shapes go to shapeHandler. The lock, tested
 * with isLocked and set with lock and unlock, follows flagStack: a field start pushes and locks, a
 * separator unlocks unless the field is skipped, and the end pops. Queued markers are flushed at a
 * paragraph start or at the end of a footnote, comment, body or header/footer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;

/**
 * Routes document nodes to the writers. Each open field pushes one flagStack entry. True means its
 * code part still holds the lock, so most content is skipped until its separator or end.
 */
final class ExportNodeDispatcher extends DocumentVisitor
{
    ExportNodeDispatcher(Document document, AbstractParagraphHandler tableTracker, NodeVisitor contentWriter, FlowFieldVisitor fieldProcessor, 
        BookmarkVisitor bookmarkHandler, AbstractTableWalker tableHandler, ShadingStack cellFormatter, ShapeVisitor shapeHandler, RangeMarkerDispatcher bookmarkQueue)
    {
        this.tableTracker = tableTracker;
        this.contentWriter = contentWriter;
        this.fieldProcessor = fieldProcessor;
        this.bookmarkHandler = bookmarkHandler;
        this.tableHandler = tableHandler;
        this.cellFormatter = cellFormatter;
        this.shapeHandler = shapeHandler;
        this.bookmarkQueue = bookmarkQueue;

        // flagStack starts empty, so until the first field start, separators and ends leave the
        // lock unchanged.
        this.flagStack = new ObjectStack<Boolean>();
    }

    private AbstractParagraphHandler tableTracker;
    private NodeVisitor contentWriter;
    private FlowFieldVisitor fieldProcessor;
    private BookmarkVisitor bookmarkHandler;
    private AbstractTableWalker tableHandler;
    private ShadingStack cellFormatter;
    private ShapeVisitor shapeHandler;
    /**
     * bookmarkQueue also receives comment-range markers, not only bookmarks.
     */
    private RangeMarkerDispatcher bookmarkQueue;
    private ObjectStack<Boolean> flagStack;

    @Override
    public final int visitRun(Run run) throws Exception
    {
        // A run is dropped while locked or when fieldProcessor reports it hidden; otherwise it
        // goes to the inline writer.
        if (isLocked() || fieldProcessor.isHiddenRun(run))
            return 0;
        
        return contentWriter.visitInline(run);
    }

    @Override
    public final int visitSpecialChar(SpecialChar specialChar) throws Exception
    {
        if (isLocked())
            return 0;

        String value;
        // START_OF_TEXT goes to the special-char handler and ENQUIRY is dropped; every other
        // special char is written inline, like a run.
        if (MessageFormatter.areEqual(value = specialChar.getText(), ControlChar.START_OF_TEXT))
        {
            contentWriter.visitSpecialChar(specialChar);
            return 0;
        }
        if (MessageFormatter.areEqual(value, ControlChar.ENQUIRY))
            return 0;
        
        return contentWriter.visitInline(specialChar);
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart) throws Exception
    {
        // Checked before pushFieldState, so a field starting inside another field's locked code
        // part is not processed.
        if (!isLocked())
            fieldProcessor.processFieldStart(fieldStart);

        pushFieldState();
    
        // Written even while locked, after this field's lock is taken.
        contentWriter.visitFieldStart(fieldStart);
    
        return 0;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSep) throws Exception
    {
        // For hidden fields the lock is kept through the result part until the field end.
        // Unlocking comes before the lock check so that onFieldSeparator can run for this field.
        if (!fieldProcessor.isSkipped(fieldSep.getField()))
            updateFieldState();
        if (!isLocked())
            fieldProcessor.processFieldSeparator(fieldSep);

        return 0;
    }

    @Override
    public final int visitFieldEnd(FieldEnd node) throws Exception
    {
        // Popping first lets onFieldEnd run once this field's own lock is released. Each push's
        // lock is released once, at the separator or here.
        popFieldState();
        if (!isLocked())
            fieldProcessor.processFieldEnd(node);

        return 0;
    }

    @Override
    public final int visitBookmarkStart(BookmarkStart bookmarkStart) throws Exception
    {
        if (isLocked())
            return 0;
        
        // Markers are written at once inside an open bookmark or directly in a row. Otherwise they
        // wait in bookmarkQueue until the next paragraph start or the end of a footnote, comment,
        // body or header/footer.
        if (bookmarkHandler.isBookmarkEnabled() || isInRow(bookmarkStart))
            bookmarkHandler.visitBookmarkStart(bookmarkStart);
        else
            bookmarkQueue.add(bookmarkStart);

        return 0;
    }

    @Override
    public final int visitBookmarkEnd(BookmarkEnd end) throws Exception
    {
        if (isLocked())
            return 0;
        
        boolean isParaAfter;
        isParaAfter = end.getParentNode() != null && end.getParentNode().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG;
        // An end whose parent is a block-level content control (node type 28) is also written at once.
        if (bookmarkHandler.isBookmarkEnabled() || isInRow(end) || isParaAfter)
            bookmarkHandler.visitBookmarkEnd(end);
        else
            bookmarkQueue.add(end);
        
        return 0;
    }

    @Override
    public final int visitGroupShapeStart(GroupShape groupShape) throws Exception
    {
        if (isLocked())
            return 0;
        
        // Group shapes and single shapes use the same visitShape entry, and its return value goes
        // back to the traversal.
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
    public final int visitOfficeMathStart(OfficeMath math) throws Exception
    {
        if (isLocked())
            return 0;
        
        return contentWriter.visitOfficeMath(math);
    }

    @Override
    public final int visitTableStart(Table table) throws Exception
    {
        if (isLocked())
            return 0;

        // Any open list is closed so the table does not land inside it.
        tableTracker.endListRun();
        tableHandler.beginTable(table);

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
        CellProperties cellProps = cell.getCellAttributes();
        
        // Hidden cells return 1 before the lock check, so this also applies while locked.
        if (cellProps.isHidden())
            return 1;
        
        if (isLocked())
            return 0;
        
        // Pairs with cellFormatter.pop in visitCellEnd. Both use the same lock check, which keeps
        // pushes and pops balanced.
        cellFormatter.push(cellProps.getShading());
        tableHandler.processCell(cell);
        
        return 0;
    }

    @Override
    public final int visitCellEnd(Cell cell) throws Exception
    {
        if (isLocked())
            return 0;

        // Any list run opened inside the cell is closed before the cell's shading is popped and
        // the cell is advanced.
        tableTracker.endListRun();
        cellFormatter.pop();
        tableHandler.advanceCell();

        return 0;
    }

    @Override
    public final int visitParagraphStart(Paragraph paragraph) throws Exception
    {
        if (isLocked())
            return 0;
        
        // The writer's result is held and returned only after the queue is flushed, so the flush
        // runs whatever the writer returns.
        int action = contentWriter.visitParagraphEnd(paragraph);
        // Dispatched after the paragraph is started so queued markers land inside it.
        this.bookmarkQueue.dispatchAll();

        return action;
    }

    @Override
    public final int visitParagraphEnd(Paragraph paragraph) throws Exception
    {
        if (isLocked())
            return 0;
        
        return contentWriter.visitParagraphStart(paragraph);
    }
    
    @Override
    public final int visitFormField(FormField field) throws Exception
    {
        // Form fields, footnotes, comments and comment ranges are not gated by the lock.
        return fieldProcessor.processFormField(field);
    }

    @Override
    public final int visitFootnoteStart(Footnote footnote) throws Exception
    {
        return contentWriter.visitFootnoteStart(footnote);
    }

    @Override
    public final int visitFootnoteEnd(Footnote footnote) throws Exception
    {
        // Flushed before the footnote closes so queued markers stay inside it.
        this.bookmarkQueue.dispatchAll();

        return contentWriter.visitFootnoteEnd(footnote);
    }

    @Override
    public final int visitCommentStart(Comment comment) throws Exception
    {
        return contentWriter.visitCommentStart(comment);
    }

    @Override
    public final int visitCommentEnd(Comment comment) throws Exception
    {
        // As with footnotes, queued markers are flushed before the comment closes.
        this.bookmarkQueue.dispatchAll();

        return contentWriter.visitCommentEnd(comment);
    }

    @Override
    public final int visitCommentRangeStart(CommentRangeStart commentRangeStart) throws Exception
    {
        // Same rule as bookmarks: written at once when the writer takes them at once or directly in a row, otherwise
        // queued.
        if (contentWriter.isOutputEnabled() || isInRow(commentRangeStart))
            contentWriter.visitCommentRangeStart(commentRangeStart);
        else
            bookmarkQueue.add(commentRangeStart);

        return 0;
    }

    @Override
    public final int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd) throws Exception
    {
        if (contentWriter.isOutputEnabled() || isInRow(commentRangeEnd))
            contentWriter.visitCommentRangeEnd(commentRangeEnd);
        else
            bookmarkQueue.add(commentRangeEnd);
            
        return 0;
    }

    @Override
    public final int visitAbsolutePositionTab(AbsolutePositionTab absolutePositionTab) throws Exception
    {
        // The writer closes its current layout before the base visitor handles the tab and
        // supplies the return value.
        this.contentWriter.visitLayoutEnd();
        
        return super.visitAbsolutePositionTab(absolutePositionTab);
    }

    @Override
    public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception
    {
        // The writer learns of the content control first; the base class result then decides the
        // traversal.
        this.contentWriter.visitSdtStart(sdt);

        return super.visitStructuredDocumentTagStart(sdt);
    }
    
    @Override
    public final int visitStructuredDocumentTagEnd(StructuredDocumentTag sdt) throws Exception
    {
        this.contentWriter.visitSdtEnd();

        return super.visitStructuredDocumentTagEnd(sdt);
    }

    @Override
    public final int visitBodyEnd(Body body) throws Exception
    {
        // Markers still queued at the end of a body are written here, so none carry over past it.
        this.bookmarkQueue.dispatchAll();
        
        return 0;
    }

    @Override
    public final int visitHeaderFooterEnd(HeaderFooter footer) throws Exception
{
    // Header and footer ends flush the queue the same way body ends do.
    bookmarkQueue.dispatchAll();
    return 0;
}

    /**
     * A marker placed directly in a row (between cells, node type 6) has no paragraph to wait for,
     * so it is written at once instead of being queued.
     */
    private static boolean isInRow(Node marker)
    {
        return marker.getParentNode() != null && marker.getParentNode().getNodeType() == NodeType.ROW;
    }

    private void pushFieldState()
    {
        // Every field start pushes true and locks, so a nested field adds its own entry above the
        // enclosing one.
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
        // The guards call this before peek and pop, so a separator or end with no open field
        // leaves the stack untouched.
        if (flagStack.size() > 0)
            return true;

        return false;
    }
}
