/*
 * Exposes a section's footnote settings as typed properties; each getter and setter reads or
 * writes one numbered attribute on the parent SectionAttributeSink, so no value is held here.
 * getLocation and setLocation are aliases for the position property.
 */
package tika.words;

/** 
 Represents footnote numbering and position options for a section.
 
*/
public final class FootnoteOptions implements ListLevelFormat2
{
	FootnoteOptions(SectionAttributeSink parent)
	{
		this.parent = parent;
	}

	private SectionAttributeSink parent;
	private Object fetchAttr(int keyid)
	{
		return parent.fetchSectionAttr(keyid);
	}
	private void storeAttr(int keyid, Object val)
	{
		parent.setSectionAttr(keyid, val);
	}

	public final int getPosition()
	{
		// If fetchSectionAttr returns null, unboxing throws NullPointerException; every getter
		// below uses the same cast.
		return ((Integer)(fetchAttr(2500))).intValue();
	}
	public final void setPosition(int value)
	{
		// The int is autoboxed to Integer, matching the cast the getters apply.
		storeAttr(2500, value);
	}

	@Override
	public final int getRestartRule()
	{
		return ((Integer)(fetchAttr(2510))).intValue();
	}
	@Override
	public final void setRestartRule(int value)
	{
		storeAttr(2510, value);
	}

	@Override
	public final int getStartNumber()
	{
		return ((Integer)(fetchAttr(2520))).intValue();
	}
	@Override
	public final void setStartNumber(int value)
	{
		storeAttr(2520, value);
	}

	@Override
	public final int getNumberStyle()
	{
		return ((Integer)(fetchAttr(2530))).intValue();
	}
	
	@Override
	public final void setNumberStyle(int value)
	{
		storeAttr(2530, value);
	}

	public final int getColumns()
	{
		return ((Integer)(fetchAttr(2540))).intValue();
	}
	public final void setColumns(int value)
	{
		storeAttr(2540, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final int getLocation()
	{
		// Same attribute as getPosition.
		return getPosition();
	}
	
	@Override
	@ReservedForInternalUse
	@Deprecated
	public final void setLocation(int value)
	{
		setPosition(value);
	}
	

}
