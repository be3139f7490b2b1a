/*
 * Converts attribute values between the 2003 hyphenated spelling and the joined form. parseValue
 * maps style type names. parseLineStyle joins the words before handing the value to SdtEnumParser.
 * numberText splits the joined name SdtEnumParser produces. joinWords drops each hyphen and
 * capitalises the next letter; splitWords puts a hyphen before each later capital and lowercases
 * it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Attribute values of the WordprocessingML 2003 format that differ from those of the Open XML
 * format: the 2003 names of list styles ("list"), line styles and number formats are spelt with
 * hyphens ("dot-dash", "upper-roman") where Open XML joins the words ("dotDash", "upperRoman").
 */
final class FormatValues
{
    private FormatValues()
    {
    }

    /**
     * The style type of a w:style "type": "character", "table", "list" (or the Open XML
     * "numbering"); anything else, or no value, is a paragraph style.
     */
    static int parseValue(String value)
    {
        // Null is checked first because a switch on a null String throws NullPointerException.
        if (value == null)
            return StyleType.PARAGRAPH;
        switch (value)
        {
            case "character":
                return StyleType.CHARACTER;
            case "table":
                return StyleType.TABLE;
            case "list":
            case "numbering":
                return StyleType.LIST;
            default:
                return StyleType.PARAGRAPH;
        }
    }

    /**
     * The line style of a border "val" in either spelling.
     */
    static int parseLineStyle(String value)
    {
        // An Open XML value has no hyphen and passes through unchanged, so both spellings reach
        // SdtEnumParser in the joined form.
        return SdtEnumParser.parseValue(joinWords(value));
    }

    /**
     * The w:type of a separator note: "separator", "continuationSeparator" or
     * "continuationNotice" by its index (see ValueConverter.toNoteTypeName), "normal" for others.
     */
    static String noteTypeName(int noteIndex, boolean isEndnote)
    {
        return ValueConverter.toNoteTypeName(noteIndex, isEndnote);
    }

    /**
     * The 2003 name of a number format: the Open XML name with its words split by hyphens.
     */
    static String numberText(int numberStyle)
    {
        return splitWords(SdtEnumParser.formatNumberStyle(numberStyle));
    }

    /**
     * "dot-dash" becomes "dotDash"; a value without hyphens is returned as it is.
     */
    private static String joinWords(String value)
    {
        // Null and empty values are returned as given, and so is a value without a hyphen.
        if (MessageFormatter.isNullOrEmpty(value) || value.indexOf('-') < 0)
            return value;

        StringBuilder sb = new StringBuilder(value.length());
        boolean upper = false;
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '-')
            {
                // Hyphens in a row collapse, so "a--b" gives "aB", and a trailing hyphen is simply
                // dropped.
                upper = true;
                continue;
            }
            sb.append(upper ? Character.toUpperCase(c) : c);
            upper = false;
        }
        return sb.toString();
    }

    /**
     * "upperRoman" becomes "upper-roman".
     */
    private static String splitWords(String value)
    {
        if (value == null)
            return null;

        StringBuilder sb = new StringBuilder(value.length() + 4);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // The first character is never split off, so "UpperRoman" gives "Upper-roman".
            if (Character.isUpperCase(c) && i > 0)
                sb.append('-').append(Character.toLowerCase(c));
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
