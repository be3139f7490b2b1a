/*
 * A terminal execution step that finishes the current document on export and returns 3.
 */
package tika.words.internal;

import java.util.Map;

final class Document2 extends ExecutionBase
{
	Document2(ObjectPair pair)
	{
		super(pair);
	}

	@Override
	protected final int export(Emitter m, ObjectPair pair, Map dt, Stack a) throws Exception
	{
		getDocument().finish();
		return(3);
	}

	@Override
	final boolean isTerminal()
	{
		return(true);
	}
}
