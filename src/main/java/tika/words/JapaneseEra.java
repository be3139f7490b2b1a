/*
 * Formats dates in the Japanese era calendar by overriding DateFormatter hooks for year, weekday
 * and AM/PM text. A static table of five eras is searched newest first to find a date's era, and
 * the era year counts from that era's start year. Dates before the oldest era yield empty text
 * from the formatting paths. Several hooks return a single kanji for the weekday.
 */
package tika.words;

import tika.words.internal.DateTimeValue;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberFormatter;

final class JapaneseEra extends DateFormatter {
	/**
	 * Ordered newest first; findEra depends on this order, returning the first era whose start is
	 * on or before the date.
	 */
	private static Era[] eras = {
		new Era(new DateTimeValue(2019, 5, 1), "令和", "令", "R"),
		new Era(new DateTimeValue(1989, 1, 8), "平成", "平", "H"),
		new Era(new DateTimeValue(1926, 12, 25), "昭和", "昭", "S"),
		new Era(new DateTimeValue(1912, 7, 30), "大正", "大", "T"),
		new Era(new DateTimeValue(1868, 1, 1), "明治", "明", "M")
	};

	/**
	 * Start of the oldest era, checked before getEraYear so that formatting does not throw.
	 */
	private static DateTimeValue earliestStart = eras[eras.length - 1].getStartDate();


	JapaneseEra(DateTimeValue date) {
		super(date);
	}

	/**
	 * Returns "" for dates before every era, as do the two lookups that follow.
	 */
	static String getEraName(DateTimeValue date) {
		Era era;
		if ((era = findEra(date)) != null) {
			return era.getName();
		}
		return "";
	}

	static String getEraAbbreviation(DateTimeValue date) {
		Era era;
		if ((era = findEra(date)) != null) {
			return era.getAbbreviation();
		}
		return "";
	}

	static String getEraLetter(DateTimeValue date) {
		Era era;
		if ((era = findEra(date)) != null) {
			return era.getLetter();
		}
		return "";
	}

	/**
	 * For example, year 1 followed later in the field by "年" gives "元", while year 5 with width 2
	 * gives "05". Dates before the oldest era give "".
	 */
	static String formatEraYear(int width, DateTimeValue date, String field, int pos) {
		int year;
		boolean leadingZero;
		if (DateTimeValue.isAfter(earliestStart, date)) {
			return "";
		}
		if ((year = getEraYear(date)) == 1 && field.substring(pos).contains("年")) {
			return "元";
		}
		if (leadingZero = (width > 1 && year < 10)) {
			return MessageFormatter.format("0{0}", year);
		}
		return Integer.toString(year);
	}

	@Override
	protected final String padNumber(int width, String field, int pos) {
		return formatEraYear(width, source, field, pos);
	}

	@Override
	protected final String formatYear(int width) {
		int year;
		String result;
		// Widths above 1 use the base formatting; width 1 prints the era year unpadded, or ""
		// before the oldest era.
		if (width > 1) {
			result = super.formatYear(width);
		}
		else {
			if (DateTimeValue.isOnOrBefore(earliestStart, source)) {
				year = getEraYear(source);
				result = NumberFormatter.format(year);
			}
			else {
				result = "";
			}
		}
		return result;
	}

	@Override
	protected final String weekOfYear() {
		return getWeekdayKanji(source);
	}

	@Override
	protected final String weekdayName() {
		return getWeekdayKanji(source);
	}

	@Override
	protected final String ampmPadded(int padding) {
		// Only padding 3 is replaced by the weekday kanji.
		if (3 == padding) {
			return getWeekdayKanji(source);
		}
		return super.ampmPadded(padding);
	}

	@Override
	protected final String amPmMarker() {
		// Hours 0 to 11 get the first marker, and all others the second.
		if (source.getHour() < 12) {
			return "午前";
		}
		return "午後";
	}

	@Override
	protected final int yearWidth() {
		return 2;
	}

	private static Era findEra(DateTimeValue date) {
		for (Era era : eras) {
			if (DateTimeValue.isOnOrAfter(date, era.getStartDate())) {
				return era;
			}
		}
		return null;
	}

	/**
	 * For example, 1990-03-01 falls in the era starting 1989, giving 1990 - 1989 + 1 = 2.
	 */
	private static int getEraYear(DateTimeValue date) {
		Era era;
		if ((era = findEra(date)) != null) {
			return date.getYear() - era.getStartDate().getYear() + 1;
		}
		throw new IllegalArgumentException("Japanese Era is not defined for the given date.\r\nParameter name: date\r\nParameter value: " + date);
	}

	private static String getWeekdayKanji(DateTimeValue date) {
		// Day numbers 0 to 6 each map to one kanji; any other value yields "".
		switch (date.getDayOfWeek()) {
			case 0:
				return "日";
			case 1:
				return "月";
			case 2:
				return "火";
			case 3:
				return "水";
			case 4:
				return "木";
			case 5:
				return "金";
			case 6:
				return "土";
			default:
				return "";
		}
	}

	final static class Era {
		private DateTimeValue startDate;
		private String name;
		private String abbreviation;
		private String letter;

		Era(DateTimeValue startDate, String name, String abbreviation, String letter) {
			this.startDate = startDate;
			this.name = name;
			this.abbreviation = abbreviation;
			this.letter = letter;
		}

		final DateTimeValue getStartDate() {
			return startDate;
		}

		final String getName() {
			return name;
		}

		final String getAbbreviation() {
			return abbreviation;
		}

		final String getLetter() {
			return letter;
		}
	}
}
