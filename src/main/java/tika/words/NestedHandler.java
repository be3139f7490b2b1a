/*
 * Routes paragraph and run events to the node writer of the innermost nested text scope. Block,
 * span and text events go to a ContainerTracker, which creates a nested handler for text cells and
 * forwards deeper events to it. Paragraph and run events walk that chain down to its innermost
 * handler. beginParagraph picks a NodeRegistry for the paragraph, cached by node hash. Run,
 * figure, field, note and completion events all go to that current registry until endParagraph
 * restores the default writer.
 */
package tika.words;

final class NestedHandler implements EventRegistry {

	public NestedHandler(WriterState context, tika.words.internal.NodeBase writer) {
		this.context = context;
		this.writer = writer;

		listHandler = new OutlineTracker(this.writer);
		containers = new ContainerTracker(this.context, this.writer);
		lists = new ListTracker(this.writer);

		defaultHandler = new FixedSectionWriter(this.context, this.writer);
		current = defaultHandler;
	}

	@Override
	public final void commit() {

	}

	@Override
	public final void finish() {

	}

	@Override
	public final void beginParagraph(ParagraphLayout3 paragraph) throws Exception {
		// Events always go to the innermost nested handler.
		NestedHandler innerCtx = this;
		while (innerCtx.containers.isNested()) {
			innerCtx = innerCtx.containers.getNested();
		}

		NodeRegistry handler;

		// A handler is created only for the first paragraph with a given node hash, so the list
		// and outline trackers see only that paragraph; later paragraphs with the same hash reuse
		// its writer.
		if ((handler = innerCtx.handlers.get(paragraph.getNodeHash())) == null) {
			handler = innerCtx.createParagraphHandler(paragraph);
			innerCtx.handlers.put(paragraph.getNodeHash(), handler);
		}

		innerCtx.current = handler;
	}

	private NodeRegistry createParagraphHandler(ParagraphLayout3 paragraph) throws Exception {

		// Numbered lists take precedence over outlines: a list item resets the outline tracker and
		// writes into the item's SectionNode.
		lists.applyParagraph(paragraph);

		if (lists.hasList()) {
			listHandler.reset();
			return new FixedSectionWriter(context, lists.getListItem());
		}

		listHandler.applyOutline(paragraph);

		if (listHandler.isActive()) {
			return new SectionWriter3(context, listHandler.getListPart());
		}

		// Paragraphs that are neither numbered nor outlined get a HeadingNode carrying their
		// outline level.
		tika.words.internal.HeadingNode heading = new tika.words.internal.HeadingNode(
				paragraph.getOutlineLevel());
		writer.addChild(heading);

		return new FixedSectionWriter(context, heading);
	}

	@Override
	public final void endParagraph(ParagraphLayout3 paragraph) {
		NestedHandler innerCtx = this;
		while (innerCtx.containers.isNested()) {
			innerCtx = innerCtx.containers.getNested();
		}

		innerCtx.current = innerCtx.defaultHandler;
	}

	@Override
	public final void beginBlock(FieldRun block) {

		// A new block ends any list or outline in progress at this level before the tracker
		// handles the block.
		listHandler.reset();
		lists.reset();

		containers.beginBlock(block);
	}

	@Override
	public final void endBlock(FieldRun block) {

		containers.endBlock(block);
	}

	@Override
	public final void beginSpan(GroupWrapper span) {

		containers.beginSpan(span);
	}

	@Override
	public final void endSpan(GroupWrapper span) {

		containers.endSpan(span);
	}

	@Override
	public final void beginText(TableCell3 cell) {

		containers.beginText(cell);
	}

	@Override
	public final void endText(TableCell3 cell) {

		containers.endText(cell);
	}

	@Override
	public final NodeListHolder openTable(TextRun5 element) throws Exception {
		NestedHandler innerCtx = this;
		while (innerCtx.containers.isNested()) {
			innerCtx = innerCtx.containers.getNested();
		}

		return innerCtx.current.appendRun(element);
	}

	@Override
	public final NodeListHolder openFigure(ShapeRun4 element) throws Exception {

		NestedHandler innerCtx = this;
		while (innerCtx.containers.isNested()) {
			innerCtx = innerCtx.containers.getNested();
		}

		return innerCtx.current.appendBlock(element);
	}

	@Override
	public final void onSpecial(tika.words.internal.ImageField field) {

		NestedHandler innerCtx = this;
		while (innerCtx.containers.isNested()) {
			innerCtx = innerCtx.containers.getNested();
		}

		innerCtx.current.addBookmarkRange(field);
	}

	@Override
	public final void onComplete() {
		NestedHandler innerCtx = this;
		while (innerCtx.containers.isNested()) {
			innerCtx = innerCtx.containers.getNested();
		}

		innerCtx.current.clearOverride();
	}

	@Override
	public final NodeListHolder openNote() {

		NestedHandler innerCtx = this;
		while (innerCtx.containers.isNested()) {
			innerCtx = innerCtx.containers.getNested();
		}

		return innerCtx.current.currentRange();
	}

	private WriterState context;
	private tika.words.internal.NodeBase writer;
	private OutlineTracker listHandler;
	private ContainerTracker containers;
	private ListTracker lists;
	private NodeRegistry current;
	private NodeRegistry defaultHandler;
	/**
	 * Paragraph writers keyed by ParagraphLayout3.getNodeHash, kept for the whole life of this
	 * handler.
	 */
	private tika.words.internal.FloatArrayMap<NodeRegistry> handlers = new tika.words.internal.FloatArrayMap<NodeRegistry>();
}
