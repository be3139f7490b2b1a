/*
 * Reads the comments-ids part and stores, for each commentId entry, a FillState built from its
 * paragraph id and durable id in the reader's numbering map, keyed by paragraph id. The
 * comments-extensible reader later searches these records by durable id. Reading this part sets
 * the importer version to 16.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

// comments ids part reader.
final class CommentsIdsReader
{
   // Read comment ids.
   static void readCommentIds(DocumentReaderBase reader) throws Exception
   {
      XmlReader wReader = reader.openPart(reader.getDocumentOptions().commentsIdsRef());
      if (wReader == null)
         return;

      reader.getImporter().setVersion(16);
      while (wReader.isAtElement("commentsIds"))
      {
         switch (commentIdNames.indexOf(wReader.getLocalName()))
         {
         case 0:  // commentId
            // Missing ids default to "0", so several entries without an id share key 0.
            int paraIdAttr =  StyleValues.parseIntegerValue(wReader.getAttribute("paraId", "0"));
            int durableId = StyleValues.parseIntegerValue(wReader.getAttribute("durableId", "0"));
            FillState info = new FillState(paraIdAttr, durableId);
            CollectionUtil.put(reader.getNumberingMap(), paraIdAttr, info);
            break;

         default:
            wReader.skipElement();
            break;
         }
      }

      reader.popReader();
   }

   private static final KeywordTable commentIdNames = new KeywordTable("commentId");
}
