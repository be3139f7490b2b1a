/*
 * Parses an ICO directory and, for every entry whose image header is 40 bytes, reads the color
 * table, XOR mask and optional AND mask into an IcoEntry. After each 16-byte directory record it
 * seeks to the image data and then restores the saved position so the next record is read in
 * sequence. Entries with another header size, such as PNG data, are skipped; the reader throws
 * only when such entries were found and no bitmap entry was.
 */
package tika.words.internal;

import java.util.ArrayList;

final class IcoDirectoryReader
{

	/** 
	 Initializes a new instance of the IcoDirectoryReader class.
	 
	 @param source The source IO stream.
	*/
	public IcoDirectoryReader(StreamReader source)
	{
		stream = source;
	}

	private StreamReader stream = null;

	/** 
	 Reads the ICO entries.
	 
	 @return The ICO entries.
	*/
	public final ArrayList<IcoEntry> readEntries() throws Exception
	{
		short reserved, type, entryCount;

		reserved = stream.readInt16();
		type = stream.readInt16();
		// entryCount is a signed 16-bit value, so a negative count runs the loop zero times and an
		// empty list is returned.
		entryCount = stream.readInt16();

		boolean hasPngImage = false;
		ArrayList<IcoEntry> entries = new ArrayList<IcoEntry>();
		for (int i = 0; i < entryCount; i++)
		{
			int width, height, colorCount;
			short planes, bitCount;

			// Widths and heights are unsigned bytes where 0 stands for 256.
			width = stream.readByte() & 0xFF;
			if (width == 0)
			{
				width = 256;
			}
			height = stream.readByte() & 0xFF;
			if (height == 0)
			{
				height = 256;
			}

			colorCount = stream.readByte() & 0xFF;
			int reserved2 = stream.readByte();

			planes = stream.readInt16();
			bitCount = stream.readInt16();
			int dataSize = stream.readInt32();

			int dataOffset = stream.readInt32();
			if (dataOffset < 0)
			{
				throw new IllegalArgumentException("Invalid ICO entry data offset: " + dataOffset);
			}
			// 将流位置保存为稍后返回
			long savePosition = stream.getBaseStream().getPosition();

			// 头大小不是40的条目（例如PNG数据）被跳过
			stream.getBaseStream().setPosition(dataOffset);
			int headerSize = stream.readInt32();
			if (headerSize != 40)
			{
				hasPngImage = true;
				stream.getBaseStream().setPosition(savePosition);
				continue;
			}

			int widthPlusMask, heightPlusMask;
			short planePlusMask, bitCountPlusMask;
			int compress, imageSize, xPixelsPerMeter, yPixelsPerMeter, colorsUsed, colorsImportant;
			widthPlusMask = stream.readInt32();
			heightPlusMask = stream.readInt32();
			planePlusMask = stream.readInt16();
			bitCountPlusMask = stream.readInt16();
			compress = stream.readInt32();
			imageSize = stream.readInt32();
			xPixelsPerMeter = stream.readInt32();
			yPixelsPerMeter = stream.readInt32();
			colorsUsed = stream.readInt32();
			colorsImportant = stream.readInt32();

			// 从流中检索ICO图像数据
			if (widthPlusMask < 0 || heightPlusMask < 0 || bitCountPlusMask < 0)
			{
				throw new IllegalArgumentException("Invalid ICO image header.");
			}
			byte[] colorTable = stream.readBytes(checkedSize(EndRecordLocator.getColorTableSize(compress, bitCountPlusMask, colorsUsed)));

			byte[] xorMask = null;
			byte[] andMask = null;

			long calculatedDataSize;
			// The XOR size assumes a square image: width 32 at 32 bits per pixel gives 32*32*32/8
			// = 4096 bytes.
			int assumedXorSize = checkedSize((((long)widthPlusMask * widthPlusMask) * bitCountPlusMask) / 8);
			xorMask = stream.readBytes(assumedXorSize);

			// 高度为宽度的两倍时，图像还包含AND掩码
			if (heightPlusMask == (widthPlusMask << 1))
			{
				// The header height includes the mask, so width 32 with height 64 means an AND
				// mask follows at one bit per pixel: 32*32/8 = 128 bytes.
				int assumedAndSize = checkedSize(((long)widthPlusMask * widthPlusMask) / 8);
				calculatedDataSize = (long)dataSize - headerSize - colorTable.length;
				long assumedTotal = (long)assumedXorSize + assumedAndSize;

				// 数据大小与预期不符时，调整流位置后再读取AND掩码
				if (calculatedDataSize != assumedTotal)
				{
					// When the declared size minus header and color table disagrees with XOR plus
					// AND, the stream moves by the difference, so the AND mask is read from where
					// the declared size says the data ends.
					long newPosition = stream.getBaseStream().getPosition() + calculatedDataSize - assumedTotal;
					if (newPosition < 0)
					{
						throw new IllegalArgumentException("Invalid ICO entry data size: " + dataSize);
					}
					stream.getBaseStream().setPosition(newPosition);
				}

				andMask = stream.readBytes(assumedAndSize);
			}

			IcoImageData dibData = new IcoImageData(headerSize, planePlusMask, bitCountPlusMask, compress, xPixelsPerMeter, yPixelsPerMeter, colorsUsed, colorsImportant, colorTable, andMask, xorMask);

			stream.getBaseStream().setPosition(savePosition);
			CollectionUtil.add(entries, new IcoEntry(width, height, dataSize, colorCount, planes, bitCount, dibData));
		}

		// 只遇到PNG图像而没有可用的位图条目时抛出异常
		if (hasPngImage && entries.size() == 0)
		{
			throw new UnsupportedOperationException("A PNG image was encountered in the ICO file.");
		}

		return entries;
	}

	private static int checkedSize(long size)
	{
		if (size < 0 || size > Integer.MAX_VALUE)
		{
			throw new IllegalArgumentException("Invalid ICO data size: " + size);
		}
		return (int)size;
	}
}
