/*
 * Field result that holds a raw string and reinterprets it on demand. layout and tryGetDouble
 * parse it as a number, and format parses it as a date; each returns null or false when parsing
 * fails, and asString returns the string as stored.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefDouble;

class StringResult extends Value {
	StringResult(String value)
	{
		this.key = value;
	}

	@Override
	final ValueFlagPair layout(ImmutableText immutableText, boolean flag0, boolean flag1, IFieldResultFormatter formatter)
	{
		NumberValue numberValue=NumberValue.parse(key);
		if(numberValue!=null)
		{
			return numberValue.layout(immutableText,flag0,flag1,formatter);
		}
		return null;
	}

	@Override
	final String format(String string, int flags, IFieldResultFormatter formatter)
	{
		DateField date=DateField.parse(key);
		if(date!=null)
		{
			return date.format(string,flags,formatter);
		}
		return null;
	}

	@Override
	final boolean tryGetDouble(RefDouble refDouble) {
		NumberValue numberValue=NumberValue.parse(key);
		if(numberValue!=null)
		{
			refDouble.set(numberValue.asDouble());
			return true;
		}else{
			// On failure the out value is still reset to 0.0, so the caller never reads a stale
			// number.
			refDouble.set(0.0);
			return false;
		}
	}


	@Override
	final String asString()
	{
		return key;
	}

	@Override
	final int getType()
	{
		return 6;
	}

	private String key;
}
