/*
 * Builds and caches small image patterns for two-colour hatch brushes. A mask table, loaded once
 * in the static initializer, supplies 8 bytes per style. generatePattern turns those bits into an
 * 8x8 bitmap in the brush's start and end colours and saves it to bytes. getPattern keys each
 * result by style and both colours' ARGB values and keeps it in a shared map guarded by one lock,
 * so callers with equal keys get the same array instance.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

final class HatchPatternCache
{
    private static byte[] hatchMaskData;
    private static HashMap<String, byte[]> patternCache;
    private static Object cacheLock;
    
    static byte[] getPattern(final ColorPairEffect hatchBrush) throws Exception
    {
        hatchBrush.validate();
        final String key = buildCacheKey(hatchBrush);
        byte[] pattern;
        synchronized (HatchPatternCache.cacheLock)
        {
            pattern = NodeUtils.getValue(HatchPatternCache.patternCache, key);
        }
        // On a miss the key is looked up again under the lock, because another thread may have
        // stored it in between. Generation also runs under the lock, so only one pattern per key
        // is ever stored.
        if (pattern == null)
        {
            synchronized (HatchPatternCache.cacheLock)
            {
                pattern = NodeUtils.getValue(HatchPatternCache.patternCache, key);
                if (pattern == null)
                {
                    pattern = generatePattern(hatchBrush);
                    HatchPatternCache.patternCache.put(key, pattern);
                }
            }
        }
        return pattern;
    }
    
    private static byte[] generatePattern(final ColorPairEffect hatchBrush) throws Exception
    {
        hatchBrush.validate();
        final byte[] data = new byte[8];
        // each style has an 8x8 bit mask of 8 bytes
        ArrayUtil.copy(HatchPatternCache.hatchMaskData, hatchBrush.getStyle() << 3, data, 0, 8);
        final Bitmap bmp = new Bitmap(8, 8);
        try
        {
            for (int y = 0; y < 8; ++y)
            {
                final int val = data[y] & 0xFF;
                for (int x = 0; x < 8; ++x)
                {
                    // A set bit takes the start colour and a clear bit the end colour. 128 >> x
                    // tests bits from the most significant down, so x = 0 uses the high bit. Row y
                    // is drawn at 7 - y, so the first mask byte becomes the bottom row.
                    bmp.setPixel(x, 7 - y, ((val & 128 >> x) > 0) ? hatchBrush.getStartColor() : hatchBrush.getEndColor());
                }
            }
            final ByteBuffer2 byteStream = new ByteBuffer2();
            bmp.save(byteStream, 6);
            return NodeUtils.toByteArray(byteStream);
        }
        finally
        {
            bmp.dispose();
        }
    }
    
    private static String buildCacheKey(final ColorPairEffect hatchBrush)
    {
        // The style is formatted plainly and both colours in hex, end colour before start colour.
        return MessageFormatter.format("{0}{1:X}{2:X}", hatchBrush.getStyle(), hatchBrush.getEndColor().toArgb(), hatchBrush.getStartColor().toArgb());
    }
    
    static
    {
        HatchPatternCache.patternCache = new HashMap<>();
        HatchPatternCache.cacheLock = new Object();
        try
        {
            // The whole mask resource is read into memory. Any failure is rethrown unchecked,
            // which makes initialisation of this class fail.
            final InputSource stream = FontUtil.loadResourceDefault("Aspose.Resources.HatchMasks.dat");
            try
            {
                HatchPatternCache.hatchMaskData = new byte[(int)stream.length()];
                stream.read(HatchPatternCache.hatchMaskData, 0, HatchPatternCache.hatchMaskData.length);
            }
            finally
            {
                if (stream != null)
                {
                    stream.close();
                }
            }
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
