/*
 * Mutable record of one person with an author name, an int provider code and a user id string;
 * copy gives an independent duplicate through Object.clone.
 */
package com.drarorel.tika.asp.words;

/**
 * A person of the people part (w15:person): the author name, the presence provider (providerId)
 * and the user id in that provider (userId).
 */
final class Contributor
	implements Cloneable
{
	/**
	 * Field-by-field copy. The fields are strings and an int, so the copy does not share mutable
	 * state.
	 */
	final Contributor copy()
	{
		try
		{
			return (Contributor) clone();
		}
		catch (CloneNotSupportedException ex)
		{
			// The class implements Cloneable, so this does not happen; the wrap spares callers a
			// checked exception.
			throw new IllegalStateException(ex);
		}
	}

	final String getAuthor()
	{
		return author;
	}

	final void setAuthor(String value)
	{
		author = value;
	}

	/**
	 * The presence provider, as ValueConverter parses and writes w15:providerId.
	 */
	final int getRevisionType()
	{
		return revisionType;
	}

	final void setRevisionType(int value)
	{
		revisionType = value;
	}

	/**
	 * The user id of the person; null when none was given.
	 */
	final String getEditor()
	{
		return editor;
	}

	final void setEditor(String value)
	{
		editor = value;
	}

	private String author;
	/**
	 * 0 until set.
	 */
	private int revisionType;
	private String editor;
}
