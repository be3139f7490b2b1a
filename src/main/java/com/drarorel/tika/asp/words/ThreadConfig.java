/*
 * Keeps a limit and a legacy flag in static fields shared by all threads, alongside a counter held
 * separately per thread. getBufferLimit derives a buffer size from the two shared settings.
 */
package com.drarorel.tika.asp.words;

final class ThreadConfig {

    private static void clear() {
        limit = 48;
        legacy = true;
        counter.set(0);
    }

    static int getBufferLimit() {
        // '\200' is the char 128, so the result is 256 only after setLimit(128) and disableLegacy;
        // the defaults from clear (48, legacy on) give 4096.
        return (limit == '\200' && !legacy) ? 256 : 4096;
    }

    static int getCounter() {
        return counter.get().intValue();
    }

    static void setCounter(int value) {
        counter.set(value);
    }

    static int getLimit() {
        return limit;
    }

    static void setLimit(int limit) {
        ThreadConfig.limit = limit;
    }

    static void disableLegacy(boolean legacy) {
        ThreadConfig.legacy = false;
    }


    /**
     * Every thread starts at 0 and reads and writes only its own value.
     */
    private static ThreadLocal<Integer> counter = new ThreadLocal<Integer>() {
        @Override
        protected final Integer initialValue() {
            return Integer.valueOf(0);
        }
    };

    private static int limit;

    private static boolean legacy;

    // Runs after the field initializers so the thread-local already exists.
    static {
        clear();
    }

}
