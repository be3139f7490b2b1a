/*
 * Unchecked IllegalStateException subclass that carries only a message and can be created only
 * within this package.
 */
package tika.words.internal;

final class StateTransitionException
    extends IllegalStateException
{
    StateTransitionException(String message)
    {
        super(message);
    }
}
