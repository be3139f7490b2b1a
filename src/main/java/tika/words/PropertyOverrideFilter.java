/*
 * Writes a property into the destination only when the destination lacks it, with a special case
 * for item 1160 when the source properties don't set it.
 */
package tika.words;

final class PropertyOverrideFilter implements CellWriter3
{
	PropertyOverrideFilter(FrameProperties sourceProps, FrameProperties fallbackProps)
	{
		this.sourceProps = sourceProps;
		this.fallbackProps = fallbackProps;
	}

	@Override
	public final void assign(PropertyCollection destCollection, int itemId, Object value)
	{
		if(destCollection.hasKey(itemId))
			return;
		// In that case, if the fallback value is 720 the item is left unset; otherwise 720 is
		// written in place of the given value.
		if(itemId == 1160 && !sourceProps.hasKey(itemId))
		{
			boolean flag = ((Integer)fallbackProps.fetchAttr(1160)).intValue() == 720;
			if(flag)
			{
				destCollection.remove(itemId);
				return;
			}
			else
				value = Integer.valueOf(720);
		}
		destCollection.set(itemId, value);
	}

	private FrameProperties sourceProps;
	private FrameProperties fallbackProps;
}
