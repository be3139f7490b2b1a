/*
 * Holds a fixed-layout record of five ints and one short-encoded flag, read from a stream field by
 * field and written back in the same order, so the constructor and writeBody must always change
 * together.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class DataRecord implements BodyWriter
{
	DataRecord()
	{
	}
	
	DataRecord(StreamReader reader) throws Exception
	{
		this.id = reader.readInt();
		this.flags0 = reader.readInt();
		// Any nonzero short reads as true; writeBody emits only 0 or 1, so other nonzero values
		// are not kept.
		this.enabled = reader.readShort() != 0;
		this.value1 = reader.readInt();
		this.value2 = reader.readInt();
		this.value3 = reader.readInt();
	}
	
	@Override
	public final void writeBody(StreamWriter writer) throws Exception
	{
		writer.writeInt(this.id);
		writer.writeInt(this.flags0);
		writer.writeShort((short)(this.enabled ? 1 : 0));
		writer.writeInt(this.value1);
		writer.writeInt(this.value2);
		writer.writeInt(this.value3);
	}
	
	// private properties
		
	private static boolean debug = false;
	
	int id;
	private int flags0;
	private boolean enabled;
	int value1;
	int value2;
	private int value3;
}
