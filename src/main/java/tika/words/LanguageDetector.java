/*
 * Parses HTML text into an element tree and wraps its root together with a depth value.
 * loadFromStream decodes a stream with the given encoding, and loadFromString reads a string
 * directly. Both feed parse, which tokenizes the text against a style sheet, builds the tree with
 * HtmlTreeBuilder and normalizes the root. The constructor walks that tree through findLanguage,
 * which reads meta content-language declarations.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FixedPageConstants;
import tika.words.internal.HtmlContentWriter;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.StringSource;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

final class LanguageDetector {
  private Element4 root;
  private int depth;

  LanguageDetector(Element4 r, int d) {
    root = r;
    depth = d;
    findLanguage(root);
  }

  static LanguageDetector loadFromStream(OutputSink input, TextEncoding encoding, StyleCollection2 styleSheet, boolean isEndTagRequired) throws Exception {
    HtmlContentWriter cw = new HtmlContentWriter(input, encoding);
    return parse(cw, styleSheet, isEndTagRequired);
  }

  /**
   * Uses an empty style collection and does not require end tags.
   */
  static LanguageDetector loadFromString(String html) throws Exception {
   return loadFromString(html, new StyleCollection2(), false);
  }

  static LanguageDetector loadFromString(String html,  StyleCollection2 styleSheet, boolean isEndTagRequired) throws Exception {
    StringSource cw = new StringSource(html);
    try {
      return parse(cw, styleSheet, isEndTagRequired);
    } finally {
      // The string source is closed even when parsing throws.
      cw.close();
    }
  }


  final Element4 getRoot() {
    return root;
  }


  final int getDepth() {
    return depth;
  }

  private static LanguageDetector parse(FixedPageConstants cw, StyleCollection2 styleSheet, boolean isEndTagRequired) throws Exception {
    // Reads all remaining text from the source before tokenizing, and the tree builder itself
    // returns the LanguageDetector instance.
    LanguageDetector htmlDoc = HtmlTreeBuilder.build((new HtmlTokenizer(cw.readToEnd(), styleSheet)), isEndTagRequired);
    htmlDoc.root.normalize();
    return htmlDoc;
  }

  /**
   * Looks at elements only when the iterator is entering them. A later non-empty match overrides
   * an earlier one, so the last content-language meta in iteration order wins.
   */
  private static String findLanguage(Element4 root) {
    String lang = "";
    for (NodeIterator3 ni = new NodeIterator3(root); ni.moveNext(); ) {
      Element4 elem = CollectionUtil.safeCast(ni.getCurrent(), Element4.class);
      if (ni.isEntering() && elem != null) {
        String l = readMetaLanguage(elem);
        if (!MessageFormatter.areEqual(l, ""))
          lang = l;
      }
    }
    return lang;
  }

  /**
   * Returns the first whitespace-delimited token of the content attribute of a meta element whose
   * http-equiv equals content-language, ignoring case. Example: content " en-US " skips one
   * leading space (start=1), counts five characters (len=5) and yields "en-US". Other elements, a
   * missing content attribute or any comma in the value give an empty string.
   */
  private static String readMetaLanguage(Element4 e) {
    if (!"meta".equals(e.getName()))
      return "";
    Attribute2 httpEquiv = e.getAttributes().findByName("http-equiv");
    if (httpEquiv != null && StringUtil.equalsIgnoreCase(httpEquiv.getValue(), "content-language")) {
      Attribute2 content = e.getAttributes().findByName("content");
      if (content == null)
        return "";
      String str = content.getValue();
      if (StringUtil.contains(str, ",", false))
        return "";
      int start = 0;
      while (start < str.length() && CssUtils.isWhitespace(str.charAt(start)))
        start++;
      int len = 0;
      while (start + len < str.length() && !CssUtils.isWhitespace(str.charAt(start + len)))
        len++;
      return str.substring(start, start + len);
    }
    return "";
  }
}
