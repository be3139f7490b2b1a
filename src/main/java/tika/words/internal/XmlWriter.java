/*
 * Writes XML through an XmlStreamWriter and counts the open elements; in pretty mode it also
 * tracks the indent level. Code points outside the allowed XML character ranges are dropped from
 * text and attribute values before they reach the writer. Raw multi-line content is re-indented
 * line by line and leaves a pending line break, which the next start or end tag writes first.
 * Static helpers check XML names and map invalid names to unique sanitized ones.
 */
package tika.words.internal;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class XmlWriter implements XmlOutput {
  /**
   * Sorts the list in place using the collator from CollatorFactory, so the order follows that
   * collator rather than plain char comparison.
   */
  public static void sortStrings(ArrayList<String> list) {
    final Collator collator = CollatorFactory.getCollator();

    Collections.sort(list, new Comparator() {
      private int compareStrings(String x, String y) {
        return collator.compare(x, y);
      }

      @Override
      public final int compare(Object a, Object b) {
        return compareStrings((String) a, (String) b);
      }
    });
  }

  public XmlWriter(OutputSink stream, TextEncoding encoding, boolean prettyFormat)
      throws Exception {
    byte[] signature = {43, 47, 118, 56, 45};

    // The five signature bytes go straight to the stream before the writer is created. This
    // happens only for code page 65000, and only when the encoding itself supplies no preamble.
    if (encoding.getCodePage() == 65000) {
      encoding.prepareEncoder();
      byte[] preamble = encoding.getPreamble();
      if (preamble.length == 0) {
        // UTF-7 encoding preamble.
        stream.write(signature, 0, 5);
      }
    }

    this.writer = XmlConverter.createWriter(stream, encoding);
    this.buffer = new StringBuilder(2048);

    if (prettyFormat) {
      this.writer.setIndent(1);
      this.writer.setNewLines(1);
      this.writer.setIndentChar('\t');
    }
  }

  public XmlWriter(OutputSink stream, boolean prettyFormat) throws Exception {
    this(stream, TextEncoding.getDefault(), prettyFormat);
  }

  public boolean getPrettyFormat() {
    if (this.writer.getIndent() == 1) {
      return true;
    } else {
      return false;
    }
  }

  public void setPrettyFormat(boolean value) {
    this.writer.setIndent(value ? 1 : 0);
  }

  public OutputSink getBaseStream() {
    return this.writer.getBaseStream();
  }

  public void startRootElement(String name) {
    this.writer.setStandalone(true);
    startElement(name);
  }

  public void startDocument() {
    this.writer.writeStartDocument();
  }

  public void setStandalone(boolean value) {
    this.writer.setStandalone(value);
  }

  /**
   * Closes every element still open before ending the document, then flushes, so callers may leave
   * elements open.
   */
  public void endDocument() {
    while (this.depth > 0)
      endElement();

    this.writer.writeEndDocument();
    this.writer.flush();
  }

  @Override
  public void startElement(String name) {
    // Writes any line break owed by earlier formatted raw content before the tag. indentLevel
    // advances only in pretty mode, matching the decrement in closeElement.
    flushPendingIndent();
    beforeStartElement(name);
    this.writer.writeStartElement(name);
    afterStartElement(name);

    ++this.depth;

    if (getPrettyFormat())
      ++this.indentLevel;
  }

  @Override
  public void endElement() {
    closeElement(false);
  }

  /**
   * The name is not checked; the innermost open element is closed, just as with endElement.
   */
  public void endElementNamed(String name) {
    closeElement(false);
  }

  private void closeElement(boolean raw) {
    // depth is clamped at 0, and the hook sees the already reduced value. The indent level drops
    // before the pending break is flushed, so formatted text written at level 2 puts the end tag
    // at level 1, level with its start tag.
    this.depth = Math.max(this.depth - 1, 0);
    beforeEndElement();

    if (getPrettyFormat())
      this.indentLevel = Math.max(this.indentLevel - 1, 0);

    flushPendingIndent();

    if (raw)
      this.writer.writeRawEnd();
    else
      this.writer.writeEndElement();
  }

  public void endRawElement() {
    closeElement(true);
  }

  public void endRawElementNamed(String name) {
    closeElement(true);
  }

  public void writeRaw(String value) {
    writeRawValue(value, false);
  }

  /**
   * With formatLines, the value is split into lines and re-indented through writeReader. Any
   * exception is rethrown wrapped in a RuntimeException.
   */
  public void writeRawValue(String value, boolean formatLines) {
    try {
      if (formatLines)
        writeReader(new StringReaderSource(value), true);
      else
        this.writer.writeRaw(value);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void writeStream(OutputSink stream, boolean formatLines) throws Exception {
    writeReader(
        new HtmlContentWriter(stream, TextEncoding.getDefault()), formatLines);
  }

  public void writeEmptyElement(String name) {
    writeElement(name, null);
  }

  @Override
  public void writeElement(String name, String value) {
    startElement(name);
    writeText(value);
    endElement();
  }

  @Override
  public void writeElementIfNotEmpty(String name, String value) {
    if (StringUtil.hasText(value))
      writeElement(name, value);
  }

  @Override
  public void writeElementIfValid(String name, DateTimeValue value) {
    if (value.getValueCount() > 1)
      writeElement(name, NumberParser.formatValue(value));
  }

  @Override
  public void writeIntElement(String name, int value) {
    writeElement(name, NumberParser.formatInt(value));
  }

  @Override
  public void writeText(String value) {
    this.writer.writeText(removeInvalidChars(value));
  }

  public void writeTextWithBreaks(String value) {
    // CRLF pairs are reduced to LF first so that the lone-CR step cannot split them. Lone CRs then
    // become the literal _x000D_, and every LF becomes CRLF. For example, "a\r\nb\rc" becomes
    // "a\r\nb_x000D_c".
    writeText(
        value.replace("\r\n", "\n").replace("\r", "_x000D_").replace("\n", "\r\n"));
  }

  public void writeAttributeIfChanged(String name, String value, String prevValue) {
    if (MessageFormatter.isEqual(value, prevValue))
      return;

    writeAttribute3(name, value);
  }

  @Override
  public void writeAttribute3(String name, String value) {
    this.writer.writeAttribute(name, removeInvalidChars(value));
  }

  public void writeDocType(String name, String publicId, String systemId,
      String subset) {
    this.writer.writeDocType(name, publicId, systemId, subset);
  }

  public void writeStreamBytes(OutputSink stream) throws Exception {
    ByteBuffer2 bb;

    // A ByteBuffer2 hands over its backing bytes directly, while any other sink is read in full
    // first. In both cases the count is stream.length() cast to int.
    if ((bb = (ByteBuffer2) CollectionUtil.castTo(stream, ByteBuffer2.class)) != null)
      writeBytesAsLines(bb.getBytes(), 0, (int) stream.length());
    else
      writeBytesAsLines(CollectionUtil.readAll(stream), 0, (int) stream.length());
  }

  public void writeBytesAsLines(byte[] bytes, int offset, int count) {
    Base64Encoder encoder = new Base64Encoder(bytes, 0, count);

    while (!encoder.isEnd()) {
      writeText(encoder.nextChunk());
      this.writer.writeNewLine("\r\n");
    }
  }

  public void writeComment(String value) {
    this.writer.writeComment(value);
  }

  public void writeProcessingInstruction(String target, String data) {
    this.writer.writeProcessingInstruction(target, data);
  }

  public void flush() {
    this.writer.flush();
  }

  /**
   * Returns the same string when nothing needs removing. Otherwise it rebuilds the string in the
   * shared buffer, keeping only valid code points; a string of a, U+0001 and b becomes "ab".
   */
  public String removeInvalidChars(String value) {
    if (!containsInvalidChars(value))
      return value;

    this.buffer.setLength(0);

    for (int code : new CodePointIterator(value))
      if (isValidXmlChar(code))
        CollectionUtil.append(buffer, CollectionUtil.codePointToString(code));

    return this.buffer.toString();
  }

  public static boolean containsInvalidChars(String value) {
    if (!StringUtil.hasText(value))
      return false;

    for (int code : new CodePointIterator(value)) {
      if (!isValidXmlChar(code))
        return true;
    }

    return false;
  }

  private static boolean isValidXmlChar(int value) {
    // Allows tab, line feed, carriage return and the ranges 0x20 to 0xD7FF, 0xE000 to 0xFFFD and
    // 0x10000 to 0x10FFFF. Other control characters, surrogate values, 0xFFFE and 0xFFFF are
    // rejected.
    if ((value == 9) || (value == 10) || (value == 13) || ((value >= 32) && (value <= 55295))
        || ((value >= 57344) && (value <= 65533)) || ((value >= 65536) && (value <= 1114111)))
      return true;

    return false;
  }

  /**
   * Returns null when every existing name is already a valid XML name. Otherwise it maps each
   * invalid name to a sanitized one that matches neither an existing name nor a name generated
   * earlier in the same call.
   */
  public static ExtensionList<String> buildUniqueNames(
      ItemCollection<String> existingNames) {
    ExtensionList names = null;

    final int maxAttempts = 1000;
    StringBuilder builder = new StringBuilder(1024);
    HashSet<String> generatedNames = new HashSet<String>();

    for (String key : existingNames) {
      String source;

      if (isValidXmlName((source = key)))
        continue;

      if (names == null)
        names = new ExtensionList(false);

      appendSafeName(source, builder);

      String baseName = builder.toString();
      String uniqueName = baseName;

      // Tries the base name first, then base_1, base_2 and so on, checking at most 999 candidates;
      // a name with no free candidate gets no entry. For example, "my name" sanitizes to my_name,
      // and if my_name already exists it maps to my_name_1.
      for (int i = 1; i < maxAttempts; ++i) {
        if (!existingNames.contains(uniqueName) && !generatedNames.contains(uniqueName)) {
          names.put(source, uniqueName);
          generatedNames.add(uniqueName);
          break;
        }

        uniqueName = MessageFormatter.format("{0}_{1}", new Object[] {
            baseName, Integer.valueOf(i)});
      }
    }

    return names;
  }

  protected void beforeStartElement(String name) {
  }

  protected void afterStartElement(String name) {
  }

  protected void beforeEndElement() {
  }

  /**
   * A source with nothing to read writes nothing and leaves pendingIndent as it was.
   */
  private void writeReader(FixedPageConstants reader, boolean formatLines) throws Exception {
    if (reader.peek() == -1)
      return;

    if (formatLines) {
      // The indent is the writer's indent string repeated indentSize times indentLevel. Each line
      // after the first starts on a new line with that indent, and in pretty mode the first line
      // does too.
      String indentText = MessageFormatter.repeat(this.writer.getIndentString(),
          this.writer.getIndentSize() * this.indentLevel);
      boolean anyLines = false;

      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        if (anyLines || getPrettyFormat()) {
          this.writer.writeRaw("\r\n");
          this.writer.writeRaw(indentText);
        }

        this.writer.writeRaw(line);

        anyLines = true;
      }

      // In pretty mode the next tag owes a line break, which flushPendingIndent writes later.
      this.pendingIndent = getPrettyFormat();
    } else {
      this.writer.writeRaw(reader.readAll());
    }
  }

  private void flushPendingIndent() {
    if (this.pendingIndent) {
      this.writer.writeRaw("\r\n");

      String indentText = MessageFormatter.repeat(this.writer.getIndentString(),
          this.writer.getIndentSize() * this.indentLevel);
      this.writer.writeRaw(indentText);

      this.pendingIndent = false;
    }
  }

  private static boolean isValidNameChar(int value, boolean isFirst) {
    if (isFirst)
      return isNameStartChar(value);

    return isNameChar(value);
  }

  /**
   * Null or text-less values fail. The first code point must be a name start character and the
   * rest must be name characters, so a colon anywhere makes the name invalid.
   */
  private static boolean isValidXmlName(String value) {
    if (!StringUtil.hasText(value))
      return false;

    boolean isFirst = true;

    for (int code : new CodePointIterator(value)) {
      if (!isValidNameChar(code, isFirst))
        return false;

      isFirst = false;
    }

    return true;
  }

  /**
   * Clears the builder, then copies each code point, replacing any that is invalid at its position
   * with one underscore. For example, "1st item" gives _st_item.
   */
  private static void appendSafeName(String value, StringBuilder builder) {
    builder.setLength(0);

    if (!StringUtil.hasText(value))
      return;

    String underscore = MessageFormatter.repeat('_', 1);
    boolean isFirst = true;

    for (int code : new CodePointIterator(value)) {
      String str;

      if (isValidNameChar(code, isFirst))
        str = CollectionUtil.codePointToString(code);
      else
        str = underscore;

      CollectionUtil.append(builder, str);

      isFirst = false;
    }
  }

  /**
   * Covers A to Z, underscore, a to z and the listed Unicode ranges; colon and digits are
   * excluded.
   */
  private static boolean isNameStartChar(int value) {
    if (((value >= 65) && (value <= 90)) || (value == 95) || ((value >= 97) && (value <= 122))
        || ((value >= 192) && (value <= 214)) || ((value >= 216) && (value <= 246))
        || ((value >= 248) && (value <= 767)) || ((value >= 880) && (value <= 893))
        || ((value >= 895) && (value <= 8191)) || ((value >= 8204) && (value <= 8205))
        || ((value >= 8304) && (value <= 8591)) || ((value >= 11264) && (value <= 12271))
        || ((value >= 12289) && (value <= 55295)) || ((value >= 63744) && (value <= 64975))
        || ((value >= 65008) && (value <= 65533)) || ((value >= 65536) && (value <= 983039)))
      return true;

    return false;
  }

  private static boolean isNameChar(int value) {
    if (isNameStartChar(value) || (value == 45) || (value == 46) || ((value >= 48) && (value <= 57))
        || (value == 183) || ((value >= 768) && (value <= 879)) || ((value >= 8255) && (value <= 8256)))
      return true;

    return false;
  }
  
  /**
   * Maps 0 through 4 to hash algorithm names; any other value returns a fixed message instead of
   * throwing.
   */
  public static String toString(int value) {
      switch (value) {
          case 0: return "Sha1";
          case 1: return "Sha256";
          case 2: return "Sha384";
          case 3: return "Sha512";
          case 4: return "Md5";
      }

      return "Unknown PdfDigitalSignatureHashAlgorithmCore value.";
  }

  private XmlStreamWriter writer;

  private StringBuilder buffer;

  private int depth;

  /**
   * Advances only in pretty mode, so it can lag depth if pretty mode is toggled while elements are
   * open.
   */
  private int indentLevel;

  private boolean pendingIndent;

}
