/*
 * Gives subclasses a shallow copy through Object.clone, turning CloneNotSupportedException into an
 * unchecked IllegalStateException.
 */
package tika.words;

abstract class CloneableBase implements Cloneable {

	final CloneableBase copy() {
		CloneableBase shallow = (CloneableBase) memberwiseClone();
		return shallow;
	}

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
