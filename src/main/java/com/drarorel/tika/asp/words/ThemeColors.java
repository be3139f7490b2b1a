/*
 * Stores sixteen theme color slots as DmlColor entries and exposes twelve named ones as AWT
 * colors. Getters read through getColorAt, where indices 12 to 15 alias 0 to 3. They resolve the
 * entry against the owning ColorContext and fall back to a default color for an empty slot.
 * Setters store a hex color spec, set the modified flag and call the owner's onChange so that the
 * owner can react.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorDefaults;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.awt.Color;

public class ThemeColors implements Cloneable
{
	public Color getAccent1()
	{
		return getColorValue(4);
	}

	public void setAccent1(Color value)
	{
		setColorValue(4, value);
	}

	public Color getAccent2()
	{
		return getColorValue(5);
	}

	public void setAccent2(Color value)
	{
		setColorValue(5, value);
	}

	public Color getAccent3()
	{
		return getColorValue(6);
	}

	public void setAccent3(Color value)
	{
		setColorValue(6, value);
	}

	public Color getAccent4()
	{
		return getColorValue(7);
	}

	public void setAccent4(Color value)
	{
		setColorValue(7, value);
	}

	public Color getAccent5()
	{
		return getColorValue(8);
	}

	public void setAccent5(Color value)
	{
		setColorValue(8, value);
	}

	public Color getAccent6()
	{
		return getColorValue(9);
	}

	public void setAccent6(Color value)
	{
		setColorValue(9, value);
	}

	public Color getDark1()
	{
		return getColorValue(0);
	}

	public void setDark1(Color value)
	{
		setColorValue(0, value);
	}

	public Color getDark2()
	{
		return getColorValue(2);
	}

	public void setDark2(Color value)
	{
		setColorValue(2, value);
	}

	public Color getFollowedHyperlink()
	{
		return getColorValue(11);
	}

	public void setFollowedHyperlink(Color value)
	{
		setColorValue(11, value);
	}

	public Color getHyperlink()
	{
		return getColorValue(10);
	}

	public void setHyperlink(Color value)
	{
		setColorValue(10, value);
	}

	public Color getLight1()
	{
		return getColorValue(1);
	}

	public void setLight1(Color value)
	{
		setColorValue(1, value);
	}

	public Color getLight2()
	{
		return getColorValue(3);
	}

	public void setLight2(Color value)
	{
		setColorValue(3, value);
	}

	ThemeColors(ColorContext owner)
	{
		this.owner = owner;
	}

	/**
	 * The clone would share the slot array, so a new array is filled with copies of each non-null
	 * slot. The owner and the modified flag carry over, and Theme.copy resets the owner
	 * afterwards.
	 */
	final ThemeColors copy()
	{
		ThemeColors colors = (ThemeColors)memberwiseClone();
		colors.colorValues = new DmlColor[colorCount];

		for (int i = 0; i < colorCount; i++)
			if (colorValues[i] != null)
				colors.colorValues[i] = colorValues[i].copy();

		return colors;
	}

	final void setOwner(ColorContext value)
	{
		owner = value;
	}

	/**
	 * Writes the raw index without the 12 to 15 aliasing that getColorAt applies. It does not set
	 * modified or notify the owner.
	 */
	final void setColor(DmlColor pColor, int index)
	{
		colorValues[index] = pColor;
	}

	final DmlColor getColorAt(int index)
	{
		int colIndex = mapColorIndex(index);
		return colorValues[colIndex];
	}

	final DmlColor getColorByName(String pColorName)
	{
		return getColorAt(ColorSlot.parseColorIndex(pColorName));
	}

	final String getName()
	{
		// A null name is reported, and stored, as an empty string.
		if (name == null)
			name = "";

		return name;
	}

	final void setName(String value)
	{
		name = value;
	}

	/**
	 * Maps the indices 12 to 15 onto the dark and light slots they share storage with.
	 */
	private static int mapColorIndex(int index)
	{
		// Example: getColorAt(13) reads slot 2, the same entry as getDark2.
		switch (index)
		{
			case 12:
				return 0;
			case 13:
				return 2;
			case 14:
				return 1;
			case 15:
				return 3;
			default:
				return index;
		}
	}

	private Color getColorValue(int index)
	{
		DmlColor color = getColorAt(index);
		if (color == null)
			return ColorDefaults.DEFAULT_COLOR;

		// A non-empty slot is resolved against the owner before it is converted to an AWT color.
		return color.resolve(owner, null).toColor();
	}

	private void setColorValue(int index, Color value)
	{
		// Two hex digits per channel, with alpha dropped; for example, red 255, green 0 and blue
		// 16 give ff0010. The index is stored without the 12 to 15 mapping, so the public setters
		// pass 0 to 11.
		String hexColor = MessageFormatter.format("{0:x2}{1:x2}{2:x2}",
				(value.getRed() & 0xFF),
				(value.getGreen() & 0xFF),
				(value.getBlue() & 0xFF));

		colorValues[index] = new HexColorSpec(hexColor);
		modified = true;
		owner.onChange();
	}

	final boolean isModified()
	{
		return modified;
	}

	private boolean modified;
	private DmlColor[] colorValues = new DmlColor[colorCount];
	private String name;
	private ColorContext owner;

	private static int colorCount = 16;

	/**
     * Creates a shallow copy of this instance.
     */
    protected Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
