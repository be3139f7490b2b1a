/*
 * Shared base for the attribute selectors. It fixes their specificity and decides, from a fixed
 * list of HTML attribute names, whether a selector compares values without regard to case.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

abstract class AbstractAttributeSelector extends AbstractTermBase {
    /**
     * Every subclass reports this one instance, because getSpecificity is final and returns it
     * unchanged.
     */
    private static Version SPECIFICITY = new Version(0, 1, 0);

    @Override
    final Version getSpecificity() {
        return SPECIFICITY;
    }

    /**
     * True for the HTML attributes whose values are compared without regard to case (HTML 4
     * declared their values case-insensitive), such as type, lang or align.
     */
    static boolean isCaseInsensitiveAttribute(String name) {
        // The name is lowered first, so "TYPE" and "type" both hit the set. Any name not listed is
        // compared case-sensitively by the selectors.
        return CASE_INSENSITIVE_ATTRIBUTES.contains(MessageFormatter.toLower(name));
    }

    private static final java.util.HashSet<String> CASE_INSENSITIVE_ATTRIBUTES = new java.util.HashSet<String>(
            java.util.Arrays.asList("accept", "accept-charset", "align", "alink", "axis", "bgcolor", "charset",
                    "checked", "clear", "codetype", "color", "compact", "declare", "defer", "dir", "direction",
                    "disabled", "enctype", "face", "frame", "hreflang", "http-equiv", "lang", "language", "link",
                    "media", "method", "multiple", "nohref", "noresize", "noshade", "nowrap", "readonly", "rel",
                    "rev", "rules", "scope", "scrolling", "selected", "shape", "target", "text", "type", "valign",
                    "valuetype", "vlink"));
}
