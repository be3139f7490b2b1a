/*
 * Holds four values (type, level, text, extra) and defines value equality and hashing over them,
 * so two keys built from the same values match. equals first rules out null and identity, then
 * requires the exact same class before sameAs compares the fields. hashCode folds the same four
 * fields, so keys that are equal always hash alike.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class TokenKey
{
	/**
	 * Gives type 0, level 2, empty text and extra 0.
	 */
	public TokenKey()
	{
		this(0);
	}
	
	public TokenKey(int type)
	{
		// Defaults to level 2 with empty, non-null text.
		this(type, 2, "", 0);
	}
	
	public TokenKey(int type, int level, String text)
	{
		this(type, level, text, 0);
	}
	
	/**
	 * text is stored as given and may be null; sameAs and hashCode both accept null text.
	 */
	public TokenKey(int type, int level, String text, int extra)
	{
		this.type = type;
		this.level = level;
		this.text = text;
		this.extra = extra;
	}
	
	/**
	 * other is dereferenced without a check, so callers pass a non-null key; equals does this
	 * after its null test.
	 */
	protected final boolean sameAs(TokenKey other)
	{
		// Text is compared through MessageFormatter.areEqual, so two null texts are equal.
		return (type == other.type
			&& level == other.level
			&& MessageFormatter.areEqual(text, other.text)
			&& extra == other.extra);
	}
	
	@Override
	public final boolean equals(Object obj)
	{
		// The null test comes first so the getClass call below never runs on null.
		if (NodeUtils.areSame(null, obj)) return false;
		if (NodeUtils.areSame(this, obj)) return true;
		// Exact class match, so subclass instances are never equal.
		if (obj.getClass() != getClass()) return false;
		
		return sameAs((TokenKey)obj);
	}
	
	@Override
	public final int hashCode()
	{
		// Fields are folded as (h * 397) ^ field, wrapping on overflow; e.g. type 1 and level 2
		// give 397 ^ 2 = 399, and null text adds 0.
		int incrementedTotal = type;
		incrementedTotal = incrementedTotal * 397 ^ level;
		incrementedTotal = incrementedTotal * 397 ^ ((text != null) ? text.hashCode() : 0);
		incrementedTotal = incrementedTotal * 397 ^ extra;
		return incrementedTotal;
	}
	
	final int getType() { return type; }
	
	/**
	 * getScope returns level, getScopeName returns text and getModifier returns extra.
	 */
	final int getScope() { return level; }
	
	final String getScopeName() { return text; }
	
	final int getModifier() { return extra; }
	
	private int type;
	private int level;
	private String text;
	private int extra;
}
