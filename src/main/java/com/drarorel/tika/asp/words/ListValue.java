package com.drarorel.tika.asp.words;

/**
 * Type 7 is the type that ExpressionValueList's iterator flattens into the enclosing sequence.
 */
final class ListValue extends Value
{
    ListValue() { }

    final ExpressionValueList getItems() {
        return items;
    }

    @Override
    final int getType() {
        return 7;
    }

    private ExpressionValueList items = new ExpressionValueList();
}
