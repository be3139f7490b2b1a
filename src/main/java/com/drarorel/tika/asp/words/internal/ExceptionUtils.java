/*
 * Returns normally for everything except an Error, so the caller's wrap or rethrow still runs
 * after it, while an Error leaves at once.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Common handling of a caught exception before the caller wraps or rethrows it.
 */
public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    /**
     * Lets a fatal error through as it is (an {@link Error} is never wrapped), and restores the
     * thread's interrupt flag for an interruption, which a wrapper would otherwise swallow. Any
     * other exception is left to the caller.
     */
    public static void handle(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        if (t instanceof InterruptedException) {
            // Only the flag is restored; the InterruptedException still goes back to the caller to
            // wrap or rethrow.
            Thread.currentThread().interrupt();
        }
    }
}
