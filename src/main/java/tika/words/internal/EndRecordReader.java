package tika.words.internal;

/**
 * 
 *         Record reader that stops on record types 523 and 524 and extracts
 *         the payload of a record of type 3907.
 */
final class EndRecordReader extends RecordReader
{
	
	public EndRecordReader(ByteSource wrapper)
	{
		// No font factory is needed just to read records.
		super(wrapper, new RenderState(null));
	}
	
	/**
	 * Handle the record type being processed. Returns true for record types
	 * 523 and 524; for type 3907 it stores the record payload.
	 * 
	 * @throws Exception
	 */
	@Override
	protected final boolean handleRecordType() throws Exception
	{
		 // Types 523 and 524 return true. Type 3907 stores its payload and returns false, as do
		 // all other types.
		 switch (this.getCurrentRecord().getType())
		 {
			case 523:
			case 524:
				return true;
			
			case 3907:

				// skip the 22-byte header and read the rest of the record
				this.currentStream().getStream().seek(this.currentStream().getStream().getPosition() + 22);
				// The size excludes the 22 skipped header bytes; a record shorter than 22 bytes
				// gives a negative size.
				int size = this.getCurrentRecord().getSize() - 22;
				
				this.endRecord = EndRecordLocator.locate(this.currentStream(), size);
				
				return false;

			default:
				return false;
		 }
			
	}

	private byte[] endRecord;

	/**
	 * Returns null if no 3907 record was handled.
	 */
	final byte[] readEndRecord() throws Exception
	{
		this.process(false, true);

		return this.endRecord;
	}

}
