/*
 * Sets the tab stop and trailing character of a list item's level so the label fits before the
 * text. Only levels flagged keep-together are touched. The label is measured with the document's
 * font cache, and level indents are divided by 20 so they match the point values used for
 * paragraph indents and text widths. List labels are refreshed at most once per indenter, before
 * the first hanging-indent item is measured.
 */
package tika.words;

import tika.words.internal.SizedFont;

final class ParagraphIndenter {
   final void indentListItem(Paragraph item) throws Exception {
      if(item.isListItem()) {
         Paragraph listItem = item;
         ListLevel level = item.getEffectiveListLevel(false);
         if(level.isKeepTogether()) {
            // The label starts at the left indent plus the first-line indent, for example 36 +
            // (-18) = 18.
            double labelPos = item.getParagraphFormat().getLeftIndent() + item.getParagraphFormat().getFirstLineIndent();
            double dPropLabelWidth = 0.0D;
            double dPropTab;
            if(level.getLeftIndent() == 0 && level.getHangingIndent() == 0) {
               dPropTab = item.getParagraphFormat().getLeftIndent();
            } else {
               if(level.getHangingIndent() != 0) {
                  // list labels are refreshed only once, before the first label is measured
                  if(this.labelsPending) {
                     ((Document)item.getDocument()).updateListLabels();
                  }

                  this.labelsPending = false;
                  dPropLabelWidth = computeLabelWidth(item);
               }

               // For example, a label start of 18, a level left indent of 720 (36) and a label
               // width of 30 give a tab of 18 + 36 = 54.
               dPropTab = labelPos + Math.max((double)level.getLeftIndent() / 20.0D, dPropLabelWidth);
            }

            level.applyTabPosition(dPropTab);
            // A trailing character of 0 is used when the tab lies past the label start, and 2
            // otherwise.
            level.setTrailingCharacter(dPropTab > labelPos?0:2);
            // Number style 23 keeps the flag set; for any other style it is cleared on direct list
            // formatting or a zero hanging indent, so the level is not adjusted again.
            if((item.hasDirectListFormatting() || level.getHangingIndent() == 0) && level.getNumberStyle() != 23) {
               level.setKeepTogether(false);
            }

         }
      }
   }

   private static double computeLabelWidth(Paragraph item) {
      ListLabel label = item.getListLabel();
      Paragraph listItem = item;
      ListLevel level = item.getEffectiveListLevel(false);
      SizedFont pFont = item.getDocument().getFontCache().getFont(label.getFont().getName(), (float)label.getFont().getSize(), 0);
      double dLabelWidth = pFont.measureTextPoints(label.getLabelText());
      // The label width is the hanging indent plus the measured label text, for example 360/20 +
      // 12 = 30 points.
      return (double)level.getHangingIndent() / 20.0D + dLabelWidth;
   }

   private boolean labelsPending = true;
}
