/*
 * Sets up a shared table that pairs each code from 0x20 to 0xFF with the code 0xF000 higher, in
 * both directions, and passes it to every IndexCollector this class creates.
 */
package com.drarorel.tika.asp.words.internal;

final class FullWidthCharMap extends IndexCollector {
    public FullWidthCharMap() {
        super(charMap);
    }

    private static IntMap charMap;

    // 在 0x20-0xFF 与 0xF020-0xF0FF 之间建立双向映射
    static {
        charMap = new IntMap();

        for (int i = 32; i <= 255; ++i) {
            // For example 0x41 maps to 0xF041 and 0xF041 back to 0x41. The two ranges do not
            // overlap, so the reverse entries never overwrite forward ones.
            charMap.put(i, i + '\uf000');
            charMap.put(i + '\uf000', i);
        }

    }
}
