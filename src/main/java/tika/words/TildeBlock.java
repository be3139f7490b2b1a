/*
 * A delimiter run of type 2 that pairs with another run only when both are at least two long, then
 * yields a TildeElement.
 */
package tika.words;

final class TildeBlock extends BaseMatch {
	public TildeBlock(final MarkdownInline markdown, final int length) {
		super(markdown, length);
	}

	@Override
	final int getType() {
		return 2;
	}

	@Override
	final boolean isCompatible(LinkedNode arg) {
		// Example: lengths 2 and 1 fail here without consulting the base check.
		if (getLength() >= getMinLength()
				&& arg.getLength() >= getMinLength()) {
			return super.isCompatible(arg);
		}
		return false;
	}

	@Override
	final Element3 createElement() {
		return new TildeElement();
	}

	@Override
	protected final int getMinLength() {
		return 2;
	}
}
