/*
 * Reads the commentsIds part. For each commentId element, it creates a ShapeFormat from the hex
 * paraId and durableId and stores it in getRunAttrMap under the paraId. The commentsExtensible
 * reader later searches that map by durable id. Finding the part records version 16 in the import
 * settings.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class CommentsIdsReader
{
	static void readCommentsIds(AbstractDocumentReader CommentsExReader)
		throws Exception
	{
		XmlReader reader;
		if ((reader = CommentsExReader.openReader(
			CommentsExReader.getResourceCache().getCommentsIdsName())) == null)
			return;

		CommentsExReader.getImportSettings().raiseVersion(16);

		while (reader.moveToNextChild("commentsIds"))
		{
			switch (elementLookup.indexOf(
				reader.getLocalName()))
			{
				case 0 /* commentId */:
				{
					// A missing paraId or durableId falls back to the "0" text before hex parsing.
					int paraId = SdtLockMode.parseHex(reader.getAttribute("paraId",
						"0"));
					int durableId = SdtLockMode.parseHex(reader.getAttribute(
						"durableId", "0"));

					ShapeFormat f = new ShapeFormat(paraId, durableId);
					NodeUtils.put(CommentsExReader.getRunAttrMap(), 
						paraId, f);
					break;
				}
				default:
				{
					reader.skipElement();
					break;
				}
			}
		}

		CommentsExReader.popReader();
	}

	private static final KeywordTable elementLookup = new KeywordTable(
		"commentId");
}
