/*
 * Mutable counterpart of ImmutableText: keeps an ArrayList of StyledChar units and implements
 * TextBuffer by casting each incoming CharCursor to StyledChar. Appends and inserts take their
 * style from a source unit through styleOf, falling back to a fresh empty RunAttrCollection when
 * that unit is null, and toText snapshots the list into a new ImmutableText.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharCursor;
import com.drarorel.tika.asp.words.internal.CharSequenceView;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.TextBuffer;
import java.util.ArrayList;

final class TextBuilder implements TextBuffer
{
	private ArrayList<CharCursor> units;

	TextBuilder()
	{
		this(0);
	}

	TextBuilder(ImmutableText text)
	{
		this();
		this.appendAll(text);
	}

	TextBuilder(int capacity)
	{
		this.units = new ArrayList<CharCursor>(capacity);
	}

	@Override
	public final int getLength()
	{
		return this.units.size();
	}

	/**
	 * Shrinking removes units from the end; growing pads with the shared StyledChar.NULL_CHAR, so
	 * every padded position holds the same object.
	 */
	@Override
	public final void setLength(int value)
	{
		if (this.units.size() == value)
		{
			return;
		}
		if (this.units.size() > value)
		{
			NodeUtils.removeRange(this.units, value, this.units.size() - value);
		}
		else
		{
			while (this.units.size() != value)
			{
				this.appendUnit(StyledChar.NULL_CHAR);
			}
		}
	}

	@Override
	public final CharCursor getCharNode(int index)
	{
		return this.getUnit(index);
	}

	final StyledChar getUnit(int index)
	{
		return (StyledChar)this.units.get(index);
	}

	final void setUnit(int index, StyledChar value)
	{
		this.units.set(index, value);
	}

	@Override
	public final CharSequenceView getView()
	{
		return this.toText();
	}

	//#region Appending

	@Override
	public final TextBuffer append(CharCursor node)
	{
		return this.appendUnit((StyledChar)node);
	}

	final TextBuilder appendUnit(StyledChar unit)
	{
		NodeUtils.add(this.units, unit);
		return this;
	}

	@Override
	public final TextBuffer appendChar(char value, CharCursor node)
	{
		return this.appendChar(value, (StyledChar)node);
	}

	/**
	 * Only the style is borrowed from sourceUnit; the char is value, and the style object is
	 * shared rather than copied.
	 */
	final TextBuilder appendChar(char value, StyledChar sourceUnit)
	{
		return this.appendCharWithStyle(value, TextBuilder.styleOf(sourceUnit));
	}

	@Override
	public final TextBuffer appendCharRepeated(char value, int repeat, CharCursor node)
	{
		// Repeats the given character.
		return this.appendRepeatedChar(value, repeat, (StyledChar)node);
	}

	/**
	 * One style lookup serves every repetition; a repeat of zero or less appends nothing.
	 */
	private TextBuilder appendRepeatedChar(char value, int repeat, StyledChar sourceUnit)
	{
		RunAttrCollection style = TextBuilder.styleOf(sourceUnit);

		for (int i = 0; i < repeat; i++)
		{
			this.appendCharWithStyle(value, style);
		}

		return this;
	}

	final TextBuilder appendAll(ImmutableText text)
	{
		for (CharCursor unit : text)
		{
			this.appendUnit((StyledChar)unit);
		}
		return this;
	}

	@Override
	public final TextBuffer appendString(String value, CharCursor node)
	{
		return this.appendString(value, (StyledChar)node);
	}

	private TextBuilder appendString(String value, StyledChar sourceUnit)
	{
		return this.appendStringWithStyle(value, TextBuilder.styleOf(sourceUnit));
	}

	//#endregion

	//#region Insert / Replace / Remove

	@Override
	public final TextBuffer insertChar(int index, char value, CharCursor node)
	{
		return this.insertChar(index, value, (StyledChar)node);
	}

	private TextBuilder insertChar(int index, char value, StyledChar sourceUnit)
	{
		this.units.add(index, new StyledChar(value, TextBuilder.styleOf(sourceUnit)));
		return this;
	}

	/**
	 * index is advanced after each add so the string keeps its order: inserting "xy" at 1 into
	 * "ab" gives "axyb".
	 */
	private TextBuilder insertString(int index, String value, StyledChar sourceUnit)
	{
		RunAttrCollection style = TextBuilder.styleOf(sourceUnit);

		for (int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			this.units.add(index++, new StyledChar(ch, style));
		}

		return this;
	}

	@Override
	public final TextBuffer replaceRange(int index, String value, int repeat, ArrayList<CharCursor> sources)
	{
		return this.insertRepeatedSources(index, value, repeat, sources);
	}

	/**
	 * Repetition i takes its style from sourceUnits[i]; when the list is null or shorter, a new
	 * empty style is used. For value "ab", repeat 3 and two sources, "ababab" is inserted at
	 * index, the last "ab" carrying a new empty style.
	 */
	private TextBuilder insertRepeatedSources(int index, String value, int repeat, ArrayList<CharCursor> sourceUnits)
	{
		for (int i = 0; i < repeat; i++)
		{
			StyledChar sourceUnit = sourceUnits != null && i < sourceUnits.size() ? (StyledChar)sourceUnits.get(i) : null;
			RunAttrCollection style = TextBuilder.styleOf(sourceUnit);

			for (int k = 0; k < value.length(); k++)
			{
				char ch = value.charAt(k);
				this.units.add(index++, new StyledChar(ch, style));
			}
		}

		return this;
	}

	@Override
	public final TextBuffer replaceText(String oldValue, String newValue)
	{
		return this.replaceAll(oldValue, newValue);
	}

	/**
	 * A null or empty oldValue leaves the text unchanged. Each match takes the style of its first
	 * char, is deleted and replaced in place, and the search resumes after the inserted text, so
	 * replacements are not rescanned. Replacing "aa" by "a" in "aaaa": the match at 0 gives "aaa"
	 * and lo 1, the match at 1 gives "aa" and lo 2, then nothing matches, ending at "aa".
	 */
	final TextBuilder replaceAll(String oldValue, String newValue)
	{
		if (MessageFormatter.isNullOrEmpty(oldValue))
		{
			return this;
		}

		int lo = 0;
		int index = 0;

		// The full text is rebuilt on each pass because the units have just changed.
		while ((index = this.toText().toText().indexOf(oldValue, lo)) != -1)
		{
			StyledChar sourceUnit = this.getUnit(index);
			this.deleteRange(index, oldValue.length());
			this.insertString(index, newValue, sourceUnit);

			lo = index + newValue.length();
		}

		return this;
	}

	@Override
	public final TextBuffer setChar(int index, char value, CharCursor node)
	{
		return this.setChar(index, value, (StyledChar)node);
	}

	private TextBuilder setChar(int index, char value, StyledChar sourceUnit)
	{
		this.units.set(index, new StyledChar(value, TextBuilder.styleOf(sourceUnit)));
		return this;
	}

	@Override
	public final TextBuffer removeRange(int index, int count)
	{
		return this.deleteRange(index, count);
	}

	final TextBuilder deleteRange(int index, int count)
	{
		NodeUtils.removeRange(this.units, index, count);
		return this;
	}

	//#endregion

	final void clear()
	{
		this.units.clear();
	}

	//#region Appending Internals

	final TextBuilder appendCharWithStyle(char value, RunAttrCollection style)
	{
		return this.appendUnit(new StyledChar(value, style));
	}

	final TextBuilder appendStringWithStyle(String value, RunAttrCollection style)
	{
		for (int i = 0; i < value.length(); i++)
		{
			this.appendCharWithStyle(value.charAt(i), style);
		}

		return this;
	}

	//#endregion

	//#region Conversion

	final ImmutableText toText()
	{
		// ImmutableText copies the list, so the builder can keep being edited without affecting
		// texts already returned.
		return new ImmutableText(this.units);
	}

	//#endregion

	private static RunAttrCollection styleOf(StyledChar sourceUnit)
	{
		// A null source yields a newly created empty RunAttrCollection on each call.
		return sourceUnit != null ? sourceUnit.getStyle() : new RunAttrCollection();
	}
}
