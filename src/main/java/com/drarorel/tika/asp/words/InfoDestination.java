/*
 * Fills the document's built-in properties from the information group. Nested text groups set
 * strings such as title and author, statistic control words set counts, and date groups collect
 * year through second and store a UTC date. Date groups follow a fixed order: beginElement zeroes
 * the six parts, handleProperty fills them, and endElement builds the date and assigns it by key
 * type. One keyword table serves both statistics and dates, and the current group's key type
 * decides which half applies.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateTimeHelper;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Handles the document information destination.<br><br>
 */
final class InfoDestination extends ElementHandler
{
    InfoDestination(RtfReaderState context)
    {
        super(context);
    }

    //region Date Field Reset

    @Override
	final void beginElement(RtfToken token)
    {
        switch (getCurrentKey().getType())
        {
            case 18:
            case 19:
            case 20:
                // Zeroing here means a date group that omits a word, such as seconds, stores 0
                // instead of a value left over from an earlier date group.
                year = month = day = hour = minute = second = 0;
                break;
        }
    }

    @Override
	final void endElement()
    {
        switch (getCurrentKey().getType())
        {
            case 18:
                // Key type 18 fills the creation time, 19 the last-saved time and 20 the
                // last-printed time.
                getDocument().getBuiltInDocumentProperties().setCreateTimeValue(buildDate());
                break;
            case 19:
                getDocument().getBuiltInDocumentProperties().setLastSavedTimeValue(buildDate());
                break;
            case 20:
                getDocument().getBuiltInDocumentProperties().setLastPrintedValue(buildDate());
                break;
        }
    }

    private DateValue buildDate()
    {
        // Parts are passed as read, with milliseconds fixed at 0. A group with only year, month
        // and day words gives 00:00:00 UTC on that day.
        return DateTimeHelper.createUtcDate(year, month, day, hour, minute, second, 0);
    }


    /**
     * These parts live on the handler so they persist across all the control words of one date
     * group.
     */
    private int year; // yr
    private int month; // mo
    private int day; // dy
    private int hour; // hr
    private int minute; // min
    private int second; // sec


    //endregion

    //region Control Words

    @Override
	final void handleProperty(RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType())
        {
            // Key type 6 takes statistic words, types 18 to 20 take date words, and anything else
            // goes to handleUnknown.
            case 6:
                applyStatistic(token);
                break;
            case 18:
            case 19:
            case 20:
                readDateField(token);
                break;
            default:
                handleUnknown(token);
                break;
        }
    }

    private void applyStatistic(RtfToken token) throws Exception
    {
        // Only table positions 0 to 5 count here, so a date word inside a statistics group goes to
        // handleUnknown.
        switch (keywords.indexOf(token.getName()))
        {
            case 0: // version
                getDocument().getBuiltInDocumentProperties().setRevisionNumber(token.readParam());
                break;
            case 1: // edmins
                getDocument().getBuiltInDocumentProperties().setTotalEditingTime(token.readParam());
                break;
            case 2: // nofpages
                getDocument().getBuiltInDocumentProperties().setPages(token.readParam());
                break;
            case 3: // nofwords
                getDocument().getBuiltInDocumentProperties().setWords(token.readParam());
                break;
            case 4: // nofchars
                getDocument().getBuiltInDocumentProperties().setCharacters(token.readParam());
                break;
            case 5: // nofcharsws
                getDocument().getBuiltInDocumentProperties().setCharactersWithSpaces(token.readParam());
                break;
            default:
                handleUnknown(token);
                break;
        }
    }

    private void readDateField(RtfToken token) throws Exception
    {
        // Only positions 6 to 11 apply here. Any other word inside a date group is reported as
        // unsupported through the reader state.
        switch (keywords.indexOf(token.getName()))
        {
            case 6: // yr
                year = token.readParam();
                break;
            case 7: // mo
                month = token.readParam();
                break;
            case 8: // dy
                day = token.readParam();
                break;
            case 9: // hr
                hour = token.readParam();
                break;
            case 10: // min
                minute = token.readParam();
                break;
            case 11: // sec
                second = token.readParam();
                break;
            default:
                readerState.warnUnsupportedElement(token.getName());
                break;
        }
    }

    //endregion

    //region Text Values

    @Override
	final void handleValue(RtfToken token)
    {
        switch (getCurrentKey().getType())
        {
            case 8:
                getDocument().getBuiltInDocumentProperties().setTitle(token.getText());
                break;
            case 9:
                getDocument().getBuiltInDocumentProperties().setSubject(token.getText());
                break;
            case 10:
                getDocument().getBuiltInDocumentProperties().setAuthor(token.getText());
                break;
            case 11:
                getDocument().getBuiltInDocumentProperties().setManager(token.getText());
                break;
            case 12:
                getDocument().getBuiltInDocumentProperties().setCompany(token.getText());
                break;
            case 13:
                getDocument().getBuiltInDocumentProperties().setHyperlinkBase(token.getText());
                break;
            case 14:
                getDocument().getBuiltInDocumentProperties().setLastSavedBy(token.getText());
                break;
            case 15:
                getDocument().getBuiltInDocumentProperties().setCategory(token.getText());
                break;
            case 16:
                getDocument().getBuiltInDocumentProperties().setKeywords(token.getText());
                break;
            case 17:
                getDocument().getBuiltInDocumentProperties().setComments(token.getText());
                break;
            // Key type 112 carries hex text, and type 113 a generator string parsed into the same
            // properties object.
            case 112:
                applyHexProperty(token.getText());
                break;
            case 113:
                GeneratorParser.parse(token.getText(), getDocument().getBuiltInDocumentProperties());
                break;
        }
    }

    private void applyHexProperty(String hex)
    {
        // The protection password hash (\*\password), stored as a little-endian 32-bit hex number.
        HexReader reader = new HexReader(hex);
        // readInt takes the first eight hex digits as four little-endian bytes, so 78563412 yields
        // 0x12345678. Any byte with a missing digit comes out as 0xFF.
        getDocument().getDisplaySettings().protection.setPasswordHash(reader.readInt());
    }

    //endregion

    @Override
	final ElementHandler createChildHandler(HandlerKey key)
    {
        switch (key.getType())
        {
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 112:
            case 113:
                // Returning this keeps the nested text, date, hex and generator groups on this
                // handler. Returning null leaves any other group without a handler, and its own
                // child groups inherit none either.
                return this;
            default:
                return null;
        }
    }

    /**
     * Positions 0 to 5 are read by applyStatistic and positions 6 to 11 by readDateField, so this
     * order must match both switches.
     */
    private static final KeywordTable keywords = new KeywordTable("\\version", "\\edmins", "\\nofpages", "\\nofwords", "\\nofchars", "\\nofcharsws", "\\yr", "\\mo", "\\dy", "\\hr", "\\min", "\\sec");
}
