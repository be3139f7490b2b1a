/*
 * Scores text against two keys, returning 2 if either matches and 0 otherwise; copy returns a
 * shallow clone.
 */
package tika.words;

final class EitherKeyMatcher extends MatchStrategy implements Cloneable {
	
	@Override
	public final int matchScore(String text) {
		if (matchesText(text, firstKey)) return 2;
		if (matchesText(text, secondKey)) return 2;
		return 0;
	}

	@Override
	final MatchStrategy copy() {
		return (MatchStrategy)memberwiseClone();
	}

	private String firstKey;
	private String secondKey;

	public final void setFirstKey(String firstKey) {
		this.firstKey = firstKey;
	}

	public final void setSecondKey(String secondKey) {
		this.secondKey = secondKey;
	}

	private Object memberwiseClone() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			// The class is Cloneable, so this wraps a checked exception copy cannot declare.
			throw new IllegalStateException(e);
		}
	}
}
