/*
 * Office Art record whose body is a list of 32-bit integers, with the count taken from the
 * header's element count.
 */
package tika.words;

final class IntArrayRecord extends OfficeArtRecord
{
	IntArrayRecord()
	{
		super(61726, 0);
	}

	@Override
	protected final void readBody(tika.words.internal.StreamReader reader) throws Exception
	{
		int count;
		count = getHeader().getElementCount();
		// Each value takes four bytes, so a header length of 12 allows at most 3 values.
		if (count < 0 || count > getHeader().getLength() / 4)
			throw new IllegalStateException("Element count does not fit the record length.");
		values = new int[count];

		for (int i = 0; i < count; i++)
		{
			values[i] = reader.readInt();
		}
	}

	@Override
	protected final void writeBody(RecordWriter2 writer) throws Exception
	{
		// The header count is reset from the array so that it matches what is written.
		getHeader().setElementCount(values.length);

		for (int i = 0; i < values.length; i++) writer.write(values[i]);
	}

	private int[] values;
}
