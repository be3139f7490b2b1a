/*
 * Inserts a new FieldStart of a fixed field type through a DocumentBuilder and keeps it so the
 * caller can reach it after building.
 */
package com.drarorel.tika.asp.words;

final class FieldStartBlock
        implements BlockBuildable {
    private FieldStart start;
    private int fieldType;

    FieldStartBlock(int fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Null until buildBlock has run.
     */
    final FieldStart getStart() {
        return this.start;
    }

    @Override
    public final void buildBlock(DocumentBuilder builder) throws Exception {
        this.start = new FieldStart(builder.getDocument(), new RunAttrCollection(), this.fieldType);
        builder.insertNode(this.start);
    }
}
