/*
 * Reads a byte range from an LZX-compressed section by mapping the entry's offset and size onto
 * fixed-size uncompressed blocks, decompressing each block the range touches and copying the
 * overlapping slice into one output array. Block i's compressed bytes lie between blockOffsets[i]
 * and blockOffsets[i+1], so the offsets array holds one more entry than there are readable blocks.
 * Each requested block is decoded by resetting the shared decoder and replaying every block from
 * the preceding reset point. All reads go through the shared BinaryReader, whose position is moved
 * before each block.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class BlockReader 
{
	BlockReader(ChmLzxcControlData controlData, SectionOffsets sectionOffsets, BinaryReader reader)
    {
        // Must be nonzero, because decodeFrom divides by it to find the reset point.
        this.resetInterval = controlData.getResetInterval();
        this.decoder = new LzxDecompressor(controlData.getWindowSize());
        this.blockSize = sectionOffsets.getSize();
        this.blockOffsets = sectionOffsets.getOffsets();
        
        this.source = reader;
    }
	
	private int resetInterval;
    private long blockSize;
    /**
     * Compressed start offsets; the last entry only closes the final block, so valid block ids run
     * from 0 to length minus 2.
     */
    private long[] blockOffsets;

    private BinaryReader source;
	private LzxDecompressor decoder;
	
	final byte[] readRange(ChmDirectoryEntry entry) throws Exception 
    {
        long entrySize = entry.getSize();
        long entryOffset = entry.getOffset();

        if (this.blockSize <= 0 || this.blockSize > Integer.MAX_VALUE || this.blockOffsets == null)
        {
            throw new IllegalStateException("Invalid block layout.");
        }

        if (entrySize < 0 || entrySize > Integer.MAX_VALUE || entryOffset < 0)
        {
            throw new IllegalStateException("Entry has invalid range.");
        }

        // For example, with blockSize 32768 and 4 offsets (blocks 0 to 2), offset 60000 and size
        // 10000 end at byte 69999, in block 2, which passes; a range reaching block 3 is rejected
        // before any allocation.
        if (entrySize > 0 && (entryOffset > Long.MAX_VALUE - entrySize
                || (entryOffset + entrySize - 1) / this.blockSize >= this.blockOffsets.length - 1))
        {
            throw new IllegalStateException("Entry lies outside the section.");
        }

        byte[] destination = new byte[(int)entrySize];

        long bytesCopied = 0;

        while (bytesCopied < entry.getSize()) 
        {
            long addr = entry.getOffset() + bytesCopied;
            long maxCopyBytes = entry.getSize() - bytesCopied;

            // With offset 60000 and blockSize 32768, the first pass gives id 1, themod 27232 and
            // copies 5536 bytes to the block end; the next pass starts at 65536 in block 2 at
            // themod 0 and copies the remaining 4464.
            int id = (int)(addr / this.blockSize);
            long themod = addr % this.blockSize;
            long copyBytes = Math.min(maxCopyBytes, this.blockSize - themod);

            byte[] decompressed = null;

            // Each pass decodes from the reset point again, so a range spanning several blocks
            // replays the shared prefix once per block.
            if ((decompressed = decodeFrom(id)) == null) 
            {
                throw new IllegalStateException("Failed to decompress a block");
            }

            if (themod + copyBytes > decompressed.length)
            {
                throw new IllegalStateException("Decompressed block is too short.");
            }

            System.arraycopy(decompressed, (int)themod, destination, (int)bytesCopied, (int)copyBytes);
            bytesCopied += copyBytes;
        }

        return destination;
    }

    private byte[] decodeFrom(int id) throws Exception 
    {
        this.decoder.reset();

        // decoding has to restart at the last reset point before the requested block
        int startIndex = id;
        // With resetInterval 4 and id 6, decoding starts at block 4, discards the output of blocks
        // 4 and 5, and returns block 6.
        startIndex = startIndex - id % this.resetInterval;
        for (int i = startIndex; i < id; ++i) 
        {
            decodeBlock(i);
        }

        return decodeBlock(id);
    }

    private byte[] decodeBlock(int blk) throws Exception 
    {
        // The upper bound keeps blk + 1 inside the offsets array for the length calculation below.
        if (blk < 0 || blk >= this.blockOffsets.length - 1)
        {
            throw new IllegalStateException("Block index out of range.");
        }

        long ds = this.blockOffsets[blk];
        byte[] compressed = readBlockData(ds, this.blockOffsets[blk + 1] - ds);
        byte[] decompressed;
        // The int cast of blockSize holds because readRange rejects sizes above Integer.MAX_VALUE.
        return decompressed = this.decoder.decompress(compressed, (int)this.blockSize);
    }

    private byte[] readBlockData(long offset, long len) throws Exception 
    {
        if (len < 0 || len > Integer.MAX_VALUE) 
        {
            throw new IllegalStateException("Block has invalid length.");
        }

        // Seeks the shared stream, so reads from this reader must not interleave with other users
        // of the same source.
        this.source.getBaseStream().setPosition(offset);
        return this.source.readBytes((int)len);
    }
}
