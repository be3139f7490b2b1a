/*
 * Maps mail merge setting names to integer codes and back. Each parse method looks the name up in
 * a KeywordTable built from a names array and either turns the position into a code through a
 * parallel codes array or, for data type and record type, uses the position itself as the code.
 * Each format method finds the code in the codes array, or indexes the names array, and falls back
 * to a default name; the names returned do not depend on the strict flag. Two further methods map
 * ODSO field map positions to address field names and back.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * The WordprocessingML names of the mail merge settings (w:mainDocumentType, w:dataType,
 * w:destination, the ODSO w:type and w:jdsoType, the field map w:type) and the codes the model keeps
 * them as. A name that is absent or unknown gives the setting's default. The strict flag of the
 * format methods asks for the names of the strict conformance class; these lists are the same in
 * both classes.
 */
final class MailMergeKeywords
{
    private MailMergeKeywords()
    {
    }

    // ST_MailMergeDocType, codes of MailMergeMainDocumentType.
    private static final String[] MAIN_DOCUMENT_NAMES = { "formLetters", "mailingLabels", "envelopes", "catalog", "email", "fax" };
    /**
     * Parallel to MAIN_DOCUMENT_NAMES: the code at position i belongs to the name at i, so both
     * arrays must keep the same order and length.
     */
    private static final int[] MAIN_DOCUMENT_CODES = { MailMergeMainDocumentType.FORM_LETTERS,
            MailMergeMainDocumentType.MAILING_LABELS, MailMergeMainDocumentType.ENVELOPES, MailMergeMainDocumentType.CATALOG,
            MailMergeMainDocumentType.EMAIL, MailMergeMainDocumentType.FAX };

    // ST_MailMergeDataType, codes of MailMergeDataType (0 to 5 in this order).
    private static final String[] DATA_TYPE_NAMES = { "textFile", "database", "spreadsheet", "query", "odbc", "native" };

    // ST_MailMergeDest, codes of MailMergeDestination.
    private static final String[] DESTINATION_NAMES = { "newDocument", "printer", "email", "fax" };
    /**
     * Parallel to DESTINATION_NAMES in the same way.
     */
    private static final int[] DESTINATION_CODES = { MailMergeDestination.NEW_DOCUMENT, MailMergeDestination.PRINTER,
            MailMergeDestination.EMAIL, MailMergeDestination.FAX };

    // ST_MailMergeSourceType (ODSO w:type, w:jdsoType), coded by position.
    private static final String[] RECORD_TYPE_NAMES = { "database", "addressBook", "document1", "document2", "text",
            "email", "native", "legacy", "master" };

    // ST_MailMergeOdsoFMDFieldType, codes of OdsoFieldMappingType.
    private static final String[] FIELD_MODE_NAMES = { "dbColumn", "null" };
    /**
     * Parallel to FIELD_MODE_NAMES, so "dbColumn" gives COLUMN and "null" gives NULL.
     */
    private static final int[] FIELD_MODE_CODES = { OdsoFieldMappingType.COLUMN, OdsoFieldMappingType.NULL };

    /**
     * The parse methods treat a position returned by these tables as an index into the matching
     * names array and, where there is one, its codes array.
     */
    private static final KeywordTable MAIN_DOCUMENT_TABLE = new KeywordTable(MAIN_DOCUMENT_NAMES);
    private static final KeywordTable DATA_TYPE_TABLE = new KeywordTable(DATA_TYPE_NAMES);
    private static final KeywordTable DESTINATION_TABLE = new KeywordTable(DESTINATION_NAMES);
    private static final KeywordTable RECORD_TYPE_TABLE = new KeywordTable(RECORD_TYPE_NAMES);
    private static final KeywordTable FIELD_MODE_TABLE = new KeywordTable(FIELD_MODE_NAMES);

    static int parseMainDocumentType(String name)
    {
        int i = indexOf(MAIN_DOCUMENT_TABLE, name);
        // Unknown or absent names (-1) give NOT_A_MERGE_DOCUMENT; "catalog" is position 3 and
        // gives MAIN_DOCUMENT_CODES[3], CATALOG.
        return i < 0 ? MailMergeMainDocumentType.NOT_A_MERGE_DOCUMENT : MAIN_DOCUMENT_CODES[i];
    }

    static String formatMainDocumentType(int code, boolean strict)
    {
        // A code found in no entry falls back to the first name, "formLetters".
        return nameOf(MAIN_DOCUMENT_NAMES, MAIN_DOCUMENT_CODES, code, MAIN_DOCUMENT_NAMES[0]);
    }

    static int parseDataSourceType(String name)
    {
        int i = indexOf(DATA_TYPE_TABLE, name);
        // The table position is the code itself: "query" gives 3, and an unknown or null name
        // gives MailMergeDataType.NONE.
        return i < 0 ? MailMergeDataType.NONE : i;
    }

    static String formatDataSourceType(int code, boolean strict)
    {
        // Any code outside 0 to 5, such as 6 or -1, is written as "textFile".
        return code >= 0 && code < DATA_TYPE_NAMES.length ? DATA_TYPE_NAMES[code] : DATA_TYPE_NAMES[0];
    }

    static int parseDestinationType(String name)
    {
        int i = indexOf(DESTINATION_TABLE, name);
        // Unknown or absent names give NEW_DOCUMENT.
        return i < 0 ? MailMergeDestination.NEW_DOCUMENT : DESTINATION_CODES[i];
    }

    static String formatDestinationType(int code, boolean strict)
    {
        // An unmatched code is written as "newDocument".
        return nameOf(DESTINATION_NAMES, DESTINATION_CODES, code, DESTINATION_NAMES[0]);
    }

    static int parseRecordType(String name)
    {
        // Math.max turns the -1 of an unknown or null name into 0, "database"; "text" gives 4.
        return Math.max(0, indexOf(RECORD_TYPE_TABLE, name));
    }

    static String formatRecordType(int code, boolean strict)
    {
        // Codes outside 0 to 8 are written as "database".
        return code >= 0 && code < RECORD_TYPE_NAMES.length ? RECORD_TYPE_NAMES[code] : RECORD_TYPE_NAMES[0];
    }

    static int parseMergeFieldMode(String name)
    {
        int i = indexOf(FIELD_MODE_TABLE, name);
        // Unknown or absent names give OdsoFieldMappingType.NULL.
        return i < 0 ? OdsoFieldMappingType.NULL : FIELD_MODE_CODES[i];
    }

    static String formatMergeFieldMode(int code, boolean strict)
    {
        // An unmatched code is written as the keyword "null", the same name NULL itself has.
        return nameOf(FIELD_MODE_NAMES, FIELD_MODE_CODES, code, "null");
    }

    /**
     * The name of the address field a field map entry stands for, by its position in the ODSO
     * field map (0 to 29); null for any other position.
     */
    static String getDocPropertyName(int index)
    {
        // A negative position or one of 30 and above gives null; 2 gives "First Name".
        return index >= 0 && index < ADDRESS_FIELD_NAMES.length ? ADDRESS_FIELD_NAMES[index] : null;
    }

    /**
     * The position in the ODSO field map (0 to 29) of the address field with the given mapped name,
     * or -1 when the name is none of them. Case is ignored.
     */
    static int lookupDocPropertyId(String mappedName)
    {
        if (mappedName == null)
            return -1;
        // Linear scan ignoring case; "city" gives 11.
        for (int i = 0; i < ADDRESS_FIELD_NAMES.length; i++)
            if (ADDRESS_FIELD_NAMES[i].equalsIgnoreCase(mappedName))
                return i;
        return -1;
    }

    // The address fields a mail merge data source's columns are matched to (w:fieldMapData
    // w:mappedName), in the order the field map keeps them.
    private static final String[] ADDRESS_FIELD_NAMES = { "Unique Identifier", "Courtesy Title", "First Name",
            "Middle Name", "Last Name", "Suffix", "Nickname", "Job Title", "Company", "Address 1", "Address 2", "City",
            "State", "Postal Code", "Country or Region", "Business Phone", "Business Fax", "Home Phone", "Home Fax",
            "E-mail Address", "Web Page", "Spouse Courtesy Title", "Spouse First Name", "Spouse Middle Name",
            "Spouse Last Name", "Spouse Nickname", "Phonetic Guide for First Name", "Phonetic Guide for Last Name",
            "Address 3", "Department" };

    private static int indexOf(KeywordTable table, String name)
    {
        // A null name gives -1 without asking the table, so every parse method maps null to its
        // default.
        return name == null ? -1 : table.indexOf(name);
    }

    private static String nameOf(String[] names, int[] codes, int code, String defaultName)
    {
        // Returns the name at the first position whose code matches, or defaultName when none
        // does.
        for (int i = 0; i < codes.length; i++)
            if (codes[i] == code)
                return names[i];
        return defaultName;
    }
}
