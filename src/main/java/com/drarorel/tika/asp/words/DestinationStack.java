package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

/**
 * Tracks the current level of state belonging to each destination.<br><br>
 */
final class DestinationStack
{
    /**
     * Creates a new instance of DestinationStack.
     */
    DestinationStack(RtfReaderState context)
    {
        // The root state is pushed at construction, so the count starts at 1.
        this.context = context;
        current = new DestinationState(this.context);
        stack.push(current);
    }

    private RtfReaderState context;
    private DestinationState current;

    final void push(HandlerKey key) throws Exception
    {
        // The new state takes the current top as its parent and gets its handler from the parent's
        // handler.
        current = new DestinationState(context, getCurrent(), key);
        stack.push(current);
    }

    final void pop()
    {
        current = stack.pop();
    }

    final DestinationState getCurrent()
    {
        // There should always be a current state.
        if (stack.size() > 0)
            return stack.peek();

        return current;
    }

    final DestinationState getParent()
    {
        return getCurrent().getParent();
    }

    final int getCount()
    {
        return stack.size();
    }

    private ObjectStack<DestinationState> stack = new ObjectStack<DestinationState>();
}
