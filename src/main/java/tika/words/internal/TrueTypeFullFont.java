/*
 * Embeds a whole TrueType font rather than a subset. The constructor registers every glyph in the
 * char map's glyph list under its own index and records every code-to-glyph pair from the glyph
 * map. writeFont writes through FontSubsetter for scalable fonts and otherwise copies the source
 * stream byte for byte. writeFontAlt rebuilds the font table by table with SfntReader and
 * FontFileWriter. For scalable fonts it first buffers the FontSubsetter output and re-reads it.
 * PostScript output throws, and glyph parsing only reports a message.
 */
package tika.words.internal;

import java.util.Iterator;
import java.util.Map;

public final class TrueTypeFullFont extends FontSubset {
   public TrueTypeFullFont(FontInfo fontFile) {
      super(fontFile);
      indexGlyphs();
   }

   private void indexGlyphs() {
      for (Glyph3 glyph : getFontFile().getCharMap().getGlyphList().glyphs()) {
         getMappedGlyph(glyph.getGlyphIndex());
      }
      FloatArrayMap.ValueIterator<Glyph3> it = getFontFile().getCharMap().getGlyphMap().entries();
      while (it.moveNext()) {
         // putMapping keeps the first glyph stored for a code, so repeated codes do not overwrite
         // earlier entries.
         putMapping(it.getKey(), it.getValue().getGlyphIndex());
      }
   }

   @Override
   protected final int mapGlyphIndex(int i) {
      return i;
   }

   @Override
   public final boolean isFullFont() {
      return true;
   }

   @Override
   public final void writeFont(DataStream b) throws Exception {
      if (getFontFile().isScalable()) {
         new FontSubsetter().writeFontTo(getFontFile(), b);
         return;
      }
      DataStream openStream = getFontFile().getSource().openStream();
      try {
         CollectionUtil.copyStream(openStream, b);
      } finally {
         // The stream is closed only when openStream returned one; copying a null stream is left
         // to copyStream.
         if (openStream != null) {
            openStream.close();
         }
      }
   }

   @Override
   public final void writeFontAlt(DataStream b) throws Exception {
      if (getFontFile().isScalable()) {
         ByteBuffer2 bytePacket = new ByteBuffer2();
         try {
            new FontSubsetter().writeFontTo(getFontFile(), bytePacket);
            // Rewinds the buffer so SfntReader reads what was just written from its first byte.
            bytePacket.seek(0L);
            rewriteFont(bytePacket, b);
         } finally {
            bytePacket.close();
         }
      } else {
         DataStream openStream = getFontFile().getSource().openStream();
         try {
            rewriteFont(openStream, b);
         } finally {
            if (openStream != null) {
               openStream.close();
            }
         }
      }
   }

   private static void rewriteFont(DataStream b, DataStream b2) throws Exception {
      SfntReader reader = new SfntReader(b);
      // Tables are read only after validate has checked the source.
      reader.validate();
      // The writer is sized from the source's table directory, then each table is copied under its
      // own tag.
      FontFileWriter fontFileWriter = new FontFileWriter(reader.getOffsetTable().tables);
      Iterator iterator = reader.getTables().iterator();
      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();
         String str = (String) entry.getKey();
         fontFileWriter.storeBytes(str, reader.readTable(str));
      }
      fontFileWriter.writeTo(b2);
   }

   @Override
   public final void writePostScript(DataStream b) {
      // Always throws; callers needing PostScript must use TrueTypeCompactSubset.
      throw new UnsupportedOperationException("True Type simple subset is not supported in PostScript use True Type Compact subset instead.");
   }

   @Override
   public final FloatArrayMap<GlyphData> parseGlyphs(TextPrinter printer) {
      reportUnsupported(printer, 0, "Parsing glyph data of full font is not supported.");
      return new FloatArrayMap<>();
   }
}
