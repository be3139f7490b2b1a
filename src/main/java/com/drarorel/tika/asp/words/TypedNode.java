package com.drarorel.tika.asp.words;

/**
 * Node whose getNodeKind returns the type code fixed at construction.
 */
abstract class TypedNode extends SpanEntity
{
    TypedNode(int type)
    {
        this.type = type;
    }

    @Override
    int getNodeKind()
    {
        return this.type;
    }

    private int type;
}
