package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ObjectStack;

/**
 * Implements the logic of finding field ranges within a specified range.
 */
final class FieldRangeFinder
{
    /** Extracts the part of a range that lies outside the fields accepted by the matcher. */
    static FieldRange extractFieldRange(FieldRange range, FieldCharMatcher fieldMatcher) throws Exception
    {
		// The iterator is built from this range, so its end must be resolved before iteration
		// starts.
		if (!range.getEnd().isInitialized())
			range.getEnd().initialize();

		Node newRangeStart = null;
		Node newRangeEnd = null;

		// This first part tracks and removes the unused field chars within the range.
		NodeIterator rangeIterator = new NodeIterator(range);
		try
		{
			// After the loop this holds the last visited node, which bounds the removal of fields
			// left unclosed.
			Node curNode = null;
			FieldRangeFinder fieldRangeFinder = new FieldRangeFinder();

			// Process each field char (removing it as appropriate).
			while (rangeIterator.advance(true, true))
			{
				// Field chars rejected by the matcher are skipped entirely and never count as
				// nodes outside a field.
				switch ((curNode = rangeIterator.getCurrentNode()).getNodeType())
				{
					case 22: // field start
						FieldStart fieldStart = (FieldStart)curNode;

						if (fieldMatcher.matches(fieldStart))
							fieldRangeFinder.pushStart(fieldStart);
						break;
						
					case 23: // field separator
						
						FieldSeparator fieldSeparator = (FieldSeparator)curNode;

						if (fieldMatcher.matches(fieldSeparator))
							fieldRangeFinder.handleSeparator(fieldSeparator);
						break;
						
					case 24: // field end
						FieldEnd fieldEnd = (FieldEnd)curNode;

						if (fieldMatcher.matches(fieldEnd))
							fieldRangeFinder.handleEnd(fieldEnd);
						break;
					default:
						// Keep track of the location of the first and last nodes that are not within a field.
						if (!fieldRangeFinder.hasOpenFields())
						{
							// Only nodes outside every open field widen the result, so a range
							// with no such node yields null.
							if (newRangeStart == null)
								newRangeStart = curNode;
							
							newRangeEnd = curNode;
						}

						break;
				}
			}

			// Marked nodes and closed fields are removed before the unclosed remainder is cut.
			fieldRangeFinder.applyChanges();
			fieldRangeFinder.resolveRemaining(curNode);
		}
		catch(Throwable e)
		{
			throw e;
		}


		return (newRangeStart != null) ? new FieldRange(newRangeStart, newRangeEnd) : null;
	}

    /** Adds the started field to the stack. */
    private void pushStart(FieldStart fieldStart)
    {
    	fieldStack.push(fieldStart);
    }

    /** Handles a field separator. */
    private void handleSeparator(FieldSeparator fieldSeparator)
    {
		if (hasOpenFields())
		{
			FieldChar fieldChar = fieldStack.pop();

			// When another field is still open, the separator replaces the nested start on the
			// stack. Its later end then pops a non-start, so no pair is recorded and the nested
			// field goes with its outer one.
			if (fieldChar.getNodeType() == 22)
			{
				if (hasOpenFields())
				{
					// Current start is nested within another field.
					fieldStack.push(fieldSeparator);
				}
				else if (FieldTypes.hasMatchingSeparator((FieldStart)fieldChar, fieldSeparator))
				{
					// Keep the field start open.
					fieldStack.push(fieldChar);
				}
				else
				{
					// Remove the field code from the start up to the separator later.
					CollectionUtil.add(pendingPairs, new NodePair(fieldChar, fieldSeparator));
				}
			}
			else
			{
				// Field must already be open, leave the field untouched. 
				fieldStack.push(fieldChar);
			}
		}
		else
		{
			// There are no open fields, remove all separators (since they are orphaned).
			CollectionUtil.add(nodesToRemove, fieldSeparator);
		}
    }

    /** Handles a field end char. */
    private void handleEnd(FieldEnd fieldEnd)
    {
		if (hasOpenFields())
		{
			// Handle the "normal" field.
			FieldChar fieldChar = fieldStack.pop();

			// Only a top-level field gets a pair; a nested end just pops its entry.
			if (fieldChar.getNodeType() == 22)
			{
				if (!hasOpenFields())
				{
					// This is the end of a top level field, remove the field later.
					CollectionUtil.add(pendingPairs, new NodePair(fieldChar, fieldEnd));
				}
			}
		}
		else
		{
			// There are no open fields, remove the end field char (since it is orphaned).
			CollectionUtil.add(nodesToRemove, fieldEnd);
		}
    }

    /** Removes everything from the outermost open field char up to the given node. */
    private void resolveRemaining(Node lastNode) throws Exception
    {
		if (hasOpenFields())
		{
			FieldChar fieldChar;

			// Pops down to the bottom entry, so the cut starts at the outermost open field char.
			do
			{
				fieldChar = fieldStack.pop();
			}
			while (fieldStack.size() > 0);

			NodeRemover.removeRange(fieldChar, lastNode);
		}
    }

    /** Removes all nodes that were marked for removal. */
    private void applyChanges() throws Exception
    {
		// Now remove all field chars and the simple fields within the selection.
		for(Node node : nodesToRemove)
		{
			node.remove();
		}
			
		// Finally remove all fields within the range.
		for(NodePair nodePair : pendingPairs)
		{
			NodeRemover.removeRangeInMode(nodePair.start, true, nodePair.end, true, 2);
		}

    }

    /**
     * Gets a value indicating whether there are any open fields.
     */
    private boolean hasOpenFields()
    {
    	return (fieldStack.size() > 0);
    }

    static final class NodePair
    {
    	NodePair(Node start, Node end)
    	{
    		this.start = start;
    		this.end   = end;
    	}
    	
    	Node start;
    	Node end;
    }

    private FieldRangeFinder()
    {

    }

    /**
     * Holds open field starts, or separators standing in for nested starts.
     */
    private ObjectStack<FieldChar> fieldStack = new ObjectStack<FieldChar>();
    private ArrayList<Node> nodesToRemove = new ArrayList<Node>();
    private ArrayList<NodePair> pendingPairs = new ArrayList<NodePair>();

}
