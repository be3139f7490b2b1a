/*
 * Holds underline and strikethrough states plus an underline color, and derives a new snapshot
 * from a property set's text-decoration and color declarations. No method here changes a state;
 * applyDecoration returns a new one. A state is 2 when the decoration lists that line, 1 after a
 * none reset, and 0 otherwise, and a 1 lasts only one derivation.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TextDecorationState
{
	private int underline;
	private Color2 color;
	private int strikethrough;

	TextDecorationState()
	{
	}

	private TextDecorationState(int underline, int strikethrough, Color2 color)
	{
		this.underline = underline;
		this.strikethrough = strikethrough;
		this.color = color;
	}


	/**
	 * For example, underline 1 with a line-through declaration yields underline 0, strikethrough 2
	 * and the color unchanged.
	 */
	final TextDecorationState applyDecoration(PropertySet properties, boolean reset0)
	{
		int underline = this.underline;
		int strikethrough = this.strikethrough;
		Color2 color = this.color;

		// A value of 1 set by "none" does not carry over into the next derived state.
		if (underline == 1)
		{
			underline = 0;
		}

		if (strikethrough == 1)
		{
			strikethrough = 0;
		}

		NoneValueList decoration = findDecoration(properties);
		if (decoration != null)
		{
			if (decoration.isNoneValue())
			{
				// A none value resets only when reset0 is true; otherwise the inherited states
				// stay, apart from 1s already cleared.
				if (reset0)
				{
					underline = strikethrough = 1;
					color = null;
				}
			}
			else
			{
				if (decoration.contains(CssValue.UNDERLINE))
				{
					underline = 2;

					ColorValue colorValue = findColor(properties);
					// Underline takes the color declaration's first term if it is a ColorValue,
					// else null, replacing any inherited color.
					color = colorValue != null ? colorValue.getColor() : null;
				}

				if (decoration.contains(CssValue.LINE_THROUGH))
				{
					strikethrough = 2;
				}
			}
		}

		return new TextDecorationState(underline, strikethrough, color);
	}

	final int getUnderline()
	{
		return underline;
	}

	final Color2 getColor()
	{
		return color;
	}

	final int getStrikethrough()
	{
		return strikethrough;
	}

	/**
	 * Returns null when text-decoration is absent or its value is not a NoneValueList.
	 */
	private static NoneValueList findDecoration(PropertySet properties)
	{
		CssDeclaration property;
		if ((property = properties.get("text-decoration")) == null)
		{
			return null;
		}

		NoneValueList decoration;
		if ((decoration = NodeUtils.cast(property.getValue(), NoneValueList.class)) != null)
		{
			return decoration;
		}

		return null;
	}

	private static ColorValue findColor(PropertySet properties)
	{
		CssDeclaration property;
		if ((property = properties.get("color")) == null)
		{
			return null;
		}

		ColorValue colorValue;
		if ((colorValue = NodeUtils.cast(property.getValue().getFirstTerm(), ColorValue.class)) != null)
		{
			return colorValue;
		}

		return null;
	}
}
