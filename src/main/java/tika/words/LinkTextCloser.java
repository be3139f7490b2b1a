/*
 * Type-9 link delimiter. It accepts nothing and can close while it is still set.
 */
package tika.words;

final class LinkTextCloser extends LinkDelimiter {

	LinkTextCloser(MarkdownInline container, int start) {
		super(container, start);
	}

	@Override
	final boolean accepts(LinkedNode nextLink) {
		return false;
	}

	@Override
	final int getType() {
		return 9;
	}

	@Override
	protected final boolean canClose() {
		return (!isUnset());
	}

}
