/*
 * Package-private unchecked IllegalStateException raised with a message and no cause.
 */
package tika.words.internal;

final class StateViolationException
    extends IllegalStateException
{
    StateViolationException(String message)
    {
        super(message);
    }
}
