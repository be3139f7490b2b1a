/*
 * Parses a grpprl, a byte sequence of Word SPRM property modifiers. It copies the bytes into a
 * reusable in-memory stream, decodes each opcode and its operand size according to the Word
 * version, and hands each modifier to a CellCallback. Some opcodes hold an offset into the data
 * stream instead; the sub-record found there is parsed recursively by a lazily created nested
 * reader that shares the same handler.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class SprmReader
{
	SprmReader(CellCallback handler, BinaryReader dataStream, int wordVersion) throws Exception
	{
		// The buffer starts at 1024 bytes and is reused by every read call, which overwrites it
		// from position 0.
		ByteBuffer2 buffer = new ByteBuffer2();
		buffer.setCapacity(1024L);
		wordStream = new BinaryReader(buffer);
		this.handler = handler;
		this.dataStream = dataStream;
		this.wordVersion = wordVersion;
	}

	private boolean isNestedSprm(int sprm, int ordinal)
	{
		// 0x6646 counts as nested only when it is the first modifier (ordinal 0); 0x646b counts
		// only while allowNested is true.
		return sprm == 0x6646 && ordinal == 0 || sprm == 0x646b && allowNested;
	}

	final int read(byte[] grpprl) throws Exception
	{
		if (grpprl != null && grpprl.length != 0)
		{
			InputSource source = wordStream.getBaseStream();
			// Bytes left over from a longer earlier grpprl are never reached, because the loop
			// stops at grpprl.length.
			source.setPosition(0L);
			source.write(grpprl, 0, grpprl.length);
			source.setPosition(0L);
			int ordinal = 0;
			sprmCount = 0;
			while (source.position() < grpprl.length)
			{
				source.position();
				int category, opt;
				if (DocumentModel.isWord6Or95(wordVersion))
				{
					// Word 6/95 opcodes are one byte; the category is looked up before the opcode
					// is mapped to its later code.
					opt = wordStream.readByte() & 0xff;
					category = SprmTable.sprmCategory(opt);
					opt = SprmTable.mapWord6Sprm(opt);
				}
				else
				{
					opt = wordStream.readInt16() & 0xffff;
					// Later versions use two-byte opcodes with the category in bits 10 to 12: for
					// example, 0x6646 & 0x1c00 is 0x0400, which shifts down to 1.
					category = (opt & 0x1c00) >> 10;
				}
				int operand = readOperandSize(wordStream, opt);
				if (isNestedSprm(opt, ordinal))
				{
					int n = wordStream.readInt32();
					// A negative offset skips the sub-record.
					if (n >= 0)
					{
						ByteData data = ParagraphGrpprl.readSubRecord(dataStream, n);
						if (nestedReader == null)
							nestedReader = new SprmReader(handler, dataStream, wordVersion);
						nestedReader.allowNested = allowNested;
						// If the sub-record yields no counted modifiers, the rest of this grpprl
						// is skipped by jumping to its end.
						if (nestedReader.read(data.getData()) == 0)
							source.setPosition(grpprl.length);
					}
				}
				else
				{
					int operandStart = (int) source.position();
					int operandEnd = operandStart + operand;
					// Only modifiers for which the handler returns false are counted.
					if (!handler.onCell(opt, category, operand, wordStream))
						sprmCount++;
					// If the handler consumed nothing, the operand is skipped; any other wrong
					// byte count throws, except for four opcodes whose mismatches are tolerated.
					if (source.position() != operandEnd)
					{
						if (source.position() == operandStart)
							source.setPosition(operandEnd);
						else if (opt != 0xd612 && opt != 0xd670 && opt != 0xc60d && opt != 0xca71)
							throw new IllegalStateException(MessageFormatter.format("Incorrectly read SPRM:{0:X}. Expected {1}, but read {2} bytes.", opt, operand, source.position() - operandStart));
					}
				}
				++ordinal;
			}
			return sprmCount;
		}
		return 0;
	}

	private static int sprmSizeFromCode(int code)
	{
		// The top three bits of the opcode index the size table: for example, 0x6646 gives index 3
		// and so 4 bytes. A 0 entry means the size is read from the stream.
		return sprmSizeTable[(code & 0xe000) >> 13] & 0xff;
	}

	private static int word6SprmSize(int code)
	{
		switch (code)
		{
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 93:
			case 110:
				return 2;
			case 64:
			case 68:
			case 74:
			case 79:
			case 113:
			case 116:
			case 133:
			case 179:
			case 191:
				return 0;
			case 73:
				return 3;
			case 111:
				return 1;
			case 197:
				return 12;
			default:
				// Unknown Word 6 codes throw instead of taking a guessed size.
				throw new IllegalStateException(MessageFormatter.format("Unexpected Word60 sprm {0}.", code));
		}
	}

	private int readOperandSize(BinaryReader wordStream, int opt) throws Exception
	{
		if (opt == 0)
			return DocumentModel.isWord6Or95(wordVersion) ? 0 : 1;
		else
		{
			int size = DocumentModel.isWord6Or95(wordVersion) && SprmTable.isWord6Sprm(opt)
					? word6SprmSize(opt)
					: sprmSizeFromCode(opt);
			if (size == 0)
			{
				switch (opt)
				{
					case 0xD606:
					case 0xD608:
						// These two opcodes read a 16-bit length and use one less than it, so a
						// stored 5 gives 4.
						size = (wordStream.readInt16() & 0xffff) - 1;
						break;
					case 0xC615:
						size = wordStream.readByte() & 0xff;
						// A length byte of 255 is rejected with an exception.
						if (size == 255)
							throw new IllegalStateException("Complex custom tab stops with tolerance encountered.");
						break;
					default:
						size = wordStream.readByte() & 0xff;
						break;
				}
			}
			return size;
		}
	}

	final void setAllowNested(boolean value)
	{
		// The value is copied to the nested reader each time that reader is used.
		allowNested = value;
	}

	private CellCallback handler;

	private BinaryReader dataStream;

	private BinaryReader wordStream;

	private boolean allowNested = true;

	private int sprmCount = 0;

	private SprmReader nestedReader;

	private int wordVersion;

	private static byte[] sprmSizeTable = {1, 1, 2, 4, 2, 2, 0, 3};

	private static boolean unusedFlag = false;
}
