/*
 * Base for parsed CSS rules, carrying an integer type code fixed at construction.
 */
package tika.words;

abstract class CssRule {
   private int type;

   protected CssRule(int type) {
      this.type = type;
   }

   final int getType() {
      return this.type;
   }
}
