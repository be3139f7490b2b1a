/*
 * Reads the children of a body-level WordprocessingML element and routes each one by local name to
 * a table, annotation, section, permission, symbol, header/footer or nested-content reader.
 * readElement walks the children of the current element and hands each one to writeElement. The
 * default branch of writeElement calls back into readElement, so unrecognised wrapper elements are
 * descended into rather than dropped. Pending story nodes are flushed after every child.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class BodyChildParser extends PartHandler {
    /**
     * Reader for the content of a case-5 element; parseWrappedElement runs it against a temporary
     * paragraph.
     */
    private WordMlInlineContentReader nestedParser;

    BodyChildParser(WordMlInlineContentReader nestedParser) {
        this.nestedParser = nestedParser;
    }

    @Override
    final void readElement(XmlDocumentReaderBase z) throws Exception {
        XmlReader reader;
        (reader = z.getNodeBuilder()).moveToContent();
        // The parent's local name is captured before the loop because moveToNextChild is given
        // that name while the reader moves through the children.
        String localName = reader.getLocalName();
        while (reader.moveToNextChild(localName)) {
            writeElement(z);
        }
    }

    @Override
    final void writeElement(XmlDocumentReaderBase z) throws Exception {
        boolean matched = false;
        XmlReader reader = z.getNodeBuilder();
        // Once the story has ended, no content is parsed: a data-loss warning is emitted and only
        // the flush at the end of the method runs.
        if (z.isAtStoryEnd()) {
            z.emitWarning(WarningType.DATA_LOSS, WarningSource.WORD_ML,
                    "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
        } else {
            // Case numbers are positions in elementNames, so that table and this switch must
            // change together.
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 0:
                    // Only this branch can set matched; a true result starts a new section after
                    // the switch.
                    matched = ReaderRegistry.getTableReader().matches(z);
                    break;
                case 1:
                    TableReader.readTable(z);
                    break;
                case 2: // annotation
                    AnnotationDispatcher.readBookmarkOrComment(z);
                    break;
                case 3: // sectPr
                    z.finishSection(true);
                    break;
                case 4: // binData
                    z.finishDocument();
                    break;
                case 5: // pict
                    parseWrappedElement(z);
                    break;
                case 6: // permStart
                    NodeUtils.readPermStart(z);
                    break;
                case 7: // permEnd
                    NodeUtils.readPermEnd(z);
                    break;
                case 8:
                    // A symbol element becomes a one-character Run whose text is the character
                    // read from the element, with the run's properties passed to the reader; the
                    // run is then queued as pending paragraph content.
                    Run run;
                    (run = new Run(z.getDocument()))
                            .setText(Character.toString(DocxContentReader.readSymbolChar(reader,
                                    run.getRunProperties())));
                    z.addPendingParagraphNode(run);
                    break;
                case 9:
                case 10:
                    HeaderFooterParser.parseHeaderFooter(z);
                    break;
                default:
                    readElement(z);
                    break;
            }
            if (matched) {
                z.startNewSection();
            }
        }

        z.flushStoryNodes();
    }

    private void parseWrappedElement(XmlDocumentReaderBase z) throws Exception {
        // Saves the current composite, parses into a fresh Paragraph, moves that paragraph's first
        // child into the pending nodes and restores the saved composite, so the nested reader
        // never writes into the enclosing node.
        CompositeNode node = z.getCurrentComposite();
        z.setCurrentComposite(new Paragraph(z.getDocument()));
        nestedParser.endElement(z);
        z.addPendingParagraphNode(z.getCurrentComposite().getFirstChild());
        z.setCurrentComposite(node);
    }

    private static final KeywordTable elementNames = new KeywordTable(
            "",
            "",
            "annotation", // 2
            "sectPr", // 3
            "binData", // 4
            "pict", // 5
            "permStart", // 6
            "permEnd", // 7
            "", "",    // 8 9
            ""
    );
}
