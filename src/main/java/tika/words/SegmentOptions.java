/*
 * Holder of the switches WordSplitter reads when deciding segment breaks. These cover which
 * changes split a segment (case, script, symbol, punctuation, mark) and whether character-kind
 * checks run. They also carry the language whose character set blocks merging, the font, and
 * whether the text starts as complex.
 */
package tika.words;

final class SegmentOptions {
   boolean splitOnCase;
   boolean splitOnScript;
   boolean splitOnSymbol;
   boolean keepSpaces;
   int languageId;
   boolean startsRtl;
   Font font;
   boolean splitOnPunct;
   boolean splitOnMark;

   SegmentOptions(boolean splitOnCase, boolean splitOnScript, boolean splitOnSymbol, boolean splitOnPunct, int languageId, boolean keepSpaces, boolean startsRtl, Font font, boolean splitOnMark) {
      this.splitOnCase = splitOnCase;
      this.splitOnScript = splitOnScript;
      this.splitOnPunct = splitOnPunct;
      this.splitOnSymbol = splitOnSymbol;
      this.languageId = languageId;
      this.keepSpaces = keepSpaces;
      this.startsRtl = startsRtl;
      this.font = font;
      this.splitOnMark = splitOnMark;
   }
}
