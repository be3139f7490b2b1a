/*
 * Encodes bytes from an InputSource as quoted-printable or Base64 text written to a
 * BufferedWriter2. Quoted-printable builds each output line in a small char buffer. For each byte
 * it looks one byte ahead and decides whether to copy it, escape it as '=' plus two hex digits, or
 * end the line first with a soft break. Base64 turns each full 57-byte chunk into one line and
 * carries leftover bytes into the next read. Both methods read into the same byte buffer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.BufferedWriter2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class MimeEncoder {
   private BufferedWriter2 output;
   private byte[] byteBuffer;
   private char[] charBuffer;
   private int charCount;

   MimeEncoder(BufferedWriter2 output) {
      this.output = output;
      // Reads are capped at 4096 bytes; the extra room lets Base64 keep up to 56 carried-over
      // bytes at the front and still read 4096 after them.
      this.byteBuffer = new byte[4152];
      // Holds at most one output line before it is written.
      this.charBuffer = new char[78];
   }

   // Lines are kept within 76 characters; a trailing '=' marks a soft line break.
   final void encodeQuotedPrintable(InputSource input) throws Exception {
      int read;
      // Empty input writes nothing at all.
      if ((read = input.read(this.byteBuffer, 0, 4096)) == 0) {
         return;
      } else {
         this.charCount = 0;
         boolean moreInput = true;
         // current trails the read position by one, so each byte is encoded knowing the byte after
         // it.
         int index = 1;
         byte current = this.byteBuffer[0];

         while(true) {
            while(index < read) {
               byte next = this.byteBuffer[index];
               int remaining = 76 - this.charCount;
               // Printable ASCII other than '=' (61) is copied; near the line end a soft break
               // comes first unless the next byte is CR.
               if ((current & 255) > 32 && current != 61 && (current & 255) < 127) {
                  if (remaining <= 1 && (next & 255) != 13) {
                     this.writeSoftBreak();
                  }

                  this.writeChar(current);
               } else if ((current & 255) == 13) {
                  if (remaining < 0) {
                     this.writeSoftBreak();
                  }

                  this.writeChar(current);
               } else if ((current & 255) == 10) {
                  // A line feed is written with write rather than writeLine, so the input's own
                  // line ending closes the line.
                  this.writeChar(current);
                  this.flush();
               } else if ((current & 255) != 32 && (current & 255) != 9) {
                  if (remaining >= 3 && (remaining != 3 || (next & 255) == 13)) {
                     this.writeEscaped(current);
                  } else {
                     this.writeSoftBreak();
                     this.writeEscaped(current);
                  }
               } else if ((next & 255) == 13) {
                  if (remaining < 3) {
                     this.writeSoftBreak();
                  }

                  this.writeEscaped(current);
               } else {
                  // A plain space or tab is copied; with 2 left it still fits before the '=', and
                  // with 1 left the break comes first.
                  switch(remaining) {
                  case 1:
                     this.writeSoftBreak();
                     this.writeChar(current);
                     break;
                  case 2:
                     this.writeChar(current);
                     this.writeSoftBreak();
                     break;
                  default:
                     this.writeChar(current);
                  }
               }

               current = next;
               ++index;
            }

            if (!moreInput) {
               if (this.charCount != 0) {
                  this.flushBuffer();
               }

               return;
            }

            index = 0;
            // at end of input a carriage return is fed in so the last byte gets processed
            if ((read = input.read(this.byteBuffer, 0, 4096)) == 0) {
               // The injected CR serves only as lookahead and is never encoded; after the loop,
               // moreInput false writes any partial line and stops.
               read = 1;
               moreInput = false;
               this.byteBuffer[0] = 13;
            }
         }
      }
   }

   private void writeChar(byte value) {
      this.charBuffer[this.charCount++] = (char)(value & 255);
   }

   private void writeEscaped(byte value) {
      this.charBuffer[this.charCount++] = '=';
      char[] hex = StringUtil2.toHexChars(value);
      this.charBuffer[this.charCount++] = hex[0];
      this.charBuffer[this.charCount++] = hex[1];
   }

   private void flush() throws Exception {
      this.output.write(this.charBuffer, 0, this.charCount);
      this.charCount = 0;
   }

   private void flushBuffer() throws Exception {
      this.output.writeLine(this.charBuffer, 0, this.charCount);
      this.charCount = 0;
   }

   private void writeSoftBreak() throws Exception {
      this.charBuffer[this.charCount++] = '=';
      this.flushBuffer();
   }

   // Writes one encoded line per 57 input bytes; leftover bytes are carried over to the next read.
   final void encodeBase64(InputSource input) throws Exception {
      int pending = 0;

      while(true) {
         // New bytes are placed after the pending ones, so a chunk split across reads stays in
         // order.
         int total = input.read(this.byteBuffer, pending, 4096);
         if (total == 0) {
            if (pending > 0) {
               // Only this final line can cover fewer than 57 bytes.
               String lastLine = NodeUtils.toBase64(this.byteBuffer, 0, pending);
               this.output.writeLine(lastLine);
            }

            return;
         }

         total += pending;
         // For example, 4096 new bytes plus 10 pending gives 4106, so 72 lines use 4104 bytes and
         // 2 bytes move to the front.
         int lineCount = total / 57;
         if (lineCount != 0) {
            int offset = 0;
            int linesLeft = lineCount;

            while(true) {
               --linesLeft;
               if (linesLeft < 0) {
                  pending = total - offset;
                  ArrayUtil.copy(this.byteBuffer, offset, this.byteBuffer, 0, pending);
                  break;
               }

               String line = NodeUtils.toBase64(this.byteBuffer, offset, 57);
               this.output.writeLine(line);
               offset += 57;
            }
         } else {
            pending = total;
         }
      }
   }
}
