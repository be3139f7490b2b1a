/*
 * Opening-bracket delimiter of type 6. It pairs only with a type-7 closer, never closes anything
 * itself, and is matched when its linked partner is matched.
 */
package tika.words;

final class BracketOpenDelimiter extends BracketDelimiter {

	BracketOpenDelimiter(MarkdownInline container, int start) {
		super(container, start);
	}

	@Override
	final boolean accepts(LinkedNode nextLink) {
		if (nextLink.getType() != 7) {
			return false;
		}
		// Checked in order: a removed bracket, a type-10 node directly before it, or another
		// type-6 opener found between the two all reject the pair before the enclosure test runs.
		if (isUnset())
			return false;
		if (isPrecededByBang())
			return false;
		if (MarkdownUtils.findOpener(6, this, nextLink) != null) {
			return false;
		}
		return LinkTextNode.encloses(this, nextLink);
	}

	@Override
	final int getType() {
		return 6;
	}

	@Override
	final boolean isMatched() {
		return (isLinked() && ((BracketDelimiter) getLinked()).isMatched());
	}

	@Override
	protected final boolean canClose() {
		return false;
	}

	private boolean isPrecededByBang() {
		if (getChild() == null || getChild().isUnset()) {
			return false;
		}
		LinkedNode predecessorLink;
		// getChild gives the node before this one. It counts only when it has type 10 and ends one
		// position before this bracket starts.
		if ((predecessorLink = ((LinkedNode) getChild())).getType() != 10) {
			return false;
		}
		return predecessorLink.getEnd() + 1 == getStart();
	}
}
