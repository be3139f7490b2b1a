package tika.words;

final class ElapsedTimer
{
    ElapsedTimer()
    {
    }

    ElapsedTimer(long timestamp)
    {
        m_startTime = timestamp;
    }

    final void recordTime(long timestamp)
    {
        // The difference is divided by 1048576 and reported as megabytes; 3145728 gives 3.0.
        m_elapsed = timestamp - m_startTime;
        UsageReporter.getInstance().addMegabytes(m_elapsed / 1048576.0);
    }

    /**
     * Example: an elapsed value of 41943040 gives 1 + 2 = 3. Zero gives 1.
     */
    final int getPeriod()
    {
        // One period per 20 megabytes.
        return 1 + (int)(m_elapsed / (1048576.0 * 20));
    }

    private long m_startTime;
    private long m_elapsed;
}
