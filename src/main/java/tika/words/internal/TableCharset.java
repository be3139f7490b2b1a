/*
 * Single-byte charset driven by lookup tables: a 256-entry decode table maps each byte to a char
 * or -1, and a two-level encode table maps each char back to its byte. buildEncodeTable derives
 * the encode table from the decode table, so subclasses can pass both to the constructor. The
 * decoder and encoder read the tables through the owning instance and stop at the first unmapped
 * byte or char with a one-unit error result.
 */
package tika.words.internal;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.Arrays;

public abstract class TableCharset extends Charset {
   private final int[] decodeTable;
   private final int[][] encodeTable;

   /**
    * Only instances of this same concrete class count as contained.
    */
   @Override
   public boolean contains(Charset charset) {
      return this.getClass().isInstance(charset);
   }

   @Override
   public CharsetDecoder newDecoder() {
      return new TableDecoder(this);
   }

   @Override
   public CharsetEncoder newEncoder() {
      return new TableEncoder(this);
   }

   /**
    * Example: decodeTable[0x80] = 0x20AC puts 0x80 in row 0x20 at column 0xAC; when two bytes map
    * to the same char, the higher byte wins. decodeTable needs at least 256 entries.
    */
   public static int[][] buildEncodeTable(int[] decodeTable) {
      int[][] encodeTable = new int[256][];

      for(int b = 0; b < 256; ++b) {
         int c;
         if ((c = decodeTable[b]) >= 0) {
            putMapping(encodeTable, c, b);
         }
      }

      return encodeTable;
   }

   // rows are indexed by the high byte of the char, columns by its low byte
   private static int[][] putMapping(int[][] encodeTable, int c, int b) {
      int high = c >>> 8 & 255;
      int low = c & 255;
      int[] row;
      if ((row = encodeTable[high]) != null) {
         row[low] = b;
      } else if (b >= 0) {
         int[] newRow = newRow();
         encodeTable[high] = newRow;
         newRow[low] = b;
      }

      return encodeTable;
   }

   /**
    * Unused cells hold -1, which the encoder treats as an unmappable char.
    */
   private static int[] newRow() {
      int[] row;
      Arrays.fill(row = new int[256], -1);
      return row;
   }

   protected TableCharset(String canonicalName, String[] aliases, int[] decodeTable, int[][] encodeTable) {
      super(canonicalName, aliases);
      this.decodeTable = decodeTable;
      this.encodeTable = encodeTable;
   }

   public final class TableDecoder extends CharsetDecoder {
      private TableCharset owner;

      protected TableDecoder(Charset charset) {
         super(charset, (float)1, (float)1);
         this.owner = TableCharset.this;
      }

      @Override
      protected final CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
         int[] table = owner.decodeTable;
         // Each byte decodes to exactly one char, so counting free output slots is enough to
         // detect overflow before a byte is read.
         int remaining = out.remaining();

         while(in.hasRemaining()) {
            if (remaining-- <= 0) {
               return CoderResult.OVERFLOW;
            }

            int c;
            if ((c = table[in.get() & 255]) == -1) {
               // Stepping back leaves the bad byte as the next unread one, which is the position
               // malformedForLength(1) refers to.
               in.position(in.position() - 1);
               return CoderResult.malformedForLength(1);
            }

            out.put((char)c);
         }

         return CoderResult.UNDERFLOW;
      }
   }

   public final class TableEncoder extends CharsetEncoder {
      private TableCharset owner;

      @Override
      protected final CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
         int[][] table = owner.encodeTable;
         int remaining = out.remaining();

         while(in.hasRemaining()) {
            if (remaining-- <= 0) {
               return CoderResult.OVERFLOW;
            }

            char c = in.get();
            int[] row;
            // A missing row means that no char with this high byte can be mapped.
            int b = (row = table[c >>> 8]) != null ? row[c & 255] : -1;
            if (b == -1) {
               in.position(in.position() - 1);
               return CoderResult.unmappableForLength(1);
            }

            out.put((byte)b);
         }

         return CoderResult.UNDERFLOW;
      }

      protected TableEncoder(Charset charset) {
         super(charset, (float)1, (float)1);
         this.owner = TableCharset.this;
      }
   }
}
