/*
 * A trie node holding replacement text and an unused flag. The flag starts true and, once markUsed
 * clears it, stays false.
 */
package tika.words;

final class TrieNode
{
	final String getValue()
	{
		return value;
	}
	final void setValue(String value)
	{
		this.value = value;
	}
	final boolean isUnused()
	{
		return unused;
	}
	final void markUsed(boolean u)
	{
		unused = false;
	}
	private String value;
	private boolean unused;
	{
		value = "";
		unused = true;
	}
}
