/*
 * Keeps a mutable int of flag bits that can be read from a buffer, merged, intersected and tested
 * against a fixed full set.
 */
package tika.words.internal;

final class FlagSet {
    private int bits;

    FlagSet(ByteReader buf) {
        this.bits = buf.readInt();
    }

    private FlagSet(int bits) {
        this.bits = bits;
    }

    FlagSet() {
        this(0);
    }

    /**
     * isAll needs exact equality with this value, so a set with any bit outside it is not all.
     */
    static final FlagSet ALL = new FlagSet(33023);

    final void union(FlagSet o) {
        this.bits |= o.bits;
    }

    final boolean isAll() {
        return this.bits == ALL.bits;
    }

    /**
     * Builds a new set, leaving both operands unchanged.
     */
    final FlagSet intersect(FlagSet o) {
        FlagSet result = new FlagSet();
        result.union(new FlagSet(this.bits & o.bits));
        return result;
    }

    final boolean hasAny(FlagSet o) {
        // Nonzero only when both sets have at least one bit in common.
        return (this.bits & o.bits) != 0;
    }
}
