package com.drarorel.tika.asp.words;

/**
 * Node whose getType2 returns the type code fixed at construction.
 */
abstract class TypedNode extends SpanEntity
{
    TypedNode(int type)
    {
        this.type = type;
    }

    @Override
    int getType2()
    {
        return this.type;
    }

    private int type;
}
