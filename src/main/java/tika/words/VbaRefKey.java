/*
 * Builds a reference key from text: it returns the result of NodeUtils.parseReference when that is
 * non-null, otherwise it wraps the text in a NamedEntry.
 */
package tika.words;

abstract class VbaRefKey {

	static VbaRefKey create(String refText) {
		PairComparison pair;
		if ((pair = NodeUtils.parseReference(refText)) != null)
		{
			return pair;
		}
		else
		{
			return new NamedEntry(refText);
		}
	}

	abstract boolean isCompatible(VbaRefKey rhs, int options) ;
}
