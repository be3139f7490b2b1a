package tika.words;

/**
 * Definition of a string array value.
 * 
 */

final class StringArrayValue extends IndexedItem {

	/**
	 * Make a full copy of this object.
	 * 
	 * @return the object copy
	 */

	@Override
	final ShapeBase copy() {
		StringArrayValue result = (StringArrayValue) super.copy();

		// Gives the copy its own array, so writing an element in one object does not change the
		// other; the strings themselves are shared.
		if (values != null) {
			result.values = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				result.values[i] = values[i];
			}
		}

		return result;
	}

	/**
	 * @return the array of strings in this object
	 */

	final String[] getValues() {
		return values;
	}

	/**
	 * Sets the string array
	 * 
	 * @param values array of strings
	 */

	final void setValues(String[] values) {
		this.values = values;
	}

	private String values[];
}
