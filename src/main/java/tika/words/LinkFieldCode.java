/*
 * Converts the link settings of an OLE object to LINK field code text and back. buildLinkCode
 * writes the program id, source name and item as arguments, followed by \a, \f with its flags and
 * one format switch; parseLinkCode and fromField read the same values, from code text or from an
 * existing field, into a new instance. formatTable maps the six format switches to the numbers 0
 * to 5 in both directions.
 */
package tika.words;

import java.util.Collection;

final class LinkFieldCode
{
	/**
	 * For auto-update on, flags 2 and format value 1, the text ends with \a \f 2 \b after the
	 * three arguments, which pass through StyleUtils.quoteArgument; a format value not in
	 * formatTable writes \p.
	 */
	static String buildLinkCode(OleFormat format) throws Exception
	{
		StringBuilder sb;

		tika.words.internal.CollectionUtil.<String>appendFormat(sb = new StringBuilder(), " LINK {0} {1} {2} ",
			new Object[] { format.getProgId(), StyleUtils.quoteArgument(format.getSourceFullName()), StyleUtils.quoteArgument(format.getSourceItem()) });

		if (format.getAutoUpdate())
			tika.words.internal.CollectionUtil.<String>appendFormat(sb, "{0} ", new Object[] { "\\a" });

		if (format.getLinkFormatFlags() != 0)
			tika.words.internal.CollectionUtil.<String>appendFormat(sb, "{0} {1} ", new Object[] { "\\f", format.getLinkFormatFlags() });

		tika.words.internal.CollectionUtil.<String>append(sb, formatTypeSwitch(format.getLinkFormatValue()));

		return sb.toString();
	}

	static LinkFieldCode parseLinkCode(String linkCode)
	{
		LinkFieldCode lfc = new LinkFieldCode();
		
		FieldCodeInfo fci = new FieldCodeInfo(linkCode, new FieldLink());
		
		lfc.setProgId(fci.getArgumentValue(0, true, true));
		lfc.setSourceFullName(fci.getArgumentValue(1, true, true));
		lfc.setSourceItem(fci.getArgumentValue(2, true, true));
		lfc.autoUpdate = fci.isKnown("\\a");

		// The Integer.MIN_VALUE result is treated as no number, which leaves formatFlags at 0.
		int n = tika.words.internal.NumberParser.tryParseInt(fci.getSwitchValue("\\f", true));

		if (n != Integer.MIN_VALUE)
			lfc.formatFlags = n;

		lfc.formatValue = parseFormatType(fci.getSwitches());

		return lfc;
	}

	/**
	 * Throws ClassCastException when the parts do not make a FieldLink, since the created field is
	 * cast directly.
	 */
	static LinkFieldCode fromField(FieldParts fp) throws Exception
	{
		fp.getFieldType();
		FieldLink flink = (FieldLink) NodeUtils.createField(fp.getStart(), fp.getSeparator(), fp.getEnd());
		LinkFieldCode lfc = new LinkFieldCode();

		lfc.setProgId(flink.getProgId());
		lfc.setSourceFullName(flink.getSourceFullName());
		lfc.setSourceItem(flink.getSourceItem());
		lfc.autoUpdate = flink.getAutoUpdate();

		int n = tika.words.internal.NumberParser.tryParseInt(flink.getFormatUpdateType());

		if (n != Integer.MIN_VALUE)
			lfc.formatFlags = n;

		lfc.formatValue = parseFormatType(flink.getFieldCodeInfo().getSwitches());

		return lfc;
	}

	/**
	 * The last of the six known format switches in the collection decides the value, compared in
	 * lower case; other switches are ignored, and none at all gives 0. Because lookupFormat maps
	 * by name, the order of formatNames does not affect the value.
	 */
	private static int parseFormatType(Collection<NamedFieldSpec> fsis)
	{
		int formatValue = 0;
		
		for (NamedFieldSpec fsi : fsis)
		{
			String name = fsi.getName().toLowerCase();

			switch (formatNames.indexOf(name))
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					formatValue = lookupFormat(name);
					break;
			}
		}

		return formatValue;
	}

	private static int lookupFormat(String format)
	{
		return formatTable.getValue(format, 0);
	}

	private static String formatTypeSwitch(int formatType)
	{
		return formatTable.getName(formatType, "\\p");
	}

	final String getProgId()
	{
		return progId;
	}

	/**
	 * Null becomes an empty string, so the getters never return null.
	 */
	private void setProgId(String value)
	{
		progId = value == null ? "" : value;
	}

	final String getSourceFullName()
	{
		return sourceFullName;
	}

	private void setSourceFullName(String value)
	{
		sourceFullName = value == null ? "" : value;
	}

	final String getSourceItem()
	{
		return sourceItem;
	}

	private void setSourceItem(String value)
	{
		sourceItem = value == null ? "" : value;
	}

	final boolean getAutoUpdate()
	{
		return autoUpdate;
	}

	final int getFormatFlags()
	{
		return formatFlags;
	}

	final int getFormatValue()
	{
		return formatValue;
	}

	private String progId = "";
	private String sourceFullName = "";
	private String sourceItem = "";
	private boolean autoUpdate;
	private int formatFlags;
	private int formatValue;

	/**
	 * Also supplies the fallbacks: unknown names map to 0 and unknown numbers to \p.
	 */
	private static tika.words.internal.EnumTable formatTable;

	static
	{
		formatTable = new tika.words.internal.EnumTable();
		
		formatTable.add("\\p", 0);
		formatTable.add("\\b", 1);
		formatTable.add("\\h", 2);
		formatTable.add("\\r", 3);
		formatTable.add("\\t", 4);
		formatTable.add("\\u", 5);
	}

	private static final tika.words.internal.KeywordTable formatNames = new tika.words.internal.KeywordTable(
		"\\b", "\\h",
		"\\p", "\\r",	 "\\t", "\\u");
}
