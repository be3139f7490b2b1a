/*
 * Base for form-control objects whose caption, value and enabled state are read from a property
 * map with defaults. Subclasses supply the control type through readType.
 */
package com.drarorel.tika.asp.words;

public abstract class Forms2OleControl extends OleControl
{
	public String getCaption()
	{
		return (String) data.getValueOrDefault(field_Caption);
	}

	public String getValue()
	{
		return (String) data.getValueOrDefault(field_Value);
	}

	public boolean getEnabled() { return hasEnabledFlag(2); }

	public Forms2OleControlCollection getChildNodes()
	{
		// Only an OleFormStorage has child controls; every other control returns null here.
		if (this instanceof OleFormStorage)
		{
			return ((OleFormStorage) this).getChildNodes();
		}
		return null;
	}

	public int getType() { return readType(); }

	abstract int readType();

	@Override
	public boolean isForms2OleControl() { return true; }

	private boolean hasEnabledFlag(int flag)
	{
		// Stored flags are a bit set; getEnabled tests the bit with value 2, so a stored 3 counts
		// as enabled and 1 does not.
		return (((Integer) data.getValueOrDefault(field_Enabled)).intValue() & flag) != 0;
	}

	DefaultPropertyMap data = new DefaultPropertyMap();

	private static final int field_Enabled = 31010;
	protected static final int field_Caption = 31015;
	private static final int field_Value = 31030;
}
