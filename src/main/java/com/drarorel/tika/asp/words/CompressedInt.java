/*
 * Converts a handle coordinate between its kind-and-number form and two integer codes. intValue
 * gives the plain position code, toInt wraps that code with ArrayProperty's flag encoding, and the
 * int constructor decodes the wrapped form back. A marked code below 3 is an edge or the centre,
 * and a marked code of 3 or more is a formula. An unmarked code is an adjust value or a literal.
 */
package com.drarorel.tika.asp.words;

/**
 * One coordinate of a shape handle: a kind and the number that goes with it. Kinds 1 and 2 stand
 * for the near and far edge, 3 for the centre, 4 for a formula index, 5 for an adjust value
 * index and 6 for a literal value; 0 is an unset coordinate.
 */
final class CompressedInt {
    CompressedInt() {
        this(0, 0);
    }

    CompressedInt(int type, int extra) {
        this.type = type;
        this.extra = extra;
    }

    /**
     * A coordinate as the binary shape format stores it (see toInt): a marked code is an edge,
     * the centre or a formula index, 0x100 to 0x107 an adjust value; any other value a literal.
     */
    CompressedInt(int encoded) {
        FlaggedInt value = ArrayProperty.decodeFlagged(encoded);
        int code = value.getValue();
        if (!value.isMarked()) {
            // 0x100 to 0x107 refer to the eight adjust values; any other value is a literal.
            boolean adjust = code >= 256 && code <= 263;
            this.type = adjust ? 5 : 6;
            // Unmarked 0x102 gives kind 5 with index 2; an unmarked 300 stays the literal 300.
            this.extra = adjust ? code - 256 : code;
        } else if (code < 3) {
            // 0 the near edge, 1 the far edge, 2 the centre.
            this.type = code + 1;
            this.extra = 0;
        } else {
            this.type = 4;
            // A marked 5 gives formula index 2, which intValue turns back into 5.
            this.extra = code - 3;
        }
    }

    /**
     * The coordinate as a handle position code: 0 the near edge, 1 the far edge, 2 the centre, a
     * formula index plus 3, an adjust value index plus 256, or the literal value (the VML handle
     * position "topLeft", "bottomRight", "center", "@n", "#n" or a number).
     */
    final int intValue() {
        switch (type) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return extra + 3;
            case 5:
                return extra + 256;
            default:
                return extra;
        }
    }

    /**
     * The coordinate as the binary shape format stores it: the position code with the high bit
     * set when it is a small code (an edge, the centre or a formula), an adjust value code or a
     * literal as it is.
     */
    final int toInt() {
        // Kinds 5 and 6 and the unset kind 0 are stored unmarked, so an unset coordinate becomes
        // literal 0, which the int constructor's rules read as kind 6 rather than 0.
        boolean calculated = type >= 1 && type <= 4;
        return ArrayProperty.encodeFlagged(new FlaggedInt(intValue(), calculated));
    }

    final int getType() {
        return type;
    }

    /**
     * The literal value or the index, as the kind says.
     */
    final int getExtra() {
        return extra;
    }

    private final int type;
    private final int extra;
}
