/*
 * Node replacer that ignores the keep-level flag and listener, copies the source's inline
 * formatting into the replacement, drops every matching source property, and returns the
 * replacement. Matching is widened to item 130 and to default values of items 230 and 240.
 */
package tika.words;

final class StyleMerger2 extends StyleCopier implements NodeReplacer
{
	StyleMerger2(int styleId, StyleCollection styleCollection)
	{
		super(styleId, styleCollection);
	}

	@Override
	public final Node replaceNode(Node source, Node replacement, boolean keepLevel, NodeListener listener) throws Exception
	{
		return copyNode(source, replacement);
	}

	@Override
	protected final void mergeInlines(Inline source, Inline target)
	{
		applyMatches(source, target);
	}

	@Override
	protected final boolean matchesProperty(int itemId, Object value, Inline inline)
	{
		return isPropertyTypeMarker(itemId) || super.matchesProperty(itemId, value, inline) || isDefaultMatch(itemId, value);
	}

	private static boolean isPropertyTypeMarker(int itemId)
	{
		return itemId == 130;
	}
}
