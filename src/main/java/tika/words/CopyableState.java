/*
 * Holds an optional AbstractColor state; copy() makes a field-by-field clone and, when state is
 * set, gives the clone the result of state.copy() instead.
 */
package tika.words;

abstract class CopyableState implements Cloneable
{
	final AbstractColor getState()
	{
		return state;
	}
	final void setState(AbstractColor value)
	{
		state = value;
	}
	private AbstractColor state;

	CopyableState copy()
	{
		CopyableState result = (CopyableState)memberwiseClone();
		if (state != null)
		{
			result.state = state.copy();
		}
		return result;
	}

	final boolean isEmpty()
	{
		if (state == null)
		{
			return true;
		}
		return false;
	}

	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
