/*
 * Turns a string into positioned glyph outlines. layoutTextSpaced splits the text into font runs
 * and gives runs that need it a fallback font. Each glyph comes from a FontGlyphMap and gets a
 * matrix for vertical rotation, placement, letter spacing and synthetic italic shear, then
 * receives the shared stroke and fill styles. The pen x advances by the character width, or by the
 * font size when vertical, plus an even share of the justification slack. Non-printing characters
 * advance the pen but produce no glyph.
 */
package tika.words;

import java.util.ArrayList;

final class GlyphLayouter {
   private tika.words.internal.SizedFont fontMetrics;
   private tika.words.internal.FontFactory glyphLookup;
   private tika.words.internal.TextPrinter layoutOptions;

   GlyphLayouter(tika.words.internal.SizedFont fontMetrics, tika.words.internal.StrokeStyle textTransform, tika.words.internal.FillStyle textStyle, tika.words.internal.FontFactory glyphLookup, tika.words.internal.TextPrinter layoutOptions) {
      this.fontMetrics = fontMetrics;
      this.glyphLookup = glyphLookup;
      this.layoutOptions = layoutOptions;
      this.setStyles(textTransform, textStyle);
   }

   final tika.words.internal.ShapeElement[] layoutText(String text, long packedOrigin, boolean rightToLeft) throws Exception {
      // Neutral spacing: a factor of 1 gives zero letter spacing, mode 2 gives no justification
      // gaps, and kerning is on.
      return this.layoutTextSpaced(text, packedOrigin, 1.0F, 2, 0.0F, 0.0F, rightToLeft, true, false);
   }

   final tika.words.internal.ShapeElement[] layoutTextSpaced(String text, long packedOrigin, float spacingFactor, int justifyMode, float textWidth, float targetWidth, boolean rightToLeft, boolean useKerning, boolean vertical) throws Exception {
      // the low 32 bits of the packed origin hold the x coordinate as float bits
      float x = Float.intBitsToFloat((int)packedOrigin);
      // Counts spaces by how much shorter the text gets without them: "a b c" is 5 long and 3
      // without spaces, so 2.
      int spaceCount = text.length() - text.replace(" ", "").length();
      int gapCount = computeGapCount(text.length(), spaceCount, justifyMode);
      // The slack is spread evenly: textWidth 90 and targetWidth 100 with 2 gaps give 5 extra
      // points per gap. Zero or negative gap counts give no extra.
      float gapExtra = gapCount > 0 ? (targetWidth - textWidth) / gapCount : 0.0F;
      ArrayList<tika.words.internal.ShapeElement> glyphs = new ArrayList<>();
      // Starts at 1 so the first character gets no letter-spacing offset. It counts every
      // character that reaches the advance step, across all runs.
      int charIndex = 1;
      tika.words.internal.TextRunIterator runs = new tika.words.internal.TextRunIterator(text, this.fontMetrics);

      while(runs.moveNext()) {
         tika.words.internal.SizedFont font = this.fontMetrics;
         // The fallback font is chosen from the run's first character and keeps the main font's
         // size and style. If none is found, the main font is used.
         if (runs.needsFallbackFont()) {
            tika.words.internal.FontInfo fallback = this.glyphLookup.findFallbackFont(this.fontMetrics.getFontInfo(), runs.getText().charAt(0), true);
            font = fallback != null
                  ? new tika.words.internal.SizedFont(this.fontMetrics.getSizePoints(), this.fontMetrics.getStyle(), fallback)
                  : this.fontMetrics;
         }

         tika.words.internal.FontGlyphMap glyphMap = new tika.words.internal.FontGlyphMap(font, runs.getText(), useKerning, rightToLeft, this.layoutOptions);
         // A factor of 1 gives 0; a factor of 1.2 gives 3 points (0.2 × 15) per character step,
         // multiplied by charIndex - 1.
         float letterSpacing = (spacingFactor - 1.0F) * 15.0F;

         for(int i = 0; i < runs.getText().length(); i++) {
            char c = runs.getText().charAt(i);
            float advance = font.charWidthPoints(c);
            if (isRenderable(c)) {
               tika.words.internal.ShapeElement glyph = glyphMap.getGlyph(c);
               // A character with no glyph in the map skips the charIndex and x advance as well,
               // so it takes no space.
               if (glyph == null) {
                  continue;
               }

               tika.words.internal.Matrix transform = new tika.words.internal.Matrix();
               // Rotates the glyph by -90 degrees about the centre of its advance-by-size box for
               // vertical text.
               if (vertical) {
                  transform.translate(-advance * 0.5F, -font.getSizePoints() * 0.5F, 1);
                  transform.rotate(-90.0F, 1);
                  transform.translate(advance * 0.5F, font.getSizePoints() * 0.5F, 1);
               }

               // x adds the accumulated letter spacing to the pen position, and vertical glyphs
               // are centred in a square cell as wide as the font size. y sets the baseline at the
               // font size minus the descent below the origin's y.
               transform.translate(x + letterSpacing * (charIndex - 1) + (vertical ? (font.getSizePoints() - advance) * 0.5F : 0.0F),
                     font.getSizePoints() - font.getDescentPoints() + tika.words.internal.PackedPoint.unpackY(packedOrigin), 1);
               if (font.isItalicSynthesized2()) {
                  transform.append(buildItalicMatrix(glyph));
               }

               glyph.applyPath(transform);
               glyph.setGeometry(this.textTransform);
               glyph.setFill(this.textStyle);
               tika.words.internal.CollectionUtil.addItem(glyphs, glyph);
            }

            // Each character that reaches this point moves the pen: vertical text moves by the
            // font size, horizontal text by the character width.
            charIndex++;
            x += vertical ? font.getSizePoints() : advance;
            // Mode 4 adds the gap share after every character. Mode 5 adds it after each space, or
            // after every character when the text has no spaces, matching computeGapCount.
            if (justifyMode == 5 && (spaceCount == 0 || c == ' ') || justifyMode == 4) {
               x += gapExtra;
            }
         }
      }

      return glyphs.toArray(new tika.words.internal.ShapeElement[0]);
   }

   /**
    * The pilcrow and bullet operator are excluded, along with the categories unassigned,
    * space/line/paragraph separator, control, format, private use, surrogate and modifier symbol.
    */
   private static boolean isRenderable(char c) {
      switch(c) {
      case '\u00b6':
      case '\u2219':
         return false;
      default:
         switch(Character.getType(c)) {
         case 0:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 18:
         case 19:
         case 27:
            return false;
         default:
            return true;
         }
      }
   }

   private void setStyles(tika.words.internal.StrokeStyle textTransform, tika.words.internal.FillStyle textStyle) {
      this.textTransform = textTransform;
      this.textStyle = textStyle;
   }

   // shears the glyph around its center to simulate an italic style
   private static tika.words.internal.Matrix buildItalicMatrix(tika.words.internal.ShapeElement glyph) throws Exception {
      tika.words.internal.Rect bounds = converter.computeBounds((tika.words.internal.Glyph2)glyph);
      tika.words.internal.Matrix matrix = new tika.words.internal.Matrix();
      // The translations before and after the shear centre it on the glyph's bounds, so the glyph
      // leans about its middle rather than its corner.
      matrix.translate(-bounds.getWidth() / 2.0F, -bounds.getHeight() / 2.0F, 1);
      matrix.multiply(new tika.words.internal.Matrix(1.0F, 0.0F, -0.34906584F, 1.0F, 0.0F, 0.0F), 1);
      matrix.translate(bounds.getWidth() / 2.0F, bounds.getHeight() / 2.0F, 1);
      return matrix;
   }

   /**
    * Mode 5 gives one gap per space. Mode 4, or mode 5 with no spaces, gives length - 1 gaps, e.g.
    * 5 for a 6-character word. Other modes give 0. Empty text in mode 4 gives -1, which the caller
    * treats as no gaps.
    */
   private static int computeGapCount(int length, int spaceCount, int justifyMode) {
      int gaps = 0;
      if (justifyMode == 5) {
         gaps = spaceCount;
      }

      if (justifyMode == 4 || justifyMode == 5 && gaps == 0) {
         gaps = length - 1;
      }

      return gaps;
   }

   /**
    * One ShapeBuilder shared by all instances, used only to measure glyph bounds for the italic
    * shear.
    */
   private static tika.words.internal.ShapeBuilder converter = new tika.words.internal.ShapeBuilder();
   /**
    * Set once through setStyles and applied to every glyph the layout produces.
    */
   private tika.words.internal.StrokeStyle textTransform;
   private tika.words.internal.FillStyle textStyle;
}
