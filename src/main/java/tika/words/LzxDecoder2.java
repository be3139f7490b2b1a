/*
 * Extracts a byte range of a CHM entry from LZX-compressed data that is split into fixed-size
 * blocks. readRange maps the entry's offset and length to block indexes. decodeBlock resets the
 * decompressor and replays blocks from the nearest reset point, and readBlock seeks to each
 * compressed block through the offset table and decompresses it.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class LzxDecoder2 {
    /**
     * blockOffsets holds one more entry than there are blocks: block i's compressed bytes run from
     * blockOffsets[i] to blockOffsets[i + 1].
     */
    LzxDecoder2(LzxControlData controlData, OffsetTable offsetTable, StreamReader source) {
        this.blockCount = controlData.getResetInterval();
        this.decompressor = new LzxDecoder(controlData.getWindowSize());
        this.blockSize = offsetTable.getTotal();
        this.blockOffsets = offsetTable.getOffsets();
        this.source = source;
    }

    /**
     * The checks keep the length within an int, keep the end from overflowing a long, and keep the
     * last byte inside the last block. For example, with blockSize 32768, offset 40000 and length
     * 30000, the first pass decodes block 1 and copies 25536 bytes from block offset 7232. The
     * second pass decodes block 2 and copies 4464 bytes from its start.
     */
    final byte[] readRange(ChmDirectoryEntry entry) throws Exception {
        long entryLength = entry.getLength();
        long entryOffset = entry.getOffset();
        if (entryLength < 0L || entryLength > 2147483647L || entryOffset < 0L || entryOffset > Long.MAX_VALUE - entryLength) {
            throw new IllegalStateException("Entry has invalid range.");
        }

        if (entryLength > 0L && (this.blockSize <= 0L || this.blockSize > 2147483647L || this.blockOffsets == null
                || (entryOffset + entryLength - 1L) / this.blockSize >= this.blockOffsets.length - 1)) {
            throw new IllegalStateException("Entry has invalid range.");
        }

        byte[] result = new byte[(int) entryLength];
        long count;

        for (long done = 0L; done < entry.getLength(); done += count) {
            long position = entry.getOffset() + done;
            long remaining = entry.getLength() - done;
            int blockIndex;
            byte[] block;
            if ((block = this.decodeBlock(blockIndex = (int) (position / this.blockSize))) == null) {
                throw new IllegalStateException("Failed to decompress a block");
            }

            long blockOffset = position % this.blockSize;
            count = Math.min(remaining, this.blockSize - blockOffset);
            if (blockOffset + count > block.length) {
                throw new IllegalStateException("Failed to decompress a block");
            }

            System.arraycopy(block, (int) blockOffset, result, (int) done, (int) count);
        }

        return result;
    }

    private byte[] decodeBlock(int blockIndex) throws Exception {
        this.decompressor.reset();
        if (this.blockCount <= 0) {
            throw new IllegalStateException("Invalid reset interval.");
        }

        // For example, with reset interval 2, block 5 decodes blocks 4 and 5, and block 4's output
        // is discarded.
        int firstBlock = blockIndex - blockIndex % this.blockCount;
        // Blocks since the last reset point are decoded to rebuild the decompressor state.
        for (int index = firstBlock; index < blockIndex; ++index) {
            this.readBlock(index);
        }

        return this.readBlock(blockIndex);
    }

    private byte[] readBlock(int blockIndex) throws Exception {
        if (blockIndex < 0 || blockIndex >= this.blockOffsets.length - 1) {
            throw new IllegalStateException("Block index is out of range.");
        }

        long start = this.blockOffsets[blockIndex];
        long length = this.blockOffsets[blockIndex + 1] - start;
        byte[] compressed = this.readRaw(start, length);
        // Each block decompresses to blockSize bytes.
        return this.decompressor.decompress(compressed, (int) this.blockSize);
    }

    /**
     * Seeks the underlying stream directly, so every block read moves the reader's position.
     */
    private byte[] readRaw(long position, long length) throws Exception {
        if (length >= 0L && length <= 2147483647L) {
            this.source.getBaseStream().setPosition(position);
            return this.source.readBytes((int) length);
        } else {
            throw new IllegalStateException("Block has invalid length.");
        }
    }

    private LzxDecoder decompressor;
    private long blockSize;
    private int blockCount;
    private long[] blockOffsets;
    private StreamReader source;
}
