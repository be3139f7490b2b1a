/*
 * Builds one shared IntMap in a static block when the class loads and hands it to every instance
 * through the IndexCollector constructor. Each byte from 0x80 to 0x9F is decoded with the JDK
 * windows-1252 charset. A defined character c gets two entries, c to 0xF000 plus the byte and
 * back, so byte 0x80 maps through code 0xF080.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.Charset;

/**
 * For symbol fonts: the characters Windows-1252 puts at the codes 0x80-0x9F (the euro sign, curly
 * quotes, dashes, the trade mark sign...) mapped both ways to the code a symbol font gives that
 * byte, 0xF000 plus the byte, as FullWidthCharMap does for the other bytes.
 */
final class Windows1252Mapping extends IndexCollector {
    public Windows1252Mapping() {
        super(charMap);
    }

    private static IntMap charMap;

    static {
        charMap = new IntMap();
        Charset windows1252 = Charset.forName("windows-1252");
        for (int b = 0x80; b <= 0x9F; ++b) {
            String decoded = new String(new byte[] { (byte) b }, windows1252);
            char c = decoded.charAt(0);
            // Codes the code page leaves undefined decode to themselves or to U+FFFD.
            if (decoded.length() != 1 || c == b || c == '\ufffd')
                continue;
            charMap.put(c, b + '\uf000');
            charMap.put(b + '\uf000', c);
        }
    }
}
