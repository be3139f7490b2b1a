/*
 * Contract for appending text with a string map, and for turning bytes into text.
 */
package tika.words;

import java.util.Map;

interface TextEncoder
{
    void appendTo(StringBuilder sb, Map<String, String> cache);

    String toText(byte[] data);
}
