/*
 * Decodes bytes as GB2312, first shrinking input whose even-indexed bytes are all zero down to its
 * odd-indexed bytes.
 */
package tika.words.internal;

final class Gb2312Decoder extends TextDecoder {
   @Override
   public final String decode(byte[] code) {
      // For {0, a, 0, b} the charset sees {a, b}. An empty array passes the check and becomes an
      // empty array.
      byte[] small = isPaddedUtf16(code)
                         ? extractOddBytes(code)
                         : code;

      String charsetName = "gb2312";
      Charsets charset = Charsets.forName(charsetName);
      return charset.decode(small);
   }

   // True when every even-indexed byte is zero, i.e. each byte is padded to two
   private static boolean isPaddedUtf16(byte[] code) {
      // An odd length cannot be split into pairs, so such input reaches the charset unchanged.
      if ((code.length % 2) == 1) {
         return false;
      } else {
         for(int i = 0; i < code.length; ++i) {
            if ((i % 2) == 0 && code[i] != 0) {
               return false;
            }
         }

         return true;
      }
   }

   private static byte[] extractOddBytes(byte[] code) {
      // Byte i of the result is byte 2i+1 of the input. Halving is exact because only even lengths
      // get here.
      byte[] small = new byte[(code.length / 2)];

      for(int i = 0; i < small.length; ++i) {
         small[i] = code[(i << 1) + 1];
      }

      return small;
   }
}
