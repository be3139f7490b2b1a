/*
 * Keeps an ordered list of Comment2 entries, exposes it for iteration and counting, and can
 * produce a deep copy.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

final class CommentCollection2
	implements Cloneable, Iterable<Comment2>
{
	@Override
	public final Iterator<Comment2> iterator()
	{
		return _comments.iterator();
	}

	final CommentCollection2 deepCopy()
	{
		CommentCollection2 _copy = (CommentCollection2)memberwiseClone();
		// The shallow clone still points at this list, so the copy gets a fresh one before each
		// comment's own copy is added; otherwise both collections would share the same entries.
		_copy._comments = new ArrayList<Comment2>();

		for (Comment2 _comment : this)
			_copy.add(_comment.copy());

		return _copy;
	}

	final void add(Comment2 _comment)
	{
		CollectionUtil.export(_comments, _comment);
	}

	public final int getCount()
	{
		return _comments.size();
	}

	private ArrayList<Comment2> _comments = new ArrayList<Comment2>();
	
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
