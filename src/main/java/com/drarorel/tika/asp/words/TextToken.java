/*
 * Token whose getText returns a replacement while getRawText keeps the matched source text.
 */
package com.drarorel.tika.asp.words;

final class TextToken extends Token {
   private String replacement;

   TextToken(String rawText, String replacement, int type) {
      super(rawText, type);
      this.replacement = replacement;
   }

   @Override
   final String getText() {
      return this.replacement;
   }
}
