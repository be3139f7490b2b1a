/*
 * Holds a number format code in two forms, the raw code given to setFormatCode and its normalized
 * form, plus a source-linked flag that starts true. normalizeFormatCode strips colour tags, fill
 * and padding markers and currency brackets, so that the remaining code can be classed by
 * isGeneralFormat and isTextFormat. equals and hashCode both use the normalized code, the raw code
 * and the flag, so equal objects hash alike.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexPattern;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.HashUtil;

final class FormatCodeHelper implements Cloneable {
    private String sourceFormatCode;
    private String formatCode;

    /**
     * Shallow clone; both fields are immutable strings, so the copy's setters never touch this
     * object.
     */
    final FormatCodeHelper copy() {
        return (FormatCodeHelper) memberwiseClone();
    }

    @Override
    public final boolean equals(Object paramObject) {
        if (paramObject == this) {
            return true;
        }
        if (!NodeUtils.isSameClass(this, paramObject)) {
            return false;
        }
        FormatCodeHelper other = (FormatCodeHelper) paramObject;
        // A field matches when both are the same reference, two nulls included, or when equals
        // holds.
        if (!NodeUtils.referenceEquals(this.formatCode, other.formatCode)
                && ((this.formatCode == null) || (!this.formatCode.equals(other.formatCode)))) {
            return false;
        }
        if (!NodeUtils.referenceEquals(this.sourceFormatCode, other.sourceFormatCode)
                && ((this.sourceFormatCode == null) || (!this.sourceFormatCode.equals(other.sourceFormatCode)))) {
            return false;
        }
        return this.sourceLinked == other.sourceLinked;
    }

    @Override
    public final int hashCode() {
        // XOR of the parts, where a null string adds nothing to the hash.
        int i = 0;
        if (this.formatCode != null) {
            i ^= this.formatCode.hashCode(); }
        if (this.sourceFormatCode != null) {
            i ^= this.sourceFormatCode.hashCode(); }
        i ^= HashUtil.hashBoolean(this.sourceLinked);

        return i;
    }

    final String getFormatCode() {
        return this.formatCode;
    }

    final void setFormatCode(String value) {
        // The raw text is kept for getSourceFormatCode while formatCode holds the normalized
        // result; every call sets both.
        this.sourceFormatCode = value;
        this.formatCode = normalizeFormatCode(value);
    }

    final boolean isSourceLinked() {
        return this.sourceLinked;
    }

    final void setSourceLinked(boolean value) {
        this.sourceLinked = value;
    }

    final String getSourceFormatCode() {
        return this.sourceFormatCode;
    }

    private boolean sourceLinked = true;

    static String normalizeFormatCode(String paramString) {
        if (!StringUtil2.isNotEmpty(paramString)) {
            return paramString;
        }
        // Localized names of the general format all map to the single lowercase "general", which
        // isGeneralFormat matches case-insensitively.
        if ((MessageFormatter.equalsIgnoreCase(paramString, "general")) || (MessageFormatter.equalsIgnoreCase(paramString, "standard")) ||
                (MessageFormatter.equalsIgnoreCase(paramString, "estandar")) || (MessageFormatter.equalsIgnoreCase(paramString, "standaard"))) {
            return "general";
        }

        // Removes named colour tags such as [Red]; the next two steps remove [Color 5] and [#12]
        // forms.
        paramString = RegexPattern.replaceAll(paramString, "\\[([Bb]lack|[Ww]hite|[Rr]ed|[Gg]reen|[Bb]lue|[Yy]ellow|[Mm]agenta|[Cc]yan)\\]",
                "");
        paramString = RegexPattern.replaceAll(paramString, "\\[([Cc]olor\\s*\\d+)\\]", "");
        paramString = RegexPattern.replaceAll(paramString, "\\[(\\#\\d+)\\]", "");

        // Keeps only the symbol of a currency tag, e.g. [$$-409]#,##0 becomes $#,##0; every ? is
        // then replaced with #.
        paramString = RegexPattern.replaceAll(paramString, "\\[\\$(\\S{1})-\\d+\\]", "$1").replace("?", "#");
        // Drops each * together with the character after it.
        paramString = RegexPattern.replaceAll(paramString, "\\*.", "");
        // A bare @ left at this point becomes empty, which isGeneralFormat then accepts.
        paramString = "@".equals(paramString) ? "" : paramString;
        // Drops each _ with the following character; tracing [Red]0.00_) through all steps gives
        // 0.00.
        paramString = RegexPattern.replaceAll(paramString, "_.", "");
        return paramString;
    }

    static boolean isGeneralFormat(String paramString) {
        // Empty codes count as general, matching the empty result normalizeFormatCode gives for a
        // bare @.
        return (!StringUtil2.isNotEmpty(paramString)) || (MessageFormatter.equalsIgnoreCase(paramString, "general"));
    }

    /**
     * True for a text format: a code whose "@" placeholder (outside quoted literal text) shows
     * the value as text, such as "@" or "[Red]@".
     */
    static boolean isTextFormat(String formatCode) {
        if (!StringUtil2.isNotEmpty(formatCode)) {
            return false;
        }
        // A double quote toggles quoted, so an @ inside a quoted literal is not a placeholder.
        boolean quoted = false;
        for (int i = 0; i < formatCode.length(); i++) {
            char ch = formatCode.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (!quoted && ch == '\\') {
                // An escaped character is literal text.
                i++;
            } else if (!quoted && ch == '@') {
                return true;
            }
        }
        return false;
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
