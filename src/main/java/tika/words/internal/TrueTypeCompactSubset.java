/*
 * TrueType subset that renumbers used glyphs densely. It passes both the code-to-glyph and the
 * glyph renumbering maps to FontSubsetter. writeFont and writeFontAlt differ only in the ByteStore
 * used, and writePostScript uses subsetFontTo. parseGlyphs computes glyph data from the font file
 * and its size.
 */
package tika.words.internal;

public final class TrueTypeCompactSubset extends FontSubset {
   private boolean compactSubsetFlag;

   public TrueTypeCompactSubset(FontInfo fontFile, boolean compact) {
      super(fontFile);
      compactSubsetFlag = compact;
      initGlyphMapping();
   }

   @Override
   public final void writeFont(DataStream b) throws Exception {
      new FontSubsetter().subsetFontWithTables(getFontFile(), getReverseMapping(), getGlyphIds(), b, new TableBuilder(), compactSubsetFlag);
   }

   @Override
   public final void writeFontAlt(DataStream b) throws Exception {
      new FontSubsetter().subsetFontWithTables(getFontFile(), getReverseMapping(), getGlyphIds(), b, new FontFileWriter(), compactSubsetFlag);
   }

   @Override
   public final void writePostScript(DataStream b) throws Exception {
      new FontSubsetter().subsetFontTo(getFontFile(), getReverseMapping(), getGlyphIds(), b);
   }

   @Override
   public final FloatArrayMap<GlyphData> parseGlyphs(TextPrinter printer) throws Exception {
      return new FontSubsetter().computeGlyphs(getFontFile(), getGlyphIds(), getFontFile().getSize());
   }

   // Glyphs are renumbered sequentially in the order they are first used.
   @Override
   protected final int mapGlyphIndex(int i) {
      // The count is read before getMappedGlyph inserts the new entry. So notdef, registered in
      // the constructor, gets 0, the next new glyph (say 37) gets 1, and a later glyph 5 gets 2.
      return getGlyphIds().getCount();
   }

   @Override
   public final boolean isFullFont() {
      return false;
   }
}
