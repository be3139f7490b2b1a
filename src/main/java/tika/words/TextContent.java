/*
 * Resource entry whose content is a string, encoded on each open into a new in-memory buffer
 * through the entry's loader.
 */
package tika.words;

final class TextContent extends ResourceEntry {
   private String text;

   TextContent(tika.words.internal.TextEncoding encoding, String partName, String contentType, String text) {
      super(encoding, partName, contentType);
      this.text = text;
   }

   @Override
   final tika.words.internal.ByteBuffer2 open() throws Exception {
      tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2();
      tika.words.internal.EncodingWriter writer = new tika.words.internal.EncodingWriter(buffer, this.getLoader());
      writer.write(this.text);
      writer.flush();
      // Rewinds after writing so the caller reads from the first byte instead of the end.
      buffer.setPosition(0L);
      return buffer;
   }
}
