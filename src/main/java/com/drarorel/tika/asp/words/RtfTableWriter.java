package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.IntStack;

/**
 * Manages writing of RTF tables and their contents.
 */
final class RtfTableWriter {
	/**
	 * @param context the writer context
	 */
	RtfTableWriter(RtfWriterContext context) throws Exception {
		documentContext = context;
		rowPropertiesWriter = new RtfRowWriter(documentContext);
		cellWriter = new CellPropertiesWriter(documentContext);
		rtfBuffer = new ByteBuffer2();
		bufferSink = new BufferedRtfWriter(rtfBuffer);
	}

	/**
	 * Begins writing a row.
	 * @param row the row to start writing
	 * @throws Exception when a write error occurs
	 */
	final void beginRow(Row row) throws Exception {
		if (isNested()) {
			return;
		}
		currentRow = row;
		// The outer row index is saved so endTable of a nested table can restore it.
		savedRowIndex = rowIndex;
		writeTableStart();
	}

	/**
	 * Writes a row.
	 * @param row the row to write
	 * @throws Exception when a write error occurs
	 */
	final void writeRow(Row row) throws Exception {
		if (isNested()) {
			writeRowDefinition(row);
		}
		else if (!documentContext.getSaveOptions().getExportCompactSize()) {
			flushStream();
		}
		rowIndex++;
	}

	/**
	 * Flushes any pending writes.
	 * @throws Exception when a flush error occurs
	 */
	final void flushPending() throws Exception {
		if (pendingFlush) {
			flushStream();
			pendingFlush = false;
		}
	}

	/**
	 * @param table the table to begin writing
	 */
	final void beginTable(Table table) {
		tableStack.push(table.computeOuterWidth());
		rowIndex = 0;
		pendingFlush = false;
	}

	/**
	 * Ends writing of a table.
	 */
	final void endTable() {
		tableStack.pop();
		rowIndex = savedRowIndex;
		// Returning to depth 1 marks the outer row's definition for re-emission by flushPending
		// after the nested table.
		pendingFlush = tableStack.getCount() == 1;
	}

	private void writeTableStart() throws Exception {
		// Position and limit are reset so a row definition from an earlier row does not remain in
		// the buffer.
		rtfBuffer.setPosition(0L);
		rtfBuffer.setLength(0L);
		// Flushing before and after the output swap keeps text written before the row in the real
		// output and puts every row keyword in the buffer.
		documentContext.getWriter().flush();
		RtfOutputWriter previousOutput = documentContext.getWriter().getOutput();
		documentContext.getWriter().setOutput(bufferSink);
		writeRowDefinition(currentRow);
		documentContext.getWriter().flush();
		documentContext.getWriter().setOutput(previousOutput);
		// The buffer keeps the definition after writing, so flushStream can repeat it later.
		documentContext.getWriter().getOutput().writeElement(rtfBuffer);
	}

	private void flushStream() throws Exception {
		documentContext.getWriter().flush();
		documentContext.getWriter().getOutput().writeElement(rtfBuffer);
	}

	private void writeRowDefinition(Row row) throws Exception {
		documentContext.getWriter().writeControlWord("\\trowd");
		documentContext.getWriter().writeControlWordValue("\\irow", rowIndex);
		documentContext.getWriter().writeControlWordValue("\\irowband", rowIndex);
		documentContext.getWriter().writeFlag("\\lastrow", row.isLastRow());
		PropertyCollection rowProps = row.getRowProperties();
		rowPropertiesWriter.writeRow(rowProps, false);
		// \cellx values are cumulative right edges from the table base. With a base of 100, no
		// left offset and cell widths 2000 and 3000, the row writes \cellx2100 and \cellx5100.
		int cellX = tableStack.peek() + rowProps.getLeftOffset();
		documentContext.getWriter().writeControlWordValue("\\trleft", cellX);
		Cell currentCell = row.getFirstCell();
		while (currentCell != null) {
			cellWriter.writeCellProperties(currentCell.getCellAttributesCopy(false));
			cellX += currentCell.getCellAttributes().getWidth();
			documentContext.getWriter().writeControlWordValue("\\cellx", cellX);
			currentCell = (Cell) currentCell.getNextCompositeNode();
		}
	}

	/**
	 * @return true if the table is nested.
	 */
	final boolean isNested() {
		if (tableStack.getCount() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * @return the level of the current table nesting
	 */
	final int getNestingDepth() {
		return tableStack.getCount();
	}

	private RtfWriterContext documentContext;
	private CellPropertiesWriter cellWriter;
	private RtfRowWriter rowPropertiesWriter;
	private IntStack tableStack = new IntStack();
	private ByteBuffer2 rtfBuffer;
	private RtfOutputWriter bufferSink;
	private int rowIndex;
	private Row currentRow;
	private int savedRowIndex;
	private boolean pendingFlush;
}
