/*
 * Looks up the document property named by the field's first argument and turns it into a field
 * result. Custom properties of the main document are searched before built-in ones, and a blank
 * name or an unknown property yields an error text. Dates are converted to UTC and formatted with
 * the calendar's short date pattern; built-in dates also get an hour and minute part.
 */
package tika.words;

import tika.words.internal.CalendarFactory;
import tika.words.internal.CalendarFormats;
import tika.words.internal.DateTimeUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringFormatter;
import tika.words.internal.StringUtil;

public class FieldDocProperty extends Field
{
	@Override
	final FieldResult calculateResult() throws Exception
	{
		if (!StringUtil.hasChars(getPropertyName()))
			return new TextField(this, "Error! No property name supplied.");

		FieldDocProperty field = this;

		boolean custom;

		Document doc = getStart().getMainDocument();
		DocumentProperty property = doc.getCustomDocumentProperties().get(getPropertyName());
		// Records whether the property came from the custom collection, which decides below
		// whether a date gets a time part.
		if (custom =
			property != null)
		{
		}
		else 
			property = doc.getBuiltInDocumentProperties().get(getPropertyName());

		return property == null
			? new TextField(this, "Error! Unknown document property name.")
			: new StaticFieldResult(this, toValue(property, custom));
	}
	
	private ResultValue toValue(DocumentProperty property, boolean custom)
	{
		switch (property.getType())
		{
			// Date and time
			case 1:
				return new StringResult(formatDate(property, custom));

			// Double
			case 2:
				return new NumberValue(property.toDouble());

			default:
				return new StringResult(property.toString());
		}
	}

	private String formatDate(DocumentProperty property, boolean custom)
	{
		switch (property.getType())
		{
		}

		FieldDocProperty field = this;

		CalendarFactory fct = getStart().getMainDocument().getFieldOptions().getCalendarFactory();

		DateTimeValue en = DateTimeUtil.toUtc(property.getDateValue());

		String datePattern = CalendarFormats.getShortDatePattern(fct);
		// Year runs outside quotes are rewritten: a lone y becomes yy, while yy or longer becomes
		// yyyy.
		datePattern = yearPattern.replace(datePattern, "$1yy$3$3");

		if (custom)
			return en.format(datePattern);

		String timePattern = CalendarFormats.getShortTimePattern(fct);

		String hour;

		RegexMatcher matcher = hourPattern.match(timePattern);

		// Takes the first unquoted h or H run, at most doubled, e.g. "hh:mm tt" gives "hh";
		// without one, "H" is used.
		hour = matcher.isSuccess() ? matcher.getGroups().get(2).getValue() : "H";

		String sep = CalendarFormats.getTimeSeparator(fct);

		if (sep == null || sep.length() != 1)
			sep = ":";

		// With "M/d/yyyy", hour "h" and ":", the pattern is "M/d/yyyy h':'mm".
		return en.format(StringFormatter.format("{0} {1}'{2}'mm", new Object[] { datePattern, hour, sep }));
	}

	private String getPropertyName() throws Exception
	{
		return getFieldCodeParser().getArgument(0);
	}


	private static RegexPattern hourPattern = new RegexPattern("\\A([^']*'[^']*')*?[^']*?((h|H)\\3?)", 0);
	private static RegexPattern yearPattern = new RegexPattern("\\G(([^']*'[^']*')*?[^']*?)y(y?)y*", 0);
}
