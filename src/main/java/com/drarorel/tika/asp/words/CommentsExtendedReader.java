/*
 * Reads the commentsExtended part if the reader can open it. For each commentEx element, it stores
 * an IndexFlag keyed by the hex paraId in the reader's pendingFootnotes map. The IndexFlag holds
 * the parent paraId and the done flag.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class CommentsExtendedReader
{
	static void readCommentsExtended(AbstractDocumentReader CommentsExExReader)
		throws Exception
	{
		XmlReader reader;
		if ((reader = CommentsExExReader.openReader(
			CommentsExExReader.getResourceCache().getCommentsExtendedName())) == null)
			return;

		// Walks the children of the commentsEx root and skips unrecognised elements so the walk
		// stays on sibling level.
		while (reader.moveToNextChild("commentsEx"))
		{
			switch (elementLookup.indexOf(
				reader.getLocalName()))
			{
				case 0 /* commentEx */:
				{
					int paraId = SdtLockMode.parseHex(reader.getAttribute("paraId",
						"00000000"));
					int paraIdParent = SdtLockMode.parseHex(reader.getAttribute(
						"paraIdParent", "00000000"));
					// Any value other than "0" sets done, so "1" and "true" both count. A missing
					// attribute means false.
					boolean done = !"0".equals(reader.getAttribute("done", "0"));

					IndexFlag index = new IndexFlag(paraIdParent, done);
					CommentsExExReader.pendingFootnotes.put(paraId, index);
					break;
				}
				default:
				{
					reader.skipElement();
					break;
				}
			}
		}

		// Reached only when openReader returned a reader, so every pop matches an open.
		CommentsExExReader.popReader();
	}

	private static final KeywordTable elementLookup = new KeywordTable(
		"commentEx");
}
