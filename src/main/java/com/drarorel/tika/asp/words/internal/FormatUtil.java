/*
 * Builds a java.text Format from a pattern string and formats values with it. formatFor gives null
 * for an empty pattern. It builds a SimpleDateFormat with the current locale and time zone when
 * the text outside quotes has at least one letter and every letter is a date pattern letter; any
 * other pattern becomes a DecimalFormat. formatValue turns null and DBNull into an empty string
 * and uses toString when there is no format. Otherwise it sends date values and numbers to the
 * matching format.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DBNull;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

class FormatUtil {
    private FormatUtil()
    {

    }

    static Format formatFor(String format)
    {
        if(MessageFormatter.isNullOrEmpty(format))
        {
            return null;
        }

        // Example: "dd/MM/yyyy" holds only date letters, so it becomes a date format; "#,##0.00"
        // has no letters, so counter stays 0 and it becomes a DecimalFormat.
        if(isDateFormat(format))
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format,FormatterFactory.getCurrent().getLocale());
            dateFormat.setTimeZone(FormatterFactory.getTimeZone());
            return dateFormat;
        }

        DecimalFormat numberFormat = FieldLocator.create();
        numberFormat.applyPattern(format);
        return numberFormat;
    }

    static String formatValue(Object v,Object format)
    {
        if(v == null || v == DBNull.Value)
        {
            return "";
        }

        if(format == null)
        {
            return v.toString();
        }
        // The cast expects a Format, as formatFor returns; any other non-null object throws
        // ClassCastException.
        Format f = (Format)format;

        // A tick-based date goes through its java.util.Date only for a date format; a number
        // format gets the raw value.
        if (v instanceof DateValue)
        {
            if(format instanceof  SimpleDateFormat)
            {
                return f.format(((DateValue) v).toDate());
            }

            assert (format instanceof DecimalFormat);
            return f.format(v);
        }

        if(v instanceof Date)
        {
            assert  (format instanceof SimpleDateFormat);
            return f.format(v);
        }

        if(v instanceof DateValue)
        {
            assert  (format instanceof SimpleDateFormat);
            return f.format(((DateValue) v).getDate());
        }

        // A number with a date format, or any other value, falls through to toString.
        if(v instanceof Number && format instanceof DecimalFormat)
        {
            return f.format(v);
        }

        return v.toString();
    }

    private static boolean isDateFormat(String format)
    {
        String s = stripQuotes(format);
        //移除科学计数法
        if(s.contains("E0"))
        {
            return false;
        }
        DateFormatSymbols.getInstance(FormatterFactory.getCurrent().getLocale());

        final String hash = "GyMdkHmsSEDFwWahKzZYuXL";
        int counter = 0;
        int i = 0;
        while (i < s.length())
        {
            if(Character.isLetter(s.charAt(i)))
            {
                counter++;
                // One letter outside the set, such as the x in "yyx", makes the whole pattern
                // numeric.
                if(!hash.contains(String.valueOf(s.charAt(i))))
                {
                    return false;
                }
            }

            i++;
        }

        if(counter == 0)
        {
            return false;
        }

        return true;
    }

    /**
     * Quoted text is dropped together with its quotes, so "yyyy 'at' HH" becomes "yyyy  HH" and
     * its letters are never checked.
     */
    private static String stripQuotes(String str)
    {
        StringBuilder builder = new StringBuilder();
        boolean literal = false;
        int i = 0;
        while (i<str.length())
        {
            char ch = str.charAt(i);
            if(ch == '\'')
            {
                literal = !literal;
            }else if(!literal){
                builder.append(ch);
            }

            i++;
        }

        return builder.toString();
    }
}
