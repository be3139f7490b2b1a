/*
 * Describes one list item's label: its style, the label split into parts such as ["2","3"], and
 * the full text. The comparison methods work on the parts. isNextLevelOf checks for an item one
 * part deeper with the same prefix, isSameListAs checks equal depth and prefix, and
 * isSingleLevelBullet checks for a one-part label. The level number and the parent and next links
 * are plain fields set by callers.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Holds a list item's label parts, their style and rendered text, plus the level index and
 * neighbouring items it is linked to.
 */
final class NumberingLevel
{
	final int getLevelNumber()
	{
		return this.levelNumber;
	}

	final void setLevelNumber(int value)
	{
		this.levelNumber = value;
	}

	final TxtParagraph getParent()
	{
		return this.parentItem;
	}

	final void setParent(TxtParagraph value)
	{
		this.parentItem = value;
	}

	final TxtParagraph getNext()
	{
		return this.nextItem;
	}

	final void setNext(TxtParagraph value)
	{
		this.nextItem = value;
	}

	final ListPattern getNumberingStyle()
	{
		return this.numberingStyle;
	}

	final String getText()
	{
		return this.numberingText;
	}

	final int getListLevelNumber()
	{
		// Bulleted items report level 0. Numbered ones report one less than the part count, so
		// ["2","1"] gives 1.
		if (this.numberingStyle.isNumbered())
		{
			return 0;
		}
		return this.numbers.length - 1;
	}

	final boolean isNextLevelOf(NumberingLevel parent)
	{
		// Applies only when both sides share the same continuous style instance and this last
		// label is valid. This needs exactly one extra part and an equal prefix, so ["2","3"] is a
		// sub-level of ["2"].
		if (this.numberingStyle.isMultiLevel()
			&& this.numberingStyle == parent.numberingStyle && this.numberingStyle.matches(this.getLastNumber()))
		{
			// Trace: this ["2","3"] against parent ["2"] passes the length test (2 - 1 = 1), then
			// part 0 "2" equals "2", so the result is true. ["2","3"] against ["1"] fails on part
			// 0.
			if (this.numbers.length - 1 != parent.numbers.length)
			{
				return false;
			}
			for (int i = 0; i < this.numbers.length - 1; i++)
			{
				if (!MessageFormatter.areEqual(this.numbers[i], parent.numbers[i]))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	final boolean isSameListAs(NumberingLevel other)
	{
		if (this.numberingStyle != other.numberingStyle)
		{
			return false;
		}
		// For a style whose isNumbered() is true, the same style instance is enough, and the parts
		// are not compared.
		if (this.numberingStyle.isNumbered())
		{
			return true;
		}
		if (this.numbers.length != other.numbers.length)
		{
			return false;
		}
		for (int i = 0; i < this.numbers.length - 1; i++)
		{
			if (!MessageFormatter.areEqual(this.numbers[i], other.numbers[i]))
			{
				return false;
			}
		}
		// Only this side's last label is normalized before comparing with the other's raw last
		// label.
		return MessageFormatter.areEqual(this.numberingStyle.extractText(this.getLastNumber()), other.getLastNumber());
	}

	final boolean isSingleLevelBullet()
	{
		// Bulleted styles always count as single-level. Numbered ones need exactly one valid
		// label.
		if (!this.numberingStyle.isNumbered() && (this.numbers.length != 1 || !this.numberingStyle.matches(this.numbers[0])))
		{
			return false;
		}
		return true;
	}

	NumberingLevel(ListPattern numberingStyle, String numbers[], String numberingText)
	{
		if (numberingStyle == null)
		{
			throw new NullPointerException("numberingStyle");
		}
		if (numbers == null)
		{
			throw new NullPointerException("numbers");
		}
		if (numberingText == null)
		{
			throw new NullPointerException("numberingText");
		}
		this.numberingStyle = numberingStyle;
		// The array is stored as given, not copied.
		this.numbers = numbers;
		this.numberingText = numberingText;
	}

	private String getLastNumber()
	{
		// Throws ArrayIndexOutOfBoundsException when the array is empty.
		return this.numbers[this.numbers.length - 1];
	}

	private ListPattern numberingStyle;
	private String numbers[];
	private String numberingText;
	private int levelNumber;
	private TxtParagraph nextItem;
	private TxtParagraph parentItem;
}
