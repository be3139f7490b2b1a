/*
 * Records a start value, then the difference to a later value, and maps that difference to a tier
 * counted from 1.
 */
package com.drarorel.tika.asp.words;

/**
 * Measures how much of a stream a load read: the position before reading and the position once
 * the document is decrypted.
 */
final class Stopwatch
{
    Stopwatch(long timestamp)
    {
        m_startTime = timestamp;
    }

    final void recordElapsed(long timestamp)
    {
        m_elapsed = timestamp - m_startTime;
    }

    /**
     * Example: an elapsed value of 41943040 gives 1 + 2 = 3. Zero gives 1.
     */
    final int getTier()
    {
        // One tier per 20 megabytes.
        return 1 + (int)(m_elapsed / (1048576.0 * 20));
    }

    private long m_startTime;
    private long m_elapsed;
}
