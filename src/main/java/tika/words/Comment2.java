/*
 * Holds a comment's author, initials and index as plain mutable values, and copy returns a shallow
 * clone whose setters do not affect the original.
 */
package tika.words;

final class Comment2
	implements Cloneable
{
	final Comment2 copy()
	{
		return (Comment2)memberwiseClone();
	}

	final String getAuthor()
	{
		return _author;
	}
	final void setAuthor(String value)
	{
		_author = value;
	}

	final int getIndex()
	{
		return _index;
	}
	final void setIndex(int value)
	{
		_index = value;
	}

	final String getInitials()
	{
		return _initials;
	}

	final void setInitials(String value)
	{
		_initials = value;
	}

	private String _author;
	private int _index;
	private String _initials;
	
	/**
	 * Wraps Object.clone; the checked exception cannot arise because the class implements
	 * Cloneable, so it is rethrown unchecked.
	 */
	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch(CloneNotSupportedException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
