/*
 * Reads a forms container from a compound file. Stream f holds the container's own properties, a
 * class table and one property set per site, and stream o holds the data of the simpler controls
 * back to back. Each site becomes a child control chosen by its class index, and containers and
 * some control kinds load from substorages, recursively for containers. Reads must follow the
 * stream layout in order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CompoundFile;

import java.util.ArrayList;

class OleFormStorage extends Forms2OleControl {
   OleFormStorage(CompoundFile compoundFile) throws Exception {
      ByteBuffer2 data = compoundFile.getStream("f");
      BinaryReader reader = new BinaryReader(data);
      // The two leading 16-bit values are skipped, and the 32-bit word after them holds the flag
      // bits for the fields that follow.
      reader.readInt16();
      reader.readInt16();
      int formattingBits = reader.readUInt32();
      RecordReader recordReader = new RecordReader(reader, this.data);
      recordReader.flags = formattingBits;
      // Each call pairs a flag bit from formattingBits with a byte width and a property id, in the
      // field order of the stream.
      recordReader.readInt(2, 4, 31005);
      recordReader.readInt(4, 4, 31000);
      recordReader.readInt(8, 4, 31200);
      recordReader.readInt(64, 4, 31205);
      recordReader.readInt(128, 1, 31020);
      recordReader.readInt(256, 1, 31045);
      recordReader.readInt(512, 1, 31080);
      recordReader.readInt(8192, 4, 31210);
      recordReader.readInt(32768, 2, 31070);
      recordReader.readInt(65536, 1, 31215);
      recordReader.readInt(131072, 1, 31055);
      recordReader.readInt(262144, 4, 31050);
      // The value read under bit 524288 is kept and passed to readString for the same bit below.
      int captionIndex = recordReader.readInt(524288, 4, 31999);
      recordReader.readInt(1048576, 2, 31220);
      recordReader.readInt(2097152, 2, 31060);
      recordReader.readInt(4194304, 4, 31225);
      recordReader.readInt(8388608, 1, 31230);
      recordReader.readInt(33554432, 1, 31235);
      recordReader.readInt(67108864, 4, 31240);
      recordReader.readInt(134217728, 4, 31245);
      // Bit 0x1000000 has no data bytes and is stored directly as a boolean.
      this.data.setLocal(31405, (formattingBits & 0x1000000) != 0);
      recordReader.readBlob(1024, 8, 31250);
      recordReader.readBlob(2048, 8, 31255);
      recordReader.readBlob(4096, 8, 31260);
      recordReader.readString(524288, captionIndex, 31015);
      // Realigns to a 4-byte boundary before the optional header and the class table.
      recordReader.align(4);
      if ((formattingBits & 1048576) != 0) {
         HeaderReader.readHeader(reader);
      }

      int stringCount = (Integer)this.data.getValueOrDefault(31205);
      // If property 31205 has bit 0x8000 set, no count is read and the class table is empty;
      // otherwise an unsigned 16-bit count follows.
      int count = (stringCount & 0x8000) != 0 ? 0 : reader.readInt16() & 0xffff;
      ClassTableEntry[] strings = new ClassTableEntry[count];

      for(int idx = 0; idx < count; ++idx) {
         strings[idx] = new ClassTableEntry(reader);
      }

      int siteCount = reader.readUInt32();
      // readUInt32 returns an int, so counts of 2^31 or more show up as negative and are rejected
      // here.
      if (siteCount < 0) {
         throw new IllegalStateException("Unexpected site count value " + NodeUtils.toString(siteCount));
      }

      reader.readUInt32();
      long startPosition = reader.getBaseStream().position();
      for(int covered = 0; covered < siteCount; ) {
         reader.readByte();
         byte flags = reader.readByte();
         // Each entry takes two bytes; when the high bit of the second is set, a third byte
         // follows and the entry covers flags & 127 sites, so 0x83 covers 3.
         boolean hasExtraByte = (flags & 128) != 0;
         if (hasExtraByte) {
            reader.readByte();
            covered += flags & 127;
         } else {
            ++covered;
         }
      }

      // Skip padding up to the next 4-byte boundary.
      int consumed = (int)(reader.getBaseStream().position() - startPosition);
      // For example, 6 bytes consumed gives a padding of 2, and 8 gives 0.
      int padding = consumed % 4 == 0 ? 0 : 4 - consumed % 4;
      reader.getBaseStream().setPosition(reader.getBaseStream().position() + (long)padding);
      ArrayList<DocumentPropertySet> siteList = new ArrayList<DocumentPropertySet>();

      for(int i = 0; i < siteCount; ++i) {
         siteList.add(new DocumentPropertySet(reader));
      }

      DocumentPropertySet[] propsets = siteList.toArray(new DocumentPropertySet[0]);

      ByteBuffer2 dataUntyped = compoundFile.getStream("o");
      BinaryReader readerUntyped = new BinaryReader(dataUntyped);
      int offset = 0;
      DocumentPropertySet[] allSets = propsets;
      int length = propsets.length;

      for(int index = 0; index < length; ++index) {
         DocumentPropertySet propset = allSets[index];
         this.getChildNodes().add(createControl(propset, readerUntyped, compoundFile));
         offset += propset.getPageCount();
         // After each control, the position is set to the running sum of page counts, so the next
         // control's data starts there however much the previous one read.
         readerUntyped.getBaseStream().setPosition((long)offset);
      }

   }

   @Override
   public Forms2OleControlCollection getChildNodes() {
      return this.controls;
   }

   @Override
   int readType() {
      return 13;
   }

   private static Forms2OleControl createControl(DocumentPropertySet props, BinaryReader thisReader, CompoundFile root) throws Exception {
      // Ids 7, 14 and 57 open the substorage named by the set's version string, with 7 giving a
      // nested container; the other listed ids read from stream o, and any other id throws.
      switch (props.getFormatFlags()) {
         case 7:
            return new OleFormStorage(root.getStorage(props.getVersionString()));
         case 12:
            return new Forms2ControlProperties(thisReader);
         case 14:
            return new FixedTypeRecord(root.getStorage(props.getVersionString()));
         case 16:
            return new ControlPropertyTable(thisReader);
         case 17:
            return new OleFormControl(thisReader);
         case 18:
            return new TabStripControl(thisReader);
         case 21:
            return new DocumentPropertyLoader(thisReader);
         case 23:
            return new TypedElement(thisReader);
         case 24:
            return new ListNumberField(thisReader);
         case 25:
            return new SimpleFormControl(thisReader);
         case 26:
            return new ChartTypeOne(thisReader);
         case 27:
            return new ZeroOffsetNode(thisReader);
         case 28:
            return new TypedFieldData(thisReader);
         case 47:
            return new ControlPropertyReader(thisReader);
         case 57:
            return new FixedKindHandler(root.getStorage(props.getVersionString()));
         default:
            throw new IllegalStateException("Unexpected clsIndex value " + NodeUtils.toString(props.getFormatFlags()));
      }
   }

   private Forms2OleControlCollection controls = new Forms2OleControlCollection();
}
