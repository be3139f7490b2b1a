package tika.words;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Determines whether it is the time for sending a usage report and generates this report if it is needed.
 */
final class UsageReporter
{
    /**
     * Prevents a default instance of the {@link UsageReporter} class from being created.
     */
    private UsageReporter()
    {
    }

    /**
     * Thread-safe singleton instance of the {@link UsageReporter} class.
     */
    private static UsageReporter m_instance = new UsageReporter();

    /**
     * Gets an instance of {@link UsageReporter}.
     */
    public static UsageReporter getInstance()
    {
        // Created eagerly during class initialization, so every caller shares one instance.
        return m_instance;
    }

    /**
     * Gets the time when the last report was sent.
     */
    private long getLastReportTime()
    {
        m_lockTime.lock();
        try
        {
            return m_lastReportTime;
        }
        finally
        {
            m_lockTime.unlock();
        }
    }

    /**
     * Sets the time when the last report was sent.
     *
     * @param value A last report sent time.
     */
    private void setLastReportTime(long value)
    {
        m_lockTime.lock();
        try
        {
            m_lastReportTime = value;
        }
        finally
        {
            m_lockTime.unlock();
        }
    }

    /**
     * Adds processed megabytes.
     */
    final void addMegabytes(double megabytes)
    {
        // Always allows a report to be triggered.
        addMegabytesAndMaybeReport(megabytes, true);
    }

    /**
     * Adds a specified amount of processed megabytes to the existing counter.
     *
     * @param megabytes The specified amount of megabytes.
     * @param mayReport Indicates that it is possible to generate a report.
     */
    final void addMegabytesAndMaybeReport(double megabytes, boolean mayReport)
    {
        // Nothing is counted while the monitor state is 0.
        if (UsageMonitor.getState() == 0)
            return;

        double totalMegabytes;

        // Accumulate the size of the data processed since the last report was sent.
        m_lockReport.lock();
        try
        {
            m_bytesInReport += megabytes;
            // The total is read under the same lock as the addition, so the threshold check sees a
            // consistent value even if other threads add afterwards.
            totalMegabytes = m_bytesInReport;
        }
        finally
        {
            m_lockReport.unlock();
        }

        if (mayReport)
        {
            // m_lastReportTime starts at 0, so the first call with a nonzero state sees a
            // difference above 43200000 ms (12 hours) and starts a report.
            long currentTime = System.currentTimeMillis();
            // Compare timestamps of two events.
            long timeDiff = currentTime - getLastReportTime();

            // Report data after 12 hours.
            // The report will be also generated after more than 5 seconds
            // if more than 100 megabytes have been processed.
            boolean needReport =
                timeDiff > 43200000L ||
                    (timeDiff > 5000L &&
                        totalMegabytes > 100.0);

            // Start a report Thread if needed and preserve the current time.
            if (needReport)
            {
                // The report runs on its own thread so the caller is not blocked. The counters are
                // not cleared here; they are popped by takeMegabytes and takeCount.
                new ReportThread().start();
                // The time is stored after the thread starts, so the next 5000 ms and 12-hour
                // windows count from this point.
                setLastReportTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Adds a specified amount of processed objects to the existing counter.
     *
     * @param counter The specified amount of objects.
     * @param mayReport Indicates that it is possible to generate a report.
     */
    final void addCountAndMaybeReport(long counter, boolean mayReport)
    {
        // Nothing is counted while the monitor state is 0.
        if (UsageMonitor.getState() == 0)
            return;

        long totalCounter;

        // Accumulate the size of the data processed since the last report was sent.
        m_lockCount.lock();
        try
        {
            m_countInReport += counter;
            // Read under the count lock for the same reason as the megabyte total.
            totalCounter = m_countInReport;
        }
        finally
        {
            m_lockCount.unlock();
        }

        if (mayReport)
        {
            // Shares the last report time with the megabyte path, so a report from either path
            // delays the other. The threshold here is 30 objects rather than 100 megabytes.
            long currentTime = System.currentTimeMillis();
            // Compare timestamps of two events.
            long timeDiff = currentTime - getLastReportTime();

            // Report data after 12 hours.
            // The report will be also generated after more than 5 seconds
            // if more than 30 objects have been processed.
            boolean needReport =
                timeDiff > 43200000L ||
                    (timeDiff > 5000L &&
                        totalCounter > 30L);

            // Start a report Thread if needed and preserve the current time.
            if (needReport)
            {
                new ReportThread().start();
                setLastReportTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Pops the current size of the data processed since the last report was sent.
     */
    final double takeMegabytes()
    {
        m_lockReport.lock();
        try
        {
            // Read and reset happen under one lock, so an amount added concurrently goes either
            // into this result or into the next one, never lost.
            double bytes = m_bytesInReport;
            m_bytesInReport = 0;
            return bytes;
        }
        finally
        {
            m_lockReport.unlock();
        }
    }

    /**
     * Pops the current amount of processed objects since the last report was sent.
     */
    final long takeCount()
    {
        m_lockCount.lock();
        try
        {
            long count = m_countInReport;
            m_countInReport = 0;
            return count;
        }
        finally
        {
            m_lockCount.unlock();
        }
    }

    /**
     * Runs on a new thread per report. It does nothing when there is no current monitor.
     */
    final class ReportThread extends Thread
    {
        private ReportThread()
        {
        }

        @Override
        public final void run()
        {
            // Starts the report process in the separate Thread.
            UsageMonitor monitor = UsageMonitor.getCurrent();
            if (monitor != null)
                monitor.report();
        }
    }

    /**
     * The time when the last report was sent.
     */
    private long m_lastReportTime = 0;

    /**
     * To lock the time value access.
     */
    private Lock m_lockTime = new ReentrantLock();

    /**
     * Amount of processed megabytes since the last report was sent.
     */
    private double m_bytesInReport = 0;

    /**
     * To lock the bytes value access.
     */
    private Lock m_lockReport = new ReentrantLock();

    /**
     * Amount of processed objects since the last report was sent.
     */
    private long m_countInReport = 0;

    /**
     * To lock the count value access.
     */
    private Lock m_lockCount = new ReentrantLock();

    /**
     * Start time stamp; -1 when not set.
     */
    long startStamp = -1;

    int counter = 0;

    Lock counterLock = new ReentrantLock();

    /**
     * End time stamp; -1 when not set.
     */
    long endStamp = -1;

    Lock stampLock = new ReentrantLock();
}
