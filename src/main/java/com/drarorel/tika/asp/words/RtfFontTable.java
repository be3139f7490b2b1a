/*
 * Maps integer font indexes to a name, a charset and a family in three parallel maps, and also
 * registers each font in a shared FontInfoCollection. putFont fills all of them together. The
 * getters read them back with different fallback rules, and getFontName can call putFont itself.
 * defaultFontIndex is the first fallback for names and families; changing it affects only later
 * lookups.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class RtfFontTable {
   private int defaultFontIndex;
   private FontInfoCollection fontCollection;

   RtfFontTable(FontInfoCollection fontCollection, int defaultFontIndex) {
      this.fontCollection = fontCollection;
      this.defaultFontIndex = defaultFontIndex;
   }

   final void putFont(int index, FontInfo font, int family) {
      if(index >= 0 && font != null) {
         StringUtil2.isNotEmpty(font.getName());
      }

      // The font is registered in the collection and in all three maps under the same index.
      this.fontCollection.addFont(font);
      // font must not be null, because font.getName() dereferences it.
      this.fontNames.set(index, font.getName());
      this.fontCharsets.set(index, font.getCharset());
      this.fontFamilies.set(index, family);
   }

   // Falls back to the default font, then to font 0, then registers a default font under the index.
   final String getFontName(int index) {
      String name;
      // Example: index 7 is missing and the default index is 2, so font 2's name is returned.
      if((name = this.fontNames.get(index)) == null) {
         name = this.fontNames.get(this.defaultFontIndex);
      }

      if(name == null) {
         name = this.fontNames.get(0);
      }

      if(name == null) {
         // This last fallback writes a default font into the table, so looking up a name can add a
         // font.
         this.putFont(index, new FontInfo(RunAttrCollection.getDefaultName()), 0);
         name = this.fontNames.get(index);
      }

      return name;
   }

   final int getFontFamily(int index) {
      // The family falls back only to the default font's family and then to 0. Unlike getFontName,
      // there is no step through font 0.
      int family = this.fontFamilies.getOrDefault(index, Integer.valueOf(0)).intValue();
      if(!this.fontFamilies.containsKey(index)) {
         family = this.fontFamilies.getOrDefault(this.defaultFontIndex, Integer.valueOf(0)).intValue();
      }

      return family;
   }

   final int getFontCharset(int index) {
      // An unknown index returns Integer.MIN_VALUE, with no fallback to the default font.
      return this.fontCharsets.getOrDefault(index, Integer.valueOf(Integer.MIN_VALUE)).intValue();
   }

   final void setDefaultFontIndex(int defaultFontIndex) {
      // Only later lookups see the new default; stored fonts are untouched.
      this.defaultFontIndex = defaultFontIndex;
   }

   /**
    * All three maps use the index given to putFont, and putFont is the only method here that
    * writes them.
    */
   private IntKeyMap<String> fontNames = new IntKeyMap();
   private IntKeyMap<Integer> fontCharsets = new IntKeyMap();
   private IntKeyMap<Integer> fontFamilies = new IntKeyMap();
}
