package com.drarorel.tika.asp.words;

/**
 * Type 7 is the type that ValueList2's iterator flattens into the enclosing sequence.
 */
final class ListValue extends Value
{
    ListValue() { }

    final ValueList2 getItems() {
        return items;
    }

    @Override
    final int getType() {
        return 7;
    }

    private ValueList2 items = new ValueList2();
}
