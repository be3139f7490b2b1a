/*
 * Holds one reusable lexical unit: a type code, the raw bytes read for it, a decoded text buffer
 * and, for control words, the count of trailing parameter bytes. A control word's buffer is its
 * name followed by its parameter, so "\li-25" stores six bytes with paramLength 3. getName and
 * readParam split the buffer at that count. The name stays cached until reset or markStart, and
 * the parsed number until reset. Text tokens keep their content in the text buffer, filled by
 * decoding the raw bytes, by setChar or by appendText.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class RtfToken {

	// Fields
	private int type;
	private ByteBuffer2 buffer;
	/**
	 * Number of trailing buffer bytes that make up the parameter, including a leading '-'; zero
	 * when the control word has no parameter.
	 */
	private int paramLength;
	private StringBuilder nameBuilder;
	private String cachedName;
	private boolean paramRead;
	private int paramValue;
	private boolean pendingBreakFlag;
	private StringBuilder text;
	private byte[] bytes;

	// Constructors
	RtfToken() {
		buffer = new ByteBuffer2();
		nameBuilder = new StringBuilder();
		text = new StringBuilder();
	}

	RtfToken(int symbolType) {
		this();
		type = symbolType;
	}

	// Methods
	final int getType() {
		return type;
	}

	final int getLength() throws Exception {
		return (int) buffer.length();
	}

	/**
	 * Returns the parameter's byte count, not its value; readParam gives the number.
	 */
	final int getParam() {
		return paramLength;
	}

	final void setLength(int tokenLength) {
		paramLength = tokenLength;
	}

	final byte[] getBytes() {
		return bytes;
	}

	final void setBytes(byte[] buffer) {
		bytes = buffer;
	}

	/**
	 * Only the cached name and break flag are cleared; the buffer is kept, so bytes written
	 * afterwards extend the existing name.
	 */
	final void markStart() {
		cachedName = null;
		pendingBreakFlag = false;
	}

	final void reset(int symbolType) throws Exception {
		type = symbolType;
		buffer.setLength(0);
		paramLength = 0;
		cachedName = null;
		paramRead = false;
		paramValue = 0;
		text.setLength(0);
		bytes = null;

		pendingBreakFlag = false;
	}

	final void writeByte(int data) throws Exception {
		buffer.writeByte((byte) data);
	}

	final String getName() throws Exception {
		if (type != 1)
			return "";

		if (cachedName != null)
			return cachedName;

		buffer.setPosition(0);
		nameBuilder.setLength(0);
		// For "\li-25" with paramLength 3, this copies the first three bytes, giving "\li".
		for (int i = 0, length = (int) buffer.length() - paramLength; i < length; ++i) {
			int value = buffer.readByte();
			nameBuilder.append((char) value);
		}

		cachedName = nameBuilder.toString();

		return cachedName;
	}

	final byte[] getTextBytes() {
		return StringUtil.getBytes(text.toString());
	}

	final byte[] getTextBytes(int startIndex, int length) {
		return StringUtil.getBytes(this.substringText(startIndex, length));
	}

	final int readIntAt(int filePointer) {
		// Needs at least eight text characters from the index, or the substring call throws.
		byte[] buffer = getTextBytes(filePointer, 8);
		return NodeUtils.readInt(buffer, 0);
	}

	final boolean isNotZero() throws Exception {
		// Only a one-character parameter is checked: "\b0" gives false, while "\b", "\b1" and
		// "\b00" give true.
		if (paramLength == 1) {
			buffer.setPosition(buffer.length() - 1);
			if (buffer.readByte() != '0')
				return true;

			else
				return false;
		}

		return true;
	}

	final String getTextTrimmed() {
		String value = text.toString();
		// Drops one trailing semicolon, so "Arial;" becomes "Arial".
		if (!this.endsWithSemicolon())
			return value;

		else
			return value.substring(0, value.length() - 1);
	}

	final boolean isSemicolon() {
		return ";".equals(text.toString());
	}

	final boolean isControlWord() {
		if (type == 1)
			return true;

		else
			return false;
	}

	final boolean endsWithSemicolon() {
		return text.toString().endsWith(";");
	}

	final int getTextLength() {
		return text.length();
	}

	final void setChar(char value) throws Exception {
		// Replaces the type, raw bytes and parameter, turning a control word token into a
		// one-character text token.
		this.reset(4); // text
		this.setTextChar(value);
	}

	final void setName(String name) throws Exception {
		this.reset(1); // control word
		for (int i = 0; i < name.length(); ++i) {
			buffer.writeByte((byte) name.charAt(i));
		}
	}

	final void setTextFrom(Encodings fromEncoding) throws Exception {
		this.setText(fromEncoding.decode(buffer.toByteArray()));
	}

	final void appendText(String value) {
		NodeUtils.append(text, value);
	}

	private void setTextChar(char value) {
		text.setLength(0);
		text.append(value);
	}

	private void setText(String value) {
		text.setLength(0);
		NodeUtils.append(text, value);
	}

	final String getText() {
		return text.toString();
	}

	private String substringText(int startIndex, int length) {
		return text.substring(startIndex, startIndex + length);
	}

	final int readParam() throws Exception {
		// The value is cached until reset, so later calls skip the parse.
		if (paramRead)
			return paramValue;

		paramRead = true;
		paramValue = 0;

		if (paramLength == 0)
			return paramValue;

		// The first parameter byte decides the sign. For "-25" it is '-', leaving two digits to
		// read; otherwise the read is undone so the loop starts on the first digit.
		buffer.setPosition(buffer.length() - paramLength);
		int value = buffer.readByte();
		boolean flag = value == '-' ? true : false;
		int decimalPlace;
		if (flag) {
			decimalPlace = paramLength - 1;

		} else {
			decimalPlace = paramLength;
			buffer.setPosition(buffer.position() - 1);
		}

		int textLength = decimalPlace - 1;
		while (textLength >= 0) {
			value = buffer.readByte();
			// A '.' ends the number, so "12.5" parses as 12.
			if (value == '.')
				break;

			else {
				decimalPlace = value - 48;
				// Stops before multiplying once the value exceeds Integer.MAX_VALUE / 10, keeping
				// the digits read so far.
				if (paramValue > 214748364)
					break;

				paramValue *= 10;

				if (paramValue + decimalPlace > Integer.MAX_VALUE)
					break;

				paramValue += decimalPlace;
				--textLength;
			}
		}

		if (flag)
			paramValue = -paramValue;

		return paramValue;
	}

	final boolean isPendingBreak() {
		return pendingBreakFlag;
	}

	final void setPendingBreak(boolean flag) {
		pendingBreakFlag = flag;
	}
}
