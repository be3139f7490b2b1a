/*
 * Classifies a class by an int kind as Date, Calendar or neither, and converts a value of either
 * date kind to a double through DateValue's toOADate.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Calendar;
import java.util.Date;

final class DateKinds {
    static Object unwrap(DateValue d)
    {
        // A null DateValue yields null rather than throwing.
        return d != null?d.getDate():null;
    }

    static int typeKind(Class<?> cls)
    {
        return  computeTypeKind(cls);
    }

    // 1 = Date, 2 = Calendar, 0 = neither
    private static int computeTypeKind(Class<?> cls)
    {
        if(Date.class.isAssignableFrom(cls))
        {
            return 1;
        }

        if(Calendar.class.isAssignableFrom(cls))
        {
            return 2;
        }

        return 0;
    }

    static boolean isDateKind(int kind)
    {
        switch (kind)
        {
            case 1:
            case 2:{
                return true;
            }
        }

        return false;
    }

    static double toDouble(Object value,int kind)
    {
        switch (kind)
        {
            case 1:{
                // The value must be an instance of the class its kind names, or the cast throws
                // ClassCastException.
                return DateValue.fromDate((Date)value).toOADate();
            }
            case 2:{
                return DateValue.fromCalendar((Calendar) value).toOADate();
            }
        }

        // Kind 0, or any other number, has no conversion and throws.
        throw new IllegalStateException();
    }

    static Class<?> dateClass = Date.class;
}
