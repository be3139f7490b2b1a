/*
 * Turns visited document nodes into Markdown text, one callback per node event. A paragraph start
 * creates a paragraph writer; runs, field results and shape text are then written into it. At
 * paragraph end the writer is either finished into the current buffer with the configured
 * paragraph break, or handed to the innermost open table writer. Open tables sit on a stack, so
 * cell and row events always go to the top writer. Runs, fields and shapes write into
 * paragraphState, so a paragraph start must come before them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

final class MarkdownVisitor extends TextExporterBase {

    @Override
    public final int visitHeaderFooterStart(HeaderFooter headerFooter) {
        // Drops the previous paragraph writer, so header or footer text waits for its own
        // paragraph start.
        paragraphState = null;

        return 0;
    }

    @Override
    public final int visitTableStart(Table table) throws Exception {
        // A nested table gets its writer from the enclosing writer's nextTable; an outer table
        // gets a fresh writer, and endTable is called right after it is pushed.
        if (isInTable()) {
            pushTable(getCurrentTable().nextTable(table));
        } else {
            pushTable(new MarkdownTableWriter(table, this));
            getCurrentTable().endTable();
        }
        return 0;
    }

    @Override
    public final int visitTableEnd(Table table) throws Exception {
        // After the pop, a non-empty stack means the closed table was nested, so the enclosing
        // table's row is ended.
        tableStack.pop();
        // 考虑当前表格是不是嵌套表格
        if (isInTable())
            getCurrentTable().endRow();

        return 0;
    }

    @Override
    public final int visitCellStart(Cell cell) {
        getCurrentTable().startCell(cell);

        return 0;
    }

    @Override
    public final int visitRowEnd(Row row) {
        getCurrentTable().writeRow(row);

        return 0;
    }

    @Override
    public final int visitCellEnd(Cell cell) throws Exception {
        getCurrentTable().finish();

        return 0;
    }

    @Override
    public final int visitParagraphStart(Paragraph paragraph) throws Exception {
        paragraphState = new MarkdownParagraphWriter(paragraph, this);

        return 0;
    }

    @Override
    public final int visitParagraphEnd(Paragraph paragraph) throws Exception {
        paragraphState.appendRun(null);

        // Inside a table the writer is stored with addPart rather than finished, so the table
        // writer decides when its text is written.
        if (isInTable())
            getCurrentTable().addPart(paragraphState);
        else {
            paragraphState.finish();
            com.drarorel.tika.asp.words.internal.NodeUtils.append(getCurrentBuffer(), getMarkdownOptions().getParagraphBreak());
        }

        return 0;
    }

    @Override
    public final int visitRun(Run run) {
        // A run claimed by the hyperlink field handler is not added to the paragraph.
        if (getFieldState().handleRun(run)) {
            return 0;
        }

        paragraphState.appendRun(run);

        return 0;
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart) {
        getFieldState().onFieldStart(fieldStart);

        return 0;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator) {
        getFieldState().onFieldSeparator(fieldSeparator);

        return 0;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd) {
        // Only when the handler reports a completed field is its text appended, without Markdown
        // escaping.
        if (getFieldState().onFieldEnd(fieldEnd))
            appendText(getFieldState().getText(), false);

        return 0;
    }

    @Override
    public final int visitShapeStart(Shape shape) throws Exception {

        // A shape whose image data is switched on becomes a "-----" marker; for any other shape,
        // the image writer's accept decides whether it emits escaped text.
        if (shape.getLayoutDelegate().getImageData() != null && shape.getLayoutDelegate().getImageData().getOn())
            appendText("-----", true);
        else if (getShapeTextState().accept(shape)) {
            appendText(getShapeTextState().getText(), true);
        }

        return 0;
    }

    final void updateListLabels() throws Exception {
        // The flag is set only after the update returns, so a throwing update is tried again on
        // the next call.
        if (listLabelsUpdated)
            return;

        ((Document) getDocument()).updateListLabels();

        listLabelsUpdated = true;
    }

    @Override
    protected final void exportHeadersFooters(Section section) throws Exception {

        // The break goes to the text buffer before the base class writes this section's headers
        // and footers.
        if (section.requiresLeadingBreak())
            com.drarorel.tika.asp.words.internal.NodeUtils.append(getTextBuffer(), getMarkdownOptions().getParagraphBreak());

        super.exportHeadersFooters(section);
    }

    private void appendText(String text, boolean escapeMarkdown) {
        paragraphState.appendText(text, escapeMarkdown);
    }

    final MarkdownSaveOptions getMarkdownOptions() {
        return (MarkdownSaveOptions) getOptions();
    }

    final MarkdownParagraphWriter getParagraphState() {
        return paragraphState;
    }

    private HyperlinkFieldHandler getFieldState() {
        // Created on first use; one handler serves every field this visitor meets.
        if (fieldState == null)
            fieldState = new HyperlinkFieldHandler();

        return fieldState;
    }

    // 判断是不是在表格中
    // 在表格中，table栈不空
    private boolean isInTable() {
        return tableStack.size() > 0;
    }

    // 当前表格为栈顶表格
    private MarkdownTableWriter getCurrentTable() {
        // Returns null when no table is open.
        if (isInTable())
            return tableStack.peek();

        return null;
    }

    private void pushTable(MarkdownTableWriter markdownTableWriter) {
        tableStack.push(markdownTableWriter);
    }

    private ImageMarkdownWriter getShapeTextState() {
        // Built from the file name and options on the first shape, then reused.
        if (shapeTextState == null)
            shapeTextState = new ImageMarkdownWriter(getFileName(), getMarkdownOptions());

        return shapeTextState;
    }

    /**
     * The innermost open table is on top; an empty stack means body text.
     */
    private ObjectStack<MarkdownTableWriter> tableStack = new ObjectStack<MarkdownTableWriter>();
    private HyperlinkFieldHandler fieldState;
    private MarkdownParagraphWriter paragraphState;
    private ImageMarkdownWriter shapeTextState;
    private boolean listLabelsUpdated;
}
