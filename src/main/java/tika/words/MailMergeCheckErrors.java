package tika.words;

/// <summary>Specifies how template errors are handled when the document is merged with the data.</summary>
public final class MailMergeCheckErrors
{
    /// <summary>
    /// Template document is fully processed, but no actual merge is done with a data source.
    /// </summary>
    public static final int SIMULATE = 0x01;

    /// <summary>
    /// On encountering a problem will stop execution. Template document will be partially merged with the data.
    /// </summary>
    public static final int PAUSE_ON_ERROR = 0x02;

    /// <summary>
    /// On encountering a problem will continue execution.
    /// </summary>
    public static final int COLLECT_ERRORS = 0x03;

    /// <summary>
    /// Default value; same as <see cref="PAUSE_ON_ERROR"/>.
    /// </summary>
    public static final int DEFAULT = PAUSE_ON_ERROR;

    /**
     * Counts the four entries of getValues. DEFAULT repeats PAUSE_ON_ERROR, so only three values
     * are distinct.
     */
    public static final int length = 4;

    private MailMergeCheckErrors()
    {
    }

    public static int[] getValues()
    {
        return (int[])new int[] { SIMULATE,
            PAUSE_ON_ERROR,
            COLLECT_ERRORS,
            DEFAULT,
        };
    }
    
    public static String getName(int mailMergeCheckErrors) {
    	switch(mailMergeCheckErrors) {
    	case 0x01: return "SIMULATE";
    	// DEFAULT shares 0x02, so both names are reported.
    	case 0x02: return "PAUSE_ON_ERROR | DEFAULT";
    	case 0x03: return "COLLECT_ERRORS";
    	default:   return "Unknown MailMergeCheckErrors value.";
    	}
    }
    
    public static String toString(int mailMergeCheckErrors) {
    	switch(mailMergeCheckErrors) {
    	case 0x01: return "Simulate";
    	case 0x02: return "PauseOnError | Default";
    	case 0x03: return "CollectErrors";
    	default:   return "Unknown MailMergeCheckErrors value.";
    	}
    }
    
    /**
     * Names must match exactly, including case. "DEFAULT" gives 0x02. A null or unknown name
     * throws IllegalArgumentException.
     */
    public static int fromName(String mailMergeCheckErrorsName) {
    	if("SIMULATE".equals(mailMergeCheckErrorsName)) return 0x01;
    	if("PAUSE_ON_ERROR".equals(mailMergeCheckErrorsName)) return 0x02;
    	if("COLLECT_ERRORS".equals(mailMergeCheckErrorsName)) return 0x03;
    	if("DEFAULT".equals(mailMergeCheckErrorsName)) return 0x02;
    	throw new IllegalArgumentException("Unknown MailMergeCheckErrors name.");
    }
}
