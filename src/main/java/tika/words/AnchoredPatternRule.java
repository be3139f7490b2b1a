/*
 * Matches one token of a fixed type that must start exactly at the given text position, returning
 * null when the compiled pattern fails there.
 */
package tika.words;

import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

class AnchoredPatternRule extends TokenMatcher {
   private RegexPattern matcher;

   AnchoredPatternRule(int tokenType, String pattern) {
      super(tokenType);
      StringUtil.isNotEmpty(pattern);
      // The \G prefix pins the match to the position passed to match, so text that fits the
      // pattern only further along is not found.
      StringBuilder builder = (new StringBuilder()).append("\\G");
      this.matcher = new RegexPattern(builder.append(pattern).toString(), 66);
   }

   @Override
   Token match(String text, int position) {
      RegexMatcher result;
      if ((result = this.matcher.match(text, position)).isSuccess()) {
         return this.createToken(result);
      } else {
         return null;
      }
   }

   protected Token createToken(RegexMatcher result) {
      return new Token(result.getValue(), this.getTokenType());
   }
}
