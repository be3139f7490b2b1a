/*
 * Pairs a control-word name with a destination type in an immutable key; it defines no equals or
 * hashCode, so two keys match only when they are the same object.
 */
package com.drarorel.tika.asp.words;

/**
 * The key of an RTF destination group: the control word that opens it and the destination type
 * that the handlers switch on.
 */
final class HandlerKey
{
    HandlerKey(String name, int type)
    {
        this.name = name;
        this.type = type;
    }

    final String getName()
    {
        return name;
    }

    final int getType()
    {
        return type;
    }

    private final String name;
    private final int type;
}
