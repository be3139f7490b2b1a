/*
 * Counts nesting from nodes passed to track in document order. A field start raises both counts.
 * Its code count drops once, at the separator or, without one, at the end. Each end lowers the
 * field count.
 */
package tika.words;

// Tracks how deep the walked nodes are nested in field codes and in fields.
final class FieldDepthTracker
{
	private int codeDepth;
	private int depth;
	
	FieldDepthTracker()
	{
		this(false);
	}
	
	/**
	 * includeField starts the field count at one, as if the walk begins inside a field.
	 */
	FieldDepthTracker(boolean includeField)
	{
		this(false, includeField);
	}
	
	private FieldDepthTracker(boolean ignore, boolean includeField)
	{
		if (includeField)
			this.depth++;
	}
	
	final void track(Node node)
	{
		switch (node.getNodeType())
		{
			case 22: // field start
			{
				this.codeDepth++;
				this.depth++;
				break;
			}
			
			case 23: // field separator
			{
				FieldSeparator separator;
				
				if (!(separator = (FieldSeparator)node).isDeleteRevision())
					this.decrementFieldCode();
				
				break;
			}

			case 24: // field end
			{
				FieldEnd end;
				
				// A deleted separator did not close the code, so the end does it.
				if (!(end = (FieldEnd)node).hasSeparator() || end.isDeleteRevision())
					this.decrementFieldCode();
				
				this.decrementFieldDepth();
				
				break;
			}
		}
	}

	private void decrementFieldCode()
	{
		this.codeDepth--;
	}
	
	private void decrementFieldDepth()
	{
		this.depth--;
	}
	
	final boolean isInFieldCode()
	{
		if (this.codeDepth != 0)
			return true;
		else
			return false;
	}
	
	final boolean isInFieldDepth()
	{
		if (this.depth != 0)
			return true;
		else
			return false;
	}	
}
