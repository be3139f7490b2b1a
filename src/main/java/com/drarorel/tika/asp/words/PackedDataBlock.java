/*
 * Gathers tokens through add and serializes them only when getData is called, so the flag byte
 * always reflects the tokens present at that moment. add does not check the count; callers keep it
 * at eight or fewer.
 */
package com.drarorel.tika.asp.words;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * A token sequence of the compressed container: a flag byte followed by up to eight tokens. Bit
 * i of the flag byte is set when token i is a copy token and clear when it is a literal byte.
 */
final class PackedDataBlock
{
    /**
     * The number of tokens in the sequence, at most 8.
     */
    final int getSize()
    {
        return tokens.size();
    }

    final void add(LzToken token)
    {
        tokens.add(token);
    }

    /**
     * The flag byte followed by the bytes of the tokens in order.
     */
    final byte[] getData()
    {
        int flags = 0;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Reserves slot 0 for the flag byte, which is only known after the loop and is patched in
        // at the end.
        data.write(0);

        for (int i = 0; i < tokens.size(); i++)
        {
            LzToken token = tokens.get(i);
            if (!token.isLiteral())
                flags |= 1 << i;

            byte[] bytes = token.getBytes();
            data.write(bytes, 0, bytes.length);
        }

        byte[] result = data.toByteArray();
        result[0] = (byte) flags;
        return result;
    }

    private final ArrayList<LzToken> tokens = new ArrayList<LzToken>();
}
