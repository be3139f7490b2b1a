/*
 * Writes a story as one container node: commit pushes it onto the section stack of context and
 * finish pops it. The two calls must therefore come in pairs, commit first. All paragraph, block,
 * span, text and field events are ignored, and each open call returns a new DefaultProvider.
 */
package tika.words;

final class StoryHandler implements EventRegistry {

	public StoryHandler(WriterState context, ShapeLayout5 story) {
		this.context = context;
		this.story = story;
	}

	@Override
	public final void commit() throws Exception {

		context.getSection().push(createStory());
	}

	private tika.words.internal.ContainerNode createStory() throws Exception {
		// Story types 6, 7 and 10, types 8, 9 and 11, and types 12, 13, 15 and 16 each get a
		// ScopedNode with their own pair of int arguments around a BoundsBox built from the story
		// rectangle and the current position; any other type gets a Canvas2.
		switch (story.getStoryType()) {
		case 6:
		case 7:
		case 10:
			return new tika.words.internal.ScopedNode(0,
					new tika.words.internal.BoundsBox(story.getRect(), context.getPosition()), 1);
		case 8:
		case 9:
		case 11:
			return new tika.words.internal.ScopedNode(0,
					new tika.words.internal.BoundsBox(story.getRect(), context.getPosition()), 2);
		case 12:
		case 13:
		case 15:
		case 16:
			return new tika.words.internal.ScopedNode(1,
					new tika.words.internal.BoundsBox(story.getRect(), context.getPosition()), 0);
		default:
			return new tika.words.internal.Canvas2();
		}
	}

	@Override
	public final void finish() {
		context.getSection().pop();
	}

	@Override
	public final void beginParagraph(ParagraphLayout3 paragraph) {

	}

	@Override
	public final NodeListHolder openTable(TextRun5 element) {

		return new DefaultProvider();
	}

	@Override
	public final NodeListHolder openFigure(ShapeRun4 element) {

		return new DefaultProvider();
	}

	@Override
	public final void onComplete() {

	}

	@Override
	public final void endParagraph(ParagraphLayout3 paragraph) {

	}

	@Override
	public final void beginBlock(FieldRun block) {

	}

	@Override
	public final void endBlock(FieldRun block) {

	}

	@Override
	public final void beginSpan(GroupWrapper span) {

	}

	@Override
	public final void endSpan(GroupWrapper span) {

	}

	@Override
	public final void beginText(TableCell3 cell) {

	}

	@Override
	public final void endText(TableCell3 cell) {

	}

	@Override
	public final void onSpecial(tika.words.internal.ImageField field) {

	}

	@Override
	public final NodeListHolder openNote() {

		return new DefaultProvider();
	}

	private WriterState context;
	private ShapeLayout5 story;
}
