/*
 * Result value holding a fixed message that it returns as its string form; the factories build a
 * syntax-error message and an undefined-bookmark message that puts the name in upper case.
 */
package tika.words;

final class ErrorToken extends ResultValue {
   private String message;

   ErrorToken(String message) {
      this.message = message;
   }

   static ErrorToken syntaxError() {
      return new ErrorToken("!Syntax Error");
   }

   static ErrorToken undefinedBookmark(String name) {
      return new ErrorToken(tika.words.internal.MessageFormatter.format("!Undefined Bookmark, {0}", name.toUpperCase()));
   }

   @Override
   final String asString() {
      return this.message;
   }

   @Override
   final int getType() {
      return 8;
   }
}
