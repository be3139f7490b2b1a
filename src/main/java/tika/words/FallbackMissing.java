/*
 * Singleton value whose getType always reports 9; use the shared INSTANCE, since the constructor
 * is private.
 */
package tika.words;

/** Shared {@link ResultValue} of type 9. */
final class FallbackMissing extends ResultValue
{
    private FallbackMissing()
    {
    }

    @Override
    final int getType()
    {
        return 9;
    }

    static FallbackMissing INSTANCE = new FallbackMissing();
}
