/*
 * Builds a string by walking a part sequence with itself as the visitor: each callback appends to
 * one shared builder. Text comes from the reader's attributes, from counter values in the counter
 * scope, or from literals. format creates a new visitor for each call, so no output carries over
 * between calls.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TextFormatVisitor implements ResourceRelationWriter
{
	private TextFormatVisitor(StyledElement reader, CounterScope stringTable)
	{
		this.reader = reader;
		this.stringTable = stringTable;
		output = new StringBuilder();
	}

	private StyledElement reader;
	private CounterScope stringTable;
	private StringBuilder output;

	static String format(PartSequence part, StyledElement reader, CounterScope stringTable)
	{
		TextFormatVisitor visitor = new TextFormatVisitor(reader, stringTable);
		part.apply(visitor);
		return visitor.output.toString();
	}

	@Override
	public final void writeAttr(String name)
	{
		// A missing attribute appends the supplied default value instead.
		String text = reader.getAttributeValue(name, "");
		NodeUtils.append(output, text);
	}

	@Override
	public final void writeCounter(String lookupName)
	{
		int lookupIndex = stringTable.getValue(lookupName);
		String text = IntParser.format(lookupIndex);
		NodeUtils.append(output, text);
	}

	@Override
	public final void writeCounters(String lookupName, String format)
	{
		// Each counter value is formatted as a string and passed, in order, as an argument to the
		// format pattern.
		int[] lookups = stringTable.getValues(lookupName);
		String[] lookupParams = new String[lookups.length];
		for (int token = 0; token < lookups.length; token++)
		{
			lookupParams[token] = IntParser.format(lookups[token]);
		}
		String text = MessageFormatter.format(format, lookupParams);
		NodeUtils.append(output, text);
	}

	@Override
	public final void writeLiteral(String text)
	{
		NodeUtils.append(output, text);
	}
}
