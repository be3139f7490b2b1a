/*
 * Lays out a document tree by forwarding each visited run to a LineRenderer that writes into a
 * render state stack built from the root box. visitShape starts a page. exitShape finishes the
 * page and captures the stack's current layer as the result. getResult therefore returns null
 * until exitShape has run.
 */
package tika.words;

import tika.words.internal.Glyph2;
import tika.words.internal.ValueNode;

final class LayoutVisitor extends ElementVisitor2 {
	
	LayoutVisitor(BorderBox root, boolean compress) {
		// The renderer and exitShape share this stack: one writes into it and the other reads its
		// current layer back.
		this.table = NodeUtils.createStateStack(root, new ValueNode(0));
		writer = new LineRenderer(this.table, new NoOpListener2(), root.getContext().getOptions(), compress);
	}

	@Override
	final void visitShape(ElementRun element) throws Exception {
		writer.layoutPage(element);
	}

	@Override
	final void exitShape(ElementRun element) throws Exception {
		writer.finishPage();
		// Each finished shape replaces the previous result, so after several shapes only the last
		// layer is kept.
		result = table.getCurrentLayer();
	}

	@Override
	final void visitSeparator(BookmarkRun run) throws Exception {
		writer.renderBookmark(run);
	}

	@Override
	final void visitPicture(BreakableRun run) {
		writer.renderBreakable(run);
	}

	@Override
	final void visitSymbol(ControlRun run) throws Exception {
		writer.renderEndOfLine(run);
	}

	@Override
	final void visitBreak(ShapeRun run) throws Exception {
		writer.renderField(run);
	}

	@Override
	final void visitTab(TabRun2 run) {
		writer.renderTab(run);
	}

	@Override
	final void visitTextRun(TextRun4 run) {
		writer.renderText(run);
	}

	@Override
	final void visitStructured(FieldRun2 run) throws Exception {
		writer.renderShape(run);
	}

	final Glyph2 getResult() {
		return result;
	}

	private LineRenderer writer;
	private RenderStateStack table;
	private Glyph2 result;
}
