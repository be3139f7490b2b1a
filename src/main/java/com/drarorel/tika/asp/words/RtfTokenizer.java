package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.io.ByteArrayOutputStream;

import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.IntStack;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil;

class RtfTokenizer {

	// Fields
	private InputSource input;
	private RtfToken token;
	private RtfToken skipToken;
	private IntStack groupStack;
	private int skipCount;
	/**
	 * Units still to skip in the current fallback; each control word, escape, text byte or \'hh
	 * pair consumed takes one.
	 */
	private int remainingSkip;
	private boolean skipping;
	private boolean pendingBreak;
	private boolean lineBreak;
	private int savedLength;

	// Constructor
	protected RtfTokenizer(InputSource source) {
		token = new RtfToken();
		skipToken = new RtfToken();
		groupStack = new IntStack();
		skipCount = 1;
		input = source;
	}

	// Methods
	void readNext() throws Exception {
		this.readToken();

		if (token.isControlWord()) {
			switch (KEYWORDS.indexOf(token.getName())) {
			case 0:
				skipCount = token.readParam();
				break;

			case 1:
				this.skipAlternative();
				break;
			}
		}
	}

	/**
	 * Consumes raw bytes until the brace depth passed in falls to zero, then reports a group end.
	 * Escaped braces do not count, and a "\\" pair cancels itself, so the brace in "\\}" does
	 * count.
	 */
	final void skipGroup(int incomplete) throws Exception {
		boolean complete = true, escaped = false;
		while (complete) {
			int c = input.readByte();
			switch (c) {
			case '\\':
				escaped = !escaped;
				break;

			case '{':
				if (!escaped)
					++incomplete;
				escaped = false;
				break;

			case '}':
				if (!escaped)
					--incomplete;
				escaped = false;

				if (incomplete == 0) {
					this.readGroupEnd();
					complete = false;
				}
				break;

			case -1:
				token.reset(5); // end of file
				complete = false;
				break;

			default:
				escaped = false;
			}
		}
	}

	private void skipAlternative() throws Exception {
		if (skipCount <= 0)
			return;

		RtfToken hold = token;
		token = skipToken;

		this.beginSkip();
		while (remainingSkip > 0)
			this.readToken();
		this.endSkip();

		token = hold;
	}

	private void readToken() throws Exception {
		this.resetPending();

		while (true) {
			int c = input.readByte();
			switch (c) {
			case '\\':
				this.readControl();
				return;

			case '{':
				this.readGroupStart();
				return;

			case '}':
				this.readGroupEnd();
				return;

			case '\r':
			case '\n':
				continue;

			case -1:
				token.reset(5); // end of file
				this.endSkip();
				return;

			default:
				this.unreadChar();

				if (lineBreak && token.isPendingBreak())
					this.readTextSegment();

				else
					this.readPlainText();

				return;
			}
		}
	}

	private void resetPending() throws Exception {
		if (pendingBreak && token.isPendingBreak()) {
			// Moves the input back by the number of bytes readTextSegment added to the token's
			// buffer, plus one.
			input.setPosition(input.position() - (token.getLength() - savedLength)
					- 1);
			token.setPendingBreak(false);
		}
		pendingBreak = false;
	}

	private void readTextSegment() throws Exception {
		token.markStart();
		savedLength = token.getLength();
		this.readControlWord(input.readByte());
		pendingBreak = true;
	}

	private void readControl() throws Exception {
		int c = input.readByte();
		switch (c) {
		case -1:
			token.reset(5); // end of file
			this.endSkip();
			return;

		case '*':
		case '\\':
		case '-':
		case '_':
		case '{':
		case '|':
		case '}':
		case '~':
		case ':':
			this.writeEscapedChar(c);
			return;

		case '\'':
			// Both the backslash and the quote go back, so readPlainText decodes the hex escape as
			// part of a text run.
			this.unreadChar();
			this.unreadChar();
			this.readPlainText();
			return;

		case '\r':
		case '\n':
			// A backslash before a line end becomes the paragraph control word.
			token.setName("\\par");
			this.decrementSkip();
			return;
		}

		this.writeControlSymbol(c);
	}

	private void readGroupStart() throws Exception {
		// A brace ends a fallback skip early and is put back, so the next read still opens or
		// closes the group.
		if (skipping) {
			this.endSkip();
			this.unreadChar();

		} else {
			token.reset(2); // group start
			groupStack.push(skipCount);
		}
	}

	private void readGroupEnd() throws Exception {
		if (skipping) {
			this.endSkip();
			this.unreadChar();

		} else {
			token.reset(3); // group end
			// The count check keeps an unbalanced '}' from popping an empty stack; skipCount then
			// keeps its value.
			if (groupStack.getCount() > 0)
				skipCount = groupStack.pop();
		}
	}

	private void writeEscapedChar(int value) throws Exception {
		token.reset(1); // control word
		token.writeByte('\\');
		token.writeByte(value);
		this.decrementSkip();
	}

	private void writeControlSymbol(int value) throws Exception {
		token.reset(1); // control word
		token.writeByte('\\');
		this.readControlWord(value);
	}

	private void readControlWord(int cache) throws Exception {
		for (; StringUtil2.isLetter(cache); cache = input.readByte())
			token.writeByte(cache);

		// This is the name length, so the '-' and digits written after it form the parameter:
		// "\fs24 " gives paramLength 2, and the space is consumed as the delimiter.
		int tokenLength = token.getLength();
		if (cache == '-') {
			token.writeByte(cache);
			cache = input.readByte();
		}
		lineBreak = false;

		if (cache == 13) {
			if (input.readByte() == 10)
				lineBreak = true;
			this.unreadChar();
		}

		StringBuilder formatter = new StringBuilder();
		for (; StringUtil2.isDigit(cache) || (char) cache == '.'; cache = input
				.readByte()) {
			formatter.append((char) cache);
		}

		if (cache != -1)
			this.unreadChar();

		if (formatter.length() > 0) {
			String text = formatter.toString();
			// A trailing '.' is not part of the number and goes back into the input, so "\sl12."
			// stores "12".
			if (text.endsWith(".")) {
				text = text.substring(0, text.length() - 1);
				this.unreadChar();
			}

			this.writeSymbols(text);
		}

		token.setLength(token.getLength() - tokenLength);
		this.skipDelimiter();

		if ("\\bin".equals(token.getName()))
			this.readBinary();

		this.decrementSkip();
	}

	private void skipDelimiter() throws Exception {
		int c = input.readByte();
		if (c != ' ' && c != -1)
			this.unreadChar();
	}

	private void writeSymbols(String text) throws Exception {
		char[] chars = text.toCharArray();

		for (int i = 0; i < chars.length; ++i) {
			char value = chars[i];
			token.writeByte((byte) value & 255);
		}
	}

	private void readBinary() throws Exception {
		// A negative count reads nothing. The payload starts right after the delimiter space
		// consumed above and stops early at end of input.
		int length = Math.max(token.readParam(), 0);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < length; ++i) {
			int c = input.readByte();
			if (c == -1)
				break;
			data.write(c);
		}
		token.setBytes(data.toByteArray());
	}

	private void readPlainText() throws Exception {
		token.reset(4); // text

		while (!skipping || remainingSkip > 0) {
			int c = input.readByte();
			switch (c) {
			case '{':
			case '}':
				this.unreadChar();
				return;

			case '\\':
				c = input.readByte();
				switch (c) {
				case -1:
					this.endSkip();
					return;

				case '\'':
					c = input.readByte();
					int value = decodeHexPair((char) c, (char) input.readByte());
					token.writeByte(value);
					this.decrementSkip();
					break;

				case '\\':
				case '{':
				case '}':
					// An escaped backslash or brace is stored as a literal byte and ends the run.
					token.writeByte(c);
					return;

				default:
					// Any other control sequence is put back whole and ends the run.
					this.unreadChar();
					this.unreadChar();
					return;
				}
				break;

			case '\r':
			case '\n':
				break;

			case -1:
				this.endSkip();
				return;

			default:
				token.writeByte(c);
				this.decrementSkip();
			}
		}
	}

	private static int decodeHexPair(char x, char y) {
		int value;

		if (StringUtil2.isHexDigit(x) && StringUtil2.isHexDigit(y)) {
			value = StringUtil2.hexDigitValue(x) << 4
					| StringUtil2.hexDigitValue(y);
		} else {
			// Non-hex characters count as 0, and a result below 32 other than line feed or
			// carriage return becomes '_'. So "\'zz" yields '_', while "\'4z" yields 0x40.
			value = hexValue(x) << 4 | hexValue(y);
			if (value < 32 && value != '\n' && value != '\r')
				value = '_';
		}
		return value;
	}

	private static int hexValue(char x) {
		if (StringUtil2.isHexDigit(x))
			return StringUtil2.hexDigitValue(x);

		else
			return 0;
	}

	private void beginSkip() {
		remainingSkip = skipCount;
		skipping = true;
	}

	private void endSkip() {
		remainingSkip = 0;
		skipping = false;
	}

	private void decrementSkip() {
		--remainingSkip;
	}

	private void unreadChar() throws Exception {
		input.setPosition(input.position() - 1);
	}

	RtfToken getToken() {
		return token;
	}

	// Static Field
	private static final KeywordTable KEYWORDS = new KeywordTable("\\uc",
			"\\u");
}
