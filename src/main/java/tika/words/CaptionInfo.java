/*
 * Pairs a caption element with its placement: above, unless the caption-side declaration exists
 * and its value matches bottom.
 */
package tika.words;

final class CaptionInfo
{
   private Element4 element;
   private boolean captionAbove;

   CaptionInfo(Element4 element, CssDeclarations styles)
   {
      this.element = element;

      Declaration d = styles.getDeclaration("caption-side");
      captionAbove = d == null || !d.getValue().matches(CssValue.BOTTOM);
   }

   final Element4 getElement()
   {
      return element;
   }

   final boolean isCaptionAbove()
   {
      return captionAbove;
   }
}
