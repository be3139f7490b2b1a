/*
 * Exposes one int level through getLevel_IMarkupNode.
 */
package tika.words;

interface LevelAware
{
	public abstract int getLevel_IMarkupNode();
}
