/*
 * Wraps a byte array, or a slice of one, as a package part. Every constructor funnels into the
 * five-argument one, which keeps the array reference, offset and length. openContent passes those
 * three values to a new ByteBuffer2 each time it is called.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;

final class ByteArrayPart extends PackagePart {
   ByteArrayPart(String name, String contentType, byte[] content) {
      this((Encodings)null, name, contentType, content, 0, content.length);
   }

   ByteArrayPart(String name, String contentType, ByteBuffer2 out) throws Exception {
      this((Encodings)null, name, contentType, out);
   }

   ByteArrayPart(String name, String contentType, byte[] source, int offset, int count) {
      this((Encodings)null, name, contentType, source, offset, count);
   }

   ByteArrayPart(Encodings encodings, String id, String contentType, ByteBuffer2 out) throws Exception {
      // Uses the buffer's backing array from offset 0 up to the buffer's length, so only the first
      // length() bytes form the part's content.
      this(encodings, id, contentType, out.getBuffer(), 0, out.length());
   }

   /**
    * count is narrowed by a plain int cast, so a value above Integer.MAX_VALUE wraps. The array
    * itself is kept by reference.
    */
   ByteArrayPart(Encodings encodings, String name, String contentType, byte[] source, int offset, long count) {
      super(encodings, name, contentType);
      this.bytes = source;
      this.offset = offset;
      this.length = (int)count;
   }

   @Override
   final ByteBuffer2 openContent() throws Exception {
      return new ByteBuffer2(this.bytes, this.offset, this.length, false, true);
   }

   private byte[] bytes;
   private int offset;
   private int length;
}
