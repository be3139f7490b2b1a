/*
 * Page visitor for fixed HTML export. Its real work happens per page: beginAt sets the page
 * counter and section on a shared document state, then replaces the output node and the composite
 * visitor. Shape runs and the final result get sinks from that visitor. Text runs get a new
 * default provider. The remaining visit and leave callbacks do nothing.
 */
package com.drarorel.tika.asp.words;

final class HtmlFixedPageSink implements FixedPageVisitor {
	@Override
	public final void beginAt(long pageIndex, RenderState state) {
		renderState.setCounter(pageIndex);
		renderState.setSection(state);

		// A new output node is created for each page, so getOutput returns the page begun most
		// recently.
		output = new com.drarorel.tika.asp.words.internal.PassThroughNode();
		nodeWriter = new CompositeVisitor(renderState, output);
	}

	@Override
	public final CollectionHolder visitShapeRun(ShapeRunConverter node) throws Exception {
		return nodeWriter.createSink(node);
	}

	@Override
	public final CollectionHolder getFinalResult() {
		return nodeWriter.createDefaultSink();
	}

	@Override
	public final void visitRowRun(RowRun run) {
	}

	@Override
	public final void leaveRowRun(RowRun run) {
	}

	@Override
	public final void visitParagraphLayout(ParagraphLayoutEntity layout) {
	}

	@Override
	public final void leaveParagraphLayout(ParagraphLayoutEntity layout) {
	}

	@Override
	public final CollectionHolder visitTextRun(LayoutTextRun run) {
		return new DefaultListProvider();
	}

	@Override
	public final void visitRow(RowNode row) {
	}

	@Override
	public final void leaveRow(RowNode row) {
	}

	@Override
	public final void visitShapeGroup(TableRowLayout group) {
	}

	@Override
	public final void leaveShapeGroup(TableRowLayout group) {
	}

	@Override
	public final void visitTableCell(TableCellLayout layout) {
	}

	@Override
	public final void leaveTableCell(TableCellLayout layout) {
	}

	@Override
	public final void visitLayoutEntity(LayoutEntity entity) {
	}

	@Override
	public final void endFrame() {
	}

	@Override
	public final void visitImage(com.drarorel.tika.asp.words.internal.ImageUtil bookmark) {
	}

	@Override
	public final void flush() {
	}

	@Override
	public final com.drarorel.tika.asp.words.internal.Collector getCollector() {
		return null;
	}

	@Override
	public final boolean hasNoContent() {
		// Always reports that content is present.
		return false;
	}

	public final com.drarorel.tika.asp.words.internal.PassThroughNode getOutput() {
		return output;
	}

	/**
	 * Reused across pages; beginAt changes only its counter and section.
	 */
	private DocumentState renderState = new DocumentState();

	private com.drarorel.tika.asp.words.internal.PassThroughNode output;

	private CompositeVisitor nodeWriter;
}
