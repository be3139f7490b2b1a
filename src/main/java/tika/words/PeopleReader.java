/*
 * Reads the people part, whose relationship type comes from the numbering cache. If the part is
 * absent, nothing happens. Otherwise the version-14 flag is set, and each matching child becomes a
 * Comment2 that gets its author and person details. Each Comment2 is added to the document's shape
 * cache. Unknown elements or attributes raise a warning, and elements are also skipped; the part
 * reader is popped at the end.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class PeopleReader {
    static void read(DocumentReaderBase docReader) throws Exception {
        ElementReader2 reader = docReader.openPartReader(docReader.getNumberingCache().getPeopleRelType());
        // A null reader means the part is missing; the method returns without setting the version
        // flag or popping a reader.
        if (reader == null)
            return;
        // The flag is set as soon as the part exists, even if it holds no entries.
        docReader.getCompliancePolicy().setVersion14(true);
        while (reader.moveToNextChild("people")) {
            switch (names.indexOf(reader.getLocalName())) {
            case 0:
                readAuthors(docReader);
                break;
            default:
                reportUnexpected(reader);
                reader.skipElement();
                break;
            }
        }
        docReader.popReader();
    }

    private static void readAuthors(DocumentReaderBase docReader) {
        ElementReader2 reader = docReader.getNodeWriter();
        // One Comment2 per entry, filled from the entry's attributes and then from its person
        // child.
        Comment2 auth = new Comment2();
        while (reader.moveToNextAttribute()) {
            switch (names.indexOf(reader.getLocalName())) {
            case 1:
                auth.setAuthor(reader.getValue());
                break;
            default:
                reportUnexpected(reader);
                break;
            }
        }
        // Returns from the attributes to the element before its children are walked.
        reader.moveToElement();
        while (reader.moveToNextChild("person")) {
            switch (names.indexOf(reader.getLocalName())) {
            case 2:
                readPerson(auth, reader);
                break;
            default:
                reportUnexpected(reader);
                reader.skipElement();
                break;
            }
        }
        // Added only after the person child is read, so the index and initials are already set.
        docReader.getDocument().getShapeCache().add(auth);
    }

    private static void readPerson(Comment2 auth, ElementReader2 reader) {
        while (reader.moveToNextAttribute()) {
            switch (names.indexOf(reader.getLocalName())) {
            case 3:
                auth.setIndex(SdtEnumParser.parseValue(reader.getValue()));
                break;
            case 4:
                auth.setInitials(reader.getValue());
                break;
            default:
                // Unknown attributes are only warned about, since an attribute has no content to
                // skip.
                reportUnexpected(reader);
                break;
            }
        }
    }

    private static void reportUnexpected(ElementReader2 reader) {
        // Each warning uses the same two fixed codes and includes the unexpected local name.
        reader.warn(16777216, 9,
                MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
    }

    private static final KeywordTable names = new KeywordTable("person", "author", "presenceInfo", "providerId",
            "userId");
}
