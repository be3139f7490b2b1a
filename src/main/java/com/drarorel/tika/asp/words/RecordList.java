/*
 * Keeps an ordered list of OfficeArt records. readRecords appends records parsed from a bounded
 * stretch of the stream, and writeRecords emits them in list order, with each record rewriting its
 * own header length.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Wrapper around a list of OfficeArtRecord-derived items.
 */
final class RecordList implements Iterable<OfficeArtRecord>
{
	final void readRecords(BinaryReader reader, int maxLength, IWarningCallback warningCallback)
			throws Exception
	{
		// The end is clamped to the stream length, so an oversized maxLength stops at the end of
		// the data.
		long endPos = Math.min(reader.getBaseStream().position() + maxLength, reader.getBaseStream().length());
		while (reader.getBaseStream().position() < endPos)
		{
			OfficeArtRecord record = OfficeArtUtils.readRecord(reader, warningCallback);
			// A null result adds nothing, and reading goes on until the end position.
			if (record != null)
				NodeUtils.addItem(this.records, record);
		}
	}

	final int writeRecords(OfficeArtOutput writer) throws Exception
	{
		long start = writer.getPosition().position();

		for (OfficeArtRecord record : this.records)
			record.writeRecord(writer);

		// Returns the total bytes written by all records, headers included.
		return (int) (writer.getPosition().position() - start);
	}

	/**
	 * Returns an iterator over the collection.
	 */
	@Override
	public final Iterator<OfficeArtRecord> iterator()
	{
		return this.records.iterator();
	}

	final void addRecord(OfficeArtRecord item)
	{
		NodeUtils.addItem(this.records, item);
	}

	final void removeRecord(OfficeArtRecord item)
	{
		// Removes only the first occurrence and leaves the list unchanged if the item is absent.
		this.records.remove(item);
	}

	final OfficeArtRecord getRecord(int index)
	{
		return this.records.get(index);
	}

	final int getCount()
	{
		return this.records.size();
	}

	private ArrayList<OfficeArtRecord> records = new ArrayList<OfficeArtRecord>();

}
