package tika.words;

import tika.words.internal.CharSource2;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;

final class PlainTextDetector {
   static FileFormatInfo detect(CharSource2 source) throws Exception {
      return (new PlainTextDetector(source)).analyze();
   }

   static boolean isControlChar(char c) {
      switch(c) {
      case '\u0000':
      case '\u0007':
      case '\t':
      case '\n':
      case '\u000b':
      case '\f':
      case '\r':
      case '\u0085':
         return true;
      default:
         return false;
      }
   }

   private static boolean isNull(char c) {
      return c == 0;
   }

   private static boolean isNewline(char c) {
      return c == '\n' || c == '\u0085';
   }

   private static boolean isSeparator(char c) {
      return CharUtils.isSpace(c) || isNewline(c) || c == ',' || c == ';' || c == '|' || c == '\f' || c == 7;
   }

   static boolean isNonPrintable(char c) {
      return c <= 31 || c == 127 || c >= 128 && c <= 159;
   }

   private PlainTextDetector(CharSource2 source) {
      this.source = source;
   }

   // Scores the content by how much it looks like plain text.
   private FileFormatInfo analyze() throws Exception {
      int total = 0;
      int score = 0;
      int newlines = 0;
      int letters = 0;
      int wordChars = 0;
      int maxNullRun = 0;
      int nullRun = 0;
      boolean customEncoding = false;
      int nonPrintable = 0;
      int words = 0;
      int wordLength = 0;

      char c;
      while(this.source.hasNext()) {
         c = this.source.readChar();
         if (CollectionUtil.requiresCustomEncoding(c)) {
            customEncoding = true;
         }

         if (isNonPrintable(c) && !isControlChar(c)) {
            ++nonPrintable;
         }

         if (isNull(c)) {
            maxNullRun = ++nullRun > maxNullRun ? nullRun : maxNullRun;
         } else {
            nullRun = 0;
         }

         ++total;
         if (isSeparator(c)) {
            if (wordLength != 0) {
               ++words;
               wordChars += wordLength;
               wordLength = 0;
            }

            if (isNewline(c)) {
               ++newlines;
            }
         } else {
            ++wordLength;
            if (Character.isLetterOrDigit(c)) {
               ++letters;
            }
         }
      }

      if (wordLength != 0) {
         ++words;
         wordChars += wordLength;
      }

      if (total > 0 && (double)letters / (double)total >= 0.3D) {
         score += 2;
      }

      if (newlines > 0 && total / newlines < 200) {
         ++score;
      }

      if (words > 0 && wordChars / words < 50) {
         ++score;
      }

      if (maxNullRun > 2) {
         score -= 2;
      }

      if (nonPrintable > 2) {
         score -= nonPrintable * 100 / total;
      } else {
         ++score;
      }

      if (score >= 2) {
         FileFormatInfo info = new FileFormatInfo();
         info.setLoadFormat(62);
         info.setEncodingInfo(this.source.getEncodingInfo());
         info.setCustomEncoding(customEncoding);
         return info;
      } else {
         return null;
      }
   }

   private CharSource2 source;
}
