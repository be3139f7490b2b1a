/*
 * Builds a Table node from a tbl element. Each child is dispatched by its position in
 * tableElementNames to property, grid, row, bookmark, comment, permission, revision-mark, sdt and
 * customXml readers. One RowProperties per table, created with auto-fit allowed, is passed to
 * tblPr parsing and to every row and content reader. A paragraph directly inside the table, or a
 * customXml that adds nothing, closes the current Table and opens another, so one tbl can yield
 * several tables. Unrecognised wrapper elements are descended into rather than skipped.
 */
package tika.words;

import tika.words.internal.IntList2;
import tika.words.internal.KeywordTable;

final class TableReader {
    static void readTable(BaseDocumentBuilder reader)
            throws Exception {
        reader.enterNode(new Table(reader.getDocument()));
        RowProperties saved;
        (saved = new RowProperties()).setAllowAutoFit(true);
        // Right after enterNode the current node is the new Table, so the cast holds.
        Table table = (Table) reader.getCurrentNode();
        reader.trackNode(table);
        readElements(reader, saved);
        reader.leaveNode(5);
        // Defaults are applied only after all children are read, and never when table formatting
        // is skipped.
        if (!reader.getLoadOptions().skipTableFormatting())
            reader.applyTableDefaults(table);
    }

    /**
     * Also used by the default case of readElement, where the children of an unknown wrapper are
     * read as if they were direct table children.
     */
    static void readElements(BaseDocumentBuilder reader, RowProperties saved)
            throws Exception {
        ElementReader2 nr;
        (nr = reader.getNodeWriter()).enterElement();
        String local = nr.getLocalName();
        while (nr.readChildElement(local))
            readElement(reader, saved);
    }

    static void readElement(BaseDocumentBuilder reader, RowProperties saved)
            throws Exception {
        ElementReader2 nr = reader.getNodeWriter();
        SaveCompliance history = reader.getImporter();
        switch (tableElementNames.indexOf(nr.getLocalName())) {
            case 0:
                TablePropertiesReader.readTableProperties(reader, saved);
                break;
            case 1:
                if (reader.getLoadOptions().skipTableFormatting()) {
                    nr.finishSimple();
                    break;
                }
                // The grid is written into the current node's table format, which assumes the
                // current node is still a Table.
                TableGridHelper.readTableGrid(nr, ((Table) reader.getCurrentNode()).getTableFormat(), history);
                break;
            case 2:
                readNestedTable(reader);
                break;
            case 3:
                CustomXmlBlockWriter.readRow(reader, saved);
                break;
            case 4:
                NodeUtils.readBookmarkStart(reader);
                break;
            case 5:
                NodeUtils.readBookmarkEnd(reader);
                break;
            case 6:
                CommentsReader.readCommentRangeStart(reader);
                break;
            case 7:
                CommentsReader.readCommentRangeEnd(reader);
                break;
            case 8:
                NodeUtils.readPermStart(reader);
                break;
            case 9:
                NodeUtils.readPermEnd(reader);
                break;
            case 10:
            case 11:
                RevisionReader.readCustomXmlInsDelRangeStart(reader);
                break;
            case 12:
            case 13:
                RevisionReader.readCustomXmlMoveRangeStart(reader);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
                RevisionReader.readCustomXmlRangeEnd(reader);
                break;
            case 18:
                SdtReader contentReader;
                (contentReader = ServiceLocator.newRunReaderWithAttrs(saved)).readTag(reader);
                break;
            case 19:
                // The current node and its child count are recorded before the customXml read, to
                // detect afterwards whether anything was added.
                CompositeNode currentNode = reader.getCurrentNode();
                int count = currentNode.getCount();
                CustomXmlReader elementReader;
                (elementReader = ServiceLocator.newParaReaderWithAttrs(saved)).readCustomXml(reader);
                if (currentNode != reader.getCurrentNode() || count != currentNode.getCount()) {
                    break;
                }
                // Nothing was added: close the table, insert an empty paragraph and start a new table.
                Table savedTable = (Table) reader.getCurrentNode();
                reader.leaveNode(5);
                reader.enterNode(new Paragraph(reader.getDocument()));
                reader.leaveNode(8);
                Table newTable = new Table(reader.getDocument());
                // Only the two attributes copied by copyTableProperties carry over. The rest of
                // the new table's format starts empty.
                copyTableProperties(savedTable, newTable);
                reader.enterNode(newTable);
                break;
            case 20:
                RevisionReader.readRangeMark(reader, true);
                break;
            case 21:
                RevisionReader.readBookmarkMark(reader, true);
                break;
            case 22:
                RevisionReader.readRangeMark(reader, false);
                break;
            case 23:
                RevisionReader.readBookmarkMark(reader, false);
                break;
            default:
                readElements(reader, saved);
        }
    }

    /**
     * Closes the current table, reads the paragraph as ordinary body content, then opens a fresh
     * Table. Unlike the customXml case, no table properties are copied here.
     */
    private static void readNestedTable(BaseDocumentBuilder reader)
            throws Exception {
        reader.leaveNode(5);
        ParagraphReader paraReader;
        (paraReader = new ParagraphReader(new ParagraphChangeReader(new RunPropertyParser(), new SectionPropsReader()), new ContentDispatcher(new ObjectHyperlinkHandler(), new SmartTagReader()))).read(reader);
        reader.enterNode(new Table(reader.getDocument()));
    }

    /**
     * Copies only two table-format keys. It stores a new IntList2 filled by copyFrom and the
     * result of deepCloneComplexAttr, never the source objects, so later edits to one table do not
     * reach the other.
     */
    private static void copyTableProperties(Table from, Table to) {
        Object obj;
        if ((obj = from.getTableFormat().get(5103)) != null) {
            IntList2 kg;
            (kg = new IntList2()).copyFrom((IntList2) obj);
            to.getTableFormat().setAttr(5103, kg);
        }
        if ((obj = from.getTableFormat().get(5107)) != null)
            to.getTableFormat().setAttr(5107, ((ComplexAttrOwner) obj).deepCloneComplexAttr());
    }

    /**
     * Positions here are the case labels in readElement. For example, "tr" at index 3 goes to
     * readRow, and "customXml" at 19 is the split case.
     */
    private static final KeywordTable tableElementNames = new KeywordTable(
            "tblPr", "tblGrid", "p", "tr",
            "bookmarkStart", "bookmarkEnd",
            "commentRangeStart", "commentRangeEnd",
            "permStart", "permEnd",
            "customXmlDelRangeStart", "customXmlInsRangeStart",
            "customXmlMoveFromRangeStart", "customXmlMoveToRangeStart",
            "customXmlDelRangeEnd", "customXmlInsRangeEnd",
            "customXmlMoveFromRangeEnd", "customXmlMoveToRangeEnd",
            "sdt", "customXml",
            "moveFromRangeStart", "moveFromRangeEnd",
            "moveToRangeStart", "moveToRangeEnd");
}
