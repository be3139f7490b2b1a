/*
 * Maps embedded font style names in English, Finnish and Dutch to style codes: 0 for plain, 1 for
 * bold, 2 for italic and 3 for bold with italic. A name that is not in the table logs a warning
 * and falls back to 0.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.HashMap;

final class FontStyleResolver {
   static int lookupStyle(String styleName, RtfReaderState state) {
      RefInt result = new RefInt(0);
      // The lookup is an exact string match against lowercase keys, so "Bold" misses unless the
      // caller lowercases it first.
      boolean notFound = !NodeUtils.tryGetValue(styleNames, styleName, result);
      int style = result.get();
      if (notFound) {
         // An unknown name is reported through the reader state's warning with code 65536 and
         // mapped to 0, so reading goes on.
         state.warn(65536, MessageFormatter.format("Invalid embedded font style name: {0}.", styleName));
         style = 0;
      }

      return style;
   }

   private static void initEnglish() {
      NodeUtils.putValue(styleNames, "normal", 0);
      NodeUtils.putValue(styleNames, "regular", 0);
      NodeUtils.putValue(styleNames, "bold", 1);
      NodeUtils.putValue(styleNames, "italic", 2);
      NodeUtils.putValue(styleNames, "bolditalic", 3);
      NodeUtils.putValue(styleNames, "bold italic", 3);
   }

   private static void initFinnish() {
      NodeUtils.putValue(styleNames, "normaali", 0);
      NodeUtils.putValue(styleNames, "s\u00e4\u00e4nn\u00f6llinen", 0);
      NodeUtils.putValue(styleNames, "lihavoitu", 1);
      NodeUtils.putValue(styleNames, "kursivoitu", 2);
      NodeUtils.putValue(styleNames, "lihavoitukursivoitu", 3);
      NodeUtils.putValue(styleNames, "lihavoitu kursivoitu", 3);
   }

   private static void initDutch() {
      NodeUtils.putValue(styleNames, "standaard", 0);
      NodeUtils.putValue(styleNames, "gedurfd", 1);
      NodeUtils.putValue(styleNames, "italiek", 2);
      NodeUtils.putValue(styleNames, "gedurfd italiek", 3);
   }

   /**
    * This is declared above the static block, so the map already exists when the init methods fill
    * it; a repeated key would overwrite the earlier value.
    */
   private static HashMap<String, Integer> styleNames = new HashMap();

   static {
      initEnglish();
      initFinnish();
      initDutch();
   }
}
