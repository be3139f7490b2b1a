/*
 * Stands for a built-in encoding identified only by the number 0 or 1: it writes no bytes, reports
 * size 0, and map returns that number for every code.
 */
package tika.words.internal;

class PredefinedEncoding extends Encoding
{
	private int format;

	public PredefinedEncoding(int format)
	{
		this.format = format;
	}

	public static boolean isValidFormat(int format)
	{
		if (!(format == 0 || format == 1))
			return false;

		return true;
	}

	@Override
	public final int map(int code)
	{
		return format;
	}

	@Override
	public final void write(OffsetWriter writer)
	{
		// Do nothing.
	}

	@Override
	public final int size()
	{
		return 0;
	}
}
