/*
 * Wraps an XmlStreamWriter with element-depth bookkeeping, optional tab indentation, removal of
 * characters XML cannot hold, and raw and chunked stream output. Callers open elements with
 * writeStartElement and close them with endElement or closeEmptyElement; depth counts open
 * elements so endDocument can close any left open. In pretty mode indentLevel tracks nesting, and
 * a raw block written with reindent leaves pendingIndent set so the next tag starts on a new
 * indented line. Subclasses can hook element starts and ends through the protected on* methods.
 */
package com.drarorel.tika.asp.words.internal;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class XmlWriter implements XmlOutput {
	public XmlWriter(InputSource b, Encodings l, boolean pretty) throws Exception {
		// UTF-7 preamble "+/v8-"
		byte[] preamble5 = { 43, 47, 118, 56, 45 };
		// For code page 65000 the encoding is resolved, and if it has no preamble of its own the
		// five bytes are written straight to the stream before the writer exists, so they come
		// first.
		if (l.getCodePage() == 65000) {
			l.resolve();
			if (l.getPreamble().length == 0)
				b.write(preamble5, 0, 5);
		}
		writer = XmlReaderFactory.create(b, l);
		// Reused by every escapeXmlChars call; its contents are overwritten each time.
		escapeBuffer = new StringBuilder(2048);
		if (pretty) {
			// Pretty mode indents by one tab for each nesting level.
			writer.setPrettyPrint(1);
			writer.setIndentStep(1);
			writer.setIndentChar('\t');
		}
	}

	public XmlWriter(InputSource b, boolean pretty) throws Exception {
		this(b, Encodings.getDefault(), pretty);
	}

	public boolean getPrettyFormat() {
		// Pretty output counts as on only when the underlying writer's mode is exactly 1.
		if (writer.getPrettyPrint() == 1)
			return true;
		return false;
	}

	public void setPrettyFormat(boolean value) {
		writer.setPrettyPrint(value ? 1 : 0);
	}

	public InputSource getStream() {
		return writer.getStream();
	}

	/**
	 * Starts the root element of a standalone document: the XML declaration, with
	 * standalone="yes", goes before it.
	 */
	public void startInlineElement(String elementName) {
		writer.setStandalone(true);
		writeStartElement(elementName);
	}

	public void startDocument() {
		writer.writeStartDocument();
	}

	/**
	 * Whether the document is declared standalone in the XML declaration.
	 */
	public void setNoIndent(boolean value) {
		writer.setStandalone(value);
	}

	public void endDocument() {
		// Closes each element still open, as counted by depth, before ending the document and
		// flushing.
		while (depth > 0)
			endElement();
		writer.writeEndDocument();
		writer.flush();
	}

	@Override
	public void writeStartElement(String elementName) {
		// A pending indent left by a reindented raw block is written first, so the tag starts on
		// its own line.
		flushPendingIndent();
		onStartElement(elementName);
		writer.writeStartElement(elementName);
		onStartElementEnd(elementName);
		// indentLevel grows only while pretty mode is on, so it can differ from depth if the mode
		// changes between calls.
		depth++;
		if (getPrettyFormat())
			indentLevel++;
	}

	@Override
	public void endElement() {
		closeElement(false);
	}

	/**
	 * The name is not checked; this closes whichever element is innermost.
	 */
	public void closeElementNamed(String elementName) {
		closeElement(false);
	}

	private void closeElement(boolean emptyTag) {
		// Both counters are floored at 0, so extra closes never go negative; the level drops
		// before flushPendingIndent so a closing tag sits one level left of its content.
		depth = Math.max(depth - 1, 0);
		onEndElement();
		if (getPrettyFormat())
			indentLevel = Math.max(indentLevel - 1, 0);
		flushPendingIndent();
		// emptyTag chooses the writer's empty-element close over a full end tag.
		if (emptyTag) {
			writer.closeEmptyElement();
		} else {
			writer.writeEndElement();
		}
	}

	public void closeEmptyElement() {
		closeElement(true);
	}

	public void closeEmptyNamed(String elementName) {
		closeElement(true);
	}

	public void writeRawString(String value) {
		writeRaw(value, false);
	}

	public void writeRaw(String value, boolean reindent) {
		try {
			// Reindented text is split into lines, each placed on a new line at the current
			// indent; without reindent the text goes out unchanged.
			if (reindent)
				writeReader(new StringLineReader(value), true);
			else
				writer.writeRaw(value);
		} catch (Exception e) {
			// Any failure, including a checked one, leaves as a RuntimeException, so callers need
			// no throws clause.
			throw new RuntimeException(e);
		}
	}

	public void writeStream(InputSource b, boolean reindent) throws Exception {
		// The stream is always read with the default encoding, whatever encoding the writer itself
		// uses.
		writeReader(new InputSourceReader(b, Encodings.getDefault()), reindent);
	}

	public void writeEmptyElement(String elementName) {
		writeElementString(elementName, null);
	}

	@Override
	public void writeElementString(String elementName, String value) {
		// Open, escaped text, and close as one unit, so depth and indentLevel end where they
		// started.
		writeStartElement(elementName);
		writeText(value);
		endElement();
	}

	@Override
	public void writeElementIfNotEmpty(String elementName, String value) {
		if (StringUtil2.isNotEmpty(value))
			writeElementString(elementName, value);
	}

	@Override
	public void writeElementIfSet(String elementName, DateValue dateTime) {
		// Only tick counts above 1 are written, so 0 and 1 both count as unset.
		if (dateTime.getTicks() > 1)
			writeElementString(elementName, IntParser.formatDate(dateTime));
	}

	@Override
	public void writeIntElement(String elementName, int value) {
		writeElementString(elementName, IntParser.formatInt(value));
	}

	@Override
	public void writeText(String value) {
		writer.writeText(escapeXmlChars(value));
	}

	public void writeTextWithNewlines(String value) {
		// CRLF becomes LF first so the next step cannot catch it, a lone CR becomes the text
		// _x000D_, then each LF becomes CRLF; for example "a\r\nb\rc" gives "a\r\nb_x000D_c".
		value = value.replace("\r\n", "\n").replace("\r", "_x000D_").replace("\n", "\r\n");
		writeText(value);
	}

	public void writeAttributeIfDifferent(String name, String value, String ignoredValue) {
		if (MessageFormatter.areEqual(value, ignoredValue))
			return;
		writeAttribute(name, value);
	}

	@Override
	public void writeAttribute(String name, String value) {
		writer.writeAttribute(name, escapeXmlChars(value));
	}

	public void writeStreamBytes(InputSource b) throws Exception {
		ByteBuffer2 byteBufferStream;
		// A ByteBuffer2 source hands over its backing buffer directly, and other sources are read
		// in full first; either way only the first b.length() bytes, cast to int, are written.
		if ((byteBufferStream = NodeUtils.asInstance(b, ByteBuffer2.class)) != null)
			writeBase64Lines(byteBufferStream.getBuffer(), 0, (int) b.length());
		else
			writeBase64Lines(CommonUtil.readAllBytes(b), 0, (int) b.length());
	}

	public void writeBase64Lines(byte[] bytes, int offset, int length) {
		ResourceLoader streamReader = new ResourceLoader(bytes, 0, length);
		// Each chunk from the loader is written as escaped text followed by a raw CRLF, giving one
		// chunk per line.
		while (!streamReader.isAtEnd()) {
			writeText(streamReader.nextChunk());
			writer.writeRawLine("\r\n");
		}
	}

	public void writeComment(String value) {
		writer.writeComment(value);
	}

	public void writeProcessingInstruction(String name, String value) {
		writer.writeProcessingInstruction(name, value);
	}

	public void flush() {
		writer.flush();
	}

	public void writeDocType(String name, String publicId, String systemId, String subset) {
		writer.writeDocType(name, publicId, systemId, subset);
	}

	public String escapeXmlChars(String value) {
		if (!hasInvalidXmlChars(value))
			return value;
		escapeBuffer.setLength(0);
		for (Integer codePoint : new CodePointIterator(value)) {
			int num;
			if (isValidXmlChar(num = codePoint))
				NodeUtils.append(escapeBuffer, NodeUtils.codePointToString(num));
		}
		return escapeBuffer.toString();
	}

	public static boolean hasInvalidXmlChars(String value) {
		// Empty input counts as having nothing invalid, so escapeXmlChars returns it unchanged.
		if (!StringUtil2.isNotEmpty(value))
			return false;
		for (Integer codePoint : new CodePointIterator(value)) {
			int num;
			if (!isValidXmlChar(num = codePoint))
				return true;
		}
		return false;
	}

	private static boolean isValidXmlChar(int c) {
		// Matches the XML 1.0 Char ranges: tab, LF, CR, 32–55295, 57344–65533 and 65536–0x10FFFF;
		// other control characters, the surrogate range 55296–57343, and 65534 and 65535 are
		// rejected.
		if (c == 9 || c == 10 || c == 13 || c >= 32 && c <= 55295 || c >= 57344 && c <= 65533 || c >= 65536 && c <= 0x10FFFF)
			return true;
		else
			return false;
	}

	/**
	 * Returns null when every name is a valid XML name; otherwise returns a map from each invalid
	 * name to its replacement.
	 */
	public static EndMarkerMap<String> buildSafeNameMap(ItemCollection<String> existingNames) {
		EndMarkerMap endMarkerMap1 = null;
		StringBuilder stringBuilder = new StringBuilder(1024);
		for (Iterator<String> strIterator = existingNames.iterator(); strIterator.hasNext();) {
			String str = strIterator.next();
			if (!isValidXmlName(str)) {
				if (endMarkerMap1 == null)
					endMarkerMap1 = new EndMarkerMap(false);
				// The replacement turns each invalid character into an underscore; for example
				// "1a" becomes "_a".
				appendSanitizedName(str, stringBuilder);
				String str2 = stringBuilder.toString();
				String str3 = str2;
				int index = 1;
				// On a clash with an existing name or an earlier replacement, _1, _2 and so on are
				// appended, so "_a" becomes "_a_1" when "_a" is taken; if the counter reaches 1000
				// first, the name gets no entry.
				while (index < 1000)
					if (existingNames.contains(str3) || endMarkerMap1.values().contains(str3))
						str3 = MessageFormatter.format("{0}_{1}", str2, Integer.valueOf(index++));
					else {
						endMarkerMap1.put(str, str3);
						break;
					}
			}
		}
		return endMarkerMap1;
	}

	protected void onStartElement(String elementName) {
	}

	protected void onStartElementEnd(String elementName) {
	}

	protected void onEndElement() {
	}

	private void writeReader(LineReader lineReader, boolean reindent) throws Exception {
		if (lineReader.peekChar() == -1)
			return;
		if (reindent) {
			// The indent is the writer's indent string repeated step times level times; for
			// example, step 1 at level 3 gives three copies.
			String indent = MessageFormatter.repeat(writer.getIndentString(), writer.getIndentStep() * indentLevel);
			int index = 0;
			for (String line = lineReader.readLine(); line != null; line = lineReader.readLine()) {
				// Each line after the first starts on a new indented line, and the first does too
				// only in pretty mode; empty input has already returned without touching
				// pendingIndent.
				if (index != 0 || getPrettyFormat()) {
					writer.writeRaw("\r\n");
					writer.writeRaw(indent);
				}
				writer.writeRaw(line);
				index = 1;
			}
			// The raw block ended mid-line, so in pretty mode the next start or end tag first
			// writes a newline and indent.
			pendingIndent = getPrettyFormat();
		} else
			writer.writeRaw(lineReader.readAll());
	}

	private void flushPendingIndent() {
		if (pendingIndent) {
			writer.writeRaw("\r\n");
			String indent = MessageFormatter.repeat(writer.getIndentString(), writer.getIndentStep() * indentLevel);
			writer.writeRaw(indent);
			pendingIndent = false;
		}
	}

	private static boolean isValidXmlName(String name) {
		if (!StringUtil2.isNotEmpty(name))
			return false;
		int index = 0;
		for (Integer codePoint : new CodePointIterator(name)) {
			int num;
			if (!isValidNameChar(num = codePoint, index == 0))
				return false;
			index++;
		}
		return true;
	}

	private static void appendSanitizedName(String name, StringBuilder buffer) {
		buffer.setLength(0);
		if (!StringUtil2.isNotEmpty(name))
			return;
		// Each invalid character is replaced by one underscore.
		String str = MessageFormatter.repeat('_', 1);
		int index = 0;
		for (Integer codePoint : new CodePointIterator(name)) {
			int codePoint2 = codePoint;
			// The first code point is tested against the start-character rules, and later ones
			// against the wider name-character rules.
			NodeUtils.append(buffer, isValidNameChar(codePoint2, (index == 0)) ? NodeUtils.codePointToString(codePoint2) : str);
			index++;
		}
	}

	private static boolean isValidNameChar(int ch, boolean start) {
		if (start) {
			return isNameStartChar(ch);
		}
		return isNameChar(ch);
	}

	private static boolean isNameStartChar(int ch) {
		// These are the XML 1.0 NameStartChar ranges up to 983039 without the colon, so a prefixed
		// name such as "a:b" counts as invalid here.
		if (ch >= 65 && ch <= 90 || ch == 95 || ch >= 97 && ch <= 122 || ch >= 192 && ch <= 214 || ch >= 216 && ch <= 246
				|| ch >= 248 && ch <= 767 || ch >= 880 && ch <= 893 || ch >= 895 && ch <= 8191 || ch >= 8204 && ch <= 8205
				|| ch >= 8304 && ch <= 8591 || ch >= 11264 && ch <= 12271 || ch >= 12289 && ch <= 55295
				|| ch >= 63744 && ch <= 64975 || ch >= 65008 && ch <= 65533 || ch >= 65536 && ch <= 983039) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isNameChar(int ch) {
		// Adds hyphen, period, digits, middle dot and the combining ranges to the start set.
		if (isNameStartChar(ch) || ch == 45 || ch == 46 || ch >= 48 && ch <= 57 || ch == 183 || ch >= 768 && ch <= 879
				|| ch >= 8255 && ch <= 8256) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps 0–4 to hash algorithm names; any other value gets a fixed message string rather than an
	 * exception.
	 */
	public static String toString(int value) {
		switch (value) {
		case 0:
			return "Sha1";
		case 1:
			return "Sha256";
		case 2:
			return "Sha384";
		case 3:
			return "Sha512";
		case 4:
			return "Md5";
		}
		return "Unknown PdfDigitalSignatureHashAlgorithmCore value.";
	}

	private XmlStreamWriter writer;
	private StringBuilder escapeBuffer;
	/**
	 * depth and indentLevel move together only in pretty mode; pendingIndent is set by reindented
	 * raw writes and cleared by the next tag.
	 */
	private int depth;
	private int indentLevel;
	private boolean pendingIndent;

	/**
	 * Sorts in place using the collator of the current culture, not by code point order.
	 */
	public static void sortStrings(ArrayList<String> items) {
		// The collator uses the locale of FormatterFactory's current formatter, so the same list
		// can sort differently under another locale.
		Collator collator = Collator.getInstance(FormatterFactory.getCurrent().getLocale());
		Collections.sort(items, new Comparator() {
			private int compareStrings(String string1, String string2) {
				return collator.compare(string1, string2);
			}

			@Override
			public final int compare(Object object1, Object object2) {
				return compareStrings((String) object1, (String) object2);
			}
		});
	}
}
