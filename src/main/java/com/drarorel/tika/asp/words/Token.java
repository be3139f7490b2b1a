/*
 * Lexer token holding the matched text and a numeric type, both set at construction. getText can
 * be overridden, as TextToken does, while getRawText cannot.
 */
package com.drarorel.tika.asp.words;

class Token {
   private String text;
   private int type;

   Token(String text, int type) {
      this.text = text;
      this.type = type;
   }

   final String getRawText() {
      return this.text;
   }

   String getText() {
      return this.text;
   }

   final int getType() {
      return this.type;
   }
}
