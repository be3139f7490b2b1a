/*
 * Builds a Format from a pattern string and uses it to turn values into text. A pattern becomes a
 * locale-aware SimpleDateFormat in the current culture's time zone when it reads as a date
 * pattern, and a DecimalFormat otherwise.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.DBNull;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

class ValueFormatter
{
	private ValueFormatter()
	{
	}

	static Format createFormat(String pattern)
	{
		if (!StringUtil.isNotEmpty(pattern))
		{
			// A null format makes formatValue fall back to toString.
			return(null);
		}

		if (isDatePattern(pattern))
		{
			SimpleDateFormat format = new SimpleDateFormat(pattern, Culture.current().getLocale());

			format.setTimeZone(Culture.getTimeZone());

			return(format);
		}
		else
		{
			DecimalFormat format = DecimalFormats.create();

			format.applyPattern(pattern);

			return(format);
		}
	}

	static String formatValue(Object item, Object formatter)
	{
		if (item == null || item == DBNull.Value)
		{
			// Null and DBNull.Value both print as an empty string.
			return("");
		}
		if (formatter == null)
		{
			return(item.toString());
		}

		Format format = (Format) formatter;

		// A timestamp goes to a date format as milliseconds, but to a decimal format unchanged.
		if (Timestamps.isTimestamp(item))
		{
			if (formatter instanceof SimpleDateFormat)
			{
				return(format.format(Timestamps.toMillis(item)));
			}
			else
			{
				assert(formatter instanceof DecimalFormat);

				return(format.format(item));
			}
		}
		else if (item instanceof Date)
		{
			assert(formatter instanceof SimpleDateFormat);

			return(format.format(item));
		}
		else if (item instanceof DateTimeValue)
		{
			assert(formatter instanceof SimpleDateFormat);

			return(format.format(((DateTimeValue) item).getValue()));
		}
		else if (item instanceof Number && formatter instanceof DecimalFormat)
		{
			return(format.format(item));
		}
		else
		{
			// Values the format does not handle, such as a string with a decimal format, are
			// printed with toString.
			return(item.toString());
		}
	}

	private static boolean isDatePattern(String pattern)
	{
		String value = stripQuoted(pattern);

		// A pattern containing E0 uses scientific notation, so it counts as decimal even though E
		// is also a date letter.
		if (value.contains("E0"))
		{
			return(false);
		}

		DateFormatSymbols.getInstance(Culture.current().getLocale());

		String allowed = "GyMdkHmsSEDFwWahKzZYuXL";
		int kk = 0;

		for (int k = 0; k < value.length(); ++k)
		{
			if (Character.isLetter(value.charAt(k)))
			{
				++kk;

				// Any unquoted letter outside the allowed set makes the pattern decimal;
				// "yyyy-MM-dd" is a date pattern, while "#,##0.00" has no letters and fails the
				// check below.
				if (!allowed.contains(String.valueOf(value.charAt(k))))
				{
					return(false);
				}
			}
		}
		if (kk == 0)
		{
			return(false);
		}

		return(true);
	}

	private static String stripQuoted(String value)
	{
		StringBuilder s = new StringBuilder();
		boolean dontcare = false;

		for (int k = 0; k < value.length(); ++k)
		{
			char ch = value.charAt(k);

			if (ch == '\'')
			{
				// Each quote toggles literal mode, so "'Total' 0.00" reduces to " 0.00" and reads
				// as decimal.
				dontcare = (dontcare ? false : true);
			}
			else if (!dontcare)
			{
				s.append(ch);
			}
		}
		return(s.toString());
	}
}
