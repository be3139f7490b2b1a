/*
 * Immutable value that carries the success flag and the captured standard output of a fontconfig
 * command back to its caller.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The outcome of running a fontconfig command: whether it ran and succeeded, and what it wrote to
 * its standard output.
 */
public final class FontConfigResult {
    /**
     * @param available true when the command ran and exited with 0
     * @param output    the text the command wrote, or null when it did not run
     */
    public FontConfigResult(boolean available, String output) {
        this.available = available;
        this.output = output;
    }

    public final boolean isAvailable() {
        return available;
    }

    public final String getOutput() {
        return output;
    }

    /**
     * Nothing in this class checks that output is null exactly when available is false; the values
     * are kept as the constructor got them.
     */
    private final boolean available;
    private final String output;
}
