/*
 * Reads the comments-extended part, if present, and records each commentEx child's paragraph id,
 * parent paragraph id and done flag in the reader's pending entries, keyed by paragraph id.
 */
package tika.words;

import tika.words.internal.KeywordTable;

// comments extended part reader.
final class CommentsExtendedReader
{
    // Read comments extended part.
    static void readCommentsExtended(DocumentReaderBase reader) throws Exception
    {
        XmlReader wReader = reader.openPart(reader.getDocumentOptions().commentsExtendedRef());
        if (wReader == null)
            return;

        while (wReader.isAtElement("commentsEx"))
        {
            // Index 0 is commentEx, the table's only keyword; any other child element is skipped.
            switch (commentExNames.indexOf(wReader.getLocalName()))
            {
                case 0:
                    // commentEx
                    int paraId = StyleValues.parseIntegerValue(wReader.getAttribute("paraId", "00000000"));
                    int parentId = StyleValues.parseIntegerValue(wReader.getAttribute("paraIdParent", "00000000"));
                    // Any done value other than the literal "0" counts as done, so a missing
                    // attribute means not done.
                    boolean done = !"0".equals(wReader.getAttribute("done", "0"));
                    reader.pendingEntries.put(paraId, new CountFlagPair(parentId, done));
                    break;

                default:
                    wReader.skipElement();
                    break;
            }
        }

        // Reached only when the part was opened, balancing the openPart call.
        reader.popReader();
    }

    private static final KeywordTable commentExNames = new KeywordTable("commentEx");
}
