/*
 * Renders an operation list to a string by acting as its writer. Each callback appends an
 * attribute value, formatted counter values or literal text to one buffer, in the order the list
 * calls them.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;

final class XmlTextAppender implements ContentWriter2 {
	private FlagHolder reader;
	private CounterScope nameTable;
	private StringBuilder output;

	private XmlTextAppender(FlagHolder reader, CounterScope nameTable) {
		this.reader = reader;
		this.nameTable = nameTable;
		output = new StringBuilder();
	}

	/**
	 * A fresh appender per call keeps buffers separate; the result is whatever writeTo appended.
	 */
	static String render(OperationList operations, FlagHolder reader, CounterScope nameTable) {
		XmlTextAppender appender = new XmlTextAppender(reader, nameTable);
		operations.writeTo(appender);
		return appender.output.toString();
	}

	@Override
	public final void appendAttribute(String name) {
		// A missing attribute appends the empty default.
		String value = reader.getAttributeValue(name, "");
		CollectionUtil.appendTo(output, value);
	}

	@Override
	public final void appendLocalName(String prefix) {
		int value = nameTable.getCounter(prefix);
		String formattedValue = NumberParser.format(value);
		CollectionUtil.appendTo(output, formattedValue);
	}

	@Override
	public final void appendFormatted(String pattern, String prefix) {
		// Every counter value under the prefix is formatted, then substituted into the pattern as
		// its arguments.
		int[] values = nameTable.getCounterValues(prefix);
		String[] formattedValues = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			formattedValues[i] = NumberParser.format(values[i]);
		}
		String formattedValue = MessageFormatter.format(pattern, formattedValues);
		CollectionUtil.appendTo(output, formattedValue);
	}

	@Override
	public final void appendText(String text) {
		CollectionUtil.appendTo(output, text);
	}
}
