/*
 * Converts CFF DICT bytes to and from a CffDict, a map from operator code to its operand array.
 * Parsing walks the bytes with a CffDictReader: numbers are pushed as operands until an operator
 * byte closes them off under that operator's code. Writing sorts the operators by their rank in
 * operatorOrder, then emits each operator's operands followed by its code. Integers take the
 * shortest form and reals a nibble string, except for the operators in integerOperators, whose
 * operands always take the 5-byte form. Two-byte operators are held as 1200 plus their second
 * byte, both when read and when written.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Map;

///<summary>
/// Encodes/decodes CFF DICT data.
///</summary>
final class CffDictCodec
{
    ///<summary>
    /// Parses CFF DICT data.
    ///</summary>
    public static CffDict parse(byte[] data)
        {
        // Stops only once every byte is consumed; a number cut short by the end of data makes
        // readByte throw.
        CffDictReader reader = new CffDictReader(data);

        while (!reader.isAtEnd())
            {
            readEntry(reader);
            }

        // Operands after the last operator byte are never stored, so trailing numbers are dropped.
        return new CffDict(reader.getOperators());
        }

    ///<summary>
    /// Writes CFF DICT data.
    ///</summary>
    public static void writeDict(BigEndianWriter writer, CffDict dict) throws Exception
        {
        // The output order comes from the rank table, not from the map's iteration order.
        int[] operators = sortedOperators(dict);
        for (int operator : operators)
            {
            writeOperator(writer, operator, dict.getOperators().get(operator));
            }
        }

    private static int[] sortedOperators(CffDict dict)
        {
        int[] operators = new int[dict.getOperators().size()];
        int n = 0;
        for (Map.Entry<Integer, Object[]> entry : dict.getOperators().entrySet())
            {
            operators[n++] = entry.getKey();
            }

        // Bubble sort: each pass swaps every adjacent pair that isOrderedBefore rejects, and
        // passes repeat until one makes no swap, which the flag named sorted records by staying
        // false.
        boolean sorted;
        do
            {
            sorted = false;
            for (int i = 0; i < operators.length - 1; i++)
                {
                if (!isOrderedBefore(operators[i], operators[i + 1]))
                    {
                    int t = operators[i];
                    operators[i] = operators[i + 1];
                    operators[i + 1] = t;
                    sorted = true;
                    }
                }
            }
        while (sorted);

        return operators;
        }

    private static boolean isOrderedBefore(int operator1, int operator2)
        {
        int n1 = operatorOrder.get(operator1);
        int n2 = operatorOrder.get(operator2);

        // Operators with no rank (IntMap.isMissing) go after every ranked one and keep their current
        // relative order.
        if (IntMap.isMissing(n1) && IntMap.isMissing(n2))
            {
            return true;
            }

        if (IntMap.isMissing(n1))
            {
            return false;
            }

        if (IntMap.isMissing(n2))
            {
            return true;
            }

        // Lower rank goes first; e.g. 1220 has rank 0 and 0 has rank 2, so a pass that finds 0
        // just before 1220 swaps them.
        return n1 <= n2;
        }

    private static void readEntry(CffDictReader reader)
        {
        // The lead byte decides how many further bytes belong to this entry.
        byte b0 = reader.readByte();

        // Bytes 0-21 are operators, with 12 as the escape for two-byte ones; a lead byte matching
        // no branch here (22-27, 31, 255) is consumed with nothing pushed.
        if ((b0 & 0xFF) >= 0 && (b0 & 0xFF) <= 21)
            {
            readOperator(b0, reader);
            }
        else if ((b0 & 0xFF) >= 32 && (b0 & 0xFF) <= 246)
            {
            readSingleByteInt(b0, reader);
            }
        else if ((b0 & 0xFF) >= 247 && (b0 & 0xFF) <= 250)
            {
            readPositiveInt(b0, reader);
            }
        else if ((b0 & 0xFF) >= 251 && (b0 & 0xFF) <= 254)
            {
            readNegativeInt(b0, reader);
            }
        else if ((b0 & 0xFF) == 28)
            {
            readShortInt(reader);
            }
        else if ((b0 & 0xFF) == 29)
            {
            readIntOperand(reader);
            }
        else if ((b0 & 0xFF) == 30)
            {
            readRealOperand(reader);
            }
        }

    /**
     * Operands are written before the operator code, the order in which parse collects them.
     * Operators listed in integerOperators accept only Integer operands and each takes 5 bytes
     * whatever its value; all others go through writeOperand, which chooses the shortest form.
     */
    private static void writeOperator(BigEndianWriter writer, int operator, Object[] operands) throws Exception {
        if (!isValidOperator(operator))
            throw new IllegalStateException("Invalid operator.");
        boolean integer = isIntegerOperator(operator);
		for (Object operand : operands) {
			if (!integer) {
				writeOperand(writer, operand);
			} else {
				if (operand instanceof Integer) {
					writeIntOperand32(writer, (Integer) operand);
				} else {
					throw new IllegalStateException("Unsupported operand type.");
				}
			}
		}

        writeOperatorCode(writer, operator);
    }

    private static boolean isValidOperator(int operator) {
		// 12 alone is the escape byte, not an operator; 1200-1455 covers the escape followed by
		// any second byte 0-255.
		if ((operator >= 0 && operator <= 21) && operator != 12) return true;
		if (operator >= 1200 && operator <= 1455) return true;

		return false;
	}

	private static boolean isIntegerOperator(int operator)
        {
		for (int integerOperator : integerOperators)
			{
			if (operator == integerOperator) return true;
			}
        return false;
        }

    private static void readOperator(byte b0, CffDictReader reader)
        {
        // Escape byte 12: the next byte n makes the operator 1200 + n, e.g. 0x0C 0x07 gives 1207.
        if ((b0 & 0xFF) == 12)
            {
            reader.endOperator(1200 + (reader.readByte() & 0xFF));
            }
        else
            {
            reader.endOperator(b0 & 0xFF);
            }
        }

    private static void writeOperatorCode(BigEndianWriter writer, int operator) throws Exception
        {
        // Inverse of readOperator: 1207 is written as 0x0C 0x07, while 17 is written as the single
        // byte 17.
        if (operator >= 1200)
            {
            writer.writeByte((byte)12);
            writer.writeByte((byte)(operator - 1200));
            }
        else
            {
            writer.writeByte((byte)operator);
            }
        }

    private static void writeOperand(BigEndianWriter writer, Object operand) throws Exception
        {
        if (operand instanceof Integer)
            {
            writeIntOperand(writer, (Integer)operand);
            }
        else if (operand instanceof Double)
            {
            writeReal(writer, (Double)operand);
            }
        else
            {
            throw new IllegalStateException("Unsupported operand type.");
            }
        }

    private static void writeIntOperand(BigEndianWriter writer, int operand) throws Exception
        {
        // Ranges are tried from the smallest encoding up: 1 byte for -107..107, 2 bytes up to plus
        // or minus 1131, 3 bytes with marker 28 for the 16-bit range, and 5 bytes with marker 29
        // otherwise.
        if (operand >= -107 && operand <= 107)
            {
            writeSingleByteInt(writer, operand);
            }
        else if (operand >= 108 && operand <= 1131)
            {
            writePositiveInt(writer, operand);
            }
        else if (operand >= -1131 && operand <= -108)
            {
            writeNegativeInt(writer, operand);
            }
        else if (operand >= -32768 && operand <= 32767)
            {
            writeShortInt(writer, operand);
            }
        else
            {
            writeIntOperand32(writer, operand);
            }
        }

    private static void readSingleByteInt(byte b0, CffDictReader reader)
        {
        int operand = b0 & 0xFF;
        // Lead bytes 32-246 carry the value offset by 139: 32 gives -107, 139 gives 0, 246 gives
        // 107.
        reader.pushInt(operand - 139);
        }

    private static void writeSingleByteInt(BigEndianWriter writer, int operand) throws Exception
        {
        // 0 is written as 139; the range check in writeIntOperand keeps the byte within 32-246.
        writer.writeByte((byte)(operand + 139));
        }

    private static void readPositiveInt(byte b0, CffDictReader reader)
        {
        int first = b0 & 0xFF;
        int second = reader.readByte() & 0xFF;
        reader.pushInt(decodePositive(first, second));
        }

    private static void writePositiveInt(BigEndianWriter writer, int operand) throws Exception
        {
        // E.g. 1000: 1000 - 108 = 892, so the first byte is 892 / 256 + 247 = 250 and the second
        // is 892 % 256 = 124.
        short b0 = (short)((operand - 108) / 256 + 247);
        short b1 = (short)((operand - 108) % 256);
        writer.writeByte((byte)b0);
        writer.writeByte((byte)b1);
        }

    private static int decodePositive(int first, int second)
        {
        // Shift binds looser than subtraction, so this is (first - 247) * 256 + second + 108;
        // bytes 250, 124 give 768 + 124 + 108 = 1000.
        return (first - 247 << 8) + second + 108;
        }

    private static void readNegativeInt(byte b0, CffDictReader reader)
        {
        int first = b0 & 0xFF;
        int second = reader.readByte() & 0xFF;
        reader.pushInt(decodeNegative(first, second));
        }

    private static void writeNegativeInt(BigEndianWriter writer, int operand) throws Exception
        {
        // Mirrors writePositiveInt on the magnitude: -1000 gives 892, so the bytes are 251 + 3 =
        // 254 and 124.
        short b0 = (short)(251 + (-operand - 108) / 256);
        short b1 = (short)((-operand - 108) % 256);
        writer.writeByte((byte)b0);
        writer.writeByte((byte)b1);
        }

    private static int decodeNegative(int first, int second)
        {
        // Bytes 254, 124 give -(3 << 8) - 124 - 108 = -1000.
        return (-(first - 251) << 8) - second - 108;
        }

    private static void readShortInt(CffDictReader reader)
        {
        // Bytes are masked to 0..255 before they are combined; e.g. 0xFF, 0x38 gives 0xFF38, which
        // the short cast turns into -200.
        short b1 = (short)(reader.readByte() & 0xFF);
        short b2 = (short)(reader.readByte() & 0xFF);
        // The two bytes form a signed 16-bit value.
        reader.pushInt((short)((b1 << 8) | b2));
        }

    private static void writeShortInt(BigEndianWriter writer, int operand) throws Exception
        {
        writer.writeByte((byte)28);
        // The value follows marker 28 as 16 bits; readShortInt takes the first of those bytes as
        // the high one.
        writer.writeShort((short)operand);
        }

    private static void readIntOperand(CffDictReader reader)
        {
        short b1 = (short)(reader.readByte() & 0xFF);
        short b2 = (short)(reader.readByte() & 0xFF);
        short b3 = (short)(reader.readByte() & 0xFF);
        short b4 = (short)(reader.readByte() & 0xFF);
        // Shifting b1 by 24 reaches the sign bit, so 0xFF 0xFF 0xFF 0xFF yields -1 rather than a
        // large positive value.
        reader.pushInt((b1 << 24) | (b2 << 16) | (b3 << 8) | b4);
        }

    private static void writeIntOperand32(BigEndianWriter writer, int operand) throws Exception
        {
        writer.writeByte((byte)29);
        writer.writeInt(operand);
        }

    private static void readRealOperand(CffDictReader reader)
        {
        // A real is a run of 4-bit codes turned into text and then parsed; e.g. codes 1, 10, 5,
        // 12, 3 become the text 1.5E-3.
        ArrayList<Integer> nibbles = readNibbles(reader);
        double value = decodeReal(nibbles);
        reader.pushReal(value);
        }

    private static ArrayList<Integer> readNibbles(CffDictReader reader)
        {
        ArrayList<Integer> nibbles = new ArrayList<Integer>();

        // Each byte holds two codes, high nibble first; code 15 ends the number, and if it sits in
        // the high nibble the low nibble is ignored. Without a 15 the loop runs until readByte
        // throws at the end of data.
        for (;;)
            {
            byte b = reader.readByte();
            short n1 = (short)((b & 0xFF) & 0xF0);
            n1 >>= 4;
            short n2 = (short)((b & 0xFF) & 0xF);

            if (n1 == 15)
                {
                break;
                }
            NodeUtils.add(nibbles, (int)n1);

            if (n2 == 15)
                {
                break;
                }
            NodeUtils.add(nibbles, (int)n2);
            }

        return nibbles;
        }

    private static double decodeReal(ArrayList<Integer> nibbles)
        {
        StringBuilder builder = new StringBuilder();

        for (int nibble : nibbles)
            {
            // Code 13 has no meaning here, and 15 never arrives because readNibbles stops on it,
            // so any such code lands in default and throws.
            switch (nibble)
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
                    NodeUtils.append(builder, IntParser.toDigit(nibble));
                    break;
                case 10:
                    NodeUtils.append(builder, ".");
                    break;
                case 11:
                    NodeUtils.append(builder, "E");
                    break;
                case 12:
                    NodeUtils.append(builder, "E-");
                    break;
                case 14:
                    NodeUtils.append(builder, "-");
                    break;
                default:
                    throw new IllegalArgumentException("Invalid nibble value.");
                }
            }

        String str = builder.toString();
        return IntParser.parseReal(str);
        }

    private static void writeReal(BigEndianWriter writer, double real) throws Exception
        {
        ArrayList<Integer> nibbles = new ArrayList<Integer>();
        // Only digits, '.', '-' and 'E' with an optional sign are accepted from this text; any
        // other character throws.
        String str = IntParser.formatReal(real);
        int pos = 0;
        while (pos < str.length())
            {
            char ch = str.charAt(pos++);
            switch (ch)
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
                    NodeUtils.add(nibbles, ch - '0');
                    break;
                case '.':
                    NodeUtils.add(nibbles, 10);
                    break;
                case 'E':
                    // An exponent sign after 'E' folds into one code, '-' into 12 and '+' into 11,
                    // and pos skips the sign character; an 'E' with no sign becomes 11.
                    if (str.charAt(pos) == '-')
                        {
                        NodeUtils.add(nibbles, 12);
                        ++pos;
                        }
                    else if (str.charAt(pos) == '+')
                        {
                        NodeUtils.add(nibbles, 11);
                        ++pos;
                        }
                    else
                        {
                        NodeUtils.add(nibbles, 11);
                        }
                    break;
                case '-':
                    NodeUtils.add(nibbles, 14);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid nibble value.");
                }
            }

        // Terminator nibble.
        NodeUtils.add(nibbles, 15);
        // Pads to an even count so the codes pair into whole bytes: -2.5 gives 14, 2, 10, 5, 15,
        // padded with another 15, written as 30 then 0xE2 0xA5 0xFF.
        if (nibbles.size() % 2 == 1)
            {
            NodeUtils.add(nibbles, 15);
            }

        writer.writeByte((byte)30);
        for (int i = 0; i < nibbles.size() / 2; i++)
            {
            short b = (short)((nibbles.get(2 * i) << 4) | nibbles.get((2 * i) + 1));
            writer.writeByte((byte)b);
            }
        }

    /**
     * Rank used by isOrderedBefore: lower ranks are written first, and operators absent from this
     * table go after all ranked ones.
     */
    private static IntMap operatorOrder = new IntMap();

    static
        {
        operatorOrder.put(1220, 0);
        operatorOrder.put(1230, 1);
        operatorOrder.put(0, 2);
        operatorOrder.put(1, 3);
        operatorOrder.put(1200, 4);
        operatorOrder.put(2, 5);
        operatorOrder.put(3, 6);
        operatorOrder.put(4, 7);
        operatorOrder.put(1201, 8);
        operatorOrder.put(1202, 9);
        operatorOrder.put(1203, 10);
        operatorOrder.put(1204, 11);
        operatorOrder.put(1205, 12);
        operatorOrder.put(1206, 13);
        operatorOrder.put(1207, 14);
        operatorOrder.put(13, 15);
        operatorOrder.put(5, 16);
        operatorOrder.put(1208, 17);
        operatorOrder.put(14, 18);
        operatorOrder.put(15, 19);
        operatorOrder.put(16, 20);
        operatorOrder.put(17, 21);
        operatorOrder.put(1221, 22);
        operatorOrder.put(1222, 23);
        operatorOrder.put(1223, 24);
        operatorOrder.put(1231, 25);
        operatorOrder.put(1232, 26);
        operatorOrder.put(1233, 27);
        operatorOrder.put(1234, 28);
        operatorOrder.put(1235, 29);
        operatorOrder.put(1237, 30);
        operatorOrder.put(1236, 31);
        operatorOrder.put(1238, 32);
        operatorOrder.put(18, 33);
        operatorOrder.put(6, 34);
        operatorOrder.put(7, 35);
        operatorOrder.put(8, 36);
        operatorOrder.put(9, 37);
        operatorOrder.put(1209, 38);
        operatorOrder.put(1210, 39);
        operatorOrder.put(1211, 40);
        operatorOrder.put(10, 41);
        operatorOrder.put(11, 42);
        operatorOrder.put(1212, 43);
        operatorOrder.put(1213, 44);
        operatorOrder.put(1214, 45);
        operatorOrder.put(1217, 46);
        operatorOrder.put(1218, 47);
        operatorOrder.put(1219, 48);
        operatorOrder.put(20, 49);
        operatorOrder.put(21, 50);
        operatorOrder.put(19, 51);
        }

    /**
     * Operands of these operators are always written in the 5-byte form with marker 29, and each
     * must be an Integer.
     */
    private static int[] integerOperators = { 15, 16, 17, 18, 19, 1236, 1237 };
    }
