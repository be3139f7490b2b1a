/*
 * Collects matched fields into a list as the base visitor reports each match. Unless collectNested
 * is set, a field is kept only when the visitor's node stack is empty at the moment of the match.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class FieldListCollector extends FieldMatchingVisitor
{
    FieldListCollector()
    {
        this(false);
    }

    private FieldListCollector(boolean collectNested)
    {
        this(false, null);
    }

    FieldListCollector(boolean collectNested, int[] fieldTypes)
    {
        super(fieldTypes);
        this.collectNested = collectNested;
    }

    /**
     * Returns the same list instance that later matches add to, not a snapshot.
     */
    final ArrayList<Field> getFields()
    {
        return fields;
    }

    @Override
    protected final void onFieldMatched() throws Exception
    {
        if (collectNested || !hasNodesOnStack())
            NodeUtils.add(fields, getCurrentField());
    }

    private boolean collectNested;

    private ArrayList<Field> fields = new ArrayList<>();
}
