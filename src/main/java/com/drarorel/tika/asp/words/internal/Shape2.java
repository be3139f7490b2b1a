/*
 * Carries two fixed identifiers on a composite node and wraps the traversal of its children in
 * shape-specific visitor calls.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A drawing object of a text-flow export: a group of drawables that is written apart from the
 * text and referred to from the text by its id (an IndexNode with the same value marks its place).
 * The id is unique within the document named by the document id.
 */
public final class Shape2 extends CompositeNode2 {
    /**
     * Both values are stored as given; nothing here checks that the id is unique.
     */
    public Shape2(String documentId, int id) {
        this.documentId = documentId;
        this.id = id;
    }

    /**
     * The visitor sees the shape before and after its children.
     */
    @Override
    public void accept(ImageUtil visitor) throws Exception {
        visitor.visitShape(this);
        super.accept(visitor);
        visitor.leaveShape(this);
    }

    public final String getDocumentId() {
        return this.documentId;
    }

    public final int getId() {
        return this.id;
    }

    private final String documentId;
    private final int id;
}
