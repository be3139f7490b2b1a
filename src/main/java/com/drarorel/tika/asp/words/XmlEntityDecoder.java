/*
 * Decodes XML character references in a string with a two-state scan. Outside a reference,
 * characters are copied as they are. After '&', characters are buffered until ';', another '&', a
 * tenth character or the end of input. A finished name is looked up among the predefined entities,
 * and a name starting with '#' is parsed as a numeric code point. Anything that cannot be resolved
 * is written back as it appeared.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;


import com.drarorel.tika.asp.words.internal.CharMap;

final class XmlEntityDecoder
{
    /**
     * Only the five predefined XML entity names are mapped.
     */
    private static CharMap entities;
    
    // Replaces named and numeric character references; unknown or overlong references are kept as written.
    static String unescape(final String s) {
        if (s == null) {
            return null;
        }
        if (s.length() == 0) {
            return s;
        }
        final StringBuilder sb = new StringBuilder(s.length());
        // n is 0 while copying text and 1 inside a reference; sb2 holds the characters after '&'.
        int n = 0;
        final StringBuilder sb2 = new StringBuilder(10);
        for (int i = 0; i < s.length(); ++i) {
            if (n == 0) {
                switch (s.charAt(i)) {
                    case '&': {
                        n = 1;
                        continue;
                    }
                    default: {
                        sb.append(s.charAt(i));
                        continue;
                    }
                }
            }
            else {
                switch (s.charAt(i)) {
                    case '&': {
                        // A second '&' writes the pending text literally and starts a new
                        // reference, so "&a&amp;" gives "&a&".
                        NodeUtils.appendBuilder(sb.append('&'), sb2);
                        sb2.setLength(0);
                        continue;
                    }
                    case ';': {
                        // An empty reference is kept, so "&;" stays "&;".
                        if (sb2.length() == 0) {
                            NodeUtils.append(sb, "&;");
                        }
                        else {
                            if (sb2.charAt(0) == '#') {
                                try {
                                    // "&#x41;" is read as hex and "&#65;" as decimal.
                                    if (sb2.charAt(1) == 'x' || sb2.charAt(1) == 'X') {
                                        sb.appendCodePoint(IntParser.parseHex(sb2.substring(2, 2 + (sb2.length() - 2))));
                                    }
                                    else {
                                        // A value above U+10FFFF makes appendCodePoint throw
                                        // IllegalArgumentException, so that reference is also
                                        // written back unchanged.
                                        sb.appendCodePoint(IntParser.parseInt(sb2.substring(1, 1 + (sb2.length() - 1))));
                                    }
                                }
                                catch (Exception ex) {
                                    NodeUtils.appendBuilder(sb.append('&'), sb2).append(';');
                                }
                            }
                            else {
                                final char entity;
                                if (CharMap.isMissing(entity = XmlEntityDecoder.entities.get(sb2.toString()))) {
                                    NodeUtils.appendBuilder(sb.append('&'), sb2).append(';');
                                }
                                else {
                                    sb.append(entity);
                                }
                            }
                            sb2.delete(0, 0 + sb2.length());
                        }
                        n = 0;
                        continue;
                    }
                    default: {
                        sb2.append(s.charAt(i));
                        // A tenth buffered character ends the reference, so only names of up to
                        // nine characters can decode. For example, "&abcdefghij;" is flushed after
                        // the "j", and its ';' is then copied as plain text.
                        if (sb2.length() > 9) {
                            NodeUtils.appendBuilder(sb.append('&'), sb2);
                            sb2.setLength(0);
                            n = 0;
                            continue;
                        }
                        continue;
                    }
                }
            }
        }
        // An unterminated reference at the end is kept, so "a&lt" stays "a&lt".
        if (n != 0) {
            NodeUtils.appendBuilder(sb.append('&'), sb2);
        }
        return sb.toString();
    }
    
    static {
        XmlEntityDecoder.entities = new CharMap();
        XmlEntityDecoder.entities.put("quot", '\"');
        XmlEntityDecoder.entities.put("amp", '&');
        XmlEntityDecoder.entities.put("apos", '\'');
        XmlEntityDecoder.entities.put("lt", '<');
        XmlEntityDecoder.entities.put("gt", '>');
    }
}
