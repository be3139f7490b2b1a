package tika.words;

import tika.words.internal.CharMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.NumberParser;

/**
* Provides conversions between XML entities and xml string.
*/
final class XmlEntities
{
    /**
    * Replaces known XML entities (e.g. &amp;) with the corresponding character. Also processes a numeric character reference.
    */
    static String unescape(String source)
    {
        // Null gives null and an empty string is returned as is.
        if (source == null)
            return null;

        if (source.length() == 0)
            return source;

        StringBuilder outStrBuf = new StringBuilder(source.length());
        // NONE copies characters. After '&', the name is gathered until ';'.
        UnescapeState state = UnescapeState.NONE;

        StringBuilder entityStrBuilder = new StringBuilder(10);
        for (int i = 0; i < source.length(); i++)
        {
            switch(state)
            {
                case NONE:
                switch (source.charAt(i))
                {
                    case '&':
                        state = UnescapeState.SEQUENCE_STARTED;
                        break;
                    default:
                        outStrBuf.append(source.charAt(i));
                        break;
                }
                break;
                case SEQUENCE_STARTED:
                switch (source.charAt(i))
                {
                    // A second '&' emits the first one and its text literally and starts a new
                    // sequence: "a&b&lt;" gives "a&b<".
                    case '&':
                        CollectionUtil.appendBuilder(outStrBuf.append('&'), entityStrBuilder);
                        entityStrBuilder.setLength(0);
                        break;
                    case ';':
                        // "&;" is kept literally.
                        if (entityStrBuilder.length() == 0)
                            CollectionUtil.appendString(outStrBuf, "&;");
                        else
                        {
                            if (entityStrBuilder.charAt(0) == '#') // Numeric character reference.
                                try
                                {
                                    // A lone "&#;" throws on charAt(1) and is kept literally by
                                    // the catch below.
                                    if ((entityStrBuilder.charAt(1) == 'x') || (entityStrBuilder.charAt(1) == 'X'))
                                        // Hexadecimal form.
                                        outStrBuf.appendCodePoint(NumberParser.parseHexInt(entityStrBuilder.substring(2, 2 + (entityStrBuilder.length() - 2))));
                                    else
                                        // Decimal form.
                                        outStrBuf.appendCodePoint(NumberParser.parseInt(entityStrBuilder.substring(1, 1 + (entityStrBuilder.length() - 1))));
                                }
                                catch (Exception e)
                                {
                                    // Unparsable numbers such as "&#zz;" are written back
                                    // unchanged.
                                    CollectionUtil.appendBuilder(outStrBuf.append('&'), entityStrBuilder).append(';');
                                }
                            else
                            {
                                // Known XML entity. e.g. &lt;
                                char entityValue = entityMap.get(entityStrBuilder.toString());
                                // Unknown names stay as written: "&nbsp;" stays "&nbsp;".
                                if (CharMap.isMissing(entityValue))
                                {
                                    // Return original if not a the known entity.
                                    CollectionUtil.appendBuilder(outStrBuf.append('&'), entityStrBuilder).append(';');
                                }
                                else
                                    outStrBuf.append(entityValue);
                            }

                            entityStrBuilder.delete(0, 0 + entityStrBuilder.length());
                        }
                        state = UnescapeState.NONE;
                        break;
                    default:
                        entityStrBuilder.append(source.charAt(i));
                        // More than nine characters without ';' ends the sequence. The text is
                        // emitted literally, and a later ';' is plain text.
                        if (entityStrBuilder.length() > 9) // entities should be no longer than 9 chars.
                        {
                            // If no terminator or overly long, then must be legacy use of '& ' alone.
                            // Restore as if not an escape sequence.
                            state = UnescapeState.NONE;
                            CollectionUtil.appendBuilder(outStrBuf.append('&'), entityStrBuilder);
                            entityStrBuilder.setLength(0);
                        }
                        break;
                }
                break;
            }
        }

        // Input ending inside a sequence keeps its tail literally: "a&lt" stays "a&lt".
        if (state != UnescapeState.NONE)
            CollectionUtil.appendBuilder(outStrBuf.append('&'), entityStrBuilder);

        return outStrBuf.toString();
    }

    /**
    * State for the 'unescape' method.
    */
    private enum UnescapeState
    {
        NONE,
        SEQUENCE_STARTED
    }

    /**
    * XML escape sequence to character mapping.
    */
    private static CharMap entityMap;

    static {
        // Only these five names are recognized.
        entityMap = new CharMap();
        // 'quot', 'amp', 'apos', 'lt' and 'gt' entities map to predefined entities in XML.
        entityMap.put("quot", '"');
        entityMap.put("amp", '&');
        entityMap.put("apos", '\'');
        entityMap.put("lt", '<');
        entityMap.put("gt", '>');
    }
}
