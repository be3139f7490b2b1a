/*
 * Holds the control characters used in document text as char constants, and wraps most of them as
 * one-character String constants for string search and concatenation. The String fields are built
 * from the char fields, so the two sets always agree, and several names are aliases for one
 * character.
 */
package com.drarorel.tika.asp.words;

public class ControlChar
{
    /**
     * Private so the class serves only as a holder of static constants and cannot be instantiated.
     */
    private ControlChar()
    {
    }

    /**
     * Cell character.
     */
    public final static char CELL_CHAR = (char) 0x07;

    /**
     * Horizontal tab character.
     */
    public final static char TAB_CHAR = (char) 0x09;

    /**
     * Line feed character.
     */
    public final static char LINE_FEED_CHAR = (char) 0x0A;

    /**
     * Line break character. (SHIFT + ENTER)
     */
    public final static char LINE_BREAK_CHAR = (char) 0x0B;

    /**
     * Page break character.
     */
    public final static char PAGE_BREAK_CHAR = (char) 0x0C;

    /**
     * Section break character, same value as {@link ControlChar#PAGE_BREAK_CHAR}.
     */
    public final static char SECTION_BREAK_CHAR = PAGE_BREAK_CHAR;

    /**
     * Paragraph break character.
     */
    public final static char PARAGRAPH_BREAK_CHAR = (char) 0x0D;

    /**
     * Column break character.
     */
    public final static char COLUMN_BREAK_CHAR = (char) 0x0E;

    // The field start character.
    public final static char FIELD_START_CHAR = (char) 0x13;

    // The field separator character.
    public final static char FIELD_SEPARATOR_CHAR = (char) 0x14;

    // The field end character.
    public final static char FIELD_END_CHAR = (char) 0x15;

    /**
     * Non-breaking hyphen character.
     */
    public final static char NON_BREAKING_HYPHEN_CHAR = (char) 0x1E;

    /**
     * Optional hyphen character.
     */
    public final static char OPTIONAL_HYPHEN_CHAR = (char) 0x1F;

    /**
     * Space character.
     */
    public final static char SPACE_CHAR = (char) 0x20;

    /**
     * Non-breaking space character.
     */
    public final static char NON_BREAKING_SPACE_CHAR = (char) 0xA0;

    /**
     * Text input field marker character.
     */
    public final static char DEFAULT_TEXT_INPUT_CHAR = (char) 0x2002;

    /**
     * These three are package-private and have no matching char constant; each is built directly
     * from its code point.
     */
    static String START_OF_HEADING = Character.toString((char) 1);
    static String START_OF_TEXT = Character.toString((char) 2);
    static String ENQUIRY = Character.toString((char) 5);

    public static String CELL = Character.toString(CELL_CHAR);
    public static String TAB = Character.toString(TAB_CHAR);
    /**
     * LF and LINE_FEED hold the same one-character string, as do CR and PARAGRAPH_BREAK below, so
     * either name can be used.
     */
    public static String LF = Character.toString(LINE_FEED_CHAR);
    public static String LINE_FEED = Character.toString(LINE_FEED_CHAR);
    public static String LINE_BREAK = Character.toString(LINE_BREAK_CHAR);
    public static String PAGE_BREAK = Character.toString(PAGE_BREAK_CHAR);
    /**
     * Equal to PAGE_BREAK, because SECTION_BREAK_CHAR aliases PAGE_BREAK_CHAR; the two breaks
     * cannot be told apart by this character alone.
     */
    public static String SECTION_BREAK = Character.toString(SECTION_BREAK_CHAR);
    public static String CR = Character.toString(PARAGRAPH_BREAK_CHAR);
    public static String PARAGRAPH_BREAK = Character.toString(PARAGRAPH_BREAK_CHAR);
    public static String COLUMN_BREAK = Character.toString(COLUMN_BREAK_CHAR);
    /**
     * Two characters, carriage return then line feed; static fields initialize top to bottom, so
     * CR and LF must stay declared above this line.
     */
    public static String CR_LF = CR + LF;

    static String FIELD_START = Character.toString(FIELD_START_CHAR);
    static String FIELD_SEPARATOR = Character.toString(FIELD_SEPARATOR_CHAR);
    static String FIELD_END = Character.toString(FIELD_END_CHAR);
    static String SPACE = Character.toString(SPACE_CHAR);
    public static String NON_BREAKING_SPACE = Character.toString(NON_BREAKING_SPACE_CHAR);
    static String NON_BREAKING_HYPHEN = Character.toString(NON_BREAKING_HYPHEN_CHAR);
    static String OPTIONAL_HYPHEN = Character.toString(OPTIONAL_HYPHEN_CHAR);
    /**
     * A different character from NON_BREAKING_HYPHEN, which uses 0x1E.
     */
    static String UNICODE_NON_BREAKING_HYPHEN = Character.toString('\u2011');
    static String SOFT_HYPHEN = Character.toString('\u00ad');
    /**
     * Same character as DEFAULT_TEXT_INPUT_CHAR, so it doubles as the text input field marker.
     */
    static String EN_SPACE = Character.toString(DEFAULT_TEXT_INPUT_CHAR);
}
