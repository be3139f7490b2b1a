/*
 * Converts between binary CFF DICT data and the operator-to-operands map held by Dict. parse walks
 * the bytes with a DictReader, pushing each decoded number as an operand until an operator byte
 * closes the group. writeDict does the reverse: it orders the operators by the ranks in
 * operatorOrder, then writes each operator's operands followed by the operator itself. Integers
 * take the shortest of the five number forms, except operands of the operators in intOperators,
 * which always take the fixed five-byte form. Reals use the packed-nibble form.
 */
package tika.words.internal;

import java.util.ArrayList;
import java.util.Map;

final class DictCodec
{
	public static Dict parse(byte[] data) 
	{
		// Parse all operators and operands.
		DictReader state = new DictReader(data);
		while (!state.isAtEnd())
			parseToken(state);

		// Return the parsed dictionary.
		return new Dict(state.getDict());
	}

	public static void writeDict(BinaryWriter writer, Dict dict) throws Exception
	{

		// Sort operators for proper encoding.
		int[] keys = sortedKeys(dict);

		// Write all operators & operands into buffer.
		for (int operator : keys)
		{
			writeOperation(writer, operator, dict.getEntries().get(operator));
		}
	}

	/**
	 * Bubble sort over the operator keys: passes repeat until one makes no swap. Pairs that
	 * isOrdered accepts are never swapped, so equal ranks keep the map's iteration order and the
	 * loop ends.
	 */
	private static int[] sortedKeys(Dict dict)
	{
		int[] order = new int[dict.getEntries().size()];
		int counter = 0;
		for (Map.Entry<Integer, Object[]> entry : dict.getEntries().entrySet())
		{
			order[counter++] = entry.getKey();
		}

		boolean changes;
		do
		{
			changes = false;

			// Make a pass through the entries.
			for (int i = 0; i < order.length - 1; i++)
			{
				// If they are in the wrong order, swap them and mark that a change was made.
				if (!isOrdered(order[i], order[i + 1]))
				{
					int temp = order[i];
					order[i] = order[i + 1];
					order[i + 1] = temp;

					changes = true;
				}
			}

			// Keep making passes until an entire pass passes with no changes.

		} while (changes);

		return order;
	}

	/**
	 * Operators that ChangeSet.isMissing reports are moved behind all others and never reordered
	 * among themselves; the rest follow ascending rank, e.g. 1230 (rank 1) goes before 17 (rank
	 * 21).
	 */
	private static boolean isOrdered(int e1, int e2)
	{
		// Look up the sort positions of both operators.
		int ordinal1 = operatorOrder.get(e1);
		int ordinal2 = operatorOrder.get(e2);

		if (ChangeSet.isMissing(e1) && ChangeSet.isMissing(e2))
			return true;

		if (ChangeSet.isMissing(e1))
			return false;

		if (ChangeSet.isMissing(e2))
			return true;

		return (ordinal1 <= ordinal2);
	}

	private static void parseToken(DictReader instance)
	{
		// Lead bytes 22 to 27, 31 and 255 match no branch and are consumed without producing an
		// operand or an operator.
		byte lead = instance.readByte();

		if ((lead & 0xff) >= 0 && (lead & 0xff) <= 21) // Operators.
			parseOperator(lead, instance);
		else if ((lead & 0xff) >= 32 && (lead & 0xff) <= 246) // Integers (single byte).
			parseSmallInt(lead, instance);
		else if ((lead & 0xff) >= 247 && (lead & 0xff) <= 250) // Integers (two bytes, positive).
			parsePositive(lead, instance);
		else if ((lead & 0xff) >= 251 && (lead & 0xff) <= 254) // Integers (two bytes, negative).
			parseNegative(lead, instance);
		else if ((lead & 0xff) == 28) // Integers (2-byte values).
			parseInt16(instance);
		else if ((lead & 0xff) == 29) // Integers (4-byte values).
			parseInt32(instance);
		else if ((lead & 0xff) == 30) // Float Encoding.
			parseReal(instance);
	}

	private static void writeOperation(BinaryWriter writer, int operator, Object[] operands) throws Exception
	{
		if (!isOperator(operator))
			throw new IllegalStateException("Invalid operator.");

		// Special block for handling integer-element operators.
		boolean operatorContainsInt = isIntOperator(operator);

		// Operands go before the operator because DICT data is postfix: parse collects numbers
		// until an operator byte closes the group.
		for (Object operand : operands)
		{
			if (!operatorContainsInt)
			{
				writeOperand(writer, operand);
			}
			else
			{
				// Offset operands always take the five-byte form, so each costs exactly five bytes
				// whatever its value; an offset of 100 takes five bytes rather than the single
				// byte 239. Any non-Integer operand is rejected.
				if (operand instanceof Integer)
					writeInt32(writer, (Integer) operand);
				else
					throw new IllegalStateException("Unsupported operand type.");
			}
		}

		writeOperator(writer, operator);
	}

	private static boolean isOperator(int instance)
	{
		// Byte 12 is the escape prefix, not an operator, and 1200 to 1455 covers 1200 plus every
		// possible second byte.
		if (instance >= 0 && instance <= 21)
			if (instance != 12)
				return true;

		if (instance >= 1200 && instance <= 1455)
			return true;

		return false;
	}

	private static boolean isIntOperator(int instance)
	{
		for (int value : DictCodec.intOperators)
		{
			if (instance == value)
			{
				return true;
			}
		}

		return false;
	}

	private static void parseOperator(byte lead, DictReader instance)
	{
		// Byte 12 starts a two-byte operator; e.g. the bytes 12 36 become key 1236.
		if ((lead & 0xff) == 12)
		{
			// Add 1200 to escaped operators to avoid conflicts.
			instance.endOperator(1200 + (instance.readByte() & 0xff));
		}
		else
		{
			instance.endOperator((lead & 0xff));
		}
	}

	private static void writeOperator(BinaryWriter writer, int instance) throws Exception
	{
		// Splits a keyed value back into the escape byte 12 and its second byte; 1236 writes 12
		// and then 36.
		if (instance >= 1200)
		{
			writer.writeByte((byte) 12);
			writer.writeByte((byte) (instance - 1200));
		}
		else
		{
			writer.writeByte((byte) instance);
		}
	}

	private static void writeOperand(BinaryWriter writer, Object instance) throws Exception
	{
		if (instance instanceof Integer)
			writeInt(writer, (int) (Integer) instance);
		else if (instance instanceof Double)
			writeReal(writer, (double) (Double) instance);
		else
			throw new IllegalStateException("Unsupported operand type.");
	}

	private static void writeInt(BinaryWriter writer, int instance) throws Exception
	{
		// Picks the shortest form: -107 to 107 take one byte, 108 to 1131 and their negatives take
		// two, the rest of the 16-bit range takes three bytes with lead 28, and anything else
		// takes five bytes with lead 29.
		if (instance >= -107 && instance <= 107)
			writeSmallInt(writer, instance);
		else if (instance >= 108 && instance <= 1131)
			writePositive(writer, instance);
		else if (instance >= -1131 && instance <= -108)
			writeNegative(writer, instance);
		else if (instance >= -0x8000 && instance <= 0x7FFF)
			writeInt16(writer, (int) instance);
		else
			writeInt32(writer, instance);
	}

	private static void parseSmallInt(byte lead, DictReader instance)
	{
		// The single-byte form stores value + 139, so lead 32 decodes to -107 and lead 246 to 107.
		instance.pushInt((int) (lead & 0xff) - 139);
	}

	private static void writeSmallInt(BinaryWriter writer, int instance) throws Exception
	{
		writer.writeByte((byte) (instance + 139));
	}

	private static void parsePositive(byte lead, DictReader instance)
	{
		instance.pushInt(decodePositive((int) (lead & 0xff), (int) (instance.readByte() & 0xff)));
	}

	private static void writePositive(BinaryWriter writer, int instance) throws Exception
	{
		// Example: 1000 gives byte0 = 247 + 892 / 256 = 250 and byte1 = 892 % 256 = 124;
		// decodePositive returns 3 * 256 + 124 + 108 = 1000.
		int byte0 = 247 + ((instance - 108) / 256);
		int byte1 = (instance - 108) % 256;
		writer.writeByte((byte) byte0);
		writer.writeByte((byte) byte1);
	}

	private static int decodePositive(int byte0, int byte1)
	{
		return (byte0 - 247) * 256 + byte1 + 108;
	}

	private static void parseNegative(byte lead, DictReader instance)
	{
		instance.pushInt(decodeNegative((int) (lead & 0xff), (int) (instance.readByte() & 0xff)));
	}

	private static void writeNegative(BinaryWriter writer, int instance) throws Exception
	{
		// Mirrors writePositive on the magnitude: -1000 gives byte0 = 254 and byte1 = 124, and
		// decodeNegative returns -768 - 124 - 108 = -1000.
		int byte0 = 251 + ((-instance - 108) / 256);
		int byte1 = (-instance - 108) % 256;
		writer.writeByte((byte) byte0);
		writer.writeByte((byte) byte1);
	}

	private static int decodeNegative(int byte0, int byte1)
	{
		return -(byte0 - 251) * 256 - byte1 - 108;
	}

	/**
	 * The high byte is read first; bytes FF FE give -2 after the cast to short.
	 */
	private static void parseInt16(DictReader instance)
	{
		// The 2-byte value is signed, matching writeInt16.
		instance.pushInt((short) ((int) ((instance.readByte() & 0xff) << 8) | (int) (instance.readByte() & 0xff)));
	}

	private static void writeInt16(BinaryWriter writer, int instance) throws Exception
	{
		writer.writeByte((byte) 28);
		writer.writeShort((short) instance);
	}

	private static void parseInt32(DictReader instance)
	{
		// Java evaluates the four reads left to right, so the first byte read becomes the most
		// significant.
		instance.pushInt((int) ((instance.readByte() & 0xff) << 24) | (int) ((instance.readByte() & 0xff) << 16) | (int) ((instance.readByte() & 0xff) << 8)
				| (int) (instance.readByte() & 0xff));
	}

	private static void writeInt32(BinaryWriter writer, int instance) throws Exception
	{
		writer.writeByte((byte) 29);
		writer.writeInt(instance);
	}

	private static void parseReal(DictReader instance)
	{
		instance.pushReal(decodeReal(parseNibbles(instance)));
	}

	/**
	 * Reads bytes high nibble first until either nibble is 0xf; data without a terminator runs
	 * into readByte's end-of-data error.
	 */
	private static ArrayList<Integer> parseNibbles(DictReader instance)
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		while (true)
		{
			byte lead = instance.readByte();
			int nibble0 = (lead & 0xff & 0xf0) >> 4;
			int nibble1 = (lead & 0xff & 0xf);

			if (nibble0 == 0xf)
				break;

			CollectionUtil.add(result, nibble0);
			if (nibble1 == 0xf)
				break;

			CollectionUtil.add(result, nibble1);
		}
		return result;
	}

	/**
	 * Nibbles map to digits, '.', 'E', 'E-' and '-'; 0xd or any other value throws. Example: bytes
	 * E2 A2 5F give nibbles e 2 a 2 5 and the text -2.25.
	 */
	private static double decodeReal(ArrayList<Integer> instance)
	{
		StringBuilder result = new StringBuilder();
		for (int value : instance)
		{
			switch (value)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				CollectionUtil.append(result, NumberParser.intToString(value));
				break;
			case 0xa:
				CollectionUtil.append(result, ".");
				break;
			case 0xb:
				CollectionUtil.append(result, "E");
				break;
			case 0xc:
				CollectionUtil.append(result, "E-");
				break;
			case 0xe:
				CollectionUtil.append(result, "-");
				break;
			default:
				throw new IllegalArgumentException("Invalid nibble value.");
			}
		}

		return NumberParser.parseDouble(result.toString());
	}

	private static void writeReal(BinaryWriter writer, double instance) throws Exception
	{
		// Only digits, '.', '-' and 'E' with an optional sign are accepted in the formatted text;
		// any other character throws.
		String input = NumberParser.doubleToString(instance);

		// Populate nibble list.
		ArrayList<Integer> nibbles = new ArrayList<Integer>();
		for (int i = 0; i < input.length(); /**/)
		{
			char current = input.charAt(i++);
			switch (current)
			{
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				CollectionUtil.add(nibbles, (int) current - '0');
				break;
			case '.':
				CollectionUtil.add(nibbles, 0xa);
				break;
			// 'E-' becomes nibble 0xc and consumes the sign; 'E+' and a bare 'E' both become 0xb,
			// with the '+' consumed.
			case 'E':
				// Write different nibble values based on the following symbol.
				if (input.charAt(i) == '-')
				{
					CollectionUtil.add(nibbles, 0xc);

					// Skip this symbol.
					i++;
				}
				else if (input.charAt(i) == '+')
				{
					CollectionUtil.add(nibbles, 0xb);

					// Skip this symbol.
					i++;
				}
				else
				{
					CollectionUtil.add(nibbles, 0xb);
				}
				break;
			case '-':
				CollectionUtil.add(nibbles, 0xe);
				break;
			default:
				throw new IllegalArgumentException("Invalid nibble value.");
			}
		}

		// Append the end-of-number nibble, and make sure the bytes align.
		CollectionUtil.add(nibbles, 0xf);
		// A terminator is always appended, plus a second 0xf when the count is odd so nibbles pair
		// into whole bytes: text 25 gives 2 5 f f, written as 25 FF.
		if (((int) nibbles.size() % 2) == 1)
			CollectionUtil.add(nibbles, 0xf);

		// Write lead byte
		writer.writeByte((byte) 30);

		// Convert nibbles to bytes and write.
		for (int i = 0; i < nibbles.size() / 2; i++)
		{
			// Each byte packs the earlier nibble into its high half.
			writer.writeByte((byte) (nibbles.get(2 * i) << 4 | nibbles.get(2 * i + 1)));
		}
	}

	/**
	 * Operators whose operands are always written in the fixed five-byte integer form.
	 */
	private static int[] intOperators = { 15, // 15 charset
			16, // 16 Encoding
			17, // 17 CharStrings
			18, // 18 Private DICT
			19, // 19 Subrs
			1236, // 12 36 FDArray (CID)
			1237 }; // 12 37 FDSelect (CID)

	/**
	 * Rank of each listed operator; writeDict emits operators in ascending rank.
	 */
	private static ChangeSet operatorOrder;
	static
	{
		operatorOrder = new ChangeSet();
		operatorOrder.put(1220, 0); // 12 20 SyntheticBase
		operatorOrder.put(1230, 1); // 12 30 ROS
		operatorOrder.put(0, 2); // 0 Version
		operatorOrder.put(1, 3); // 1 Notice
		operatorOrder.put(1200, 4); // 12 0 Copyright
		operatorOrder.put(2, 5); // 2 FullName
		operatorOrder.put(3, 6); // 3 FamilyName
		operatorOrder.put(4, 7); // 4 Weight
		operatorOrder.put(1201, 8); // 12 1 isFixedPitch
		operatorOrder.put(1202, 9); // 12 2 ItalicAngle
		operatorOrder.put(1203, 10); // 12 3 UnderlinePosition
		operatorOrder.put(1204, 11); // 12 4 UnderlineThickness
		operatorOrder.put(1205, 12); // 12 5 PaintType
		operatorOrder.put(1206, 13); // 12 6 CharstringType
		operatorOrder.put(1207, 14); // 12 7 FontMatrix
		operatorOrder.put(13, 15); // 13 UniqueID
		operatorOrder.put(5, 16); // 5 FontBBox
		operatorOrder.put(1208, 17); // 12 8 StrokeWidth
		operatorOrder.put(14, 18); // 14 XUID
		operatorOrder.put(15, 19); // 15 charset
		operatorOrder.put(16, 20); // 16 Encoding
		operatorOrder.put(17, 21); // 17 CharStrings
		operatorOrder.put(1221, 22); // 12 21 PostScript
		operatorOrder.put(1222, 23); // 12 22 BaseFontName
		operatorOrder.put(1223, 24); // 12 23 BaseFontBlend
		operatorOrder.put(1231, 25); // 12 31 CIDFontVersion
		operatorOrder.put(1232, 26); // 12 32 CIDFontRevision
		operatorOrder.put(1233, 27); // 12 33 CIDFontType
		operatorOrder.put(1234, 28); // 12 34 CIDCount
		operatorOrder.put(1235, 29); // 12 35 UIDBase
		operatorOrder.put(1237, 30); // 12 37 FDSelect
		operatorOrder.put(1236, 31); // 12 36 FDArray
		operatorOrder.put(1238, 32); // 12 38 FontName
		operatorOrder.put(18, 33); // 18 Private
		operatorOrder.put(6, 34); // 6 BlueValues
		operatorOrder.put(7, 35); // 7 OtherBlues
		operatorOrder.put(8, 36); // 8 FamilyBlues
		operatorOrder.put(9, 37); // 9 FamilyOtherBlues
		operatorOrder.put(1209, 38); // 12 9 BlueScale
		operatorOrder.put(1210, 39); // 12 10 BlueShift
		operatorOrder.put(1211, 40); // 12 11 BlueFuzz
		operatorOrder.put(10, 41); // 10 StdHW
		operatorOrder.put(11, 42); // 11 StdVW
		operatorOrder.put(1212, 43); // 12 12 Stem Snap H
		operatorOrder.put(1213, 44); // 12 13 Stem Snap V
		operatorOrder.put(1214, 45); // 12 14 Force Bold
		operatorOrder.put(1217, 46); // 12 17 LanguageGroup
		operatorOrder.put(1218, 47); // 12 18 ExpansionFactor
		operatorOrder.put(1219, 48); // 12 19 initialRandomSeed
		operatorOrder.put(20, 49); // 20 defaultWidthX
		operatorOrder.put(21, 50); // 21 nominalWidthX
		operatorOrder.put(19, 51); // 19 Subrs
	}
}
