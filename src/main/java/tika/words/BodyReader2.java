/*
 * Walks the children of a body-level WordML element and turns each one into document nodes.
 * onStart opens the element and hands every child to onEnd, which chooses a reader by matching the
 * child's local name in bodyElementNames. A child with no match is fed back to onStart, so an
 * unknown wrapper is read through as a container with the same dispatch. After each child the
 * builder's pending story nodes are flushed, and the paragraph reader's result can start a new
 * section.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class BodyReader2 extends ElementVisitor
{
    BodyReader2(ContentElementReader bodyHandler)
    {
        this.bodyHandler = bodyHandler;
    }

    @Override
    final void onStart(BaseDocumentBuilder builder) throws Exception
    {
        final ElementReader2 nodeWriter;
        final ElementReader2 xml = nodeWriter = builder.getNodeWriter();
        nodeWriter.beginElement();
        // The element's own name marks where the loop ends, because atElement stays true until
        // that element closes.
        final String localName = xml.getLocalName();
        while (xml.atElement(localName))
            onEnd(builder);
    }

    @Override
    final void onEnd(BaseDocumentBuilder builder) throws Exception
    {
        boolean startsNewSection = false;
        final ElementReader2 xml = builder.getNodeWriter();
        // Inside a footnote no child reader runs and the section check below is skipped, but
        // pending story nodes are still flushed.
        if (builder.isInFootnote())
        {
            builder.reportWarning(1, 13, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
            builder.flushStoryNodes();
            return;
        }
        switch (bodyElementNames.indexOf(xml.getLocalName()))
        {
            case 0:
                // Only the paragraph branch can set startsNewSection, and the new section is
                // started after the switch, once the paragraph has been read completely.
                startsNewSection = WordReaders.getParagraphHandler().readParagraph(builder);
                break;

            case 1:
                TableReader2.readTable(builder);
                break;

            case 2:
                AnnotationReader.readMarkup(builder);
                break;

            case 3:
                builder.finishSection(true);
                break;

            case 4:
                builder.buildDocument();
                break;

            case 5:
                readNestedParagraph(builder);
                break;

            case 6:
                NodeUtils.readPermStart(builder);
                break;

            case 7:
                NodeUtils.readPermEnd(builder);
                break;

            case 8:
                final Run run;
                (run = new Run(builder.getDocument())).setText(Character.toString(BodyElementReader.readTextProperty(xml, run.getRunPr())));
                builder.addParagraphNode(run);
                break;

            case 9:
            case 10:
                HeaderFooterReader.readHeaderFooter(builder);
                break;

            default:
                onStart(builder);
                break;
        }
        if (startsNewSection)
            builder.startNewSection();
        builder.flushStoryNodes();
    }

    // Reads the element into a temporary paragraph and moves its first child to the current node.
    private void readNestedParagraph(BaseDocumentBuilder builder) throws Exception
    {
        // The current node is saved so it can be put back once the temporary paragraph has been
        // read; without this, later siblings would be attached to the temporary paragraph.
        final CompositeNode parent = builder.getCurrentNode();
        builder.setCurrentNode(new Paragraph(builder.getDocument()));
        bodyHandler.end(builder);
        builder.addParagraphNode(builder.getCurrentNode().getFirstChild());
        builder.setCurrentNode(parent);
    }

    private ContentElementReader bodyHandler;
    /**
     * Each name's position is the case number used in onEnd, so the order must not change; for
     * example index 8 is br, and 9 and 10 share the header and footer branch.
     */
    private static final KeywordTable bodyElementNames = new KeywordTable(new String[] { "p", "tbl", "annotation", "sectPr", "binData", "pict", "permStart", "permEnd", "br", "ftr", "hdr" });

}
