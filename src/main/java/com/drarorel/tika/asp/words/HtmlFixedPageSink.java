package com.drarorel.tika.asp.words;

/**
 * Only node rendering matters here; paragraph, row, cell, table, section, field and bookmark
 * events are ignored.
 */
final class HtmlFixedPageSink implements ContentWriter3 {
	@Override
	public final void startPage(long pageIndex, RenderState state) {
		// Every page resets the counter and section, then gets a fresh output node and visitor, so
		// nothing carries over between pages.
		renderState.setCounter(pageIndex);
		renderState.setSection(state);

		output = new com.drarorel.tika.asp.words.internal.PassThroughNode();
		nodeWriter = new CompositeVisitor(renderState, output);
	}

	@Override
	public final CollectionHolder renderNode(ShapeRunConverter node) throws Exception {
		// Needs startPage to have run first, because nodeWriter is created there.
		return nodeWriter.createSink(node);
	}

	@Override
	public final CollectionHolder getRoot() {
		return nodeWriter.createDefaultSink();
	}

	@Override
	public final void beginParagraph(RowRun run) {
	}

	@Override
	public final void endParagraph(RowRun run) {
	}

	@Override
	public final void beginRow(ParagraphLayout2 layout) {
	}

	@Override
	public final void endRow(ParagraphLayout2 layout) {
	}

	@Override
	public final CollectionHolder createRunSink(TextRun5 run) {
		return new DefaultListProvider();
	}

	@Override
	public final void beginCell(RowNode row) {
	}

	@Override
	public final void endCell(RowNode row) {
	}

	@Override
	public final void beginTable(ShapeGroup3 group) {
	}

	@Override
	public final void endTable(ShapeGroup3 group) {
	}

	@Override
	public final void beginSection(TableCellLayout layout) {
	}

	@Override
	public final void endSection(TableCellLayout layout) {
	}

	@Override
	public final void beginField(LayoutEntity entity) {
	}

	@Override
	public final void finishRoot() {
	}

	@Override
	public final void addBookmark(com.drarorel.tika.asp.words.internal.ImageUtil bookmark) {
	}

	@Override
	public final void flushOutput() {
	}

	@Override
	public final com.drarorel.tika.asp.words.internal.Collector getStoryInfo() {
		return null;
	}

	@Override
	public final boolean isSuppressed() {
		return false;
	}

	public final com.drarorel.tika.asp.words.internal.PassThroughNode getOutput() {
		return output;
	}

	private DocumentState renderState = new DocumentState();

	private com.drarorel.tika.asp.words.internal.PassThroughNode output;

	private CompositeVisitor nodeWriter;
}
