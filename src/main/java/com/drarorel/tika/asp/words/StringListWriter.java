/*
 * Loads a range list and two string records from the reader, but only when doc.fGlsy is set, and
 * each one only when its recorded length in docInfo is positive; any table skipped stays as
 * constructed.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class StringListWriter
{
	StringListWriter(DocumentModel doc, BinaryReader reader) throws Exception
	{
		if (!doc.fGlsy)
			return;

		if (doc.docInfo.slot1L.second > 0)
			rangeList.read(reader, doc.docInfo.slot1L);

		if (doc.docInfo.slot0A.second > 0)
			fourByteStrings.readSection(
				reader, doc.docInfo.slot0A.first,
				doc.docInfo.slot0A.second);

		if (doc.docInfo.slot1M.second > 0)
			byteCountedStrings.readSection(
				reader, doc.docInfo.slot1M.first,
				doc.docInfo.slot1M.second);
	}

	RangeList rangeList = new RangeList(0);
	FourByteStringRecord fourByteStrings = new FourByteStringRecord();
	ByteCountedStringRecord byteCountedStrings = new ByteCountedStringRecord();
}
