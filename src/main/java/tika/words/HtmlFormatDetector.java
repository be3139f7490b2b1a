/*
 * Scans the start of a character source to decide whether it is HTML and which text encoding to
 * report. detectFormat skips to each '<', reads a lowercased tag name, then its attributes, and
 * recognised tags add to a score held in htmlState. A score of 3 confirms HTML, and an html tag, a
 * meta charset or a text/html content-type sets it to 3 directly. Encodings declared in an xml
 * declaration or a meta tag replace the reader's encoding unless one is already locked. The result
 * is a FileFormatInfo with load format 50 and the chosen encoding, or null when HTML is not
 * confirmed.
 */
package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.CharSource2;
import tika.words.internal.KeywordTable;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringHelper;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.Units;

/** Determines whether an input stream is HTML and its encoding. */
final class HtmlFormatDetector {
  
  private CharSource2 reader;
  /**
   * A scratch buffer shared by the tag-name and token readers; each one clears it before use.
   */
  private StringBuilder buffer = new StringBuilder();
  /**
   * The score of HTML evidence: 3 or more confirms HTML, and a negative value also ends scanning.
   */
  private int htmlState;
  private TextEncoding charset;
  /**
   * Once true, declared encodings are ignored. It is set when the reader's encoding is Unicode or
   * when a non-Unicode encoding is adopted.
   */
  private boolean charsetLocked;
  
  private HtmlFormatDetector(CharSource2 reader) {
    this.reader = reader;
  }
  
  static FileFormatInfo detect(CharSource2 reader) throws Exception {
    HtmlFormatDetector detector = new HtmlFormatDetector(reader);
    return detector.detectFormat();
  }

  private FileFormatInfo detectFormat() throws Exception {
    // A Unicode encoding on the reader is locked at once, so declarations inside the text cannot
    // replace it.
    charset = reader.getEncoding();
    if (isUnicode(charset)) {
      charsetLocked = true;
    }
    // Scanning goes on while HTML is unconfirmed; after confirmation it continues only while no
    // encoding is locked. A false from either step ends it.
    while (!isFinished() || (isHtmlConfirmed() && !charsetLocked)) {
      if (!skipToTagStart()) {
        break;
      }
      if (!parseTag()) {
        break;
      }
    }
    if (isHtmlConfirmed()) {
      FileFormatInfo info = new FileFormatInfo();
      info.setLoadFormat(50);
      info.setEncodingInfo(charset);
      return info;
    }
    return null;
  }
  
  /**
   * The '<' is put back so readTagName can consume it. A stray '>' before any '<', or the end of
   * input, returns false and stops detection.
   */
  private boolean skipToTagStart() throws Exception {
    while (reader.hasNext()) {
      char readChar;
      switch ((readChar = reader.readChar())) {
        case '<':
          reader.unread();
          return true;
        case '>':
          return false;
      }
    }
    return false;
  }
  
  /**
   * For tags in the first group the position is marked before their attributes are read. Comment
   * and style bodies are skipped with no attribute handling, and an empty name stops detection.
   */
  private boolean parseTag() throws Exception {
    String name = readTagName();
    switch (tagNames.indexOf(name)) {
      case 0: // ?xml
      case 1: // !doctype
      case 2: // html
      case 3: // head
      case 4: // title
      case 5: // meta
      case 6: // script
        reader.markPosition();
        break;
      case 7: // /head
      case 8: // body
        reader.markBodyStart();
        break;
      case 9: // !--
        return skipComment();
      case 10: // style
        return skipStyleBlock();
      case 11: // empty tag name
        return false;
      default:
        break;
    }
    return handleTag(name);
  }
  
  /**
   * Drops the '<', then collects lowercased characters until whitespace or '>', putting '>' back
   * for checkTagEnd. A NUL character or the end of input yields an empty name. The second dash of
   * '<!--' returns "!--" at once, with the reader just past the dashes.
   */
  private String readTagName() throws Exception {
    if (!reader.hasNext()) {
      return "";
    }
    reader.readChar();
    buffer.setLength(0);
    while (reader.hasNext()) {
      char readChar;
      if ((readChar = reader.readChar()) == 0) {
        return "";
      }
      if (readChar == '>') {
        reader.unread();
        return buffer.toString();
      }
      if (StringUtil.isWhitespace(readChar)) {
        return buffer.toString();
      }
      if (readChar == '-' && "!-".equals(buffer.toString())) {
        return "!--";
      }
      buffer.append(StringUtil.toLowerCase(readChar));
    }
    return "";
  }
  
  /**
   * Counts consecutive dashes, so '>' ends the comment only after two or more ('-->' or '--->'),
   * while '->' resets the count. Line breaks mark the position. Returns false when input ends
   * inside the comment.
   */
  private boolean skipComment() throws Exception {
    int dashes = 0;
    while (reader.hasNext()) {
      switch (reader.readChar()) {
        case '-':
          dashes++;
          continue;
        case '>':
          if (dashes >= 2) {
            return true;
          } else {
            dashes = 0;
            continue;
          }
        case '\r':
        case '\n':
          reader.markPosition();
          break;
      }
      dashes = 0;
    }
    return false;
  }
  
  /**
   * Characters are lowercased before matching, so '</STYLE>' also ends the block, and its closing
   * '>' is consumed. CSS punctuation marks the position along the way, and the end of input inside
   * the block returns false.
   */
  private boolean skipStyleBlock() throws Exception {
    StyleEndMatcher matcher = new StyleEndMatcher("</style>");
    while (reader.hasNext()) {
      char readChar = reader.readChar();
      if (matcher.feed(StringUtil.toLowerCase(readChar))) {
        reader.markPosition();
        return true;
      }
      if (readChar == '{' || readChar == '}' || readChar == ';' || readChar == ',') {
        reader.markPosition();
      }
    }
    return false;
  }
  
  /**
   * Attributes are read and the tag end is checked first; if that fails, false stops detection and
   * the tag adds nothing to the score.
   */
  private boolean handleTag(String name) throws Exception {
    AttrMap<String> attributes;
    if ((attributes = readAttributes()) == null) {
      return false;
    }
    switch (tagNames.indexOf(name)) {
      case 0: // ?xml
        if (!charsetLocked) {
          checkXmlEncoding(attributes);
        }
        break;
      case 1: // !doctype
        checkHtmlDoctype(attributes);
        break;
      case 2: // html
        // The html tag alone confirms HTML.
        htmlState = 3;
        break;
      case 3: // head
      case 4: // title
      case 8: // body
      case 12: // table
      case 13: // tr
      case 14: // td
      case 15: // h1
      case 16: // h2
      case 17: // h3
      case 18: // h4
      case 19: // h5
      case 20: // h6
      case 21: // div
      case 22: // p
      case 23: // img
      case 24: // ol
      case 25: // ul
        // Each of these tags adds one, so three of them, for example head, title and body, confirm
        // HTML.
        htmlState++;
        break;
      case 5: // meta
        htmlState++;
        if (!charsetLocked) {
          checkMetaCharset(attributes);
        }
        break;
      default:
        break;
    }
    return true;
  }
  
  /**
   * Reads name[=value] pairs until a name comes back empty, then requires the tag to end; on
   * failure it returns null.
   */
  private AttrMap<String> readAttributes() throws Exception {
    AttrMap<String> attributes = 
      new AttrMap<String>();
    while (true) {
      HtmlAttribute attr = new HtmlAttribute();
      if (!readAttribute(attr)) {
        break;
      }
      addAttribute(attributes, attr);
    }
    return checkTagEnd() ? attributes : null;
  }
  
  /**
   * Whitespace after the name is skipped. If the next character is not '=', it is put back and the
   * value keeps its empty default, as with a bare attribute such as nowrap.
   */
  private boolean readAttribute(HtmlAttribute attribute) throws Exception {
    attribute.name = readAttrToken();
    if ("".equals(attribute.name)) {
      return false;
    }
    while (reader.hasNext()) {
      char readChar;
      if (StringUtil.isWhitespace(readChar = reader.readChar())) {
        continue;
      }
      if (readChar != '=') {
        reader.unread();
        return true;
      }
      break;
    }
    attribute.value = readAttrToken();
    return true;
  }
  
  /**
   * A '/' or '>' with no text before it yields an empty token, which is how '>' and '/>' end
   * attribute reading and lead into checkTagEnd.
   */
  private String readAttrToken() throws Exception {
    while (reader.hasNext()) {
      char readChar;
      if (StringUtil.isWhitespace(readChar = reader.readChar())) {
        continue;
      }
      if (readChar == '\'' || readChar == '"') {
        return readQuotedValue(readChar);
      }
      reader.unread();
      return readUnquotedValue();
    }
    return "";
  }
  
  /**
   * An empty quoted value such as charset="" comes back as the word empty, so it never ends
   * attribute reading. An unterminated quote returns whatever was read before the end of input.
   */
  private String readQuotedValue(char quote) throws Exception {
    buffer.setLength(0);
    while (reader.hasNext()) {
      char readChar;
      if ((readChar = reader.readChar()) == quote) {
        if (buffer.length() > 0) {
          return buffer.toString();
        } else {
          return "empty";
        }
      }
      buffer.append(readChar);
    }
    if (buffer.length() > 0) {
      return buffer.toString();
    } else {
      return "empty";
    }
  }
  
  /**
   * Stops before '/', '>' or '=', putting that character back so the caller sees it; whitespace is
   * consumed.
   */
  private String readUnquotedValue() throws Exception {
    buffer.setLength(0);
    while (reader.hasNext()) {
      char readChar;
      if (StringUtil.isWhitespace(readChar = reader.readChar())) {
        break;
      }
      if (readChar != '/' && readChar != '>' && readChar != '=') {
        buffer.append(readChar);
      } else {
        reader.unread();
        break;
      }
    }
    return buffer.toString();
  }
  
  /**
   * Names and values are both lowercased, which is why later comparisons such as the text/html
   * check use lowercase literals.
   */
  private void addAttribute(AttrMap<String> attributes, HtmlAttribute attribute) {
    if ("".equals(attribute.name)) {
      return;
    }
    String name = StringHelper.toLowerCase(attribute.name);
    attributes.put(name, 
      StringHelper.toLowerCase(attribute.value));
    if (name.startsWith("xmlns:")) {
      reader.markPosition();
    }
  }
  
  /**
   * Accepts '>' either directly or after one other character, such as the '/' of '/>' or the '?'
   * of '?>'; anything else, or the end of input, fails.
   */
  private boolean checkTagEnd() throws Exception {
    if (!reader.hasNext()) {
      return false;
    }
    char readChar;
    if ((readChar = reader.readChar()) == '>') {
      return true;
    }
    if (!reader.hasNext()) {
      return false;
    }
    if (reader.readChar() == '>'){
      return true;
    }
    return false;
  }
  
  private void checkXmlEncoding(AttrMap<String> attributes) {
    String encoding;
    if ((encoding = 
      Units.getOrNull(attributes, "encoding")) == null) {
      return;
    }
    setEncoding(encoding);
  }
  
  /**
   * Doctype words are read as attribute names, so '<!DOCTYPE html>' yields an html key and adds
   * one to the score.
   */
  private void checkHtmlDoctype(AttrMap<String> attributes) {
    if (attributes.getCount() > 0 && 
      attributes.containsKey("html")) {
      htmlState++;
    }
  }
  
  /**
   * Meta has already added one to the score. A charset attribute counts only when there is no
   * http-equiv, and it both sets the encoding and confirms HTML. With http-equiv of content-type,
   * a content value starting with text/html confirms HTML and a charset= parameter sets the
   * encoding; 'text/html; charset=iso-8859-1' does both.
   */
  private void checkMetaCharset(AttrMap<String> attributes) {
    String httpEquiv = Units.getOrNull(attributes, "http-equiv");
    String charsetAttr;
    if (((charsetAttr = Units.getOrNull(attributes, "charset")) != null) 
      && httpEquiv == null) {
      setEncoding(charsetAttr);
      htmlState = 3;
      return;
    }
    if ((httpEquiv != null) 
      && "content-type".equals(StringHelper.toLowerCase(httpEquiv))) {
      String content;
      if ((content = 
        Units.getOrNull(attributes, "content")) == null) {
        return;
      }
      RegexMatcher matcher;
      if ((matcher = 
        leadingCharsetPattern.match(content)).isSuccess()
        && "text/html".equals(StringHelper.toLowerCase(matcher.getGroups().get(1).getValue()))) {
        htmlState = 3;
      }
      RegexMatcher matcher2;
      if ((matcher2 = 
        charsetParamPattern.match(content)).isSuccess()) {
        setEncoding(matcher2.getGroups().get(1).getValue());
      }
      return;
    }
  }
  
  /**
   * Only a non-Unicode encoding replaces the charset and locks it. A Unicode name, or one that
   * TextEncoding.forName rejects with IllegalArgumentException, leaves both unchanged, so later
   * tags can still set the encoding.
   */
  private void setEncoding(String name) {
    try {
      TextEncoding enc;
      if (!isUnicode(
        enc = TextEncoding.forName(name))) {
        charset = enc;
        charsetLocked = true;
      }
    } catch (IllegalArgumentException ex) {
    }
  }
  
  /**
   * Covers UTF-8, the Unicode and big-endian Unicode encodings, encoding 12001 and UTF-32. A
   * declared encoding in this group is ignored in favour of the reader's own.
   */
  private static boolean isUnicode(TextEncoding enc) {
    return enc.equals(TextEncoding.getUtf8())
      || enc.equals(TextEncoding.getUnicode())
      || enc.equals(TextEncoding.getEncoding(12001))
      || enc.equals(TextEncoding.getBigEndianUnicode())
      || enc.equals(TextEncoding.getUtf32());
  }
  
  private boolean isHtmlConfirmed() {
    return htmlState >= 3;
  }
  
  private boolean isFinished() {
    return isHtmlConfirmed() || htmlState < 0;
  }
  
  /** Represents a parsed HTML attribute. */
  static final class HtmlAttribute {
    
    String name = "";
    String value = "";
    
  }
  
  /** Ring buffer that matches the end tag of a style block. */
  static final class StyleEndMatcher {
    
    private String target;
    
    /**
     * Holds the last target-length characters; once it is full, bufferIndex points at the oldest
     * of them.
     */
    private char[] ringBuffer;
    private int matchedCount;
    private int bufferIndex;
    
    StyleEndMatcher(String target) {
      StringUtil.hasText(target);
      this.target = target;
      ringBuffer = new char[target.length()];
    }
    
    /**
     * Stores the character, advances the write slot, and after at least target-length characters
     * compares the buffer oldest-first against the target. matchedCount counts characters fed,
     * capped at the target length, so nothing can match for '</style>' before the eighth
     * character.
     */
    final boolean feed(char readChar) {
      ringBuffer[bufferIndex] = readChar;
      bufferIndex = (bufferIndex + 1) % ringBuffer.length;
      matchedCount++;
      if (matchedCount < target.length()) {
        return false;
      }
      matchedCount = target.length();
      for (int i = 0; i < target.length(); i++) {
        if (target.charAt(i) 
          != ringBuffer[(bufferIndex + i) % target.length()]) {
          return false;
        }
      }
      return true;
    }
    
  }
  
  /**
   * Captures the leading media type of a content value, skipping an optional opening quote;
   * matching stops at a quote, semicolon or space.
   */
  private static RegexPattern leadingCharsetPattern = new RegexPattern(
    "^['\"]?([^'\"; ]*)", 
    66);
  
  /**
   * Captures the charset parameter's value up to the next quote, semicolon or space.
   */
  private static RegexPattern charsetParamPattern = new RegexPattern(
    "charset=([^'\"; ]*)", 
    66);
  
  /**
   * Index order drives both switches; the empty string at index 11 makes an empty tag name take
   * the stop case in parseTag.
   */
  private static final KeywordTable tagNames = new KeywordTable("?xml","!doctype","html","head","title","meta","script","/head","body","!--","style","","table","tr","td","h1","h2","h3","h4","h5","h6","div","p","img","ol","ul");

}
