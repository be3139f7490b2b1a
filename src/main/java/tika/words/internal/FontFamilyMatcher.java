/*
 * Picks the family name of the candidate font that best fits a requested FontSpec. It first
 * derives a PANOSE value and a code page set from the spec; when the spec's PANOSE is unset, the
 * family and pitch numbers supply a default. Every candidate then gets a penalty score. Each
 * requested Unicode or code page bit the candidate lacks costs 100, PANOSE differences add at most
 * 30, and a symbol/non-symbol mismatch adds 100000. The lowest score wins.
 */
package tika.words.internal;

final class FontFamilyMatcher implements Formatter2 {
   @Override
   public final String format(FontSpec spec, FontInfo2[] candidates) {
      Panose panose = selectPanose(spec);
      CodepointFlags codePages = selectEncoding(spec);
      // Holds the lowest score so far. The strict less-than keeps the earlier candidate on ties,
      // and a score of 0 stops the search early.
      int i = Integer.MAX_VALUE;
      FontInfo2 best = null;
      for (FontInfo2 candidate : candidates) {
         int score = scoreCandidate(panose, spec.getUnicodeRange(), codePages, candidate);
         if (score < i) {
            i = score;
            best = candidate;
            if (score == 0) {
               break;
            }
         }
      }
      // The largest possible score (6×32×100 + 30 + 100000) is below Integer.MAX_VALUE, so null
      // comes back only for an empty candidate array.
      return best != null ? best.getFontFamilyName() : null;
   }

   private static Panose selectPanose(FontSpec spec) {
      // A first byte of 0 marks the spec's PANOSE as unset. Families 0–5 then select fixed
      // ten-byte tuples, with pitch 1 choosing a separate tuple for families 0–3. Any other family
      // falls back to the unset spec value.
      if (spec.getPanose().getValues()[0] != 0) {
         return spec.getPanose();
      }
      switch (spec.getFamily()) {
         case 0:
         case 1:
            if (spec.getPitch() == 1) {
               return new Panose(new byte[]{2, 2, 6, 9, 4, 2, 5, 8, 3, 4});
            }
            return new Panose(new byte[]{2, 2, 6, 3, 5, 4, 5, 2, 3, 4});
         case 2:
         case 3:
            if (spec.getPitch() == 1) {
               return new Panose(new byte[]{2, 11, 6, 9, 7, 2, 5, 8, 2, 4});
            }
            return new Panose(new byte[]{2, 11, 6, 4, 2, 2, 2, 2, 2, 4});
         case 4:
            return new Panose(new byte[]{3, 7, 4, 2, 5, 3, 2, 3, 2, 3});
         case 5:
            return new Panose(new byte[]{4, 4, 6, 5, 5, 16, 2, 2, 13, 2});
         default:
            return spec.getPanose();
      }
   }

   private static CodepointFlags selectEncoding(FontSpec spec) {
      // Only a charset in 0..255 fits the byte passed to withFlag; otherwise the code page range
      // is used unchanged.
      if (spec.getCharset() >= 0 && spec.getCharset() <= 255) {
         return spec.getCodePageRange().withFlag((byte) spec.getCharset());
      }
      return spec.getCodePageRange();
   }

   private static int scoreCandidate(Panose panose, FontDefaults unicodeRange, CodepointFlags codePages, FontInfo2 candidate) {
      // One missing range bit (100) outweighs the largest PANOSE score (30), so PANOSE only
      // separates candidates with equal coverage. For example, 2 missing bits, PANOSE 4 and the
      // same symbol class score 204.
      return (scoreRanges(unicodeRange, codePages, candidate) * 100) + scorePanose(panose, candidate.getPanose()) + scoreFontType(panose, codePages, candidate);
   }

   // A mismatch in pictorial/symbol classification outweighs all other differences.
   private static int scoreFontType(Panose panose, CodepointFlags codePages, FontInfo2 candidate) {
      // A font counts as symbol when its PANOSE first byte is 5 or its code page sign bit is set.
      // A mismatch in either direction scores 100000.
      boolean candidateIsSymbol = true;
      boolean wantedIsSymbol = panose.getValues()[0] == 5 || codePages.isSignBitSet();
      if (!(candidate.getPanose().getValues()[0] == 5 || candidate.getCodePageRange().isSignBitSet())) {
         candidateIsSymbol = false;
      }
      if (wantedIsSymbol ^ candidateIsSymbol) {
         return 100000;
      }
      return 0;
   }

   private static int scoreRanges(FontDefaults unicodeRange, CodepointFlags codePages, FontInfo2 candidate) {
      FontDefaults candidateRange = candidate.getUnicodeRange();
      CodepointFlags candidateCodePages = candidate.getCodePageRange();
      return scoreBits(unicodeRange.getHigh(), candidateRange.getHigh()) + scoreBits(unicodeRange.getLow(), candidateRange.getLow()) + scoreBits(unicodeRange.getHighWord(), candidateRange.getHighWord()) + scoreBits(unicodeRange.getLowWord(), candidateRange.getLowWord()) + scoreBits(codePages.getHigh(), candidateCodePages.getHigh()) + scoreBits(codePages.getLow(), candidateCodePages.getLow());
   }

   // Counts the requested bits that the candidate does not support.
   private static int scoreBits(int required, int supported) {
      // Example: required 0b1011 and supported 0b0011 leave 0b1000, which counts as 1 missing bit.
      return CollectionUtil.bitCount((int) ((required & 4294967295L) & (4294967295L & ((long) (~supported)))));
   }

   private static int scorePanose(Panose wanted, Panose actual) {
      byte b = wanted.getValues()[0];
      byte b2 = actual.getValues()[0];
      // The nine remaining digits are compared only when both first bytes are equal and neither is
      // 0 or 1. Their sum is at most 18, which stays below the 20 and 30 mismatch scores.
      if (b == 1 || b2 == 1) {
         return 30;
      }
      if (b == 0 || b2 == 0) {
         return 20;
      }
      if (b != b2) {
         return 30;
      }
      int sum = 0;
      for (int index = 1; index < 10; index++) {
         sum += scorePanoseDigit(wanted.getValues()[index], actual.getValues()[index]);
      }
      return sum;
   }

   private static int scorePanoseDigit(byte b, byte b2) {
      // Per digit, a 1 on either side costs 2, a 0 on either side costs 1, equal digits cost 0 and
      // differing digits cost 2.
      if (b == 1 || b2 == 1) {
         return 2;
      }
      if (b == 0 || b2 == 0) {
         return 1;
      }
      return b == b2 ? 0 : 2;
   }
}
