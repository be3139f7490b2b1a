/*
 * Defines bit flags for building a report and converts between flag values and their names. Each
 * non-zero option is a distinct power of two, so options combine with bitwise OR. fromNames builds
 * such a combination and getNames splits one back into names. getName, toString and fromName
 * handle only one value at a time.
 */
package tika.words;

import java.util.HashSet;
import java.util.Set;

public final class ReportBuildOptions {
	public static final int NONE = 0;
    public static final int ALLOW_MISSING_MEMBERS = 1;
    public static final int REMOVE_EMPTY_PARAGRAPHS = 2;
    public static final int INLINE_ERROR_MESSAGES = 4;
    
    /**
     * Counts all four constants including NONE, matching the entries of getValues.
     */
    public static final int length = 4;
    private ReportBuildOptions() {
    }
    
    public static String getName(int reportBuildOptions) {
        switch (reportBuildOptions) {
            case NONE: return "NONE";
            case ALLOW_MISSING_MEMBERS: return "ALLOW_MISSING_MEMBERS";
            case REMOVE_EMPTY_PARAGRAPHS: return "REMOVE_EMPTY_PARAGRAPHS";
            case INLINE_ERROR_MESSAGES: return "INLINE_ERROR_MESSAGES";
            default: return "Unknown ReportBuildOptions value.";
        }
    }

    /**
     * Tests each flag against the value with a mask, so a combined value such as 6 includes both
     * REMOVE_EMPTY_PARAGRAPHS and INLINE_ERROR_MESSAGES in the set.
     */
    public static Set<String> getNames(int reportBuildOptions) {
        Set<String> strings = new HashSet<String>();

        if ((ReportBuildOptions.NONE & reportBuildOptions) == ReportBuildOptions.NONE) 
        	strings.add("NONE");
        if ((ReportBuildOptions.ALLOW_MISSING_MEMBERS & reportBuildOptions) == ReportBuildOptions.ALLOW_MISSING_MEMBERS) 
        	strings.add("ALLOW_MISSING_MEMBERS");
        if ((ReportBuildOptions.REMOVE_EMPTY_PARAGRAPHS & reportBuildOptions) == ReportBuildOptions.REMOVE_EMPTY_PARAGRAPHS) 
        	strings.add("REMOVE_EMPTY_PARAGRAPHS");
        if ((ReportBuildOptions.INLINE_ERROR_MESSAGES & reportBuildOptions) == ReportBuildOptions.INLINE_ERROR_MESSAGES) 
        	strings.add("INLINE_ERROR_MESSAGES");

        return strings;
    }

    /**
     * Matches single values only; a combination such as 5 returns the unknown-value message.
     */
    public static String toString(int reportBuildOptions) {
        switch (reportBuildOptions) {
            case NONE: return "None";
            case ALLOW_MISSING_MEMBERS: return "AllowMissingMembers";
            case REMOVE_EMPTY_PARAGRAPHS: return "RemoveEmptyParagraphs";
            case INLINE_ERROR_MESSAGES: return "InlineErrorMessages";
            default: return "Unknown ReportBuildOptions value.";
        }
    } 

    public static int fromName(String reportBuildOptionsName) {
        if ("NONE".equals(reportBuildOptionsName)) return ReportBuildOptions.NONE;
        if ("ALLOW_MISSING_MEMBERS".equals(reportBuildOptionsName)) return ReportBuildOptions.ALLOW_MISSING_MEMBERS;
        if ("REMOVE_EMPTY_PARAGRAPHS".equals(reportBuildOptionsName)) return ReportBuildOptions.REMOVE_EMPTY_PARAGRAPHS;
        if ("INLINE_ERROR_MESSAGES".equals(reportBuildOptionsName)) return ReportBuildOptions.INLINE_ERROR_MESSAGES;

        throw new IllegalArgumentException("Unknown ReportBuildOptions name.");
    }

    /**
     * ORs together the value of every name, so {ALLOW_MISSING_MEMBERS, INLINE_ERROR_MESSAGES}
     * gives 1 | 4 = 5. An empty set gives 0 and duplicates change nothing. A single unknown name
     * makes fromName throw for the whole set.
     */
    public static int fromNames(Set<String> reportBuildOptionsNames) {
        int options = 0;
        for (String enumName : reportBuildOptionsNames)
            options |= ReportBuildOptions.fromName(enumName);

        return options;
    }

    public static int[] getValues() {
        return new int[] {
        		ReportBuildOptions.NONE,
        		ReportBuildOptions.ALLOW_MISSING_MEMBERS,
        		ReportBuildOptions.REMOVE_EMPTY_PARAGRAPHS,
        		ReportBuildOptions.INLINE_ERROR_MESSAGES};
    }
}
