/*
 * A stateless singleton that answers TextCursor requests by creating TextString spans and
 * TextBuffer builders.
 */
package tika.words.internal;

public final class TextFactory implements TextCursor {
   private TextFactory() {
   }

   @Override
   public final boolean matches(Point2 span) {
        // Null and empty spans both match. A non-null span must be a TextString, or the cast
        // throws.
        return span == null
            || MessageFormatter.isEmpty(((TextString)span).getValue());
   }

   @Override
   public final Point2 findSpan(String chars) {
      return new TextString(chars);
   }

   @Override
   public final TextBuffer2 getBuffer() {
      return new TextBuffer();
   }

   @Override
   public final TextBuffer2 advanceTo(Point2 span) {
      // The new buffer starts with a copy of the span's text.
      return new TextBuffer(new StringBuilder(((TextString)span).getValue()));
   }

   @Override
   public final TextBuffer2 skip(int capacity) {
      // capacity only sizes the new builder, whose length starts at 0.
      return new TextBuffer(capacity);
   }

   @Override
   public final Point2 getStart() {
        return TextString.EMPTY;
   }

   public static TextFactory instance = new TextFactory();
}
