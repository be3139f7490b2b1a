/*
 * Base for byte-to-string decoders, with a factory that maps a platform ID and an encoding ID to a
 * decoder.
 */
package tika.words.internal;

abstract class TextDecoder {
   public abstract String decode(byte[] stringBytes);

   // Returns null for unsupported platform/encoding combinations
   public static TextDecoder createDecoder(int platformID, int encodingID) {
      TextDecoder result;

      // Platform 0 uses the default charset for any encoding ID. Platform 1 uses
      // windowsCharset(1252) for encoding IDs 0 to 3 and 25. Platform 3 uses the default charset
      // for IDs 0, 1 and 10, and GB2312 for ID 3.
      if (platformID == 0) {
         result = new SingleByteDecoder(Charsets.defaultCharset());
      } else if (platformID == 1 && (
         encodingID == 0 || encodingID == 1 || encodingID == 2 ||
         encodingID == 3 || encodingID == 25)) {
         result = new SingleByteDecoder(Charsets.windowsCharset(1252));
      } else if (platformID == 3 && (encodingID == 1 || encodingID == 10 || encodingID == 0)) {
         result = new SingleByteDecoder(Charsets.defaultCharset());
      } else if (platformID == 3 && encodingID == 3) {
         result = new Gb2312Decoder();
      } else
          result = null;
      return result;
   }
}
