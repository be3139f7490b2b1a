/*
 * Holds integer codes for three replace actions and converts between a code, its upper-case
 * constant name and a mixed-case display string. getName and fromName are inverses for the three
 * known codes. Unknown codes give a fixed message string rather than an exception; only fromName
 * throws.
 */
package tika.words;

public final class ReplaceAction {
	public static final int REPLACE = 0;
    public static final int SKIP = 1;
    public static final int STOP = 2;
    /**
     * Counts the codes, and equals the size of the array getValues returns.
     */
    public static final int length = 3;
    
    private ReplaceAction() {
    }
    
    public static String getName(int replaceAction) {
        switch (replaceAction) {
            case REPLACE: return "REPLACE";
            case SKIP: return "SKIP";
            case STOP: return "STOP";
            default: return "Unknown ReplaceAction value.";
        }
    }

    public static String toString(int replaceAction) {
        switch (replaceAction) {
            case REPLACE: return "Replace";
            case SKIP: return "Skip";
            case STOP: return "Stop";
            default: return "Unknown ReplaceAction value.";
        }
    } 

    /**
     * Matching is case-sensitive, so "Replace" or null falls through to the exception.
     */
    public static int fromName(String replaceActionName) {
        if ("REPLACE".equals(replaceActionName)) return ReplaceAction.REPLACE;
        if ("SKIP".equals(replaceActionName)) return ReplaceAction.SKIP;
        if ("STOP".equals(replaceActionName)) return ReplaceAction.STOP;

        throw new IllegalArgumentException("Unknown ReplaceAction name.");
    }

    public static int[] getValues() {
        return new int[] {
        		ReplaceAction.REPLACE,
        		ReplaceAction.SKIP,
        		ReplaceAction.STOP};
    }
}
