/*
 * Represents styled text as an array of per-character units, each a StyledChar holding a char and
 * its RunAttrCollection. No method changes the units array once the text is built; replacement,
 * case change, trimming and style removal each copy units into a TextBuilder and return a fresh
 * text. The plain string and the list of style runs are computed on first request and then cached
 * in fields.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.CharCursor;
import com.drarorel.tika.asp.words.internal.CharSequenceView;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import java.util.ArrayList;
import java.util.Iterator;

final class ImmutableText implements CharSequenceView
{
	/**
	 * Returns null for a null value; otherwise every char of value gets the same style object.
	 */
	static ImmutableText of(String value, RunAttrCollection style)
	{
		if (value == null)
		{
			return null;
		}

		TextBuilder tb = new TextBuilder(value.length());
		tb.appendStringWithStyle(value, style);
		return tb.toText();
	}

	static ImmutableText ofPlain(String value)
	{
		return ImmutableText.of(value, new RunAttrCollection());
	}

	/**
	 * Shared text with no units, returned by trimmed when nothing but whitespace remains.
	 */
	static ImmutableText EMPTY = new ImmutableText();

	private CharCursor[] units;
	private String cachedString;
	private ArrayList<StyledTextRun> runs;

	/**
	 * The list is copied into a new array, so later changes to a TextBuilder's list do not reach
	 * this text.
	 */
	ImmutableText(ArrayList<CharCursor> units)
	{
		this.units = units.toArray(new CharCursor[0]);
	}

	private ImmutableText(StyledChar... units)
	{
		this.units = new StyledChar[0];
		System.arraycopy(units, 0, this.units, 0, 0);
	}

	@Override
	public final CharCursor getCharNode(int index)
	{
		return this.getUnit(index);
	}

	final StyledChar getUnit(int index)
	{
		return (StyledChar)this.units[index];
	}

	/**
	 * Searches the cached plain string, whose char indexes match unit indexes one to one.
	 */
	@Override
	public final int indexOf(String value)
	{
		return this.toText().indexOf(value);
	}

	public final int indexOfFrom(String value, int startIndex)
	{
		return this.toText().indexOf(value, startIndex);
	}

	final ImmutableText subText(int startIndex, int length)
	{
		return new ImmutableText(NodeUtils.getRange(NodeUtils.toList(this.units), startIndex, length));
	}

	@Override
	public final CharSequenceView replace(String oldValue, String newValue)
	{
		return this.replaceAllText(oldValue, newValue);
	}

	final ImmutableText replaceAllText(String oldValue, String newValue)
	{
		TextBuilder tb = new TextBuilder(this);
		tb.replaceAll(oldValue, newValue);
		return tb.toText();
	}

	/**
	 * Converts the end index to a length: substring(2, 5) takes three units starting at index 2.
	 */
	@Override
	public final CharSequenceView substring(int lo, int hi)
	{
		return this.subText(lo, hi - lo);
	}

	/**
	 * Each unit's getNext gives its uppercase copy with the same style; toLowerCase below uses
	 * getPrevious for the lowercase copy.
	 */
	final ImmutableText toUpperCase()
	{
		TextBuilder tb = new TextBuilder(this.units.length);

		for (CharCursor unit : this.units)
		{
			tb.appendUnit((StyledChar)unit.getNext());
		}

		return tb.toText();
	}

	final ImmutableText toLowerCase()
	{
		TextBuilder tb = new TextBuilder(this.units.length);

		for (CharCursor unit : this.units)
		{
			tb.appendUnit((StyledChar)unit.getPrevious());
		}

		return tb.toText();
	}

	@Override
	public final String toText()
	{
		if (this.cachedString == null)
		{
			StringBuilder sb = new StringBuilder(this.units.length);

			for (CharCursor unit : this.units)
			{
				sb.append(unit.getChar());
			}

			this.cachedString = sb.toString();
		}

		return this.cachedString;
	}

	/**
	 * Whitespace is tested with StringUtil2.isWhitespace. For units "  ab " first is 2 and last is
	 * 3, so the result holds "ab" made of the original unit objects and their styles.
	 */
	final ImmutableText trimmed()
	{
		if (this.units.length == 0)
		{
			return this;
		}

		int first = -1;
		int last = -1;

		for (int i = 0; i < this.units.length; i++)
		{
			if (!StringUtil2.isWhitespace(this.getUnit(i).getCharacter()))
			{
				last = i;
				if (first == -1)
				{
					first = i;
				}
			}
		}

		if (first == -1)
		{
			return ImmutableText.EMPTY;
		}

		TextBuilder tb = new TextBuilder();

		for (int i = first; i <= last; i++)
		{
			tb.appendUnit(this.getUnit(i));
		}

		return tb.toText();
	}

	final ImmutableText withoutStyles(int... styleProperties)
	{
		TextBuilder tb = new TextBuilder();

		for (CharCursor unit : this)
		{
			StyledChar sourceUnit = (StyledChar)unit;
			// The style is deep-cloned before removal, so the source unit's style is left
			// untouched.
			RunAttrCollection style = (RunAttrCollection)sourceUnit.getStyle().deepClone();

			// Every given property is removed.
			for (int i = 0; i < styleProperties.length; i++)
			{
				style.remove(styleProperties[i]);
			}

			tb.appendCharWithStyle(sourceUnit.getCharacter(), style);
		}

		return tb.toText();
	}

	/**
	 * The run list is cached, but a new array is returned on each call. With no units the loop
	 * never runs and a single run with empty text and a null style is produced.
	 */
	final StyledTextRun[] getRuns()
	{
		if (this.runs == null)
		{
			this.runs = new ArrayList<StyledTextRun>();

			StringBuilder sb = new StringBuilder();
			RunAttrCollection style = null;

			for (CharCursor unit : this.units)
			{
				StyledChar sourceUnit = (StyledChar)unit;

				// A run closes when the style changes, compared with AttrCollection.attrsEqualExcept rather
				// than by reference. Chars "aab" styled S, S, T give runs "aa"/S and "b"/T.
				if (style != null && !AttrCollection.attrsEqualExcept(style, sourceUnit.getStyle(), null))
				{
					NodeUtils.add(this.runs, new StyledTextRun(sb.toString(), style));
					sb.setLength(0);
				}

				style = sourceUnit.getStyle();
				sb.append(sourceUnit.getCharacter());
			}

			NodeUtils.add(this.runs, new StyledTextRun(sb.toString(), style));
		}

		return this.runs.toArray(new StyledTextRun[0]);
	}

	@Override
	public final int getLength()
	{
		return this.units.length;
	}

	@Override
	public final Iterator<CharCursor> iterator()
	{
		return ArrayUtil.iterator(this.units);
	}
}
