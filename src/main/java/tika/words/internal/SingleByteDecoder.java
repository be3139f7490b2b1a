/*
 * Decodes every byte array with the single Charsets given at construction.
 */
package tika.words.internal;

final class SingleByteDecoder extends TextDecoder {
   public SingleByteDecoder(Charsets charset) {
      this.charset = charset;
   }

   @Override
   public final String decode(byte[] buf) {
      return charset.decode(buf);
   }

   private Charsets charset;
}
