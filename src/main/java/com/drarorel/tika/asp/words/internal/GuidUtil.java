/*
 * Maps any text to a ClassId. GUID-shaped text is parsed, and other text is hashed to a stable
 * name-based id; fromSeed makes a repeatable id from an integer.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Turns text into a class id (GUID).
 */
public final class GuidUtil
{
    private GuidUtil()
    {
    }

    /**
     * Text in one of the GUID forms ClassId reads is parsed. Any other text, such as the name of a
     * building block, gives a name-based (version 3) id, so the same text always gives the same id.
     * Null or empty text gives ClassId.EMPTY.
     */
    public static ClassId fromString(String text)
    {
        if (text == null || text.length() == 0)
            return ClassId.EMPTY;
        if (looksLikeGuid(text))
        {
            try
            {
                // Text with 32 hex digits in a layout ClassId rejects throws here and is then
                // hashed like a name.
                return new ClassId(text);
            }
            catch (IllegalArgumentException e)
            {
                // Falls through to the name-based id.
            }
        }
        // The untrimmed text is hashed as UTF-16LE bytes, so case and surrounding spaces change
        // the id.
        return ClassId.fromUuid(UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_16LE)));
    }

    /**
     * An id made from a number: the bytes come from a random generator seeded with it, so the same
     * number always gives the same id (e.g. the ids of chart label fields numbered by position).
     * The version and variant bits are set as for a random id.
     */
    public static ClassId fromSeed(int seed)
    {
        byte[] b = new byte[16];
        // java.util.Random has a fixed algorithm, so one seed yields the same 16 bytes on every
        // run.
        new java.util.Random(seed).nextBytes(b);
        // Keeps the low nibble and forces the high nibble to 4, so 0xFF becomes 0x4F.
        b[7] = (byte) ((b[7] & 0x0F) | 0x40);
        // Forces the top two bits to 10, so 0xFF becomes 0xBF.
        b[8] = (byte) ((b[8] & 0x3F) | 0x80);
        return new ClassId(b);
    }

    private static boolean looksLikeGuid(String text)
    {
        String s = text.trim();
        int hex = 0;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (Character.digit(c, 16) >= 0)
                hex++;
            else if (c != '-' && c != '{' && c != '}' && c != '(' && c != ')')
                return false;
        }
        // Requires exactly 32 hex digits, with only dashes, braces or parentheses between them;
        // where those separators sit is left to ClassId to judge.
        return hex == 32;
    }
}
