/*
 * Serves as the base for evaluated values. evaluate returns the value itself, so a constant needs
 * no further work. The conversions throw IllegalStateException and the format hooks return null
 * unless a subclass overrides them. Type 8 marks an error.
 */
package tika.words;

import gti.cn.tika.words.ref.RefDouble;

abstract class ResultValue implements Evaluator
{
	abstract int getType();

	@Override
	public final ResultValue evaluate(ValueStack valueStack)
	{
		return this;
	}

	SourceOptions format(Text2 result, boolean alphanumFormat,
			boolean generalFormat, IFieldResultFormatter formatter)
	{
		return null;
	}

	String formatText(String result, int width,
			IFieldResultFormatter formatter)
	{
		return null;
	}

	boolean tryGetNumber(RefDouble value)
	{
		// By default the value reports no number and leaves 0.0 in the reference.
		value.set(0.0);
		return false;
	}

	double asDouble()
	{
		throw new IllegalStateException();
	}

	boolean asBoolean()
	{
		throw new IllegalStateException();
	}

	String asString()
	{
		throw new IllegalStateException();
	}

	final boolean isError()
	{
		return getType() == 8;
	}
}
