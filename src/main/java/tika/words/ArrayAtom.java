/*
 * Holds a table of fixed-size binary entries in a record body: a 16-bit row count, a second copy
 * of that count and a 16-bit entry size, followed by rowCount * entrySize data bytes. Each typed
 * constructor sizes the table through the private constructor and then writes its array into data
 * with a StreamWriter. The matching read method parses data back into typed objects once readBody
 * has loaded it. Path values in several entry kinds share a sign-bit marking scheme handled by
 * encodePathValue and decodePathValue.
 */
package tika.words;

class ArrayAtom extends EscherAtomBase {
   /**
    * Number of entries; read as an unsigned 16-bit field, so 0..65535, and written back through a
    * short cast.
    */
   private int rowCount;
   /**
    * Second copy of the row count, set equal to rowCount on construction and kept as read; no code
    * here compares it with rowCount.
    */
   private int rowCountCopy;
   /**
    * Bytes per entry; the 0xFFF0 marker is turned into 4 when read.
    */
   private int entrySize;
   private byte[] data;

   /**
    * Empty shell for parsing: fields keep their defaults until readBody runs, so the typed readers
    * return null (or an empty array from readQuadPaths) before then.
    */
   ArrayAtom(int atomType, int size) {
      super(atomType, size);
   }

   /**
    * Shared sizing step for the typed constructors, e.g. 3 entries of 8 bytes give a base size of
    * 6 + 24 = 30, and data is allocated to exactly the 24 table bytes for the caller to fill.
    */
   private ArrayAtom(int atomType, int rowCount, int entrySize) {
      // 6 header bytes: three 16-bit fields (row count, row count copy, entry size)
      super(atomType, 6 + rowCount * entrySize);
      this.rowCount = rowCount;
      this.rowCountCopy = rowCount;
      this.entrySize = entrySize;
      this.data = new byte[this.entrySize * this.rowCount];
   }

   /**
    * Each entry is 8 bytes: the binding colour packed into a 32-bit ARGB int, then the index;
    * readBindings reverses this.
    */
   ArrayAtom(int atomType, BindingPair[] values) throws Exception {
      this(atomType, values.length, 8);
      tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

      try {
         tika.words.internal.StreamWriter writer = new tika.words.internal.StreamWriter(buffer);

         for(int i = 0; i < values.length; ++i) {
            writer.writeInt32(ColorPalette.packArgb(values[i].binding));
            writer.writeInt32(values[i].index);
         }
      } finally {
         // Closing in finally releases the buffer even when a write throws.
         buffer.close();
      }

   }

   /**
    * 12-byte entries holding offset, size and count as 32-bit ints, in the order readTripleEntries
    * reads them.
    */
   ArrayAtom(int atomType, DiffCounts[] colorEntries) throws Exception {
      this(atomType, colorEntries.length, 12);
      tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

      try {
         tika.words.internal.StreamWriter writer = new tika.words.internal.StreamWriter(buffer);

         for(int i = 0; i < colorEntries.length; ++i) {
            writer.writeInt32(colorEntries[i].offset);
            writer.writeInt32(colorEntries[i].size);
            writer.writeInt32(colorEntries[i].count);
         }
      } finally {
         buffer.close();
      }

   }

   /**
    * 8-byte entries holding both coordinates through encodePathValue, so marked values in 0..127
    * carry the sign bit; readShapePoints decodes this 8-byte form.
    */
   ArrayAtom(int atomType, Point2[] values) throws Exception {
      this(atomType, values.length, 8);
      tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

      try {
         tika.words.internal.StreamWriter writer = new tika.words.internal.StreamWriter(buffer);

         for(int i = 0; i < values.length; ++i) {
            writer.writeInt32(encodePathValue(values[i].getX()));
            writer.writeInt32(encodePathValue(values[i].getY()));
         }
      } finally {
         buffer.close();
      }

   }

   /**
    * 8-byte entries: size and flag bits as one byte each, then offset, length and index as 16-bit
    * fields; the casts keep only the low bits, e.g. size 300 is stored as 44.
    */
   ArrayAtom(int atomType, BitFlags[] values) throws Exception {
      this(atomType, values.length, 8);
      tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

      try {
         tika.words.internal.StreamWriter writer = new tika.words.internal.StreamWriter(buffer);

         for(int i = 0; i < values.length; ++i) {
            writer.writeByte((byte)values[i].size);
            writer.writeByte((byte)values[i].flagBits);
            writer.writeInt16((short)values[i].offset);
            writer.writeInt16((short)values[i].length);
            writer.writeInt16((short)values[i].index);
         }
      } finally {
         buffer.close();
      }

   }

   /**
    * 36-byte entries of nine 32-bit ints: the flag bitmask, both indents, then the six rule values
    * in the order readShapeRecords expects.
    */
   ArrayAtom(int atomType, PropertyFlags2[] records) throws Exception {
      this(atomType, records.length, 36);
      tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

      try {
         tika.words.internal.StreamWriter writer = new tika.words.internal.StreamWriter(buffer);

         for(int i = 0; i < records.length; ++i) {
            writer.writeInt32(records[i].toBitmask());
            writer.writeInt32(records[i].leftIndent.decode());
            writer.writeInt32(records[i].rightIndent.decode());
            writer.writeInt32(records[i].shadingRule.getValue());
            writer.writeInt32(records[i].tabRule.getValue());
            writer.writeInt32(records[i].frameRule.getValue());
            writer.writeInt32(records[i].numberRule.getValue());
            writer.writeInt32(records[i].bulletRule.getValue());
            writer.writeInt32(records[i].listRule.getValue());
         }
      } finally {
         buffer.close();
      }

   }

   /**
    * 16-byte entries storing the four margins in top, left, bottom, right order, each through
    * encodePathValue.
    */
   ArrayAtom(int atomType, PaddingSet[] records) throws Exception {
      this(atomType, records.length, 16);
      tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

      try {
         tika.words.internal.StreamWriter writer = new tika.words.internal.StreamWriter(buffer);

         for(int i = 0; i < records.length; ++i) {
            PaddingSet quad = records[i];
            writer.writeInt32(encodePathValue(quad.topMargin));
            writer.writeInt32(encodePathValue(quad.leftMargin));
            writer.writeInt32(encodePathValue(quad.bottomMargin));
            writer.writeInt32(encodePathValue(quad.rightMargin));
         }
      } finally {
         buffer.close();
      }

   }

   /**
    * Plain 4-byte ints, one per entry.
    */
   ArrayAtom(int atomType, int[] values) throws Exception {
      this(atomType, values.length, 4);
      tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

      try {
         tika.words.internal.StreamWriter writer = new tika.words.internal.StreamWriter(buffer);

         for(int i = 0; i < values.length; ++i) {
            writer.writeInt32(values[i]);
         }
      } finally {
         buffer.close();
      }

   }

   /**
    * 2-byte entries holding each command's numeric code from NodeUtils, read back by
    * readPalettePoints.
    */
   ArrayAtom(int atomType, PathCommand[] commands) throws Exception {
      this(atomType, commands.length, 2);
      tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

      try {
         tika.words.internal.StreamWriter writer = new tika.words.internal.StreamWriter(buffer);

         for(int i = 0; i < commands.length; ++i) {
            writer.writeUInt16((short)NodeUtils.pathCommandToCode(commands[i]));
         }
      } finally {
         buffer.close();
      }

   }

   @Override
   final void readBody(tika.words.internal.StreamReader reader) throws Exception {
      // A zero-length body leaves rowCount 0 and data null, so the typed readers then return null,
      // or an empty array for readQuadPaths.
      if (this.getLength() != 0) {
         // Masking with 0xffff reads each field as unsigned, so a stored 0xFFFF gives 65535 rather
         // than -1.
         this.rowCount = reader.readInt16() & 0xffff;
         this.rowCountCopy = reader.readInt16() & 0xffff;
         this.entrySize = reader.readInt16() & 0xffff;
         // 0xFFF0 marks the short (4-byte) entry form
         if (this.entrySize == 65520) {
            this.entrySize = 4;
         }

         // Computed as long so count times size cannot overflow int; e.g. 65535 rows of 65535
         // bytes is 4,294,836,225, which the check below rejects before any bytes are read.
         long dataSize = (long)this.rowCount * this.entrySize;
         if (dataSize > this.getLength()) {
            throw new IllegalStateException("Array size exceeds record length.");
         }

         this.data = reader.readBytes((int)dataSize);
      }

   }

   @Override
   final void writeBody(tika.words.internal.StreamWriter writer) throws Exception {
      // Header fields go out in the same order readBody reads them, followed by the raw table
      // bytes.
      writer.writeInt16((short)this.rowCount);
      writer.writeInt16((short)this.rowCountCopy);
      writer.writeInt16((short)this.entrySize);
      writer.writeBytes(this.data);
   }

   /**
    * Decodes the 8-byte entries written by the BindingPair constructor, unpacking the colour int;
    * returns null rather than an empty array when there are no rows.
    */
   final BindingPair[] readBindings() throws Exception {
      if (this.rowCount == 0) {
         return null;
      } else {
         tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

         try {
            tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(buffer);
            BindingPair[] result = new BindingPair[this.rowCount];

            for(int i = 0; i < result.length; ++i) {
               BindingPair value;
               (value = new BindingPair()).binding = ColorPalette.unpackColor(reader.readInt32());
               value.index = reader.readInt32();
               result[i] = value;
            }

            return result;
         } finally {
            buffer.close();
         }
      }
   }

   /**
    * Reads 12-byte offset, size and count entries; null when there are no rows.
    */
   final DiffCounts[] readTripleEntries() throws Exception {
      if (this.rowCount == 0) {
         return null;
      } else {
         tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

         try {
            tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(buffer);
            DiffCounts[] result = new DiffCounts[this.rowCount];

            for(int i = 0; i < result.length; ++i) {
               DiffCounts value;
               (value = new DiffCounts()).offset = reader.readInt32();
               value.size = reader.readInt32();
               value.count = reader.readInt32();
               result[i] = value;
            }

            return result;
         } finally {
            buffer.close();
         }
      }
   }

   /**
    * Chooses the layout by entrySize: 4-byte entries, including the 0xFFF0 form, hold two unsigned
    * 16-bit coordinates, so a stored 0xFFFF reads as 65535; 8-byte entries hold two 32-bit values
    * passed through decodePathValue; any other size throws.
    */
   final Point2[] readShapePoints() throws Exception {
      if (this.rowCount == 0) {
         return null;
      } else {
         tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

         try {
            tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(buffer);
            Point2[] result = new Point2[this.rowCount];
            int v1;
            int v2;
            switch(this.entrySize) {
            case 4:
               for(int i = 0; i < result.length; ++i) {
                  v1 = reader.readInt16() & 0xffff;
                  v2 = reader.readInt16() & 0xffff;
                  result[i] = new Point2(v1, v2);
               }

               return result;
            case 8:
               for(int i = 0; i < result.length; ++i) {
                  v1 = reader.readInt32();
                  v2 = reader.readInt32();
                  result[i] = new Point2(decodePathValue(v1), decodePathValue(v2));
               }

               return result;
            default:
               throw new IllegalStateException("Unknown format for shape path.");
            }
         } finally {
            buffer.close();
         }
      }
   }

   /**
    * Rebuilds each 36-byte record from the bitmask in its first int: bits 13, 5, 4, 3, 2, 1 and 0
    * give the style booleans, so 0x2021 sets keepTogether, bold and hidden. Both indents are read
    * with the flag true and keep only their value, while each rule takes its flag from its own
    * bit: shading 2048, tab 4096, frame 128, number 256, bullet 512, list 1024.
    */
   final PropertyFlags2[] readShapeRecords() throws Exception {
      if (this.rowCount == 0) {
         return null;
      } else {
         tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

         try {
            tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(buffer);
            PropertyFlags2[] result = new PropertyFlags2[this.rowCount];

            for(int i = 0; i < result.length; ++i) {
               PropertyFlags2 record = new PropertyFlags2();
               int v1 = reader.readInt32();
               record.keepTogether = (v1 & 8192) != 0;
               record.bold = (v1 & 32) != 0;
               record.italic = (v1 & 16) != 0;
               record.underline = (v1 & 8) != 0;
               record.strike = (v1 & 4) != 0;
               record.smallCaps = (v1 & 2) != 0;
               record.hidden = (v1 & 1) != 0;
               record.leftIndent = new PackedNumber(readPathValue(reader, true).getValue());
               record.rightIndent = new PackedNumber(readPathValue(reader, true).getValue());
               record.shadingRule = readPathValue(reader, (v1 & 2048) != 0);
               record.tabRule = readPathValue(reader, (v1 & 4096) != 0);
               record.frameRule = readPathValue(reader, (v1 & 128) != 0);
               record.numberRule = readPathValue(reader, (v1 & 256) != 0);
               record.bulletRule = readPathValue(reader, (v1 & 512) != 0);
               record.listRule = readPathValue(reader, (v1 & 1024) != 0);
               result[i] = record;
            }

            return result;
         } finally {
            buffer.close();
         }
      }
   }

   /**
    * Reads one 32-bit value and attaches the caller's flag unchanged, without the sign-bit
    * decoding that decodePathValue applies.
    */
   private static FlaggedValue2 readPathValue(tika.words.internal.StreamReader reader, boolean flag) throws Exception {
      int value = reader.readInt32();
      return new FlaggedValue2(value, flag);
   }

   /**
    * Unlike the other readers this tests entrySize rather than rowCount and returns an empty array
    * instead of null; each entry is four 32-bit values passed through decodePathValue.
    */
   final PaddingSet[] readQuadPaths() throws Exception {
      if (this.entrySize == 0) {
         return new PaddingSet[0];
      } else {
         tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

         try {
            PaddingSet[] result = new PaddingSet[this.rowCount];

            for(int i = 0; i < this.rowCount; ++i) {
               tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(buffer);
               PaddingSet value;
               (value = new PaddingSet()).topMargin = decodePathValue(reader.readInt32());
               value.leftMargin = decodePathValue(reader.readInt32());
               value.bottomMargin = decodePathValue(reader.readInt32());
               value.rightMargin = decodePathValue(reader.readInt32());
               result[i] = value;
            }

            return result;
         } finally {
            buffer.close();
         }
      }
   }

   // Marked values in 0..127 are stored with the sign bit set
   static int encodePathValue(FlaggedValue2 v) {
      int value = v.getValue();
      // E.g. marked 5 becomes 0x80000005, while marked 200 or unmarked 5 is stored unchanged, so a
      // marked value outside 0..127 comes back unmarked from decodePathValue.
      if (v.isMarked() && isSmallValue(value)) {
         value = Integer.MIN_VALUE | value;
      }

      return value;
   }

   /**
    * Reverses encodePathValue: the mark is restored only if the sign bit is set and the remaining
    * bits fall in 0..127. E.g. 0x80000005 gives marked 5, while 0x80000200 leaves 512 after
    * masking and is returned whole, unmarked and negative.
    */
   static FlaggedValue2 decodePathValue(int value) {
      if ((value & Integer.MIN_VALUE) != 0) {
         int pendingValue = value & 2147483647;
         if (isSmallValue(pendingValue)) {
            return new FlaggedValue2(pendingValue, true);
         }
      }

      return new FlaggedValue2(value, false);
   }

   /**
    * Inclusive range 0..127, shared by encoding and decoding so both sides agree on which values
    * carry the mark.
    */
   private static boolean isSmallValue(int value) {
      return value >= 0 && value <= 127;
   }

   /**
    * Reads the 8-byte entries written by the BitFlags constructor, masking the two bytes to 0..255
    * and reading the other three fields with readUInt16; null when there are no rows.
    */
   final BitFlags[] readColorEntries() throws Exception {
      if (this.rowCount == 0) {
         return null;
      } else {
         tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

         try {
            tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(buffer);
            BitFlags[] result = new BitFlags[this.rowCount];

            for(int i = 0; i < result.length; ++i) {
               BitFlags value;
               (value = new BitFlags()).size = reader.readByte() & 255;
               value.flagBits = reader.readByte() & 255;
               value.offset = reader.readUInt16();
               value.length = reader.readUInt16();
               value.index = reader.readUInt16();
               result[i] = value;
            }

            return result;
         } finally {
            buffer.close();
         }
      }
   }

   /**
    * Maps each unsigned 16-bit code back to a PathCommand through NodeUtils; null when there are
    * no rows.
    */
   final PathCommand[] readPalettePoints() throws Exception {
      if (this.rowCount == 0) {
         return null;
      } else {
         tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

         try {
            tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(buffer);
            PathCommand[] result = new PathCommand[this.rowCount];

            for(int i = 0; i < result.length; ++i) {
               result[i] = NodeUtils.pathCommandFromCode(reader.readInt16() & 0xffff);
            }

            return result;
         } finally {
            buffer.close();
         }
      }
   }

   /**
    * Reads one 32-bit int per entry; null when there are no rows.
    */
   final int[] readInts() throws Exception {
      if (this.rowCount == 0) {
         return null;
      } else {
         tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2(this.data);

         try {
            tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(buffer);
            int[] result = new int[this.rowCount];

            for(int i = 0; i < result.length; ++i) {
               result[i] = reader.readInt32();
            }

            return result;
         } finally {
            buffer.close();
         }
      }
   }
}
