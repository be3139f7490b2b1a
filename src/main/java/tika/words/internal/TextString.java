/*
 * An immutable string wrapper for Point2 whose CharNode view is built lazily, one position at a
 * time, in the symbols array. Operations that change the text return a new TextString with a
 * fresh, empty cache.
 */
package tika.words.internal;

import java.util.Iterator;

public final class TextString implements Point2 {
   public TextString(String value) {
      text = value;
      // The array length matches the text, giving one cache slot per index. A null value throws
      // here.
      symbols = new CachedChar[text.length()];
   }

   @Override
   public final int getLength() {
      return text.length();
   }

   @Override
   public final CharNode charAt(int index) {
      return symbolAt(index);
   }

   @Override
   public final int indexOf(String value) {
      return text.indexOf(value);
   }

   @Override
   public final Point2 replaceSpan(String oldValue,
                                   String newValue) {
      return replaceImpl(oldValue, newValue);
   }

   private TextString replaceImpl(String oldValue, String newValue) {
      return new TextString(text.replace(oldValue, newValue));
   }

   @Override
   public final Point2 subSpan(int start, int end) {
      // Turns end into a length: subSpan(2, 5) takes 3 chars starting at index 2.
      return substringImpl(start, end - start);
   }

   private TextString substringImpl(int index, int length) {
      return new TextString(MessageFormatter.substring(text, index, length));
   }

   @Override
   public final String toText() {
      return text;
   }

   @Override
   public final Iterator<CharNode> iterator() {
      // Every slot is filled first, so the iterator never meets a null entry.
      return DataReader.iteratorOf(allSymbols());
   }

   public final String getValue() {
      return text;
   }

   // Creates and caches the symbol for a position on first access
   private CachedChar symbolAt(int index) {
      // An index outside 0 to length - 1 throws from the array access before charAt is reached.
      return symbols[index] != null
                 ? symbols[index]
                     : (symbols[index] = CachedChar.valueOf(text.charAt(index)));
   }

   private CharNode[] allSymbols() {
      for (int i = 0; i < symbols.length; ++i) {
         symbolAt(i);
      }

      return symbols;
   }

   private String text;
   private CachedChar[] symbols;
   /**
    * Shared empty instance. Its symbol array has length 0, so nothing is ever cached in it.
    */
   public static TextString EMPTY = new TextString("");
}
