/*
 * An XmlNode that answers six boolean questions about block, inline and top-level placement.
 */
package tika.words;

interface FlagHolder extends XmlNode
{
	public abstract boolean hasSingleBlockChild();
	public abstract boolean isLeadingBlock();
	public abstract boolean isTrailingBlock();
	public abstract boolean isBlockChild();
	public abstract boolean hasInlineFlow();
	public abstract boolean isTopLevel();
}
