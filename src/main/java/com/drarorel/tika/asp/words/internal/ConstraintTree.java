/*
 * Holds a compiled identity constraint as a selector node that owns an ordered list of field
 * nodes. Each field node carries its own index, and add does not check that index against the
 * node's position in the list. The outer class only groups the two node types and cannot be
 * instantiated.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * The compiled paths of an identity constraint (xs:unique, xs:key, xs:keyref): the selector that
 * picks the elements the constraint applies to, and under it the field paths that give the parts
 * of each element's key, in the order of the constraint's fields.
 */
final class ConstraintTree
{
    private ConstraintTree()
    {
    }

    /**
     * The selector path with the fields evaluated on each selected element.
     */
    static final class SelectorNode
    {
        SelectorNode(XPathSelector selector)
        {
            this.selector = selector;
        }

        final XPathSelector getSelector()
        {
            return selector;
        }

        /** Adds the next field of the key. */
        final void add(FieldNode field)
        {
            fields.add(field);
        }

        final ArrayList<FieldNode> getFields()
        {
            // Returns the live list, so changes made through it change the node.
            return fields;
        }

        private final XPathSelector selector;
        /**
         * Starts empty; add appends, so the list order is the order of the add calls.
         */
        private final ArrayList<FieldNode> fields = new ArrayList<FieldNode>();
    }

    /**
     * One field path and its position among the constraint's fields (the position of its value in
     * a key).
     */
    static final class FieldNode
    {
        FieldNode(XPathSelector field, int index)
        {
            this.field = field;
            this.index = index;
        }

        final XPathSelector getField()
        {
            return field;
        }

        final int getIndex()
        {
            return index;
        }

        private final XPathSelector field;
        private final int index;
    }
}
