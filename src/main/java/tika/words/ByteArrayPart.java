/*
 * Escher atom whose body is a raw byte block: readBody reads as many bytes as the header instance
 * value, and writeBody writes them back.
 */
package tika.words;

final class ByteArrayPart extends EscherAtomBase
{
	ByteArrayPart(int type, int instance)
	{
		super(type, instance);
	}

	@Override
	final void readBody(tika.words.internal.StreamReader reader) throws Exception { data = reader.readBytes(this.getInstance()); }
	@Override
	final void writeBody(tika.words.internal.StreamWriter writer) throws Exception { writer.writeBytes(data); }

	private byte[] data;
}
