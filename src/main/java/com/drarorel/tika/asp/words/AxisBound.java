package com.drarorel.tika.asp.words;

import java.util.Date;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;

/// <summary>
/// Represents an axis minimum or maximum value.
/// </summary>
public final class AxisBound {
    /// <summary>
    /// Creates automatic.
    /// </summary>
    public AxisBound() {
        // value stays 0.0 for an automatic bound. Only this constructor sets auto, so every auto
        // bound carries 0.0.
        auto = true;
    }

    /// <summary>
    /// Defined number.
    /// </summary>
    /// <param name="number">The value.</param>
    public AxisBound(double number) {
        value = number;
    }

    /// <summary>
    /// Defined value in date/time format.
    /// </summary>
    /// <param name="datetime">Date/time.</param>
    private AxisBound(DateValue datetime) {
        // Dates before year 100, month 1, day 1 or after DateValue.MAX_VALUE are rejected before
        // value is set.
        if (DateValue.lessThan(datetime, minDateTime) || DateValue.greaterThan(datetime, maxDateTime))
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: datetime");
        value = datetime.toOADate();
    }

    /// <summary>
    /// Defined value in date/time format.
    /// </summary>
    /// <param name="datetime">Date/time.</param>
    public AxisBound(Date datetime) {
        this(DateValue.fromDate(datetime));
    }

    @Override
    public final boolean equals(Object obj) {
        if (NodeUtils.referenceEquals(null, obj)) return false;

        if (NodeUtils.referenceEquals(this, obj)) return true;

        // Requires the exact class, not merely an AxisBound reference.
        if (obj.getClass() != AxisBound.class) return false;

        AxisBound other = (AxisBound) obj;

        // Auto bounds are equal whatever their value. Otherwise the numbers are compared with ==.
        return auto == other.auto && (auto || value == other.value);
    }

    @Override
    public final int hashCode() {
        // Hashing value as well as auto still gives equal auto bounds equal hashes, because they
        // all hold 0.0.
        return BooleanHasher.hash(auto) * 397 ^ BooleanHasher.hash(value);
    }

    @Override
    public final String toString() {
        if (auto)
            return "Auto";

        // Values inside the OLE Automation date range are also shown as a date.
        if (value > -657435.0 && value < 2.958466E06)
            return value + " (" + DateValue.fromOADate(value) + ")";

        // Numbers outside the open date range above are printed as plain numbers. Inside it, for
        // example, 45000.0 is printed followed by its date in brackets.
        return IntParser.format(value);
    }

    /// <summary>
    /// Set to true if the minimum or maximum value is set automatically.
    /// </summary>
    public final boolean isAuto() {
        return auto;
    }

    /// <summary>
    /// The numerical value of the minimum or maximum value for the axis. This value can be interpreted as
    /// a <see cref="DateTime"/> structure if the axis represents dates or times.
    /// </summary>
    public final double getValue() {
        return value;
    }

    /**
     * A value that cannot convert to a date falls back to DateValue.MIN_VALUE instead of throwing.
     */
    private DateValue toDateTimeOrDefault() {
        try {
            return DateValue.fromOADate(value);
        } catch (IllegalArgumentException ex) {
            return DateValue.MIN_VALUE;
        }
    }

    /// <summary>
    /// The <see cref="DateTime"/> structure set for this axis bound.
    /// </summary>
    public final Date getValueAsDate() {
        return DateValue.toDate(toDateTimeOrDefault());
    }

    private boolean auto;
    private double value;
    private static DateValue minDateTime = new DateValue(100, 1, 1);
    private static DateValue maxDateTime = DateValue.MAX_VALUE;
    /**
     * Nothing in this class changes a bound after construction, so one shared automatic instance
     * can be reused.
     */
    static AxisBound AUTO = new AxisBound();
}
