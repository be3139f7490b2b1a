/*
 * Holds one token in a reusable form: a byte buffer with the raw bytes, a decoded text builder, a
 * type code and a parameter length. The parser sets type 1 for a control word, 2 for a group open,
 * 3 for a group close, 4 for text and 5 for end of input. For control words the buffer holds the
 * name followed by paramLength parameter bytes. The name and the integer value are parsed lazily
 * and cached until reset. The parsers reset and refill the same instance instead of allocating new
 * ones.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

final class RtfToken {
    private byte[] bytes;
    private String cachedName;
    private int intValue;
    private boolean intParsed;
    private boolean needsRewind;
    /**
     * Number of bytes at the end of buffer that form the parameter, including a leading minus
     * sign.
     */
    private int paramLength;
    private int type;
    private ByteBuffer2 buffer = new ByteBuffer2();
    private StringBuilder text = new StringBuilder();
    private StringBuilder nameBuilder = new StringBuilder();

    RtfToken() {
    }

    RtfToken(int type) {
        this.type = type;
    }

    final int getType() {
        return this.type;
    }

    final int getLength() throws Exception {
        return (int) this.buffer.size();
    }

    final int getParamLength() {
        return this.paramLength;
    }

    final void setParamLength(int paramLength) {
        this.paramLength = paramLength;
    }

    final byte[] getBytes() {
        return this.bytes;
    }

    final void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Keeps the buffer and type, so after the parser appends to a control word in place, its name
     * is recomputed.
     */
    final void resetName() {
        this.cachedName = null;
        this.needsRewind = false;
    }

    final void reset(int type) throws Exception {
        this.type = type;
        this.buffer.truncate(0L);
        this.paramLength = 0;
        this.cachedName = null;
        this.intParsed = false;
        this.intValue = 0;
        this.text.setLength(0);
        this.bytes = null;
        this.needsRewind = false;
    }

    final void writeByte(int b) throws Exception {
        this.buffer.write((byte) b);
    }

    /**
     * Non-control tokens have an empty name. For buffer "\fs24" with paramLength 2, the name is
     * "\fs", including the backslash.
     */
    final String getName() throws Exception {
        if (this.type != 1) {
            return "";
        }
        if (this.cachedName != null) {
            return this.cachedName;
        }
        this.buffer.seek(0L);
        this.nameBuilder.setLength(0);
        int length = ((int) this.buffer.size()) - this.paramLength;
        for (int i = 0; i < length; i++) {
            char c = (char) this.buffer.read();
            this.nameBuilder.append(c);
        }
        this.cachedName = this.nameBuilder.toString();
        return this.cachedName;
    }

    final byte[] getTextBytes() {
        return StringUtil.toBytes(this.text.toString());
    }

    final byte[] getTextBytesRange(int startIndex, int length) {
        return StringUtil.toBytes(substringText(startIndex, length));
    }

    final int parseIntAt(int index) {
        // Takes exactly 8 text characters from index; StringBuilder.substring throws if fewer
        // remain.
        byte[] bytes = getTextBytesRange(index, 8);
        int i = CollectionUtil.toInt(bytes, 0);
        return i;
    }

    final boolean isToggleOn() throws Exception {
        // Only a one-byte parameter of "0" means off: \b and \b1 are on, \b0 is off.
        if (this.paramLength != 1) {
            return true;
        }
        this.buffer.seek(this.buffer.size() - 1);
        int ch = this.buffer.read();
        return ch != 48;
    }

    final String getTextTrimmed() {
        String s = this.text.toString();
        if (endsWithSemicolon()) {
            // Only one trailing semicolon is removed.
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    final boolean isSemicolon() {
        return ";".equals(this.text.toString());
    }

    final boolean isControlWord() {
        return this.type == 1;
    }

    final boolean endsWithSemicolon() {
        return this.text.toString().endsWith(";");
    }

    final int getTextLength() {
        return this.text.length();
    }

    final void setChar(char c) throws Exception {
        reset(4);
        setSingleChar(c);
    }

    final void writeText(String text) throws Exception {
        reset(1);
        for (int i = 0; i < text.length(); i++) {
            // Each char is cut to its low byte, so this suits only single-byte text such as
            // "\par".
            byte b = (byte) text.charAt(i);
            this.buffer.write(b);
        }
    }

    final void setDecodedText(TextEncoding encoding) throws Exception {
        byte[] bytes = this.buffer.toByteArray();
        String decoded = encoding.decode(bytes);
        setText(decoded);
    }

    final void appendText(String text) {
        CollectionUtil.append(this.text, text);
    }

    private void setSingleChar(char c) {
        this.text.setLength(0);
        this.text.append(c);
    }

    private void setText(String text) {
        this.text.setLength(0);
        CollectionUtil.append(this.text, text);
    }

    final String getText() {
        return this.text.toString();
    }

    private String substringText(int startIndex, int length) {
        return this.text.substring(startIndex, startIndex + length);
    }

    final int getIntValue() throws Exception {
        if (this.intParsed) {
            return this.intValue;
        }
        this.intParsed = true;
        this.intValue = 0;
        if (this.paramLength == 0) {
            return this.intValue;
        }
        this.buffer.seek(this.buffer.size() - this.paramLength);
        boolean isNeg = false;
        int digitCount = this.paramLength;
        // A leading minus (45) is counted out of the digits; otherwise the position steps back so
        // the first byte is read as a digit. For "\li-360", paramLength is 4, the three digits
        // give 360, and the result is -360.
        if (this.buffer.read() == 45) {
            isNeg = true;
            digitCount = this.paramLength - 1;
        } else {
            this.buffer.seek(this.buffer.position() - 1);
        }
        int i = digitCount - 1;
        while (i >= 0) {
            int ch = this.buffer.read();
            // Reading stops at a dot, so a parameter "1.5" yields 1.
            if (ch == 46) {
                break;
            }
            int digit = ch - 48;
            // Stops before multiplying once the value exceeds 214748364, which keeps value*10
            // within int range.
            if (this.intValue > 214748364) {
                break;
            }
            this.intValue *= 10;
            if (digit + this.intValue > Integer.MAX_VALUE) {
                break;
            }
            this.intValue += digit;
            i--;
        }
        if (isNeg) {
            this.intValue = -this.intValue;
        }
        return this.intValue;
    }

    final boolean isNeedsRewind() {
        return this.needsRewind;
    }

    final void setNeedsRewind(boolean needsRewind) {
        this.needsRewind = needsRewind;
    }
}
