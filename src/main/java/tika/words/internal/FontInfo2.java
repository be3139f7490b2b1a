/*
 * Holds the description of one collected font: the font data it came from, its file and family
 * name, alias and name collections, weight, bold and italic flags, stretch, version, PANOSE,
 * Unicode range and code page range. All fields are set once in the constructor and read through
 * getters; there are no setters. FontFamilyMatcher ranks candidates by the PANOSE and range
 * getters and returns getFontFamilyName. FontRegistry2 builds its case-insensitive family index
 * from getNames.
 */
package tika.words.internal;

import java.util.Collection;

public final class FontInfo2 {
   private FontData source;
   private String fileName;
   private String familyName;
   private Collection<String> aliases;
   private Collection<String> names;
   private int weight;
   private boolean bold;
   private boolean italic;
   private int stretch;
   private String version;
   private Panose panose;
   private FontDefaults unicodeRange;
   private CodepointFlags codePageRange;

   /**
    * Stores each argument by reference, including the two collections, so changes the caller makes
    * to them later show through the getters.
    */
   public FontInfo2(FontData source, String fileName, String familyName, Collection<String> aliases, Collection<String> names, int weight, boolean bold, boolean italic, int stretch, String version, Panose panose, FontDefaults unicodeRange, CodepointFlags codePageRange) {
      this.source = source;
      this.fileName = fileName;
      this.familyName = familyName;
      this.aliases = aliases;
      this.names = names;
      this.weight = weight;
      this.bold = bold;
      this.italic = italic;
      this.stretch = stretch;
      this.version = version;
      this.panose = panose;
      this.unicodeRange = unicodeRange;
      this.codePageRange = codePageRange;
   }

   public final FontData getSource() {
      return source;
   }

   public final Collection<String> getAliases() {
      return aliases;
   }

   /**
    * Every entry here becomes a key in FontRegistry2's family index, and the first one seen sets
    * its default family.
    */
   public final Collection<String> getNames() {
      return names;
   }

   public final boolean isBold() {
      return bold;
   }

   public final boolean isItalic() {
      return italic;
   }

   public final int getWeight() {
      return weight;
   }

   public final String getFileName() {
      return fileName;
   }

   public final String getFontFamilyName() {
      return familyName;
   }

   public final int getStretch() {
      return stretch;
   }

   public final String getVersion() {
      return version;
   }

   public final Panose getPanose() {
      return panose;
   }

   public final FontDefaults getUnicodeRange() {
      return unicodeRange;
   }

   public final CodepointFlags getCodePageRange() {
      return codePageRange;
   }
}
