/*
 * Declares border-bottom-width, passing noRemoval unchanged to ValueFilter.
 */
package tika.words;

final class BorderBottomWidthProperty extends ValueFilter {
   BorderBottomWidthProperty(boolean noRemoval) {
      super("border-bottom-width", noRemoval);
   }
}
