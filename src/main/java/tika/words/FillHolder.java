/*
 * Effect of type 12 that pairs a Fill2 with an integer order, comparing, hashing and copying both.
 */
package tika.words;

final class FillHolder extends Effect2 implements Cloneable {
	@Override
	final int getType() {
		return 12;
	}

	private Fill2 fill;

	final Fill2 getFill() {
		return fill;
	}

	final void setFill(Fill2 value) {
		fill = value;
	}

	private int order;

	final int getOrder() {
		return order;
	}

	final void setOrder(int value) {
		order = value;
	}

	/**
	 * The cast runs only after super.equals accepts obj; fills compare null-safely, so two null
	 * fills with equal order match.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		FillHolder o = (FillHolder) obj;
		return tika.words.internal.CollectionUtil.equalsNullSafe(o.fill, fill) && o.order == order;
	}

	@Override
	public final int hashCode() {
		return super.hashCode() ^ (fill == null ? 0 : fill.hashCode()) ^ order;
	}

	/**
	 * The clone is shallow, so its fill is replaced by a duplicate and the copy shares no Fill2.
	 */
	@Override
	final Effect2 copy() {
		FillHolder clone = (FillHolder) memberwiseClone();
		if (fill != null) {
			clone.fill = fill.duplicate();
		}
		return clone;
	}

	/**
	 * Wraps the checked CloneNotSupportedException so copy needs no throws clause.
	 */
	@Override
	protected final Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

}
