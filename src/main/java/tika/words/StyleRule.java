/*
 * A CSS rule with type code 5 that holds a selector list and media queries; both are created empty
 * in the constructor and are never replaced.
 */
package tika.words;

final class StyleRule extends CssRule {
   private RuleList selectors;
   private MediaQueryCollection mediaQueries;

   final MediaQueryCollection getMediaQueries() {
      return this.mediaQueries;
   }

   final RuleList getSelectors() {
      return this.selectors;
   }

   StyleRule() {
      super(5);
      this.mediaQueries = new MediaQueryCollection();
      this.selectors = new RuleList();
   }
}
