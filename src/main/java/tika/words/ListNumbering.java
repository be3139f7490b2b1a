package tika.words;

import tika.words.internal.MessageFormatter;

/**
 * Holds a list item's label parts, their style and rendered text, plus the level index and
 * neighbouring items it is linked to.
 */
final class ListNumbering
{
	final int getLevelIndex()
	{
		return this.levelIndex;
	}

	final void setLevelIndex(int value)
	{
		this.levelIndex = value;
	}

	final TxtParagraph getParentItem()
	{
		return this.parentItem;
	}

	final void setParentItem(TxtParagraph value)
	{
		this.parentItem = value;
	}

	final TxtParagraph getNextItem()
	{
		return this.nextItem;
	}

	final void setNextItem(TxtParagraph value)
	{
		this.nextItem = value;
	}

	final ListNumberingFormat getNumberingStyle()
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
		if (this.numberingStyle.isBulleted())
		{
			return 0;
		}
		return this.numbers.length - 1;
	}

	final boolean isSubLevelOf(ListNumbering parent)
	{
		// Applies only when both sides share the same continuous style instance and this last
		// label is valid. This needs exactly one extra part and an equal prefix, so ["2","3"] is a
		// sub-level of ["2"].
		if (this.numberingStyle.isContinuous()
			&& this.numberingStyle == parent.numberingStyle && this.numberingStyle.isValidLabel(this.getLastNumber()))
		{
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

	final boolean isSameLevel(ListNumbering other)
	{
		if (this.numberingStyle != other.numberingStyle)
		{
			return false;
		}
		if (this.numberingStyle.isBulleted())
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
		return MessageFormatter.areEqual(this.numberingStyle.normalizeLabel(this.getLastNumber()), other.getLastNumber());
	}

	final boolean isSingleLevel()
	{
		// Bulleted styles always count as single-level. Numbered ones need exactly one valid
		// label.
		if (!this.numberingStyle.isBulleted() && (this.numbers.length != 1 || !this.numberingStyle.isValidLabel(this.numbers[0])))
		{
			return false;
		}
		return true;
	}

	ListNumbering(ListNumberingFormat numberingStyle, String numbers[], String numberingText)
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

	private ListNumberingFormat numberingStyle;
	private String numbers[];
	private String numberingText;
	private int levelIndex;
	private TxtParagraph nextItem;
	private TxtParagraph parentItem;
}
