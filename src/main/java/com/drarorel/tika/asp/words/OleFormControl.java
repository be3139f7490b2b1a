/*
 * Loads a form control's properties into the inherited data store, reading either from the
 * "contents" stream of a compound file or from a reader passed in. A 32-bit flag mask is read and
 * handed to a RecordReader, and each following call gives that reader a power-of-two bit, a size
 * and a property number.
 */
package com.drarorel.tika.asp.words;

final class OleFormControl extends Forms2OleControl {
   OleFormControl(com.drarorel.tika.asp.words.internal.CompoundFile file) throws Exception {
      this(new com.drarorel.tika.asp.words.internal.BinaryReader(file.getStream("contents")));
   }
   /**
    * Loads from BinaryReader.
    */
   OleFormControl(com.drarorel.tika.asp.words.internal.BinaryReader r) throws Exception {
      super();
      // Two 16-bit values are read and discarded so that the reader reaches the flag mask.
      r.readUInt16();
      r.readUInt16();
      int flags = r.readUInt32();
      RecordReader rh = new RecordReader(r, this.data);
      rh.flags = flags;
      rh.readInt(1, 4, 31000);
      rh.readInt(2, 4, 31005);
      rh.readInt(4, 4, 31010);
      int foreColor = rh.readInt(8, 4, 31999);
      rh.readInt(16, 4, 31040);
      rh.readInt(64, 1, 31045);
      rh.readInt(128, 2, 31060);
      rh.readInt(256, 2, 31065);
      rh.readInt(1024, 2, 31070);
      // The integer read under bit 8 becomes the second argument here, and this read is also tied
      // to bit 8.
      rh.readString(8, foreColor, 31015);
      rh.readBlob(32, 8, 31025);
      // Bit 512 is not read from the stream; it is stored directly as a boolean under 31500.
      this.data.setLocal(31500, (flags & 512) != 0);
   }

   @Override
   final int readType() {
      return 10;
   }
}
