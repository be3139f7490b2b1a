/*
 * Orders column sources by the document position of the paragraph each one belongs to; sortNodes
 * uses it. getNode resolves the paragraph from the source key for three shape types and throws for
 * any other type. compareNodes returns 0 for equal paragraphs, and otherwise -1 or 1 from
 * Node.isBeforeInDocument.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class NodeComparator implements Comparator
{

	@Override
	public final int compare(Object lhs, Object rhs)
	{
		return compareNodes((ColumnSource)lhs, (ColumnSource)rhs);
	}

	private static Node getNode(ColumnSource source)
	{
		Node result = null;
		switch (source.getShapeType())
		{
			case 21595:
			{
				Column column = (Column)source.getKey();
				result = ((RowBox)column.getTail()).getFirstMarker().getParagraph();
				break;
			}
			case 21537:
			{
				LineBoxNode lineBox = (LineBoxNode)source.getKey();
				result = ((BreakMarker)lineBox.getLastCell()).getParagraph();
				break;
			}
			case 21514:
			{
				LineNode cell = (LineNode)source.getKey();
				// The cell's owner is cast to a line box, and the paragraph then comes from its
				// last cell, as in the line box case.
				LineBoxNode lineBox = (LineBoxNode)cell.getOwner();
				result = ((BreakMarker)lineBox.getLastCell()).getParagraph();
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Cannot get document node property from the specified reference object.\r\nParameter name: floater");
			}
		}
		return result;
	}

	private static int compareNodes(ColumnSource lhs, ColumnSource rhs)
	{
		try
		{
			Node ln = getNode(lhs);
			Node rn = getNode(rhs);
			if (ln.equals(rn))
			{
				return 0;
			}
			return Node.isBeforeInDocument(ln, rn) ? -1 : 1;
		}
		catch (Exception ex)
		{
			// Any failure, including the IllegalArgumentException from getNode, reaches
			// Collections.sort wrapped in a RuntimeException.
			throw new RuntimeException(ex);
		}
	}

	static void sortNodes(ArrayList<ColumnSource> items)
	{
		Collections.sort(items, new NodeComparator());
	}
}
