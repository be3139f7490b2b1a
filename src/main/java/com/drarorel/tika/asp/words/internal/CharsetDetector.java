package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * CharsetDetector analyzes raw input bytes and picks the best matching
 * character encoding from a list of charset probers.
 */
public final class CharsetDetector 
{

    /**
     * Autodetect the encoding of the bytes at the start of "source".
     * On Windows, some ISO-8859 results are mapped to the matching Windows character set.
     * Returns Encodings.getDefault() if no prober matches, or null if the detection failed.
     */
    public static Encodings detectCharset(InputSource source) throws Exception  
    {
    	// Any exception here, including a failed seek or read, makes the method return null.
    	try 
    	{
            // Save current position
            long ori= source.position();
            // Reads from the start regardless of the current position, then restores that position
            // for the caller.
            source.seek(0);
    		
            CharsetDetector det= new CharsetDetector();
            // Only the first 512 bytes requested are examined.
            byte[] buffer = CommonUtil.readBytes(source, 512);
            source.seek(ori);
            det.setInput(buffer);
            
            // Null means no prober reported a match.
            CharsetMatch match = det.detectBest();
            if (match == null) 
            {
                return Encodings.getDefault();
            }
            
            return mapToWindowsCharset(match);
            
		} catch (Exception e) 
		{
			e.getMessage();
			return null;
		}
    }

	/**
	 * Only applied on Windows. Greek, Hebrew and Turkish are remapped only when the match's
	 * language agrees, and other names pass through unchanged.
	 */
	private static Encodings mapToWindowsCharset(CharsetMatch match) throws Exception 
	{
		String fxName = match.getName();
		Encodings encoding = Encodings.getEncoding(fxName);
		
		if (Platform.isWindows())
		{
			if ("ISO-8859-1".equals(fxName)) 
			{
				encoding = Encodings.getEncoding("Windows-1252");				
			} else if ("ISO-8859-2".equals(fxName)) 
			{
				encoding = Encodings.getEncoding("Windows-1250");
			} else if ("ISO-8859-7".equals(fxName) && "el".equals(match.getLanguage())) 
			{
				encoding = Encodings.getEncoding("Windows-1253");
			} else if ("ISO-8859-8".equals(fxName) && "he".equals(match.getLanguage())) 
			{
				encoding = Encodings.getEncoding("Windows-1255");				
			} else if ("ISO-8859-8-I".equals(fxName) && "he".equals(match.getLanguage())) 
			{
				encoding = Encodings.getEncoding("Windows-1255");				
			} else if ("ISO-8859-9".equals(fxName) && "tr".equals(match.getLanguage())) 
			{
				encoding = Encodings.getEncoding("Windows-1254");				
			}
		}
		return encoding;
	}

    /**
     * Set the input buffer.
     */
    private void setInput(byte[] buf) {
        // The caller's array is kept as is, not copied.
        inputBuffer = buf;
        inputLength = buf.length;
    }

    /**
     * Return the charset that best matches the supplied input data,
     * or null if no charset appears to match the data.
     *
     * Note though, that because the detection 
     * only looks at the start of the input data,
     * there is a possibility that the returned charset will fail to handle 
     * the full set of input data.
     *
     * @return a CharsetMatch object representing the best matching character set.
     */
    private CharsetMatch detectBest() 
    {
        CharsetMatch fxBestMatch = null;
        int i;
        CharsetMatch fxMatch;
        CharsetProber csr;

        filterInput();

        // Probers run in list order. Because of >=, a later prober wins a tie in confidence.
        for (i=0; i<probers.size(); i++) 
        {
            csr = probers.get(i);
            fxMatch = csr.detect(this);
            if (fxMatch != null) 
            {
                if (fxBestMatch == null) 
                {
                	fxBestMatch = fxMatch;
                } else if (fxMatch.compareConfidence(fxBestMatch) >= 0) 
                {
                	fxBestMatch = fxMatch;
                }
            }
        }

        return fxBestMatch;
    }

    /**
     * 
     * @return the filtered input byte buffer
     * @see CharsetDetector#filterInput()
     */
    public final byte[] getFilteredBuffer() 
    {
    	return filteredBuffer;
    }

    /**
     * Return the input byte buffer.
     */
    public final byte[] getInputBytes() 
    {
    	return inputBuffer;
    }

    /**
     * 
     * @return the length of filteredBuffer
     * @see CharsetDetector#filterInput()
     */
    public final int getFilteredLength() 
    {
        return filteredLength;
    }

    /**
     * Return the input byte buffer length.
     */
    public final int getInputLength() 
    {
        return inputLength;
    }

    /**
     * 
     * @return true if there are any C1 control bytes
     * @see CharsetDetector#filterInput()
     */
    public final boolean hasC1Bytes() 
    {
    	return hasC1Control;
    }

    /**
     * Copy up to 8000 input bytes into the filtered buffer, count the
     * byte frequencies and note whether any C1 control bytes occur.
     */
    private void filterInput() 
    {
        int lengthLimit;

        lengthLimit = inputLength;
        if (lengthLimit > 8000) 
        {
            lengthLimit = 8000;
        }

        int strippedLength = 0;
        // Bytes are copied unchanged, so the filtered length equals the capped input length.
        for (int i = 0; i < lengthLimit; i++) {
            filteredBuffer[strippedLength++] = inputBuffer[i];
        }
        filteredLength = strippedLength;
        
        // Counts are reset on every call. A short holds up to 32767, above the 8000-byte cap.
        ArrayUtil.clear(byteFrequency, 0, byteFrequency.length); // short 型，16位
        int b;
        for(int j=0; j<filteredLength; j++)
        {
        	b = filteredBuffer[j] & 0xFF;
        	byteFrequency[b]++;
        }
        
        hasC1Control = false;
        // C1 control bytes are 0x80 to 0x9F.
        for(int j=0x80; j<=0x9F; j++)
        {
        	if (byteFrequency[j]!= 0) 
        	{
        		hasC1Control = true;
        		break;
        	}
        }
    }

    /**
     * The charset probers, in probing order.
     */
    private static ArrayList<CharsetProber> probers;
    
    private static String defaultEncoding = "UTF-8";

    /**
     * Sized to the 8000-byte cap in filterInput.
     */
    private byte[] filteredBuffer = new byte[8000];
    private int filteredLength;
    private short[] byteFrequency = new short[256];
    private boolean hasC1Control;
    private byte[] inputBuffer;
    private int inputLength;
    
    /**
     * The order of registration decides ties in detectBest.
     */
    static 
    {
        probers = new ArrayList();
        
    	NodeUtils.add(probers, new Utf8Prober());
    	NodeUtils.add(probers, new Utf16Prober());
    	NodeUtils.add(probers, new Utf32Prober());
    	
    	NodeUtils.add(probers, new Big5Prober());
    	
    	NodeUtils.add(probers, new GbProber());
    	NodeUtils.add(probers, new EucKrProber());
    	NodeUtils.add(probers, new ShiftJisProber());
    	
    	NodeUtils.add(probers, new Iso2022CnProber());
    	NodeUtils.add(probers, new Iso2022JpProber());
    	NodeUtils.add(probers, new Iso2022KrProber());
    	
    	NodeUtils.add(probers, new Latin1Prober());
    	NodeUtils.add(probers, new Koi8Prober());
    	NodeUtils.add(probers, new Cp1251Prober());
    	NodeUtils.add(probers, new Cp1253Prober());
    	NodeUtils.add(probers, new Cp1255Prober());
    	NodeUtils.add(probers, new Cp1256Prober());
    	NodeUtils.add(probers, new Cp1257Prober());
    	NodeUtils.add(probers, new Cp1258Prober());
    	
    	NodeUtils.add(probers, new Cp949Prober());

    	NodeUtils.add(probers, new Cp866Prober());
    	NodeUtils.add(probers, new Cp437Prober());
    	NodeUtils.add(probers, new Cp852Prober());
    	NodeUtils.add(probers, new Cp855Prober());
    	NodeUtils.add(probers, new Cp864Prober());
    	NodeUtils.add(probers, new Cp737Prober());
    }

}
