package com.drarorel.tika.asp.words;

/**
 Represents a collection of rows in the table.
 */
public class RowCollection extends NodeCollection<Row> {

	RowCollection(CompositeNode parent) {
		super(parent, NodeType.ROW, false);
	}
	/**
	 Gets the row at the specified index.
	 */
	@Override
	public Row get(int index) {
		return (Row)super.get(index);

	}

	@Override
	public Row[] toArray() {
		// The zero-length array makes toArray allocate a Row[], so the cast succeeds.
		return super.toList().toArray(new Row[0]);
	}
}
