package com.drarorel.tika.asp.words;

/**
 * Specifies how headers and footers are outputted to plain text documents.
*/
public final class TxtExportHeadersFootersMode
{
    /**
     * Holds constants only; the private constructor keeps it from being instantiated.
     */
    private TxtExportHeadersFootersMode() { }

	/** 
	 Do not export headers and footers.
	*/
	public static final int NONE = 0;

	/** 
	 Export only primary headers or footers.
	 
	 <p>This is the default value.</p>
	*/
	public static final int PRIMARY_ONLY = 1;

	/** 
	 Export all headers or footers at the end of the document.
	*/
	public static final int ALL_AT_END = 2;

    /**
     * Count of defined values. Keep it, getValues and the three switches in step when adding a
     * value.
     */
    public static final int length = 3;

    /** Gets a enum element name. 
        @param txtExportHeadersFootersMode Enum item value.
        @return A enum element name or unknown TxtExportHeadersFootersMode value message. */

    public static String getName(int txtExportHeadersFootersMode)
    {
        // Unknown values yield a message string instead of an exception, so a bad value cannot be
        // detected by catching.
        switch (txtExportHeadersFootersMode)
        {
            case TxtExportHeadersFootersMode.NONE:
                return "NONE";
            case TxtExportHeadersFootersMode.PRIMARY_ONLY:
                return "PRIMARY_ONLY";
            case TxtExportHeadersFootersMode.ALL_AT_END:
                return "ALL_AT_END";
        }

        return "Unknown TxtExportHeadersFootersMode value.";
    }

    /** Turns a enum element value to a Pascal friendly string. 
        @param txtExportHeadersFootersMode Enum item value.
        @return A enum element pascal friendly string or unknown TxtExportHeadersFootersMode value message. */

    public static String toString(int txtExportHeadersFootersMode)
    {
        // Returns the PascalCase form, e.g. ALL_AT_END gives "AllAtEnd". fromName does not accept
        // this form.
        switch (txtExportHeadersFootersMode)
        {
            case TxtExportHeadersFootersMode.NONE:
                return "None";
            case TxtExportHeadersFootersMode.PRIMARY_ONLY:
                return "PrimaryOnly";
            case TxtExportHeadersFootersMode.ALL_AT_END:
                return "AllAtEnd";
        }

        return "Unknown TxtExportHeadersFootersMode value.";
    }

    /** Turns a enum element name string to a enum element value. 
        @param txtExportHeadersFootersModeName Enum item name string.
        @return A enum element value or a exception. */

    public static int fromName(String txtExportHeadersFootersModeName)
    {
        // Matches only the exact upper-case getName form; null or "AllAtEnd" falls through to the
        // exception.
        if ("NONE".equals(txtExportHeadersFootersModeName))
            return TxtExportHeadersFootersMode.NONE;
        else if ("PRIMARY_ONLY".equals(txtExportHeadersFootersModeName))
            return TxtExportHeadersFootersMode.PRIMARY_ONLY;
        else if ("ALL_AT_END".equals(txtExportHeadersFootersModeName))
            return TxtExportHeadersFootersMode.ALL_AT_END;

        throw new IllegalArgumentException("Unknown TxtExportHeadersFootersMode name.");
    }

    /** Gets a enum all elements value. */

    public static int[] getValues()
    {
        // Builds a new array on each call, so callers may change it freely.
        return new int[] { TxtExportHeadersFootersMode.NONE, TxtExportHeadersFootersMode.PRIMARY_ONLY, TxtExportHeadersFootersMode.ALL_AT_END };
    }
}
