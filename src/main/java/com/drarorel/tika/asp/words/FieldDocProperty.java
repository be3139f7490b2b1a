/*
 * Turns a DOCPROPERTY-style field into its result text. createResult takes the property name from
 * the field's first argument, looks it up among the main document's custom properties and then its
 * built-in ones, and passes the match to toFieldValue. Date properties are formatted with the main
 * document's pre-process culture: custom dates get the date pattern only, built-in dates get the
 * date pattern followed by the hour and minutes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.net.System.Globalization.CultureInfo;
import com.drarorel.tika.asp.words.internal.DateTimeHelper;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

public class FieldDocProperty extends Field {
    /**
     * Skips whole single-quoted literals at the start, then captures the first unquoted hour token
     * as group 2, which is one or two of the same letter, e.g. "h" or "HH".
     */
    private static RegexPattern hourPattern = new RegexPattern("\\A([^']*'[^']*')*?[^']*?((h|H)\\3?)", 0);
    /**
     * Each match starts where the last one ended; group 1 keeps the text before an unquoted y,
     * skipping quoted literals, and group 3 records whether a second y followed.
     */
    private static RegexPattern yearPattern = new RegexPattern("\\G(([^']*'[^']*')*?[^']*?)y(y?)y*", 0);
    private String getPropertyName() throws Exception {
        return this.getFieldCodeInfo().resolveName(0);
    }

    @Override
    final FieldCommand createResult() throws Exception {
        if (!StringUtil2.isNotEmpty(this.getPropertyName()))
            return new TextWriteCommand(this, "Error! No property name supplied.");
        Document mainDocument = this.getStart().getMainDocument();
        DocumentProperty customDocProp = null;
        // Custom properties are checked first, so a custom property shadows a built-in one with
        // the same name.
        boolean isCustomProp = (customDocProp =
                mainDocument.getCustomDocumentProperties().get(this.getPropertyName())) != null;
        if (!isCustomProp)
            customDocProp = mainDocument.getBuiltInDocumentProperties().get(this.getPropertyName());
        if (customDocProp == null)
            return new TextWriteCommand(this, "Error! Unknown document property name.");
        return new TextFieldCommand(this, toFieldValue(customDocProp, isCustomProp));
    }


    private Value toFieldValue(DocumentProperty docProp, boolean isCustomProp) {
        // Type 1 is rendered as a date string, type 2 as a number, and every other type through
        // toString.
        switch (docProp.getType()) {
            case 1:
                return new com.drarorel.tika.asp.words.StringResult(this.formatDateValue(docProp, isCustomProp));
            case 2:
                return new NumberValue(docProp.toDouble());
            default:
                return new com.drarorel.tika.asp.words.StringResult(docProp.toString());
        }
    }


    private String formatDateValue(DocumentProperty docProp, boolean isCustomProp) {
        docProp.getType();
        CultureInfo culture = getStart().getMainDocument().getFieldOptions().getPreProcessCulture();
        String overrideFormat = IntParser.getDatePattern(culture);
        DateValue date = DateTimeHelper.toLocalTime(docProp.getInternalDateTime());
        // Reduce the year part of the culture's date pattern to two digits
        String longDatePattern = yearPattern.replace(overrideFormat, "$1yy$3$3");
        if (isCustomProp) return date.format(longDatePattern);
        else {
            overrideFormat = IntParser.getTimePattern(culture);
            String hourChar = "H";
            // When the time pattern has no unquoted h or H, the hour token stays "H".
            RegexMatcher match = hourPattern.match(overrideFormat);
            if (match.isFound()) {
                hourChar = match.getGroups().getGroup(2).getValue();
            }
            String timeSeparator = null;
            timeSeparator = IntParser.getTimeSeparator(culture);
            // The separator is placed inside single quotes in the format, so anything other than
            // exactly one character is replaced with ":".
            if (timeSeparator == null || timeSeparator.length() != 1)
                timeSeparator = ":";
            // For example, "dd/MM/yy", "HH" and ":" give "dd/MM/yy HH':'mm".
            return date.format(MessageFormatter.format("{0} {1}'{2}'mm",
                    new Object[]{longDatePattern, hourChar, timeSeparator}));
        }
    }
}
