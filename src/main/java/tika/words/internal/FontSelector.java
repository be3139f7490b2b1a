/*
 * Indexes fonts by their style bits and answers a style request with the nearest stored font. The
 * constructor stores each font under its getStyle value. findFont tries the exact style first and
 * then a fixed chain of relaxed styles.
 */
package tika.words.internal;

import java.util.Iterator;

final class FontSelector {
   FontSelector(String externalStyle, Iterable<FontFile> fonts) {
      for (FontFile font : fonts) {
         fontMap.set(font.getStyle(), font);
      }
   }

   // Falls back by dropping one style bit at a time, then to the regular style, then to any font
   final FontFile findFont(int style, boolean exactOnly) {
      FontFile font1;
      if ((font1 = (FontFile)fontMap.get(style)) != null)
         return font1;

      FontFile font2;
      // Each relaxed try clears one bit from the original style, not from the previous try. For
      // style 3 the keys tried are 3, 3, 3, 1, 2 and then 0, so a font stored under 1 is found
      // before one stored under 2.
      if ((font2 = (FontFile)fontMap.get((style & ~4))) != null) {
          return font2;
      } else {
         FontFile font5;
         if ((font2 = (FontFile)fontMap.get((style & ~8)))
             != null) {
            return font2;
         } else {
            FontFile font3;
            if ((font3 = (FontFile)fontMap.get((style & ~2)))
                != null) {
                return font3;
            } else {
               FontFile font4;
               if ((font4 = (FontFile)fontMap.get((style & ~1))) != null) {
                   return font4;
               } else {
                  if ((font5 = (FontFile)fontMap.get(0)) != null) {
                     return font5;
                  } else {
                     // The last resort is the first value in fontMap's iteration order. Null comes
                     // back only when the map holds no font.
                     Iterator iterator;
                     FontFile font;
                     if ((iterator = fontMap.values().iterator()).hasNext()) {
                        font = (FontFile)iterator.next();
                        return font;
                     } else {
                        return null;
                     }
                  }
               }
            }
         }
      }
   }

   private GlyphList<FontFile> fontMap = new GlyphList();
}
