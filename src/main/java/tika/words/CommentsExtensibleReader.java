/*
 * Reads the comments-extensible part and applies each commentExtensible entry to the comment
 * record already stored under the same durable id. The lookup walks the numbering map that
 * readCommentIds fills, so the ids part must be read first. Entries whose durable id matches no
 * record are ignored. Reading this part also sets the importer version to 17.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;

// comments extensible part reader.
final class CommentsExtensibleReader
{
   // Read comments extensible part.
   static void readCommentsExtensible(DocumentReaderBase reader) throws Exception
   {
      XmlReader wReader = reader.openPart(reader.getDocumentOptions().commentsExtensibleRef());
      if (wReader == null)
         return;

      reader.getImporter().setVersion(17);
      while (wReader.isAtElement("commentsExtensible"))
      {
         switch (commentExtensibleNames.indexOf(wReader.getLocalName()))
         {
         case 0:
            readCommentExtensible(reader);
            break;

         default:
            wReader.skipElement();
            break;
         }
      }

      reader.popReader();
   }

   // Read comment extensible.
   private static void readCommentExtensible(DocumentReaderBase reader)
   {
      XmlReader wReader = reader.getNodeWriter();
      FillState countEntry;
      int durableId = StyleValues.parseIntegerValue(wReader.getAttribute("durableId", "0"));
      // Records are searched linearly, and the first one whose size equals the durable id is used;
      // when nothing matches, the entry changes no record.
      if ((countEntry = findByDurableId(reader, durableId)) != null)
      {
         // The dateUtc value is parsed as a date-time and stored through setColor; a missing
         // attribute passes an empty string to the parser.
         countEntry.setColor(NumberParser.parseDateTime(wReader.getAttribute("dateUtc", "")));
         countEntry.setVisible(wReader.getBooleanAttribute("intelligentPlaceholder", false));
      }

      // The entry's child content is not read; each child is skipped so the outer loop resumes at
      // the next sibling.
      while (wReader.isAtElement("commentExtensible"))
         wReader.skipElement();
   }

   // Find comment countEntry from comments ids part.
   private static FillState findByDurableId(DocumentReaderBase reader, int durableId)
   {
      for (FillState info : reader.getNumberingMap().values())
      {
         if (info.getSize() == durableId)
            return info;
      }

      return null;
   }

   private static final KeywordTable commentExtensibleNames = new KeywordTable("commentExtensible");
}
