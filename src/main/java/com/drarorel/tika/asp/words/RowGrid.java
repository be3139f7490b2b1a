package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

import com.drarorel.tika.asp.words.internal.NodeUtils;

// contains cell width information for a row of the table and convenience
// functions. It is used to determine if two rows of a table have the
// same layout.
final class RowGrid
{
	// Builds the width grid of the given row.
	// <param name="row">The row to build the grid for.</param>
	RowGrid(Row row, boolean evenRow)
	{
		// Builds the leading span, the trailing span and one CellSpan per cell or merged run. It
		// throws LayoutException for a zero span outside a continued merge.
		if(row == null)
		{
			throw new NullPointerException("row");
		}
		
		PropertyCollection rowProps = row.getRowProperties();
		
		// insert the width of the row
		int flags = evenRow ? rowProps.getWidthBeforeRaw() : rowProps.getWidthBeforeFallbackRaw();
		// evenRow selects the primary raw width, otherwise the fallback. The column count starts
		// with the leading span.
		PreferredWidth rawWidth = PreferredWidth.fromRawPoints(flags);
		rowWidth = new CellSpan(rowProps.getGridBefore(), rawWidth, 0);
		gridColumns = rowWidth.getSpacing();
		
		// With no raw after-width, the trailing width stored as property 5110 at the end of this
		// constructor is reused, so a rebuilt grid keeps it.
		if((flags = rowProps.getWidthAfterRaw()) == 0)
		{
			CellSpan p;
			if((p = (CellSpan)row.getRowProperties().get(5110)) != null)
			{
				trailingWidth = new CellSpan(p.getSpacing(), p.getPreferredWidth(), 0);
			}
			else
			{
				trailingWidth = new CellSpan(rowProps.getGridAfter(), PreferredWidth.AUTO, 0);
			}
		}
		else
		{
			rawWidth = PreferredWidth.fromRawPoints(flags);
			trailingWidth = new CellSpan(rowProps.getGridAfter(), rawWidth, 0);
		}
		
		// insert all individual cell widths
		CellSpan pendingSpan = null;
		for(Iterator it = row.getCells().iterator(); it.hasNext();)
		{
			Cell c = (Cell)it.next();
			
			// a cell with an empty grid span indicates an invalid table
			CellProperties props = c.getCellAttributes();
			// A zero span is accepted only for a continued merge (2) that follows a started one.
			if(props.getGridSpan() == 0)
			{
				// only a continued merge cell that follows a pending span
				// may have no span of its own
				if((props.getHorizontalMerge() == CellMerge.PREVIOUS) && (pendingSpan != null))
				{
				}
				else
				{
					throw new LayoutException("A cell with grid span zero is found, grid calculation aborted.");
				}
			}
			
			// add the current column count.
			gridColumns += props.getGridSpan();
			
			// 0 is a plain cell, 1 starts a merge and 2 continues one. A start spanning 2 columns
			// followed by a continuation spanning 1 gives one CellSpan of 3, while gridColumns
			// grows by 3 either way.
			switch(props.getHorizontalMerge())
			{
			case CellMerge.NONE:
				pendingSpan = null;
				NodeUtils.addItem(cellWidths, new CellSpan(c));
				break;
				
			case CellMerge.FIRST:
				pendingSpan = new CellSpan(c);
				NodeUtils.addItem(cellWidths, pendingSpan);
				break;
				
			case CellMerge.PREVIOUS:
				if(pendingSpan != null)
				{
					// increase the space that the last CellSpan object covers
					pendingSpan.setSpacing(pendingSpan.getSpacing() + props.getGridSpan());
				}
				else
				{
					// A continuation with no preceding start is recorded as its own span.
					NodeUtils.addItem(cellWidths, new CellSpan(c));
				}
				break;
				
			default:
				throw new IllegalStateException("Unexpected cell merge type.");
			}
		}
		
		// store the trailing width in the row properties
		row.getRowProperties().set(5110, new CellSpan(trailingWidth.getSpacing(), trailingWidth.getPreferredWidth(), 0));
	}
	
	final CellSpan getRowWidth()
	{
		return rowWidth;
	}
	
	final CellSpan getTrailingWidth()
	{
		return trailingWidth;
	}
	
// Retrieves the total number of columns in the grid.
// <value>An integer value containing the column count.</value>
	final int getGridColumns()
	{
		return gridColumns;
	}

	final void setGridColumns(int gridColumns)
	{
		this.gridColumns = gridColumns;
	}
	
// Retrieves the widths of all cells in the row described by this
// grid.
// <value>A list of all cell widths.</value>
	final ArrayList<CellSpan> getCellWidths()
	{
		return cellWidths;
	}
	
	// <summary>Calculates if both grids have the same width properties for the
	// row, the trailing width, the column count and all cells.</summary>
	// <param name="grid">The grid to match against.</param>
	// <returns>Returns true, if both grids have the same
	// characteristics.</returns>
	private boolean matchesContent(RowGrid grid)
	{
		if(NodeUtils.areEqual(rowWidth, grid.rowWidth) == false)
		{
			return false;
		}
		
		if(NodeUtils.areEqual(trailingWidth, grid.trailingWidth) == false)
		{
			return false;
		}
		
		if(gridColumns != grid.gridColumns)
		{
			return false;
		}
		
		if(cellWidths.size() != grid.cellWidths.size())
		{
			return false;
		}
		
		for(int i = 0; i < cellWidths.size(); i++)
		{
			if(NodeUtils.areEqual(cellWidths.get(i), grid.cellWidths.get(i)) == false)
			{
				return false;
			}
		}
		
		return true;
	}
	
	// <summary>Determines whether the specified Object is equal to the current
	// Object.</summary>
	// <param name="obj">The Object to compare with the current Object.</param>
	// <returns>true if the specified Object is equal to the current Object;
	// otherwise, false.</returns>
	@Override
	public final boolean equals(Object obj)
	{
		if(NodeUtils.referenceEquals(null, obj))
		{
			return false;
		}
		
		if(NodeUtils.referenceEquals(this, obj))
		{
			return true;
		}
		
		// Only exactly the same class can match, not subclasses.
		if(obj.getClass() != getClass())
		{
			return false;
		}
		
		return matchesContent((RowGrid)obj);
	}
	
	// <summary>Serves as a hash function for a particular type.</summary>
	// <returns>A hash code for the current Object.</returns>
	@Override
	public final int hashCode()
	{
		// gridColumns is left out, so grids differing only in column count share a hash, which is
		// still consistent with equals.
		int hashCode = (rowWidth != null) ? rowWidth.hashCode() : 0;
		if(trailingWidth != null)
		{
			hashCode = (hashCode * 397) ^ trailingWidth.hashCode();
		}
		
		for(Iterator<CellSpan> it = cellWidths.iterator(); it.hasNext();)
		{
			CellSpan span = it.next();
			hashCode = (hashCode * 397) ^ span.hashCode();
		}
		return hashCode;
	}
	
	private CellSpan rowWidth;
	private CellSpan trailingWidth;
	private int gridColumns;
	private ArrayList<CellSpan> cellWidths = new ArrayList<CellSpan>();
}
