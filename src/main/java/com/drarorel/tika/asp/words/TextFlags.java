/*
 * Answers direction questions about a language id by delegating to NodeUtils, and holds one
 * process-wide layout switch.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Text direction by language and the switches of bidirectional run layout. A run's language (its
 * level value, a Windows language id) forces the direction of the neutral characters in it: right
 * to left for a right-to-left language, left to right for any other valid language; characters
 * with a strong direction keep their own.
 */
final class TextFlags
{
    private TextFlags()
    {
    }

    static boolean isRightToLeft(int languageId)
    {
        return NodeUtils.isRtlLcid(languageId);
    }

    static boolean isLeftToRight(int languageId)
    {
        // An id that fails NodeUtils.isValidLcid gives false here whatever its direction.
        return NodeUtils.isValidLcid(languageId) && !NodeUtils.isRtlLcid(languageId);
    }

    /**
     * Whether a comma between right-to-left segments becomes the Arabic comma (U+060C). On by
     * default; static and volatile, so the setting applies to every layout and is seen by all
     * threads.
     */
    static boolean isCommaTrimEnabled()
    {
        return commaTrimEnabled;
    }

    static void setCommaTrimEnabled(boolean value)
    {
        commaTrimEnabled = value;
    }

    /**
     * Starts enabled; any caller may change it at any time, and the change affects every later
     * read.
     */
    private static volatile boolean commaTrimEnabled = true;
}
