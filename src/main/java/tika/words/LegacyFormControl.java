/*
 * Reads a control's properties from its "contents" stream: two leading bytes are skipped, then two
 * 32-bit masks are read, and each property read is keyed by one bit of whichever mask is set on
 * the PropertyReader at that moment. The reads consume the stream in a fixed order: fixed-size
 * values first, then the blob, then the strings.
 */
package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;

/**
 * Base for controls that read their properties from the "contents" stream.
 */
abstract class LegacyFormControl extends Forms2OleControl
{
	protected LegacyFormControl(ContentSource source) throws Exception
	{
		this(new StreamReader(source.getStream("contents")));
	}


	protected LegacyFormControl(StreamReader reader) throws Exception
	{
		reader.readByte();
		reader.readByte();
		// The (int)(long) cast keeps the low 32 bits, so a mask with its top bit set becomes a
		// negative int with the same bits.
		int v1 = (int)(long)reader.readUInt32();
		int v2 = (int)(long)reader.readUInt32();
		{
			PropertyReader reader2 = new PropertyReader(reader, this.FontNameCollector);
			reader2.propertyMask = v1;
			reader2.readInt(1, 4, 31010);
			reader2.readInt(2, 4, 31005);
			reader2.readInt(4, 4, 31000);
			reader2.readInt(8, 4, 31075);
			reader2.readInt(16, 1, 31020);
			reader2.readInt(32, 1, 31080);
			reader2.readInt(64, 1, 31085);
			reader2.readInt(128, 1, 31045);
			reader2.readInt(512, 2, 31090);
			reader2.readInt(1024, 4, 31095);
			reader2.readInt(2048, 2, 31100);
			reader2.readInt(4096, 2, 31105);
			reader2.readInt(8192, 2, 31110);
			reader2.readInt(16384, 2, 31115);
			reader2.readInt(32768, 2, 31120);
			reader2.readInt(65536, 1, 31125);
			reader2.readInt(131072, 1, 31130);
			reader2.readInt(262144, 1, 31135);
			reader2.readInt(1048576, 1, 31140);
			reader2.readInt(2097152, 1, 31145);
			// These two results are passed as the second argument to the strings read later under
			// the same bits.
			int index20 = reader2.readInt(4194304, 4, 31999);
			int index21 = reader2.readInt(8388608, 4, 31999);
			reader2.readInt(16777216, 4, 31040);
			reader2.readInt(33554432, 4, 31050);
			reader2.readInt(67108864, 4, 31055);
			reader2.readInt(134217728, 2, 31070);
			reader2.readInt(268435456, 2, 31060);
			reader2.readInt(536870912, 2, 31065);
			// The second mask is made current for its one bit and switched back before the blob
			// and strings of the first mask.
			reader2.propertyMask = v2;
			int index28 = reader2.readInt(1, 4, 31999);
			reader2.propertyMask = v1;
			reader2.readBlob(256, 8, 31025);
			reader2.readString(4194304, index20, 31030);
			reader2.readString(8388608, index21, 31015);
			reader2.propertyMask = v2;
			reader2.readString(1, index28, 31155);
		}
	}
}
