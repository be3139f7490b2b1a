/*
 * Plain data record for one link in the data model, with an id and with source, target,
 * first-child and next-sibling keys that DataModel and the navigators resolve to points. It does
 * not override equals, so list lookups on transitions compare identity.
 */
package com.drarorel.tika.asp.words;

final class Transition
{
    /**
     * findTransition matches on this key; points of types 3 and 5 name a transition through their
     * target key.
     */
    private Key id;
    /**
     * Defaults to 0, the only type DataModel's incoming and outgoing lookups accept, so a
     * transition that is never given a type is included in them.
     */
    private int type = 0;

    final Key getId()
    {
        return id;
    }

    final void setId(Key id)
    {
        this.id = id;
    }

    final int getType()
    {
        return type;
    }

    final void setType(int type)
    {
        this.type = type;
    }

    private Key target;
    private int order;

    final Key getTarget()
    {
        return target;
    }

    final void setTarget(Key target)
    {
        this.target = target;
    }

    final int getOrder()
    {
        return order;
    }

    final void setOrder(int order)
    {
        this.order = order;
    }

    private Key source;
    private int index;

    final Key getSource()
    {
        return source;
    }

    final void setSource(Key source)
    {
        this.source = source;
    }

    final int getIndex()
    {
        return index;
    }

    final void setIndex(int index)
    {
        this.index = index;
    }

    private Key firstChild;
    private Key nextSibling;

    final Key getFirstChild()
    {
        return firstChild;
    }

    final void setFirstChild(Key firstChild)
    {
        this.firstChild = firstChild;
    }

    final Key getNextSibling()
    {
        return nextSibling;
    }

    final void setNextSibling(Key nextSibling)
    {
        this.nextSibling = nextSibling;
    }

    private String label;

    final String getLabel()
    {
        return label;
    }

    final void setLabel(String label)
    {
        this.label = label;
    }
}
