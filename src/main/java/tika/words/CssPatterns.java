/*
 * Builds CSS token regex strings once, at class load, by plain text substitution. The static block
 * defines named fragments in dependency order, and each fragment is stored already expanded; the
 * pattern fields are then derived from those fragments. The group-number fields give the capture
 * group that holds a value in the composite patterns.
 */
package tika.words;

import tika.words.internal.AttrMap;
import java.util.Iterator;
import java.util.Map;

final class CssPatterns {
   static String identPattern;
   static String atIdentPattern;
   static String numPattern;
   static String percentPattern;
   static String dimensionPattern;
   static int groupOne;
   static int groupFour;
   static String classPattern;
   static String hashIdentPattern;
   static String hashCharsPattern;
   static String stringPattern;
   static String whitespacePattern;
   static String notPseudoPattern;
   static String plusPattern;
   static String childPattern;
   static String siblingPattern;
   static String commentPattern;
   static String notNewlinePattern;
   static String dotPattern;
   static String starPattern;
   static String importantPattern;
   static String urlPattern;
   static int groupOneAlt;

   /**
    * Stores the value under the key {name} after expanding it against the macros defined so far. A
    * macro can therefore refer only to macros defined before it; a forward reference would stay as
    * literal braces in the regex.
    */
   private static void defineMacro(String name, String value) {
      name.indexOf("{");
      String key = new StringBuilder().append("{").append(name).append("}").toString();
      String expanded = expandMacros(value);
      macros.put(key, expanded);
   }

   // Replaces every {name} reference with the macros defined so far.
   private static String expandMacros(String pattern) {
      String result = pattern;
      // Every stored value was already expanded when it was defined, so one pass over the map is
      // enough, whatever order it iterates in.
      for (Iterator iterator = macros.iterator(); iterator.hasNext();) {
         Map.Entry entry = (Map.Entry) iterator.next();
         result = result.replace((CharSequence) entry.getKey(), (CharSequence) entry.getValue());
      }

      return result;
   }

   /**
    * Must stay above the static block: static initializers run in textual order, and the block
    * would otherwise call defineMacro while this field is still null.
    */
   private static AttrMap<String> macros = new AttrMap<>(true);

   static {
      defineMacro("nonascii", "[^\\x00-\\x7F]");
      defineMacro("num", "([-\\+]?([0-9]*\\.[0-9]+|[0-9]+))");
      defineMacro("w", "[ \\t\\r\\n\\f]");
      defineMacro("unicode", "\\\\[0-9a-f]{1,6}(\\r\\n|{w})?");
      defineMacro("escape", "{unicode}|\\\\[^\\r\\n\\f0-9a-f]");
      defineMacro("nmchar", "([_a-z0-9-]|{nonascii}|{escape})");
      defineMacro("hashchar", "([0-9a-f]|{escape})");
      defineMacro("nmstart", "([_a-z]|{nonascii}|{escape})");
      defineMacro("name", "{nmchar}+");
      // The possessive *+ keeps the name characters from giving back input on backtracking.
      defineMacro("ident", "[-]?{nmstart}{nmchar}*+");
      defineMacro("string1", "\"[^\"\\\\]*(?:\\\\.[^\"\\\\]*)*\"");
      defineMacro("string2", "'[^'\\\\]*(?:\\\\.[^'\\\\]*)*'");
      defineMacro("string", "({string1}|{string2})");
      identPattern = expandMacros("{ident}");
      atIdentPattern = expandMacros("@{ident}");
      numPattern = expandMacros("{num}");
      percentPattern = expandMacros("{num}%");
      // Group 1 is the whole number and group 4 is the unit, because {num} adds groups 2 and 3
      // inside group 1. For 12.5em, group 1 is 12.5 and group 4 is em.
      dimensionPattern = expandMacros("({num})({ident})");
      groupOne = 1;
      groupFour = 4;
      classPattern = expandMacros("\\.{ident}");
      hashIdentPattern = expandMacros("#{ident}");
      hashCharsPattern = expandMacros("#{hashchar}+");
      stringPattern = expandMacros("{string}");
      whitespacePattern = expandMacros("{w}+");
      commentPattern = "(?s)/\\*.*?\\*/|<!--|(//)?-->";
      notNewlinePattern = "[^\\r\\n]";
      dotPattern = "\\.";
      starPattern = "\\*";
      // Group 1 holds the argument: either a quoted string or the shortest run of text up to the
      // closing parenthesis.
      urlPattern = expandMacros("url\\({w}*({string}|.*?){w}*\\)");
      groupOneAlt = 1;
      importantPattern = "!important";
      notPseudoPattern = ":not\\(";
      plusPattern = "\\+";
      childPattern = ">";
      siblingPattern = "~";
   }
}
