package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a collection of cells.
 */
public class CellCollection extends NodeCollection<Cell>
{
	CellCollection(CompositeNode parent)
	{
		// 7 is the node type returned by Cell.getNodeType, so only cells are collected.
		super(parent, 7, false);
		return;
	}

	/**
	 * Returns the cell at the specified index.
	 */
	@Override
	public Cell get(int index)
	{
		return super.get(index);
	}

	/**
	 * Converts the collection of cells into an array.
	 */
	@Override
	public Cell[] toArray()
	{
		ArrayList<Cell> list = toList();
		return list.toArray(new Cell[0]);
	}

	final boolean hasCellAttrs()
	{
		// Stops at the first cell that has direct attributes. An empty collection returns false.
		Iterator<Cell> iter = iterator();
		while (iter.hasNext())
		{
			Cell cell;
			if ((cell = iter.next()).getCellAttrs().hasAttributes())
			{
				return true;
			}
		}
		return false;
	}
}
