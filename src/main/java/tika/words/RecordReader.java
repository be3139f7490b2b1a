/*
 * Reads a binary record stream and hands each entry to a StyleList4 listener. setListener acts
 * only for record types 1 to 0x65. It stores the listener, then passes this reader as the
 * CellWriter2 callback to IntArrayUtil.readPairs. readRecord may seek elsewhere in the stream but
 * always seeks back before returning.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class RecordReader extends BinaryRecordReader implements CellWriter2
{
	private StyleList4 listener;

	RecordReader(StreamReader source)
			throws Exception
	{
		super(source);
	}

	final void setListener(StyleList4 listener)
			throws Exception
	{
		if (getRecordType() > 0 && getRecordType() <= 0x65)
		{
			this.listener = listener;
			IntArrayUtil.readPairs(getStream(), getRecordType(), this);
		}
	}

	@Override
	public final void readRecord(StreamReader stream, int copyCount, int templateStyleId)
			throws Exception
	{
		// The byte is an offset in 2-byte units from the record start. For example, 0x10 seeks to
		// getStartPosition() + 32, while 0 produces an empty ByteArrayValue without seeking.
		int relativeOffset = stream.readByte() & 0xFF;
		long savedPos = stream.getBaseStream().getPosition();//save the current stream position
		try
		{
			ByteArrayValue chpx;
			if (relativeOffset != 0)
			{
				long absoluteOffset = getStartPosition() + (relativeOffset << 1);
				stream.getBaseStream().seek(absoluteOffset, 0); //move to a new stream position
				chpx = ByteArrayValue.read(stream, true);
			} else
				chpx = new ByteArrayValue();

			//perform stream processing via listener
			listener.handleRecord(copyCount, templateStyleId, chpx);
		} finally
		{
			// Restoring the position in finally lets sequential reading resume correctly even when
			// reading or the listener throws.
			stream.getBaseStream().seek(savedPos, 0); //restore the old stream position
		}
	}
}
