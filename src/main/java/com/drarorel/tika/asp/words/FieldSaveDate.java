/*
 * Builds a field result from the main document's last-saved time, converted to local time and
 * wrapped as a date value. createResult does this for the field's own document, and the static
 * factory does it for any document passed to it. The other members read or toggle three calendar
 * switches in the field code. The getters only report whether a switch is present, and
 * getSwitchType gives every switch in the table the same type.
 */
package com.drarorel.tika.asp.words;

public class FieldSaveDate extends Field implements SwitchedField
{

	@Override
	final FieldCommand createResult()
	{
		FieldSaveDate field = this;
		Document document;
		DateField saveDate = createSaveDate(document = this.getStart().getMainDocument());
		return new TextFieldCommand(this, saveDate);
	}

	private static  DateField createSaveDate(Document doc)
	{
		// The stored last-saved value goes through toLocalTime before it is wrapped, so both
		// createResult and the factory return the converted time, not the raw property.
		return new DateField(com.drarorel.tika.asp.words.internal.DateTimeHelper.toLocalTime(doc.getBuiltInDocumentProperties().getLastSavedTimeValue()));
	 }

	public boolean getUseLunarCalendar() throws Exception
	{
		return this.getFieldCodeInfo().isKnown("\\h");
	}

	public void setUseLunarCalendar(boolean value) throws Exception
	{
		this.getFieldCodeInfo().setSwitchValue("\\h", value);
	}

	public boolean getUseSakaEraCalendar() throws Exception
	{
		return this.getFieldCodeInfo().isKnown("\\s");
	}

	public void setUseSakaEraCalendar(boolean value) throws Exception
	{
		this.getFieldCodeInfo().setSwitchValue("\\s", value);
	}

	public boolean getUseUmAlQuraCalendar() throws Exception
	{
		return this.getFieldCodeInfo().isKnown("\\u");
	}

	public void setUseUmAlQuraCalendar(boolean value) throws Exception
	{
		this.getFieldCodeInfo().setSwitchValue("\\u", value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
        // indexOf gives the switch's position in switchNames; positions 0 to 2 (all three listed
        // switches) map to 1, and any other result falls to 0.
        switch (switchNames.indexOf(switchName)) {
            case 0:
            case 1:
            case 2:
                return 1;
            default:
                return 0;
        }
    }
	static ResultFactory saveDateFactory = new SaveDateFactory((byte)0);

	static final class SaveDateFactory implements ResultFactory
	{
		private SaveDateFactory()
		{
		}

		@Override
		public final Value build(Document document, FieldValueSource resolver)
		{
			return createSaveDate(document);
		}

		// Lets the outer class reach the private constructor.
		SaveDateFactory(byte unused)
		{
			this();
		}
	}

	private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable("\\h", "\\s", "\\u");
}
