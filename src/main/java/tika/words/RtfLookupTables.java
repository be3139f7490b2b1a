/*
 * Static two-way tables between RTF control words and integer codes for underline style, character
 * shading texture, accent marks and the \horzvert and \twoinone flags. The lookup methods turn a
 * word into its code, and the name methods turn a code back into a word. Underline and shading use
 * EnumTable pairs, while accents use a keyword table matched by a switch.
 */
package tika.words;

import tika.words.internal.EnumTable;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class RtfLookupTables {
   static int lookupUnderline(String name, Object current, boolean any) {
      int index;
      if ((index = UNDERLINE_TABLE.getValue(name)) != Integer.MIN_VALUE && !any) {
         if (index != 1 && (current == null || (Integer)current != index)) {
            index = Integer.MIN_VALUE;
         } else {
            index = 0;
         }
      }

      return index;
   }

   static String underlineName(int index) {
      return UNDERLINE_TABLE.getKey(index);
   }

   static int lookupShadingTexture(String name) {
      return SHADING_TABLE.getValue(name);
   }

   static String shadingTextureName(int index) {
      return SHADING_TABLE.getKey(index);
   }

   /**
    * Inverse of lookupBorderType for codes 1 to 4. Code 0, which \accnone maps to, and any other
    * code give an empty string.
    */
   static String accentName(int index) {
      switch(index) {
         case 1:
            return "\\accdot";
         case 2:
            return "\\acccomma";
         case 3:
            return "\\acccircle";
         case 4:
            return "\\accunderdot";
         default:
            return "";
      }
   }

   /**
    * Flags with visible set are written as \horzvert followed by 1 when hidden or 0 otherwise. All
    * other flags are written as \twoinone followed by their order, so order 3 gives \twoinone3.
    */
   static String borderName(RenderFlags flags) {
      return flags.getVisible() ? MessageFormatter.format("\\horzvert{0}", Integer.valueOf(flags.getHidden() ? 1 : 0)) : MessageFormatter.format("\\twoinone{0}", Integer.valueOf(flags.getOrder()));
   }

   /**
    * Codes match accentName; any word outside the four, such as \accnone, gives 0.
    */
   static int lookupBorderType(String name) {
      switch(BORDER_WORDS.indexOf(name)) {
         case 0:
            return 3;
         case 1:
            return 2;
         case 2:
            return 1;
         case 3:
            return 4;
         default:
            return 0;
      }
   }

   private static EnumTable UNDERLINE_TABLE = new EnumTable();
   private static EnumTable SHADING_TABLE = new EnumTable();
   private static final KeywordTable BORDER_WORDS;

   static {
      UNDERLINE_TABLE.put("\\ulnone", 0);
      UNDERLINE_TABLE.put("\\ul", 1);
      UNDERLINE_TABLE.put("\\ulw", 2);
      UNDERLINE_TABLE.put("\\uld", 4);
      UNDERLINE_TABLE.put("\\uldash", 7);
      UNDERLINE_TABLE.put("\\uldashd", 9);
      UNDERLINE_TABLE.put("\\uldashdd", 10);
      UNDERLINE_TABLE.put("\\uldb", 3);
      UNDERLINE_TABLE.put("\\ulhwave", 27);
      UNDERLINE_TABLE.put("\\ulldash", 39);
      UNDERLINE_TABLE.put("\\ulth", 6);
      UNDERLINE_TABLE.put("\\ulthd", 20);
      UNDERLINE_TABLE.put("\\ulthdash", 23);
      UNDERLINE_TABLE.put("\\ulthdashd", 25);
      UNDERLINE_TABLE.put("\\ulthdashdd", 26);
      UNDERLINE_TABLE.put("\\ulthldash", 55);
      UNDERLINE_TABLE.put("\\ululdbwave", 43);
      UNDERLINE_TABLE.put("\\ulwave", 11);
      SHADING_TABLE.put("\\chbghoriz", 20);
      SHADING_TABLE.put("\\chbgvert", 21);
      SHADING_TABLE.put("\\chbgfdiag", 22);
      SHADING_TABLE.put("\\chbgbdiag", 23);
      SHADING_TABLE.put("\\chbgcross", 24);
      SHADING_TABLE.put("\\chbgdcross", 25);
      SHADING_TABLE.put("\\chbgdkhoriz", 14);
      SHADING_TABLE.put("\\chbgdkvert", 15);
      SHADING_TABLE.put("\\chbgdkfdiag", 16);
      SHADING_TABLE.put("\\chbgdkbdiag", 17);
      SHADING_TABLE.put("\\chbgdkcross", 18);
      SHADING_TABLE.put("\\chbgdkdcross", 19);
      BORDER_WORDS = new KeywordTable("\\acccircle", "\\acccomma", "\\accdot", "\\accunderdot");
   }
}
