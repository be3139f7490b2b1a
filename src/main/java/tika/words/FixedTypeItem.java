/*
 * Always reports type 1, and is invalid at a boundary; elsewhere validity comes from the inherited
 * check.
 */
package tika.words;

final class FixedTypeItem extends ModuloThreeRule {
	public FixedTypeItem(MarkdownInline str, int pos) {
		super(str, pos);
	}

	@Override
	final boolean isValid() {
		if (isBoundary())
			return false;

		return super.isValid();
	}

	@Override
	final int getType() {
		return 1;
	}
}
