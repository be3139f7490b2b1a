package com.drarorel.tika.asp.words;

/**
 * Specifies at what point the line numbering will restart.
 */
public final class LineNumberRestartMode {
    private LineNumberRestartMode() {
    }

    /**
     * "The numbering will restart at the beginning of each page."
     */
    public static final int RESTART_PAGE = 0;

    /**
     * "The numbering will restart at the beginning of each section."
     */
    public static final int RESTART_SECTION = 1;

    /**
     * "The numbering will continue through the whole document."
     */
    public static final int CONTINUOUS = 2;

    public static String getName(int lineNumberRestartMode) {
        switch (lineNumberRestartMode) {
            case 0:
                return "RESTART_PAGE";
            case 1:
                return "RESTART_SECTION";
            case 2:
                return "CONTINUOUS";
            default:
                return "Unknown LineNumberRestartMode value.";
        }
    }

    public static String toString(int lineNumberRestartMode) {
        switch (lineNumberRestartMode) {
            case 0:
                return "RestartPage";
            case 1:
                return "RestartSection";
            case 2:
                return "Continuous";
            default:
                return "Unknown LineNumberRestartMode value.";
        }
    }

    public static int fromName(String lineNumberRestartModeName) {
        if ("RESTART_PAGE".equals(lineNumberRestartModeName)) {
            return RESTART_PAGE;
        }
        if ("RESTART_SECTION".equals(lineNumberRestartModeName)) {
            return RESTART_SECTION;
        }
        if ("CONTINUOUS".equals(lineNumberRestartModeName)) {
            return CONTINUOUS;
        }
        throw new IllegalArgumentException("Unknown LineNumberRestartMode name.");
    }

    public static int[] getValues() {
        return new int[] { RESTART_PAGE, RESTART_SECTION, CONTINUOUS };
    }

    /**
     * Number of values in this enumeration.
     */
    public static final int length = 3;
}
