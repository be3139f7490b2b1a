/*
 * Walks document runs and splits each one into pieces whose characters all map to the same font,
 * picked per character by Unicode range. visitRun scans a run's text, and whenever a character's
 * font differs from the current one, splitRun moves the preceding prefix into a new run, inserted
 * before the original, with cloned formatting and that prefix's font. The remainder stays in the
 * original run, which finally gets the last font.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class FontNameFixer extends DocumentVisitor {
   /**
    * Ranges are tested in order, so the first match wins; characters below U+1100 and any unlisted
    * character get the same fallback font.
    */
   static String fontForChar(char c) {
      if (c < '\u1100') {
         return "Courier New";
      }
      if (c >= '\u4e00' && c <= '\u9fff' || c >= '\u2e80' && c <= '\u2fef' || c >= '\u3100' && c <= '\u312f'
            || c >= '\u3190' && c <= '\u31ef' || c >= '\ufe30' && c <= '\ufe4f') {
         return "Microsoft JhengHei";
      }
      if (c >= '\u3000' && c <= '\u30ff' || c >= '\u31f0' && c <= '\u31ff' || c >= '\u3220' && c <= '\u325f'
            || c >= '\u3280' && c <= '\u32ff' || c >= '\u3300' && c <= '\u33ff' || c >= '\ufa10' && c <= '\ufaff') {
         return "MS Gothic";
      }
      if (c >= '\u1100' && c <= '\u11ff' || c >= '\u3130' && c <= '\u318f' || c >= '\ua960' && c <= '\ua97f'
            || c >= '\uac00' && c <= '\ud7ff') {
         return "Malgun Gothic";
      }
      if (c >= '\u3200' && c <= '\u321f' || c >= '\u3260' && c <= '\u327f' || c >= '\u3400' && c <= '\u4dbf'
            || c >= '\uf900' && c <= '\ufa0f') {
         return "Malgun Gothic";
      }
      if (c >= '\u2ff0' && c <= '\u2fff') {
         return "Microsoft YaHei";
      }
      if (c >= '\ua000' && c <= '\ua4cf') {
         return "Microsoft Yi Baiti";
      }
      return "Courier New";
   }

   private static void splitRun(Run run, int length, String fontName) throws Exception {
      String text = run.getText().substring(0, length + 0);
      RunProperties2 runPr;
      Run newRun = new Run(run.getDocument(), text, (RunProperties2)(runPr = run.getRunPr()).deepClone());
      newRun.getFont().setName(fontName);
      run.getParentNode().insertBefore(newRun, run);
      run.setText(run.getText().substring(length));
   }

   @Override
   public final int visitRun(Run run) throws Exception {
      String text;
      if (!StringUtil.hasText(text = run.getText())) {
         return 0;
      } else {
         String fontName = fontForChar(text.charAt(0));
         int start = 0;

         for(int i = 1; i < text.length(); ++i) {
            String charFont = fontForChar(text.charAt(i));
            if (!MessageFormatter.areEqual(fontName, charFont)) {
               // Earlier prefixes have already been cut from the run, so the length to split is i
               // - start. For example, with two Latin letters followed by two ideographs, the
               // split at i = 2 moves 2 characters and the run keeps the ideographs.
               splitRun(run, i - start, fontName);
               fontName = charFont;
               start = i;
            }
         }

         run.getFont().setName(fontName);
         return 0;
      }
   }
}
