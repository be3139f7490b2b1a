package com.drarorel.tika.asp.words;

/**
 Represents a paragraph of text.
 */
public class Paragraph extends CompositeNode<Node> implements RevisionTrackable {
    /**
     Creates a new paragraph.

     @param doc The owner document.
     */
    public Paragraph(DocumentBase doc) {
        this(doc, new ParagraphProperties2(), new RunProperties2());
    }

    /**
     Creates a paragraph with the given paragraph properties and the run properties of its break
     mark. The instances are stored as given, not copied.
     */
    Paragraph(DocumentBase doc, ParagraphProperties2 paraPr, PropertyCollection2 breakRunPr) {
        super(doc);
        paragraphProperties = paraPr;
        breakRunProperties = breakRunPr;
    }

    /**
     Gets the type of the node.
     */
    @Override
    public int getNodeType() {
        return NodeType.PARAGRAPH;
    }

    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return acceptCore(visitor);
    }

    @Override
    final int visitStart(DocumentVisitor visitor) throws Exception {
        return visitor.visitParagraphStart(this);
    }

    @Override
    final int visitEnd(DocumentVisitor visitor) throws Exception {
        return visitor.visitParagraphEnd(this);
    }

    @Override
    final boolean isValidChild(Node node) {
        return NodeValidator.isValidParagraphChild(node);
    }

    private ParagraphProperties2 paragraphProperties;
    private PropertyCollection2 breakRunProperties;
}
