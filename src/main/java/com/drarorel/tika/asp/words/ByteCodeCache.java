/*
 * Keeps an ordered list of code ids and a cache of MarkdownNode codecs keyed by id, and finds the
 * first codec that accepts a text. find walks the ids in list order; tryCodec reuses the cached
 * codec for an id or creates one through NodeUtils.createCodec. A codec that rejects the text is
 * kept for later searches, while a matching one is removed from the cache and returned, so the
 * next search for that id builds a fresh codec.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntList2;

final class ByteCodeCache
{
    private IntList2 byteList;
    private IdMap2<MarkdownNode> cachedCodecs;

    /**
     * Id order that reset restores; ids appended through add are tried after these.
     */
    private static byte[] defaultCodes = new byte[] {16, 19, 14, 15, 13, 22, 23, 20, 21, 10, 11, 12};

    ByteCodeCache()
    {
        cachedCodecs = new IdMap2<>();
        byteList = new IntList2();

        reset();
    }

    final void reset()
    {
        // Returns early whenever the list holds exactly as many entries as the defaults, without
        // comparing the values.
        if (byteList.getCount() == defaultCodes.length) return;

        byteList.clear();

        for (byte b : defaultCodes)
        {
            byteList.add(b);
        }
    }

    final void add(byte b)
    {
        byteList.add(b);
    }

    final MarkdownNode find(String text, int timeout)
    {
        for (int index = 0; index < byteList.getCount(); ++index)
        {
            MarkdownNode codec;

            // The first id whose codec matches wins, and the ids after it are not tried.
            if ((codec = tryCodec(text, timeout, (byte) byteList.get(index))) != null) return codec;
        }

        return null;
    }

    private MarkdownNode tryCodec(String text, int timeout, byte codeId)
    {
        MarkdownNode codec;

        if ((codec = cachedCodecs.get(codeId)) == null)
        {
            codec = NodeUtils.createCodec(codeId);
        }

        // a matching codec is handed out and no longer kept in the cache
        if (codec.matches(text, timeout))
        {
            cachedCodecs.set(codeId, null);
            return codec;
        }

        cachedCodecs.set(codeId, codec);
        return null;
    }
}
