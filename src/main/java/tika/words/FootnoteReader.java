/*
 * Loads the footnote and endnote parts when the reader is constructed and keeps them for later
 * lookup by id. readNotes opens each part by its relationship type, walks the note elements and
 * reads their type and id attributes. Notes without a type index become Footnote nodes, stored in
 * a map from numeric id to a list in document order. Notes with a type index are read into
 * IndexedCompositeNode instances and registered with the document's content control holder under
 * that index. getFootnote later hands out each stored Footnote once, the first one not yet
 * attached to a parent.
 */
package tika.words;

import tika.words.internal.CompatUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.NumberUtil;
import tika.words.internal.StringUtil;
import tika.words.internal.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;

final class FootnoteReader
{
    /**
     * Both parts are fully consumed here, footnotes first, so getFootnote works only on what has
     * already been read.
     */
    FootnoteReader(DocumentReaderBase documentReader) throws Exception
    {
        mReader = documentReader;

        readNotes(0); // footnotes
        readNotes(1); // endnotes
    }
    
    /**
     * Type 0 searches footnotes and 1 searches endnotes; any other value throws. Returns null when
     * no note has the id. For example, with two notes stored under id 3, the first two calls
     * return them in order once each is attached, and a third call throws.
     */
    final Footnote getFootnote(int footnoteType, int id)
    {
        ArrayList<Footnote> footnoteList;

        switch (footnoteType)
        {
            case 0:
                footnoteList = CompatUtil.getValue(footnotes, id);
                break;
            case 1:
                footnoteList = CompatUtil.getValue(endnotes, id);
                break;
            default:
                throw new IllegalStateException("Unknown footnote type.");        
        }
        
        if (footnoteList == null)
            return null;
        
        // find footnote that is not attached yet.        
        for (Footnote footnote : footnoteList)
            if (footnote.getParentNode() == null)
                return footnote;

        
        // Reached only when every note with this id already has a parent, meaning the id was
        // referenced more times than notes exist.
        throw new IllegalStateException(
            TextHelper.format("There are several references to the footnote with ID {0}.", id));
    }
    
    private void readNotes(int footnoteType) throws Exception
    {
        HashMap<Integer, ArrayList<Footnote>> footnoteDict;
        boolean isEndnote;
        String relType;
        String elementName;

        switch (footnoteType)
        {
            case 0:
                relType = mReader.getOoxmlOptions().getFootnotesRelType();
                elementName = "footnote";
                footnoteDict = footnotes;
                isEndnote = false;
                break;
            case 1:
                relType = mReader.getOoxmlOptions().getEndnotesRelType();
                elementName = "endnote";
                footnoteDict = endnotes;
                isEndnote = true;
                break;
            default:
                throw new IllegalStateException("Unknown footnote type.");        
        }
                
        ElementReader2 r = mReader.openPartReader(relType);

        // A missing part returns here without popReader, because popReader is paired only with a
        // successful open.
        if (r == null)
            return;

        // Enters the root element and loops while still inside it, whatever the root's local name
        // is.
        r.enterElement();
        String rootTag = r.getLocalName();
        while (r.isAtElement(rootTag))
        {
            if (TextHelper.matches(r.getLocalName(), elementName))
            {
                // Read the value into a temporary variable.
                int noteIndex = -1;
                String noteRelationshipId = null;

                // Unknown attributes only produce a warning, so the remaining attributes of the
                // note are still read.
                while (r.moveToNextAttribute())
                {
                	String name = r.getLocalName();
                    switch (nameTable.lookup(name))
                    {
                        case 0: // type
                            noteIndex = DateParser.parseNoteIndex(r.getValue(), isEndnote);
                            break;
                        case 1: // id
                            noteRelationshipId = r.getValue();
                            break;
                        default:
                            r.warn(16777216, 9, TextHelper.format("Tag or attribute with name '{0}' is unexpected.", r.getLocalName()));
                            break;
                    }                    
                }
                
                // Handle the reference embedded to the note body.
                if (StringUtil.hasText(noteRelationshipId))
                {
                    // A noteIndex still at -1 means no type index was found, so the note is an
                    // ordinary numbered note.
                    if (noteIndex == -1)
                    {
                        Footnote footnote = new Footnote(mReader.getDocument(), footnoteType);

                        ServiceLocator.getTableReader();
                        mReader.readStory(footnote);                        
                        // The string id is turned into the integer key used by getFootnote.
                        int noteRelationshipKey = NumberUtil.parseInt(noteRelationshipId);
    
                        // Repeated ids append to the existing list, keeping document order for
                        // getFootnote.
                        if (footnoteDict.containsKey(noteRelationshipKey))
                            CompatUtil.addItem(footnoteDict.get(noteRelationshipKey), footnote);
                        else
                        {
                            ArrayList<Footnote> list = new ArrayList<Footnote>();
                            CompatUtil.addItem(list, footnote);
                            footnoteDict.put(noteRelationshipKey, list);
                        }
                    }
                    else
                    {
                        // A typed note is read into an indexed node and registered under its index
                        // instead of being stored by id.
                        IndexedCompositeNode node = new IndexedCompositeNode(mReader.getDocument(), noteIndex);

                        ServiceLocator.getTableReader();                        
                        mReader.readStory(node);
                        mReader.getDocument().getContentControlHolder().register(noteIndex, node);
                    }
                }
            }
            else
                r.skipElement();
        }
        
        // Closes the part reader opened above, once the root element has been fully read.
        mReader.popReader();
    }
        
    private DocumentReaderBase mReader;
    private HashMap<Integer, ArrayList<Footnote>> endnotes = new HashMap<Integer, ArrayList<Footnote>>();
    private HashMap<Integer, ArrayList<Footnote>> footnotes = new HashMap<Integer, ArrayList<Footnote>>();
    /**
     * Lookup positions, 0 for type and 1 for id, match the case labels in readNotes.
     */
    private static final KeywordTable nameTable = new KeywordTable(
        "type",
        "id");
}
