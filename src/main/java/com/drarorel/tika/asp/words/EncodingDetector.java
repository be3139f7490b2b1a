/*
 * Decides whether a character stream is HTML and, if so, which charset to use, by scanning tags
 * through a ChunkReader. detectFormat repeatedly calls skipToTagStart and processTag; processTag
 * reads a lowercased tag name, looks up its index in tagNames, skips comments and style blocks,
 * and passes other tags to handleTag. handleTag parses the attributes and raises a shared state
 * counter; once state reaches 3, the content counts as HTML. The charset starts as the reader's
 * decoder and can be replaced by an XML declaration encoding or a meta tag, but only with a
 * non-Unicode encoding and only while not yet fixed. The result is a FileFormatInfo with the HTML
 * load format, or null.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChunkReader;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class EncodingDetector {
    static FileFormatInfo detect(ChunkReader reader) throws Exception {
        return new EncodingDetector(reader).detectFormat();
    }

    private EncodingDetector(ChunkReader reader) {
        this.reader = reader;
    }

    private FileFormatInfo detectFormat() throws Exception {
        // A Unicode decoder fixes the charset at once, so no tag can override it.
        charset = reader.getDecoder();

        if (isUnicode(charset)) {
            charsetFixed = true;
        }

        // Scan tags until the content is recognized as HTML and the charset is known.
        while (!this.shouldStop() || this.isHeaderFound() && !charsetFixed) {
            if (!this.skipToTagStart() || !this.processTag()) {
                break;
            }
        }

        if (this.isHeaderFound()) {
            FileFormatInfo info;
            (info = new FileFormatInfo()).setLoadFormat(LoadFormat.HTML);
            info.setEncodingInternal(charset);
            return info;
        }

        return null;
    }

    /**
     * Leaves the reader positioned on the '<' so that readTagName can consume it. A stray '>' met
     * before any '<' ends the whole scan.
     */
    private boolean skipToTagStart() throws Exception {
        while (reader.hasMoreChars()) {
            char c = reader.readChar();
            switch (c) {
            case '<':
                reader.unreadChar();
                return true;

            case '>':
                return false;
            }
        }

        return false;
    }

    private boolean processTag() throws Exception {
        String tag = this.readTagName();
        // The case numbers are positions in tagNames. Indices 0 to 8 only adjust the reader limit
        // and then fall through to handleTag. Comments and style blocks are skipped, and index 11
        // (the empty name returned on a read failure) stops the scan.
        switch (tagNames.indexOf(tag)) {
        case 7:
        case 8:
            reader.disableLimit();
            break;

        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            reader.applyLimit();
            break;

        case 9:
            return this.skipComment();

        case 10:
            return this.skipStyleBlock();

        case 11:
            return false;
        }

        return this.handleTag(tag);
    }

    private String readTagName() throws Exception {
        if (!reader.hasMoreChars()) {
            return "";
        }

        // Consumes the '<' that skipToTagStart pushed back.
        reader.readChar();
        buffer.setLength(0);

        while (reader.hasMoreChars()) {
            char c;
            if ((c = reader.readChar()) == 0) {
                return "";
            }

            // The '>' is pushed back so that readTagEnd can still see it and close the tag.
            if (c == '>') {
                reader.unreadChar();
                return buffer.toString();
            }

            if (StringUtil2.isWhitespace(c)) {
                return buffer.toString();
            }

            // Returns "!--" as soon as the second dash arrives, so the comment body is never read
            // as part of the name; for example, "<!--x" yields "!--".
            if (c == '-' && "!-".equals(buffer.toString())) {
                return "!--";
            }

            buffer.append(StringUtil2.toLowerChar(c));
        }

        return "";
    }

    private boolean skipComment() throws Exception {
        // Counts consecutive dashes; a '>' ends the comment only after at least two. For example,
        // "-->" ends it, but "- ->" does not, because the space resets the count.
        int dash = 0;

        while (reader.hasMoreChars()) {
            char c = reader.readChar();
            switch (c) {
            case '\n':
            case '\r':
                reader.applyLimit();
                dash = 0;
                break;

            case '-':
                dash += 1;
                break;

            case '>':
                if (dash >= 2) {
                    return true;
                }
                // fall through
            default:
                dash = 0;
                break;
            }

        }

        return false;
    }

    private boolean skipStyleBlock() throws Exception {
        EndTagMatcher matcher = new EndTagMatcher("</style>");

        while (reader.hasMoreChars()) {
            char c = reader.readChar();
            // Characters are lowercased before matching, so "</STYLE>" also ends the block.
            if (matcher.feed(StringUtil2.toLowerChar(c))) {
                reader.applyLimit();
                return true;
            }

            switch (c) {
            case '{':
            case '}':
            case ';':
            case ',':
                reader.applyLimit();
                break;
            }
        }

        return false;
    }

    private boolean handleTag(String name) throws Exception {
        OrderedMap<String> attributes;
        // A tag whose attributes or closing '>' cannot be read stops the scan.
        if ((attributes = this.readAttributes()) == null) {
            return false;
        }

        switch (tagNames.indexOf(name)) {
        case 0:
            if (!charsetFixed) {
                this.applyXmlEncoding(attributes);
            }
            break;

        case 1:
            // For "<!DOCTYPE html>", the word html is parsed as an attribute name, and that
            // attribute raises the state.
            this.checkHtmlRoot(attributes);
            break;

        case 2:
            // An html element alone is enough to mark the content as HTML.
            state = 3;
            break;

        case 5:
            state += 1;
            if (!charsetFixed) {
                this.applyMetaCharset(attributes);
            }
            break;

        case 3:
        case 4:
        case 8:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
            // Each of these common tags adds one, so three of them (for example head, title and
            // body) reach 3 and mark the header as found.
            state += 1;
            break;
        }

        return true;
    }

    private OrderedMap<String> readAttributes() throws Exception {
        OrderedMap<String> d = new OrderedMap<String>();
        Attribute y = null;
        // Reading stops at the first attribute whose name comes back empty, such as at '>' or '/'.
        // The tag must then end with '>' or '/>'.
        while ((y = new Attribute()) != null && this.readAttribute(y)) {
            this.storeAttribute(d, y);
        }

        if (this.readTagEnd()) {
            return d;
        }

        return null;
    }

    private boolean readAttribute(Attribute y) throws Exception {
        // Names are read like values, so a quoted name is accepted.
        y.name = this.readAttributeValue();
        if ("".equals(y.name)) {
            return false;
        }

        while (reader.hasMoreChars()) {
            char c = reader.readChar();
            if (StringUtil2.isWhitespace(c)) {
                continue;
            }

            if (c == '=') {
                break;
            }

            // With no '=', the next character is pushed back and the attribute keeps its empty
            // value.
            reader.unreadChar();
            return true;
        }

        y.value = this.readAttributeValue();
        return true;
    }

    /**
     * Skips leading whitespace. An empty result, from the end of input or a '>', '/' or '=' read
     * first, ends the attribute list in readAttributes.
     */
    private String readAttributeValue() throws Exception {
        while (reader.hasMoreChars()) {
            char c;
            if (!StringUtil2.isWhitespace(c = reader.readChar())) {
                if (c == '\'' || c == '"') {
                    return this.readQuotedValue(c);
                }

                reader.unreadChar();
                return this.readUnquotedValue();
            }
        }

        return "";
    }

    private String readQuotedValue(char quote) throws Exception {
        char c;
        buffer.setLength(0);
        while (reader.hasMoreChars() && (c = reader.readChar()) != quote) {
            buffer.append(c);
        }

        // An empty quoted string comes back as the word "empty", not "", so readAttributes does
        // not mistake it for the end of the attributes.
        return buffer.length() > 0 ? buffer.toString() : "empty";
    }

    private String readUnquotedValue() throws Exception {
        char c;
        buffer.setLength(0);
        while (reader.hasMoreChars() && !StringUtil2.isWhitespace(c = reader.readChar())) {
            // These delimiters are pushed back, so in "<img src=x />" the '/' is left for
            // readTagEnd, which then reads '/' and '>'.
            if (c == '/' || c == '>' || c == '=') {
                reader.unreadChar();
                break;
            }

            buffer.append(c);
        }

        return buffer.toString();
    }

    private void storeAttribute(OrderedMap<String> d, Attribute y) {
        if ("".equals(y.name)) {
            return;
        }

        // Names and values are both lowercased here, so the later comparisons with "content-type"
        // and "text/html" match regardless of the source case.
        String name = MessageFormatter.toLower(y.name);
        d.put(name, MessageFormatter.toLower(y.value));

        if (name.startsWith("xmlns:")) {
            reader.applyLimit();
        }
    }

    /**
     * Accepts '>' as the first or second character, which covers both ">" and "/>".
     */
    private boolean readTagEnd() throws Exception {
        if (!reader.hasMoreChars()) {
            return false;
        }

        char c;
        if ((c = reader.readChar()) == '>') {
            return true;
        }

        if (!reader.hasMoreChars()) {
            return false;
        }

        if ((c = reader.readChar()) == '>') {
            return true;
        }

        return false;
    }

    private void applyXmlEncoding(OrderedMap<String> d) {
        String encoding;
        if ((encoding = d.get("encoding")) == null) {
            return;
        }

        this.setCharset(encoding);
    }

    private void checkHtmlRoot(OrderedMap<String> d) {
        if (d.getCount() > 0 && d.containsKey("html")) {
            state += 1;
        }
    }

    private void applyMetaCharset(OrderedMap<String> d) {
        String type = d.get("http-equiv");
        String charset;
        // A meta tag with charset and no http-equiv sets the charset and marks the content as HTML
        // at once.
        if ((charset = d.get("charset")) != null && type == null) {
            this.setCharset(charset);
            state = 3;
            return;
        }

        if (type == null || !"content-type".equals(MessageFormatter.toLower(type))) {
            return;
        }

        String value;
        if ((value = d.get("content")) == null) {
            return;
        }

        RegexMatcher m;
        // For content="text/html; charset=windows-1251", group 1 of the first pattern is
        // "text/html", which marks HTML. Group 1 of the second pattern is "windows-1251", which
        // becomes the charset.
        if ((m = contentTypePattern.match(value)).isFound() && "text/html".equals(MessageFormatter.toLower(m.getGroups().getGroup(1).getValue()))) {
            state = 3;
        }

        if ((m = charsetPattern.match(value)).isFound()) {
            this.setCharset(m.getGroups().getGroup(1).getValue());
        }
    }

    private void setCharset(String name) {
        try {
            Encodings enc;
            // Unicode encodings are never taken from markup, so the charset stays unfixed and
            // scanning goes on.
            if (!isUnicode(enc = Encodings.getEncoding(name))) {
                charset = enc;
                charsetFixed = true;
            }
        } catch (IllegalArgumentException e) {
            // Unknown encoding names are ignored.
        }
    }

    private static boolean isUnicode(Encodings encoding) {
        return encoding.equals(Encodings.getUtf8()) || encoding.equals(Encodings.getUnicode()) || encoding.equals(Encodings.getEncoding(12001)) || encoding.equals(Encodings.getUtf16Be()) || encoding.equals(Encodings.getUtf32());
    }

    private boolean isHeaderFound() {
        return state >= 3;
    }

    private boolean shouldStop() {
        return this.isHeaderFound() || state < 0;
    }

    /**
     * Shared by all the reading methods, which move through it one character at a time and push
     * back at most the last character.
     */
    private ChunkReader reader;
    /**
     * Reused by readTagName and both value readers; each resets it before use and copies its
     * contents out with toString.
     */
    private StringBuilder buffer = new StringBuilder();
    /**
     * Counts evidence of HTML; 3 or more means the header was found.
     */
    private int state;
    private Encodings charset;
    private boolean charsetFixed;
    /**
     * The order is significant, because the switch statements in processTag and handleTag refer to
     * these positions by number.
     */
    private static final KeywordTable tagNames = new KeywordTable("?xml", "!doctype", "html", "head", "title", "meta", "script", "/head", "body", "!--", "style", "",
                                                                 "table", "tr", "td", "h1", "h2", "h3", "h4", "h5", "h6", "div", "p", "img", "ol", "ul");

    /**
     * Name and value default to "", so an attribute written without '=' is stored with an empty
     * value.
     */
    static final class Attribute {
        String name;
        String value;

        private Attribute() {
            name = "";
            value = "";
        }
    }

    static final class EndTagMatcher {
        EndTagMatcher(String str) {
            StringUtil2.isNotEmpty(str);

            pattern = str;
            // The window has one slot per pattern character, so it always holds the most recent
            // characters fed.
            window = new char[str.length()];
        }

        // Keeps the last characters in a ring buffer and compares them with the pattern.
        final boolean feed(char c) {
            window[windowIndex] = c;
            windowIndex = (windowIndex + 1) % window.length;
            matchedCount += 1;

            if (matchedCount < pattern.length()) {
                return false;
            }

            // Capping the count stops it growing without bound once the window is full. The
            // comparison starts at windowIndex, which points at the oldest character; with
            // "</style>", the eight most recent characters are compared in the order they arrived.
            matchedCount = pattern.length();
            for (int i = 0; i < pattern.length(); i += 1) {
                if (pattern.charAt(i) != window[(windowIndex + i) % pattern.length()]) {
                    return false;
                }
            }

            return true;
        }

        private String pattern;
        private char[] window;
        private int matchedCount;
        private int windowIndex;
    }

    /**
     * Captures the leading token of a content value, after an optional quote, up to a quote,
     * semicolon or space.
     */
    private static RegexPattern contentTypePattern = new RegexPattern("^['\"]?([^'\"; ]*)", 66);
    /**
     * Captures the text after "charset=", up to a quote, semicolon or space.
     */
    private static RegexPattern charsetPattern = new RegexPattern("charset=([^'\"; ]*)", 66);
}
