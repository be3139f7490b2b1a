/*
 * Represents a formatting flag with four states held in one int: false, true, inherited, and
 * inherited-then-inverted, each exposed as a shared static instance. The resolve methods turn the
 * two inherited states into a concrete value read from an attribute collection, a font or a
 * formatting provider, negating it for the inverted state. toBool and negate accept only the two
 * concrete states and throw otherwise.
 */
package com.drarorel.tika.asp.words;

final class BoolEx extends ChartElement {
	private BoolEx(int value) {
		this.value = value;
	}

	/**
	 * No object is created; the result is the shared TRUE or FALSE instance.
	 */
	static BoolEx fromBool(boolean flag) {
		if (flag)
			return TRUE;
		return FALSE;
	}

	final int getValue() {
		return value;
	}

	final boolean toBool() {
		switch (value) {
		case 0:
			return false;
		case 1:
			return true;
		default:
			throw new IllegalStateException("Not expected other boolex values here.");
		}
	}

	final BoolEx negate() {
		switch (value) {
		case 0:
			return TRUE;
		case 1:
			return FALSE;
		default:
			throw new IllegalStateException("Not expected other boolex values here.");
		}
	}

	final BoolEx resolveInContext(AttrCollection attrs, int index) {
		BoolEx value;
		switch (this.value) {
		// The inherited value is taken from the collection at index as it stands, without
		// resolving it further.
		case INHERITED_VAL:
			value = (BoolEx) attrs.getValueOrDefault(index);
			break;
		case INVERTED_INHERITED_VAL:
			value = (BoolEx) attrs.getValueOrDefault(index);
			// An inverted-inherited entry yields TRUE; any other entry is negated, which throws
			// unless it is concrete true or false.
			if (value.value == INVERTED_INHERITED_VAL)
				return TRUE;
			else
				return value.negate();
		case FALSE_VAL:
		case TRUE_VAL:
			value = this;
			break;
		default:
			throw new IllegalStateException("Unknown boolex value.");
		}
		return value;
	}

	final BoolEx resolveFromFont(Font f, int id) {
		switch (value) {
		case 128:
			return (BoolEx) f.getRunAttr(id);
		case 129:
			return ((BoolEx) f.getRunAttr(id)).negate();
		case 0:// '\0'
		case 1: // '\001'
			return this;
		default:
			throw new IllegalStateException("Unknown boolex value.");
		}
	}

	final BoolEx resolveFromRun(IFormattingSource provider, int id) {
		switch (value) {
		case 128: // '\200'
			return (BoolEx) provider.fetchInheritedRunAttr(id);

		case 129: // '\201'
			return ((BoolEx) provider.fetchInheritedRunAttr(id)).negate();

		case 0: // '\0'
		case 1: // '\001'
			return this;

		}
		throw new IllegalStateException("Unknown BoolEx value.");
	}

	final Object toObject(IFormattingSource provider, int id) {
		switch (value) {
		case 0: // '\0'
			return false;

		case 1: // '\001'
			return true;

		case 128: // '\200'
			return null;

		case 129: // '\201'
			// With a provider the inherited value is fetched and negated; without one the result
			// is null, as for the plain inherited state.
			return provider != null ? ((BoolEx) provider.fetchInheritedRunAttr(id)).negate().toBool() : null;
		}
		throw new IllegalStateException("Unknown BoolEx value.");
	}

	@Override
	public final int hashCode() {
		// The hash is the raw state value: 0, 1, 0x80 or 0x81.
		return value;
	}

	private int value;
	static final private int FALSE_VAL = 0x0;
	static final private int TRUE_VAL = 0x1;
	static final private int INHERITED_VAL = 0x80;
	static final private int INVERTED_INHERITED_VAL = 0x81;

	static BoolEx FALSE = new BoolEx(FALSE_VAL);

	static BoolEx TRUE = new BoolEx(TRUE_VAL);
	static BoolEx INHERITED = new BoolEx(INHERITED_VAL);
	static BoolEx INVERTED_INHERITED = new BoolEx(INVERTED_INHERITED_VAL);
}
