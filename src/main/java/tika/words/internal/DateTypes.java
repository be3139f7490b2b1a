/*
 * Sorts classes into date kinds, with 1 for Date and its subclasses, 2 for Calendar and 0 for
 * anything else, and converts values of a temporal kind to doubles through DateTimeValue.
 */
package tika.words.internal;

import java.util.Calendar;
import java.util.Date;

final class DateTypes
{
	static Object unwrap(DateTimeValue item)
	{
		return(item != null ? item.getValue() : null);
	}

	static int typeKind(Class type)
	{
		return(kindOf(type));
	}

	private static int kindOf(Class type)
	{
		if (Date.class.isAssignableFrom(type))
		{
			return(1);
		}
		else if (Calendar.class.isAssignableFrom(type))
		{
			return(2);
		}
		else
		{
			return(0);
		}
	}

	static boolean isTemporal(int type)
	{
		switch (type)
		{
		case 1:
		case 2:
			return(true);
		default:
			return(false);
		}
	}

	static double toDoubleValue(Object value, int type)
	{
		switch (type)
		{
		case 1:
			return(DateTimeValue.export((Date) value).toDouble());
		case 2:
			return(DateTimeValue.export((Calendar) value).toDouble());
		default:
			// Kind 0 has no numeric form, so callers check isTemporal before calling this.
			throw new IllegalStateException();
		}
	}

	static Class dateClass = Date.class;
}
