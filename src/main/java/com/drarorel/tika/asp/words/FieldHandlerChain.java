/*
 * Keeps an ordered list of FieldProcessor objects and fans calls out to them. Stage notices and
 * field hosts go to every processor, while findMatch passes a field through the processors in
 * turn. Every entry point checks isEmpty first, so with no processors each call does nothing and
 * findMatch returns null.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The processors a field update passes its fields through, in the order they were added. The list
 * is null whenever no processor is registered: it is created on the first add and dropped when the
 * last one is removed.
 */
final class FieldHandlerChain {
    private ArrayList<FieldProcessor> handlers;

    final void add(FieldProcessor value) {
        if (isEmpty())
            handlers = new ArrayList<FieldProcessor>();
        // Duplicates are allowed, so a processor added twice is called twice.
        handlers.add(value);
    }

    final void remove(FieldProcessor value) {
        if (isEmpty())
            return;
        // ArrayList.remove drops only the first equal entry, so a processor added twice is still
        // called once afterwards.
        handlers.remove(value);
        if (handlers.size() == 0)
            handlers = null;
    }

    /**
     * Tells every processor that the update has reached the given pass.
     */
    final void update(int stage) throws Exception {
        if (isEmpty())
            return;
        for (FieldProcessor n : handlers)
            n.onStageCompleted(stage);
    }

    /**
     * Returns null when there are no processors. Each processor gets the field from the previous
     * status-0 result; 1 or 2 stops at once, and if all return 0 the last processor's result is
     * returned.
     */
    final FieldMatch findMatch(Field result, boolean isSkipping) throws Exception {
        if (isEmpty())
            return null;
        FieldMatch scanResult = null;
        for (FieldProcessor n : handlers) {
            // Example: the first processor returns status 0 with field F1, and the second receives
            // F1 and returns 1; that result is returned and the third processor is never called.
            scanResult = n.matchField(result, isSkipping);
            switch (scanResult.getStatus()) {
                case 1:
                case 2:
                    return scanResult;
                case 0:
                    result = scanResult.getField();
                    break;
                default:
                    // Any status other than 0, 1 or 2 stops the walk with an exception.
                    throw new IllegalStateException();
            }
        }
        return scanResult;
    }

    /**
     * Hands a field host that has reached the given stage to every processor.
     */
    final void dispatch(FieldHost sender, int stage) {
        if (isEmpty())
            return;
        for (FieldProcessor n : handlers)
            n.onFieldHost(sender, stage);
    }

    final boolean isEmpty() {
        if (handlers == null)
            return true;
        return false;
    }
}
