package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.HashMap;

/**
 * Facts about field types, keyed by the field type codes of the binary format (3 for REF, 88 for
 * HYPERLINK, the codes NodeUtils.newFieldOfType switches on), and about the general switches all
 * field codes share.
 */
final class FieldTypes
{
    private FieldTypes()
    {
    }

    /**
     * The type code of a field keyword such as "MERGEFIELD" or "page"; case does not matter. A
     * keyword that names no field type, null or empty text gives 0.
     */
    static int typeOf(String keyword)
    {
        if (MessageFormatter.isNullOrEmpty(keyword))
            return 0;
        Integer code = TYPE_BY_KEYWORD.get(keyword.toUpperCase());
        return code == null ? 0 : code;
    }

    /**
     * The type code of a whole field code, read from its first word: " HYPERLINK \l x " gives 88.
     * A code that starts with '=' is a formula (34). Unknown or empty codes give 0.
     */
    static int typeFromCode(String fieldCode)
    {
        if (fieldCode == null)
            return 0;

        int start = 0;
        int length = fieldCode.length();
        while (start < length && Character.isWhitespace(fieldCode.charAt(start)))
            start++;
        if (start == length)
            return 0;
        if (fieldCode.charAt(start) == '=')
            return 34;

        // The keyword ends at white space or at the backslash of a switch written without a space.
        int end = start;
        while (end < length && !Character.isWhitespace(fieldCode.charAt(end)) && fieldCode.charAt(end) != '\\')
            end++;
        return typeOf(fieldCode.substring(start, end));
    }

    /**
     * The keyword that starts the code of a field of this type, or null for a type that has none.
     */
    static String getFieldKeyword(int fieldType)
    {
        return fieldType >= 0 && fieldType < KEYWORDS.length ? KEYWORDS[fieldType] : null;
    }

    /**
     * A name for the type in messages: its keyword, or the code itself as text when the type has no
     * keyword.
     */
    static String getFieldTypeName(int fieldType)
    {
        String keyword = getFieldKeyword(fieldType);
        return keyword != null ? keyword : Integer.toString(fieldType);
    }

    /**
     * True for the form field types: FORMTEXT (70), FORMCHECKBOX (71) and FORMDROPDOWN (83).
     */
    static boolean isFormFieldType(int fieldType)
    {
        return fieldType == 70 || fieldType == 71 || fieldType == 83;
    }

    /**
     * Throws for a type that is not a form field type.
     */
    static void checkFormFieldType(int fieldType)
    {
        if (!isFormFieldType(fieldType))
            throw new IllegalStateException("The field is not a form field.");
    }

    /**
     * True for the switches every field code may carry to format its result: \* (general format),
     * \# (numeric picture) and \@ (date-time picture).
     */
    static boolean isGeneralFormatSwitch(String switchName)
    {
        return MessageFormatter.areEqual(switchName, "\\*") || isPictureSwitch(switchName);
    }

    /**
     * True for the picture switches: \# (numeric) and \@ (date-time).
     */
    static boolean isPictureSwitch(String switchName)
    {
        return MessageFormatter.areEqual(switchName, "\\#") || MessageFormatter.areEqual(switchName, "\\@");
    }

    /**
     * The bookmark of that name in the field's document, or null when the name is empty or no
     * bookmark has it.
     */
    static Bookmark findBookmark(Field field, String bookmarkName) throws Exception
    {
        if (MessageFormatter.isNullOrEmpty(bookmarkName))
            return null;
        Document doc = field.getStart().getMainDocument();
        return doc.getRange().getBookmarks().get(bookmarkName);
    }

    /**
     * Keywords indexed by type code; null where a code has no keyword.
     */
    private static final String[] KEYWORDS = new String[100];
    private static final HashMap<String, Integer> TYPE_BY_KEYWORD = new HashMap<String, Integer>();

    private static void register(int fieldType, String keyword)
    {
        KEYWORDS[fieldType] = keyword;
        TYPE_BY_KEYWORD.put(keyword, fieldType);
    }

    static
    {
        register(3, "REF");
        register(4, "XE");
        register(5, "FTNREF");
        register(6, "SET");
        register(7, "IF");
        register(8, "INDEX");
        register(9, "TC");
        register(10, "STYLEREF");
        register(11, "RD");
        register(12, "SEQ");
        register(13, "TOC");
        register(14, "INFO");
        register(15, "TITLE");
        register(16, "SUBJECT");
        register(17, "AUTHOR");
        register(18, "KEYWORDS");
        register(19, "COMMENTS");
        register(20, "LASTSAVEDBY");
        register(21, "CREATEDATE");
        register(22, "SAVEDATE");
        register(23, "PRINTDATE");
        register(24, "REVNUM");
        register(25, "EDITTIME");
        register(26, "NUMPAGES");
        register(27, "NUMWORDS");
        register(28, "NUMCHARS");
        register(29, "FILENAME");
        register(30, "TEMPLATE");
        register(31, "DATE");
        register(32, "TIME");
        register(33, "PAGE");
        register(34, "=");
        register(35, "QUOTE");
        register(36, "INCLUDE");
        register(37, "PAGEREF");
        register(38, "ASK");
        register(39, "FILLIN");
        register(40, "DATA");
        register(41, "NEXT");
        register(42, "NEXTIF");
        register(43, "SKIPIF");
        register(44, "MERGEREC");
        register(45, "DDE");
        register(46, "DDEAUTO");
        register(47, "GLOSSARY");
        register(48, "PRINT");
        register(49, "EQ");
        register(50, "GOTOBUTTON");
        register(51, "MACROBUTTON");
        register(52, "AUTONUMOUT");
        register(53, "AUTONUMLGL");
        register(54, "AUTONUM");
        register(55, "IMPORT");
        register(56, "LINK");
        register(57, "SYMBOL");
        register(58, "EMBED");
        register(59, "MERGEFIELD");
        register(60, "USERNAME");
        register(61, "USERINITIALS");
        register(62, "USERADDRESS");
        register(63, "BARCODE");
        register(64, "DOCVARIABLE");
        register(65, "SECTION");
        register(66, "SECTIONPAGES");
        register(67, "INCLUDEPICTURE");
        register(68, "INCLUDETEXT");
        register(69, "FILESIZE");
        register(70, "FORMTEXT");
        register(71, "FORMCHECKBOX");
        register(72, "NOTEREF");
        register(73, "TOA");
        register(74, "TA");
        register(75, "MERGESEQ");
        register(77, "PRIVATE");
        register(78, "DATABASE");
        register(79, "AUTOTEXT");
        register(80, "COMPARE");
        register(81, "ADDIN");
        register(83, "FORMDROPDOWN");
        register(84, "ADVANCE");
        register(85, "DOCPROPERTY");
        register(87, "CONTROL");
        register(88, "HYPERLINK");
        register(89, "AUTOTEXTLIST");
        register(90, "LISTNUM");
        register(91, "HTMLCONTROL");
        register(92, "BIDIOUTLINE");
        register(93, "ADDRESSBLOCK");
        register(94, "GREETINGLINE");
        register(95, "SHAPE");
        register(96, "CITATION");
        register(97, "BIBLIOGRAPHY");
        register(98, "MERGEBARCODE");
        register(99, "DISPLAYBARCODE");
    }
}
