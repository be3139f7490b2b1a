package com.drarorel.tika.asp.words;

final class NodeKinds {
   static {
      String[] names = new String[]{"None", "Text", "TextUnknown", "Spaces", "Tab", "EmSpace", "EnSpace", "Em14Space", "IdeographicSpace", "ZeroWidthSpace", "ZeroWidthNoBreakSpace", "NonBreakingSpace", "EmDash", "EnDash", "NonBreakingHyphen", "OptionalHyphen", "ZeroWidthNonJoiner", "ZeroWidthJoiner", "DirectionFormattingCharacter", "NoteSeparator", "NoteContinuationSeparator", "Story", "Section", "SectionNextPage", "SectionContinuous", "SectionOddPage", "SectionEvenPage", "SectionNextColumn", "Table", "Row", "Cell", "ParagraphUnknown", "Paragraph", "Page", "PageCom", "Column", "Line", "ParagraphInline", "Wrap", "Shape"};
   }

   static int kindMask(int kind) {
      return kind & 0x1c00;
   }

   static int charToKind(char c) {
      int kind;
      switch (c) {
         case '\u0002':
         case '\u0005':
            kind = 9217;
            break;
         case '\u0003':
            kind = 9244;
            break;
         case '\u0004':
            kind = 9245;
            break;
         case '\n':
            kind = 10768;
            break;
         case '\r':
            kind = 21537;
            break;
         case ' ':
            kind = 10754;
            break;
         case '\u00a0':
            kind = 9747;
            break;
         case '\u061c':
         case '\u200e':
         case '\u200f':
         case '\u202a':
         case '\u202b':
         case '\u202c':
         case '\u202d':
         case '\u202e':
         case '\u2066':
         case '\u2067':
         case '\u2068':
         case '\u2069':
            kind = 9754;
            break;
         case '\u2002':
            kind = 10769;
            break;
         case '\u2003':
            kind = 10768;
            break;
         case '\u2005':
            kind = 10770;
            break;
         case '\u200b':
            kind = 10783;
            break;
         case '\u200c':
            kind = 9752;
            break;
         case '\u200d':
            kind = 9753;
            break;
         case '\u2013':
            kind = 11285;
            break;
         case '\u2014':
            kind = 11284;
            break;
         case '\u3000':
            kind = 10782;
            break;
         case '\ufeff':
            kind = 10784;
            break;
         default:
            kind = 9217;
      }

      return kind;
   }

   static boolean isTextKind(int kind) {
      if (kind != 10754 && kind != 12803 && CharClassifier.isTypeTwo(kind)) {
         return true;
      } else {
         return false;
      }
   }

   static boolean isSpaceKind(int kind) {
      return CharClassifier.isTypeTwoLevel(kind);
   }

   static boolean isTabKind(int kind) {
      return CharClassifier.isTypeFour(kind);
   }

   static boolean isSectionKind(int kind) {
      return CharClassifier.isSubtypeZero(kind);
   }

   static boolean isStoryKind(int kind) {
      return CharClassifier.isSubtypeTop(kind);
   }

   static boolean isNoteKind(int kind) {
      return CharClassifier.isSubtypeThreeQ(kind);
   }

   static boolean isDirectionKind(int kind) {
      return CharClassifier.isSubtypeHalf(kind);
   }

   static boolean isBreakKind(int kind) {
      return CharClassifier.isSubtypeQuarter(kind);
   }

   static boolean isHyphenKind(int kind) {
      return CharClassifier.isBelowBase(kind);
   }

   static boolean isFlaggedKind(int kind) {
      return CharClassifier.isTypeFour(kind) && 256 == (kind & 256);
   }

   static boolean isParagraphKind(int kind) {
      return CharClassifier.isAtLeastTop(kind);
   }

   static boolean isTableKind(int kind) {
      return CharClassifier.isAtLeastBase(kind);
   }

   static boolean isRowKind(int kind) {
      return CharClassifier.isAtLeastMid(kind);
   }

   static boolean isCellKind(int kind) {
      return CharClassifier.isAtLeastHigh(kind);
   }

   static boolean isPageKind(int kind) {
      return CharClassifier.isAtLeastPeak(kind);
   }

   static boolean isLineKind(int kind) {
      return isBlockKind(kind) || kind == 21779;
   }

   static boolean isBlockKind(int kind) {
      return !CharClassifier.isAtLeastTop(kind) && kind != 21788 ? false : true;
   }

   /**
    * Kinds a character border pads: text, spaces and dashes (type two) and inline objects (type
    * 0x6000).
    */
   static boolean usesBorderPadding(int kind) {
      return CharClassifier.isTypeTwo(kind) || (kind & 0xE000) == 0x6000;
   }

   /**
    * Kinds that mark a position without taking room: kinds with no type, the zero-width joiners
    * and spaces and the direction formatting characters.
    */
   static boolean isMarkerKind(int kind) {
      switch (kind) {
         case 9752:
         case 9753:
         case 9754:
         case 10783:
         case 10784:
            return true;
         default:
            return (kind & 0xE000) == 0;
      }
   }

   /** Kinds that start a block of a story: a story, a section, or a paragraph or larger block. */
   static boolean isBlockStartKind(int kind) {
      return isStoryKind(kind) || isSectionKind(kind) || isBlockKind(kind);
   }

   static boolean isContainerKind(int kind) {
      switch (kind) {
         case 9216:
         case 9217:
         case 9238:
         case 11284:
         case 11285:
         case 25604:
            return true;
         default:
            return false;
      }
   }
}
