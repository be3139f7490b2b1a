package com.drarorel.tika.asp.words;

final class XamlNodeEnumerator extends PartIterator {
    private boolean started;

    XamlNodeEnumerator(BoxLayout box) {
        super(box);
    }

    /**
     * Moves to the next element in the collection.
     *
     * @return {@code true} if we successfully move to the next element; otherwise {@code false}.
     */
    @Override
    final boolean moveNext() {
        // The first call starts at the owner's first child; once at a continuation cell, later
        // calls stay there.
        if (!started) {
            started = true;
            current = (ResizableEntity) ((BoxLayout) owner3).getFirstChild();
        } else if (!isEnd()) {
            current = current.getNextSibling();
        }

        return !isEnd();
    }

    @Override
    protected final boolean hasElement() {
        return current != null;
    }

    /**
     * Returns the flag indicating whether the iterator is beyond bounds.
     */
    @Override
    protected final boolean isEnd() {
        // Iteration stops at the first continuation cell, and that cell is never reported as a
        // current element.
        return hasElement() ? ((ResizableEntity) current).isContinuation() : started;
    }
}
