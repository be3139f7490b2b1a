/*
 * Builds glossary-only lists from the stream as the object is constructed, and only for glossary
 * documents. Each list is filled from its reference only when that reference's length (second) is
 * above zero. An empty or absent reference leaves the list empty.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class DocPropertyWriter
{
	DocPropertyWriter(DocumentModel document, StreamReader word2) throws Exception
	{
		// Documents that are not glossaries return here, so all three lists stay empty.
		if (!document.glossary)
			return;
		if (document.documentOptions.rangeListRef.second > 0)
			rangeList.writeEntries(word2, document.documentOptions.rangeListRef);
		if (document.documentOptions.fixedStringRef.second > 0)
			fixedStrings.readEntries(word2, document.documentOptions.fixedStringRef.first,
					document.documentOptions.fixedStringRef.second);
		if (document.documentOptions.shortStringRef.second > 0)
			shortStrings.readEntries(word2, document.documentOptions.shortStringRef.first,
					document.documentOptions.shortStringRef.second);
	}

	RangeList rangeList = new RangeList(0);
	FixedStringList fixedStrings = new FixedStringList();
	ShortStringList shortStrings = new ShortStringList();
}
