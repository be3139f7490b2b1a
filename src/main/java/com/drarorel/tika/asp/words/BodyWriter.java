/*
 * Reads a body element into the model, reusing a Body already under the current composite or else
 * pushing a new Section and Body. processBody walks the body's children: each sectPr finishes the
 * current section after making sure it ends in a paragraph, and every other child goes to the
 * reader from ReaderRegistry.getBookmarkReader. After the loop, the collected section settings are
 * applied to the section owning the current body, and writeBody pops the Body and Section.
 */
package com.drarorel.tika.asp.words;

final class BodyWriter {
    static void writeBody(XmlDocumentReaderBase builder) throws Exception {
        Document document = (Document)builder.getDocument();
        CompositeNode child;
        if ((child = (CompositeNode)builder.getCurrentComposite().getChild(NodeType.BODY, 0, true)) == null) {
            builder.pushCompositeNode(new Section(document));
            builder.pushCompositeNode(new Body(document));
        } else {
            builder.setCurrentComposite(child);
        }
        processBody(builder);
        builder.popNodeOfType(NodeType.BODY);
        builder.popNodeOfType(NodeType.SECTION);
    }

    private static void processBody(XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader;
        (reader = builder.getNodeBuilder()).moveToContent();
        String localName = reader.getLocalName();
        while (reader.moveToNextChild(localName)) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 0:
                    ensureTrailingParagraph(builder, (Body)builder.getCurrentComposite());
                    builder.finishSection(true);
                    break;
                default:
                    ReaderRegistry.getBookmarkReader().writeElement(builder);
            }
        }
        Body body;
        (body = (Body)builder.getCurrentComposite()).getParentSection().applySectionProperties(builder.getSectionSettings());
    }

    /**
     * A body whose last significant child is, for example, a table gets an empty paragraph pushed
     * and popped before the section is finished. A body with no significant child gets none, and
     * pending nodes are flushed in either case.
     */
    private static void ensureTrailingParagraph(XmlDocumentReaderBase builder, Body body) throws Exception {
        Node node;
        if ((node = body.getLastSignificantChild()) != null && node.getNodeType() != NodeType.PARAGRAPH) {
            builder.pushCompositeNode(new Paragraph(body.getDocument()));
            builder.popNodeOfType(NodeType.PARAGRAPH);
        }
        builder.flushPendingNodes();
    }

    private static final com.drarorel.tika.asp.words.internal.KeywordTable elementNames = new com.drarorel.tika.asp.words.internal.KeywordTable("sectPr");
}
