package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/** A collection of <see cref="Table"/> objects. */
public class TableCollection extends NodeCollection<Table> {
    TableCollection(CompositeNode parent) {
        super(parent, NodeType.TABLE, false);
    }

    /** Returns the table with the specified index. */
    @Override
    public Table get(int index)
    {
        // Narrows the element type for callers.
        return (Table)super.get(index);
    }

    /**
     * Gets regular array of tables.
     *
     * @return An array containing all the tables in the collection.
     */
    @Override
    public Table[] toArray()
    {
        ArrayList tables = toList();
        // Passing a typed Table[0] makes toArray return Table[]; an Object[] result would fail the
        // cast with ClassCastException.
        return (Table[]) tables.toArray(new Table[0]);
    }
}
