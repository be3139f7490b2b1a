/*
 * Wraps a name as a VbaRefKey whose toString returns that name and which is compatible with no key
 * in any mode.
 */
package tika.words;

final class NamedEntry extends VbaRefKey
{
	private String name;
	
	NamedEntry(String value)
    {
        name = value;
    }

    @Override
	final boolean isCompatible(VbaRefKey key, int mode)
    {
        return false;
    }

    @Override
    public final String toString()
    {
        return name;
    }
}
