/*
 * Base for strategies that score text against keys; matchesText returns false unless both text and
 * key pass StringUtil.isNotEmpty.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

abstract class MatchStrategy
{
	public abstract int matchScore(String text);

	abstract MatchStrategy copy();

	// #region Protected

	protected static boolean matchesText(String text, String key)
	{
		if (!StringUtil.isNotEmpty(text)) return false;
		if (!StringUtil.isNotEmpty(key)) return false;
		return MessageFormatter.matches(text, key);
	}

	// #endregion
}
