/*
 * Copies each commentExtensible entry's UTC date and intelligentPlaceholder flag onto a
 * ShapeFormat found in getRunAttrMap. The match is the ShapeFormat whose getLevel equals the
 * entry's hex durableId. That map is filled by the commentsIds reader with ShapeFormat objects
 * built from paraId and durableId. An entry has effect only if a matching ShapeFormat is already
 * there, and entries with no match are read and ignored.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;

final class CommentsExtensibleReader
{
	static void readCommentsExtensible(AbstractDocumentReader CommentsExtensibleReader)
		throws Exception
	{
		XmlReader reader;
		if ((reader = CommentsExtensibleReader.openReader(
			CommentsExtensibleReader.getResourceCache()
				.getCommentsExtensibleName())) == null)
			return;

		// Records version 17 in the import settings once this part is found. The commentsIds
		// reader does the same with 16.
		CommentsExtensibleReader.getImportSettings().raiseVersion(17);

		while (reader.moveToNextChild("commentsExtensible"))
		{
			switch (elementLookup.indexOf(
				reader.getLocalName()))
			{
				case 0 /* commentExtensible */:
				{
					readCommentExtensible(CommentsExtensibleReader);
					break;
				}
				default:
				{
					reader.skipElement();
					break;
				}
			}
		}

		CommentsExtensibleReader.popReader();
	}


	private static void readCommentExtensible(AbstractDocumentReader CommentsExtensibleReader)
	{
		XmlReader reader;
		reader = CommentsExtensibleReader.getNodeBuilder();
		int durableId = SdtLockMode.parseHex(reader.getAttribute("durableId", "0"));
		ShapeFormat f = findByDurableId(CommentsExtensibleReader, durableId);
		if (f != null)
		{
			// A missing dateUtc passes an empty string to IntParser.parseDateTime.
			f.setColor(IntParser.parseDateTime(reader.getAttribute("dateUtc",
				"")));
			f.setVisible(reader.getBooleanAttribute("intelligentPlaceholder", false));
		}

		// Skips any child elements so the outer loop resumes at the next commentExtensible
		// sibling.
		while (reader.moveToNextChild("commentExtensible"))
			reader.skipElement();
	}

	private static ShapeFormat findByDurableId(AbstractDocumentReader CommentsExtensibleReader, int durableId)
	{
		// Linear scan over all entries. If several share a durable id, the first one the map's
		// iteration yields wins.
		for (ShapeFormat f : CommentsExtensibleReader.getRunAttrMap()
			.values())
		{
			if (f.getLevel() == durableId)
				return f;
		}
		return null;
	}

	private static final KeywordTable elementLookup = new KeywordTable(
		"commentExtensible");
}
