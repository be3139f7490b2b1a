/*
 * Lays out an accent as a two-row, single-column matrix. The first row holds the combining mark
 * glyph. The second row holds the content the mark sits over, and every child added after
 * construction goes there. Layout sizes the content row first, picks the gap between the rows from
 * the content's vertical extent, stretches the mark to the content width, and then lets the matrix
 * stack the two rows.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class Accent extends Matrix2
{

   /**
    * Creates an accent layout for the specified math object.
    */
   Accent(MathContext2 context, OfficeMath math)
   {
      super(context, math);

      baseBox = new MathLayoutNode(context, math);
      // Calls the matrix version directly, so both boxes become rows of this matrix with baseBox
      // first; the override below sends all later children into accentBox.
      super.addChild(baseBox);

      accentBox = new MathLayoutNode(context, math);
      super.addChild(accentBox);

      MathCombiningMark mathMark = (MathCombiningMark)math.getMathObject();
      accentChar = new CombiningCharacter(context, mathMark.getCharacter(), math.getRunPr());
      baseBox.addChild(accentChar);
   }

   @Override
   final void addChild(MathLayoutNode child)
   {

      accentBox.addChild(child);
   }

   @Override
   final void layoutChildrenInline() throws Exception
   {
      // accentBox must be laid out first, because placeAccent and the mark width both read its
      // measured layout box.
      accentBox.layout();
      placeAccent();

      // Single-character content gives the mark 85% of the box width, so a box 10 wide gives 8.5;
      // longer text gives the full width.
      float accentWidth = getMathObject().getText().length() > 1 ? accentBox.layoutBox.width() : accentBox.layoutBox.width() * 0.85f;
      accentChar.setWidth(accentWidth);
      baseBox.layout();

      // Puts the centre line inside the content row: the mark row's height, plus the chosen gap,
      // plus the content's own centre offset.
      setCenterOffset(baseBox.layoutBox.height() + getRowSpacing() + accentBox.getCenterOffset());
      super.layoutChildrenInline();
   }

   private void placeAccent() throws Exception
   {
      float baseWidth = maxAccentBaseWidth();
      // The thresholds use this node's axis height and the spacing uses accentBox's; with both at
      // 10, a value of 9 gives a gap of 2, 6 gives -1 and 5 gives -2, while 7 (between 0.65 and
      // 0.8) leaves the spacing unchanged.
      if (baseWidth > getMetrics().getAxisHeight() * 0.8f)
         setRowSpacing(accentBox.getMetrics().getAxisHeight() * 0.2f);
      else if (baseWidth >= getMetrics().getAxisHeight() * 0.55 && baseWidth < getMetrics().getAxisHeight() * 0.65)
         setRowSpacing(-accentBox.getMetrics().getAxisHeight() * 0.1f);
      else if (baseWidth < getMetrics().getAxisHeight() * 0.55)
         setRowSpacing(-accentBox.getMetrics().getAxisHeight() * 0.2f);

   }

   private float maxAccentBaseWidth()
   {
      float width = 0;
      MathLayoutNode eqRow = accentBox.getChildren().get(0);
      for(MathLayoutNode c : eqRow.getChildren())
      {
         MathLayoutNode child = c;
         width = Math.max(width, boxWidth(child));
      }

      return width;
   }

   /**
    * Returns the ascent of a text element found in the box, or the box height when none is found,
    * so the result measures vertical extent.
    */
   private static float boxWidth(MathLayoutNode base)
   {
      MathTextElement text = (MathTextElement)CollectionUtil.findOfType(base, MathTextElement.class);
      return text == null ? base.layoutBox.height() : text.getMaxAscent();
   }

   private CombiningCharacter accentChar;

   private MathLayoutNode baseBox;
   private MathLayoutNode accentBox;

}
