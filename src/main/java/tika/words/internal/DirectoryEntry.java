/*
 * Holds one 128-byte directory record of a compound file: name, entry type, colour flag, left,
 * right and child ids, class id, state bits, two timestamps, start sector and stream size. An
 * entry is filled either by one of three constructors or by reading from a stream. write emits the
 * same layout field by field.
 */
package tika.words.internal;

/**
 * A basic entry in the directory part of the compound file.
 */
final class DirectoryEntry {

    private int colorFlag;

    String name;

    /**
     * Entry kind: 0 by default, 1 or 5 from the name-and-storage constructor, 2 from the size
     * constructor, or the stored byte when read.
     */
    int type;

    /**
     * Sibling and child ids default to -1 when the no-argument constructor runs.
     */
    int leftSiblingId;

    int rightSiblingId;

    int childId;

    Storage clsid;

    private int stateBits;

    private long creationTime;

    private long modifiedTime;

    int startSector;

    /**
     * Read as an unsigned 32-bit value and written back as its low 32 bits.
     */
    long streamSize;

    boolean dirty;

    DirectoryEntry() {
        type = 0;
        colorFlag = 1;
        leftSiblingId = -1;
        rightSiblingId = -1;
        childId = -1;
        clsid = Storage.EMPTY;
    }

    /**
     * Storage entries get type 5 and start sector -1. Stream entries get type 1 and start sector
     * 0.
     */
    DirectoryEntry(String name, boolean isStorage, Storage clsid) {
        this();

        this.name = name;
        type = isStorage ? 5 : 1;
        this.clsid = clsid;
        startSector = isStorage ? -1 : 0;
    }

    /**
     * Builds a type 2 entry with the given size and start sector -1.
     */
    DirectoryEntry(String name, int empty, long streamSize) {
        this();

        this.name = name;
        type = 2;
        this.streamSize = streamSize;
        this.startSector = -1;
    }

    /**
     * Reads the entry from the stream.
     *
     * @param stream Source stream.
     * @throws Exception
     *          Invalid or corrupted data in the stream.
     */
    DirectoryEntry(ReadStream stream) throws Exception {
        // Remembered so that a type 0 entry can skip to the end of its 128-byte record.
        int startPos = (int) stream.seekable().position();

        byte[] nameData;
        // A short read returns early, leaving every field at its Java default.
        if ((nameData = stream.readBytes(64)).length < 64) {
            return;
        }

        // The length is in bytes and includes the two-byte terminator. Values over 64 end reading
        // here, with the remaining fields at their defaults.
        int nameLen = stream.readUnsignedShort() & 0xFFFF;
        if (nameLen > 64) {
            return;
        }

        if (nameLen > 0) {
            if (nameLen > nameData.length) {
                throw new IllegalStateException("The structured storage seems to be corrupt.");
            }

            // The terminator is dropped, so a stored length of 10 decodes 8 bytes.
            name = Charsets.unicode().decode(nameData, 0, nameLen - 2);
        } else {
            name = null;
        }

        type = stream.readUnsignedByte() & 0xFF;

        // Type 0 marks an unused slot, and the rest is skipped by seeking to byte 128. That total
        // is 64 name bytes, 2 length, 2 type and colour, 12 of ids, 16 class id, 4 state, 16
        // timestamps and 12 trailing bytes.
        if (type == 0) {
            stream.seekable().seek(startPos + 128);
            return;
        }

        colorFlag = stream.readUnsignedByte() & 0xFF;

        leftSiblingId = stream.readInt();

        rightSiblingId = stream.readInt();

        childId = stream.readInt();

        clsid = new Storage(stream.readBytes(16));

        stateBits = stream.readInt();

        creationTime = stream.readLong();

        // The last 20 bytes (modified time, start sector, size and a reserved int) are read only
        // when this check passes. Otherwise those fields keep their defaults.
        if (Checks.check(stream, 20)) {
            modifiedTime = stream.readLong();

            startSector = stream.readInt();

            streamSize = stream.readInt() & 0xFFFFFFFFL;

            // Reserved field, read and discarded.
            stream.readInt();
        }
    }

    final void write(TableWriter writer) throws Exception {
        byte[] nameData = new byte[64];

        int nameLen;

        if (StringUtils.hasText(name)) {
            byte[] buffer = Charsets.unicode().encode(name);
            // Capping at 62 bytes leaves room for the two-byte terminator inside the 64-byte name
            // field.
            if (buffer.length > 62) {
                throw new IllegalStateException(MessageFormatter.format("The name '{0}' is too long for writing to structured storage.", name));
            }

            DataReader.copy(buffer, 0, nameData, 0, buffer.length);

            // The stored length counts the terminator, matching the read side, which subtracts 2.
            // An empty or null name writes length 0.
            nameLen = buffer.length + 2;
        } else {
            nameLen = 0;
        }

        writer.writeBytes(nameData);

        short shortNameLen = (short) nameLen;
        writer.writeShort(shortNameLen);

        writer.writeByte((byte) type);

        writer.writeByte((byte) colorFlag);

        int leftSiblingIdInt = (int) (long) leftSiblingId;
        writer.writeInt(leftSiblingIdInt);

        int rightSiblingIdInt = (int) (long) rightSiblingId;
        writer.writeInt(rightSiblingIdInt);

        int childIdInt = (int) (long) childId;
        writer.writeInt(childIdInt);

        writer.writeBytes(clsid.toByteArray());

        int stateBitsInt = (int) (long) stateBits;
        writer.writeInt(stateBitsInt);

        writer.writeLong(creationTime);

        writer.writeLong(modifiedTime);

        int startSectorInt = (int) (long) startSector;
        writer.writeInt(startSectorInt);

        int streamSizeInt = (int) (long) streamSize;
        writer.writeInt(streamSizeInt);

        // Last 4 bytes are ignored
        writer.writeInt(0);
    }
}
