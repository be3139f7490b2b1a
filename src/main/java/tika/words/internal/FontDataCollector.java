/*
 * Collects font descriptions from a set of font sources into one array. Each source's font data
 * goes through a single FontSubsetter, which appends entries to a shared list. Any exception
 * during this walk gives an empty array instead of partial results. The static helpers build a
 * collector and return its list directly. loadFonts stores the list in the fonts field, which
 * getFonts returns.
 */
package tika.words.internal;

import java.util.ArrayList;

public final class FontDataCollector extends FontCollectorBase {
   public static FontInfo2[] collectFonts(Iterable<FontSource> iterable) {
      return new FontDataCollector(iterable).buildFontList();
   }

   private Iterable<FontSource> sources;

   public static FontInfo2[] collectFontsArray(FontSource[] sourceArray) {
      return collectFonts(DataReader.wrap(sourceArray));
   }

   public FontDataCollector(Iterable<FontSource> iterable) {
      sources = iterable;
   }

   @Override
   protected final void loadFonts() {
      fonts = buildFontList();
   }

   public final FontInfo2[] getFonts() {
      return fonts;
   }

   private FontInfo2[] buildFontList() {
      try {
         ArrayList arrayList = new ArrayList<>();
         FontSubsetter subsetter = new FontSubsetter();
         // Sources and their font data are visited in iteration order, so the result keeps that
         // order.
         for (FontSource source : sources) {
            for (FontData fontData : source.getFontDataInternal()) {
               subsetter.collectFonts(arrayList, fontData, source);
            }
         }
         FontInfo2[] emptyArray = new FontInfo2[0];
         return (FontInfo2[]) arrayList.toArray(emptyArray);
      } catch (Exception e) {
         return EMPTY_FONTS;
      }
   }

   private static FontInfo2[] EMPTY_FONTS = new FontInfo2[0];
   /**
    * Holds the shared empty array until loadFonts runs, so getFonts never returns null before
    * then.
    */
   private FontInfo2[] fonts = EMPTY_FONTS;
}
