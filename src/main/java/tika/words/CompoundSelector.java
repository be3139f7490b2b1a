/*
 * Joins a token selector with a further selector on the same node: both must match, their
 * specificities add, and the formatted text is the two parts side by side. Empty-match and depth
 * questions are answered by the right part alone.
 */
package tika.words;

class CompoundSelector extends Selector2 {

	private AbstractTokenBase left;
	private Selector2 right;

	CompoundSelector(AbstractTokenBase left, Selector2 right) {
		this.left = left;
		this.right = right;
	}

	@Override
	final boolean matches(XmlNode node, int depth) {
		if (left.matches(node, depth))
			if (right.matches(node, depth))
				return true;
		return false;
	}

	@Override
	final InlineVersion getSpecificity() {
		return left.getSpecificity().plus(right.getSpecificity());
	}

	@Override
	final String format(boolean pretty) {
		return left.format(pretty) + right.format(pretty);
	}

	@Override
	final boolean allowsEmptyMatch() {
		return right.allowsEmptyMatch();
	}

	@Override
	final int getDepth() {
		return right.getDepth();
	}

	final AbstractTokenBase getLeft() {
		return left;
	}

	final Selector2 getRight() {
		return right;
	}

	@Override
	protected final String describeInternal() {
		return left.describe() + '_' + right.describe();
	}

}
