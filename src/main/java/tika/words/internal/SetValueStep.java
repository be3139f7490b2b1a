/*
 * One execution step that evaluates the holder's source and assigns the result to the holder's
 * target.
 */
package tika.words.internal;

import java.util.Map;

final class SetValueStep extends ExecutionBase {
	SetValueStep(ObjectPair data, ValueHolder value) {
		super(data);
		this.holder = value;
	}

	@Override
	protected final int execute(Emitter stream, ObjectPair data, Map param, Stack stack) throws Exception
	{
		this.holder.getTarget().setValue(this.holder.getSource().evaluate());
		// The stream, data, map and stack arguments are not used by this step.
		return 3;
	}

	private ValueHolder holder;
}
