package tika.words;

import tika.words.internal.CalendarFactory;
import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.FormatSettings;
import tika.words.internal.StringUtil;

/**
 * Date formatter that formats no fields itself. acceptsField always returns false, and formatValue
 * and createDefaultFormat throw. Its only effect is appending "er" in appendFieldPart.
 */
final class OrdinalSuffixFormatter extends DateFieldFormatter
{
	public OrdinalSuffixFormatter()
	{
		super(new FormatSettings());
	}

	// Appends the ordinal suffix after day one when a full month name follows.
	@Override
	protected final void appendFieldPart(DateTimeValue dateTime, StringBuilder dest, char fieldId, int fieldLength, CalendarFactory calendar, String pattern, int positionIndex)
	{
		// Each check returns early, so "er" is appended only when all four hold. Example: calendar
		// identifier matching 12, field "d", day 1, and the rest of the pattern "d MMMM yyyy".
		if (CollectionUtil.matches(calendar.getIdentifier().intValue(), 12) == false)
		{
			return;
		}

		if (fieldId != 'd' || fieldLength != 1)
		{
			return;
		}
		if (dateTime.getDay() != 1)
		{
			return;
		}

		// substring throws if positionIndex exceeds the pattern length.
		if (StringUtil.startsWith(pattern.substring(positionIndex), "d MMMM") == false)
		{
			return;
		}
		CollectionUtil.append(dest, "er");
	}

	@Override
	protected final boolean acceptsField(char fieldId, int fieldLength)
	{
		return false;
	}

	@Override
	protected final String formatValue(DateTimeValue dateTime, char fieldId, int fieldLength)
	{
		throw new IllegalStateException();
	}

	@Override
	protected final CalendarFactory createDefaultFormat()
	{
		throw new IllegalStateException();
	}
}
