/*
 * Combines two Term2 conditions into one that holds only when both match, testing the right side
 * only after the left succeeds.
 */
package tika.words;

final class AndMatcher extends Term2 {

	private Term2 left, right;

	AndMatcher(Term2 left, Term2 right) {
		this.left = left;
		this.right = right;
	}

	@Override
	final boolean matches(StyleCollection2 styles) {
		if (left.matches(styles))
			if (right.matches(styles))
				return true;
		return false;
	}

	@Override
	public final String toString() {
		return left.describe() + " & " + right.describe();
	}

}
