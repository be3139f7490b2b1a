package tika.words;

import tika.words.internal.ObjectStack;

/**
 * Keeps track of the current state of list nesting while exporting lists.
 */
final class ListStateStack {
    /**
     * Creates an instance of list state stack.
     */
    ListStateStack() {
        stack = new ObjectStack<ListWriter2>();

        // The base null entry lets push replace the top before any pushEmpty call.
        pushEmpty();
    }

    /**
     * Pushes an empty state.
     */
    final void pushEmpty() {
        stack.push(null);
    }

    /**
     * Pops the top state.
     */
    final void pop() {
        int count = stack.size();
        ListWriter2 state = stack.pop();
    }

    final void push(DocumentBuilder documentWriter, StyleApplier styleWriter, ResourceResolver resourceResolver,
                    String safeLabelString, double labelFontSize, boolean isPictureBullet) {
        ListWriter2 state = current();

        state = new ListWriter2(documentWriter, styleWriter, resourceResolver, safeLabelString,
                labelFontSize, isPictureBullet);

        // Replaces the top entry instead of adding one, so depth changes only through pushEmpty
        // and pop.
        stack.pop();
        stack.push(state);
    }

    /**
     * Returns the current state.
     */
    final ListWriter2 current() {
        int count = stack.size();
        // Returns null while the top is an empty state.
        return stack.peek();
    }

    private ObjectStack<ListWriter2> stack;
}
