/*
 * Decodes a GIF byte stream into a list of full-canvas frames. decode clears the state, reads the
 * signature, screen size and optional global color table, then readContents walks the blocks until
 * the trailer. A graphic control block sets the disposal, transparency and delay for the next
 * image. Each image descriptor chooses a color table, LZW-decodes the color indices, then draws
 * them onto a new canvas that starts from the previous frame according to the last disposal
 * method. Errors are not thrown: they set status, which stops the loops and is what decode
 * returns.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class GifDecoder 
{
	/**
	 * LZW codes are at most 12 bits wide, so the prefix and suffix tables need 4096 entries.
	 */
	private static final int MAX_STACK_SIZE = 4096;
	
	/**
	 * A status of 0 means no error; any read or format problem sets this value.
	 */
	private static final int STATUS_FORMAT_ERROR = 1;
	
	private BufferedInputStream input;
	private int status;
	private int width;
	private int height;
	private boolean globalColorTableFlag;
	private int globalColorTableSize;
	private int[] globalColorTable;
	private int[] localColorTable;
	private int[] activeColorTable;
	private int backgroundIndex;
	private int backgroundColor;
	private int fillColor;
	private boolean localColorTableFlag;
	private boolean interlaceFlag;
	private int localColorTableSize;
	private int frameX;
	private int frameY;
	private int frameWidth;
	private int frameHeight;
	private Rectangle frameRect;
	private BufferedImage currentImage;
	private BufferedImage previousImage;
	/**
	 * A sub-block's length byte is at most 255, so 256 bytes always hold one sub-block.
	 */
	private byte[] blockBuffer = new byte[256];
	private int blockSize = 0;
	private int disposalMethod = 0;
	/**
	 * Disposal of the frame drawn before, which decides how the next canvas starts.
	 */
	private int lastDisposalMethod = 0;
	private boolean transparencyFlag = false;
	private int delay = 0;
	private int transparentIndex;
	private short[] prefixTable;
	private byte[] suffixTable;
	private byte[] pixelStack;
	private byte[] pixelIndices;
	private ArrayList frames;
	private int frameCount;
	
	/**
	 * Builds the current frame's canvas, first from the previous frame as the last disposal method
	 * requires, then by writing this frame's pixels at frameX/frameY.
	 */
	private void renderFrame()
	{
		DataBufferInt buffer = (DataBufferInt)this.currentImage.getRaster().getDataBuffer();
		int[] dest = buffer.getData();
		if (this.lastDisposalMethod > 0)
		{
			if (this.lastDisposalMethod == 3)
			{
				// frameCount already counts the frame being drawn, so for the third frame
				// frameCount is 3, previousIndex is 1 and the canvas restarts from frame 0, the
				// one before the frame being disposed.
				int previousIndex = this.frameCount - 2;
				if (previousIndex > 0)
				{
					this.previousImage = this.getFrame(previousIndex - 1);
				}
				else
				{
					this.previousImage = null;
				}
			}
			// With no previous image the canvas stays as newly allocated, all zero.
			if (this.previousImage != null)
			{
				DataBufferInt previousBuffer = (DataBufferInt)this.previousImage.getRaster().getDataBuffer();
				System.arraycopy(previousBuffer.getData(), 0, dest, 0, this.width * this.height);
				// Method 2 clears only the rectangle of the frame just disposed, saved in
				// resetFrameState, using the current frame's transparency flag to choose between a
				// clear pixel and the background fill.
				if (this.lastDisposalMethod == 2)
				{
					Graphics2D g = this.currentImage.createGraphics();
					Color color;
					if (this.transparencyFlag)
					{
						color = new Color(0, 0, 0, 0);
					}
					else
					{
						color = new Color(this.fillColor);
					}
					
					g.setColor(color);
					// Src replaces the pixels instead of blending, so a fully transparent color
					// really clears them.
					g.setComposite(AlphaComposite.Src);
					g.fill(this.frameRect);
					g.dispose();
				}
			}
		}
		// interlaced rows arrive in four passes with shrinking steps
		int pass = 1;
		int step = 8;
		int interlacedRow = 0;
		for (int y = 0; y < this.frameHeight; y++)
		{
			int row = y;
			if (this.interlaceFlag)
			{
				// For a frameHeight of 10 the decoded rows land on canvas rows 0, 8, 4, 2, 6, 1,
				// 3, 5, 7, 9, as each pass restarts when interlacedRow runs past the frame.
				if (interlacedRow >= this.frameHeight)
				{
					switch(++pass)
					{
						case 2:
							interlacedRow = 4;
							break;
						case 3:
							interlacedRow = 2;
							step = 4;
							break;
						case 4:
							interlacedRow = 1;
							step = 2;
						
					}
				}
				row = interlacedRow;
				interlacedRow += step;
			}
			// Rows below the canvas are dropped, and end is clipped to the canvas width so a wide
			// frame never writes into the next row.
			if ((row = row + this.frameY) < this.height)
			{
				int lineStart = row * this.width;
				int start = lineStart + this.frameX;
				int end = this.frameX + this.frameWidth;
				if (this.width < end)
				{
					end = this.width;
				}
				end += lineStart;
				// Decoded indices are stored row by row at frameWidth stride, so clipped columns
				// are simply skipped.
				int source = y * this.frameWidth;
				
				for (int x = start; x < end; x++)
				{
					int index = this.pixelIndices[source++] & 0xFF;
					int color;
					// A zero entry is the transparent index zeroed in readImageDescriptor; real
					// colors always carry a full alpha byte and so are never zero, leaving the
					// underlying pixel in place only for transparency.
					if ((color = this.activeColorTable[index]) != 0)
					{
						dest[x] = color;
					}
				}
			}
		}
	}
	
	/**
	 * Returns null for any index outside the decoded frames.
	 */
	public final BufferedImage getFrame(int n)
	{
		BufferedImage image = null;
		if (n >= 0 && n < this.frameCount)
		{
			image = ((GifDecoder.Frame)this.frames.get(n)).image;
		}
		return image;
	}
	
	/**
	 * Returns 0 on success or STATUS_FORMAT_ERROR; frames decoded before an error stay available
	 * through getFrame.
	 */
	public final int decode(InputStream is)
	{
		this.reset();
		this.input = new BufferedInputStream(is);
		this.readHeader();
		if (!this.hasError())
		{
			this.readContents();
			if (this.frameCount < 0)
			{
				this.status = GifDecoder.STATUS_FORMAT_ERROR;
			}
		}
		return this.status;
	}
	
	/**
	 * Reads the minimum code size, then variable-width codes packed low bit first across
	 * sub-blocks. Each decoded string is pushed reversed on pixelStack and popped one pixel per
	 * loop pass into pixelIndices. The buffers are kept across frames and only grown when a frame
	 * needs more.
	 */
	private void decodeLzw()
	{
		int pixelCount = this.frameWidth * this.frameHeight;
		if (this.pixelIndices == null || this.pixelIndices.length < pixelCount)
		{
			this.pixelIndices = new byte[pixelCount];
		}
		if (this.prefixTable == null)
		{
			this.prefixTable = new short[MAX_STACK_SIZE];
		}
		if (this.suffixTable == null)
		{
			this.suffixTable = new byte[MAX_STACK_SIZE];
		}
		if (this.pixelStack == null)
		{
			// Room for a full 4096-entry chain plus the extra first byte pushed when a code is not
			// yet in the table.
			this.pixelStack = new byte[4097];
		}
		int dataSize = this.read();
		// With dataSize 8, clear is 256, end of information is 257, the first free code is 258 and
		// codes start 9 bits wide; sizes above 11 would overflow the 12-bit table.
		if (dataSize < 0 || dataSize > 11)
		{
			this.status = STATUS_FORMAT_ERROR;
			return;
		}
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		// Codes below clear are single-byte strings that decode to themselves.
		for (int code = 0; code < clear; code++)
		{
			this.prefixTable[code] = 0;
			this.suffixTable[code] = (byte)code;
		}
		
		int blockIndex = 0;
		int pixelIndex = 0;
		int top = 0;
		int first = 0;
		int count = 0;
		int bits = 0;
		int datum = 0;
		int i = 0;
		while (i < pixelCount)
		{
			if (top == 0)
			{
				if (bits < codeSize)
				{
					// gather bytes until a whole code is available
					if (count == 0)
					{
						// A zero-length terminator or a failed read ends decoding early; the
						// remaining pixels are zero-filled afterwards.
						if ((count = this.readBlock()) <= 0)
						{
							break;
						}
						blockIndex = 0;
					}
					// With 9-bit codes, two bytes give 16 bits: the low 9 form the code and 7 stay
					// in datum for the next one.
					datum += (this.blockBuffer[blockIndex] & 0xFF) << bits;
					bits += 8;
					blockIndex++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code beyond the next free entry cannot be decoded, so decoding stops as at end
				// of information.
				if (code > available || code == endOfInformation)
				{
					break;
				}
				// Clear returns the table to its roots and the code width to its start.
				if (code == clear)
				{
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is output directly and adds no table entry.
				if (oldCode == -1)
				{
					this.pixelStack[top++] = this.suffixTable[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// The code is the entry about to be made, so its string is oldCode's string
				// followed by that string's first byte.
				if (code == available)
				{
					this.pixelStack[top++] = (byte)first;
					code = oldCode;
				}
				// Walks the prefix chain down to a root, pushing each suffix so the stack holds
				// the string in reverse.
				for (; code > clear; code = this.prefixTable[code])
				{
					this.pixelStack[top++] = this.suffixTable[code];
				}
				first = this.suffixTable[code] & 0xFF;
				// Once 4096 entries exist the table is full, so strings are still output but no
				// new entries are added until a clear.
				if (available >= 4096)
				{
					this.pixelStack[top++] = (byte)first;
					continue;
				}
				this.pixelStack[top++] = (byte)first;
				this.prefixTable[available] = (short)oldCode;
				this.suffixTable[available] = (byte)first;
				available++;
				// When available reaches the next power of two the width grows by one bit, e.g.
				// available 512 turns codeMask 511 into 1023 and codeSize 9 into 10; it never goes
				// past 12 bits.
				if ((available & codeMask) == 0 && available < 4096)
				{
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}
			top--;
			this.pixelIndices[pixelIndex++] = this.pixelStack[top];
			i++;
		}
		// Pixels the stream did not supply become index 0.
		for (int j = pixelIndex; j < pixelCount; j++)
		{
			this.pixelIndices[j] = 0;
		}
	}
	
	private boolean hasError()
	{
		if (this.status != 0)
		{
			return true;
		}
		return false;
	}
	
	private void reset()
	{
		this.status = 0;
		this.frameCount = 0;
		this.frames = new ArrayList();
		this.globalColorTable = null;
		this.localColorTable = null;
		this.lastDisposalMethod = 0;
		this.previousImage = null;
	}
	
	/**
	 * Returns -1 at end of stream; after an IOException it sets the error status and returns 0.
	 */
	private int read()
	{
		int value = 0;
		try
		{
			value = this.input.read();
		}
		catch (IOException e)
		{
			this.status = STATUS_FORMAT_ERROR;
		}
		return value;
	}
	
	/**
	 * Reads one sub-block: a length byte and then exactly that many bytes into blockBuffer. A
	 * length of 0 is the terminator, and -1 at end of stream also ends the callers' loops because
	 * blockSize is not positive.
	 */
	private int readBlock()
	{
		this.blockSize = this.read();
		int total = 0;
		if (this.blockSize > 0)
		{
			try
			{
				int count;
				while (total < this.blockSize)
				{
					if ((count = this.input.read(this.blockBuffer, total, this.blockSize - total)) == -1)
					{
						break;
					}
					total += count;
				}
			}
			catch (IOException e)
			{
				// a short read is reported below
			}
			if (total < this.blockSize)
			{
				this.status = STATUS_FORMAT_ERROR;
			}
		}
		return total;
	}
	
	/**
	 * The table always has 256 entries so any byte index is in range; entries past num stay 0 and
	 * render as transparent.
	 */
	private int[] readColorTable(int num)
	{
		int byteCount = 3 * num;
		int[] table = null;
		byte[] buf = new byte[byteCount];
		int bytesRead = 0;
		try
		{
			bytesRead = this.input.readNBytes(buf, 0, byteCount);
		}
		catch (IOException e)
		{
			// a short read is reported below
		}
		if (bytesRead < byteCount)
		{
			this.status = STATUS_FORMAT_ERROR;
		}
		else
		{
			table = new int[256];
			int entry = 0;
			int offset = 0;
			while (entry < num)
			{
				int r = buf[offset++] & 0xFF;
				int g = buf[offset++] & 0xFF;
				int b = buf[offset++] & 0xFF;
				// The constant fills the top byte, so every color read from the file is opaque and
				// nonzero.
				table[entry++] = -16777216 | r << 16 | g << 8 | b;
			}
		}
		return table;
	}
	
	/**
	 * Dispatches on each block's introducer byte until the trailer or an error; zero bytes between
	 * blocks are skipped.
	 */
	private void readContents()
	{
		int done = 0;
		while (done == 0 && !this.hasError())
		{
			switch(this.read())
			{
				case 0:
					break;
				case 33:
					// The label byte after an extension introducer chooses the handler; unknown
					// extensions are skipped sub-block by sub-block.
					switch(this.read())
					{
						case 249:
							this.readGraphicControl();
							break;
						case 255:
							this.readBlock();
							String identifier = "";
							for (int k = 0; k < 11; k++) {
								identifier = identifier + (char)this.blockBuffer[k];
							}
							if ("NETSCAPE2.0".equals(identifier))
							{
								this.skipLoopExtension();
							}
							else
							{
								this.skipSubBlocks();
							}
							break;
						default:
							this.skipSubBlocks();
							break;
					}
					break;
				case 44:
					this.readImageDescriptor();
					break;
				case 59:
					done = 1;
					break;
				// Any other byte, including -1 at end of stream, is a format error and ends the
				// loop.
				default:
					this.status = STATUS_FORMAT_ERROR;
			}
		}
	}
	
	/**
	 * The packed byte holds the disposal method in bits 2 to 4 and transparency in bit 0, e.g.
	 * 0x09 gives method 2 with transparency on; the delay is read in hundredths and stored in
	 * milliseconds.
	 */
	private void readGraphicControl()
	{
		// Skips the block size byte; the final read skips the block terminator.
		this.read();
		int packed = this.read();
		this.disposalMethod = (packed & 0x1C) >> 2;
		if (this.disposalMethod == 0)
		{
			this.disposalMethod = 1;
		}
		this.transparencyFlag = (packed & 0x01) != 0;
		this.delay = this.readShort() * 10;
		this.transparentIndex = this.read();
		
		this.read();
	}
	
	/**
	 * Only the "GIF" prefix of the six signature bytes is checked; the version is not.
	 */
	private void readHeader()
	{
		String signature = "";
		for (int k = 0; k < 6; k++)
		{
			signature += (char)this.read();
		}
		if (!signature.startsWith("GIF"))
		{
			this.status = STATUS_FORMAT_ERROR;
		}
		else
		{
			this.readLogicalScreen();
			if (this.globalColorTableFlag && !this.hasError())
			{
				this.globalColorTable = this.readColorTable(this.globalColorTableSize);
				if (this.globalColorTable != null)
				{
					// backgroundIndex is one byte and the table has 256 entries, so the lookup
					// stays in range.
					this.backgroundColor = this.globalColorTable[this.backgroundIndex];
				}
			}
		}
	}
	
	private void readImageDescriptor()
	{
		// At end of stream readShort yields -1, which the negative checks below report as a format
		// error; the product check keeps frameWidth * frameHeight within int.
		this.frameX = this.readShort();
		this.frameY = this.readShort();
		this.frameWidth = this.readShort();
		this.frameHeight = this.readShort();
		if (this.frameX < 0 || this.frameY < 0 || this.frameWidth < 0 || this.frameHeight < 0
				|| (long)this.frameWidth * this.frameHeight > Integer.MAX_VALUE)
		{
			this.status = STATUS_FORMAT_ERROR;
			return;
		}
		int packed = this.read();
		this.localColorTableFlag = (packed & 0x80) != 0;
		this.interlaceFlag = (packed & 0x40) != 0;
		// The low three bits n give 2 << n entries, from 2 for n = 0 to 256 for n = 7.
		this.localColorTableSize = 2 << (packed & 0x07);
		if (this.localColorTableFlag)
		{
			this.localColorTable = this.readColorTable(this.localColorTableSize);
			this.activeColorTable = this.localColorTable;
		}
		else
		{
			this.activeColorTable = this.globalColorTable;
			if (this.backgroundIndex == this.transparentIndex)
			{
				this.backgroundColor = 0;
			}
		}
		int savedColor = 0;
		// The transparent entry is zeroed only for this frame's rendering and restored afterwards,
		// because the global table is shared by later frames.
		if (this.transparencyFlag && this.activeColorTable != null)
		{
			savedColor = this.activeColorTable[this.transparentIndex];
			this.activeColorTable[this.transparentIndex] = 0;
		}
		if (this.activeColorTable == null)
		{
			this.status = STATUS_FORMAT_ERROR;
		}
		if (!this.hasError())
		{
			this.decodeLzw();
			// Consumes any sub-blocks left after the LZW data, up to and including the terminator.
			this.skipSubBlocks();
			if (!this.hasError())
			{
				++this.frameCount;
				// Each frame gets its own canvas-sized image so stored frames stay independent;
				// its type keeps one int per pixel, which the DataBufferInt cast in renderFrame
				// relies on.
				this.currentImage = new BufferedImage(this.width, this.height, 3);
				this.renderFrame();
				this.frames.add(new Frame(this.currentImage, this.delay));
				if (this.transparencyFlag)
				{
					this.activeColorTable[this.transparentIndex] = savedColor;
				}
				this.resetFrameState();
			}
		}
	}
	
	private void readLogicalScreen()
	{
		this.width = this.readShort();
		this.height = this.readShort();
		if (this.width < 0 || this.height < 0 || (long)this.width * this.height > Integer.MAX_VALUE)
		{
			this.status = STATUS_FORMAT_ERROR;
			return;
		}
		int packed = this.read();
		this.globalColorTableFlag = (packed & 0x80) != 0;
		this.globalColorTableSize = 2 << (packed & 0x07);
		this.backgroundIndex = this.read();
		this.read();
	}
	
	private void skipLoopExtension()
	{
		do
		{
			this.readBlock();
		}
		while (this.blockSize > 0 && !this.hasError());
	}
	
	private int readShort()
	{
		return this.read() | this.read() << 8;
	}
	
	/**
	 * Carries this frame's disposal, rectangle, image and background into the state the next
	 * renderFrame uses, then clears the per-frame control values.
	 */
	private void resetFrameState()
	{
		this.lastDisposalMethod = this.disposalMethod;
		this.frameRect = new Rectangle(this.frameX, this.frameY, this.frameWidth, this.frameHeight);
		this.previousImage = this.currentImage;
		this.fillColor = this.backgroundColor;
		this.localColorTable = null;
		// A frame with no control block keeps what it drew, as readGraphicControl reads method 0.
		this.disposalMethod = 1;
		this.transparencyFlag = false;
		this.delay = 0;
	}
	
	private void skipSubBlocks()
	{
		do
		{
			this.readBlock();
		}
		while (this.blockSize > 0 && !this.hasError());
		
	}
	
	static final class Frame 
	{
		public BufferedImage image;
		
		public Frame(BufferedImage image, int delay)
		{
			this.image = image;
		}
	}
}
