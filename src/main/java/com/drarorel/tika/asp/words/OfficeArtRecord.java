package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Represents a unit of serialized information in an Office Drawing.
 */
abstract class OfficeArtRecord
{
	/**
	 * Initializes a new instance of the <see cref="OfficeArtRecord" /> class.
	 */
	protected OfficeArtRecord()
	{
	}

	/**
	 * Initializes a new instance of the <see cref="OfficeArtRecord" /> class.
	 *
	 * @param recordType the record type.
	 * @param version    the record version.
	 */
	protected OfficeArtRecord(int recordType, int version)
	{
		// The header comes from the field initializer; only its type and version are set here.
		this();

		this.header.setType(recordType);
		this.header.setVersion(version);
	}

	/**
	 * Returns a string representation of this object.
	 */
	@Override
    public String toString()
	{
        return MessageFormatter.format("{0}, Header:{1}, Data:{2}",
                getClass().getName(), this.header.toString(), java.util.Arrays.toString(this.data));
	}

	/**
	 * The caller has already read the header and left the reader at the start of the body.
	 */
	final void readRecord(EsHeader api_header, BinaryReader reader, IWarningCallback warningCallback) throws Exception
	{
		this.header = api_header;
		this.warningCallback = warningCallback;

		int startPos = (int) reader.getBaseStream().position();
		readBody(reader);
		int actualLength = (int) reader.getBaseStream().position() - startPos;
		// A length mismatch only warns. The stream position is left wherever readBody stopped.
		if (actualLength != this.header.getLength())
			warn(16777216, "Read wrong number of bytes from OfficeArt record, ignored.");
	}

	final int writeRecord(OfficeArtOutput writer) throws Exception
	{
		int endOffset;
		int startOffset = (int) writer.getPosition().position();
		// This first write reserves room for the header. Its length is stale until the body has
		// been written.
		this.header.write(writer);
		int dataStartOffset = (int) writer.getPosition().position();
		this.writeBody(writer);
		endOffset = (int) writer.getPosition().position();
		this.header.setLength(endOffset - dataStartOffset);

		// Back up and rewrite the header now we know the final length.
		writer.getPosition().seek(startOffset, 0);
		this.header.write(writer);
		writer.getPosition().seek(endOffset, 0);

		return endOffset - startOffset; // Bytes written.
	}

	final EsHeader getHeader()
	{
		return this.header;
	}

	protected abstract void readBody(BinaryReader reader) throws Exception;

	protected abstract void writeBody(OfficeArtOutput writer) throws Exception;

	private EsHeader header = new EsHeader();

	private void warn(int source, String message)
	{
		// With no callback, warnings are dropped.
		if (this.warningCallback != null)
			this.warningCallback.warning(new WarningInfo(WarningType.UNEXPECTED_CONTENT, WarningSource.DOC,
				message));
	}

	protected final IWarningCallback getWarningCallback()
	{
		return this.warningCallback;
	}

	private byte[] data;
	private IWarningCallback warningCallback;
}
