package tika.words;

import tika.words.internal.ObjectStack;

/**
 * Remembers state entries on a stack.
 * 
 */
final class StateStack2
{
	/**
	 * Pushes an entry onto the state stack.
	 */
	final void push(StackEntry entry)
	{
		stack.push(entry);
	}

	/**
	 * Pops an entry from the state stack.
	 */
	final StackEntry pop()
	{
		return stack.pop();
	}

	/**
	 * Returns the item at top of the stack without removing it.
	 */
	final StackEntry peek()
	{
		return stack.peek();
	}

	/**
	 * Lets callers check for entries before popping or peeking, since both read the top entry.
	 */
	final int getCount()
	{
		return stack.size();
	}

	private ObjectStack<StackEntry> stack = new ObjectStack<StackEntry>();
}
