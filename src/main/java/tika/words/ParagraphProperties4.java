/*
 * Holds paragraph-level formatting values on top of BorderSpec; the border validity check is
 * passed through to the border set from getBorders, and an initializer seeds the line-spacing
 * rule.
 */
package tika.words;

final class ParagraphProperties4 extends BorderSpec {
   int outlineLevel;
   boolean keepTogether;
   boolean keepNext;
   int lineHeight;
   String lineHeightUnit;
   String textAlign;
   String textIndent;
   TabStopCollection tabStops;
   String leaderStyle;
   String leaderText;
   String leaderColor;
   String writingMode;

   @Override
   final boolean isBorderValid(int i, Object o) {
      return this.getBorders().isValid(i, o);
   }

   int lineSpacingRule;
   String backgroundColor2;
   String verticalAlign;
   boolean pageGrid;
   String masterPageName;
   String dropCapStyle;
   String widows;
   String orphans;
   String hyphenationLadder;
   String shadow2;
   String joinBorder;
   int numberOfLines;
   boolean suppressLineNumbers;

   {
      // The rule starts at 2 instead of the int default 0; the other two assignments only repeat
      // Java defaults.
      this.lineSpacingRule = 2;
      this.numberOfLines = 0;
      this.suppressLineNumbers = false;
   }
}
