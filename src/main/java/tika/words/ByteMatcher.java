/*
 * Tries a list of byte codes in order against a text position and returns the first element whose
 * matchesAt accepts it. Each code's element comes from NodeUtils.createElement on first use and
 * stays in the matchers map while it keeps failing. A matching element is removed from the map
 * before it is returned. reset restores the default code list, and addByte extends it; findMatch
 * tries codes by list position.
 */
package tika.words;

import tika.words.internal.FloatArrayMap;
import tika.words.internal.IntList2;

final class ByteMatcher
{
    private FloatArrayMap<Element3> matchers;
    private IntList2 bytes;
    /**
     * Default order in which codes are tried; reset copies it into bytes.
     */
    private static byte[] DEFAULT_BYTES = new byte[] {16, 19, 14, 15, 13, 22, 23, 20, 21, 10, 11, 12};

    ByteMatcher()
    {
        this.matchers = new FloatArrayMap();
        this.bytes = new IntList2();
        this.reset();
    }

    final void reset()
    {
        // Returns early whenever the current count equals the default length (12 entries); only
        // the count is compared.
        if (this.bytes.getCount() == DEFAULT_BYTES.length)
        {
            return;
        }

        this.bytes.clear();
        byte[] values;
        int length = (values = DEFAULT_BYTES).length;

        for (int i = 0; i < length; ++i)
        {
            byte defaultByte = values[i];
            this.bytes.add(defaultByte);
        }
    }

    final void addByte(byte b)
    {
        this.bytes.append(b);
    }

    /**
     * Walks the codes by index from 0 and returns on the first hit, so earlier codes win; null
     * when none match or the list is empty.
     */
    final Element3 findMatch(String text, int length)
    {
        int count = 0;

        while (count < this.bytes.getCount())
        {
            Element3 match;
            if ((match = this.tryMatch(text, length, (byte) this.bytes.get(count))) != null)
            {
                return match;
            }

            ++count;
        }

        return null;
    }

    /**
     * Uses the cached element for this code, or creates one when nothing is cached.
     */
    private Element3 tryMatch(String text, int length, byte byteValue)
    {
        Element3 element;
        if ((element = this.matchers.get(byteValue)) == null)
        {
            element = NodeUtils.createElement(byteValue);
        }

        // a matched element is handed out, so a fresh one is created next time
        if (element.matchesAt(text, length))
        {
            this.matchers.set(byteValue, (Element3) null);
            return element;
        }
        else
        {
            // Keeping the unmatched element lets later calls for the same code retry it without
            // creating another.
            this.matchers.set(byteValue, element);
            return null;
        }
    }
}
