/*
 * Parses one property block into the inherited data store, reading either the "contents" stream of
 * a compound file or a given reader. After two skipped 16-bit words it reads two 32-bit flag
 * words. It then makes a fixed sequence of integer, blob and string reads through a RecordReader
 * whose flags field is switched between those two words. Lengths read early feed the later string
 * reads, so the call order has to stay as written.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;

abstract class FormattingPropertiesReader extends Forms2OleControl
{
	protected FormattingPropertiesReader(CompoundFile compoundFile) throws Exception
	{
		this(new BinaryReader(compoundFile.getStream("contents")));
	}

	protected FormattingPropertiesReader(BinaryReader reader) throws Exception
	{
		reader.readUInt16();
		reader.readUInt16();
		// These two words are the flag sets for the whole block: num1 covers most entries, and
		// num2 covers the final integer and string.
		int num1 = reader.readUInt32();
		int num2 = reader.readUInt32();
		int dynamicZone = num1;
		RecordReader recordReader = new RecordReader(reader, data);
		recordReader.flags = dynamicZone;
		recordReader.readInt(1, 4, 31010);
		recordReader.readInt(2, 4, 31005);
		recordReader.readInt(4, 4, 31000);
		recordReader.readInt(8, 4, 31075);
		recordReader.readInt(16, 1, 31020);
		recordReader.readInt(32, 1, 31080);
		recordReader.readInt(64, 1, 31085);
		recordReader.readInt(128, 1, 31045);
		recordReader.readInt(512, 2, 31090);
		recordReader.readInt(1024, 4, 31095);
		recordReader.readInt(2048, 2, 31100);
		recordReader.readInt(4096, 2, 31105);
		recordReader.readInt(8192, 2, 31110);
		recordReader.readInt(16384, 2, 31115);
		recordReader.readInt(32768, 2, 31120);
		recordReader.readInt(65536, 1, 31125);
		recordReader.readInt(131072, 1, 31130);
		recordReader.readInt(262144, 1, 31135);
		recordReader.readInt(1048576, 1, 31140);
		recordReader.readInt(2097152, 1, 31145);
		// The values returned here are kept because they are the lengths passed to the string
		// reads further down.
		int num3 = recordReader.readInt(4194304, 4, 31999);
		int num4 = recordReader.readInt(8388608, 4, 31999);
		recordReader.readInt(16777216, 4, 31040);
		recordReader.readInt(33554432, 4, 31050);
		recordReader.readInt(67108864, 4, 31055);
		recordReader.readInt(134217728, 2, 31070);
		recordReader.readInt(268435456, 2, 31060);
		recordReader.readInt(536870912, 2, 31065);
		// The flags word is switched to num2 for one read and then restored, so each mask is
		// paired with the word in force at that call.
		recordReader.flags = num2;
		int num5 = recordReader.readInt(1, 4, 31999);
		recordReader.flags = num1;
		recordReader.readBlob(256, 8, 31025);
		recordReader.readString(4194304, num3, 31030);
		recordReader.readString(8388608, num4, 31015);
		recordReader.flags = num2;
		recordReader.readString(1, num5, 31155);
	}
}
