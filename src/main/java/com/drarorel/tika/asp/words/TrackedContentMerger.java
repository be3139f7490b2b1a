/*
 * Copies formatting from a source content range onto target text by walking both in step: this
 * iterator walks the target nodes while a MathRunIterator tracks the source. Character callbacks
 * from the base iterator fill text buffers, and appendRunText moves that text into new runs
 * inserted before the current target run, carrying the source run properties; target runs left
 * behind are collected and removed once the walk ends. Paragraph and table states are synced
 * separately, with tables copied row by row and cell by cell through a recursive merge. A
 * suspended flag stops run copying while the two sides are out of step.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class TrackedContentMerger extends TextSegmentIterator
{
	private TrackedContentMerger(Iterable<Node> nodes, Paragraph first, Paragraph last,
		MathRunIterator cursor)
	{
		super(nodes, first);

		cursor.hasNode();
		// Receives the sourcePastEnd formatting once the walk ends.
		endParagraph = last;
		sourceCursor = cursor;
	}
	
	/**
	 * Builds a merger over the target nodes and runs it; sourcePastEnd, when not null, supplies
	 * the paragraph and paragraph-break formatting for mergedEnd.
	 */
	static void merge(Iterable<Node> targetNodes, Paragraph mergedStart, Paragraph mergedEnd,
		MathRunIterator sourceCursor, Paragraph sourcePastEnd) throws Exception
	{
		TrackedContentMerger merger = new TrackedContentMerger(targetNodes, mergedStart, mergedEnd, sourceCursor);
		merger.copyContent(sourcePastEnd);
	}
	
	private void copyContent(Paragraph sourceEnd) throws Exception
	{
		while (advanceCursors())
		{
			if (this.isParagraphState())
			{
				// Formats the target paragraph just finished, resumes copying, and calls exitMath
				// on the source at every target paragraph boundary.
				flushParagraph(sourceCursor.isParagraphState() 
					? sourceCursor.getLastParagraph() : sourceCursor.getCurrentParagraph());
				resumeCopy();
				sourceCursor.exitMath();
			}
			else if (this.isTableState())
				copyTable(this.getCurrentTable(), sourceCursor.getCurrentTable());
			else if (suspended == false)
			{
				// crossedNamespace is false here, so the inserted run stays open unless the target
				// sits on a paragraph node.
				appendRunText(sourceCursor.getCurrentRunProperties(), false);

				// The source hit a paragraph boundary before the target did, so copying stops
				// until the loop sees the target in paragraph state.
				if (sourceCursor.isParagraphState())
				{
					suspendCopy();
					sourceCursor.enterMath();
				}
			}
		}

		// Order matters: finishCurrentRun may add the last current run to collectedRuns, which
		// removeCollectedRuns then deletes.
		finishCurrentRun();
		removeCollectedRuns();

		if (sourceEnd != null)
			applyParagraphFormat(endParagraph, sourceEnd.getParagraphProperties(), sourceEnd.getParagraphBreakRunProperties());

		// A current paragraph other than endParagraph takes the source cursor's paragraph
		// properties but keeps its paragraph-break run properties.
		if (getCurrentParagraph() != null && getCurrentParagraph() != endParagraph
			&& sourceCursor.getCurrentParagraph() != null)
			applyParagraphFormat(getCurrentParagraph(), sourceCursor.getCurrentParagraph().getParagraphProperties(), null);
	}
	
	/**
	 * Applies the given source paragraph's properties and the source's current run properties, as
	 * paragraph-break formatting, to the target's last paragraph. It does nothing before the
	 * target has passed a paragraph, and a null source paragraph leaves the paragraph properties
	 * as they are.
	 */
	private void flushParagraph(Paragraph originalParagraph)
	{
		if (getLastParagraph() == null)
			return;

		applyParagraphFormat(getLastParagraph(), 
			(originalParagraph != null ? originalParagraph.getParagraphProperties() : null),
			sourceCursor.getCurrentRunProperties());
	}

	/**
	 * Moves the source first, then the target; the walk ends as soon as either side is exhausted,
	 * so the rest of the longer side is not visited. When either side enters a table, copying is
	 * suspended and both sides move forward to a table, so tables are paired rather than mixed
	 * with text.
	 */
	private boolean advanceCursors() throws Exception
	{
		if (sourceCursor.moveNext() == false)
			return false;

		if (this.moveNext() == false)
			return false;

		if (sourceCursor.isTableState() || this.isTableState())
		{
			flushParagraph(sourceCursor.getLastParagraph() != null
				? sourceCursor.getLastParagraph() : sourceCursor.getCurrentParagraph());
			suspendCopy();

			if (seekTable(sourceCursor) == false || seekTable(this) == false)
				return false;
		}

		return true;
	}

	/**
	 * Returns whether the cursor ends in table state, or false if it runs out first. A cursor
	 * reporting shouldStop is not moved, but this class never stops, so the merger always scans
	 * forward.
	 */
	private static boolean seekTable(TextSegmentIterator cursor) throws Exception
	{
		if (cursor.shouldStop())
			return cursor.isTableState();

		while (true)
		{
			if (cursor.isTableState())
				return true;

			if (cursor.moveNext() == false)
				return false;
		}
	}

	/**
	 * Rows are paired by position, and once source rows run out the last source row is reused: a
	 * target with 3 rows and a source with 2 get s1, s2, s2. A source with no rows breaks at the
	 * first target row.
	 */
	private static void copyTable(Table target, Table src) throws Exception
	{
		target.getTableFormat().clear();
		stripNumbering(src.getTableFormat(), true).copyAllTo(target.getTableFormat());

		Iterator<Row> sourceRows = src.getRows().iterator();

		Row lastSourceRow = null;
		for (Row targetRow : target.getRows())
		{
			if (sourceRows.hasNext())
				lastSourceRow = sourceRows.next();
			else if (lastSourceRow == null)
				break;

			copyRow(targetRow, lastSourceRow);
		}
	}

	/**
	 * Cells are paired by position until either row runs out; extra cells on either side are left
	 * as they are.
	 */
	private static void copyRow(Row target, Row src) throws Exception
	{
		target.setRowProperties(
			stripNumbering(src.getRowProperties(), true));
		Iterator<Cell> targetCells = target.getCells().iterator();
		Iterator<Cell> sourceCells = src.getCells().iterator();

		while (targetCells.hasNext() && sourceCells.hasNext())
			copyCell(targetCells.next(), sourceCells.next());
	}

	/**
	 * Recurses into the cell's paragraphs. The source's last paragraph is passed as past-end only
	 * when the target cell has two or more paragraphs.
	 */
	private static void copyCell(Cell target, Cell src) throws Exception
	{
		target.setCellAttributes(
			stripNumbering(src.getCellAttributes(), true));

		merge(
			new CursorRange(target.getFirstParagraph(), target.getLastParagraph()),
			target.getFirstParagraph(), target.getLastParagraph(),
			new MathRunIterator(new CursorRange(src.getFirstParagraph(), src.getLastParagraph()), src.getFirstParagraph()),
			target.getFirstParagraph() != target.getLastParagraph() ? src.getLastParagraph() : null);
	}

	/**
	 * Starts a new inserted run, placed just before the current target run, in any of three cases:
	 * none is open, its properties differ from the source's apart from the ATTRIBUTE_IDS keys, or
	 * it and the current run sit on opposite sides of a structured document tag boundary. Pending
	 * text then moves into flushedText and reaches the run only on a flush; crossedNamespace or a
	 * paragraph node closes the run so the next text starts a new one.
	 */
	private void appendRunText(RunAttrCollection elementAttrs, boolean crossedNamespace) throws Exception
	{
		if (insertedRun == null || insertedRun.getRunProperties().equalsExcept(elementAttrs, ATTRIBUTE_IDS)== false  
			|| crossesSection(insertedRun, currentRun))
		{
			flushRunText();

			// With nothing waiting to be written, no run is left open and no empty run is
			// inserted.
			if (pendingText.length() == 0)
			{
				insertedRun = null;
				return;
			}
		
			insertedRun = new Run(currentRun.getDocument(), "", cloneAttributes(
				elementAttrs, currentRun.getRunProperties(), true));
			currentRun.getParentNode().insertBefore(insertedRun, currentRun);
			
			// 28: structured document tag
			if (currentRun.getParentNode().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG)
			{
				// The enclosing tag's run attributes get the same merge applied.
				StructuredDocumentTag parentTag = (StructuredDocumentTag)(currentRun.getParentNode());
				parentTag.setRunAttrs(cloneAttributes(
					elementAttrs, parentTag.getRunAttrs(), true));
			}
			
		}

		if (pendingText.length() != 0)
		{
			NodeUtils.appendAll(flushedText, pendingText);
			clearPendingText();
		}

		if (crossedNamespace || this.isParagraphNode())
		{
			flushRunText();
			insertedRun = null;
		}
	}

	/**
	 * elementAttrs itself is not changed, since stripNumbering works on a deep clone; attribute
	 * 265 is then copied in from runAttrs.
	 */
	private static RunAttrCollection cloneAttributes(RunAttrCollection elementAttrs, 
		RunAttrCollection runAttrs, boolean isFontPresent)
	{
		RunAttrCollection combinedAttrs = stripNumbering(elementAttrs, isFontPresent);
		runAttrs.copyAttrTo(combinedAttrs, 265);
		return combinedAttrs;
	}

	/**
	 * Either argument may be null to leave that part unchanged; the break run properties keep the
	 * paragraph's own attribute 265.
	 */
	private static void applyParagraphFormat(Paragraph paragraph, 
		ParagraphAttrCollection frameAttrs, RunAttrCollection runAttrs)
	{
		if (frameAttrs != null)
			paragraph.setParagraphProperties(stripNumbering(frameAttrs, false));

		if (runAttrs != null)
			paragraph.setParagraphBreakRunProperties(
				cloneAttributes(runAttrs, paragraph.getParagraphBreakRunProperties(), false));
	}

	/**
	 * Works on a deep clone; with isFontPresent true it also removes keys 12 and 14 and calls
	 * clearAttributes. The cast assumes deepClone returns the receiver's runtime type.
	 */
	private static <T extends WordAttrCollection> T stripNumbering(T elementAttrs, boolean isFontPresent)
	{
		T newAttrs = (T)elementAttrs.deepClone();

		if (isFontPresent)
		{
			newAttrs.remove(12);
			newAttrs.remove(14);
			newAttrs.clearAttributes();
		}

		return newAttrs;
	}

	/**
	 * If the current run already received the last matched character, switchRun returns false and
	 * that run is trimmed to its unconsumed tail instead of being collected. All buffers and run
	 * references are then reset.
	 */
	private void finishCurrentRun() throws Exception
	{
		if (switchRun(lastRun) == false)
			trimCurrentRun();

		currentRun = null;
		lastRun = null;
		flushRunText();
		insertedRun = null;
		clearPendingText();
		spareText.setLength(0);
	}
	
	private void flushRunText() throws Exception
	{
		if (insertedRun == null)
			return;

		insertedRun.setText(flushedText.toString());
		flushedText.setLength(0);
	}

	/**
	 * Keeps the text from the char index to the end: "Hello" with index 2 becomes "llo".
	 */
	private void trimCurrentRun() throws Exception
	{
		if (currentRun == null)
			return;

		currentRun.setText(
			currentRun.getText().substring(getCharIndex(), getCharIndex()+(currentRun.getText().length() - getCharIndex())));
	}

	/**
	 * On resume, buffers the character under the target cursor when it sits on a run and records
	 * that run as lastRun.
	 */
	private void appendPendingChar()
	{
		if (this.isRunNode())
			bufferChar(this.getCurrentRun().getText().charAt(this.getCharIndex()));
	}
	
	private void clearPendingText()
	{
		pendingText.setLength(0);
	}
	
	private void removeCollectedRuns()
	{
		for (Run run : collectedRuns)
			run.remove();
	}
	
	/**
	 * Only the first call while copying finishes the open run; later calls return at once.
	 */
	private void suspendCopy() throws Exception
	{
		if (suspended)
			return;

		finishCurrentRun();
		suspended = true;
	}
	
	private void resumeCopy()
	{
		if (suspended == false)
			return;

		appendPendingChar();
		suspended = false;
	}
	
	/**
	 * Field boundaries pass crossedNamespace true, which closes the open inserted run.
	 */
	@Override
	protected final void onFieldChanged() throws Exception
	{
		if (suspended)
			return;

		appendRunText(sourceCursor.getCurrentRunProperties(), true);
	}
	
	/**
	 * Makes the run holding the character current, then queues the character in pendingText.
	 */
	@Override
	protected final void onCharacter(char ch) throws Exception
	{
		if (suspended)
			return;

		switchRun(this.getCurrentRun());
		pendingText.append(ch);
	}
	
	/**
	 * Matched characters wait in spareText and become pending only at the next state change.
	 */
	@Override
	protected final void onCharacterMatched(char ch)
	{
		if (suspended)
			return;

		bufferChar(ch);
	}
	
	private void bufferChar(char ch)
	{
		spareText.append(ch);
		lastRun = this.getCurrentRun();
	}
	
	/**
	 * Switches to the run that took the last matched character, discards pending text, and swaps
	 * builders: the matched text in spareText becomes pending, and the emptied pending builder
	 * becomes the spare.
	 */
	@Override
	protected final void onStateChange() throws Exception
	{
		if (suspended)
			return;

		switchRun(lastRun);
		lastRun = null;
		clearPendingText();
		StringBuilder swapBuilder = pendingText;
		pendingText = spareText;
		spareText = swapBuilder;
	}
	
	/**
	 * Returns false without changes when newRun is already current. Otherwise the old run is
	 * queued for removal, and if the two runs differ in properties or are split by a structured
	 * document tag boundary, the open inserted run is closed first so its text does not span both.
	 */
	private boolean switchRun(Run newRun) throws Exception
	{
		if (currentRun == newRun)
			return false;
		
		if (currentRun != null)
			NodeUtils.addItem(collectedRuns, currentRun);

		if (currentRun != null && newRun != null)
		{
			if (!currentRun.getRunProperties().isEqualTo(newRun.getRunProperties())
				|| crossesSection(currentRun, newRun))
				appendRunText(sourceCursor.getCurrentRunProperties(), true);
		}

		currentRun = newRun;
		return true;
	}

	// True when the nodes have different parents and one of them is a structured document tag (28).
	private static boolean crossesSection(Node first, Node second)
	{
		if (first.getParentNode() != second.getParentNode()
			&& (first.getParentNode().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG
			|| second.getParentNode().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG))
			return true;

		return false;
	}
	
	/**
	 * This iterator never stops, so seekTable scans it forward until it reaches a table or the
	 * end.
	 */
	@Override
	final boolean shouldStop()
	{
		return false;
	}
	
	/**
	 * Text waiting to go into the inserted run; spareText collects matched characters until
	 * onStateChange swaps them in.
	 */
	private StringBuilder pendingText = new StringBuilder();
	private StringBuilder spareText = new StringBuilder();
	/**
	 * Text already assigned to the open inserted run and written to it by flushRunText.
	 */
	private StringBuilder flushedText = new StringBuilder();
	/**
	 * Target runs passed by switchRun; all are removed together after the walk.
	 */
	private ArrayList<Run> collectedRuns = new ArrayList<Run>();
	private Paragraph endParagraph;
	private MathRunIterator sourceCursor;
	/**
	 * Run created by appendRunText, or null when none is open.
	 */
	private Run insertedRun;
	private Run currentRun;
	/**
	 * Run that took the last matched character; onStateChange consumes it.
	 */
	private Run lastRun;
	/**
	 * While true, every character, field and state callback returns early.
	 */
	private boolean suspended;
	/**
	 * Attribute keys ignored when the inserted run's properties are compared with the source run
	 * properties.
	 */
	private static int[] ATTRIBUTE_IDS = new int[] {30, 40, 265};
	
}
