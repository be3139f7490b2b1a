/*
 * Builds one ValueNode3 from the colour at construction and returns that same instance for every
 * context.
 */
package com.drarorel.tika.asp.words.internal;

final class PlainPathOperation extends PathOperation {
    public PlainPathOperation(Color2 color) {
        operation = new ValueNode3(color);
    }

    @Override
    public final FillFormat2 createOperation(FillContext context) {
        return operation;
    }

    private FillFormat2 operation;
}
