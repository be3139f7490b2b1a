/*
 * Wraps a parsed CFF DICT as a map from operator number to its operand array and gives typed
 * access to the entries holding offsets and sizes. Escaped two-byte operators are keyed as 1200
 * plus their second byte, matching DictCodec, which also serializes the map in toBytes. Getters
 * return a default when the operator is absent. Setters create a missing entry with the needed
 * number of slots and fill one slot in place, so the map given to the constructor is changed
 * directly.
 */
package tika.words.internal;

import java.util.HashMap;

final class Dict
{
	public Dict(HashMap<Integer, Object[]> entries)
	{
		this.entries = entries;
	}

	public final byte[] toBytes() throws Exception
	{
		// Write the dictionary operators & operands.
		ByteBuffer2 stream = new ByteBuffer2();
		try
		{
			// The buffer is closed in the finally block whether or not encoding throws.
			DictCodec.writeDict(new BinaryWriter(stream), this);
			return stream.toByteArray();
		}
		finally
		{
			stream.close();
		}
	}

	// Accessors for the dictionary entries.

	public final HashMap<Integer, Object[]> getEntries()
	{
		return entries;
	}

	public final int getEncodingOffset()
	{
		return getValue(ENCODING, 0, 0);
	}

	public final void setEncodingOffset(int value)
	{
		setValue(ENCODING, value);
	}

	public final void clearEncodingOffset()
	{
		removeEntry(ENCODING);
	}

	public final int getCharsetOffset()
	{
		return getValue(CHARSET, 0, 0);
	}

	public final void setCharsetOffset(int value)
	{
		setValue(CHARSET, value);
	}

	public final void clearCharsetOffset()
	{
		removeEntry(CHARSET);
	}

	public final int getCharStringsOffset()
	{
		return getValue(CHAR_STRINGS, 0, 0);
	}

	public final void setCharStringsOffset(int value)
	{
		setValue(CHAR_STRINGS, value);
	}

	/**
	 * The Private entry holds two operands in one shared two-slot array: the value read here sits
	 * at index 1 and the offset at index 0.
	 */
	public final int getPrivateSize()
	{
		return getValue(PRIVATE, 1, 0);
	}

	/**
	 * Both slots must be set before toBytes, because a null slot fails the Integer check in
	 * DictCodec.writeOperation.
	 */
	public final void setPrivateSize(int value)
	{
		storeValue(PRIVATE, value, 1, 2);
	}

	public final int getPrivateOffset()
	{
		return getValue(PRIVATE, 0, 0);
	}

	public final void setPrivateOffset(int value)
	{
		storeValue(PRIVATE, value, 0, 2);
	}

	public final void clearPrivate()
	{
		removeEntry(PRIVATE);
	}

	/**
	 * Only checks that operator 1230 is present; its operands are not examined.
	 */
	public final boolean hasRos()
	{
		return entries.containsKey(ROS);
	}

	public final int getSubrsOffset()
	{
		return getValue(SUBRS, 0, 0);
	}

	public final void setSubrsOffset(int value)
	{
		setValue(SUBRS, value);
	}

	public final void clearSubrsOffset()
	{
		removeEntry(SUBRS);
	}

	public final int getFDArrayOffset()
	{
		return getValue(FD_ARRAY, 0, 0);
	}

	public final void setFDArrayOffset(int value)
	{
		setValue(FD_ARRAY, value);
	}

	public final int getFDSelectOffset()
	{
		return getValue(FD_SELECT, 0, 0);
	}

	public final void setFDSelectOffset(int value)
	{
		setValue(FD_SELECT, value);
	}

	/**
	 * Reads the first operand of operator 1206, falling back to 2 when that entry is absent.
	 */
	public final int getBaseFontCount()
	{
		return getValue(CHARSTRING_TYPE, 0, 2);
	}

	/**
	 * Returns the operand at index place cast to Integer, or defaultValue when the operator has no
	 * entry; a present entry with too few operands or a non-Integer operand throws.
	 */
	private int getValue(int operator, int place, int defaultValue)
	{
		Object[] operands = CollectionUtil.get(entries, operator);
		if (operands == null)
			return defaultValue;

		return (Integer) operands[place];
	}

	private void createEntry(int operator, int size)
	{
		entries.put(operator, new Object[size]);
	}

	private void removeEntry(int operator)
	{
		CollectionUtil.remove(entries, operator);
	}

	/**
	 * An existing array is reused as is, so its length must exceed position; a fresh array has
	 * size slots, all null except the one written.
	 */
	private void storeValue(int operator, int value, int position, int size)
	{
		if (!entries.containsKey(operator))
			createEntry(operator, size);

		Object[] operands = entries.get(operator);
		operands[position] = value;
	}

	private void setValue(int operator, int value)
	{
		// Assume each value is of size 1.
		storeValue(operator, value, 0, 1);
	}

	private HashMap<Integer, Object[]> entries;

	private static final int CHARSET = 15;
	private static final int ENCODING = 16;
	private static final int CHAR_STRINGS = 17;
	private static final int PRIVATE = 18;
	private static final int SUBRS = 19;
	private static final int FD_ARRAY = 1236;
	private static final int FD_SELECT = 1237;
	private static final int ROS = 1230;
	private static final int CHARSTRING_TYPE = 1206;
}
