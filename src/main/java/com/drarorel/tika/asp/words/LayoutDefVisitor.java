/*
 * Declares one callback for each of nine node types, each taking that concrete type, so an
 * implementation handles every kind in its own method without casting.
 */
package com.drarorel.tika.asp.words;

/**
 * There is one visit method per node kind, and each takes its own concrete type.
 */
interface LayoutDefVisitor {
	void visitShape(DiagramLayoutNode shape);

	void visitTable(DiagramAlgorithm table);

	void visitField(ColorScheme field);

	void visitSection(KeyframeTrack section);

	void visitRun(PointList run);

	void visitHyperlink(ShapeInfo hyperlink);

	void visitComment(DiagramForEach comment);

	void visitFootnote(DiagramVariableList footnote);

	void visitNote(ContainerElement note);
}
