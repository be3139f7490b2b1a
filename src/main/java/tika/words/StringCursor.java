/*
 * Parser cursor over a plain string that yields one character at a time, with no nodes, no depth
 * and no hidden text. The constructor steps from index -1 to 0, so getChar works at once on
 * non-empty text. On empty text isAtEnd is already true and getChar must not be called.
 */
package tika.words;

final class StringCursor implements ParserCursor {
   private String text;
   private int index;

   StringCursor(String text, boolean flag) {
      this.text = text;
      this.index = -1;
      this.moveNext();
   }

   @Override
   public final boolean moveNext() {
      ++this.index;
      return !this.isAtEnd();
   }

   @Override
   public final NodeCursor getTokenType() {
      return NodeCursor.nullCursor;
   }

   @Override
   public final int getDepth() {
      return 0;
   }

   @Override
   public final boolean isHidden() {
      return false;
   }

   @Override
   public final char getChar() {
      return this.text.charAt(this.index);
   }

   @Override
   public final Node getCurrentNode() {
      return null;
   }

   @Override
   public final boolean isAtEnd() {
      return this.index >= this.text.length();
   }

   @Override
   public final int getBufferLimit() {
      // All three limits are a fixed 1024, whatever the text length.
      return 1024;
   }

   @Override
   public final int getCacheLimit() {
      return 1024;
   }

   @Override
   public final int getRangeLimit() {
      return 1024;
   }

   @Override
   public final boolean supportsSkip() {
      return false;
   }
}
