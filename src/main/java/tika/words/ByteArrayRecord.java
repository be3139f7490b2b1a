/*
 * Escher atom that holds a byte block, read using the header instance value as its length and
 * written back unchanged.
 */
package tika.words;

final class ByteArrayRecord extends EscherAtomBase
{
	ByteArrayRecord(int type, int instance)
	{
		super(type, instance);
	}

	ByteArrayRecord(int instance, byte[] data)
	{
		// The type is fixed at 780 and the instance is set to the byte count, so a later readBody
		// reads back exactly data.length bytes.
		super(780, data.length);
		this.data = data;
	}

	@Override
	final void readBody(tika.words.internal.StreamReader reader) throws Exception { data = reader.readBytes(this.getInstance()); }
	@Override
	final void writeBody(tika.words.internal.StreamWriter writer) throws Exception { writer.writeBytes(data); }
	final byte[] getData() { return data; }

	private byte[] data;
}
