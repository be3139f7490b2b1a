package tika.words;

/**
 * Each isFlag method tests a single bit of flagBits; the other fields play no part in them.
 */
final class BitFlags {
    final boolean isFlag20() {
        if ((flagBits & 0x20) != 0) {
            return true;
        }
        return false;
    }

    final boolean isFlag40() {
        if ((flagBits & 0x40) != 0) {
            return true;
        }
        return false;
    }

    final boolean isFlag80() {
        if ((flagBits & 0x80) != 0) {
            return true;
        }
        return false;
    }

    int flagBits;
    int index;
    int length;
    int offset;
    int size;
}
