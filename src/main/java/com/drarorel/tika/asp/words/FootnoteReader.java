/*
 * Loads the footnote and endnote parts of a package into note nodes up front, keyed by id, so that
 * body references can claim them later. The constructor reads both kinds through readNotes, each
 * from its own part. readNotes sorts each note element into ordinary notes, kept in per-kind lists
 * by id, or special notes, kept with the document's footnote separators. getFootnote then returns,
 * per call, the first stored note under that id that has no parent yet.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/// <summary>
///   Reads contents of footnotes and endnotes.
/// </summary>
final class FootnoteReader
{
    FootnoteReader(AbstractDocumentReader reader) throws Exception
    {
        this.reader = reader;

        // Read footnotes and endnotes up front, so we can link footnote references to the correct
        // nodes from within the body of our document, irrespectively of the order of writing
        // references and notes in the XML file.

        readNotes(0);
        // Endnotes are read after footnotes, and both maps are filled before any caller can use
        // getFootnote.
        readNotes(1);
    }

    final Footnote getFootnote(int nodeType, int noteId)
    {
        ArrayList<Footnote> footnotes;
        switch (nodeType) {
            case 0:
                // Node type 0 selects footnotes and 1 selects endnotes; readNotes uses the same
                // mapping.
                footnotes = NodeUtils.getFromMap(footnotesById, noteId);
                break;

            case 1:
                footnotes = NodeUtils.getFromMap(endnotesById, noteId);
                break;

            default:
                throw new IllegalStateException("Unknown footnote type.");
        }

        // No note was stored under this id, so the caller gets null rather than an exception.
        if (footnotes == null)
            return null;

        // Find footnotes that does not have a reference. Need to consider situation when multiple
        // references use the same w:id.

        for (Footnote note : footnotes) {
            // A note without a parent has not been placed yet, so it is the one handed out.
            if (note.getParentNode() == null)
                return note;
        }

        // Reached only when every note under this id already has a parent, meaning more references
        // than notes use the id.
        throw new IllegalStateException(MessageFormatter.format(
                "There are several references to the footnote with ID {0}.", noteId));
    }

    private void readNotes(int nodeType) throws Exception
    {
        String partName, elemName;
        HashMap dict;
        boolean isEndnote;

        switch (nodeType) {
            case 0:
                partName = reader.getNameProvider().getFootnotesPath();
                elemName = "footnote";
                dict = footnotesById;
                isEndnote = false;
                break;

            case 1:
                partName = reader.getNameProvider().getEndnotesPath();
                elemName = "endnote";
                dict = endnotesById;
                isEndnote = true;
                break;

            default:
                throw new IllegalStateException("Unknown footnote type.");
        }

        XmlReader noteReader = reader.openReader(partName);
        // When no reader is opened, the method returns before popReader, which keeps opening and
        // popping paired.
        if (noteReader == null)
            return;

        int noteId;
        String typeName;

        noteReader.moveToContent(); // Go to the root element.
        String rootElem = noteReader.getLocalName();

        // Only children whose local name matches footnote or endnote are read; any other child is
        // skipped whole.
        while (noteReader.moveToNextChild(rootElem)) {
            if ((MessageFormatter.areEqual(noteReader.getLocalName(), elemName))) {
                noteId = -1;
                typeName = null;

                while (noteReader.moveToNextAttribute()) {
                    // The table maps "type" to 0 and "id" to 1, so noteId is parsed from the type
                    // value and typeName holds the id text. Any other attribute only raises a
                    // warning.
                    switch (attributeNames.indexOf(noteReader.getLocalName())) {
                        case 0:
                            noteId = ValueConverter.parseNoteId(noteReader.getValue(), isEndnote);
                            break;

                        case 1:
                            typeName = noteReader.getValue();
                            break;

                        default:
                            noteReader.emitWarning(16777216, 9, MessageFormatter.format(
                                    "Tag or attribute with name '{0}' is unexpected.",
                                    noteReader.getLocalName()));
                            break;
                    }
                }

                // An element without id text produces no node.
                if (StringUtil2.isNotEmpty(typeName)) {
                    // noteId stays -1 when there is no type attribute, or when parseNoteId yields
                    // -1, and the element becomes an ordinary note; any other value marks a
                    // special note.
                    if (noteId == -1) {
                        Footnote footnote = new Footnote(reader.getDocument(), nodeType);
                        BodyReader bodyReader = DocumentReaderFactory.getParagraphSink();
                        reader.runWithComposite(footnote);

                        // For example, id text "2" gives key 2. A second note with id 2 is added
                        // to the same list instead of replacing the first.
                        int footnoteId = IntParser.parseInt(typeName);
                        if (dict.containsKey(footnoteId))
                            // NOTE: Docx allows having several notes with the same ID, all of them are kept.
                            NodeUtils.addToList((ArrayList<Footnote>)dict.get(footnoteId), footnote);
                        else {
                            ArrayList<Footnote> footnotes = new ArrayList<Footnote>();
                            NodeUtils.addToList(footnotes, footnote);
                            dict.put(footnoteId, footnotes);
                        }
                    }
                    else {
                        // Special note - register with the footnote separators.
                        IndexedGroupNode specialNote = new IndexedGroupNode(reader.getDocument(), noteId);
                        BodyReader bodyReader = DocumentReaderFactory.getParagraphSink();
                        reader.runWithComposite(specialNote);
                        // Special notes are stored under their parsed type value, not under the id
                        // text.
                        reader.getDocument().getFootnoteSeparators().put(noteId, specialNote);
                    }
                }
            }
            else
                noteReader.skipElement();
        }

        // Pops the reader opened for this part.
        reader.popReader();
    }

    /**
     * Each list keeps every note read with a given id, so duplicates stay available to later
     * references.
     */
    private HashMap<Integer, ArrayList<Footnote>> endnotesById = new HashMap<Integer, ArrayList<Footnote>>();
    private HashMap<Integer, ArrayList<Footnote>> footnotesById = new HashMap<Integer, ArrayList<Footnote>>();
    private AbstractDocumentReader reader;

    /// <summary>
    ///   Admissible attributes for the w:footnote/w:endnote XML elements.
    /// </summary>
    private static final KeywordTable attributeNames = new KeywordTable(
        /*00*/"type",
        /*01*/"id"
    );
}
