/*
 * Holds a theme's name and four ordered lists: background fills, fills, line styles and effect
 * styles. Each add method appends to the end of its list and returns the new item's index. Each
 * get method returns a new empty object when its list is empty and clamps indexes past the end to
 * the last item. deepCopy gives the copy its own lists.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class ThemeFormatScheme implements Cloneable
{
	final ThemeFormatScheme deepCopy()
	{
		// The shallow clone shares the name; the four lists are then replaced so that adding to
		// the copy leaves this scheme's lists alone.
		ThemeFormatScheme clone = (ThemeFormatScheme) memberwiseClone();
		clone.backgroundFillStyles = new ArrayList<FormatSource>();
		for (FormatSource item : this.backgroundFillStyles)
		{
			// Each fill is duplicated, so changing a fill in the copy does not touch the original.
			CollectionUtil.addItem(clone.backgroundFillStyles, item.duplicate());
		}

		clone.fillStyles = new ArrayList<FormatSource>();
		for (FormatSource item : this.fillStyles)
		{
			CollectionUtil.addItem(clone.fillStyles, item.duplicate());
		}

		clone.lineStyles = new ArrayList<LineFormat>();
		for (LineFormat lineFormat : this.lineStyles)
		{
			CollectionUtil.addItem(clone.lineStyles, lineFormat.copy());
		}

		// Effect styles go through CollectionUtil.copyList instead of a per-item copy loop.
		clone.effectStyles = CollectionUtil.copyList(this.effectStyles);

		return clone;
	}

	final FormatSource getBackgroundFillStyle(int index)
	{
		// No background fill styles
		if (this.backgroundFillStyles.size() == 0) return new EmptyShading();

		// A requested style is out of range, return the last one
		if (index >= this.backgroundFillStyles.size()) index = this.backgroundFillStyles.size() - 1;

		// Example: with 3 styles, index 5 becomes 2. Negative indexes are not clamped and make get
		// throw IndexOutOfBoundsException.
		return this.backgroundFillStyles.get(index);
	}

	final int addBackgroundFillStyle(FormatSource fillStyle)
	{
		CollectionUtil.addItem(this.backgroundFillStyles, fillStyle);
		// The first add returns 0 and the next returns 1; that index is what the get method
		// expects.
		return this.backgroundFillStyles.size() - 1;
	}

	final FormatSource getFillStyle(int index)
	{
		// No fill styles
		if (this.fillStyles.size() == 0) return new EmptyShading();

		// A requested style is out of range, return the last one
		if (index >= this.fillStyles.size()) index = this.fillStyles.size() - 1;

		return this.fillStyles.get(index);
	}

	final int addFillStyle(FormatSource fillStyle)
	{
		CollectionUtil.addItem(this.fillStyles, fillStyle);
		return this.fillStyles.size() - 1;
	}

	final LineFormat getLineStyle(int index)
	{
		// No line styles
		if (this.lineStyles.size() == 0) return new LineFormat();

		// A requested style is out of range, return the last one
		if (index >= this.lineStyles.size()) index = this.lineStyles.size() - 1;

		return this.lineStyles.get(index);
	}

	final int addLineStyle(LineFormat lineStyle)
	{
		CollectionUtil.addItem(this.lineStyles, lineStyle);
		return this.lineStyles.size() - 1;
	}

	final StyleBundle getEffectStyle(int index)
	{
		// No effect styles
		if (this.effectStyles.size() == 0) return new StyleBundle();

		// A requested style is out of range, return the last one
		if (index >= this.effectStyles.size()) index = this.effectStyles.size() - 1;

		return this.effectStyles.get(index);
	}

	final int addEffectStyle(StyleBundle lineStyle)
	{
		CollectionUtil.addItem(this.effectStyles, lineStyle);
		return this.effectStyles.size() - 1;
	}

	final String getName()
	{
		return this.name;
	}

	final void setName(String value)
	{
		this.name = value;
	}

	final int getBackgroundFillStyleCount()
	{
		return this.backgroundFillStyles.size();
	}

	final int getFillStyleCount()
	{
		return this.fillStyles.size();
	}

	final int getLineStyleCount()
	{
		return this.lineStyles.size();
	}

	final int getEffectStyleCount()
	{
		return this.effectStyles.size();
	}

	/**
	 * The lists start empty and are never null, so the size checks in the getters are enough.
	 */
	private ArrayList<FormatSource> backgroundFillStyles = new ArrayList<FormatSource>();
	private ArrayList<FormatSource> fillStyles = new ArrayList<FormatSource>();
	private ArrayList<LineFormat> lineStyles = new ArrayList<LineFormat>();
	private ArrayList<StyleBundle> effectStyles = new ArrayList<StyleBundle>();

	private String name;

	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Object.clone only throws when Cloneable is missing, and it is implemented here; the
			// checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
