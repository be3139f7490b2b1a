/*
 * Wraps the root storage of a compound file and moves it between streams. One constructor reads
 * the storage with CompoundFileReader, the others start from a new or a given storage, and save
 * writes it with CompoundFileWriter. The static helpers test for the eight-byte signature, either
 * in an array or at a stream's position, and leave the stream's position unchanged.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A structured storage (compound) file: its root storage, read from a stream or built in memory,
 * and written back to a stream as a whole file.
 */
public final class PackageKeyStream {
    /**
     * The eight bytes every structured storage file starts with.
     */
    private static final byte[] SIGNATURE = new byte[] {
            (byte) 0xD0, (byte) 0xCF, (byte) 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, (byte) 0x1A, (byte) 0xE1
    };

    /**
     * An empty file whose root storage has the given class id.
     */
    public PackageKeyStream(ClassId classId) {
        this(new CompoundFile(classId));
    }

    /**
     * A file over an existing root storage. The storage is shared, not copied.
     */
    public PackageKeyStream(CompoundFile root) {
        // Rejected here so that contains, save and getRoot never meet a null root.
        if (root == null)
            throw new NullPointerException("root");
        this.root = root;
    }

    /**
     * Reads the whole file from stream, from its current position.
     */
    public PackageKeyStream(InputSource stream) throws Exception {
        // A reader that yields no root ends in the NullPointerException of the storage
        // constructor.
        this(new CompoundFileReader(stream).getRoot());
    }

    /**
     * The root storage of the file.
     */
    public CompoundFile getRoot() {
        return root;
    }

    /**
     * True when the root storage has a stream or a storage of that name.
     */
    public boolean contains(String name) {
        return root.contains(name);
    }

    /**
     * Writes the whole file to output.
     */
    public void save(InputSource output) throws Exception {
        new CompoundFileWriter(root).save(output);
    }

    /**
     * A copy of the eight-byte file signature.
     */
    public static byte[] signature() {
        return SIGNATURE.clone();
    }

    /**
     * True when data holds the file signature at offset.
     */
    public static boolean isPackage(byte[] data, int offset) {
        // Subtracting the offset from the length, rather than adding the offset to the signature
        // size, keeps the test from overflowing; e.g. length 10 and offset 3 leave 7 bytes, fewer
        // than 8, so the answer is false.
        if (data == null || offset < 0 || data.length - offset < SIGNATURE.length)
            return false;

        for (int i = 0; i < SIGNATURE.length; i++) {
            if (data[offset + i] != SIGNATURE[i])
                return false;
        }

        return true;
    }

    /**
     * True when stream starts with the file signature at its current position. The position is
     * left where it was.
     */
    public static boolean isOlePackage(InputSource stream) throws Exception {
        long position = stream.position();
        try {
            byte[] head = new byte[SIGNATURE.length];
            int total = 0;
            // A read may return fewer bytes than asked for, so the loop keeps reading until all
            // eight bytes are in; e.g. reads of 5 and then 3 fill the array.
            while (total < head.length) {
                int read = stream.read(head, total, head.length - total);
                // If the data ends (or no bytes come) before eight are in, there is no signature;
                // the finally block still restores the position.
                if (read <= 0)
                    return false;
                total += read;
            }

            return isPackage(head, 0);
        } finally {
            // Runs on every exit, including returns and exceptions, so a caller can test a stream
            // and then read it from the same place.
            stream.setPosition(position);
        }
    }

    private final CompoundFile root;
}
