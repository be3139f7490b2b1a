/*
 * Per-stylesheet parsing state: a matched flag that starts false, and a namespace registry created
 * empty with each instance.
 */
package tika.words;

final class MatchState {
   private boolean matched;
   private NamespaceRegistry rules;

   final boolean isMatched() {
      return this.matched;
   }

   final void setMatched(boolean value) {
      this.matched = value;
   }

   final NamespaceRegistry getRules() {
      return this.rules;
   }

   MatchState() {
      this.rules = new NamespaceRegistry();
   }
}
