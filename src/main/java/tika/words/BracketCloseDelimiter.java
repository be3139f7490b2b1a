/*
 * Closing-bracket delimiter of type 7. It never accepts a following delimiter, can close while it
 * is still set, and reports an overlap only once it is matched.
 */
package tika.words;

final class BracketCloseDelimiter extends BracketDelimiter {

	BracketCloseDelimiter(MarkdownInline container, int start) {
		super(container, start);
	}

	@Override
	final LinkedNode findOverlap() {
		if (!isMatched()) {
			return null;
		}
		return super.findOverlap();
	}

	@Override
	final boolean accepts(LinkedNode nextLink) {
		return false;
	}

	@Override
	final int getType() {
		return 7;
	}

	@Override
	final boolean isMatched() {
		LinkedNode nextLink;
		// Matched means the next node is still set, has type 8, is linked, and starts one position
		// after this bracket's end. For example, an end of 5 needs a start of 6.
		return (getNext() != null
				&& !getNext().isUnset()
				&& (nextLink = ((LinkedNode) getNext())).getType() == 8
				&& nextLink.isLinked()
				&& nextLink.getStart() - 1 == getEnd());
	}

	@Override
	protected final boolean canClose() {
		return (!isUnset());
	}

}
