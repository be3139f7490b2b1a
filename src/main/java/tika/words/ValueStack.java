/*
 * Keeps a LIFO stack of evaluation results, where popping an empty stack returns a syntax-error
 * token instead of throwing.
 */
package tika.words;

import tika.words.internal.ObjectStack;

final class ValueStack 
{
	final void push(ResultValue value)
	{
		stack.push(value);
	}

	final ResultValue pop()
	{
		return (stack.size() == 0) ? ErrorToken.syntaxError() : stack.pop();
	}

	final int getCount()
	{
		return stack.size();
	}

	private ObjectStack<ResultValue> stack = new ObjectStack<ResultValue>();
}
