/*
 * Rewrites a namespace string through OoxmlNamespaces, to its transitional form when constructed
 * with true and to its strict form otherwise.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringTransform;

final class NamespaceTransform implements StringTransform
{
	private boolean lowerCase;

	NamespaceTransform(boolean lowerCase)
	{
		this.lowerCase = lowerCase;
	}

	@Override
	public final String apply(String value)
	{
		if (lowerCase)
			return OoxmlNamespaces.toTransitional(value);
		return OoxmlNamespaces.toStrict(value);
	}
}
