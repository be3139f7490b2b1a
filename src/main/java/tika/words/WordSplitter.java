package tika.words;

import java.util.ArrayList;
import java.util.Collection;

final class WordSplitter {
   private String text;
   private SegmentOptions options;
   private int state = 0;
   private boolean hasComplex;
   private boolean prevLower;
   private boolean prevScript;
   private boolean prevComplex;
   private boolean prevMark;
   private boolean prevSymbol;
   private boolean prevNull;
   // sentinel value meaning no previous character class
   private int lastClass = 1517976186;
   private boolean prevRtl;

   WordSplitter(String text, SegmentOptions options) {
      this.text = text;
      this.options = options;
      this.hasComplex = options.startsRtl;
   }

   final ArrayList<String> splitWords() {
      tika.words.internal.StringUtil.checkNotNull(this.text);
      ArrayList<String> segments = new ArrayList<>();
      if (this.text.length() == 1) {
         tika.words.internal.CollectionUtil.addItem(segments, this.text);
         this.hasComplex |= tika.words.internal.CharClassifier.isComplex(this.text.charAt(0));
         return segments;
      }

      int runLength = 0;
      int start = 0;

      for(int i = 0; i < this.text.length(); i++) {
         this.hasComplex |= tika.words.internal.CharClassifier.isComplex(this.text.charAt(i));
         if (++runLength < 16382) {
            switch(this.text.charAt(i)) {
            // separators and directional marks start a new segment unless at the beginning
            case '\u0002':
            case '\u0005':
            case '\n':
            case '\u001e':
            case '\u001f':
            case '\u00a0':
            case '\u061c':
            case '\u2002':
            case '\u2003':
            case '\u2005':
            case '\u200b':
            case '\u200c':
            case '\u200d':
            case '\u200e':
            case '\u200f':
            case '\u2013':
            case '\u2014':
            case '\u202a':
            case '\u202b':
            case '\u202c':
            case '\u202d':
            case '\u202e':
            case '\u2066':
            case '\u2067':
            case '\u2068':
            case '\u2069':
            case '\u3000':
            case '\ufeff':
               this.resetState(3);
               if (i == 0) {
                  continue;
               }
               break;
            case ' ': {
               boolean compatible = this.isStateCompatible(2);
               this.resetState(2);
               if (compatible) {
                  continue;
               }
               break;
            }
            default:
               if (this.isBreakPoint(i)) {
                  break;
               }
               continue;
            }
         }

         runLength = 0;
         addSegment(this.text, segments, start, i - 1);
         start = i;
      }

      addSegment(this.text, segments, start, this.text.length() - 1);
      return segments;
   }

   private boolean isBreakPoint(int index) {
      char c = this.text.charAt(index);
      boolean lower = false;
      boolean script = false;
      boolean symbol = false;
      int charClass = CharClasses.getCharClass(c);
      boolean complex = tika.words.internal.CharClassifier.isComplex(c);
      if (this.options.splitOnCase) {
         lower = Character.isLowerCase(c);
      }

      if (this.options.splitOnScript) {
         script = PunctuationTables.isScriptChar(this.options.font.getName(), c);
      }

      if (this.options.splitOnSymbol || this.options.splitOnPunct) {
         symbol = PunctuationTables.isSymbolChar(c) || NodeUtils.isPunctuationChar(c);
      }

      boolean simpleScript = !this.options.font.getComplexScript() && StyleUtils.getCharScript(c, this.options.font) == 1;
      boolean mark = PunctuationTables.isMarkChar(c);
      boolean isNull = c == '\0';
      boolean compatible = this.isStateCompatible(1);
      boolean isBreak = !compatible;
      if (compatible && index > 0) {
         char previous = this.text.charAt(index - 1);
         isBreak = this.options.splitOnCase && lower != this.prevLower
               || this.options.splitOnScript && script != this.prevScript
               || simpleScript != this.prevComplex
               || isNull != this.prevNull
               || this.options.splitOnMark && mark != this.prevMark
               || this.options.splitOnSymbol && (symbol || this.prevSymbol)
               || this.options.splitOnPunct && (symbol || this.prevSymbol)
               || this.isSplitEnabled() && !this.sameCharKind(previous, c)
               || !isSameClass(this.lastClass, this.prevRtl, charClass, complex);
      }

      this.state = 1;
      this.prevLower = lower;
      this.prevScript = script;
      this.prevComplex = simpleScript;
      this.prevMark = mark;
      this.prevSymbol = symbol;
      this.prevNull = isNull;
      if (!isBreak && index != 0) {
         if (CharClasses.isWeak(this.lastClass) && CharClasses.isStrong(charClass)) {
            this.lastClass = charClass;
         }
      } else {
         this.lastClass = charClass;
         this.prevRtl = complex;
      }

      return isBreak;
   }

   private static boolean isSameClass(int previousClass, boolean previousComplex, int charClass, boolean complex) {
      if (previousClass == charClass && previousComplex == complex) {
         return true;
      }
      if (CharClasses.isNeutral(charClass)) {
         return true;
      }
      if (CharClasses.isNeutral(previousClass) && !CharClasses.isNeutral(charClass)) {
         return false;
      }

      CharClasses.isNeutral(previousClass);
      boolean weak = CharClasses.isWeak(previousClass) || CharClasses.isWeak(charClass);
      return previousComplex == complex && weak;
   }

   private boolean sameCharKind(char previous, char current) {
      boolean sameKind = tika.words.internal.CollectionUtil.getCharKind(previous) == tika.words.internal.CollectionUtil.getCharKind(current)
            && Character.isDigit(previous) == Character.isDigit(current)
            && tika.words.internal.CollectionUtil.getCharVariant(previous) == tika.words.internal.CollectionUtil.getCharVariant(current);
      if (!sameKind) {
         return false;
      }

      if (tika.words.internal.CollectionUtil.isCharIn(current, NodeUtils.getLanguageCharSet(this.options.languageId))
            || tika.words.internal.CollectionUtil.isCharIn(previous, NodeUtils.getLanguageCharSet(this.options.languageId))) {
         return false;
      }

      return true;
   }

   private void resetState(int state) {
      this.state = state;
      this.prevLower = false;
      this.prevScript = false;
      this.prevComplex = false;
      this.prevMark = false;
      this.prevSymbol = false;
      this.prevNull = false;
      this.lastClass = 1517976186;
      this.prevRtl = false;
   }

   final boolean containsComplex() {
      return this.hasComplex;
   }

   private boolean isSplitEnabled() {
      return this.options.keepSpaces || this.hasComplex;
   }

   private boolean isStateCompatible(int expected) {
      return this.state == 0 || this.state == expected;
   }

   private static void addSegment(String text, Collection<String> segments, int start, int end) {
      int length = end - start + 1;
      segments.add(start == 0 && length == text.length() ? text
            : text.charAt(start) == ' ' ? SpacesEntity.spaces(length) : text.substring(start, start + length));
   }
}
