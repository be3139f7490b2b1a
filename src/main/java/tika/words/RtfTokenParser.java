/*
 * Reads bytes from the sink one at a time and leaves one token per handleToken call in a single
 * reused current token: a group open, a group close, a control word or symbol, a text run, or end
 * of input. A group stack saves the uc fallback count at each open brace and restores it at the
 * matching close. After a u control word, the next unicodeSkip fallback units are parsed into a
 * separate alternate token in an ignored mode, so they never reach the caller. Pushing a byte back
 * is done by seeking the sink one position backward.
 */
package tika.words;

import java.io.ByteArrayOutputStream;

import tika.words.internal.OutputSink;
import tika.words.internal.GroupStack;
import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

class RtfTokenParser {
    private static final KeywordTable unicodeSkipWords = new KeywordTable(new String[] { "\\uc", "\\u" });
    private RtfToken alternate;
    private int currentTextIndex;
    private RtfToken currentToken;
    private GroupStack groupStack;
    private boolean ignorable;
    private boolean readNewLine;
    /**
     * Fallback units still to drop while ignorable is set. Every text byte, hex escape or control
     * word that is read calls consumeSkip.
     */
    private int remainingSkip;
    private boolean rewindPending;
    private OutputSink tokenSource;
    private int unicodeSkip;

    protected RtfTokenParser(OutputSink sink) {
        this.currentToken = new RtfToken();
        this.alternate = new RtfToken();
        this.groupStack = new GroupStack();
        this.unicodeSkip = 1;
        this.tokenSource = sink;
    }

    void handleToken() throws Exception {
        parseNext();
        if (!this.currentToken.isControlWord()) {
            return;
        }
        switch (unicodeSkipWords.lookup(this.currentToken.getName())) {
            case 0:
                this.unicodeSkip = this.currentToken.getIntValue();
                return;
            case 1:
                // The u token is already complete here. Its fallback is consumed afterwards, so
                // the caller still sees the u token as current.
                flushAlternate();
                return;
            default:
                return;
        }
    }

    private void flushAlternate() throws Exception {
        // A uc value of 0 means there is no fallback to skip.
        if (this.unicodeSkip <= 0) {
            return;
        }
        // Swapping in the alternate token keeps the u token intact while the fallback is parsed.
        // With uc 1 and fallback "\'97", the loop parses "\'97" into the alternate token, and that
        // one byte brings remainingSkip to 0.
        RtfToken saved = this.currentToken;
        this.currentToken = this.alternate;
        enterIgnored();
        while (this.remainingSkip > 0) {
            parseNext();
        }
        exitIgnored();
        this.currentToken = saved;
    }

    /**
     * Discards raw bytes until the brace depth, starting from depth, drops to 0. closeGroup then
     * leaves a group-close token and pops the stack; at end of input the token becomes type 5.
     * Because the flag toggles, a doubled backslash before a brace still lets the brace count, and
     * with depth 1, "a\}b}" stops only at the final brace.
     */
    final void skipGroup(int depth) throws Exception {
        int d = depth;
        boolean isWorking = true;
        boolean isBackSlash = false;
        int length = 0;
        while (isWorking) {
            int b = this.tokenSource.read();
            length++;
            // a backslash suppresses depth changes for the next character only
            switch (b) {
                case -1:
                    this.currentToken.reset(5);
                    isWorking = false;
                    if (length > 0) {
                        break;
                    }
                    continue;
                case 92:
                    isBackSlash = !isBackSlash;
                    continue;
                case 123:
                    if (!isBackSlash) {
                        d++;
                    }
                    break;
                case 125:
                    if (!isBackSlash) {
                        d--;
                    }
                    if (d == 0) {
                        closeGroup();
                        isWorking = false;
                    }
                    break;
                default:
                    break;
            }
            isBackSlash = false;
        }
    }

    private void parseNext() throws Exception {
        rewindIfPending();
        while (true) {
            int b = this.tokenSource.read();
            switch (b) {
                case -1:
                    this.currentToken.reset(5);
                    exitIgnored();
                    return;
                // Bare CR and LF between tokens are skipped.
                case 10:
                case 13:
                    break;
                case 92:
                    parseEscape();
                    return;
                case 123:
                    openGroup();
                    return;
                case 125:
                    closeGroup();
                    return;
                default:
                    // The byte is pushed back so the text or span reader sees it first.
                    unreadToken();
                    // If the last control word ended at CR LF and this token is flagged for
                    // rewind, the token is extended in place by startTextSpan; otherwise a text
                    // run starts.
                    if (this.readNewLine && this.currentToken.isNeedsRewind()) {
                        startTextSpan();
                        return;
                    } else {
                        parseHexContent();
                        return;
                    }
            }
        }
    }

    private void rewindIfPending() throws Exception {
        if (this.rewindPending && this.currentToken.isNeedsRewind()) {
            // Moves the sink back by the bytes this token gained since currentTextIndex, plus one,
            // so the next token reads them again.
            this.tokenSource.seek((this.tokenSource.position() - (this.currentToken.getLength() - this.currentTextIndex)) - 1);
            this.currentToken.setNeedsRewind(false);
        }
        this.rewindPending = false;
    }

    private void startTextSpan() throws Exception {
        this.currentToken.resetName();
        // Records where the appended part begins; rewindIfPending later uses it to step back over
        // that part.
        this.currentTextIndex = this.currentToken.getLength();
        int ch = this.tokenSource.read();
        readControlWord(ch);
        this.rewindPending = true;
    }

    private void parseEscape() throws Exception {
        int ch = this.tokenSource.read();
        switch (ch) {
            case -1:
                this.currentToken.reset(5);
                exitIgnored();
                return;
            case 10:
            case 13:
                // A backslash before a line break becomes a "\par" control word.
                this.currentToken.writeText("\\par");
                consumeSkip();
                return;
            case 39:
                // Both bytes are pushed back so parseHexContent reads the whole \'hh escape
                // itself.
                unreadToken();
                unreadToken();
                parseHexContent();
                return;
            case 42:
            case 45:
            case 58:
            case 92:
            case 95:
            case 123:
            case 124:
            case 125:
            case 126:
                // These become two-byte control symbols such as "\~" or "\{", which
                // RtfSymbolHandler matches by name.
                writeEscapedChar(ch);
                return;
            default:
                startControlWord(ch);
                return;
        }
    }

    private void openGroup() throws Exception {
        // During fallback skipping, a brace ends the skip and is pushed back, so the next parse
        // treats it as a real group change.
        if (this.ignorable) {
            exitIgnored();
            unreadToken();
            return;
        }
        this.currentToken.reset(2);
        // Saves the current uc value so the matching close can restore it.
        this.groupStack.push(this.unicodeSkip);
    }

    private void closeGroup() throws Exception {
        if (this.ignorable) {
            exitIgnored();
            unreadToken();
            return;
        }
        this.currentToken.reset(3);
        // An unmatched close leaves unicodeSkip unchanged instead of popping an empty stack.
        if (this.groupStack.getCount() <= 0) return;
        this.unicodeSkip = this.groupStack.pop();
    }

    private void writeEscapedChar(int ch) throws Exception {
        this.currentToken.reset(1);
        this.currentToken.writeByte(92);
        this.currentToken.writeByte(ch);
        consumeSkip();
    }

    private void startControlWord(int ch) throws Exception {
        this.currentToken.reset(1);
        this.currentToken.writeByte(92);
        readControlWord(ch);
    }

    private void readControlWord(int ch) throws Exception {
        int v = ch;
        while (StringUtil.isLetter(v)) {
            this.currentToken.writeByte(v);
            v = this.tokenSource.read();
        }
        int pos = this.currentToken.getLength();
        // A minus after the letters starts the parameter, so it is written after pos and counted
        // in paramLength.
        if (v == 45) {
            this.currentToken.writeByte(v);
            v = this.tokenSource.read();
        }
        this.readNewLine = false;
        if (v == 13) {
            int peek = this.tokenSource.read();
            if (peek == 10) this.readNewLine = true;
            unreadToken();
        }
        StringBuilder sb = new StringBuilder();
        while (StringUtil.isDigit(v) || ((char) v) == '.') {
            sb.append((char) v);
            v = this.tokenSource.read();
        }
        // The byte that ended the parameter is pushed back for the next token.
        if (v != -1) unreadToken();

        if (sb.length() > 0) {
            String s = sb.toString();
            // A trailing dot is not part of the parameter and is pushed back as well: "\fs24."
            // gives parameter "24" and leaves "." to be read as text.
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
                unreadToken();
            }
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                this.currentToken.writeByte((byte) c & 255);
            }
        }
        this.currentToken.setParamLength(this.currentToken.getLength() - pos);
        // A single space after a control word is its delimiter and is dropped.
        skipDelimiter();
        // After \bin, as many raw bytes as its parameter gives are read and stored on the token
        // instead of being parsed.
        if ("\\bin".equals(this.currentToken.getName())) readBinaryData();
        // A control word counts as one fallback unit.
        consumeSkip();
    }

    private void skipDelimiter() throws Exception {
        int ch = this.tokenSource.read();
        if (ch == 32 || ch == -1) return;
        unreadToken();
    }

    private void readBinaryData() throws Exception {
        // A negative count reads nothing, and end of input stops early, so the stored bytes can be
        // shorter than the count.
        int len = Math.max(this.currentToken.getIntValue(), 0);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < len; i++) {
            int b = this.tokenSource.read();
            if (b == -1) break;
            data.write(b);
        }
        this.currentToken.setBytes(data.toByteArray());
    }

    private void parseHexContent() throws Exception {
        this.currentToken.reset(4);
        while (true) {
            // Outside ignored mode the run continues until a brace, another control word or end of
            // input. In ignored mode it stops once remainingSkip reaches 0.
            if (this.remainingSkip > 0 || !this.ignorable) {
                int ch = this.tokenSource.read();
                switch (ch) {
                    case -1:
                        exitIgnored();
                        return;
                    case 10:
                    case 13:
                        break;
                    case 92:
                        int next = this.tokenSource.read();
                        switch (next) {
                            case -1:
                                exitIgnored();
                                return;
                            case 39:
                                char a = (char) this.tokenSource.read();
                                char b = (char) this.tokenSource.read();
                                // Each \'hh adds one raw byte; decoding to characters happens
                                // later, in RtfSymbolHandler.
                                int code = decodeHexPair(a, b);
                                this.currentToken.writeByte(code);
                                consumeSkip();
                                continue;
                            case 92:
                            case 123:
                            case 125:
                                // An escaped backslash or brace is kept as a literal byte and ends
                                // the run.
                                this.currentToken.writeByte(next);
                                return;
                            default:
                                unreadToken();
                                // For any other control word, both bytes are pushed back and the
                                // run ends, so the control word becomes the next token.
                                unreadToken();
                                return;
                        }
                    case 123:
                    case 125:
                        unreadToken();
                        return;
                    default:
                        this.currentToken.writeByte(ch);
                        consumeSkip();
                        break;
                }
            } else {
                return;
            }
        }
    }

    private static int decodeHexPair(char a, char b) {
        // "e9" gives 233. Otherwise a non-hex digit counts as 0, and a result below 32 other than
        // 10 or 13 becomes 95: "4z" gives 64, while "z1" gives 1 and so returns 95.
        if (StringUtil.isHexDigit(a) && StringUtil.isHexDigit(b)) {
            int value = (StringUtil.hexValue(a) << 4) | StringUtil.hexValue(b);
            return value;
        }
        int lo = hexDigitValue(b);
        int value2 = (hexDigitValue(a) << 4) | lo;
        if (value2 >= 32 || value2 == 10 || value2 == 13) {
            return value2;
        }
        return 95;
    }

    private static int hexDigitValue(char c) {
        return StringUtil.isHexDigit(c) ? StringUtil.hexValue(c) : 0;
    }

    private void enterIgnored() {
        this.remainingSkip = this.unicodeSkip;
        this.ignorable = true;
    }

    private void exitIgnored() {
        this.remainingSkip = 0;
        this.ignorable = false;
    }

    private void consumeSkip() {
        this.remainingSkip--;
    }

    private void unreadToken() throws Exception {
        this.tokenSource.seek(this.tokenSource.position() - 1);
    }

    RtfToken getCurrentToken() {
        return this.currentToken;
    }
}
