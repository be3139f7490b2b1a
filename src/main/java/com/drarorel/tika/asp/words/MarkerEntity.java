package com.drarorel.tika.asp.words;

/**
 * A layout node that marks a position in the text rather than showing content: a field character
 * or a form field value mark. Like the bookmark and comment markers, it has node kind 0.
 */
abstract class MarkerEntity extends TypedNode
{
    MarkerEntity(int type)
    {
        super(type);
    }

    /**
     * Which mark this is: 2 a start, 3 an end, 1 a separator. By default it is the node's role.
     */
    int getMarkerType()
    {
        return getRole();
    }
}
