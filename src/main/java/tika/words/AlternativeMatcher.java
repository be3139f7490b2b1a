/*
 * Matches a style collection when either of two terms matches it. The right term is consulted only
 * when the left one fails.
 */
package tika.words;

final class AlternativeMatcher extends Term2 {
	AlternativeMatcher(Term2 left, Term2 right) {
		this.left = left;
		this.right = right;
	}

	private Term2 left;

	private Term2 right;

	@Override
	final boolean matches(StyleCollection2 styles) {
		if (!left.matches(styles) && !right.matches(styles)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return left.describe() + " | " + right.describe();
	}
}
