/*
 * Markdown rule of type 3 and weight 1 that recognises heading lines and counts every line it
 * matches. A line matches if it is an ATX heading (one to six '#' followed by whitespace) or a
 * setext underline made only of '=' or only of '-'.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexPattern;

final class HeadingBlockMatcher extends MarkdownPatternRule {
   @Override
   protected final int getType() {
      return 3;
   }

   @Override
   protected final boolean matches(LineReader reader) {
      if (this.atxPattern.isMatch(reader.getLineText())) {
         this.setCount(this.getCount() + 1);
         return true;
      } else if (reader.isBlockContinued()) {
         return false;
      } else if (this.setextPattern.isMatch(reader.getLineText())) {
         this.setCount(this.getCount() + 1);
         return true;
      } else {
         return false;
      }
   }

   @Override
   protected final int getWeight() {
      return 1;
   }

   /**
    * The leading [ >]* lets headings inside block quotes match; for example, "> ## Title" passes
    * atxPattern.
    */
   private RegexPattern setextPattern = new RegexPattern("^[ >]*(=+|-+)\\s*$", 0);
   private RegexPattern atxPattern = new RegexPattern("^[ >]*\\#{1,6}\\s.*$", 0);
}
