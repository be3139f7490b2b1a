package tika.words;

/**
 * Implementing Cloneable lets Object.clone copy the fields instead of throwing.
 */
final class Duplicable implements Cloneable
{
    /**
     * Creates a shallow copy of this object.
     */
    final Duplicable copy()
    {
        // MemberwiseClone creates a shallow copy (bitwise copy) of the object
        return (Duplicable)memberwiseClone();
    }

    /**
     * Creates a shallow copy (bitwise copy) of the object.
     */
    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            // This is not reached while the class implements Cloneable. The wrap turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
