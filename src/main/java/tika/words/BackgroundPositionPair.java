/*
 * Holds a horizontal and a vertical background position, passing both to the base class as a
 * two-term TermList while keeping them for direct access.
 */
package tika.words;

final class BackgroundPositionPair extends PropertyValue {

   BackgroundPositionPair(CssValue first, CssValue second) {
      super(new TermList(first, second));
      this.first = first;
      this.second = second;
   }

   final CssValue getFirst() {
      return this.first;
   }

   final CssValue getSecond() {
      return this.second;
   }

   private CssValue first;
   private CssValue second;
}
