/*
 * Converts between attribute text and typed values for a word-processing XML format:
 * control-character placeholders, numbering format strings, hex and integer text, colors, dotted
 * version pairs, on/off literals, border side names and measurement units. Every method is static
 * and keeps no state. The only shared data are two constant lookup tables, and borderNameToCode
 * reads one of them by position. Unit conversion goes through points: convertUnits divides by the
 * source unit's factor and multiplies by the target's, and XmlReader uses it for all of its
 * measure parsing.
 */
package tika.words;

import tika.words.internal.Base64Encoder;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NamedColors;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class XmlAttributeConverter {
   /**
    * Replaces each character with code 0 through 8 by a placeholder for code plus one, so char 0
    * becomes "%1" and char 8 becomes "%9". Other characters pass through unchanged.
    */
   static String escapeLowControlChars(String input) {
      String result = input;
      int i = 0;

      while(i < 9) {
         result = result.replace(Character.toString((char)i), formatPlaceholder(i));
         ++i;
      }

      return result;
   }

   /**
    * Expands a numbering format into groups. The character at the start of each group is treated
    * as a level code and becomes "%n:value:id:", with value and id taken from the next slot of the
    * two arrays. For example, chars 0, '.', 1 with values {1,1} and ids {0,0} give
    * "%1:1:0:.%2:1:0:". Both arrays must hold at least one entry per group.
    */
   static String buildFormatString(NumberingAttrs attrs) {
      String fmt = attrs.getNumberFormat();
      int[] values = attrs.getValues();
      int[] ids = attrs.getIds();
      StringBuilder sb = new StringBuilder();
      int val = 0;
      int k = 0;

      while(val < fmt.length()) {
         CollectionUtil.append(sb, formatPlaceholder(fmt.charAt(val++)));
         CollectionUtil.append(sb, ":");
         CollectionUtil.append(sb, NumberParser.intToString(values[k]));
         CollectionUtil.append(sb, ":");
         CollectionUtil.append(sb, NumberParser.intToString(ids[k]));
         CollectionUtil.append(sb, ":");
         // At most one literal character is copied per group. A code of 8 or less is left in place
         // to start the next group.
         if (val < fmt.length()) {
            char ch;
            if ((ch = fmt.charAt(val)) > 8) {
               sb.append(ch);
               ++val;
            }
         }

         ++k;
      }

      return sb.toString();
   }

   /**
    * Puts "%" before value + 1, which turns zero-based codes into one-based placeholder numbers.
    */
   private static String formatPlaceholder(int value) {
      return MessageFormatter.format("%{0}", value + 1);
   }

   /**
    * Joins with commas and then trims the trailing comma, so {1,2,3} gives "1,2,3" and an empty
    * array gives an empty string.
    */
   static String joinIntList(int[] elements) {
      StringBuilder result = new StringBuilder();
      int n = 0;

      while(n < elements.length) {
         CollectionUtil.append(result, NumberParser.intToString(elements[n]));
         result.append(',');
         ++n;
      }

      if (result.length() > 0) {
         result.setLength(result.length() - 1);
      }

      return result.toString();
   }

   /**
    * Formats exactly four bytes starting at startIndex, so data must hold at least startIndex + 4
    * bytes.
    */
   static String readBytesAsHex(byte[] data, int startIndex) {
      return StringUtil.bytesToHex(data, startIndex, 4, true);
   }

   static String toHex(int value) {
      return NumberParser.toHexString(value);
   }

   /**
    * Returns null for anything that is not an Integer, including null, instead of throwing.
    */
   static String integerToHex(Object value) {
      return value instanceof Integer ? NumberParser.toHexString((Integer)value) : null;
   }

   static int parseIntegerValue(String value) {
      return NumberParser.parseInteger(value);
   }

   static int parseHexValue(String hexString) {
      return NumberParser.parseHex(hexString);
   }

   /**
    * Keeps only the last eight hex digits so the result fits in 32 bits; "1FF00AA11" is parsed as
    * "FF00AA11".
    */
   static int parseLastEightHex(String hexString) {
      String str = hexString;
      if (hexString.length() > 8) {
         str = hexString.substring(hexString.length() - 8);
      }

      return NumberParser.parseHex(str);
   }

   /**
    * Always returns ten bytes. Shorter decoded input is zero-padded at the end, and longer input
    * is cut to its first ten bytes.
    */
   static byte[] decodeTenBytes(String hexString, int startIndex) {
      byte[] result;
      if ((result = StringUtil.hexToBytes(hexString)).length != 10) {
         byte[] padded = new byte[10];
         System.arraycopy(result, 0, padded, 0, Math.min(10, result.length));
         result = padded;
      }

      return result;
   }

   /**
    * Writes the string's bytes in reverse order, with the first hex pair landing at the highest
    * index. For example, "0A0B" with startIndex 4 puts 0x0B at data[4] and 0x0A at data[5]. The
    * string must have even length, and data must reach index startIndex + length/2 - 1.
    */
   static void writeHexBytesReversed(String hexString, byte[] data, int startIndex) {
      int i = startIndex + hexString.length() / 2 - 1;
      int j = 0;

      while(j < hexString.length()) {
         data[i--] = (byte)NumberParser.parseHex(hexString.substring(j, j + 2));
         j += 2;
      }

   }

   /**
    * Empty colors become "auto". Otherwise the first two hex digits of the ARGB text are dropped,
    * which removes the alpha byte when the text has eight digits.
    */
   static String colorToString(ColorValue color) {
      return color.isEmpty() ? "auto" : NumberParser.toHexString(color.toArgb()).substring(2);
   }

   /**
    * "auto" in any letter case maps to BLACK_KEY. Otherwise '#' is trimmed, and exactly six hex
    * digits are read as RGB, so "#FF8000" gives 255, 128, 0. Anything else is looked up as a color
    * name.
    */
   static ColorValue parseColor(String input) {
      String lower = input.toLowerCase();
      if ("auto".equals(lower)) {
         return ColorValue.BLACK_KEY;
      } else {
         String stripped;
         return isHexColor(stripped = MessageFormatter.trimChars(lower, hashChars)) ? parseRgbColor(stripped) : NamedColors.fromName(stripped);
      }
   }

   private static ColorValue parseRgbColor(String hexColor) {
      String c = hexColor;
      int v = NumberParser.parseHex(c);
      int r = v >> 16 & 255;
      int g = v >> 8 & 255;
      int b = v & 255;
      return new ColorValue(r, g, b);
   }

   /**
    * Checks for length six before looking at the digits, so three-digit shorthand such as "f80"
    * falls through to the name lookup.
    */
   private static boolean isHexColor(String hex) {
      if (hex.length() != 6) {
         return false;
      } else {
         int i = 0;

         while(i < hex.length()) {
            if (!StringUtil.isHexDigit(hex.charAt(i))) {
               return false;
            }

            ++i;
         }

         return true;
      }
   }

   /**
    * Splits a packed value into its high 16 bits and its low 16 bits, so 0x00020005 becomes "2.5".
    * parseDotPair packs the other way.
    */
   static String formatPairValue(int value) {
      int major = value >> 16;
      int minor = value % 65536;
      String majorText = NumberParser.intToString(major);
      String result;
      return result = MessageFormatter.format("{0}.{1}", majorText, NumberParser.longToString(minor));
   }

   /**
    * Packs "major.minor" with major in the high 16 bits and minor in the low bits, so "2.5" gives
    * 131077. Empty input gives 0, a missing minor part counts as 0, and anything after a second
    * dot is ignored. Minor must fit in 16 bits for formatPairValue to give it back.
    */
   static int parseDotPair(String input) {
      int result = 0;
      if (StringUtil.isNotEmpty(input)) {
         String[] parts;
         int major = NumberParser.toInt((parts = MessageFormatter.split(input, '.'))[0]);
         int minor = 0;
         if (parts.length > 1) {
            minor = NumberParser.toInt(parts[1]);
         }

         result = major << 16 | minor;
      }

      return result;
   }

   static String joinLines(byte[] data) {
      return Base64Encoder.encodeLines(data, "\n");
   }

   /**
    * Empty input returns Integer.MIN_VALUE as a no-number marker. Otherwise the method scans back
    * over trailing digits and dots and parses the leading integer of that tail, so "Heading12"
    * gives 12.
    */
   static int parseTrailingNumber(String value) {
      if (!StringUtil.isNotEmpty(value)) {
         return Integer.MIN_VALUE;
      } else {
         int i = value.length() - 1;

         while(i >= 0 && (value.charAt(i) >= '0' && value.charAt(i) <= '9' || value.charAt(i) == '.')) {
            --i;
         }

         return NumberParser.parseLeadingInt(value.substring(i + 1));
      }
   }

   /**
    * Empty values leave target unchanged. intValue chooses a theme-index property over a name
    * property.
    */
   static void setOptionalValue(PropertyCollection2 target, int key, String value, boolean intValue) {
      if (StringUtil.isNotEmpty(value)) {
         target.setProperty(key, intValue ? PropertyKeys.ofThemeIndex(BooleanParser.parseThemeIndex(value)) : PropertyKeys.ofName(value));
      }

   }

   /**
    * Accepts the same eight case-sensitive spellings as XmlReader.parseOnOff, but returns false
    * for anything else instead of throwing.
    */
   static boolean isBooleanLiteral(String value) {
      if (!"on".equals(value) && !"1".equals(value) && !"true".equals(value) && !"t".equals(value)) {
         return "off".equals(value) || "0".equals(value) || "false".equals(value) || "f".equals(value);
      } else {
         return true;
      }
   }

   /**
    * Looks up the name by its position in borderNameTable. "start" shares a code with "left", and
    * "end" shares one with "right". Any name outside the table throws IllegalStateException.
    */
   static int borderNameToCode(String name) {
      int value;
      switch (borderNameTable.indexOf(name)) {
         case 0:
            value = 3110;
            break;
         case 1:
            value = 3130;
            break;
         case 2:
         case 3:
            value = 3120;
            break;
         case 4:
         case 5:
            value = 3140;
            break;
         case 6:
            value = 3150;
            break;
         case 7:
            value = 3160;
            break;
         case 8:
            value = 3200;
            break;
         case 9:
            value = 3210;
            break;
         default:
            throw new IllegalStateException("Invalid border name.");
      }

      return value;
   }

   /**
    * Equal units return the value untouched, which avoids divide-and-multiply rounding. Otherwise
    * the value passes through points: 12 in unit 2 to unit 7 is 12 / 1.0 * 20.0 = 240, and 1 in
    * unit 3 to unit 2 is 1 / (1/72) = 72.
    */
   static double convertUnits(double value, int fromUnit, int toUnit) {
      double result = value;
      if (fromUnit != toUnit) {
         result = value / unitToFactor(fromUnit) * unitToFactor(toUnit);
      }

      return result;
   }

   // How many of the given unit make up one point.
   private static double unitToFactor(int unit) {
      // Codes outside 1 to 9 throw IllegalStateException instead of returning a factor.
      double value;
      switch (unit) {
         case 1:
            value = 0.08333333333333333;
            break;
         case 2:
            value = 1.0;
            break;
         case 3:
            value = 0.013888888888888888;
            break;
         case 4:
            value = 0.35277777777777775;
            break;
         case 5:
            value = 0.035277777777777776;
            break;
         case 6:
            value = 2.0;
            break;
         case 7:
            value = 20.0;
            break;
         case 8:
            value = 100.0;
            break;
         case 9:
            value = 12700.0;
            break;
         default:
            throw new IllegalStateException("Unsupported units.");
      }

      return value;
   }

   /**
    * Builds "_x0000_" followed by "i" for inline shapes or "s" otherwise, then the id, so inline
    * id 1025 gives "_x0000_i1025".
    */
   static String shapeIdString(ShapeBase shape) {
      return MessageFormatter.format("_x0000_{0}{1}", shape.isInline() ? "i" : "s", NumberParser.longToString(shape.getId()));
   }

   /**
    * Characters that parseColor trims from color text before the hex check.
    */
   private static char[] hashChars = new char[]{'#'};
   /**
    * The order matters: borderNameToCode switches on each name's index, so inserting or moving an
    * entry changes the codes.
    */
   private static final KeywordTable borderNameTable = new KeywordTable(new String[]{"top", "bottom", "left", "start", "right", "end", "tl2br", "tr2bl", "insideH", "insideV"});
}
