/*
 * Decodes LZX-compressed frames into a sliding window whose size is given to the constructor. Each
 * decompress call decodes one frame. It reads block headers as needed, rebuilds the Huffman tables
 * for verbatim and aligned-offset blocks, writes literals and matches into the window, then copies
 * the frame out and optionally undoes E8 translation. The window, repeat offsets, current block,
 * stored code lengths and translation state carry over between calls. Frames must therefore be fed
 * in order, and reset starts a new stream.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Provides LZX decompression functionality.
 */
final class LzxDecompressor
{
    // Extra bits per position slot
    private static int[] extraBits = new int[]
    {
        0,  0,  0,  0,  1,  1,  2,  2,  3,  3,  4,  4,  5,  5,  6,  6,
        7,  7,  8,  8,  9,  9,  10, 10, 11, 11, 12, 12, 13, 13, 14, 14,
        15, 15, 16, 16, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17,
        17, 17, 17
    };

    // Base offset per position slot
    private static int[] positionBase = new int[]
    {
        0,  1,  2,  3,  4,  6,  8,  12, 16, 24, 32, 48, 64, 96, 128, 192,
        256, 384, 512, 768, 1024, 1536, 2048, 3072, 4096, 6144, 8192, 12288,
        16384, 24576, 32768, 49152, 65536, 98304, 131072, 196608, 262144,
        393216, 524288, 655360, 786432, 917504, 1048576, 1179648, 1310720,
        1441792, 1572864, 1703936, 1835008, 1966080, 2097152
    };

    /**
     * Each table holds 2^tablebits direct entries plus two slots per symbol for tree nodes: 64 +
     * 2*20 = 104 here, 4096 + 2*656 = 5408 for main, 4096 + 2*250 = 4596 for lengths and 128 + 2*8
     * = 144 for aligned.
     */
    private int[] preTable = new int[104];
    private byte[] preLengths = new byte[84];
    private int[] mainTable = new int[5408];
    /**
     * Main and length code lengths persist from block to block because new lengths are coded as
     * deltas against them; reset clears them.
     */
    private byte[] mainLengths = new byte[720];
    private int[] lengthTable = new int[4596];
    private byte[] lengthLengths = new byte[314];
    private int[] alignedTable = new int[144];
    private byte[] alignedLengths = new byte[72];

    private byte[] window;
    private int windowPos;
    /** The bytes that the last match of the previous frame wrote past its end. */
    private int overrun;

    /**
     * The three most recent match offsets, reused by position slots 0 to 2; reset sets all of them
     * to 1.
     */
    private int recentOffset0;
    private int recentOffset1;
    private int recentOffset2;

    /**
     * Number of main-tree symbols: 256 literals plus eight length headers per position slot.
     */
    private int mainTreeSize;
    private boolean headerRead;
    private int blockType;
    /**
     * Size of the current block in output bytes; if it is odd after an uncompressed block, a
     * padding byte is skipped before the next header.
     */
    private int blockLength;
    /**
     * Output bytes the current block still owes; at 0, decompress reads a new block header.
     */
    private int blockRemaining;
    private int frameCount;
    /**
     * Translation size from the stream header; 0 turns E8 translation off.
     */
    private int e8FileSize;
    /**
     * Output bytes counted so far while translation is active; this is the stream position of each
     * frame's first byte in translateE8.
     */
    private int translatedBytes;
    private boolean e8Enabled;

    LzxDecompressor(int windowSize)
    {
        this.window = new byte[windowSize];

        // lowestSetBit is 1-based, so a 32768-byte window (bit 15 set) gives 16 - 1 = 15 window
        // bits.
        int wbits = lowestSetBit(windowSize) - 1;

        if (wbits < 15 || wbits > 21)
            throw new IllegalStateException("Invalid window size.");

        int numPositionSlots = wbits == 20 ? 42 :
                               (wbits == 21 ? 50 : (wbits << 1));

        // Example: 15 window bits give 30 position slots and a main tree of 256 + 30*8 = 496
        // symbols.
        this.mainTreeSize = 256 + (numPositionSlots << 3);

        reset();
    }

    /**
     * Returns to the state for a new stream: recent offsets are 1, the stream header is unread, no
     * block is open, translation is off and stored code lengths are zero. Window content is kept,
     * but windowPos restarts at 0.
     */
    final void reset()
    {
        this.recentOffset0 = 1;
        this.recentOffset1 = 1;
        this.recentOffset2 = 1;
        this.headerRead = false;
        this.frameCount = 0;
        this.blockRemaining = 0;
        this.blockType = 0;
        this.translatedBytes = 0;
        this.e8Enabled = false;
        this.windowPos = 0;
        this.overrun = 0;

        // Clear lengths arrays
        for (int i = 0; i < 720; i++)
        {
            mainLengths[i] = 0;
        }

        for (int i = 0; i < 314; i++)
        {
            lengthLengths[i] = 0;
        }
    }

    /**
     * Decodes one frame of length bytes and returns it in a new array, or null on malformed input.
     * Each call starts a fresh BitStream over data, so a frame's compressed bytes must all be in
     * that one array.
     */
    final byte[] decompress(byte[] data, int length)
    {
        // A frame may not exceed the window, since it is copied out of the window in one piece.
        if (length < 0 || length > window.length)
        {
            return null;
        }

        byte[] output = new byte[length];
        BitStream bitstream = new BitStream(data);

        // Only the first frame after reset carries the one-bit flag and, if it is set, the 32-bit
        // translation size, read as two 16-bit halves with the first forming the high part.
        if (!headerRead)
        {
            int r = bitstream.readBits(1);

            if (r == 1)
            {
                r = bitstream.readBits(16);
                int hi = bitstream.readBits(16);
                e8FileSize = (r << 16) | hi;
            }
            else
            {
                e8FileSize = 0;
            }

            headerRead = true;
        }

        // With a power-of-two window, this wraps windowPos back to 0 once the previous frame
        // filled the window to its end.
        windowPos &= window.length - 1;

        // A match at the end of the previous frame may have run into this one: those bytes are
        // already in the window and belong to this frame's output.
        int frameStart = windowPos - overrun;
        // Example: if the previous frame's last match wrote 3 bytes past its end, a 32768-byte
        // frame starts 3 bytes back and only 32765 more bytes need decoding.
        int togo = length - overrun;

        while (togo > 0)
        {
            if (blockRemaining == 0)
            {
                if (!readBlockHeader(bitstream))
                {
                    return null;
                }
            }

            // A run never crosses a block boundary, so a new header is read exactly when the block
            // is used up.
            int thisRun = Math.min(togo, blockRemaining);

            // Runs are not split at the window end; one that would cross it fails the frame.
            if (windowPos + thisRun > window.length)
            {
                return null;
            }

            int before = windowPos;

            if (!decodeBlock(bitstream, thisRun, blockType))
            {
                return null;
            }

            // The last match may run past thisRun; what it wrote counts against the block too.
            int decoded = windowPos - before;
            // No progress (such as an uncompressed block with no input left), or a match running
            // past the block's size, fails the frame instead of looping or driving blockRemaining
            // negative.
            if (decoded <= 0 || decoded > blockRemaining)
            {
                return null;
            }

            togo -= decoded;
            blockRemaining -= decoded;
        }

        // togo ends at zero or below; its negation is how many bytes the last match spilled into
        // the next frame, e.g. togo -5 leaves overrun 5.
        overrun = -togo;

        for (int i = 0; i < length; i++)
        {
            output[i + 0] = window[frameStart + i];
        }

        // Translation covers only the first 32768 frames and needs a nonzero size from the stream
        // header. translatedBytes advances even for frames left untranslated, so later positions
        // stay right.
        if (frameCount++ < 32768 && e8FileSize != 0)
        {
            if (length > 6 && e8Enabled)
            {
                translateE8(output);
            }

            translatedBytes += length;
        }

        return output;
    }

    private boolean buildAlignedTable()
    {
        return buildHuffmanTable(alignedTable, alignedLengths, 7, 8);
    }

    private boolean buildMainTable()
    {
        return buildHuffmanTable(mainTable, mainLengths, 12, 656);
    }

    private boolean buildLengthTable()
    {
        return buildHuffmanTable(lengthTable, lengthLengths, 12, 250);
    }

    private boolean buildPreTable()
    {
        return buildHuffmanTable(preTable, preLengths, 6, 20);
    }

    /**
     * Builds a canonical Huffman decoding table from code lengths. Codes of up to tablebits bits
     * fill 2^(tablebits-len) consecutive direct entries each, in order of length and then symbol.
     * Longer codes hang off direct entries as binary tree nodes stored in pairs from index
     * 2^tablebits on. Node numbers start at 2^(tablebits-1), which exceeds max for all four tables
     * here, so they are never mistaken for symbols. Returns false when the lengths oversubscribe
     * the code space.
     */
    private static boolean buildHuffmanTable(int[] table, byte[] lengths,
                                             int tablebits, int max)
    {
        int ctxBits = tablebits;
        int tableSize = 1 << ctxBits;
        int limitMask = tableSize;
        int ctxMask = tableSize >>> 1;
        int nextSpaceIndex = ctxMask;
        int ix = 0;

        for (int pos = 1; pos <= ctxBits; pos++)
        {
            for (int n = 0; n < max; n++)
            {
                if ((lengths[n] & 0xff) == pos)
                {
                    int k = ix;
                    // Example with tablebits 6: a 1-bit code takes 32 entries and a 2-bit code
                    // takes 16. ix counts used code space in direct entries, and going past 64
                    // means oversubscription.
                    ix += ctxMask;

                    if (ix > limitMask)
                    {
                        return false;
                    }

                    for (int j = ctxMask; j > 0; j--)
                    {
                        table[k++] = n;
                    }
                }
            }
            ctxMask >>= 1;
        }

        // If this tree isn't full, build the remaining longer codes as
        // binary tree nodes behind the direct lookup entries.
        if (ix != limitMask)
        {
            // Unused direct entries are zeroed, so the tree pass can tell where no node has been
            // made yet.
            for (int j = ix; j < limitMask; j++)
            {
                table[j] = 0;
            }

            // Code space is now measured with 16 extra fractional bits. A code of length
            // tablebits+1 adds 0x8000 and each longer length adds half as much, and ix >>> 16 is
            // the direct entry that holds the code's prefix.
            ix <<= 16;
            limitMask <<= 16;

            int weight = 0x8000;

            for (int pos = ctxBits + 1; pos <= 16; pos++)
            {
                for (int n = 0; n < max; n++)
                {
                    if ((lengths[n] & 0xff) == pos)
                    {
                        int start = ix;
                        start = (start >>> 16);

                        for (int k = 0; k < pos - ctxBits; k++)
                        {
                            if (table[start] == 0)
                            {
                                table[nextSpaceIndex << 1]       = 0;
                                table[(nextSpaceIndex << 1) + 1] = 0;
                                table[start] = nextSpaceIndex++;
                            }

                            start = table[start];
                            start <<= 1;

                            // The code's bits after the direct prefix are taken from ix, most
                            // significant first, each choosing the left or right child.
                            if (((ix >>> (15 - k)) & 1) != 0)
                            {
                                start++;
                            }
                        }

                        table[start] = n;
                        ix += (weight);

                        if (ix > limitMask)
                        {
                            return false;
                        }
                    }
                }
                weight >>>= 1;
            }
        }

        if (ix == limitMask)
        {
            return true;
        }

        // An incomplete table is accepted only when no symbol has a length, that is, when the tree
        // is empty.
        for (int i = 0; i < max; i++)
        {
            // should be 0
            if (lengths[i] != 0)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads code lengths for symbols first to last-1. It first reads 20 four-bit pretree lengths,
     * then pretree symbols: 0-16 replace a length by (old - symbol) mod 17, 17 writes 4-19 zeros,
     * 18 writes 20-51 zeros, and 19 writes 4 or 5 copies of one delta-coded length. Any run that
     * would pass last fails. Example: old length 3 and symbol 5 give 3 - 5 + 17 = 15.
     */
    private boolean readCodeLengths(BitStream bitstream, byte[] lengths,
                                    int first, int last)
    {
        for (int i = 0; i < 20; ++i)
        {
            preLengths[i] = (byte)bitstream.readBits(4);
        }

        if (!buildPreTable())
        {
            return false;
        }

        int z;
        int ix = first;

        while (ix < last)
        {
            z = readPreSymbol(bitstream);

            if (z == 17)
            {
                int y = bitstream.readBits(4);
                y += 4;

                if (ix + y > last)
                {
                    return false;
                }

                while (y-- != 0)
                {
                    lengths[ix++] = 0;
                }
            }
            else if (z == 18)
            {
                int y = bitstream.readBits(5);
                y += 20;

                if (ix + y > last)
                {
                    return false;
                }

                while (y-- != 0)
                {
                    lengths[ix++] = 0;
                }
            }
            else if (z == 19)
            {
                int y = bitstream.readBits(1);
                y += 4;

                if (ix + y > last)
                {
                    return false;
                }
                z = readPreSymbol(bitstream);
                // The repeated value is derived from the old length at the run's first position
                // only.
                z = (lengths[ix] & 0xff) - z;

                if (z < 0)
                {
                    z += 17;
                }

                while (y-- != 0)
                {
                    lengths[ix++] = (byte)z;
                }
            }
            else
            {
                // 0..16
                z = (lengths[ix] & 0xff) - z;

                if (z < 0)
                {
                    z += 17;
                }

                lengths[ix++] = (byte)z;
            }
        }

        return true;
    }

    /**
     * Reads a 3-bit block type and a 24-bit size, then that type's trees. Verbatim blocks read the
     * main lengths in two parts (256 literals, then match headers) and then the length tree.
     * Aligned blocks first read eight 3-bit aligned lengths. Uncompressed blocks drop the buffered
     * bits and read three 32-bit repeat offsets. An unknown type or a bad tree returns false.
     */
    private boolean readBlockHeader(BitStream bitstream)
    {
        int r;

        // An uncompressed block of odd size is followed by one padding byte, which is skipped
        // before the next header.
        if (blockType == 3 && blockLength % 2 != 0)
        {
            bitstream.alignToWord();
        }

        blockType = bitstream.readBits(3);
        r = bitstream.readBits(16);
        r <<= 8;
        r |= bitstream.readBits(8);
        blockRemaining = blockLength = r;

        switch (blockType)
        {
            case 1:  // verbatim
                if (!readCodeLengths(bitstream, mainLengths, 0, 256))
                {
                    return false;
                }

                if (!readCodeLengths(bitstream, mainLengths, 256, mainTreeSize))
                {
                    return false;
                }

                if (!buildMainTable())
                {
                    return false;
                }

                // Translation is switched on once literal 232, the 0xE8 byte, has a code; only
                // reset switches it off again.
                if (mainLengths[232] != 0)
                {
                    e8Enabled = true;
                }

                if (!readCodeLengths(bitstream, lengthLengths, 0, 249))
                {
                    return false;
                }

                if (!buildLengthTable())
                {
                    return false;
                }

                break;

            case 2:  // aligned offset
                for (int i = 0; i < 8; i++)
                {
                    r = bitstream.readBits(3);
                    alignedLengths[i] = (byte)r;
                }

                if (!buildAlignedTable())
                {
                    return false;
                }

                if (!readCodeLengths(bitstream, mainLengths, 0, 256))
                {
                    return false;
                }

                if (!readCodeLengths(bitstream, mainLengths, 256, mainTreeSize))
                {
                    return false;
                }

                if (!buildMainTable())
                {
                    return false;
                }

                if (mainLengths[232] != 0)
                {
                    e8Enabled = true;
                }

                if (!readCodeLengths(bitstream, lengthLengths, 0, 249))
                {
                    return false;
                }

                if (!buildLengthTable())
                {
                    return false;
                }

                break;
            case 3: // uncompressed
            {
                e8Enabled = true;
                // Byte-aligned reads follow, and they require an empty bit buffer.
                bitstream.discardBufferedBits();
                recentOffset0 = bitstream.readUInt32();
                recentOffset1 = bitstream.readUInt32();
                recentOffset2 = bitstream.readUInt32();

                break;
            }

            default:
                return false;
        }

        return true;
    }

    private int readMainSymbol(BitStream bitstream)
    {
        return bitstream.readHuffmanSymbol(mainTable, mainLengths, 12, 656);
    }

    private int readAlignedSymbol(BitStream bitstream)
    {
        return bitstream.readHuffmanSymbol(alignedTable, alignedLengths, 7, 8);
    }

    private int readLengthSymbol(BitStream bitstream)
    {
        return bitstream.readHuffmanSymbol(lengthTable, lengthLengths, 12, 250);
    }

    private int readPreSymbol(BitStream bitstream)
    {
        return bitstream.readHuffmanSymbol(preTable, preLengths, 6, 20);
    }

    private boolean decodeBlock(BitStream bitstream, int todo,
                                int blocktype)
    {
        int thisRun = 0;

        // Copy uncompressed bytes from input directly to output
        if (blocktype == 3)
        {
            // A run that gets no input bytes makes decompress fail on its zero progress check.
            thisRun = Math.max(0, Math.min(todo, bitstream.remaining()));

            bitstream.readBytes(window, windowPos, thisRun);
            windowPos += thisRun;

            return true;
        }

        if (blocktype != 1 && blocktype != 2)
        {
            return false;
        }

        while (todo > 0)
        {
            int node = readMainSymbol(bitstream);

            if (node < 256)
            {
                window[windowPos++] = (byte)node;
                todo--;
            }
            else
            {
                node -= 256;
                int extra;

                // The low three bits give the length header. A value of 7 takes more length from
                // the length tree, and 2 is added because the shortest match is 2 bytes. Example:
                // header 7 with length symbol 10 gives 7 + 10 + 2 = 19.
                int length = node & 7;

                if (length == 7)
                {
                    length += readLengthSymbol(bitstream);
                }

                length += 2;

                int matchPos = 0;

                // The remaining bits are the position slot: slots 0-2 reuse recent offsets, and
                // higher slots give explicit offsets.
                node = (node >> 3);

                // Explicit offset
                if (node > 2)
                {
                    if (blocktype == 1)
                    {
                        if (node != 3)
                        {
                            // Explicit offset
                            extra = extraBits[node];
                            int verbatim = bitstream.readBits(extra);
                            // Example: slot 4 has base 4 and one extra bit, so the offset is 2 or
                            // 3.
                            matchPos = positionBase[node] - 2 + verbatim;

                        }
                        else
                        {
                            // Explicit 1
                            matchPos = 1;
                        }
                    }
                    else
                    {
                        extra = extraBits[node];
                        matchPos = positionBase[node] - 2;

                        // Aligned offset, read more bits and read table.
                        if (extra > 3)
                        {
                            extra -= 3;

                            int verbatim = bitstream.readBits(extra) << 3;
                            matchPos += verbatim + readAlignedSymbol(bitstream);
                        }
                        else if (extra == 3)
                        {
                            // Table read only
                            matchPos += readAlignedSymbol(bitstream);
                        }
                        else if (extra > 0)
                        {
                            // Unaligned bits
                            matchPos += bitstream.readBits(extra);
                        }
                        else
                        {
                            // extra == 0, no more bits.
                            matchPos = 1;
                        }
                    }

                    // A new explicit offset pushes the older two down the recent-offset list.
                    recentOffset2 = recentOffset1;
                    recentOffset1 = recentOffset0;
                    recentOffset0 = matchPos;
                }
                else if (node == 0)
                {
                    // Repeated position 1
                    matchPos = recentOffset0;
                }
                else if (node == 1)
                {
                    // Repeated position 2
                    matchPos = recentOffset1;
                    // Using the second or third recent offset swaps it with the first.
                    recentOffset1 = recentOffset0;
                    recentOffset0 = matchPos;
                }
                else
                {
                    // Repeated position 3
                    matchPos = recentOffset2;
                    recentOffset2 = recentOffset0;
                    recentOffset0 = matchPos;
                }

                // Offsets must run from 1 to the window size; this also checks repeat offsets
                // loaded from an uncompressed block header.
                if (matchPos <= 0 || matchPos > window.length)
                {
                    return false;
                }

                int dest = windowPos;

                // offset from self
                int src = dest - matchPos;

                windowPos += length;

                // windowPos would be more than the window size
                if (windowPos > window.length)
                {
                    return false;
                }

                todo -= length;

                int copied = 0;

                // Source wraps around the start of the window
                while (src < 0 && copied++ < length)
                {
                    window[dest++] = window[src + window.length];
                    src++;
                }

                // Bytes are copied one at a time, so an offset shorter than the length repeats
                // data; offset 1 with length 5 writes the previous byte five times.
                while (copied++ < length)
                {
                    window[dest++] = window[src++];
                }
            }
        }

        return true;
    }

    /**
     * Undoes E8 translation in one output frame. Each 0xE8 byte is followed by a 32-bit value.
     * When the value lies in [-curPos, fileSize), it is rewritten little-endian as value - curPos
     * if it is non-negative, or value + fileSize if it is negative, where curPos is the stream
     * position of the 0xE8 byte. Example: at position 100 with size 1000, 300 becomes 200 and -50
     * becomes 950. The last ten bytes are never scanned.
     */
    private void translateE8(byte[] data)
    {
        long temp32;
        long abs;
        long curPos = translatedBytes;
        long fileSize = e8FileSize;
        int end = data.length - 10;

        for (int i = 0; i < end; )
        {
            if ((data[i++] & 0xff) != 0xe8)
            {
                curPos++;
                continue;
            }

            int r = NodeUtils.toInt32(data, i);
            temp32 = r;
            // The operand is skipped whether or not it is rewritten, so its bytes are never tested
            // as 0xE8 themselves.
            i += 4;

            if (temp32 >= -curPos && temp32 < fileSize)
            {
                abs = temp32 >= 0 ? (temp32 - curPos) : (temp32 + fileSize);

                data[i - 4 ] = (byte)(abs & 0xff);
                data[i - 3 ] = (byte)((abs >>> 8) & 0xff);
                data[i - 2 ] = (byte)((abs >>> 16) & 0xff);
                data[i - 1 ] = (byte)((abs >>> 24) & 0xff);
            }

            // The E8 byte and its four operand bytes
            curPos += 5;
        }
    }

    /**
     * Returns the 1-based index of the lowest set bit, or 0 when the value is 0; e.g. 32768 gives
     * 16.
     */
    private static int lowestSetBit(int value)
    {
        int i = 1;
        int pos = 1;

        long b = value & 0xffffffffL;

        while ((i != 0) && ((b & i) == 0))
        {
            i <<= 1;
            pos++;
        }

        return (i == 0) ? 0 : pos;
    }
}
