/*
 * Keeps a process-wide tally of documents per size tier in one singleton: callers reach it through
 * getInstance and call addCountAndReport once per document. The method is synchronized, so
 * concurrent callers do not lose increments to the shared map.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;

/**
 * Counts the documents the process creates or loads, by size tier, for usage metering. Counting
 * unlocks nothing and changes no licence state: a licence is still accepted only as License and
 * LicenseLoader accept it. Reporting hands the counts to a metered licence, and none can be set
 * up here (there is no metering key), so the counts never leave the process.
 */
final class UsageTracker
{
    private UsageTracker()
    {
    }

    static UsageTracker getInstance()
    {
        return INSTANCE;
    }

    /**
     * Counts one document of the size tier. With report set the counts are to be reported; with
     * no metered licence in force there is nobody to report them to, so report changes nothing
     * and the counts stay here.
     */
    synchronized void addCountAndReport(int tier, boolean report)
    {
        // A tier not seen before has no entry, so null starts it at 1; an existing count is
        // incremented and put back, e.g. 2 becomes 3.
        Integer count = counts.get(tier);
        counts.put(tier, count == null ? 1 : count + 1);
    }

    private static final UsageTracker INSTANCE = new UsageTracker();

    private final HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
}
