/*
 * Defines background-attachment as a single-term property, initially SCROLL, accepting only SCROLL
 * or FIXED.
 */
package tika.words;

final class BackgroundAttachmentProperty extends SingleTermProperty {

   BackgroundAttachmentProperty() {
      super("background-attachment", false, CssValue.SCROLL);
   }

   @Override
   protected final boolean isValid(CssValue v) {
      return v.isSameAs(CssValue.SCROLL) || v.isSameAs(CssValue.FIXED);
   }
}
