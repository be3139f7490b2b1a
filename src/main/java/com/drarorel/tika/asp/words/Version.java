/*
 * A version number whose addition saturates at Integer.MAX_VALUE; INLINE, with all three parts at
 * the maximum, prints as "inline".
 */
package com.drarorel.tika.asp.words;

final class Version extends AbstractVersion {

    Version(int major, int minor, int patch) {
        super(major, minor, patch);
    }

    @Override
    public final String toString() {
        // Only when all three parts are Integer.MAX_VALUE is "inline" printed; otherwise the usual
        // dotted form is used.
        return this.getMajor() == Integer.MAX_VALUE && this.getMinor() == Integer.MAX_VALUE && this.getPatch() == Integer.MAX_VALUE ? "inline" : this.getMajor() + "." + this.getMinor() + "." + this.getPatch();
    }

    final Version plus(Version other) {
        return new Version(saturatedAdd(this.getMajor(), other.getMajor()), saturatedAdd(this.getMinor(), other.getMinor()), saturatedAdd(this.getPatch(), other.getPatch()));
    }

    private static int saturatedAdd(int first, int second) {
        // Any negative sum, such as the wrap of MAX_VALUE + 1, becomes MAX_VALUE, so INLINE plus
        // ZERO or any other non-negative version stays INLINE.
        return first + second >= 0 ? first + second : Integer.MAX_VALUE;
    }

    static Version INLINE = new Version(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    static Version ZERO = new Version(0, 0, 0);
}
