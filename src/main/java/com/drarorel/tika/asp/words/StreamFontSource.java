package com.drarorel.tika.asp.words;

import java.io.InputStream;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.FontFile2;
import com.drarorel.tika.asp.words.internal.FontSource;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Used for loading fonts from streams.
 */
public abstract class StreamFontSource extends FontSourceBase implements FontSource, FontFile2 {
    protected StreamFontSource() {
        
    }
    /**
     * Creates font source with specified priority.
     *
     * @param priority Priority of font source.
     */
    protected StreamFontSource(int priority)
    {
        super(priority);
    }
    
    /**
     * Returns type of font source.
    */
    @Override
    public final int getType()
    {
        // The fixed type code 4 marks a stream-backed source. The method is final, so subclasses
        // cannot change it.
        return 4;
    }
    /**
     * Opens stream to the font data.
     *
     * @return Returns stream to the font data.
     */
    public abstract InputStream openFontDataStream() throws Exception;
    
    /**
     * You should not use this method directly, it is only intended for internal use.
     * This method is not a part of public API and may be changed or removed at any time.
     */
    @Override
    public InputSource openStream() throws Exception
    {
		// The whole stream is copied into memory so that the source stream can be closed before
		// returning. dataSize is set as a side effect, so getSize returns 0 until openStream has
		// run at least once.
		InputSource data = InputSource.of(openFontDataStream());
		try
		{
			ByteBuffer2 buf = new ByteBuffer2();
			NodeUtils.copy(data, buf);
			// Rewinds the buffer so the reader starts at the first byte rather than at the end
			// left by the copy.
			buf.setPosition(0L);
			this.dataSize = (int)buf.length();
			return buf;
		}
		finally
		{
			// Closes the source stream whether the copy succeeds or throws. The returned buffer
			// does not depend on it.
			if (data != null) data.close();
		}
    }
    
    /**
     * You should not use this method directly, it is only intended for internal use.
     * This method is not a part of public API and may be changed or removed at any time.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSize()
    {
        return this.dataSize;
    }
    
    /**
     * You should not use this method directly, it is only intended for internal use.
     * This method is not a part of public API and may be changed or removed at any time.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public String getFilePath()
    {
        // Stream data has no file behind it.
        return null;
    }
    
    /**
     * You should not use this method directly, it is only intended for internal use.
     * This method is not a part of public API and may be changed or removed at any time.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Iterable<FontFile2> getFontDataInternal()
    {
        // This source is its own single font file.
        return ArrayUtil.asIterable(new FontFile2[]{this});
    }
    
    private int dataSize;
}
