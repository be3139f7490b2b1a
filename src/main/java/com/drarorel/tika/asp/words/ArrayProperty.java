/*
 * Stores an array-valued property as a header of element count, capacity and element size,
 * followed by a packed little-endian block of elements. The typed constructors size the block from
 * the array length and a fixed element size, then write each record into arrayData through
 * LittleEndianWriter. readData fills the same fields from a stream, and writeData emits the header
 * and then the raw bytes. Each to... method decodes arrayData back into a typed array with
 * BinaryReader, reading fields in the order the matching constructor wrote them. Small marked
 * values pass through encodeFlagged and decodeFlagged, which use the top bit as the mark.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

class ArrayProperty extends ComplexOfficeArtProperty {
    /**
     * Leaves numElements, capacity, elementSize and arrayData at their defaults until readData
     * fills them.
     */
    ArrayProperty(int index, int size) {
        super(index, size);
    }

    private ArrayProperty(int index, int numElements, int elementSize) {
        // 6 header bytes: element count, capacity and element size, 2 bytes each
        super(index, 6 + elementSize * numElements);
        // Capacity starts equal to the element count, and the block is exactly count times element
        // size bytes.
        this.numElements = numElements;
        this.capacity = numElements;
        this.elementSize = elementSize;
        this.arrayData = new byte[this.numElements * this.elementSize];
    }

    /**
     * Each ResourceRef takes 8 bytes: the style packed to a 32-bit ARGB int, then styleId;
     * toResourceRefs reads them back in that order.
     */
    ArrayProperty(int index, ResourceRef[] refs) throws Exception {
        this(index, refs.length, 8);
        ByteBuffer2 bufArrayData = new ByteBuffer2(this.arrayData);
        try {
            LittleEndianWriter writer = new LittleEndianWriter(bufArrayData);
            for (int i = 0; i < refs.length; i++) {
                writer.writeInt(ColorPalette.packArgb(refs[i].style));
                writer.writeInt(refs[i].styleId);
            }
        } finally {
            bufArrayData.close();
        }
    }

    /**
     * Each cursor takes 12 bytes, as three 32-bit ints: line, column, offset.
     */
    ArrayProperty(int index, DiffCursor[] cursors) throws Exception {
        this(index, cursors.length, 12);
        ByteBuffer2 bufArrayData = new ByteBuffer2(this.arrayData);
        try {
            LittleEndianWriter writer = new LittleEndianWriter(bufArrayData);
            for (int i = 0; i < cursors.length; i++) {
                writer.writeInt(cursors[i].line);
                writer.writeInt(cursors[i].column);
                writer.writeInt(cursors[i].offset);
            }
        } finally {
            bufArrayData.close();
        }
    }

    /**
     * Each point takes 8 bytes: x then y, each passed through encodeFlagged; toPoints decodes this
     * layout under element size 8.
     */
    ArrayProperty(int index, ShapePoint[] points) throws Exception {
        this(index, points.length, 8);
        ByteBuffer2 bufArrayData = new ByteBuffer2(this.arrayData);
        try {
            LittleEndianWriter writer = new LittleEndianWriter(bufArrayData);
            for (int i = 0; i < points.length; i++) {
                writer.writeInt(encodeFlagged(points[i].getX()));
                writer.writeInt(encodeFlagged(points[i].getY()));
            }
        } finally {
            bufArrayData.close();
        }
    }

    /**
     * Each formula takes 8 bytes (1+1+2+2+2): sizeA and flags keep only their low 8 bits after the
     * byte cast, and sizeB, sizeC and sizeD keep only their low 16 bits.
     */
    ArrayProperty(int index, ShapeFormula[] sizeFlags) throws Exception {
        this(index, sizeFlags.length, 8);
        ByteBuffer2 bufArrayData = new ByteBuffer2(this.arrayData);
        try {
            LittleEndianWriter writer = new LittleEndianWriter(bufArrayData);
            for (int i = 0; i < sizeFlags.length; i++) {
                writer.writeByte((byte) sizeFlags[i].sizeA);
                writer.writeByte((byte) sizeFlags[i].flags);
                writer.writeShort((short) sizeFlags[i].sizeB);
                writer.writeShort((short) sizeFlags[i].sizeC);
                writer.writeShort((short) sizeFlags[i].sizeD);
            }
        } finally {
            bufArrayData.close();
        }
    }

    /**
     * Each handle takes 36 bytes, nine 32-bit ints: the bit field from toBits, valueX, valueY,
     * then the shadow, underline, italic, bold, strike and hidden sets; toFlagSet2s reads the same
     * order.
     */
    ArrayProperty(int index, ShapeHandle[] flagSets) throws Exception {
        this(index, flagSets.length, 36);
        ByteBuffer2 bufArrayData = new ByteBuffer2(this.arrayData);
        try {
            LittleEndianWriter writer = new LittleEndianWriter(bufArrayData);
            for (int i = 0; i < flagSets.length; i++) {
                writer.writeInt(flagSets[i].toBits());
                writer.writeInt(flagSets[i].valueX.toInt());
                writer.writeInt(flagSets[i].valueY.toInt());
                writer.writeInt(flagSets[i].shadowSet.getValue());
                writer.writeInt(flagSets[i].underlineSet.getValue());
                writer.writeInt(flagSets[i].italicSet.getValue());
                writer.writeInt(flagSets[i].boldSet.getValue());
                writer.writeInt(flagSets[i].strikeSet.getValue());
                writer.writeInt(flagSets[i].hiddenSet.getValue());
            }
        } finally {
            bufArrayData.close();
        }
    }

    /**
     * Each quad takes 16 bytes: minX, minY, maxX, maxY, each passed through encodeFlagged.
     */
    ArrayProperty(int index, QuadFlags[] quads) throws Exception {
        this(index, quads.length, 16);
        ByteBuffer2 bufArrayData = new ByteBuffer2(this.arrayData);
        try {
            LittleEndianWriter writer = new LittleEndianWriter(bufArrayData);
            for (int i = 0; i < quads.length; i++) {
                QuadFlags editPosFlag = quads[i];
                writer.writeInt(encodeFlagged(editPosFlag.minX));
                writer.writeInt(encodeFlagged(editPosFlag.minY));
                writer.writeInt(encodeFlagged(editPosFlag.maxX));
                writer.writeInt(encodeFlagged(editPosFlag.maxY));
            }
        } finally {
            bufArrayData.close();
        }
    }

    /**
     * Plain 4-byte ints, copied in order with no flag encoding.
     */
    ArrayProperty(int index, int[] values) throws Exception {
        this(index, values.length, 4);
        ByteBuffer2 bufArrayData = new ByteBuffer2(this.arrayData);
        try {
            LittleEndianWriter writer = new LittleEndianWriter(bufArrayData);
            for (int i = 0; i < values.length; i++) {
                writer.writeInt(values[i]);
            }
        } finally {
            bufArrayData.close();
        }
    }

    /**
     * Each command takes 2 bytes, the code from PathCommandCodec cut to a short.
     */
    ArrayProperty(int index, PathCommand[] commands) throws Exception {
        this(index, commands.length, 2);
        ByteBuffer2 bufArrayData = new ByteBuffer2(this.arrayData);
        try {
            LittleEndianWriter writer = new LittleEndianWriter(bufArrayData);
            for (int i = 0; i < commands.length; i++) {
                writer.writeShort((short) PathCommandCodec.toCode(commands[i]));
            }
        } finally {
            bufArrayData.close();
        }
    }

    @Override
    final void readData(BinaryReader reader) throws Exception {
        // With flags of 0 nothing is read, so the fields keep whatever the constructor set.
        if (getFlags() == 0) {
            return;
        }

        // The three header fields are 16-bit values read unsigned, so each lands in 0..65535.
        this.numElements = reader.readUInt16() & 0xffff;
        this.capacity = reader.readUInt16() & 0xffff;
        this.elementSize = reader.readUInt16() & 0xffff;
        // 0xFFF0 as element size stands for 4-byte elements
        if (this.elementSize == 65520) {
            this.elementSize = 4;
        }

        // The block length is count times size, for example 3 elements of 8 bytes read 24 bytes;
        // the capacity does not affect how much is read.
        this.arrayData = reader.readBytes(this.numElements * this.elementSize);
    }

    @Override
    final void writeData(LittleEndianWriter writer) throws Exception {
        // Writes the header in the order readData reads it; the short casts keep only the low 16
        // bits of each field.
        writer.writeShort((short) this.numElements);
        writer.writeShort((short) this.capacity);
        writer.writeShort((short) this.elementSize);
        writer.writeBytes(this.arrayData);
    }

    final ResourceRef[] toResourceRefs() throws Exception {
        // An empty array yields null rather than a zero-length array, as in most of the to...
        // methods.
        if (this.numElements == 0) {
            return null;
        }

        ByteBuffer2 buf2 = new ByteBuffer2(arrayData);
        try {
            BinaryReader reader = new BinaryReader(buf2);
            ResourceRef[] elements = new ResourceRef[this.numElements];
            for (int i = 0; i < elements.length; i++) {
                ResourceRef ref = new ResourceRef();
                // The first int is unpacked back into a color, reversing ColorPalette.packArgb in
                // the constructor.
                ref.style = ColorPalette.unpackColor(reader.readInt32());
                ref.styleId = reader.readInt32();
                elements[i] = ref;
            }

            return elements;
        } finally {
            buf2.close();
        }
    }

    final DiffCursor[] toDiffCursors() throws Exception {
        if (this.numElements == 0) {
            return null;
        }

        ByteBuffer2 bufRecordBody = new ByteBuffer2(arrayData);
        try {
            BinaryReader reader = new BinaryReader(bufRecordBody);
            DiffCursor[] fullCursors = new DiffCursor[this.numElements];
            for (int i = 0; i < fullCursors.length; i++) {
                DiffCursor editPosNext = new DiffCursor();
                // Reads 12-byte records in the order line, column, offset.
                editPosNext.line = reader.readInt32();
                editPosNext.column = reader.readInt32();
                editPosNext.offset = reader.readInt32();
                fullCursors[i] = editPosNext;
            }

            return fullCursors;
        } finally {
            bufRecordBody.close();
        }
    }

    final ShapePoint[] toPoints() throws Exception {
        // Returns null when there are no elements, before the element size is checked.
        if (this.numElements == 0) {
            return null;
        }

        ByteBuffer2 buf2 = new ByteBuffer2(arrayData);
        try {
            BinaryReader reader = new BinaryReader(buf2);
            ShapePoint[] points = new ShapePoint[this.numElements];
            // Element size picks the point format. 4 means two unsigned 16-bit coordinates with no
            // flag decoding, and 8 means two flagged 32-bit values as the ShapePoint constructor
            // writes them. Any other size is rejected.
            switch (this.elementSize) {
                case 4:
                    for (int i = 0; i < points.length; i++) {
                        // Coordinates are masked to unsigned, so stored bytes 0xFFFF give 65535
                        // rather than -1.
                        int x = reader.readUInt16() & 0xffff;
                        int y = reader.readUInt16() & 0xffff;
                        points[i] = new ShapePoint(x, y);
                    }
                    break;
                case 8:
                    for (int i = 0; i < points.length; i++) {
                        int x = reader.readInt32();
                        int y = reader.readInt32();
                        // Values go through decodeFlagged, so 0x80000005 becomes a marked 5.
                        points[i] = new ShapePoint(decodeFlagged(x), decodeFlagged(y));
                    }
                    break;
                default:
                    throw new IllegalStateException("Unknown format for shape path.");
            }

            return points;
        } finally {
            buf2.close();
        }
    }

    final ShapeHandle[] toFlagSet2s() throws Exception {
        if (this.numElements == 0) {
            return null;
        }

        ByteBuffer2 buf2 = new ByteBuffer2(arrayData);
        try {
            BinaryReader reader = new BinaryReader(buf2);

            ShapeHandle[] flags = new ShapeHandle[numElements];
            for (int i = 0; i < flags.length; i++) {
                ShapeHandle elem = new ShapeHandle();
                int fields = reader.readInt32();
                // Bit 0x2000 and bits 0x0001 to 0x0020 of the first int become the boolean flags;
                // bits 0x0080 to 0x1000 only choose which of the six sets below are marked.
                elem.flagTop = (fields & 0x2000) != 0;
                elem.flagBit5 = (fields & 0x0020) != 0;
                elem.flagBit4 = (fields & 0x0010) != 0;
                elem.flagBit3 = (fields & 0x0008) != 0;
                elem.flagBit2 = (fields & 0x0004) != 0;
                elem.flagBit1 = (fields & 0x0002) != 0;
                elem.flagBit0 = (fields & 0x0001) != 0;
                // valueX and valueY are always read as marked, and their raw 32-bit value goes
                // into a CompressedInt with no top-bit decoding.
                elem.valueX = new CompressedInt(readFlaggedInt(reader, true).getValue());
                elem.valueY = new CompressedInt(readFlaggedInt(reader, true).getValue());
                // Read order must match the ShapeHandle constructor: shadow, underline, italic, bold,
                // strike, hidden.
                elem.shadowSet = readFlaggedInt(reader, (fields & 0x0800) != 0);
                elem.underlineSet = readFlaggedInt(reader, (fields & 0x1000) != 0);
                elem.italicSet = readFlaggedInt(reader, (fields & 0x0080) != 0);
                elem.boldSet = readFlaggedInt(reader, (fields & 0x0100) != 0);
                elem.strikeSet = readFlaggedInt(reader, (fields & 0x0200) != 0);
                elem.hiddenSet = readFlaggedInt(reader, (fields & 0x0400) != 0);
                flags[i] = elem;
            }

            return flags;
        } finally {
            buf2.close();
        }
    }

    private static FlaggedInt readFlaggedInt(BinaryReader reader, boolean marked) throws Exception {
        // The raw 32-bit value is kept unchanged, and the mark comes from the caller rather than
        // from the value's top bit.
        int value = reader.readInt32();
        return new FlaggedInt(value, marked);
    }

    final QuadFlags[] toQuadFlags() throws Exception {
        // Unlike the other decoders, this one tests elementSize, not the count, and returns an
        // empty array rather than null.
        if (this.elementSize == 0) {
            return new QuadFlags[0];
        }

        ByteBuffer2 buf2 = new ByteBuffer2(arrayData);
        try {
            QuadFlags[] flags = new QuadFlags[this.numElements];
            for (int i = 0; i < this.numElements; i++) {
                BinaryReader reader = new BinaryReader(buf2);
                QuadFlags flag = new QuadFlags();
                // Each of the four coordinates goes through decodeFlagged, reversing the
                // constructor's encodeFlagged.
                flag.minX = decodeFlagged(reader.readInt32());
                flag.minY = decodeFlagged(reader.readInt32());
                flag.maxX = decodeFlagged(reader.readInt32());
                flag.maxY = decodeFlagged(reader.readInt32());
                flags[i] = flag;
            }

            return flags;
        } finally {
            buf2.close();
        }
    }

    // A marked value in 0..127 is stored with the high bit set
    static int encodeFlagged(FlaggedInt value) {
        int intValue = value.getValue();
        // Only a marked value in 0..127 gets the top bit: marked 5 becomes 0x80000005, while
        // marked 200 and unmarked 5 are stored as they are, so both decode as unmarked.
        if (value.isMarked() && isSmallRange(intValue)) {
            intValue |= 0x80000000;
        }

        return intValue;
    }

    static FlaggedInt decodeFlagged(int value) {
        // A value counts as marked only when the top bit is set and the low 31 bits fall in
        // 0..127; 0x80000100 fails the range check and is returned whole as an unmarked negative
        // number.
        if ((value & 0x80000000) != 0) {
            int intValue = value & 0x7FFFFFFF;
            if (isSmallRange(intValue)) {
                return new FlaggedInt(intValue, true);
            }
        }

        return new FlaggedInt(value, false);
    }

    /**
     * This range is shared by encodeFlagged and decodeFlagged, so the two stay symmetric.
     */
    private static boolean isSmallRange(int value) {
        return value >= 0 && value <= 127;
    }

    final ShapeFormula[] toSizeFlags() throws Exception {
        if (this.numElements == 0) {
            return null;
        }

        ByteBuffer2 buf2 = new ByteBuffer2(arrayData);
        try {
            BinaryReader reader = new BinaryReader(buf2);
            ShapeFormula[] flags = new ShapeFormula[this.numElements];
            for (int i = 0; i < flags.length; i++) {
                ShapeFormula elem = new ShapeFormula();
                // sizeA and flags are masked to 0..255, while the three 16-bit fields are read
                // signed, so 0xFFFF gives -1 for them.
                elem.sizeA = reader.readByte() & 0xff;
                elem.flags = reader.readByte() & 0xff;
                elem.sizeB = reader.readInt16();
                elem.sizeC = reader.readInt16();
                elem.sizeD = reader.readInt16();
                flags[i] = elem;
            }

            return flags;
        } finally {
            buf2.close();
        }
    }

    final PathCommand[] toPathCommands() throws Exception {
        if (this.numElements == 0) {
            return null;
        }

        ByteBuffer2 buf2 = new ByteBuffer2(arrayData);
        try {
            BinaryReader reader = new BinaryReader(buf2);
            PathCommand[] commands = new PathCommand[this.numElements];
            for (int i = 0; i < commands.length; i++) {
                // Each 2-byte code is read unsigned before PathCommandCodec maps it to a command.
                commands[i] = PathCommandCodec.fromCode(reader.readUInt16() & 0xffff);
            }

            return commands;
        } finally {
            buf2.close();
        }
    }

    final int[] toInts() throws Exception {
        if (this.numElements == 0) {
            return null;
        }

        ByteBuffer2 buf2 = new ByteBuffer2(arrayData);
        try {
            BinaryReader reader = new BinaryReader(buf2);
            int[] ints = new int[this.numElements];
            for (int i = 0; i < ints.length; i++) {
                // Reads 4-byte signed ints in stored order, with no flag decoding.
                ints[i] = reader.readInt32();
            }

            return ints;
        } finally {
            buf2.close();
        }
    }

    /**
     * The number of elements held in arrayData.
     */
    private int numElements;
    /**
     * Written back unchanged by writeData and never used to size a read; the typed constructors
     * set it equal to numElements.
     */
    private int capacity;
    /**
     * Bytes per element, with 0xFFF0 in the stream read as 4.
     */
    private int elementSize;
    /**
     * Packed element bytes, numElements times elementSize long.
     */
    private byte[] arrayData;
}
