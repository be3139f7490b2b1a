/*
 * Does all its work in the constructor: it reads the whole source into memory, reads the header
 * and the DIFAT, and from them loads the FAT that links each sector to the next. It then follows
 * FAT chains to load the directory records, the mini FAT and the mini stream, which is the root
 * entry's chain. Finally it walks the directory's sibling trees from the root entry, copying each
 * stream's bytes into a new CompoundFile tree. These steps must run in this order, because each
 * chain read needs the FAT, and mini-sector reads need both miniFat and miniStream. getRoot only
 * returns the finished tree.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Reads a version 3 structured storage file (512-byte sectors, 64-byte mini sectors) into a tree
 * of CompoundFile storages whose streams are held in memory.
 */
public final class CompoundFileReader {
    public CompoundFileReader(InputSource source) throws Exception {
        // The whole file is copied into memory, so every sector read afterwards is a seek within
        // this buffer.
        byte[] data = CommonUtil.readAllBytes(source);
        this.file = new ByteBuffer2(data);
        this.fileLength = data.length;

        BinaryReader reader = new BinaryReader(file);
        this.header = new CompoundFileHeader(reader);

        int[] difat = readDifat(reader);
        this.fat = readFat(difat);

        // A size of -1 reads the directory chain to its end, since the header gives no directory
        // byte count.
        ByteBuffer2 directoryData = new ByteBuffer2(readChain(header.firstDirectorySector, -1));
        this.entries = readDirectory(directoryData);

        // Record 0 has to be the root entry, because it carries the mini stream's start and size
        // and the first child index.
        if (entries.isEmpty() || entries.get(0) == null || entries.get(0).type != ROOT_ENTRY) {
            throw new IllegalStateException("The structured storage seems to be corrupt.");
        }

        DirectoryEntry rootEntry = entries.get(0);
        // A negative first sector means there is no mini FAT, and an empty table then makes any
        // mini-chain read fail its bounds check.
        this.miniFat = toInts(header.firstMiniFatSector < 0 ? new byte[0]
                : readChain(header.firstMiniFatSector, header.getMiniFatByteSize()));
        this.miniStream = rootEntry.startSector < 0 ? new byte[0] : readChain(rootEntry.startSector, rootEntry.size);

        this.root = new CompoundFile(rootEntry.clsid);
        // Holds the indexes on the current recursion path, so that addChildren can spot links that
        // loop back on themselves.
        ArrayList<Integer> visiting = new ArrayList<Integer>();
        addChildren(root, rootEntry.child, visiting);
    }

    /**
     * The root storage with every storage and stream of the file below it.
     */
    public CompoundFile getRoot() {
        return root;
    }

    //region Sector tables

    /**
     * The first 109 FAT sector numbers follow the header; further ones are in a chain of DIFAT
     * sectors, each holding 127 numbers and the next DIFAT sector last.
     */
    private int[] readDifat(BinaryReader reader) throws Exception {
        ArrayList<Integer> list = new ArrayList<Integer>();

        // Reads the 109 numbers from wherever the reader stands, so the header must have been read
        // just before, leaving the reader at the start of this list.
        for (int i = 0; i < HEADER_DIFAT_COUNT; i++) {
            list.add(reader.readInt32());
        }

        int sector = header.firstDifatSector;
        // The walk stops after the header's DIFAT count or at the first negative sector number,
        // whichever comes first.
        for (int n = 0; n < header.numDifatSectors && sector >= 0; n++) {
            byte[] bytes = readSector(sector);
            for (int i = 0; i < INTS_PER_SECTOR - 1; i++) {
                list.add(intAt(bytes, i * 4));
            }
            sector = intAt(bytes, (INTS_PER_SECTOR - 1) * 4);
        }

        // Only as many numbers as the header's FAT sector count are kept, which drops the trailing
        // free entries, and the list size caps it when the header claims more.
        int count = Math.min(header.numFatSectors, list.size());
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    private int[] readFat(int[] fatSectors) throws Exception {
        // Entry i of the result is the sector that follows sector i: each FAT sector adds 128
        // entries, so 3 FAT sectors give a table of 384.
        int[] result = new int[fatSectors.length * INTS_PER_SECTOR];

        for (int i = 0; i < fatSectors.length; i++) {
            byte[] bytes = readSector(fatSectors[i]);
            for (int j = 0; j < INTS_PER_SECTOR; j++) {
                result[i * INTS_PER_SECTOR + j] = intAt(bytes, j * 4);
            }
        }

        return result;
    }

    //endregion

    //region Directory

    private static ArrayList<DirectoryEntry> readDirectory(ByteBuffer2 data) throws Exception {
        ArrayList<DirectoryEntry> list = new ArrayList<DirectoryEntry>();
        BinaryReader reader = new BinaryReader(data, Encodings.getUnicode());
        // Integer division drops any partial record at the end of the chain.
        long count = data.length() / DIRECTORY_ENTRY_SIZE;

        for (long i = 0; i < count; i++) {
            // Each record is positioned at its own 128-byte boundary, so the next record still
            // starts at the right offset even if DirectoryEntry reads fewer bytes than that.
            data.setPosition(i * DIRECTORY_ENTRY_SIZE);
            list.add(new DirectoryEntry(reader));
        }

        return list;
    }

    /**
     * Walks the sibling tree under a storage in order. An entry met twice means a loop in the
     * links, which a sound file never has.
     */
    private void addChildren(CompoundFile storage, int index, ArrayList<Integer> visiting) throws Exception {
        // A negative index, which is how an absent sibling or child is linked, ends this branch.
        if (index < 0 || index >= entries.size()) {
            return;
        }

        // Only the current path is checked, because the index is taken off again when its subtree
        // is done.
        if (visiting.contains(index)) {
            throw new IllegalStateException("The structured storage seems to be corrupt.");
        }
        visiting.add(index);

        DirectoryEntry entry = entries.get(index);
        // The walk goes left subtree, then the entry itself, then the right subtree, so entries
        // reach the storage in the tree's sort order, which is also the order its iterator reports
        // them.
        addChildren(storage, entry.leftSibling, visiting);

        // An entry with no name, or of a type other than storage or stream, is skipped, but its
        // siblings are still walked.
        if (entry.name != null) {
            if (entry.type == STORAGE_ENTRY) {
                CompoundFile child = new CompoundFile(entry.clsid);
                // The child's subtree is filled before the child is added, with the same visiting
                // list, so a loop that runs through nested storages is caught as well.
                addChildren(child, entry.child, visiting);
                storage.addStorage(entry.name, child);
            } else if (entry.type == STREAM_ENTRY) {
                storage.addStream(entry.name, new ByteBuffer2(readStreamData(entry)));
            }
        }

        addChildren(storage, entry.rightSibling, visiting);
        visiting.remove(Integer.valueOf(index));
    }

    private byte[] readStreamData(DirectoryEntry entry) throws Exception {
        if (entry.size == 0) {
            return new byte[0];
        }

        // header.isStandardStream decides by size whether the bytes sit in regular sectors or in
        // 64-byte pieces of the mini stream.
        if (header.isStandardStream(entry.size)) {
            return readChain(entry.startSector, entry.size);
        }

        return readMiniChain(entry.startSector, entry.size);
    }

    //endregion

    //region Chains

    /**
     * Follows a FAT chain; a negative size reads the whole chain.
     */
    private byte[] readChain(int start, long size) throws Exception {
        ByteBuffer2 out = new ByteBuffer2();
        int sector = start;
        int steps = 0;

        // A negative FAT value ends the chain, and a known size stops the walk once enough bytes
        // are read, even if the chain runs on.
        while (sector >= 0 && (size < 0 || out.length() < size)) {
            // A chain cannot visit more sectors than the FAT has entries, so exceeding that count
            // means the links loop; an index past the table is rejected as well.
            if (sector >= fat.length || ++steps > fat.length) {
                throw new IllegalStateException("The structured storage seems to be corrupt.");
            }
            byte[] bytes = readSector(sector);
            out.write(bytes, 0, bytes.length);
            sector = fat[sector];
        }

        // Drops the padding of the last sector: a 1000-byte stream reads two sectors, 1024 bytes,
        // and is cut back to 1000.
        return trim(out.toByteArray(), size);
    }

    private byte[] readMiniChain(int start, long size) throws Exception {
        ByteBuffer2 out = new ByteBuffer2();
        int sector = start;
        int steps = 0;

        while (sector >= 0 && out.length() < size) {
            // Mini sector n starts at byte n × 64 of the mini stream, so sector 3 starts at byte
            // 192.
            int offset = sector * MINI_SECTOR_SIZE;
            if (sector >= miniFat.length || ++steps > miniFat.length || offset >= miniStream.length) {
                throw new IllegalStateException("The structured storage seems to be corrupt.");
            }
            // The last mini sector may be cut short by the end of the mini stream, so only the
            // bytes that exist are copied.
            out.write(miniStream, offset, Math.min(MINI_SECTOR_SIZE, miniStream.length - offset));
            sector = miniFat[sector];
        }

        return trim(out.toByteArray(), size);
    }

    /**
     * A sector past the end of a truncated file reads as zeros.
     */
    private byte[] readSector(int sector) throws Exception {
        byte[] bytes = new byte[SECTOR_SIZE];
        // The header fills the first 512 bytes, so sector 0 starts at offset 512 and sector 2 at
        // offset 1536.
        long offset = (long) (sector + 1) * SECTOR_SIZE;

        if (offset < fileLength) {
            file.setPosition(offset);
            int count = (int) Math.min(SECTOR_SIZE, fileLength - offset);
            file.read(bytes, 0, count);
        }

        return bytes;
    }

    private static byte[] trim(byte[] bytes, long size) {
        // A negative size means keep everything, and data already no longer than the size is
        // returned as it is.
        if (size < 0 || bytes.length <= size) {
            return bytes;
        }

        byte[] result = new byte[(int) size];
        System.arraycopy(bytes, 0, result, 0, result.length);
        return result;
    }

    private static int[] toInts(byte[] bytes) {
        int[] result = new int[bytes.length / 4];
        for (int i = 0; i < result.length; i++) {
            result[i] = intAt(bytes, i * 4);
        }
        return result;
    }

    private static int intAt(byte[] bytes, int offset) {
        // Little-endian: the byte at offset is the lowest, and the cast-free shift of the fourth
        // byte sets the sign.
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16
                | (bytes[offset + 3] & 0xFF) << 24;
    }

    //endregion

    private final ByteBuffer2 file;
    private final long fileLength;
    private final CompoundFileHeader header;
    private final int[] fat;
    private final ArrayList<DirectoryEntry> entries;
    private final int[] miniFat;
    private final byte[] miniStream;
    private final CompoundFile root;

    static final int SECTOR_SIZE = 512;
    static final int MINI_SECTOR_SIZE = 64;
    static final int INTS_PER_SECTOR = SECTOR_SIZE / 4;
    static final int HEADER_DIFAT_COUNT = 109;
    static final int DIRECTORY_ENTRY_SIZE = 128;
    static final int STORAGE_ENTRY = 1;
    static final int STREAM_ENTRY = 2;
    static final int ROOT_ENTRY = 5;
}
