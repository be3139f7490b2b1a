/*
 * A value key for character formatting: equals and hashCode cover the same nine fields, including
 * the private deleted flag, so two keys match only when every field matches. The fields stay
 * writable after construction, and changing one changes the hash of a key already stored.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.MessageFormatter;

//Key compared and hashed field by field
final class CharFormatKey
{
    boolean compact;
    int code;

    String fontName;
    String altName;
    boolean bold;
    boolean underline;
    boolean strike;
    boolean hidden;
    /**
     * Not set by the constructor, so it starts false; only setDeleted changes it.
     */
    private boolean deleted;

    final boolean getDeleted()
    {
        return deleted;
    }

    final void setDeleted(boolean value)
    {
        deleted = value;
    }

    CharFormatKey(int signature, int code, String fontName, String altName, boolean bold, boolean underline, boolean strike, boolean hidden)
    {
        // Only signature 0x3203 yields true; the signature itself is not kept, so keys built with
        // any two other signatures are equal on this field.
        this.compact = signature == 0x3203;
        this.code = code;
        this.fontName = fontName;
        this.altName = altName;
        this.bold = bold;
        this.underline = underline;
        this.strike = strike;
        this.hidden = hidden;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof CharFormatKey)) return false;

        if (this == obj) return true;

        CharFormatKey other = (CharFormatKey) obj;

        return compact == other.compact && code == other.code
                && bold == other.bold
                && MessageFormatter.areEqual(other.fontName, fontName)
                && MessageFormatter.areEqual(other.altName, altName)
                && underline == other.underline
                && strike == other.strike
                && hidden == other.hidden
                && deleted == other.deleted;
    }

    @Override
    public final int hashCode()
    {
        // Each step multiplies by 397 and XORs the next field, with int overflow wrapping; a null
        // name adds 0, and the field order follows equals.
        int result = BoolHash.hash(compact);
        result = (result * 397) ^ code;
        result = (result * 397) ^ BoolHash.hash(bold);
        result = (result * 397) ^ (fontName != null ? fontName.hashCode() : 0);
        result = (result * 397) ^ (altName != null ? altName.hashCode() : 0);
        result = (result * 397) ^ BoolHash.hash(underline);
        result = (result * 397) ^ BoolHash.hash(strike);
        result = (result * 397) ^ BoolHash.hash(hidden);
        result = (result * 397) ^ BoolHash.hash(deleted);
        return result;
    }
}
