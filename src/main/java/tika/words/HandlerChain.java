package tika.words;

import java.util.ArrayList;

/**
 * The list is null whenever no handler is registered: it is created on the first add and dropped
 * when the last one is removed.
 */
final class HandlerChain {
    private ArrayList<FieldSink> handlers;


    final void addHandler(FieldSink value) {
        if (isEmpty())
            handlers = new ArrayList<FieldSink>();
        tika.words.internal.CollectionUtil.add(handlers, value);
    }

    final void removeHandler(FieldSink value) {
        if (isEmpty())
            return;
        handlers.remove(value);
        if (handlers.size() == 0)
            handlers = null;
    }

    final void propagateLevel(int level) throws Exception {
        if (isEmpty())
            return;
        for (FieldSink n : handlers)
            n.propagateLevel(level);
    }

    /**
     * Returns null when there are no handlers. Each sink gets the field from the previous status-0
     * result; 1 or 2 stops at once, and if all return 0 the last sink's result is returned.
     */
    final FieldMatch resolveField(Field result, boolean amended) throws Exception {
        if (isEmpty())
            return null;
        FieldMatch scanResult = null;
        for (FieldSink n : handlers) {
            scanResult = n.resolveField(result, amended);
            switch (scanResult.getStatus()) {
                case 1:
                case 2:
                    return scanResult;
                case 0:
                    result = scanResult.getField();
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
        return scanResult;
    }

    final void dispatchEvent(FieldHost sender, int level) {
        if (isEmpty())
            return;
        for (FieldSink n : handlers)
            n.dispatchEvent(sender, level);
    }

    final boolean isEmpty() {
        if (handlers == null)
            return true;
        return false;
    }
}
