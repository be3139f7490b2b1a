/*
 * Packs and unpacks a chunked LZ77 stream: a leading byte 1, then chunks that each cover at most
 * 4096 decoded bytes. compress cuts the input into 4096-byte slices and gives each one to a fresh
 * instance. That instance greedily tokenizes its slice into blocks of up to eight tokens, then
 * writes either a compressed chunk or a raw padded one. decompress reads the same layout back.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class Lz77Codec
{
	private Lz77Codec(byte[] bytes,LittleEndianWriter writer)
	{
		this.input = bytes;
		this.output = writer;
	}

	static void decompress(InputSource source,ByteBuffer2 unpacked) throws Exception
	{
		BinaryReader reader = new BinaryReader(source);
		LittleEndianWriter writer = new LittleEndianWriter(unpacked);

		// The leading signature byte is skipped without being checked.
		reader.readByte();

		// A chunk header needs two bytes, so a single trailing byte ends decoding.
		while(reader.getBaseStream().position() < reader.getBaseStream().length() - 1)
		{
			int uncompressedChunkStart = (int)writer.getBaseStream().position();

			int headerBytes = (int)reader.getBaseStream().position();

			short header = reader.readUInt16();

			// The low 12 bits plus 3 give the chunk size including its 2-byte header; for example,
			// 0xB063 gives 102.
			int compressedChunkSize = ((header & 0xFFFF & 0xFFF)) + 3;

			boolean compressed = ((header & 0xFFFF) >> 15) != 0 ? true : false;

			if (!compressed)
			{
				writer.writeBytes(reader.readBytes(compressedChunkSize - 2));
				continue;
			}

			while(reader.getBaseStream().position() < headerBytes + compressedChunkSize)
			{
				byte flags = reader.readByte();

				for(int i = 0; i < 8 && reader.getBaseStream().position() < headerBytes + compressedChunkSize; i++)
				{
					// Flag bits are used from the low bit up: 0 means one literal byte, 1 means a
					// 2-byte copy token whose position is counted from the chunk start.
					boolean simple = (flags & 0xFF & 1) == 0 ? true : false;

					if(simple)
						writer.writeByte(reader.readByte());
					else
						LzToken.writeMatch(reader.readUInt16(),(int)writer.getBaseStream().position() - uncompressedChunkStart,writer);

					flags = (byte)((flags & 0xFF) >>> 1);
				}
			}
		}
	}

	static void compress(InputSource source,ByteBuffer2 packed) throws Exception
	{
		BinaryReader reader = new BinaryReader(source);

		LittleEndianWriter writer = new LittleEndianWriter(packed);

		writer.writeByte((byte)1);
		try
		{
			while(reader.getBaseStream().position() < reader.getBaseStream().length())
			{
				int remaining = (int)(reader.getBaseStream().length() - reader.getBaseStream().position());

				if(remaining > 4096)
					remaining = 4096;

				Lz77Codec codec = new Lz77Codec(reader.readBytes(remaining),writer);

				codec.compressChunk();
			}
		}
		finally
		{
			reader.close();
		}
	}

	private void compressChunk() throws Exception
	{
		this.fillBlocks();

		// Falls back to a raw chunk when the token bytes plus block bytes reach 4096, because a
		// raw chunk never holds more than 4096 bytes.
		if(this.blockSize >= 4096)
			this.writeStored();
		else
			this.writeCompressed();
	}

	private void fillBlocks() throws Exception
	{
		this.blocks.clear();

		this.blockSize = 0;

		// Stops once the encoded size reaches 4096, because the chunk will then be stored raw and
		// the remaining tokens would be discarded.
		for(int position = 0; position < this.input.length && this.blockSize < 4096;)
		{
			LzToken token = this.findLongestMatch(position);

			position += token.getLength();

			this.addToken(token);

			this.blockSize += token.getBytes().length;
		}

		if(this.currentBlock.getSize() > 0)
		{
			NodeUtils.addItem(this.blocks, this.currentBlock);

			this.blockSize++;
		}
	}

	private void addToken(LzToken token)
	{
		if(this.currentBlock.getSize() == 8)
		{
			NodeUtils.addItem(this.blocks, this.currentBlock);

			this.currentBlock = new PackedDataBlock();

			this.blockSize++;
		}

		this.currentBlock.add(token);
	}

	private LzToken findLongestMatch(int position) throws Exception
	{
		int longest = 0;

		int matchIndex = 0;

		// Tries every earlier start, nearest first, and keeps only a strictly longer match, so
		// ties go to the nearest. A match may overlap the bytes being encoded: for "abcabcabc" at
		// position 3, start 0 matches 6 bytes.
		for(int searchStart = position - 1;searchStart >= 0; searchStart--)
		{
			int match = 0;

			for(int i = position, j = searchStart; i < this.input.length && this.input[i] == this.input[j]; i++, j++, match++);

			if (match > longest)
			{
				longest = match;

				matchIndex = searchStart;
			}
		}

		if(longest >= 3)
			return LzToken.ofMatch(position,matchIndex,longest);
		else
			return LzToken.ofLiteral(this.input[position]);
	}

	private void writeStored() throws Exception
	{
		this.output.writeShort((short)0x3FFF);
		this.output.writeBytes(this.input);

		// The 0x3FFF header makes the decoder read 0xFFF + 3 - 2 = 4096 raw bytes, so a shorter
		// slice is padded with zeros.
		int paddingCount = 0x1000 - this.input.length;

		for(int i = 0; i < paddingCount; i++)
			this.output.writeByte((byte)0);
	}

	private void writeCompressed() throws Exception
	{
		// Bit 15 marks the chunk as compressed, and blockSize - 1 makes the decoder's size field
		// plus 3 equal blockSize plus the header; for example, blockSize 100 gives 0xB063.
		short header = (short)(0xB000 | (this.blockSize - 1));
		this.output.writeShort(header);

		for(PackedDataBlock block : this.blocks)
			this.output.writeBytes(block.getData());
	}

	private byte[] input;

	private ArrayList<PackedDataBlock> blocks = new ArrayList<PackedDataBlock>();
	private PackedDataBlock currentBlock = new PackedDataBlock();
	private LittleEndianWriter output;

	/**
	 * Encoded size of the chunk body: the token bytes plus one byte per block.
	 */
	private int blockSize;
}
