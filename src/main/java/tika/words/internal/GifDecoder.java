/*
 * Decodes a GIF stream into a list of full-size ARGB frames. decode reads the header, the screen
 * descriptor and the global table, then loops over blocks: graphic control extensions set
 * disposal, delay and transparency for the next image, and each image descriptor is LZW-decoded
 * into an index array that renderFrame composites onto a new canvas, seeded according to the
 * previous frame's disposal. Every step shares the status flag, which is set to 1 on failure and
 * checked between steps.
 */
package tika.words.internal;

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

public final class GifDecoder {
	
	//parsed data
	private int width;
	private int height;
	private boolean hasGlobalColorTable;
	private int globalColorTableSize;
	private int[] activeColorTable;
	private int[] localColorTable;
	private int[] globalColorTable;
	private int backgroundIndex;
	private int backgroundColor;
	private boolean hasLocalColorTable;
	private boolean interlaced;
	private int localColorTableSize;
	private int frameX;
	private int frameY;
	private int frameWidth;
	private int frameHeight;
	private BufferedImage currentImage;
	
	//read from stream
	private BufferedInputStream input;
    private byte[] blockBuffer = new byte[256];
    private int blockSize= 0;
    
    //used for gif reading
    private int status; //0 - ok 1 err
    /**
     * Read from bits 2-4 of the control block; 0 is stored as 1. Any positive value makes the next
     * frame start from a copy of the previous canvas, and 2 and 3 add clearing or restoring.
     */
    private int disposal = 0; // disposal method from the graphic control extension
    private int previousDisposal = 0; 
    private Rectangle frameRect;
    private boolean transparentFlag = false;
    private int delay = 0;
    private int transparentIndex;
    private int disposeColor;
    private BufferedImage previousImage;
    
    //results
    private ArrayList frames;
    private int frameCount; //not counting errors
	
    //lzw buffers
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    private byte[] pixels;
    
    static final class GifFrame {
    	public BufferedImage image;
    	public GifFrame(BufferedImage image, int delay) {
    		this.image = image;
    	}
    }
    
    /**
     * Fills currentImage: first seeds the canvas as the previous frame's disposal demands, then
     * writes this frame's pixels through activeColorTable into its rectangle.
     */
    private void renderFrame() {
    	
    	final int[] imageData = ((DataBufferInt)currentImage.getRaster().getDataBuffer()).getData();
    	
    	if (previousDisposal > 0) {
    		if (previousDisposal == 3) { 
    			// frameCount already counts the current frame, so n is the previous frame's index
    			// and getFrame(n - 1) is the one before it; e.g. rendering the fourth frame
    			// restores frame 1. With fewer frames nothing is copied, and the fresh canvas
    			// stays fully transparent.
    			int n = frameCount - 2;
    			if (n > 0) {
    				previousImage = getFrame(n - 1);
    			} else {
    				previousImage = null;
    			}
    		}
    		
    		if (previousImage != null) {
    			
    			final int[] prevData = ((DataBufferInt)previousImage.getRaster().getDataBuffer()).getData(); 
    			System.arraycopy(prevData, 0, imageData, 0, width * height);
    			
    			if (previousDisposal == 2) {
    				//clear to background color
    				Graphics2D g = currentImage.createGraphics();
    				Color c = null;
    				if (transparentFlag) {
    					c = new Color(0, 0, 0, 0);
    				} else {
    					c = new Color(disposeColor);
    				}
    				g.setColor(c);
    				// Src replaces pixels instead of blending them, so a fully transparent color
    				// really clears the rectangle.
    				g.setComposite(AlphaComposite.Src);
    				g.fill(frameRect);
    				g.dispose();
    			}
    			
    		}
    	}
    	
    	// Interlaced rows arrive in four passes starting at rows 0, 4, 2 and 1 with steps 8, 8, 4
    	// and 2; for frameHeight 10 the order is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
    	int pass = 1;
    	int inc = 8;
    	int iline = 0;
    	
    	//map to image data
        for (int i = 0; i < frameHeight; i++) {
        	
        	int line = i;
        	if (interlaced) {
        		
        		if (iline >= frameHeight) {
        			 ++pass;
        			 switch (pass) {
        			 case 2: 
        				 iline = 4;
        				 break;
        			 case 3:
        				 iline = 2;
        				 inc = 4;
        				 break;
        			 case 4:
        				 iline = 1;
        				 inc = 2;
        				 break;
        			 default:
        				 break;
        			 }
        		}
        		line = iline;
        		iline += inc;
        	}
        	line += frameY;
        	
        	if (line < height) {
        		int rowStartIndex = line * width;
        		int index = rowStartIndex + frameX;
        		int end = index + frameWidth;
        		// Rows below the canvas are dropped and each row is clipped at the canvas width;
        		// if frameX lies past the width, end falls before index and nothing is written.
        		if (rowStartIndex + width < end) {
        			end = rowStartIndex + width;
        		}
            
        		//line start of this frame
        		int sx = i * frameWidth;
        	
        		//write pixels of this line
        		while (index < end) {
        			int index2 = pixels[sx++] & 0xff;
        			int c = activeColorTable[index2];
        			// Zero marks the cleared transparent entry or an unused table slot, since
        			// colors read from the file always carry full alpha; such pixels keep what the
        			// canvas already holds.
        			if(c != 0) {
        				imageData[index] = c;
        			}
        			index++;
        		}
        	}
        	
        }
    	
    }
	
	public final BufferedImage getFrame(int n) {
		BufferedImage image = null;
		if (n >= 0 && n < frameCount) {
			image = ((GifFrame)frames.get(n)).image;
		}
		return image;
	}
	
	/**
	 * Returns 0 on success and 1 on error; frames finished before an error stay available through
	 * getFrame.
	 */
	public final int decode(InputStream s) {
		resetState();
		input = new BufferedInputStream(s);
		readHeader();
		if (!hasError()) {
			readContents();
			if (frameCount < 0) {
				status = 1;
			}
		}
		return status;
	}
	
	/**
	 * Turns the LSB-first, variable-width LZW codes into pixel indices. prefix and suffix form the
	 * code table, each entry an earlier code plus one trailing index. pixelStack gathers a code's
	 * string in reverse, so popping emits it in order. Each loop pass either loads a byte,
	 * interprets one code, or emits one pixel.
	 */
	private void decodeLzw() {
		
		int bi;
		int oi;
		int available;
		int blockRemaining = 0;
		int first = 0;
		int pi;
		int npix = frameWidth * frameHeight;
		int bo = 0;
		int bc = 0;
		int code = -1;
		int code2;
		int xyz;
		int top = 0;
		int datum = 0;
		

        if (pixels == null || pixels.length < npix) {
            pixels = new byte[npix]; // allocate new pixel array
        }
        if (prefix == null)
            prefix = new short[4096];
        if (suffix == null)
            suffix = new byte[4096];
        if (pixelStack == null)
            pixelStack = new byte[4097];

        int dataSize = read();
        // Codes are at most 12 bits wide; a minimum code size above 11 would start at 13 bits. A
        // negative value means the stream ended.
        if (dataSize < 0 || dataSize > 11) {
        	status = 1;
        	return;
        }
        // e.g. dataSize 2 gives clear code 4, end code 5, first free slot 6, and 3-bit codes with
        // mask 7.
        int clear = 1 << dataSize;
        int end_of_information = clear + 1;
        available = clear + 2;
        oi = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        
        //init codes
	    for (code = 0; code < clear; code++) {
	    	prefix[code] = 0;
	    	suffix[code] = (byte) code;
	    }

	    // Decode GIF pixel stream.
	    bi = pi = 0;
	    while (pi < npix) {
	    	if (top == 0) {
	    		if (bc < codeSize) {
	    			if (blockRemaining == 0) {
	    				blockRemaining = readDataBlock();
	    				if (blockRemaining <= 0) {
	    					break;
	    				}
	    				bi = 0;
	    			}
	    			// Each byte goes above the bits already held, because GIF packs codes starting
	    			// from the least significant bit.
	    			datum += (blockBuffer[bi] & 0xff) << bc;
	    			bc += 8;
	    			bi++;
	    			blockRemaining--;
	    			continue;
	    		}
	    		// Get the next code.
	    		code2 = datum & codeMask;
	    		datum = datum >> codeSize;
	    		bc -= codeSize;
	    		// Interpret the code
	    		xyz = available;
	    		if (code2 > xyz || code2 == end_of_information) {
	    			break;
	    		}
	    		if (code2 == clear) {
	    	        codeSize = dataSize + 1;
	    	        codeMask = (1 << codeSize) - 1;
	    	        available = clear + 2;
	    	        oi = -1;
	    	        continue;
	    	     }
	    	     // The first code after a clear is a single index and adds no table entry.
	    	     if (oi == -1) {
	    	    	  pixelStack[top++] = suffix[code2];
	    	          oi = code2;
	    	          first = code2;
	    	          continue;
	    	     }
	    	     int zz = code2;
	    	     // A code equal to the next free slot is not in the table yet; its string is the
	    	     // previous string plus that string's first index, so first is pushed here and the
	    	     // walk starts from oi.
	    	     if (code2 == available) {
	    	    	 pixelStack[top++] = (byte) first;
	    	    	 code2 = oi;
	    	     }
	    	     while (code2 > clear) {
	    	    	 pixelStack[top++] = suffix[code2];
	    	    	 code2 = prefix[code2];
	    	     }
	    	     first = suffix[code2] & 0xff;
	    	     if (available >= 4096) {
	    	    	 // code table is full, output without adding a new entry
	    	    	 pixelStack[top++] = (byte) first;
	    	    	 continue;
	    	     }
	    	     pixelStack[top++] = (byte) first;
	    	     prefix[available] = (short) oi;
	    	     suffix[available] = (byte) first;
	    	     available++;
	    	     // When available reaches a power of two the codes widen by one bit, e.g. mask 7
	    	     // and available 8 give 4-bit codes with mask 15; growth stops at 12 bits.
	    	     if (((available & codeMask) == 0) && (available < 4096)) {
	    	    	 codeSize++;
	    	    	 codeMask += available;
	    	     }
	    	     oi = zz;
	    	}
	    	--top;
	    	pixels[pi++] = pixelStack[top];
	    	bo++;
	    }
	    for (bo = pi; bo < npix; bo++) {
	    	pixels[bo] = 0; // clear missing pixels
	    }
		
	}

    private boolean hasError() {
    	if (status != 0) {
    		return true;
    	}
    	return false;
    }
    
    private void resetState() {
    	status = 0;
    	frameCount = 0;
    	frames = new ArrayList();
    	globalColorTable = null;
    	localColorTable = null;
    }
    
    /**
     * At end of stream this returns -1 without marking an error; an IOException marks the error
     * and returns 0.
     */
    private int read() {
    	int curByte = 0;
    	try {
			curByte = input.read();
		} catch (IOException e) {
			status = 1;
		}
    	return curByte;
    }
    
    /**
     * Reads a length byte, then that many bytes into blockBuffer, and returns the count read; a
     * length of 0 is the terminator, and a short read marks an error.
     */
    private int readDataBlock() {
    	blockSize = read();
    	int n = 0;
    	if (blockSize > 0) {
    		try {
    			int count = 0;
    			while (n < blockSize) {
    				count = input.read(blockBuffer, n, blockSize - n);
    				if (count == -1) {
    					break;
    				}
    				n += count;
    			}
    		} catch (IOException e) {
    		}
    		if (n < blockSize) {
    			status = 1;
    		}
    	}
    	return n;
    }
    
    private int[] readColorTable(int ncolors) {
    	int nbytes = 3 * ncolors;
    	int[] tab = null;
    	byte[] c = new byte[nbytes];
    	int n = 0;
    	try {
    		n = input.readNBytes(c, 0, nbytes);
    	} catch (IOException e) {
    	}
    	if (n < nbytes) {
    		status = 1;
    	} else {
    		// Always 256 entries, so any byte index stays in range; entries past ncolors stay 0
    		// and render as transparent.
    		tab = new int[256]; // max size to avoid bounds checks
    		int i = 0;
    		int j = 0;
    		while (i < ncolors) {
    			int r = c[j++] & 0xff;
    			int g = c[j++] & 0xff;
    			int b = c[j++] & 0xff;
    			tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
    		}
    	}
    	return tab;
    }
    
    private void readContents() {
    	boolean done = false;
    	// 0x2C starts an image, 0x21 an extension whose label follows, and 0x3B ends the file; a
    	// stray 0 is ignored and any other byte is an error.
    	while (!(done || hasError())) {
    		int code = read();
    		switch (code) {
    		case 0x2C:
    			readImageDescriptor();
    			break;
    		case 0x21:
    			code = read();
    			switch (code) {
    			case 0xf9:
    				readGraphicControl();
    				break;
    			case 0xff: //application extension
    				readDataBlock();
    				String app = "";
    				for (int i = 0; i < 11; i++) {
    					app = app + ((char) blockBuffer[i]);
    				}
    				if ("NETSCAPE2.0".equals(app)) {
    					skipDataBlocks();
    				} else {
    					skipExtension();
    				}
    				break;
    			default:
    				//some ignored extension, skip
    				skipExtension();
    				break;
    			}
    			break;
    		case 0x3b:
    			done = true;
    			break;
    		case 0:
    			break;
    		default:
    			status = 1;
    			break;
    		}
    	}
    }
    
    private void readGraphicControl() {
    	read(); // block size
    	int packed = read(); //packed fields
    	disposal = (packed & 0x1c) >> 2; 
        if (disposal == 0) {
            disposal = 1; 
        }
    	transparentFlag = (packed & 1) != 0;
    	delay = readShort() * 10; 
    	transparentIndex = read(); 
    	read(); // block terminator
    }
    
    private void readHeader() {
    	
    	String id = "";
    	for (int i = 0; i < 6; i++) {
    		id += (char) read();
    	}
    	
    	if (!id.startsWith("GIF")) {
    		status = 1;
			return;
    	}
    	
    	readLogicalScreenDescriptor();
    	
    	if (hasGlobalColorTable && !hasError()) {
    		globalColorTable = readColorTable(globalColorTableSize);
    		if (globalColorTable != null && backgroundIndex >= 0) {
    			backgroundColor = globalColorTable[backgroundIndex]; 
    		}
    	}
    }
    
    private void readImageDescriptor() {
    	frameX = readShort();
    	frameY = readShort();
    	frameWidth = readShort();
    	frameHeight = readShort();
    	
    	int packed = read(); //packed fields
    	hasLocalColorTable = (packed & 0x80) != 0;
    	interlaced = (packed & 0x40) != 0; 
    	// The low 3 bits give 2 to the power n+1 entries, e.g. 7 gives 256 and 0 gives 2.
    	localColorTableSize = 2 << (packed & 7);
    	
    	if (hasLocalColorTable) {
    		localColorTable = readColorTable(localColorTableSize);
            activeColorTable = localColorTable;
    	} else {
    		 activeColorTable = globalColorTable;
    		 if (backgroundIndex == transparentIndex) {
                 backgroundColor = 0; 
    		 }
    	}
    	
    	if (!hasValidFrameBounds()) {
    		status = 1;
    	}
    	
    	int save = 0;
    	if (transparentFlag && activeColorTable != null && !hasError()) {
    		// Zeroed so that renderFrame leaves these pixels untouched, and saved so it can be
    		// restored after rendering, since the table may be the global one that later frames
    		// share.
    		save = activeColorTable[transparentIndex]; 
    		activeColorTable[transparentIndex] = 0; 
    	}
    	
    	if (activeColorTable == null) {
    		status = 1;
    	}
    	
    	if (hasError()) {
    		return;
    	}
    	
    	decodeLzw();
    	
    	skipExtension(); 
    	
    	if (hasError()) {
    		return;
    	}
    	
    	frameCount++;
    	currentImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
    	
    	renderFrame();
    	
    	frames.add(new GifFrame(currentImage, delay));
    	
    	if (transparentFlag) {
    		activeColorTable[transparentIndex] = save; 
    	}
    	
    	finishFrame();
    }
    
    
    private boolean hasValidFrameBounds() {
    	if (width <= 0 || height <= 0 || frameX < 0 || frameY < 0 || frameWidth < 0 || frameHeight < 0) {
    		return false;
    	}
    	if ((long) width * height > Integer.MAX_VALUE || (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
    		return false;
    	}
    	return !transparentFlag || transparentIndex >= 0;
    }
    
    private void readLogicalScreenDescriptor() {
    	width = readShort();
    	height = readShort();
    	int packed = read();
    	hasGlobalColorTable = (packed & 0x80) != 0; // 1   : global color table flag
    	globalColorTableSize = 2 << (packed & 7); // 6-8 : gct size
    	backgroundIndex = read(); // background color index
    	read(); // pixel aspect ratio
    }
    
    private void skipDataBlocks() {
    	while (true) {
    		readDataBlock();
    		if (blockSize <= 0 || hasError()) {
    			break;
    		}
    	}
    }
    
    private int readShort() {
        // Little-endian, low byte first; at end of stream both reads are -1 and so is the result.
        return read() | (read() << 8);  
    }

    /**
     * Keeps what the next renderFrame needs: this frame's disposal, rectangle, canvas and
     * background color. The local table is dropped, so a later frame without its own uses the
     * global one.
     */
    private void finishFrame() {
    	previousDisposal = disposal;
    	frameRect = new Rectangle(frameX, frameY, frameWidth, frameHeight);   
    	previousImage = currentImage;
    	disposeColor = backgroundColor;
    	localColorTable = null;
    }
    
    private void skipExtension() {
    	while (true) {
    		readDataBlock();
    		if (blockSize <= 0 || hasError()) {
    			break;
    		}
    	}
    }
    
}
