/*
 * Guesses the text encoding of a stream from at most its first 512 bytes. Each registered prober
 * rates the sample, and the match with the highest confidence wins. The stream position is saved
 * and restored around the read. On Windows, some ISO-8859 results are then swapped for the
 * matching Windows code page. Each detector keeps state: setBytes stores the raw bytes, and
 * detectBest calls sampleInput to build the sample buffer, a byte-frequency table and the
 * high-control flag, which probers read through the getters; setBytes must run first.
 */
package tika.words.internal;

import java.util.ArrayList;

public final class CharsetDetector
{
	public static TextEncoding detectCharset(final OutputSink stream) throws Exception
	{
		try
		{
			final long pos = stream.getPosition();
			stream.setPosition(0L);
			final CharsetDetector detector = new CharsetDetector();
			final byte[] bytes = CollectionUtil.readBytes(stream, 512);
			// The caller's position is restored before detection, so later reads go on from where
			// they were.
			stream.setPosition(pos);
			detector.setBytes(bytes);
			final CharsetMatch match;
			if ((match = detector.detectBest()) == null)
			{
				return TextEncoding.getDefault();
			}
			
			return remapCharset(match);
		}
		catch (Exception e)
		{
			e.getMessage();
		}
		
		// Reached only after an exception, so callers get null here, which differs from the
		// default returned when nothing matches.
		return null;
	}
	
	private static TextEncoding remapCharset(final CharsetMatch match) throws Exception
	{
		final String detectedName = match.getName();
		TextEncoding information = TextEncoding.forName(detectedName);
		// Latin-1 and Latin-2 are remapped in every case, but the Greek, Hebrew and Turkish sets
		// are remapped only when the prober also gave the matching language code; any other name
		// keeps the forName result.
		if (OsInfo.isWindows())
		{
			if ("ISO-8859-1".equals(detectedName))
			{
				information = TextEncoding.forName("Windows-1252");
			}
			else if ("ISO-8859-2".equals(detectedName))
			{
				information = TextEncoding.forName("Windows-1250");
			}
			else if ("ISO-8859-7".equals(detectedName) && "el".equals(match.getLanguage()))
			{
				information = TextEncoding.forName("Windows-1253");
			}
			else if ("ISO-8859-8".equals(detectedName) && "he".equals(match.getLanguage()))
			{
				information = TextEncoding.forName("Windows-1255");
			}
			else if ("ISO-8859-8-I".equals(detectedName) && "he".equals(match.getLanguage()))
			{
				information = TextEncoding.forName("Windows-1255");
			}
			else if ("ISO-8859-9".equals(detectedName) && "tr".equals(match.getLanguage()))
			{
				information = TextEncoding.forName("Windows-1254");
			}
		}
		
		return information;
	}
	
    private void setBytes(final byte[] in) {
        this.rawBytes = in;
        this.rawLength = in.length;
    }
    
    private CharsetMatch detectBest() {
        sampleInput();
        CharsetMatch bestMatch = null;
        for (int i = 0; i < probers.size(); ++i) {
            final CharsetProber prober = probers.get(i);
            final CharsetMatch newMatch;
            if ((newMatch = prober.match(this)) != null) {
                if (bestMatch == null) {
                    bestMatch = newMatch;
                }
                else if (newMatch.compareConfidence(bestMatch) >= 0) {
                    bestMatch = newMatch;
                }
            }
        }
        return bestMatch;
    }
    
    public final byte[] getSampleBuffer() {
        return this.sampleBuffer;
    }
    
    public final byte[] getRawBytes() {
        return this.rawBytes;
    }
    
    public final int getSampleLength() {
        return this.sampleLength;
    }
    
    public final int getRawLength() {
        return this.rawLength;
    }
    
    public final boolean hasHighControl() {
        return this.hasHighControlFlag;
    }
    
    // Copies up to 8000 bytes into the sample and counts byte frequencies.
    private void sampleInput() {
        int length;
        // The cap matches the 8000-byte sample buffer; input read by detectCharset is at most 512
        // bytes and is sampled whole.
        if ((length = this.rawLength) > 8000) {
            length = 8000;
        }
        int b;
        for (b = 0; b < length; ++b) {
            this.sampleBuffer[b] = this.rawBytes[b];
        }
        this.sampleLength = b;
        // The frequency table is reused across calls, so it must be cleared before counting.
        ArrayUtil2.clear(this.byteFrequency, 0, this.byteFrequency.length);
        for (b = 0; b < this.sampleLength; ++b) {
            final int bb;
            final short[] byteFrequency = this.byteFrequency;
            final int n = (bb = ((this.sampleBuffer[b] & 0xFF) & 0xFF)) & 0xFF;
            // Short counters are enough because at most 8000 bytes are counted, below the short
            // maximum of 32767.
            ++byteFrequency[n];
        }
        this.hasHighControlFlag = false;
        // The flag is set if any byte from 128 to 159 occurs in the sample.
        for (b = 128; b <= 159; ++b) {
            if (this.byteFrequency[b] != 0) {
                this.hasHighControlFlag = true;
                break;
            }
        }
    }
    
    private static String DEFAULT_ENCODING;
    private byte[] sampleBuffer = new byte[8000];
    private int sampleLength;
    private short[] byteFrequency = new short[256];
    private boolean hasHighControlFlag;
    private byte[] rawBytes;
    private int rawLength;
    /**
     * Shared by all detectors; filled once in the static block below, whose order decides ties in
     * detectBest.
     */
    private static ArrayList<CharsetProber> probers;
    
    static {
        CharsetDetector.DEFAULT_ENCODING = "UTF-8";
        CharsetDetector.probers = new ArrayList<CharsetProber>();
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber1());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber2());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber3());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber4());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber5());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber6());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber7());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber8());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber9());
        CollectionUtil.add(CharsetDetector.probers, new Iso2022KrProber());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber11());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber12());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber13());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber14());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber15());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber16());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber17());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber18());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber19());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber20());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber21());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber22());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber23());
        CollectionUtil.add(CharsetDetector.probers, new RegisteredProber24());
        CollectionUtil.add(CharsetDetector.probers, new PropertyKeys());
    }
}
