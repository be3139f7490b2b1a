package tika.words;

import java.util.ArrayList;

/**
 Strongly typed collection for tables.
 */
public class TableCollection extends NodeCollection<Table> {
    /**
     Constructor for use internally.

     @param parent The node whose tables are collected.
     */
    TableCollection(CompositeNode parent) {
        // Collects nodes of type 5 under the given parent.
        super(parent, 5, false);
    }

    /**
     Gets a table with the specified index.
     */
    @Override
    public Table get(int index) {
        // The cast holds because only type 5 nodes are collected.
        return (Table) super.get(index);
    }

    /**
     Copies all tables to a new array.
     */
    @Override
    public Table[] toArray() {
        ArrayList list = toList();
        // An empty array lets toArray allocate a Table[] of the right size, so the cast to Table[]
        // succeeds.
        Table[] tables = new Table[0];
        return (Table[]) list.toArray(tables);
    }

}
