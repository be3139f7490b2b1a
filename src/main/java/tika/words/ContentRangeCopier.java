/*
 * Walks the target nodes with this cursor while a ParagraphNodeIterator walks the source range in
 * step. It rebuilds the target text into new runs formatted from the source's pending run, and
 * gives target paragraphs the source paragraphs' properties. Characters from the cursor callbacks
 * collect in pendingText and altText, move to runText, and are written into outputRun when it is
 * flushed. Each target run passed over is queued in runsToRemove and detached only after the walk.
 * When either side reaches a table, copying pauses, both sides advance to a table, and table, row
 * and cell properties are copied pairwise, recursing into cells.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

final class ContentRangeCopier extends NodeCursor2 {
	private ContentRangeCopier(Iterable<Node> topNodes, Paragraph topNodeParent, Paragraph firstTargetParagraph,
			ParagraphNodeIterator range) {
		super(topNodes, topNodeParent);
		// The source iterator is rewound so both sides start from their first node.
		range.reset();
		this.pendingText = new StringBuilder();
		this.altText = new StringBuilder();
		this.runText = new StringBuilder();
		this.runsToRemove = new ArrayList<Run>();
		this.targetParagraph = firstTargetParagraph;
		this.sourceRange = range;
	}

	/**
	 * Single entry point: builds a copier and runs it to completion. targetAttrsSourceParagraph
	 * may be null, in which case the first target paragraph keeps its own paragraph properties.
	 */
	static void copyRange(Iterable<Node> topNodes, Paragraph topNodeParent, Paragraph firstTargetParagraph,
			ParagraphNodeIterator range, Paragraph targetAttrsSourceParagraph) throws Exception {
		ContentRangeCopier copier = new ContentRangeCopier(topNodes, topNodeParent, firstTargetParagraph, range);
		copier.mergeParagraphs(targetAttrsSourceParagraph);
	}

	private void mergeParagraphs(Paragraph targetAttrsSourceParagraph) throws Exception {
		while (this.hasPendingRange()) {
			// When this cursor enters its inline state, the last target paragraph takes the source
			// paragraph's properties, copying resumes and the source stops suppressing. The
			// source's last paragraph is used if the source is already inline too.
			if (this.isInlineState()) {
				this.closeParagraph(
						this.sourceRange.isInlineState() ? this.sourceRange.getLastParagraph()
								: this.sourceRange.getCurrentParagraph());
				this.resumeCopy();
				this.sourceRange.disableSuppression();
			} else if (this.isTableState()) {
				copyTable(this.getCurrentTable(), this.sourceRange.getCurrentTable());
			} else if (!this.paused) {
				this.flushText(this.sourceRange.getPendingRun(), false);
				if (this.sourceRange.isInlineState()) {
					this.pauseCopy();
					this.sourceRange.enableSuppression();
				}
			}
		}
		// The buffered tail is flushed before runs are removed, because new output runs are
		// inserted before runs that are still in the tree.
		this.finishRange();
		this.removeRuns();
		if (targetAttrsSourceParagraph != null) {
			applyParagraphAttrs(this.targetParagraph, targetAttrsSourceParagraph.getParagraphProperties(),
					targetAttrsSourceParagraph.getRunProperties());
		}
		// A walk that ended on a later target paragraph gives it the properties of the source's
		// current paragraph, without run properties.
		if (this.getCurrentParagraph() != null && this.getCurrentParagraph() != this.targetParagraph
				&& this.sourceRange.getCurrentParagraph() != null) {
			applyParagraphAttrs(this.getCurrentParagraph(), this.sourceRange.getCurrentParagraph().getParagraphProperties(),
					(RunProperties2) null);
		}
	}

	/**
	 * Does nothing until the cursor has passed a paragraph. A null source paragraph leaves
	 * paragraph properties alone and still applies the pending run's properties to the paragraph
	 * mark.
	 */
	private void closeParagraph(Paragraph lastSourceParagraph) {
		if (this.getLastParagraph() == null) {
			return;
		}
		applyParagraphAttrs(this.getLastParagraph(),
				lastSourceParagraph != null ? lastSourceParagraph.getParagraphProperties() : (ParagraphProperties2) null,
				this.sourceRange.getPendingRun());
	}

	/**
	 * Advances both sides by one node and reports false as soon as either is exhausted. If either
	 * side stands at a table, the current paragraph is closed, copying pauses, and both sides are
	 * driven to a table. The loop continues only if both get there.
	 */
	private boolean hasPendingRange() throws Exception {
		if (!this.sourceRange.moveNext()) {
			return false;
		}
		if (!this.moveNext()) {
			return false;
		}
		if (!this.sourceRange.isTableState() && !this.isTableState()) {
			return true;
		}

		this.closeParagraph(
				this.sourceRange.getLastParagraph() != null ? this.sourceRange.getLastParagraph()
						: this.sourceRange.getCurrentParagraph());
		this.pauseCopy();
		return (reachesTable(this.sourceRange) && reachesTable(this)) ? true : false;
	}

	/**
	 * This class answers false from acceptsNode, so for this cursor the loop always runs until a
	 * table is found or nodes run out.
	 */
	private static boolean reachesTable(NodeCursor2 cursor) throws Exception {
		if (cursor.acceptsNode()) {
			return cursor.isTableState();
		} else {
			while (!cursor.isTableState()) {
				if (!cursor.moveNext()) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Target rows take source rows in order. Once the source rows run out, the last source row is
	 * reused: with 3 target rows and 2 source rows, the third target row copies source row 2. With
	 * no source rows, no row is touched.
	 */
	private static void copyTable(Table dst, Table src) throws Exception {
		dst.getTableFormat().clear();
		((RowProperties) stripAttrs(src.getTableFormat(), true)).setAttrCollection(dst.getTableFormat());
		Iterator iter = src.getRows().nodeIterator();
		Row r = null;
		for (Row r1 : dst.getRows()) {
			if (iter.hasNext()) {
				r = (Row) iter.next();
			} else if (r == null) {
				break;
			}
			copyRow(r1, r);
		}
	}

	/**
	 * Cells are paired by position. Cells left over on either side keep their own formatting.
	 */
	private static void copyRow(Row dst, Row src) throws Exception {
		dst.setRowProps((RowProperties) stripAttrs(src.getRowProps(), true));
		Iterator d = dst.getCells().nodeIterator();
		Iterator s = src.getCells().nodeIterator();
		while (d.hasNext() && s.hasNext()) {
			copyCell((Cell) d.next(), (Cell) s.next());
		}
	}

	/**
	 * Each cell recurses into copyRange over its own paragraphs. The source's last paragraph
	 * styles the first target paragraph only when the target cell holds more than one paragraph.
	 */
	private static void copyCell(Cell dst, Cell src) throws Exception {
		dst.setCellAttrs((CellFormat3) stripAttrs(src.getCellAttrs(), true));
		NodeRange2 target = new NodeRange2(dst.getFirstParagraph(), dst.getLastParagraph());
		ParagraphNodeIterator range = new ParagraphNodeIterator(
				new NodeRange2(src.getFirstParagraph(), src.getLastParagraph()), src.getFirstParagraph());
		copyRange(target, dst.getFirstParagraph(), dst.getLastParagraph(), range,
				dst.getFirstParagraph() != dst.getLastParagraph() ? src.getLastParagraph() : (Paragraph) null);
	}

	/**
	 * Starts a new output run when there is none, or when the formatting differs on the ids in
	 * attrIds, or when the current run sits in a different tag. The new run goes before the
	 * cursor's current run; if nothing is pending, no run is created. A field end or a paragraph
	 * node closes the output run so the next text starts a fresh one.
	 */
	private void flushText(RunProperties2 effectiveFontCache, boolean fieldEnd) throws Exception {
		if (this.outputRun == null
				|| !this.outputRun.getRunPr().equalsOn(effectiveFontCache, attrIds)
				|| isInDifferentTag(this.outputRun, this.sourceRun)) {
			this.flushBuffer();
			if (this.pendingText.length() == 0) {
				this.outputRun = null;
				return;
			}

			this.outputRun = new Run(this.sourceRun.getDocument(), "",
					copyAttributes(effectiveFontCache, this.sourceRun.getRunPr(), true));
			this.sourceRun.getParentNode().insertBefore(this.outputRun, this.sourceRun);
			// When the run's parent has node type 28, it is cast to StructuredDocumentTag, and
			// that tag's run attributes are rebased the same way as the new run's.
			if (this.sourceRun.getParentNode().getNodeType() == 28) {
				StructuredDocumentTag tag = (StructuredDocumentTag) this.sourceRun.getParentNode();
				tag.setRunAttributes(
						copyAttributes(effectiveFontCache, tag.getRunAttributes(), true));
			}
		}

		if (this.pendingText.length() != 0) {
			CollectionUtil.append(this.runText, this.pendingText);
			this.clearPending();
		}
		if (fieldEnd || this.isParagraphNode()) {
			this.flushBuffer();
			this.outputRun = null;
		}
	}

	/**
	 * Returns a stripped copy of rp whose parent is linked to cache under key 265, so values
	 * missing from the copy fall back to cache.
	 */
	private static RunProperties2 copyAttributes(RunProperties2 rp, RunProperties2 cache, boolean removeRP) {
		rp = stripAttrs(rp, removeRP);
		cache.linkParent(rp, 265);
		return rp;
	}

	private static void applyParagraphAttrs(Paragraph p, ParagraphProperties2 paragraphPr, RunProperties2 paragraphRpr) {
		if (paragraphPr != null) {
			p.setParagraphProperties(stripAttrs(paragraphPr, false));
		}
		if (paragraphRpr != null) {
			p.setRunProperties(copyAttributes(paragraphRpr, p.getRunProperties(), false));
		}
	}

	/**
	 * Always works on a clone, so the source collection is never modified. With removeRpr, keys 12
	 * and 14 are removed and clearAttributes is called as well.
	 */
	private static <T extends WordAttrCollection> T stripAttrs(T attrs, boolean removeRpr) {
		T result = (T) attrs.cloneCollection();
		if (removeRpr) {
			result.remove(12);
			result.remove(14);
			result.clearAttributes();
		}
		return result;
	}

	/**
	 * If the last emitted character's run is already current, only that run's unconsumed tail is
	 * kept. The run is then dropped from sourceRun without being queued, so it stays in the tree.
	 */
	private void finishRange() throws Exception {
		if (!this.setCurrentRun(this.lastRun)) {
			this.trimRunText();
		}
		this.sourceRun = null;
		this.lastRun = null;
		this.flushBuffer();
		this.outputRun = null;
		this.clearPending();
		this.altText.setLength(0);
	}

	private void flushBuffer() throws Exception {
		if (this.outputRun == null) {
			return;
		}

		this.outputRun.setText(this.runText.toString());
		this.runText.setLength(0);
	}

	private void trimRunText() throws Exception {
		if (this.sourceRun == null) {
			return;
		}
		// The end index works out to the text length: with text "hello" and char index 2 the run
		// keeps "llo".
		this.sourceRun.setText(this.sourceRun.getText().substring(this.getCharIndex(),
				this.getCharIndex() + (this.sourceRun.getText().length() - this.getCharIndex())));
	}

	private void appendPendingChar() {
		if (this.isRunNode()) {
			this.appendChar(this.getCurrentRun().getText().charAt(this.getCharIndex()));
		}

	}

	private void clearPending() {
		this.pendingText.setLength(0);
	}

	private void removeRuns() {
		for (Run r : this.runsToRemove) {
			r.remove();
		}

	}

	/**
	 * Pausing twice is harmless. The first call flushes and resets all buffers so text from before
	 * the pause never merges with text after it.
	 */
	private void pauseCopy() throws Exception {
		if (this.paused) {
			return;
		}
		this.finishRange();
		this.paused = true;
	}

	/**
	 * The character under the cursor at resume time is recorded as emitted so it is not lost
	 * across the pause.
	 */
	private void resumeCopy() {
		if (!this.paused) {
			return;
		}
		this.appendPendingChar();
		this.paused = false;
	}

	@Override
	protected final void onFieldEnd() throws Exception {
		if (this.paused) {
			return;
		}
		this.flushText(this.sourceRange.getPendingRun(), true);
	}

	/**
	 * Each character first makes its run current; a change of run can flush the output run before
	 * the character is buffered.
	 */
	@Override
	protected final void onChar(char ch) throws Exception {
		if (this.paused) {
			return;
		}
		this.setCurrentRun(this.getCurrentRun());
		this.pendingText.append(ch);
	}

	@Override
	protected final void onCharEmit(char ch) {
		if (this.paused) {
			return;
		}
		this.appendChar(ch);
	}

	private void appendChar(char ch) {
		this.altText.append(ch);
		this.lastRun = this.getCurrentRun();
	}

	/**
	 * Characters emitted since the last word start become the pending text, and the cleared old
	 * pending buffer is reused as the next emit buffer. This avoids allocation and keeps the two
	 * buffers distinct.
	 */
	@Override
	protected final void onWordStart() throws Exception {
		if (this.paused) {
			return;
		}
		this.setCurrentRun(this.lastRun);
		this.lastRun = null;
		this.clearPending();
		StringBuilder tmp = this.pendingText;
		this.pendingText = this.altText;
		this.altText = tmp;
	}

	/**
	 * Returns false when run is already current. Otherwise the previous run is queued for removal.
	 * A change of revision reference or of enclosing tag between the two runs closes the output
	 * run so a run never spans both.
	 */
	private boolean setCurrentRun(Run run) throws Exception {
		if (this.sourceRun == run) {
			return false;
		}
		if (this.sourceRun != null) {
			CollectionUtil.add(this.runsToRemove, this.sourceRun);
		}
		if (this.sourceRun != null && run != null && (this.sourceRun.getRunPr().getRevisionRef() != run.getRunPr().getRevisionRef()
				|| isInDifferentTag(this.sourceRun, run))) {
			this.flushText(this.sourceRange.getPendingRun(), true);
		}

		this.sourceRun = run;
		return true;
	}

	/**
	 * True only when the parents differ and at least one parent has node type 28; two runs in
	 * different plain paragraphs do not count.
	 */
	private static boolean isInDifferentTag(Node firstRun, Node secondRun) {
		return firstRun.getParentNode() != secondRun.getParentNode()
				&& (firstRun.getParentNode().getNodeType() == 28
				|| secondRun.getParentNode().getNodeType() == 28);
	}

	@Override
	final boolean acceptsNode() {
		return false;
	}

	/**
	 * pendingText holds characters not yet committed, altText those emitted since the last word
	 * start, and runText the text waiting for outputRun.
	 */
	private StringBuilder pendingText;
	private StringBuilder altText;
	private StringBuilder runText;
	private ArrayList<Run> runsToRemove;
	private Paragraph targetParagraph;
	private ParagraphNodeIterator sourceRange;
	private Run outputRun;
	private Run sourceRun;
	private Run lastRun;
	private boolean paused;
	/**
	 * Attribute ids compared when deciding whether buffered text can stay in the current output
	 * run.
	 */
	private static int[] attrIds = new int[]{30, 40, 265};
}
