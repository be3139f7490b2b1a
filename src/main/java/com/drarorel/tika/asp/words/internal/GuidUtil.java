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
                return new ClassId(text);
            }
            catch (IllegalArgumentException e)
            {
                // Falls through to the name-based id.
            }
        }
        return ClassId.fromUuid(UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_16LE)));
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
        return hex == 32;
    }
}
