/*
 * Builds the whole file in memory before writing anything. addChildren first flattens the tree
 * into a directory list, with a parallel list of stream bytes, and links each storage's children
 * into a balanced tree. save then places each stream's sectors and chain links into body and fat,
 * or into the mini stream and mini FAT, and appends the mini stream, the mini FAT and the
 * directory as further chains. Only once the data sector count is known can it size the FAT and
 * DIFAT. Sector numbers are positions in body, so body must be written right after the header,
 * with the FAT and the DIFAT sectors following it in that order.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Writes a CompoundFile tree as a version 3 structured storage file. Streams below the header's
 * mini stream cutoff go to the mini stream kept by the root entry; the others get whole sectors.
 * The file is laid out as: stream sectors, mini stream, mini FAT, directory, FAT, DIFAT.
 */
public final class CompoundFileWriter {
    public CompoundFileWriter(CompoundFile source) {
        if (source == null) {
            throw new NullPointerException("source");
        }

        this.source = source;
    }

    /**
     * Writes the whole file at the stream's position.
     */
    public void save(InputSource output) throws Exception {
        CompoundFileHeader header = new CompoundFileHeader();
        ArrayList<DirectoryEntry> entries = new ArrayList<DirectoryEntry>();
        ArrayList<byte[]> streamData = new ArrayList<byte[]>();

        DirectoryEntry rootEntry = new DirectoryEntry(ROOT_NAME, true, source.getClassId());
        entries.add(rootEntry);
        // A null entry in streamData marks a storage, keeping streamData's indexes in step with
        // the entries list.
        streamData.add(null);
        rootEntry.child = addChildren(source, entries, streamData);

        ByteBuffer2 body = new ByteBuffer2();
        ArrayList<Integer> fat = new ArrayList<Integer>();

        // Regular streams first, then the mini stream built from the small ones.
        ByteBuffer2 miniStream = new ByteBuffer2();
        ArrayList<Integer> miniFat = new ArrayList<Integer>();

        for (int i = 0; i < entries.size(); i++) {
            byte[] data = streamData.get(i);
            if (data == null) {
                continue;
            }

            DirectoryEntry entry = entries.get(i);
            // Streams are sized from the bytes actually copied, which overrides the length passed
            // when the entry was made.
            entry.size = data.length;

            // An empty stream takes no sector in either table.
            if (data.length == 0) {
                entry.startSector = END_OF_CHAIN;
            } else if (header.isStandardStream(data.length)) {
                entry.startSector = appendChain(body, fat, data, CompoundFileReader.SECTOR_SIZE);
            } else {
                entry.startSector = appendChain(miniStream, miniFat, data, CompoundFileReader.MINI_SECTOR_SIZE);
            }
        }

        // Without any small stream there is no mini stream and no mini FAT, and the root entry and
        // the header mark both as absent.
        if (miniStream.length() > 0) {
            rootEntry.size = miniStream.length();
            rootEntry.startSector = appendChain(body, fat, miniStream.toByteArray(), CompoundFileReader.SECTOR_SIZE);

            // toBytes pads the mini FAT with free entries to whole 512-byte sectors, so the sector
            // count below divides evenly.
            byte[] miniFatBytes = toBytes(miniFat, CompoundFileReader.SECTOR_SIZE);
            header.firstMiniFatSector = appendChain(body, fat, miniFatBytes, CompoundFileReader.SECTOR_SIZE);
            header.numMiniFatSectors = miniFatBytes.length / CompoundFileReader.SECTOR_SIZE;
        } else {
            rootEntry.size = 0;
            rootEntry.startSector = END_OF_CHAIN;
            header.firstMiniFatSector = END_OF_CHAIN;
            header.numMiniFatSectors = 0;
        }

        ByteBuffer2 directory = new ByteBuffer2();
        LittleEndianWriter directoryWriter = new LittleEndianWriter(directory, Encodings.getUnicode());
        for (DirectoryEntry entry : entries) {
            entry.write(directoryWriter);
        }
        // Unused records fill the last directory sector.
        while (directory.length() % CompoundFileReader.SECTOR_SIZE != 0) {
            new DirectoryEntry().write(directoryWriter);
        }
        header.firstDirectorySector = appendChain(body, fat, directory.toByteArray(), CompoundFileReader.SECTOR_SIZE);

        // The FAT must also map its own sectors and the DIFAT sectors, so their counts are found
        // together.
        int dataSectors = fat.size();
        int fatSectors = 0;
        int difatSectors = 0;
        while (true) {
            int neededFat = ceilDiv(dataSectors + fatSectors + difatSectors, CompoundFileReader.INTS_PER_SECTOR);
            // Up to 109 FAT sector numbers fit in the header, and each DIFAT sector holds 127
            // more, since its last slot links to the next DIFAT sector.
            int neededDifat = neededFat <= CompoundFileReader.HEADER_DIFAT_COUNT ? 0
                    : ceilDiv(neededFat - CompoundFileReader.HEADER_DIFAT_COUNT, CompoundFileReader.INTS_PER_SECTOR - 1);
            if (neededFat == fatSectors && neededDifat == difatSectors) {
                break;
            }
            fatSectors = neededFat;
            difatSectors = neededDifat;
        }

        // The FAT sectors follow the data sectors directly, and their table entries get the FAT
        // marker rather than a chain link.
        int firstFatSector = dataSectors;
        for (int i = 0; i < fatSectors; i++) {
            fat.add(FAT_SECTOR);
        }
        int firstDifatSector = dataSectors + fatSectors;
        for (int i = 0; i < difatSectors; i++) {
            fat.add(DIFAT_SECTOR);
        }

        header.numFatSectors = fatSectors;
        header.numDifatSectors = difatSectors;
        header.firstDifatSector = difatSectors == 0 ? END_OF_CHAIN : firstDifatSector;

        LittleEndianWriter writer = new LittleEndianWriter(output, Encodings.getUnicode());
        header.write(writer);
        // The header's DIFAT area lists the first FAT sectors, and the slots left over are marked
        // free.
        for (int i = 0; i < CompoundFileReader.HEADER_DIFAT_COUNT; i++) {
            writer.writeInt(i < fatSectors ? firstFatSector + i : FREE_SECTOR);
        }

        byte[] bodyBytes = body.toByteArray();
        // The body follows the 512-byte header, so body sector n lands at file offset (n + 1) ×
        // 512, as the reader expects.
        output.write(bodyBytes, 0, bodyBytes.length);

        // Entries past the used sectors are free.
        byte[] fatBytes = toBytes(fat, CompoundFileReader.SECTOR_SIZE);
        output.write(fatBytes, 0, fatBytes.length);

        // The DIFAT sectors go on numbering FAT sectors from where the header's 109 left off.
        int next = CompoundFileReader.HEADER_DIFAT_COUNT;
        for (int d = 0; d < difatSectors; d++) {
            byte[] sector = new byte[CompoundFileReader.SECTOR_SIZE];
            for (int i = 0; i < CompoundFileReader.INTS_PER_SECTOR - 1; i++, next++) {
                putInt(sector, i * 4, next < fatSectors ? firstFatSector + next : FREE_SECTOR);
            }
            // The last slot of each DIFAT sector links to the next one, and the final sector ends
            // the chain.
            putInt(sector, (CompoundFileReader.INTS_PER_SECTOR - 1) * 4,
                    d + 1 < difatSectors ? firstDifatSector + d + 1 : END_OF_CHAIN);
            output.write(sector, 0, sector.length);
        }
    }

    /**
     * Adds the entries of a storage, depth first, and links them into a balanced tree ordered as
     * the format requires (shorter names first, then by upper-case name). Returns the index of
     * the tree's root, or -1 for an empty storage.
     */
    private static int addChildren(CompoundFile storage, ArrayList<DirectoryEntry> entries,
                                   ArrayList<byte[]> streamData) throws Exception {
        ArrayList<Integer> indexes = new ArrayList<Integer>();

        // The storage is iterated in its insertion order, and each entry's index is taken before
        // it is added.
        for (Map.Entry<String, Object> item : storage) {
            Object value = item.getValue();
            int index = entries.size();

            if (value instanceof CompoundFile) {
                CompoundFile child = (CompoundFile) value;
                entries.add(new DirectoryEntry(item.getKey(), false, child.getClassId()));
                streamData.add(null);
                // The child's entries are appended after the child itself, so indexes already
                // handed out never change.
                entries.get(index).child = addChildren(child, entries, streamData);
            } else {
                ByteBuffer2 stream = (ByteBuffer2) value;
                entries.add(new DirectoryEntry(item.getKey(), CompoundFileReader.STREAM_ENTRY, stream.length()));
                streamData.add(stream.toByteArray());
            }

            indexes.add(index);
        }

        final ArrayList<DirectoryEntry> all = entries;
        // Only the index list is sorted: the entries keep the order they were added in, and the
        // tree is built over the sorted indexes.
        Collections.sort(indexes, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return compareNames(all.get(a).name, all.get(b).name);
            }
        });

        return link(entries, indexes, 0, indexes.size() - 1);
    }

    private static int link(ArrayList<DirectoryEntry> entries, ArrayList<Integer> sorted, int low, int high) {
        if (low > high) {
            return -1;
        }

        // The middle name becomes the root of each range, which keeps the tree balanced: for 5
        // names, index 2 is the root, with 0 and 3 as the roots of its left and right subtrees.
        int middle = (low + high) >>> 1;
        DirectoryEntry entry = entries.get(sorted.get(middle));
        entry.leftSibling = link(entries, sorted, low, middle - 1);
        entry.rightSibling = link(entries, sorted, middle + 1, high);
        return sorted.get(middle);
    }

    static int compareNames(String a, String b) {
        // Length decides first, so "B" sorts before "AA".
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }

        return a.toUpperCase(java.util.Locale.ROOT).compareTo(b.toUpperCase(java.util.Locale.ROOT));
    }

    /**
     * Appends the data in whole sectors of the given size, chains them in the table and returns
     * the first sector.
     */
    private static int appendChain(ByteBuffer2 target, ArrayList<Integer> table, byte[] data, int sectorSize)
            throws Exception {
        int first = table.size();
        // Even empty data takes one sector, so the returned first sector always exists in the
        // table.
        int count = Math.max(1, ceilDiv(data.length, sectorSize));

        target.write(data, 0, data.length);
        int padding = count * sectorSize - data.length;
        if (padding > 0) {
            target.write(new byte[padding], 0, padding);
        }

        for (int i = 0; i < count; i++) {
            // Each sector's entry points to the following sector, and the last one ends the chain.
            table.add(i + 1 < count ? first + i + 1 : END_OF_CHAIN);
        }

        return first;
    }

    private static byte[] toBytes(ArrayList<Integer> values, int sectorSize) {
        // Always at least one whole sector, with the slots past the values marked free.
        int length = Math.max(1, ceilDiv(values.size() * 4, sectorSize)) * sectorSize;
        byte[] bytes = new byte[length];

        for (int i = 0; i < values.size(); i++) {
            putInt(bytes, i * 4, values.get(i));
        }
        for (int i = values.size() * 4; i < length; i += 4) {
            putInt(bytes, i, FREE_SECTOR);
        }

        return bytes;
    }

    private static void putInt(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
        bytes[offset + 2] = (byte) (value >> 16);
        bytes[offset + 3] = (byte) (value >> 24);
    }

    private static int ceilDiv(int value, int divisor) {
        // Rounds up: 1000 bytes in 512-byte sectors gives 2.
        return (value + divisor - 1) / divisor;
    }

    private final CompoundFile source;

    private static final String ROOT_NAME = "Root Entry";
    private static final int FREE_SECTOR = -1;
    private static final int END_OF_CHAIN = -2;
    private static final int FAT_SECTOR = -3;
    private static final int DIFAT_SECTOR = -4;
}
