/*
 * Reverses the byte order of 16-, 32- and 64-bit values, so a value read in one byte order can be
 * reinterpreted in the other; e.g. swapInt(0x11223344) gives 0x44332211.
 */
package tika.words.internal;

/**
 * Byte swapping utility class for retrieving values in little endian of
 * Short, Integer, Long
 */
public class ByteSwapUtil {
    private ByteSwapUtil() {
    }

    /**
     * The final term shifts the top byte down arithmetically, and its & 0xFF removes the
     * sign-extended bits.
     */
    public static long swapLong(long value) {
        return
                (value & 0xFFl) << 56 |
                        (value & 0xFF00l) << 40 |
                        (value & 0xFF0000l) << 24 |
                        (value & 0xFF000000l) << 8 |
                        (value & 0xFF00000000l) >> 8 |
                        (value & 0xFF0000000000l) >> 24 |
                        (value & 0xFF000000000000l) >> 40 |
                        (value >> 56) & 0xFF;
    }

    public static int swapInt(int v) {
        return (int) reverseInt(v);
    }

    private static int reverseInt(int v) {
        // Widening to an unsigned long first keeps the top byte's >> 24 from sign-extending into
        // the result.
        return (int) ((v & 0xffffffffl & 0xFFl) << 24 |
                (v & 0xffffffffl & 0xFF00l) << 8 |
                (v & 0xffffffffl & 0xFF0000l) >> 8 |
                ((v & 0xffffffffl & 0xFF000000l) >> 24));
    }

    public static short swapShort(short value) {
        return (short) reverseShort(value);
    }

    private static short reverseShort(short v) {
        return (short) ((v & 0xffff & 0xFF) << 8 | (v & 0xffff) >> 8 & 0xFF);
    }
}
