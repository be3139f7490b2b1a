package com.drarorel.tika.asp.words;

/** Visitor that does nothing. */
final class NoOpVisitor implements ContentWriter3
{
	@Override public final void visitTransform(long headerId, RenderState state) {}
	@Override public final void enterParagraphLayout(ParagraphLayout2 paragraphLayout) {}
	@Override public final void exitParagraphLayout(ParagraphLayout2 paragraphLayout) {}
	@Override public final void enterRowRun(RowRun rowRun) {}
	@Override public final void exitRowRun(RowRun rowRun) {}
	/**
	 * These methods return a fresh DefaultListProvider instead of null, so the result can be used
	 * directly.
	 */
	@Override public final CollectionHolder enterShapeRun(ShapeRunConverter runLayout) {return new DefaultListProvider();}
	@Override public final CollectionHolder visitTextRun(TextRun5 runLayout) {return new DefaultListProvider();}
	@Override public final void enterRow(RowNode row) {}
	@Override public final void exitRow(RowNode row) {}
	@Override public final void enterShapeGroup(ShapeGroup3 shapeGroup) {}
	@Override public final void exitShapeGroup(ShapeGroup3 shapeGroup) {}
	@Override public final void enterCell(TableCellLayout cell) {}
	@Override public final void exitCell(TableCellLayout cell) {}
	@Override public final void visitLayoutEntity(LayoutEntity layoutEntity) {}
	@Override public final void flush()
	{
	}

	@Override public final void visitImage(com.drarorel.tika.asp.words.internal.ImageUtil imageData) {}

	@Override public final void finish() {}
	@Override public final CollectionHolder createCollection() {return new DefaultListProvider(); }
	/**
	 * This returns null, unlike the collection methods, which here never return null.
	 */
	@Override public final com.drarorel.tika.asp.words.internal.Collector getCollector() { return null; }
	/**
	 * The writer always reports itself as disabled.
	 */
	@Override public final boolean isEnabled() { return false; }
}
