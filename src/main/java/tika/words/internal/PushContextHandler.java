/*
 * Execution step that pushes a new ObjectPair built from the context onto the end of the stack's
 * deque. It then sets the stack state flag and returns 0.
 */
package tika.words.internal;

import java.util.Map;

final class PushContextHandler extends ExecutionBase {
  PushContextHandler(ObjectPair context) {
    super(context);
  }

  @Override
  protected final int process(Emitter output, ObjectPair context,
      Map properties, Stack stack) {
    stack.getDeque().addLast(new ObjectPair(context));
    stack.getState().setFlag(true);
    return 0;
  }
}
