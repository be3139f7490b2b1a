/*
 * Builds a 24-byte signature array and sets one bit in it for a charset, choosing the bit by the
 * charset's code page position in a fixed table.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.CharsetUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class FontSignature {
   FontSignature(byte[] signature) {
      // A null argument gets a fresh 24-byte array; an array that is passed in is kept, written in
      // place by setCharset, and returned by getData.
      this.data = signature != null ? signature : new byte[24];
   }

   final void setCharset(int value) {
      // The values -1 and 1 leave the array untouched, as does a charset whose bit comes back
      // negative.
      if (value != -1) {
         if (value != 1) {
            int charsetBit = charsetToBit(value);
            if (charsetBit >= 0) {
               this.setBitAt(16, charsetBit);
            }

         }
      }
   }

   private void setBitAt(int start, int offset) {
      // Bits count from byte 16: bit 31 gives index 19 and shift 7, and bit 2 gives index 16 and
      // shift 2.
      int index = offset / 8 + 16;
      int mask = offset % 8;
      int value = this.data[index] & 0xff;
      this.data[index] = (byte)NodeUtils.setFlag(value, (byte)(1 << mask) & 0xff, true);
   }

   final byte[] getData() {
      return this.data;
   }

   private static int charsetToBit(int charset) {
      if (charset == 2) {
         return 31;
      } else {
         // Other charsets become a code page, with 1252 as the fallback, and the table position is
         // the bit; for example, 1251 sits at position 2, and a result below zero is skipped by
         // setCharset.
         int codePage = CharsetUtil.toCodePage(charset, 1252);
         return ArrayUtil.indexOf(charsetCodes, codePage, 0, charsetCodes.length);
      }
   }

   private byte[] data;
   private static int[] charsetCodes = new int[]{1252, 1250, 1251, 1253, 1254, 1255, 1256, 1257, 1258, 0, 0, 0, 0, 0, 0, 0, 874, 932, 936, 949, 950, 1361, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 869, 866, 865, 864, 863, 862, 861, 860, 857, 855, 852, 775, 737, 708, 850, 437};
}
