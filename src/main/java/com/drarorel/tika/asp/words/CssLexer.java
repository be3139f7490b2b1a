/*
 * Splits CSS text into tokens. tokenize resets the read position and the line and column counters,
 * then calls nextToken until it gets a token of type 37. nextToken tries the shared static matcher
 * list in registration order and takes the first token returned. A character that no matcher
 * claims becomes a one-character token. After each token, the counters advance over its raw text,
 * and an EmptyContentNode is returned once the input is used up.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import java.util.ArrayList;

final class CssLexer {
   private String input;
   private int position;
   private int line;
   private int column;
   /**
    * The alternation lists \r\n first, so a CRLF pair counts as one line break rather than two.
    */
   private RegexPattern newlinePattern = new RegexPattern("\\r\\n|\\r|\\n", 0);

   final ArrayList<Token> tokenize(String text) {
      this.input = normalizeWhitespace(text);
      this.position = 0;
      this.line = 1;
      this.column = 1;
      ArrayList tokens = new ArrayList();

      Token token;
      do {
         token = this.nextToken();
         NodeUtils.add(tokens, token);
      } while(token.getType() != 37);

      return tokens;
   }

   private Token nextToken() {
      Token token = null;
      if (this.position < this.input.length()) {
         // The first match wins, so the order of the static block decides ties, and the loop stops
         // as soon as token is non-null.
         for(int i = 0; i < matchers.size() && token == null; ++i) {
            TokenMatcher matcher = matchers.get(i);
            token = matcher.match(this.input, this.position);
         }

         if (token == null) {
            // An unmatched character becomes a type 36 token one character long, so lexing still
            // moves forward.
            token = new Token(this.input.substring(this.position, this.position + 1), 36);
            ++this.position;
         } else {
            // The position advances by the raw text, not getText, because a TextToken may report
            // replacement text of another length.
            this.position += token.getRawText().length();
         }

         this.currentPosition();
         this.advancePosition(token.getRawText());
      } else {
         token = new EmptyContentNode();
      }

      return token;
   }

   private TokenPosition currentPosition() {
      return new TokenPosition(this.line, this.column);
   }

   private void advancePosition(String text) {
      Matcher2 newlines;
      // For example, "ab\ncd" has one newline ending at index 3, so line grows by 1 and column
      // becomes 5 - 3 + 1 = 3, just after "cd".
      if ((newlines = this.newlinePattern.matchAll(text)).getCount() != 0) {
         this.line += newlines.getCount();
         RegexMatcher lastNewline = newlines.getMatch(newlines.getCount() - 1);
         this.column = text.length() - (lastNewline.getIndex() + lastNewline.getLength()) + 1;
      } else {
         this.column += text.length();
      }

   }

   /**
    * The text passes through RegexPattern.replace with the comment and non-newline patterns and a
    * single space, and all tokens and positions are measured against the result.
    */
   private static String normalizeWhitespace(String text) {
      text = RegexPattern.replace(text, CssRegexPatterns.commentPattern, CssRegexPatterns.nonNewlinePattern, " ");
      return text;
   }

   private static void addMatcher(TokenMatcher matcher) {
      NodeUtils.add(matchers, matcher);
   }

   /**
    * Every CssLexer instance shares this list, and the static block below fills it once.
    */
   private static ArrayList<TokenMatcher> matchers = new ArrayList();

   static {
      // Registration order is the matching priority: "~=", "|=", "^=", "$=" and "*=" come before
      // the single "|", "=" and star patterns, so they are not split apart.
      addMatcher(new AnchoredPatternMatcher(18, CssRegexPatterns.whitespacePattern));
      addMatcher(new AnchoredPatternMatcher(17, ","));
      addMatcher(new AnchoredPatternMatcher(22, CssRegexPatterns.importantPattern));
      addMatcher(new CommentTokenMatcher());
      addMatcher(new StringTokenMatcher());
      addMatcher(new IdSelectorParser());
      addMatcher(new PercentParser());
      addMatcher(new LengthElementParser());
      addMatcher(new QuotedStringParser());
      addMatcher(new NumericTermParser());
      addMatcher(new AnchoredPatternMatcher(28, CssRegexPatterns.plusPattern));
      addMatcher(new AnchoredPatternMatcher(26, CssRegexPatterns.childCombinator));
      addMatcher(new AnchoredPatternMatcher(34, "~="));
      addMatcher(new AnchoredPatternMatcher(27, CssRegexPatterns.siblingCombinator));
      addMatcher(new DotTokenMatcher());
      addMatcher(new AnchoredPatternMatcher(24, CssRegexPatterns.notPattern));
      addMatcher(new AnchoredPatternMatcher(15, ":"));
      addMatcher(new FunctionStartToken());
      addMatcher(new HashSelectorBuilder());
      addMatcher(new PercentageTokenMatcher());
      addMatcher(new AnchoredPatternMatcher(35, "\\|="));
      addMatcher(new AnchoredPatternMatcher(25, "\\|"));
      addMatcher(new AnchoredPatternMatcher(29, "\\-"));
      addMatcher(new AnchoredPatternMatcher(31, "\\^="));
      addMatcher(new AnchoredPatternMatcher(32, "\\$="));
      addMatcher(new AnchoredPatternMatcher(33, "\\*="));
      addMatcher(new AnchoredPatternMatcher(30, "="));
      addMatcher(new AnchoredPatternMatcher(9, "\\)"));
      addMatcher(new AnchoredPatternMatcher(10, "\\{"));
      addMatcher(new AnchoredPatternMatcher(11, "\\}"));
      addMatcher(new AnchoredPatternMatcher(12, "\\["));
      addMatcher(new AnchoredPatternMatcher(13, "\\]"));
      addMatcher(new AnchoredPatternMatcher(19, CssRegexPatterns.literalDotPattern));
      addMatcher(new AnchoredPatternMatcher(16, ";"));
      addMatcher(new AnchoredPatternMatcher(20, CssRegexPatterns.literalStarPattern));
      addMatcher(new AnchoredPatternMatcher(21, "/"));
   }
}
