package com.drarorel.tika.asp.words.internal;

public class ByteSwapper {

    private ByteSwapper() {
   
    }
    /*
     * 
     * Reverses the order of bytes in a 64-bit signed value.
     * 反转64位有符号值中的字节顺序。
     * 
     * Parameters:l
     *  - The value to convert, whose byte order is to be reversed.
     * 要转换的值，其字节顺序将被反转。
     * Returns:
     * A 64-bit signed value with the byte order reversed
     * compared to this instance. 
     * 具有与此实例相反的字节顺序的64位有符号值。
     */
    public static long swapLong(long l) {
        // Example: 0x0102030405060708 becomes 0x0807060504030201. The last term masks after the
        // arithmetic shift to drop the copied sign bits.
        return (((l & 0xFF) << 56)) |
                (((l & 0xFF00) << 40)) |
                (((l & 0xFF0000) << 24)) |
                (((l & 0xFF000000L) << 8)) |
                (((l & 0xFF00000000l) >> 8)) |
                (((l & 0xFF0000000000l) >> 24)) |
                (((l & 0xFF000000000000l) >> 40)) |
                (((l >> 56) & 0xFF));
    }

    /**
     * Example: 0x12345678 becomes 0x78563412.
     */
    public static int swapInt(int i) {
        return (int) (ByteSwapper.reverseIntBytes(i) & 0xffffffffl);
    }

    private static int reverseIntBytes(int i) {
        int b = i & 0xffffffff; // 取低32位
        // Masking in long keeps the top byte positive before it is shifted down.
        b = (int) (((b & 0xffl) << 24) | ((b & 0xff00l) << 8) | ((b & 0xff0000l) >> 8) | ((b & 0xff000000l) >> 24));
        return b;
    }

    public static short swapShort(short s) {
        return reverseShortBytes(s);
    }

    private static short reverseShortBytes(short s) {
        int b = s & 0xffff; // 取低16位
        // Example: 0x1234 becomes 0x3412; masking to 16 bits first keeps sign bits out of the low
        // byte.
        b = ((b & 0xff) << 8) | ((b >> 8) & 0xFF);
        return (short) b;
    }

}
