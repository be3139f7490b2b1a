/*
 * A plain holder of four attribute strings with matching getters and setters; it stores whatever
 * text it is given without parsing or checking it.
 */
package com.drarorel.tika.asp.words;

/**
 * The line numbering settings of an ODF document (text:linenumbering-configuration), kept as the
 * attribute texts until page layouts apply them to their sections: whether lines are numbered,
 * the numbering increment, the distance of the numbers from the text and whether numbering
 * restarts on each page.
 */
final class FlagSettings
{
    /** text:number-lines, "true" when lines are numbered. */
    final String getPrimary() { return primary; }

    final void setPrimary(String value) { primary = value; }

    /** text:increment, the numbering interval. */
    final String getSecondary() { return secondary; }

    final void setSecondary(String value) { secondary = value; }

    /** text:offset, the distance between the numbers and the text, as a length. */
    final String getTertiary() { return tertiary; }

    /**
     * The offset stays as unparsed text with its unit; converting it to a measure is left to the
     * caller.
     */
    final void setTertiary(String value) { tertiary = value; }

    /** text:restart-on-page, "true" when numbering restarts on each page. */
    final String getFallback() { return fallback; }

    final void setFallback(String value) { fallback = value; }

    /**
     * All four fields are null until set, so null means the setter was never called.
     */
    private String primary;
    private String secondary;
    private String tertiary;
    private String fallback;
}
