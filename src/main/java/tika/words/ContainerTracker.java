/*
 * Builds the node tree for blocks: the outermost block adds a TextNode under writer, spans add a
 * TableNode inside it, and a text cell with a boundary merge type adds a FlagNode and a fresh
 * NestedHandler rooted there. depth counts open blocks, and once a second block opens every event
 * is forwarded to that nested handler. A boundary beginText must therefore come before any inner
 * block.
 */
package tika.words;

final class ContainerTracker {

	public ContainerTracker(WriterState context, tika.words.internal.NodeBase writer) {
		this.context = context;
		this.writer = writer;
	}
	
	public final void beginBlock(FieldRun block) {

		// Post-increment: the first block (depth 0 to 1) is handled here, and any deeper block is
		// forwarded.
		if (depth++ > 0) {
			nested.beginBlock(block);
			return;
		}

		paragraph = new tika.words.internal.TextNode(block.getDescription4());
		writer.addChild(paragraph);
	}

	public final void endBlock(FieldRun block) {

		// Mirrors beginBlock: closing from depth 2 or more forwards, while closing the outermost
		// block clears the paragraph.
		if (depth-- > 1) {
			nested.endBlock(block);
			return;
		}

		paragraph = null;
	}

	public final void beginSpan(GroupWrapper span) {

		if (depth > 1) {
			nested.beginSpan(span);
			return;
		}

		run = new tika.words.internal.TableNode();
		// Needs an open outermost block, since paragraph is null otherwise.
		paragraph.addChild(run);
	}

	public final void endSpan(GroupWrapper span) {
		if (depth > 1) {
			nested.endSpan(span);
			return;
		}

		run = null;
	}

	public final void beginText(TableCell3 cell) {

		if (depth > 1) {
			nested.beginText(cell);
			return;
		}

		if (!isTextBoundary(cell)) {
			return;
		}

		Container container = (Container) ((ResizableEntity) cell.content).getContainer();
		text = new tika.words.internal.FlagNode(((ElementHolder) container.getHolder()).getElement());
		run.addChild(text);
		nested = new NestedHandler(context, text);
	}

	private static boolean isTextBoundary(TableCell3 cell) {

		// Merge types 1, 2 and 4 open a text scope; 0, 3 and any other value do not.
		switch (cell.getMergeType()) {
		case 0:
		case 3:

			return false;
		case 1:
		case 2:
		case 4:

			return true;
		}
		return false;
	}

	public final void endText(TableCell3 cell) {

		if (depth > 1) {
			nested.endText(cell);
			return;
		}

		if (!isTextBoundary(cell)) {
			return;
		}

		text = null;
		nested = null;
	}

	public final boolean isNested() {

		return depth > 0;
	}

	public final NestedHandler getNested() {

		return nested;
	}

	private WriterState context;
	private tika.words.internal.NodeBase writer;
	private tika.words.internal.TextNode paragraph;
	private tika.words.internal.TableNode run;
	private tika.words.internal.FlagNode text;
	private NestedHandler nested;
	private int depth;
}
