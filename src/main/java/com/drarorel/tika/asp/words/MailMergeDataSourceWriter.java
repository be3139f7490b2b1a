/*
 * Writes mail merge settings as WordprocessingML elements. Each override writes through mWriter,
 * which writeSettings takes from the save context before calling the base writeMailMerge, so the
 * overrides depend on that call having run first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;

/**
 * Writes mail merge data source settings.
 */
final class MailMergeDataSourceWriter extends MailMergeWriterBase
{
	private WordXmlWriter mWriter;

	/**
	 * Writes the mail merge settings of a document.
	 *
	 * @param settings Container for the whole mailmerge settings.
	 */
	final void writeSettings(MailMergeSettings settings, WordMlExporter saveContext) throws Exception
	{
		mWriter = saveContext.getWriter();
		writeMailMerge(settings, saveContext);
	}

	@Override
	protected final void writeDataSource(String value)
	{
		mWriter.writeStringValue("w:dataSource", value);
	}

	@Override
	protected final void writeHeaderSource(String value)
	{
		mWriter.writeStringValue("w:headerSource", value);
	}

	@Override
	protected final void writeOdsoDataSource(String value)
	{
		mWriter.writeStringValue("w:src", value);
	}

	@Override
	protected final void writeOdsoSettings(Odso odso)
	{
		mWriter.writeStringValue("w:jdsoType", MailMergeKeywords.formatRecordType(odso.getDataSourceType(), false));

		// w:fHdr is written as 1 only when the first row holds column names, and is omitted
		// otherwise.
		if (odso.getFirstRowContainsColumnNames())
			mWriter.writeIntElement("w:fHdr", 1);
	}

	@Override
	protected final void writeRecipientData(Odso source)
	{
		for (OdsoRecipientData rd : source.getRecipientDatas())
		{
			mWriter.writeStartElement("w:recipientData");
			// w:active is written only for inactive recipients, as 0.
			if (!rd.getActive())
				mWriter.writeIntElement("w:active", 0);
			// Column and hash are each written only when they differ from 0.
			mWriter.writeIntIfDifferent("w:column", rd.getColumn(), 0);
			mWriter.writeIntIfDifferent("w:hash", rd.getHash(), 0);
			byte[] uniqueTagData = rd.getUniqueTag();
			if (uniqueTagData != null)
			{
				// The unique tag bytes are turned into text with the Unicode encoding, and nothing
				// is written when the tag is null.
				Encodings encoder = Encodings.getUnicode();
				mWriter.writeStringValue("w:uniqueTag", encoder.getString(uniqueTagData));
			}
			mWriter.endElement();
		}
	}
}
