/*
 * Wraps an optional property list that PropertyBag2 reads through getChildList. getNext returns a
 * clone of this holder carrying properties.copy(), and a null list stays null.
 */
package tika.words;

final class StyleHolder implements ChildHolder, Cloneable
{
	private ItemList2 properties;

	StyleHolder(ItemList2 properties)
	{
		this.properties = properties;
	}

	StyleHolder() {}

	@Override
	public final ItemList2 getChildList()
	{
		return this.properties;
	}


	@Override
	public final ChildHolder getNext()
	{
		StyleHolder copy = (StyleHolder) memberwiseClone();
		if (this.properties != null)
		{
			copy.properties = this.properties.copy();
		}
		return copy;
	}

	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException exception)
		{
			throw new IllegalStateException(exception);
		}
	}
}
