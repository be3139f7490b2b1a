/*
 * Holds an order and a name, with a copy that clones both fields and copies the extensions.
 */
package tika.words;

final class NamedSeriesItem extends AbstractExtensible implements Cloneable {
	final NamedSeriesItem copy() {
		// The clone shares the name String, which is immutable.
		NamedSeriesItem clone = (NamedSeriesItem) this.memberwiseClone();
		clone.setExtensions(copyExtensions());
		return clone;
	}

	final int getOrder() {
		return order;
	}

	final void setOrder(int value) {
		this.order = value;
	}

	final String getName() {
		return name;
	}

	final void setName(String value) {
		this.name = value;
	}

	private int order;
	private String name;

	private Object memberwiseClone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
