/*
 * Composes base characters with the combining marks that follow them into single precomposed
 * characters, using a fixed static table. build walks the context's characters while tracking the
 * current base character and the output position where that base started. Each character is looked
 * up paired with the current base. A hit writes the composed character over the run, and the
 * result becomes the new base so that a further mark can compose again. A miss is appended
 * unchanged, and the builder is flushed once after the last character.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharClasses;
import com.drarorel.tika.asp.words.internal.GlyphMap;

final class HebrewShaper extends AbstractCharWriter {
   HebrewShaper(ShapingContext ctx) {
      super(ctx);
   }

   @Override
   final void build() {
      char prevCh = '\uffff';
      int runStart = 0;

      for(int n = 0; n < this.layoutContext.getLength(); ++n) {
         char ch = this.layoutContext.charAt(n);
         int charType = CharClasses.getCombiningClass(ch);
         if (charType == 0) {
            prevCh = ch;
            // runStart is the output length before this base is appended; writeCharRun receives it
            // as the start of the run for a composed character.
            runStart = this.textBuilder.getLength();
         }

         // ch is promoted to int before the shift, so the key keeps all 16 bits of both
         // characters. A base character is looked up against itself, which matches no key, so it
         // is appended as is.
         char combiningCh = glyphMap.get(prevCh | ch << 16);
         if (GlyphMap.isMissing(combiningCh)) {
            this.textBuilder.append(ch, n);
         } else {
            prevCh = combiningCh;
            this.writeCharRun(prevCh, runStart, n);
         }
      }

      this.textBuilder.flush();
   }

   private static GlyphMap glyphMap = new GlyphMap();

   // Keys hold the combining mark in the high 16 bits and the base letter in the low 16 bits.
   static {
      glyphMap.put(1473 << 16 | 1513, '\ufb2a');
      glyphMap.put(1474 << 16 | 1513, '\ufb2b');
      glyphMap.put(1473 << 16 | '\ufb49', '\ufb2c');
      glyphMap.put(1474 << 16 | '\ufb49', '\ufb2d');
      glyphMap.put(1463 << 16 | 1488, '\ufb2e');
      glyphMap.put(1464 << 16 | 1488, '\ufb2f');
      glyphMap.put(1468 << 16 | 1488, '\ufb30');
      glyphMap.put(1468 << 16 | 1489, '\ufb31');
      glyphMap.put(1468 << 16 | 1490, '\ufb32');
      glyphMap.put(1468 << 16 | 1491, '\ufb33');
      glyphMap.put(1468 << 16 | 1492, '\ufb34');
      glyphMap.put(1468 << 16 | 1493, '\ufb35');
      glyphMap.put(1468 << 16 | 1494, '\ufb36');
      glyphMap.put(1468 << 16 | 1496, '\ufb38');
      glyphMap.put(1468 << 16 | 1497, '\ufb39');
      glyphMap.put(1468 << 16 | 1498, '\ufb3a');
      glyphMap.put(1468 << 16 | 1499, '\ufb3b');
      glyphMap.put(1468 << 16 | 1500, '\ufb3c');
      glyphMap.put(1468 << 16 | 1502, '\ufb3e');
      glyphMap.put(1468 << 16 | 1504, '\ufb40');
      glyphMap.put(1468 << 16 | 1505, '\ufb41');
      glyphMap.put(1468 << 16 | 1507, '\ufb43');
      glyphMap.put(1468 << 16 | 1508, '\ufb44');
      glyphMap.put(1468 << 16 | 1510, '\ufb46');
      glyphMap.put(1468 << 16 | 1511, '\ufb47');
      glyphMap.put(1468 << 16 | 1512, '\ufb48');
      glyphMap.put(1468 << 16 | 1513, '\ufb49');
      glyphMap.put(1468 << 16 | 1514, '\ufb4a');
      glyphMap.put(1465 << 16 | 1493, '\ufb4b');
      glyphMap.put(1471 << 16 | 1489, '\ufb4c');
      glyphMap.put(1471 << 16 | 1499, '\ufb4d');
      glyphMap.put(1471 << 16 | 1508, '\ufb4e');
   }
}
