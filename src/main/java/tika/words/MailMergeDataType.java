/*
 * Lists the mail merge data source kinds as plain sequential int codes from -1 to 5, not bit
 * flags, and converts them to and from text. NONE and DEFAULT share the value -1, which shapes how
 * the lookups below treat that value.
 */
package tika.words;

public final class MailMergeDataType
{
    /**
    A specified general type.
    */
    public static final int NONE = -1;

    /** 
    A text file.
    */
    public static final int TEXT_FILE = 0;

    /** 
    A database file.
    */
    public static final int DATABASE = 1;

    /** 
    A spreadsheet.
    */
    public static final int SPREADSHEET = 2;

    /** 
    A query to the data source.
    */
    public static final int QUERY = 3;

    /** 
    ODBC connection.
    */
    public static final int ODBC = 4;

    /** 
    Native data source.
    */
    public static final int NATIVE = 5;
    
    /**
     * Holds the same value as NONE, so once stored as an int the two cannot be told apart.
     */
    public static final int DEFAULT = -1;

    /**
     * Counts the eight named constants, DEFAULT included, not the seven distinct values.
     */
    public static final int length = 8;

    private MailMergeDataType() {}

    public static String getName(int mailMergeDataType)
    {
        // Java rejects two case labels with the same value, so the single NONE case also answers
        // for DEFAULT and its label names both; any code outside -1 to 5 yields the unknown-value
        // text rather than an exception.
        switch (mailMergeDataType)
        {
            case MailMergeDataType.NONE:
                return "NONE | DEFAULT";

            case MailMergeDataType.TEXT_FILE:
                return "TEXT_FILE";

            case MailMergeDataType.DATABASE:
                return "DATABASE";

            case MailMergeDataType.SPREADSHEET:
                return "SPREADSHEET";

            case MailMergeDataType.QUERY:
                return "QUERY";

            case MailMergeDataType.ODBC:
                return "ODBC";

            case MailMergeDataType.NATIVE:
                return "NATIVE";

            default:
                return "Unknown MailMergeDataType value.";
        }
    }

    public static String toString(int mailMergeDataType)
    {
        switch (mailMergeDataType)
        {
            case MailMergeDataType.NONE:
                return "None | Default";

            case MailMergeDataType.TEXT_FILE:
                return "TextFile";

            case MailMergeDataType.DATABASE:
                return "Database";

            case MailMergeDataType.SPREADSHEET:
                return "Spreadsheet";

            case MailMergeDataType.QUERY:
                return "Query";

            case MailMergeDataType.ODBC:
                return "Odbc";

            case MailMergeDataType.NATIVE:
                return "Native";

            default:
                return "Unknown MailMergeDataType value.";
        }
    }

    public static int fromName(String mailMergeDataTypeName)
    {
        if ("NONE".equals(mailMergeDataTypeName))
        {
            return MailMergeDataType.NONE;
        }

        if ("TEXT_FILE".equals(mailMergeDataTypeName))
        {
            return MailMergeDataType.TEXT_FILE;
        }

        if ("DATABASE".equals(mailMergeDataTypeName))
        {
            return MailMergeDataType.DATABASE;
        }

        if ("SPREADSHEET".equals(mailMergeDataTypeName))
        {
            return MailMergeDataType.SPREADSHEET;
        }

        if ("QUERY".equals(mailMergeDataTypeName))
        {
            return MailMergeDataType.QUERY;
        }

        if ("ODBC".equals(mailMergeDataTypeName))
        {
            return MailMergeDataType.ODBC;
        }

        if ("NATIVE".equals(mailMergeDataTypeName))
        {
            return MailMergeDataType.NATIVE;
        }

        // Only the single upper-case names match, exactly and case-sensitively; DEFAULT maps to
        // the same -1 as NONE.
        if ("DEFAULT".equals(mailMergeDataTypeName))
        {
            return MailMergeDataType.NONE;
        }

        throw new IllegalArgumentException("Unknown MailMergeDataType name.");
    }

    public static int[] getValues()
    {
        // Returns eight entries with -1 appearing twice, first as NONE and last as DEFAULT, so
        // iterating it visits that value two times.
        return new int[] {
            MailMergeDataType.NONE,
            MailMergeDataType.TEXT_FILE,
            MailMergeDataType.DATABASE,
            MailMergeDataType.SPREADSHEET,
            MailMergeDataType.QUERY,
            MailMergeDataType.ODBC,
            MailMergeDataType.NATIVE,
            MailMergeDataType.DEFAULT
        };
    }
}
