/*
 * Offsets 0 and 1 yield a predefined encoding with no stored bytes; any other offset is sought to,
 * and a custom block is read there.
 */
package tika.words.internal;

abstract class Encoding
{

	public static Encoding read(OffsetReader reader, int offset) throws Exception
	{

		if (PredefinedEncoding.isValidFormat(offset))
		{
			return new PredefinedEncoding(offset);
		}
		else
		{
			reader.seekTo(offset);
			return CustomEncoding.read(reader);
		}
	}

	public abstract int map(int code);

	public abstract int size();

	public abstract void write(OffsetWriter writer) throws Exception;
}
