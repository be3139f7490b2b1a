/*
 * Static helpers that convert between CSS declarations and numeric codes for direction, bidi
 * embedding, and writing and layout modes, and that resolve CSS sizes to numbers. Lookups accept a
 * PropertySet that may be null and fall back to 0 or a default. The size helpers return
 * -Double.MAX_VALUE when no number can be derived.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.RegexMatcher;

final class StyleValueHelper {
   static int parseDirection(PropertySet properties) {
      // The code is 0 when the set, the property or a known keyword is missing, 1 for ltr and 2
      // for rtl.
      byte direction = 0;
      if (properties != null) {
         CssDeclaration property;
         if ((property = properties.get("direction")) != null) {
            if (property.getValue().matchesSingle(CssValue.LTR)) {
               direction = 1;
            } else if (property.getValue().matchesSingle(CssValue.RTL)) {
               direction = 2;
            }
         }
      }

      return direction;
   }

   static CssPropertyValue createDirectionValue(int direction) {
      // Only code 2 yields rtl; 0, 1 and every other value yield ltr.
      CssValue keyword = direction == 2 ? CssValue.RTL : CssValue.LTR;
      return new CssPropertyValue(new ValueList(keyword));
   }

   static int parseUnicodeBidi(PropertySet properties, boolean ignoreEmbedding) {
      byte bidi = 0;
      if (properties != null) {
         CssDeclaration property;
         if ((property = properties.get("unicode-bidi")) != null) {
            CssPropertyValue value;
            // Returns 1 only for embed when embedding is not ignored; normal and bidi-override
            // give 0.
            if ((value = property.getValue()).matchesSingle(CssValue.EMBED) && !ignoreEmbedding) {
               bidi = 1;
            }
         }
      }

      return bidi;
   }

   static int clampDirection(int direction) {
      int result;
      switch(direction) {
      case 0:
         result = 0;
         break;
      case 1:
         result = 1;
         break;
      case 2:
         result = 2;
         break;
      default:
         result = 0;
      }

      return result;
   }

   static double resolveSize(CssValue value) {
      double size;
      if (com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(size = getNumericValue(value))) {
         // Relative units resolve with no property set and a 12.0 base, so unit 9 also uses the
         // 12.0 default font size.
         size = resolveRelativeSize(value, (PropertySet)null, 12.0D);
      }

      return size;
   }

   static double getSingleSize(CssPropertyValue value) {
      // A list with anything other than one term yields -Double.MAX_VALUE.
      return value.getCount() == 1 ? resolveSize(value.getFirstTerm()) : -Double.MAX_VALUE;
   }

   static double resolveRelativeSize(CssValue value, PropertySet properties, double baseSize) {
      double size = -Double.MAX_VALUE;
      if (value.getValueType() == 4) {
         CssLength length = (CssLength)value;
         switch(length.getUnit()) {
         case 7:
            // For example, a length of 2 in unit 7 with base 12 gives 24, and in unit 8 it gives
            // 12. Any other value type or unit stays at -Double.MAX_VALUE.
            size = baseSize * length.getNumericValue();
            break;
         case 8:
            size = baseSize * length.getNumericValue() * 0.5D;
            break;
         case 9:
            double fontSize = getFontSize(properties);
            size = fontSize * length.getNumericValue();
         }
      }

      return size;
   }

   static double getBorderWidth(CssPropertyValue value) {
      double width;
      // The keywords map to fixed widths: thin 1.5, medium 3.0, thick 4.5. Any other value uses
      // its single size, or 0 when none can be derived.
      if (value.matchesSingle(CssValue.THIN)) {
         width = 1.5D;
      } else if (value.matchesSingle(CssValue.MEDIUM)) {
         width = 3.0D;
      } else if (value.matchesSingle(CssValue.THICK)) {
         width = 4.5D;
      } else {
         width = getSingleSize(value);
         if (com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(width)) {
            width = 0.0D;
         }
      }

      return width;
   }

   private static double getNumericValue(CssValue value) {
      double number = -Double.MAX_VALUE;
      // Plain numbers come back unchanged and lengths in units 0 to 6 are converted to unit 4;
      // everything else keeps the -Double.MAX_VALUE start value.
      switch(value.getValueType()) {
      case 3:
         number = ((CssNumberValue)value).getNumericValue();
         break;
      case 4:
         CssLength length = (CssLength)value;
         switch(length.getUnit()) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
            number = length.convertTo(4);
         }
      }

      return number;
   }

   static double getFontSize(PropertySet properties) {
      double fontSize = -Double.MAX_VALUE;
      if (properties != null) {
         CssDeclaration property;
         // A font-size with several terms is ignored like a missing one, so the result falls back
         // to 12.0.
         if ((property = properties.get("font-size")) != null && property.getValue().getCount() == 1) {
            fontSize = getNumericValue(property.getValue().getFirstTerm());
         }
      }

      if (com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(fontSize)) {
         fontSize = 12.0D;
      }

      return fontSize;
   }

   static String[] splitWhitespace(String text) {
      Matcher2 matches;
      // Each match is a maximal run of characters other than space, tab, CR, LF and form feed. For
      // example, " a\tb " gives {"a", "b"}, and blank text gives an empty array.
      int count = (matches = whitespacePattern.matchAll(text)).getCount();
      String[] parts = new String[count];

      for(int i = 0; i < matches.getCount(); ++i) {
         RegexMatcher match = matches.getMatch(i);
         parts[i] = match.getValue();
      }

      return parts;
   }

   static int getPageOrientation(Paragraph paragraph) {
      // A paragraph without a parent section counts as 0; otherwise text direction codes 1 and 5
      // map to 1 and all others map to 0.
      return paragraph.getParentSection() != null ? toDirectionIndex(paragraph.getParentSection().getPageSetup().getTextDirectionCode()) : 0;
   }

   static int toDirectionIndex(int value) {
      int result;
      switch(value) {
      case 0:
      case 2:
      case 3:
      case 4:
      default:
         result = 0;
         break;
      case 1:
      case 5:
         result = 1;
      }

      return result;
   }

   static int toLayoutIndex(int value) {
      // Codes 1 and 2 map to 1; 0 and every other value map to 0.
      switch(value) {
      case 0:
         return 0;
      case 1:
      case 2:
         return 1;
      default:
         return 0;
      }
   }

   static String writingModeName(int mode) {
      String name;
      switch(mode) {
      case 0:
         name = "horizontal-tb";
         break;
      case 1:
         name = "vertical-rl";
         break;
      case 2:
         name = "vertical-lr";
         break;
      default:
         name = "horizontal-tb";
      }

      return name;
   }

   static int parseWritingMode(String name) {
      int mode;
      // Keyword positions 0, 1 and 2 are the modes themselves, and any other indexOf result gives
      // 0, so this inverts writingModeName.
      switch(writingModeKeywords.indexOf(name)) {
      case 0:
         mode = 0;
         break;
      case 1:
         mode = 1;
         break;
      case 2:
         mode = 2;
         break;
      default:
         mode = 0;
      }

      return mode;
   }

   static String bidiName(int mode) {
      String name;
      switch(mode) {
      case 0:
         name = "lr-tb";
         break;
      case 1:
         name = "tb-rl";
         break;
      case 2:
         name = "tb-lr";
         break;
      default:
         name = "lr-tb";
      }

      return name;
   }

   private static com.drarorel.tika.asp.words.internal.RegexPattern whitespacePattern = new com.drarorel.tika.asp.words.internal.RegexPattern("[^ \\t\\r\\n\\f]+", 0);
   private static final com.drarorel.tika.asp.words.internal.KeywordTable writingModeKeywords = new com.drarorel.tika.asp.words.internal.KeywordTable("horizontal-tb", "vertical-rl", "vertical-lr");
}
