package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

public class CellCollection extends NodeCollection<Cell> {
    CellCollection(CompositeNode parent) {
        super(parent, NodeType.CELL, false);
    }

    @Override
    public Cell get(int index) {
        return (Cell) super.get(index);
    }

    @Override
    public Cell[] toArray() {
        ArrayList list = this.toList();
        // A zero-length array lets toArray allocate a Cell[] sized to the list.
        Cell[] cells = new Cell[0];
        return (Cell[]) list.toArray(cells);
    }

    /**
     * True as soon as one cell has direct attributes of its own; false when the collection is empty
     * or no cell has any.
     */
    final boolean hasNestedTables() {
        Iterator iterator = this.iterator();

        Cell cell;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            cell = (Cell) iterator.next();
        } while (cell.getCellAttributes().getCount() == 0);

        return true;
    }
}
