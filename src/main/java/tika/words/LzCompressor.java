package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class LzCompressor
{
    /**
     * The first input byte is skipped, matching the 1 that compress writes first.
     */
    static void decompress(tika.words.internal.OutputSink sink,
        tika.words.internal.ByteBuffer2 buffer) throws Exception
    {
        tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(sink);
        tika.words.internal.StreamWriter writer = new tika.words.internal.StreamWriter(buffer);

        // Always eat the leading prefix
        reader.readByte();

        // The loop stops with one byte left, so a trailing byte never starts a chunk.
        while (reader.getBaseStream().getPosition() < reader.getBaseStream().getLength() - 1)
        {
            // Back-reference positions are measured from this chunk's start in the output.
            int subStart = (int)writer.getBaseStream().getPosition();
            int flagsStart = (int)reader.getBaseStream().getPosition();

            // Two byte chunk header: low 12 bits hold the size, the top bit the compressed flag
            int filter = reader.readUShort() & 0xFFFF;
            // flagsStart is taken before the header, so count spans header plus data: a size field
            // of 9 gives 12 = 2 + 10.
            int count = (filter & 0xFFF) + 3;

            boolean compressed = (filter >> 15) != 0;
            if (compressed == false)
            {
                // A stored chunk holds its data bytes raw after the header.
                writer.writeBytes(reader.readBytes(count - 2));
                continue;
            }

            // Each flag byte covers up to eight tokens
            while (reader.getBaseStream().getPosition() < (flagsStart + count))
            {
                byte bits = reader.readByte();
                for (int i = 0; i < 8; ++i)
                {
                    // Stop at the end of the chunk
                    if (reader.getBaseStream().getPosition() >= (flagsStart + count))
                        break;

                    // Flags are read from the lowest bit: 0 is a literal byte, 1 is a two-byte
                    // back-reference.
                    boolean isLiteral = (bits & 1) == 0;
                    if (isLiteral)
                    {
                        // Copy a literal byte
                        writer.writeByte(reader.readByte());
                    }
                    else
                    {
                        // Copy a back-reference from the already decompressed output
                        LzToken.copyBack(
                            (short)reader.readUShort(), (int)(writer.getBaseStream().getPosition() - subStart), writer);
                    }

                    // Move to the next flag bit
                    bits = (byte)((bits & 0xFF) >>> 1);
                }
            }
        }
    }

    static void compress(tika.words.internal.OutputSink sink, tika.words.internal.ByteBuffer2 buffer) throws Exception
    {
        tika.words.internal.StreamWriter output = new tika.words.internal.StreamWriter(buffer);
        // The leading byte 1 is consumed by decompress before the first chunk.
        output.writeByte((byte)1);

        tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(sink);
        try
        {
            while (reader.getBaseStream().getPosition() < reader.getBaseStream().getLength())
            {
                // Compress at most 4k chunks at a time
                int length = (int)(reader.getBaseStream().getLength() - reader.getBaseStream().getPosition());
                // Each chunk compresses at most 4096 input bytes independently, so back-references
                // never cross chunks.
                if (length > 4096)
                    length = 4096;

                byte[] data = reader.readBytes(length);
                LzCompressor comp = new LzCompressor(data, output);
                comp.compressChunk();
            }
        }
        finally
        {
            // The reader is closed even when compression fails.
            reader.close();
        }
    }

    private LzCompressor(byte[] data, tika.words.internal.StreamWriter output)
    {
        this.input = data;
        this.output = output;
    }

    private void compressChunk() throws Exception
    {
        tokenize();
        // If compressed output would reach 4096 bytes, the chunk is stored raw instead.
        if (this.tokenCount >= 4096)
        {
            writeStored();
        }
        else
        {
            writeCompressed();
        }
    }

    private void tokenize() throws Exception
    {
        // Counters start fresh for each chunk.
        this.blocks.clear();
        this.tokenCount = 0;

        int position = 0;
        // Tokenizing stops once 4096 output bytes are counted, since the chunk is then stored
        // anyway.
        while (position < this.input.length && this.tokenCount < 4096)
        {
            LzToken token = findMatch(position);
            position += token.getLength();

            addToken(token);
            // Count the bytes this token takes
            this.tokenCount += token.getData().length;
        }

        // The final, possibly partial, block is flushed and its flag byte counted.
        if (currentBlock.size() > 0)
        {
            CollectionUtil.add(this.blocks, this.currentBlock);
            this.tokenCount++;
        }
    }

    private void addToken(LzToken token)
    {
        // A flag byte covers eight tokens
        if (this.currentBlock.size() == 8)
        {
            // Create a new bit stream
            CollectionUtil.add(this.blocks, this.currentBlock);
            this.currentBlock = new PackedBitBuffer();

            // Count the flag byte
            this.tokenCount++;
        }

        this.currentBlock.add(token);
    }

    private LzToken findMatch(int position) throws Exception
    {
        int bestMatchLength = 0;
        int bestMatchPosition = 0;

        int dataEnd = this.input.length;

        int dataStart = position;

        // Every earlier position is tried, nearest first; ties keep the nearer one, since only a
        // strictly longer match replaces it.
        for (int r = dataStart - 1; r >= 0; --r)
        {
            // Match from the current position, and our potential start matching left position
            int matchPos = position, matchStart = r;

            // Keep track of how many consecutive characters matched
            int matchCount = 0;

            // Keep matching while matchPos is not equal to dataEnd, and input[matchPos] is equal to
            // input[matchStart]:
            while ((matchPos < dataEnd) && (this.input[matchPos] == this.input[matchStart]))
            {
                // a match happened, increase matchCount
                matchCount++;
                matchStart++;
                matchPos++;
            }

            if (matchCount > bestMatchLength)
            {
                bestMatchPosition = r;
                bestMatchLength = matchCount;
            }
        }

        // After all of that, was a good match found?
        if (bestMatchLength >= 3)
        {
            // Yes, return a back-reference token for this match.
            return LzToken.backReference(position, bestMatchPosition, bestMatchLength);
        }
        else
        {
            // return single byte "Token"
            return LzToken.literal(this.input[position]);
        }
    }

    private void writeStored() throws Exception
    {
        // Header of an uncompressed 4096-byte chunk
        short header = (short)0b0011111111111111;
        output.writeUShort((short)header);

        // Write out the uncompressed bytes
        output.writeBytes(this.input);

        // Pad the bytes out with zero
        int padding = 4096 - this.input.length;
        // Padding keeps every stored chunk at exactly 4096 data bytes.
        for (int i = 0; i < padding; ++i)
            output.writeByte((byte)0);
    }

    private void writeCompressed() throws Exception
    {
        int length = this.tokenCount - 1;
        // Top bit set marks a compressed chunk; 10 data bytes give size field 9 and header 0xB009.
        int header = 0b1011 << 12 | length;

        output.writeUShort((short)header);
        for (PackedBitBuffer block : this.blocks)
        {
            output.writeBytes(block.getData());
        }
    }

    private byte[] input;
    private int tokenCount;
    private ArrayList<PackedBitBuffer> blocks = new ArrayList<PackedBitBuffer>();
    private PackedBitBuffer currentBlock = new PackedBitBuffer();
    private tika.words.internal.StreamWriter output;
}
