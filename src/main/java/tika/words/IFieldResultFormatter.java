package tika.words;

import java.util.Date;

/**
 Interface for classes that format the field result in a specific format.
 For example in date, number, or currency format.
*/
public interface IFieldResultFormatter
{
	/** 
	 Formats the specified number.
	 
	 @param number A number to format.
	 @param fullFormatString The format to apply.
	 @return Formatted number.
	 */
	public String formatNumeric(double number, String fullFormatString);

	/** 
	 Formats the specified date and time.
	 
	 @param dateTime A date to format.
	 @param fullFormatString The format to apply.
	 @param languageId Locale id (LCID).
	 @return Formatted string.
	 */
	public String formatDateTime(Date dateTime, String fullFormatString, int languageId);

	/** 
	 Formats the field result.
	 
	 @param fieldArguments Value to format.
	 @param languageId Locale id (LCID).
	 @return Formatted string.
	 */
	public String format(String fieldArguments, int languageId);

	/** 
	 Formats the field result with the specified locale id (LCID).
	 
	 @param result Value to format.
	 @param languageId Locale id (LCID).
	 @return Formatted string.
	 */
	public String format(double result, int languageId);
}
