/*
 * Base for copying inline formatting from a source node onto a target. The target's run properties
 * are cleared, then the subclass's mergeInlines acts on them. applyMatches removes from the target
 * each source property id that counts as matching. A property matches if it is a skip id, if its
 * value equals the inline's resolved value, or if it is a boolean the inline's style or this
 * copier's style also sets.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

abstract class StyleCopier
{
	/**
	 * The style may be null; matchesStyleValue treats that as no match.
	 */
	protected StyleCopier(int styleId, StyleCollection styleCollection)
	{
		style = styleCollection.getByIdentifier(styleId, true);
	}

	protected abstract void mergeInlines(Inline source, Inline target) throws Exception;

	/**
	 * When both nodes are inlines they are copied directly. Otherwise only type-28 nodes are
	 * descended, pairing source and target descendants in walk order until either side runs out.
	 * The target is returned in every case.
	 */
	protected final Node copyNode(Node source, Node target) throws Exception
	{
		if(copyInline(source, target))
		{
			return target;
		}
		if(source.getNodeType() != 28)
		{
			return target;
		}
		NodeIterator iter1 = (NodeIterator)new NodeRange2(source, source).iterator();
		NodeIterator iter2 = (NodeIterator)new NodeRange2(target, target).iterator();
		while(iter1.advance(true, true) && iter2.advance(true, true))
		{
			copyInline(iter1.getCurrentNode(), iter2.getCurrentNode());
		}
		return target;
	}

	private boolean copyInline(Node source, Node target) throws Exception
	{
		Inline sourceInline = CollectionUtil.castOrNull(source, Inline.class);
		Inline targetInline = CollectionUtil.castOrNull(target, Inline.class);
		if(sourceInline == null || targetInline == null)
		{
			return false;
		}
		resetInline(targetInline);
		mergeInlines(sourceInline, targetInline);
		return true;
	}

	private static void resetInline(Inline inline)
	{
		inline.getRunPr().clearAttributes();
		inline.getRunPr().remove(14);
	}

	protected final void applyMatches(Inline source, Inline target)
	{
		int matchedIds[] = collectMatches(source);
		removeIndices(target.getRunPr(), matchedIds);
	}

	private int[] collectMatches(Inline inline)
	{
		RunProperties2 runPr = inline.getRunPr();
		// The result lines up with key positions; a slot that doesn't match holds -1 so
		// removeIndices skips it. Keys [50, 300] where only 50 matches give [50, -1].
		int result[] = new int[runPr.getCount()];
		for(int i = 0; i < runPr.getCount(); i++)
		{
			int itemId = runPr.getKeyAt(i);
			result[i] = matchesProperty(itemId, runPr.getDirectValue(itemId), inline) ? itemId : -1;
		}

		return result;
	}

	protected boolean matchesProperty(int itemId, Object value, Inline inline)
	{
		// Checked in order and short-circuited, so a skip id never reaches the value comparisons.
		return isSkipProperty(itemId) || matchesCharProperty(itemId, value, inline) || matchesStyleProperty(itemId, value, inline);
	}

	protected static boolean isDefaultMatch(int itemId, Object value)
	{
		switch(itemId)
		{
		case 230: 
		case 240: 
			return isDefaultValue(value);
			
			
		case 235: 
		case 270: 
			return false;
		}
		return false;
	}

	private static boolean isDefaultValue(Object value)
	{
		FontReference fontReference = CollectionUtil.castOrNull(value, tika.words.FontReference.class);
		if(fontReference == null)
			return false;
		if(!fontReference.isThemeFont())
			return false;
		else
			return fontReference.getThemeIndex() == 131076;
	}

	protected static boolean isSkipProperty(int itemId)
	{
		return itemId == 190 || itemId == 350 || itemId == 50;
	}

	private static boolean matchesCharProperty(int itemId, Object value, Inline inline)
	{
		return CollectionUtil.objectsEqual(value, NodeUtils.resolveAttr(inline, itemId));
	}

	private boolean matchesStyleProperty(int itemId, Object value, Inline inline)
	{
		// Only BoolEx values take part. A TRUE in the inline's resolved style matches; otherwise
		// the copier's style value is compared with the inline font's value.
		if(!(value instanceof BoolEx))
			return false;
		boolean matchesInline = ((BoolEx)NodeUtils.resolveStyle(inline).getAttr(itemId, false)) == BoolEx.TRUE;
		return matchesInline || matchesStyleValue(itemId, inline);
	}

	protected final boolean matchesStyleValue(int itemId, Inline inline)
	{
		if(style == null)
			return false;
		// equals is called on the inline font's value, so that value must be non-null.
		Object styleValue = style.getAttr(itemId, true);
		Object inlineValue = inline.getFont().fetchAttr(itemId);
		return inlineValue.equals(styleValue);
	}

	private static void removeIndices(PropertyCollection collection, int indices[])
	{
		int aint[] = indices;
		for(int i = 0; i < aint.length; i++)
		{
			int index = aint[i];
			if(index != -1)
				collection.remove(index);
		}

	}

	protected final Style getStyle()
	{
		return style;
	}

	private Style style;
}
