/*
 * Writes RTF table row definitions: \trowd, the row properties, \trleft and one \cellx for each
 * cell. A stack holds one offset per open table to track nesting. For a row of the outermost
 * table, beginRow renders the definition once into an in-memory buffer, emits it, and keeps the
 * bytes so writeRow and flushPending can emit the same definition again. Rows of nested tables are
 * instead written directly in writeRow. beginTable and endTable must bracket each table, and
 * endTable restores the outer row index.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.IntStack;

/**
 * 处理 RTF 输出中行的序列化。
 *
 * 此写入器输出行定义和单元格定义，并为非嵌套的行缓冲行定义。
 */
final class RowWriter {
    /**
     * 为指定的上下文初始化写入器。
     */
    RowWriter(RtfContext2 context) throws Exception {
        this.context = context;
        this.propertiesWriter = new RtfRowWriter(this.context);
        this.cellWriter = new CellPropertyWriter(this.context);
        this.buffer = new ByteBuffer2();
        this.bufferSink = new BufferedStyleWriter(buffer);
    }

    /**
     * 对非嵌套的行，记录该行并将其行定义写入缓冲区。
     * @param currentRow 活动行。
     */
    final void beginRow(Row currentRow) throws Exception {
        if (isNested())
            return;
        this.currentRow = currentRow;
        // Saved so endTable can restore the outer row's index after a nested table has reset
        // rowIndex to 0.
        savedRowIndex = rowIndex;
        writeBufferedRow();
    }

    final void writeRow(Row row) throws Exception {
        // A nested row gets its definition here, at the row's end. An outer row instead repeats
        // its buffered definition unless compact export is on. The index advances in every case.
        if (isNested())
            writeRowContent(row);
        else if (!context.getSaveOptions().getExportCompactSize()) 
            flushBuffer();
        rowIndex++;
    }

    /**
     * 如有待写出的缓冲行，将其刷新到当前输出流。
     */
    final void flushPending() throws Exception {
        if (pendingFlush) {
            flushBuffer();
            pendingFlush = false;
        }
    }

    /**
     * 进入表格：压入该表格的级别并重置行索引。
     */
    final void beginTable(Table table) {
        levelStack.push(table.getRowPadding());
        rowIndex = 0;
        pendingFlush = false;
    }

    final void endTable() {
        levelStack.pop();
        rowIndex = savedRowIndex;
        // True only when control returns to the outermost table, so the next flushPending repeats
        // the buffered outer row definition.
        pendingFlush = levelStack.getCount() == 1;
    }

    /**
     * 将当前行的行定义写入缓冲区，然后把缓冲区写到输出。
     */
    private void writeBufferedRow() throws Exception {
        buffer.setLength(0L);
        buffer.setPosition(0L);
        // This flush sends output that is already queued to the real sink rather than into the
        // buffer. The second flush drains the row definition into the buffer before the sink is
        // restored.
        context.getWriter().flush();
        RtfWriterBase previousSink = context.getWriter().getSink();
        context.getWriter().setSink(bufferSink);
        writeRowContent(currentRow);
        context.getWriter().flush();
        context.getWriter().setSink(previousSink);
        context.getWriter().getSink().writeElement(buffer);
    }

    /**
     * 将缓冲的行定义写到输出。
     */
    private void flushBuffer() throws Exception {
        context.getWriter().flush();
        context.getWriter().getSink().writeElement(buffer);
    }

    /**
     * 将此行的属性和单元格定义写入输出流。
     */
    private void writeRowContent(Row row) throws Exception {
        context.getWriter().writeKeyword("\\trowd");
        context.getWriter().writeIntKeyword("\\irow", rowIndex);
        context.getWriter().writeIntKeyword("\\irowband", rowIndex);
        context.getWriter().writeFlag("\\lastrow", row.isLastRow());
        RowProperties rowProps = row.getRowProps();
        // 写入行的边框、填充、宽度和其他属性。
        propertiesWriter.writeRowProperties(rowProps, false);
        // \trleft 为表格级别的偏移加上行的左缩进。
        int position = levelStack.peek() + rowProps.getLeftIndent();
        // For example, offset 100, indent 0 and cell widths 2000 and 3000 give \trleft 100, then
        // \cellx 2100 and \cellx 5100.
        context.getWriter().writeIntKeyword("\\trleft", position);
        // 每个 \cellx 为累加单元格宽度后的右边界位置。
        for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell)cell.getNextCompositeNode()) {
            cellWriter.write(cell.collectCellAttrs(false));
            position += cell.getCellAttrs().getWidth();
            context.getWriter().writeIntKeyword("\\cellx", position);
        }
    }

    final boolean isNested() {
        // One pushed table counts as the outermost, so only a second or deeper level is nested.
        return levelStack.getCount() > 1;
    }

    final int getLevelCount() {
        return levelStack.getCount();
    }

    private RtfContext2 context;
    private RtfRowWriter propertiesWriter;
    private CellPropertyWriter cellWriter;
    private ByteBuffer2 buffer;
    private RtfWriterBase bufferSink;
    private IntStack levelStack = new IntStack();
    private int rowIndex;
    private Row currentRow; // 要单个写入缓冲的行
    private int savedRowIndex;
    private boolean pendingFlush;
}
