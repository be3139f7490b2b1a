/*
 * Builds a Table node from a table element. readTable pushes a new Table as the current composite,
 * sends each child through readTableChild, then calls finishTable. finishTable pops the table,
 * removes it if it has no row, and otherwise applies table defaults unless document mode is on.
 * One PropertyCollection per readTable call carries table properties to every child reader,
 * including rows. A nested tbl or a p directly at table level closes the current table, reads that
 * content, and pushes a fresh Table for the children that follow.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class TableReader {
    static void readTable(XmlDocumentReaderBase dBuilder) throws Exception {
        Table tab = new Table(dBuilder.getDocument());
        // The table becomes the current composite so rows attach to it. finishTable reads it back
        // through getCurrentComposite, so the composite stack must be balanced when the loop ends.
        dBuilder.pushCompositeNode(tab);
        // Shared by every child reader for this table. tblPr writes into it, and row reading
        // receives the same instance.
        PropertyCollection rowProp = new PropertyCollection();

        XmlReader xmlRdr;
        String extName = (xmlRdr = dBuilder.getNodeBuilder()).getLocalName();
        while (xmlRdr.moveToNextChild(extName)) {
            readTableChild(dBuilder, rowProp);
        }
        finishTable(dBuilder);
    }

    static void readTableChild(XmlDocumentReaderBase dBuilder, PropertyCollection rowProp) throws Exception {
        XmlReader xmlRdr;
        (xmlRdr = dBuilder.getNodeBuilder()).moveToElement();
        // At a story end the child is not read: a data-loss warning is emitted and the method
        // returns.
        if (dBuilder.isAtStoryEnd() == true) {
            dBuilder.emitWarning(WarningType.DATA_LOSS, WarningSource.WORD_ML, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
            return;
        }
        switch (TableReader.tableElements.indexOf(xmlRdr.getLocalName())) {
            case 0:
                TablePropertiesReader.readTablePr(rowProp, dBuilder);
            break;
            case 1:
                if (!dBuilder.getLoadOptions().hasDocumentMode()) {
                    // Grid columns are read into the current table's format. In document mode the
                    // grid element is consumed unread.
                    CellReader.readTableGrid(xmlRdr, ((Table)dBuilder.getCurrentComposite()).getTableFormat(), null);
                }
                else {
                    xmlRdr.finishElement();
                }
            break;
            case 2:
                RowReader.readRow(dBuilder, rowProp);
            break;
            case 3:
                AnnotationDispatcher.readBookmarkOrComment(dBuilder);
            break;
            case 4:
                NodeUtils.readPermStart(dBuilder);
            break;
            case 5:
                NodeUtils.readPermEnd(dBuilder);
            break;
            // Content controls and custom XML around rows.
            case 9:
                DocumentReaderFactory.newTypeThreeNode(rowProp).readTag(dBuilder);
            break;
            case 10:
                DocumentReaderFactory.newTypeThreeFactory(rowProp).readCustomXml(dBuilder);
            break;
            // Range marks between rows.
            case 11:
                NodeUtils.readBookmarkStart(dBuilder);
            break;
            case 12:
                NodeUtils.readBookmarkEnd(dBuilder);
            break;
            case 13:
                CommentsReader.readCommentRangeStart(dBuilder);
            break;
            case 14:
                CommentsReader.readCommentRangeEnd(dBuilder);
            break;
            default:
                TableReader.readTableOther(dBuilder, rowProp);
        }
    }

    /**
     * The table is popped before the row check. A table without a first row is detached, so an
     * empty Table, such as a replacement pushed after nested content, does not stay in the tree.
     */
    private static void finishTable(XmlDocumentReaderBase dBuilder) throws Exception {
        Table tab = (Table)dBuilder.getCurrentComposite();
        dBuilder.popNodeOfType(NodeType.TABLE);
        if (tab.getFirstRow() == null) {
            tab.remove();
        }
        else {
            if (!dBuilder.getLoadOptions().hasDocumentMode()) {
                dBuilder.applyTableDefaults(tab);
            }
        }
    }

    private static void readTableOther(XmlDocumentReaderBase dBuilder, PropertyCollection rowProp) throws Exception {
        XmlReader xmlRdr = dBuilder.getNodeBuilder();
        switch (TableReader.tableElements.indexOf(xmlRdr.getLocalName())) {
            // The current table is closed, the inner tbl is read as a separate table, and an empty
            // replacement is pushed so later rows land there. If none follow, finishTable removes
            // it.
            case 6:
                finishTable(dBuilder);
                readTable(dBuilder);
                dBuilder.pushCompositeNode(new Table(dBuilder.getDocument()));
            break;
            case 7:
                // Same pattern for a paragraph at table level: close the table, let the registry's
                // reader write the p element, then push a fresh Table. The same rowProp carries
                // on.
                finishTable(dBuilder);
                ReaderRegistry.getBookmarkReader().writeElement(dBuilder);
                dBuilder.pushCompositeNode(new Table(dBuilder.getDocument()));
            break;
            case 8:
                // sectPr at table level is consumed without reading any of it.
                xmlRdr.finishElement();
            break;
            default:
                // An unexpected element triggers a warning, and its children are still dispatched
                // as table children, so rows wrapped in it are read.
                dBuilder.emitWarning(WarningType.UNEXPECTED_CONTENT, WarningSource.WORD_ML, MessageFormatter.format("Unexpected element '{0}:{1}' at table level while reading WordML file.", xmlRdr.getPrefix(), xmlRdr.getLocalName()));
                String extName = xmlRdr.getLocalName();
                while (xmlRdr.moveToNextChild(extName)) {
                    readTableChild(dBuilder, rowProp);
                }
            break;
        }
    }

    /**
     * Positions 0 to 14 are the case labels in readTableChild and readTableOther. Reordering names
     * changes which branch runs.
     */
    private static final KeywordTable tableElements = new KeywordTable("tblPr", "tblGrid", "tr", "annotation", "permStart", "permEnd", "tbl", "p", "sectPr", "sdt", "customXml", "bookmarkStart", "bookmarkEnd", "commentRangeStart", "commentRangeEnd");
}
