/*
 * Holds the cursor over raw DICT bytes and the state built during DictCodec.parse: numbers pile up
 * on a pending operand list until endOperator files them under an operator key and starts a new
 * list.
 */
package tika.words.internal;

import java.util.ArrayList;
import java.util.HashMap;

final class DictReader
{
	private byte[] data;
	private int offset;

	public DictReader(byte[] data)
	{
		this.data = data;
	}

	/**
	 * Reading past the last byte throws rather than returning a value.
	 */
	public final byte readByte()
	{
		if (offset >= data.length)
			throw new IllegalStateException("Invalid CFF DICT data.");

		return data[offset++];
	}

	public final void pushInt(int operand)
	{
		CollectionUtil.add(operands, operand);
	}

	public final void pushReal(double operand)
	{
		CollectionUtil.add(operands, operand);
	}

	/**
	 * Operands still pending after the final operator are never added to the map.
	 */
	public final void endOperator(int operator)
	{
		CollectionUtil.put(dict, operator, operands.toArray(new Object[0]));

		// Prepare for parsing next operator.
		operands = new ArrayList<Object>();
	}

	public final HashMap<Integer, Object[]> getDict()
	{
		return dict;
	}

	public final boolean isAtEnd()
	{
		if (offset >= data.length)
			return true;

		return false;
	}

	private ArrayList<Object> operands = new ArrayList<Object>();
	private HashMap<Integer, Object[]> dict = new HashMap<Integer, Object[]>();
}
