package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateTimeHelper;
import com.drarorel.tika.asp.words.internal.KeywordTable;

public class FieldPrintDate extends Field implements SwitchedField
{

	@Override
	final FieldCommand createResult()
	{
		Document doc = getStart().getMainDocument();
		DateField pd = createDateResult(doc);

		return new TextFieldCommand(this, pd);
	}

	static ResultFactory defaultFactory = new PrintDateFactory();

	private static DateField createDateResult(Document doc)
	{
		return new DateField(DateTimeHelper.toLocalTime(doc.getBuiltInDocumentProperties().getLastPrintedValue()));
	}

	public boolean getUseLunarCalendar() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\h");
	}

	public void setUseLunarCalendar(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\h", value);
	}

	public boolean getUseSakaEraCalendar() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\s");
	}

	public void setUseSakaEraCalendar(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\s", value);
	}

	public boolean getUseUmAlQuraCalendar() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\u");
	}

	public void setUseUmAlQuraCalendar(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\u", value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
		// The three calendar switches map to 1; every other name maps to 2, not 0 as in the other
		// switched fields here.
		switch (switchNames.indexOf(switchName))
		{
			case 0:
			case 1:
			case 2:
				return 1;
			default:
				return 2;
		}
	}

	private static final KeywordTable switchNames = new KeywordTable("\\h", "\\s", "\\u");

	static final class PrintDateFactory implements ResultFactory
	{
		PrintDateFactory()
		{
		}

		@Override
		public final Value build(Document doc, FieldValueSource context)
		{
			return createDateResult(doc);
		}
	}
}
