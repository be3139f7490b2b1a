package tika.words;

import java.util.ArrayList;

/**
 * A collection of rows in a table.
 */
public class RowCollection extends NodeCollection<Row> {
    /**
     * Creates a new row collection.
     *
     * @param parent
     *            The parent node.
     */
    RowCollection(CompositeNode parent) {
        // Collects children whose node type matches the value returned by Row.getNodeType.
        super(parent, 6, false);
    }

    /**
     * Gets the row by index.
     */
    @Override
    public Row get(int index) {
        return ((Row) super.get(index));
    }

    /**
     * Copies all rows to the new array.
     */
    @Override
    public Row[] toArray() {
        // Builds a fresh array, so later changes to the table do not show in it.
        ArrayList tmpTempList = toList();
        return (Row[])tmpTempList.toArray(new Row[0]);
    }
}
