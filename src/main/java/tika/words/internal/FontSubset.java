/*
 * Base for an embeddable font built from one font file that records which glyphs and character
 * codes are used. glyphIds maps an original glyph index to the index the subclass assigns through
 * mapGlyphIndex. reverseIds maps a character code to that assigned index. Subclass constructors
 * call initGlyphMapping so the notdef entry is registered first. mapText and getMappedCode then
 * add codes as text is seen. The abstract write methods decide how the font bytes are produced.
 */
package tika.words.internal;

public abstract class FontSubset {
   private SparseArray<Integer> glyphIds = new SparseArray<>();
   private SparseArray<Integer> reverseIds = new SparseArray<>();
   private int maxGlyph;
   private String name;
   private FontInfo fontFile;

   public abstract boolean isFullFont();

   protected abstract int mapGlyphIndex(int i);

   public abstract FloatArrayMap<GlyphData> parseGlyphs(TextPrinter printer) throws Exception;

   public abstract void writeFont(DataStream b) throws Exception;

   public abstract void writeFontAlt(DataStream b) throws Exception;

   public abstract void writePostScript(DataStream b) throws Exception;

   protected FontSubset(FontInfo fontFile) {
      this.fontFile = fontFile;
   }

   protected final void initGlyphMapping() {
      // Runs inside subclass constructors, so mapGlyphIndex must not depend on subclass fields set
      // afterwards. Notdef is the first glyph to be numbered.
      int mappedGlyph = getMappedGlyph(fontFile.getCharMap().getNotdefEntry().getGlyphIndex());
      putMapping(fontFile.getCharMap().getNotdefEntry().getCode(), mappedGlyph);
   }

   public final int getMappedGlyph(int i) {
      // Results are memoized, so mapGlyphIndex runs once per original index and the assigned
      // numbers stay stable across calls.
      if (glyphIds.contains(i)) {
         return glyphIds.get(i).intValue();
      }
      int mapGlyphIndex = mapGlyphIndex(i);
      glyphIds.put(i, mapGlyphIndex);
      return mapGlyphIndex;
   }

   public final void putMapping(int code, int glyphIndex) {
      // The first mapping stored for a code wins, and later calls for the same code are ignored.
      if (!reverseIds.contains(code)) {
         reverseIds.set(code, glyphIndex);
      }
   }

   public final int getMappedCode(int i) {
      // An unseen code is looked up in the font's char map, and its glyph is then numbered and
      // cached.
      if (reverseIds.contains(i)) {
         return reverseIds.get(i).intValue();
      }
      int mappedGlyph = getMappedGlyph(fontFile.getCharMap().getEntry(i).getGlyphIndex());
      putMapping(i, mappedGlyph);
      return mappedGlyph;
   }

   public final void mapText(String str) {
      // Results are discarded; the call exists only to fill glyphIds and reverseIds for each code
      // point yielded.
      for (Integer codePoint : new CodePointIterator(str)) {
         getMappedCode(codePoint);
      }
   }

   protected static void reportUnsupported(TextPrinter printer, int i, String str) {
      // A null printer silences the message. The int argument is not used.
      if (printer != null) {
         printer.printText(0, 12, str);
      }
   }

   public final FontInfo getFontFile() {
      return fontFile;
   }

   public final SparseArray<Integer> getGlyphIds() {
      return glyphIds;
   }

   public final SparseArray<Integer> getReverseMapping() {
      return reverseIds;
   }

   public final int getMaxGlyph() {
      return maxGlyph;
   }

   public final void setMaxGlyph(int value) {
      maxGlyph = value;
   }

   public final String getName() {
      return name;
   }

   public final void setName(String value) {
      this.name = value;
   }
}
