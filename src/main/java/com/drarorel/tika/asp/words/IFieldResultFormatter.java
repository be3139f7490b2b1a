package com.drarorel.tika.asp.words;

import java.util.Date;

/**
 * Provides the means to implement own field result formatter to support specific formatting features.
 */
public interface IFieldResultFormatter {
	/**
	 * Formats a numeric field result.
	 */
	String formatNumeric(double value, String format);

	/**
	 * Formats a date and time field result.
	 */
	String formatDateTime(Date value, String format, int calendarType);

	/**
	 * Formats a string field result.
	 */
	String format(String value, int format);

	/**
	 * Formats a numeric field result.
	 */
	String format(double value, int format);
}
