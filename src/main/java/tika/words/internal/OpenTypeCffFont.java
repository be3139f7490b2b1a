/*
 * Font subset for OpenType fonts with CFF outlines that keeps original glyph indices. writeFont
 * and writeFontAlt differ only in the ByteStore given to FontSubsetter: TableBuilder or
 * FontFileWriter. writePostScript wraps the writeFont output in a hex-encoded PostScript block
 * preceded by its byte length. Glyph parsing is not available: it reports a message through the
 * printer and returns an empty map.
 */
package tika.words.internal;

public final class OpenTypeCffFont extends FontSubset {
   public OpenTypeCffFont(FontInfo fontFile, boolean compressed) {
      super(fontFile);
      // The identity mapGlyphIndex does not read cffSubsetFlag, so assigning the flag after
      // initGlyphMapping is harmless.
      initGlyphMapping();
      cffSubsetFlag = compressed;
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
   public final void writePostScript(DataStream b) throws Exception {
      // Spaces are removed from the font key to form the PostScript resource name.
      String fontName = getFontFile().getKey().replace(" ", "");
      EncodingWriter encodingWriter = new EncodingWriter(b);
      encodingWriter.writeLine("/FontSetInit /ProcSet findresource begin");
      ByteBuffer2 bytePacket = new ByteBuffer2();
      byte[] byteArray;
      try {
         // The font is buffered first because its byte length is written before the data. The
         // StartData line is part of that buffer and counts toward the length.
         EncodingWriter encodingWriter2 = new EncodingWriter(bytePacket);
         encodingWriter2.writeLine("StartData");
         encodingWriter2.flush();
         writeFont(bytePacket);
         byteArray = bytePacket.toByteArray();
      } finally {
         bytePacket.close();
      }
      encodingWriter.writeFormatted("/{0} {1}", fontName, byteArray.length);
      encodingWriter.writeLine("currentfile /ASCIIHexDecode filter cvx exec");
      encodingWriter.writeLine(toHexAscii(byteArray));
      encodingWriter.writeLine(">");
      encodingWriter.flush();
   }

   private static String toHexAscii(byte[] bytes) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < bytes.length; i++) {
         // Breaks lines every 36 bytes, which is 72 hex characters. For example, 40 bytes give 72
         // characters, CRLF, then 8 characters.
         if (i > 0 && i % 36 == 0) {
            sb.append("\r\n");
         }
         // Masking with 255 prints a byte as unsigned, so -1 becomes "ff".
         CollectionUtil.appendFormatted(sb, "{0:x2}", bytes[i] & 255);
      }
      return sb.toString();
   }

   private void writeSubset(DataStream b, ByteStore byteStore) throws Exception {
      // Builds the set of used original glyph indices, each key mapped to itself, for the CFF
      // subsetter.
      SparseArray<Integer> sparseArray = new SparseArray<>();
      for (int i = 0; i < getGlyphIds().getCount(); i++) {
         int keyAt = getGlyphIds().keyAt(i);
         sparseArray.set(keyAt, keyAt);
      }
      new FontSubsetter().writeCffSubset(getFontFile(), sparseArray, b, cffSubsetFlag, byteStore);
   }

   @Override
   public final FloatArrayMap<GlyphData> parseGlyphs(TextPrinter printer) {
      reportUnsupported(printer, 0, "Parsing glyph data of OpenType(CFF) font is not supported.");
      return new FloatArrayMap<>();
   }

   @Override
   protected final int mapGlyphIndex(int i) {
      return i;
   }

   @Override
   public final boolean isFullFont() {
      return false;
   }

   private boolean cffSubsetFlag;
}
