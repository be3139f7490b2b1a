/*
 * Builds a PDF number tree as one flat /Nums array. add appends a value string and returns its
 * list index as the key, so keys run 0, 1, 2 with no gaps and getNextKey is the entry count.
 * writeBody later writes every pair in ascending key order, which the number-tree format requires.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * The parent tree of a tagged PDF document: a number tree that gives, for each key a page or an
 * annotation carries as its /StructParent(s), the structure element(s) its content belongs to.
 * Keys are given out in order from 0.
 */
final class ParentTree extends PdfObject
{
    ParentTree(DocumentContext context)
    {
        super(context);
    }

    /**
     * Adds an entry whose value is the given object (a reference, or an array of references) and
     * returns its key.
     */
    final int add(String value)
    {
        entries.add(value);
        // The key is the index just filled, so the first add returns 0.
        return entries.size() - 1;
    }

    /**
     * The key the next entry will get, the /ParentTreeNextKey of the structure tree root.
     */
    final int getNextKey()
    {
        return entries.size();
    }

    /**
     * The indirect reference to the tree.
     */
    final String getReference()
    {
        return getLabel();
    }

    @Override
    protected final void writeBody(PdfOutput out) throws Exception
    {
        out.write("<<");
        out.write("/Nums [");
        // With no entries the body is an empty /Nums array.
        for (int key = 0; key < entries.size(); key++)
        {
            out.write(IntParser.format(key));
            out.write(" ");
            // Value strings are written as given, so each must already be valid PDF syntax.
            out.write(entries.get(key));
            out.write(" ");
        }
        out.write("]");
        out.write(">>");
    }

    private final ArrayList<String> entries = new ArrayList<String>();
}
