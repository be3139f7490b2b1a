/*
 * Implements TextBuffer2 over a plain StringBuilder. Each edit changes the builder in place and
 * returns this, so calls can be chained. The CharNode and symbol-list arguments are never stored;
 * only chars and strings reach the builder.
 */
package tika.words.internal;

import java.util.ArrayList;

public final class TextBuffer implements TextBuffer2 {
   public TextBuffer() {
      this(new StringBuilder());
   }

   public TextBuffer(int size) {
      this(new StringBuilder(size));
   }

   /**
    * The given builder is kept as is, not copied, so the caller and this buffer share every later
    * change.
    */
   public TextBuffer(StringBuilder buffer) {
      this.buffer = buffer;
   }

   @Override
   public final int getLength() {
      return buffer.length();
   }

   @Override
   public final void setLength(int value) {
      // As with StringBuilder.setLength, a shorter value truncates and a longer one pads with
      // '\0'.
      buffer.setLength(value);
   }

   @Override
   public final CharNode charAt(int index) {
      return symbolAt(index);
   }

   /**
    * A new CachedChar comes from CachedChar.valueOf on every call; nothing is kept here, unlike in
    * TextString.
    */
   private CachedChar symbolAt(int index) {
        return CachedChar.valueOf(buffer.charAt(index));
   }

   @Override
   public final Point2 toSpan() {
      return new TextString(buffer.toString());
   }

   @Override
   public final TextBuffer2 appendChar(CharNode symbol) {
      // The symbol must be a CachedChar or the cast throws ClassCastException. Its getChar3 value
      // is what gets appended.
      return appendSymbolValue((CachedChar)symbol);
   }

   private TextBuffer appendSymbolValue(CachedChar symbol) {
      buffer.append(symbol.getChar3());
      return this;
   }

   @Override
   public final TextBuffer2 appendCharWith(char value, CharNode symbol) {
      return appendCharValue(value);
   }

   private TextBuffer appendCharValue(char value) {
      buffer.append(value);
      return this;
   }

   @Override
   public final TextBuffer2 insertCharAt(char value, int index, CharNode symbol) {
      return appendRepeatedChars(value, index);
   }

    private TextBuffer appendRepeatedChars(char ch, int count) {
        Checks.appendRepeat(buffer, ch, count);
        return this;
    }

   @Override
   public final TextBuffer2 appendString(String value, CharNode symbol) {
      return appendTextValue(value);
   }

   private TextBuffer appendTextValue(String value) {
      Checks.append(buffer, value);
      return this;
   }

   @Override
   public final TextBuffer2 insertChar(int index, char value, CharNode symbol) {
      return insertCharImpl(index, value);
   }

   private TextBuffer insertCharImpl(int index, char value) {
      buffer.insert(index, value);
      return this;
   }

   /**
    * offset is handed on to Checks.insertString, and the symbols list is not used.
    */
   @Override
   public final TextBuffer2 insertRun(int start, String text, int offset, ArrayList<CharNode> symbols) {
      return insertTextAt(start, text, offset);
   }

   private TextBuffer insertTextAt(int index, String text, int offset) {
      Checks.insertString(buffer, index, text, offset);
      return this;
   }

   @Override
   public final TextBuffer2 replaceText(String key, String value) {
      return replaceImpl(key, value);
   }

   private TextBuffer replaceImpl(String key, String value) {
      Checks.replaceAll(buffer, key, value);
      return this;
   }

   @Override
   public final TextBuffer2 replaceChar(int index, char value, CharNode symbol) {
      return setCharAtImpl(index, value);
   }

   /**
    * StringBuilder.setCharAt throws for any index outside 0 to length - 1.
    */
   private TextBuffer setCharAtImpl(int index, char value) {
      buffer.setCharAt(index, value);
      return this;
   }

   @Override
   public final TextBuffer2 removeRange(int start, int count) {
      return deleteRangeImpl(start, count);
   }

   /**
    * count becomes the exclusive end start + count: start 2 with count 3 deletes indices 2, 3 and
    * 4.
    */
   private TextBuffer deleteRangeImpl(int start, int count) {
      buffer.delete(start, (start + count));
      return this;
   }

   private StringBuilder buffer;
}
