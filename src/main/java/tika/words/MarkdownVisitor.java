/*
 * Walks a document and turns it into Markdown, gathering each paragraph's runs, field text and
 * shape text into a paragraph writer. Outside tables a finished paragraph is written at once and
 * followed by the configured paragraph break. Inside tables it goes to the innermost table writer
 * on a stack, which nested tables push onto and pop from. The field state and the image writer are
 * created lazily, and list labels are updated at most once.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ObjectStack;

final class MarkdownVisitor extends TextExportVisitor
{
    @Override
    public final int visitTableStart(Table table) throws Exception
    {
        if (isInTable())
            pushTable(currentTable().nextTable(table));
        else
        {
            pushTable(new TableWriter2(table, this));
            currentTable().endTable();
        }

        return 0;
    }

    @Override
    public final int visitTableEnd(Table table) throws Exception
    {
        // Popping first means that when a nested table ends, its parent writer is back on top and
        // ends its row cells.
        tableStack.pop();
        if (isInTable())
            currentTable().endRowCells();

        return 0;
    }

    @Override
    public final int visitRowEnd(Row row)
    {
        currentTable().startRow(row);

        return 0;
    }

    @Override
    public final int visitCellEnd(Cell cell) throws Exception
    {
        currentTable().flushPending();

        return 0;
    }

    @Override
    public final int visitCellStart(Cell cell)
    {
        currentTable().startCell(cell);

        return 0;
    }

    @Override
    public final int visitParagraphStart(Paragraph paragraph) throws Exception
    {
        currentParagraph = new ParagraphTextWriter(paragraph, this);
        return 0;
    }

    @Override
    public final int visitParagraphEnd(Paragraph paragraph) throws Exception
    {
        // A null run is appended last, before the paragraph goes to its table or is written out.
        currentParagraph.appendRun(null);
        if (isInTable())
            currentTable().addParagraph(currentParagraph);
        else
        {
            currentParagraph.write();
            CollectionUtil.append(getOutput(), getMarkdownOptions().getParagraphBreak());
        }

        return 0;
    }

    @Override
    public final int visitRun(Run run)
    {
        // Runs that the field state claims are not appended here; the field's text is appended
        // instead when visitFieldEnd reports that the field is finished.
        if (getFieldState().visitRun(run))
            return 0;

        currentParagraph.appendRun(run);

        return 0;
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart)
    {
        getFieldState().visitFieldStart(fieldStart);

        return 0;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator)
    {
        getFieldState().visitFieldSeparator(fieldSeparator);

        return 0;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd)
    {
        if (getFieldState().visitFieldEnd(fieldEnd))
            appendText(getFieldState().getText(), false);

        return 0;
    }

    @Override
    public final int visitShapeStart(Shape shape) throws Exception
    {
        // horizontal rule
        if (shape.getShapeProps().getHorizontalRule() != null && shape.getShapeProps().getHorizontalRule().getOn())
        {
            appendText("-----", true);
            return 0;
        }

        if (getShapeBuilder().visitShape(shape))
            appendText(getShapeBuilder().getText(), true);

        return 0;
    }

    @Override
    public final int visitHeaderFooterStart(HeaderFooter header)
    {
        // The current paragraph is cleared at each header or footer start and replaced at the next
        // paragraph start.
        currentParagraph = null;
        return 0;
    }

    final void updateListLabels() throws Exception
    {
        // The guard makes the document-wide list-label update run only once per visitor, however
        // many callers ask for it.
        if (listLabelsUpdated)
            return;

        ((Document)getDocument()).updateListLabels();
        listLabelsUpdated = true;
    }
    
    @Override
    protected final void visitHeadersFooters(Section section) throws Exception
    {
        // A paragraph break is added to the buffer before a section's headers and footers only
        // when the section needs a leading break.
        if (section.needsLeadingBreak())
            CollectionUtil.append(getBuffer(), getMarkdownOptions().getParagraphBreak());

        super.visitHeadersFooters(section);
    }

    private void appendText(String text, boolean attachToLast)
    {
        currentParagraph.appendText(text, attachToLast);
    }

    final MarkdownSaveOptions getMarkdownOptions()
    {
        return (MarkdownSaveOptions)getOptions();
    }

    final ParagraphTextWriter getCurrentParagraph()
    {
        return currentParagraph;
    }

    private HyperlinkFieldWriter getFieldState()
    {
        if (fieldState == null)
            fieldState = new HyperlinkFieldWriter();
        return fieldState;
    }

    private boolean isInTable()
    {
        if (tableStack.size() > 0)
            return true;

        return false;
    }

    private TableWriter2 currentTable()
    {
        if (isInTable())
            return tableStack.peek();
        else
            return null;
    }

    private void pushTable(TableWriter2 table)
    {
        tableStack.push(table);
    }

    private ImageWriter2 getShapeBuilder()
    {
        if (shapeBuilder == null)
            shapeBuilder = new ImageWriter2(getFileName(), getMarkdownOptions());

        return shapeBuilder;
    }

    /**
     * The innermost table's writer is on top; an empty stack means paragraphs are written directly
     * to the output.
     */
    private ObjectStack<TableWriter2> tableStack = new ObjectStack<TableWriter2>();
    private HyperlinkFieldWriter fieldState;
    private ParagraphTextWriter currentParagraph;
    private ImageWriter2 shapeBuilder;
    private boolean listLabelsUpdated;
}
