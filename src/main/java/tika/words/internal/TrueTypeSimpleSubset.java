/*
 * TrueType subset that keeps original glyph indices and writes only the glyphs recorded in
 * glyphIds. Both write methods pass the set of used indices to FontSubsetter.writeSubsetTo
 * together with the constructor flag. They differ only in the ByteStore used: TableBuilder or
 * FontFileWriter. PostScript output throws, and glyph parsing only reports a message and returns
 * an empty map.
 */
package tika.words.internal;

public final class TrueTypeSimpleSubset extends FontSubset {
   private boolean simpleSubsetFlag;

   public TrueTypeSimpleSubset(FontInfo fontFile, boolean log_warnings) {
      super(fontFile);
      // Stored and forwarded unchanged as the last argument of writeSubsetTo.
      simpleSubsetFlag = log_warnings;
      initGlyphMapping();
   }

   @Override
   public final void writeFont(DataStream b) throws Exception {
      writeSubset(b, new TableBuilder());
   }

   @Override
   public final void writeFontAlt(DataStream b) throws Exception {
      writeSubset(b, new FontFileWriter());
   }

   @Override
   public final void writePostScript(DataStream b) {
      throw new UnsupportedOperationException("True Type simple subset is not supported in PostScript use True Type Compact subset instead.");
   }

   private void writeSubset(DataStream b, ByteStore byteStore) throws Exception {
      // Builds the set of used original glyph indices, each key mapped to itself, as writeSubsetTo
      // expects.
      SparseArray<Integer> sparseArray = new SparseArray<>();
      for (int i = 0; i < getGlyphIds().getCount(); i++) {
         int keyAt = getGlyphIds().keyAt(i);
         sparseArray.set(keyAt, keyAt);
      }
      new FontSubsetter().writeSubsetTo(getFontFile(), sparseArray, b, byteStore, simpleSubsetFlag);
   }

   @Override
   public final FloatArrayMap<GlyphData> parseGlyphs(TextPrinter printer) {
      reportUnsupported(printer, 0, "Parsing glyph data for simple font subset is not supported.");
      return new FloatArrayMap<>();
   }

   @Override
   protected final int mapGlyphIndex(int i) {
      // Identity mapping, so each glyph keeps its original index in glyphIds and in the set passed
      // to writeSubsetTo.
      return i;
   }

   @Override
   public final boolean isFullFont() {
      return false;
   }
}
