package tika.words;

/**
 * Stores individual state info used by StateStack2.
 * 
 */
abstract class StackEntry
{
	/**
	 * Gets the type of the node associated with this entry.
	 */
	abstract int getNodeType();

	/**
	 * Returns true if this entry represents a tree that corresponds to an inline
	 * node.
	 */
	boolean isInline()
	{
		// Every predicate defaults to false, so an entry may report none of them unless a subclass
		// overrides it.
		return false;
	}

	/**
	 * Returns true if this entry represents an floating shape.
	 */
	boolean isFloating()
	{
		return false;
	}

	/**
	 * Returns true if this entry represents a table.
	 */
	boolean isTable()
	{
		return false;
	}

	/**
	 * Returns true if this entry represents a paragraph.
	 */
	boolean isParagraph()
	{
		return false;
	}
}
