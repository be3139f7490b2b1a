package tika.words;

/**
* Specifies the mapping type between a merge field in the primary document and a database field in
* the data source.
*/
public final class OdsoFieldMappingType
{
    private OdsoFieldMappingType() { }

    /**
    * Specifies the mapped name in the data source that corresponds to a specific field in the primary document.
    * Value: 0
    */
    public static final int COLUMN = 0;

    /**
    * Specifies that the merge field in the primary document is not mapped to any database field in the data source.
    * Value: 1
    */
    public static final int NULL = 1;

    /**
    * Internal.
    * Value: NULL
    */
    public static final int DEFAULT = NULL;

    /**
    * Returns unique identifiers of the OdsoFieldMappingType constants.
    */
    public static int[] getValues()
    {
        // DEFAULT is an alias of NULL, so 1 appears twice. length counts the three names, not
        // distinct values.
        return new int[] { COLUMN, NULL, DEFAULT };
    }

    public static String getName(int val)
    {
        switch(val)
        {
            case COLUMN: return "COLUMN";
            // One case covers both NULL and DEFAULT, since a switch cannot repeat the value 1.
            case NULL: return "NULL | DEFAULT";
            default: return "Unknown OdsoFieldMappingType value.";
        }
    }

    public static String toString(int val)
    {
        switch(val)
        {
            case COLUMN: return "Column";
            case NULL: return "Null | Default";
            default: return "Unknown OdsoFieldMappingType value.";
        }
    }

    /**
     * Matching is exact and case-sensitive, and a null or unknown name throws. "DEFAULT" yields
     * the same value as "NULL".
     */
    public static int fromName(String name)
    {
        if ("COLUMN".equals(name)) return COLUMN;
        if ("NULL".equals(name)) return NULL;
        if ("DEFAULT".equals(name)) return DEFAULT;

        throw new IllegalArgumentException("Unknown OdsoFieldMappingType name."); 
    }

    public static final int length = 3;
}
