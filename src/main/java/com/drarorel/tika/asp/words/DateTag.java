package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class DateTag extends StructuredTagBase
{
	@Override
	final int getType()
	{
		return 6;
	}

	final int getPrecision()
	{
		return precision;
	}

	/**
	 * Only precision, format and storage changes set dateChanged. Calendar type and locale do not,
	 * and only setDateChanged clears the flag.
	 */
	final void setPrecision(int value)
	{
		if (precision != value)
			dateChanged = true;
		precision = value;
	}

	/**
      Specifies the format that the date should appear as in the document.
     */
	final String getDateFormat()
	{
		return dateFormat;
	}

	/**
      Specifies the format that the date should appear as in the document.
     */
	final void setDateFormat(String value)
	{
		if (!MessageFormatter.areEqual(dateFormat, value))
			dateChanged = true;
		dateFormat = value;
	}

	final int getCalendarType()
	{
		return calendarType;
	}

	final void setCalendarType(int value)
	{
		calendarType = value;
	}

	final com.drarorel.tika.asp.words.internal.DateValue getDateStorage()
	{
		return dateStorage;
	}

	final void setDateStorage(com.drarorel.tika.asp.words.internal.DateValue value)
	{
		if (!com.drarorel.tika.asp.words.internal.DateValue.areEqual(dateStorage, value))
			dateChanged = true;

		dateStorage = value;
	}

	final int getLocaleId()
	{
		return localeId;
	}

	final void setLocaleId(int value)
	{
		localeId = value;
	}

	/**
	 Specifies if date has changed.
	*/
	final boolean isDateChanged()
	{
		return dateChanged;
	}

	/**
	 Specifies if date has changed.
	*/
	final void setDateChanged(boolean value)
	{
		dateChanged = value;
	}

	private String dateFormat = "";
	private com.drarorel.tika.asp.words.internal.DateValue dateStorage = com.drarorel.tika.asp.words.internal.DateValue.MIN_VALUE;
	private int calendarType = 0;
	/**
	 * Precision starts at -1 and storage at DateValue.MIN_VALUE; setting either one to the same value
	 * does not mark the date as changed.
	 */
	private int precision = -1;
	private int localeId = 1;
	private boolean dateChanged;
}
