/*
 * Draws one combining mark from the Cambria Math glyph set and fits it to a width set by its
 * parent. The mark's code point picks one of four placements when the object is built. Layout
 * builds the glyph outline and applies the node transform. It then stretches or shifts the outline
 * by that placement and moves it so its bounding box starts at the origin, and that box becomes
 * the layout box. setWidth must be called before layout, as the accent layout does; if the width
 * is left at zero, the stretching placements change nothing.
 */
package tika.words;

import tika.words.internal.FloatArrayMap;
import tika.words.internal.GlyphFactory;
import tika.words.internal.GlyphSource;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.ShapeWrapper;
import tika.words.internal.TransformMatrix;

final class CombiningCharacter extends MathTextElement
{

   CombiningCharacter(MathContext2 context, char text, PropertyCollection2 runProperties)
   {
      super(context, Character.toString(text), runProperties);

      this.character = text;
      this.position = combiningPosition(character);
   }

   @Override
   protected final void layoutChildren() throws Exception
   {
      ShapeElement markShape = buildGlyph();
      getTransform().applyTo(markShape);

      // 1 and 2 stretch the mark to the full or half width, 3 shifts it
      switch (position)
      {
         case 1:
            shiftGlyph(width, markShape);
            break;
         case 2:
            shiftGlyph(width / 2, markShape);
            break;
         case 3:
            ShapeAnchorShifter.applyShift(markShape, width);
            break;
      }

      // Measuring after the stretch lets the translation move the box's top-left corner to 0,0, so
      // the layout box matches where the outline now lies.
      Rect box = getContext().getRenderCache().measure(markShape);
      TransformMatrix translate = new TransformMatrix();

      translate.translate(-box.left(), -box.top());
      markShape.applyPath(translate);

      layoutBox = new Rect(0, 0, box.width(), box.height());

   }

   /**
    * Only widens, and scales along x alone: a mark 4 wide with a target of 10 is scaled by 2.5,
    * while a mark already 10 or wider is left as it is.
    */
   private void shiftGlyph(float targetWidth, ShapeElement markShape) throws Exception
   {
      Rect box = getContext().getRenderCache().measure(markShape);
      if (box.width() >= targetWidth)
         return;

      float scaleFactor = targetWidth / box.width();
      TransformMatrix scale = new TransformMatrix();
      scale.scale(scaleFactor, 1f);

      markShape.applyPath(scale);
   }

   private ShapeElement buildGlyph() throws Exception
   {
      // The glyph index and the loaded glyph table both come from the Cambria Math metrics, and
      // the outline is built at the current font size.
      int glyphIndex = getCambriaMetrics().glyphIndex(character);
      FloatArrayMap glyphs = getCambriaMetrics().loadGlyphs(new WarningCallbackAdapter(getWarningCallback()));

      ShapeElement markShape = new ShapeElement(GlyphFactory.create((GlyphSource)glyphs.get(glyphIndex), getMetrics().getFontSize()));
      markShape.setFill(new ShapeWrapper(getShadingColor()));
      return markShape;
   }

   final void setWidth(float width)
   {
      this.width = width;
   }

   /**
    * Maps a mark to its placement: 0 keeps the glyph's own width, 1 (every mark not listed)
    * stretches to the full width, 2 stretches to half the width, and 3 hands the shift to
    * ShapeAnchorShifter.
    */
   private static int combiningPosition(char mark)
   {
      switch (mark)
      {
         case 0x0300:
         case 0x0301:
         case 0x0307:
         case 0x0308:
         case 0x20DB:
         case 0x20DC:
            return 0;
         case 0x0306:
         case 0x0302:
         case 0x0303:
         case 0x030C:
            return 2;
         case 0x20D0:
         case 0x20D1:
         case 0x20D6:
         case 0x20D7:
         case 0x20E1:
            return 3;

         default:
            return 1;
      }
   }

   private float width;
   private char character;
   private int position;

}
