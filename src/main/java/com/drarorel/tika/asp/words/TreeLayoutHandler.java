/*
 * Walks a tree and forwards each visited node to a PageRenderer: some kinds are rendered at once,
 * while breaks, tabs and text runs are queued, and leaving a shape finishes rendering. The
 * drawable is captured from the render state at that point, so getResult returns null until
 * leaveShape has run.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.ValueNode;

final class TreeLayoutHandler extends LayoutTreeVisitor {
	private PageRenderer layout;

	private RenderState tree;

	private Drawable result;

	TreeLayoutHandler(LineNode node, boolean pageClip) {
		// The render state is shared with the renderer, which is why leaveShape reads its result
		// from tree.
		this.tree = NodeUtils.createRenderState(node, new ValueNode(0));
		this.layout = new PageRenderer(this.tree, new NoOpVisitor(),
				node.getOwnerDocument().getDocument().getCustomProperties(),
				pageClip);
	}

	@Override
	final void visitShape(FieldRun node) throws Exception {
		this.layout.render(node);
	}

	@Override
	final void leaveShape(FieldRun node) throws Exception {
		// finish must run before the current drawable is read.
		this.layout.finish();
		this.result = this.tree.getCurrent();
	}

	@Override
	final void visitSymbol(BookmarkRun node) throws Exception {
		this.layout.renderAnchor(node);
	}

	@Override
	final void visitBreak(SpecialCharRun node) {
		this.layout.queuePending(node);
	}

	@Override
	final void visitComment(ObjectTypeRun node) throws Exception {
		this.layout.renderEndOfLine(node);
	}

	@Override
	final void visitHyperlink(ShapeRunConverter node) throws Exception {
		this.layout.renderDrawingObject(node);
	}

	@Override
	final void visitTab(TabNode node) {
		this.layout.queuePending(node);
	}

	@Override
	final void visitTextRun(TextRunNode node) {
		this.layout.queuePending(node);
	}

	@Override
	final void visitNote(PlaceholderRun node) throws Exception {
		this.layout.renderHighlightBox(node);
	}

	final Drawable getResult() {
		return this.result;
	}
}
