/*
 * Holds one field's descriptive properties and a mutable selection flag, with value equality and
 * hashing over all of them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class FieldInfo2
{
	FieldInfo2(int sttb, int count, String desc, String name, boolean defaultEnabled, boolean readOnly, boolean calculated, boolean required)
	{
		// Only the sttb value 12803 sets isFlagged; any other value leaves it false.
		isFlagged = sttb == 12803;
		this.count = count;
		// The desc argument is stored as keyName, name as label, and calculated as hidden.
		this.keyName = desc;
		this.label = name;
		enabled = defaultEnabled;
		this.readOnly = readOnly;
		hidden = calculated;
		this.required = required;
	}

	final boolean isSelected()
	{
		return selected;
	}

	final void setSelected(boolean value)
	{
		selected = value;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof FieldInfo2))
			return false;

		if (this == obj)
			return true;

		FieldInfo2 other = (FieldInfo2) obj;
		// Strings are compared through MessageFormatter.areEqual and every other field with ==;
		// selected takes part, so changing it after an instance is put in a hash set or map
		// changes its equality and hash.
		return isFlagged == other.isFlagged && count == other.count && enabled == other.enabled && MessageFormatter.areEqual(other.keyName,
				keyName) && MessageFormatter.areEqual(other.label, label) && readOnly == other.readOnly && hidden == other.hidden && required == other.required
			&& selected == other.selected;
	}

	@Override
	public final int hashCode()
	{
		// Folds in the same fields as equals, multiplying by 397 and XOR-ing each in turn; null
		// strings add 0, and int overflow simply wraps.
		int result = BooleanHasher.hash(isFlagged) * 397 ^ count;
		result = result * 397 ^ BooleanHasher.hash(enabled);
		result = result * 397 ^ (keyName != null ? keyName.hashCode() : 0);
		result = result * 397 ^ (label != null ? label.hashCode() : 0);
		result = result * 397 ^ BooleanHasher.hash(readOnly);
		result = result * 397 ^ BooleanHasher.hash(hidden);
		result = result * 397 ^ BooleanHasher.hash(required);
		result = result * 397 ^ BooleanHasher.hash(selected);
		return result;
	}

	boolean isFlagged;

	int count;

	String keyName;

	String label;

	boolean enabled;

	boolean readOnly;

	boolean hidden;

	boolean required;

	private boolean selected;
}
