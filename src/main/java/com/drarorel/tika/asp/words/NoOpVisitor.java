/*
 * Fixed-page visitor that ignores every entity it is handed: all begin, visit, leave, flush and
 * end hooks have empty bodies.
 */
package com.drarorel.tika.asp.words;

/** Visitor that does nothing. */
final class NoOpVisitor implements FixedPageVisitor
{
	/**
	 * Ignores the header ID and render state; no state is kept between calls.
	 */
	@Override public final void beginAt(long headerId, RenderState state) {}
	@Override public final void visitParagraphLayout(ParagraphLayoutEntity paragraphLayout) {}
	@Override public final void leaveParagraphLayout(ParagraphLayoutEntity paragraphLayout) {}
	@Override public final void visitRowRun(RowRun rowRun) {}
	@Override public final void leaveRowRun(RowRun rowRun) {}
	/**
	 * Each call returns a new DefaultListProvider, whose collection is a fresh value node of 0,
	 * rather than null, so callers always get a result to use.
	 */
	@Override public final CollectionHolder visitShapeRun(ShapeRunConverter runLayout) {return new DefaultListProvider();}
	@Override public final CollectionHolder visitTextRun(LayoutTextRun runLayout) {return new DefaultListProvider();}
	@Override public final void visitRow(RowNode row) {}
	@Override public final void leaveRow(RowNode row) {}
	@Override public final void visitShapeGroup(TableRowLayout shapeGroup) {}
	@Override public final void leaveShapeGroup(TableRowLayout shapeGroup) {}
	@Override public final void visitTableCell(TableCellLayout cell) {}
	@Override public final void leaveTableCell(TableCellLayout cell) {}
	@Override public final void visitLayoutEntity(LayoutEntity layoutEntity) {}
	@Override public final void flush()
	{
	}

	@Override public final void visitImage(com.drarorel.tika.asp.words.internal.ImageUtil imageData) {}

	@Override public final void endFrame() {}
	@Override public final CollectionHolder getFinalResult() {return new DefaultListProvider(); }
	/**
	 * Unlike the run hooks, this returns null, so callers must not assume a collector exists.
	 */
	@Override public final com.drarorel.tika.asp.words.internal.Collector getCollector() { return null; }
	/**
	 * The writer writes nothing, so it always reports that it has no content.
	 */
	@Override public final boolean hasNoContent() { return true; }
}
