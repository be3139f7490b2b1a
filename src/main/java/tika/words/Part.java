package tika.words;

import tika.words.internal.CollectionUtil;

/// <summary>
/// Represents a custom XML Part.
/// </summary>
final class Part implements Cloneable
{
    /// <summary>
    /// Initializes a new instance of the <see cref="Part"/> class.
    /// </summary>
    /// <param name="uri">String that represents the Uniform Resource identifier (URI) of a data store where the custom XML part is stored.</param>
    /// <param name="id">String that represents the relation ID of the custom XML part.</param>
    /// <param name="data">String that represents the data of the custom XML part.</param>
    /// <param name="schemaId">Id of custom XML schema.</param>
    Part(String uri, String id, String data, String schemaId)
    {
        // A null URI throws here. No other argument is checked.
        CollectionUtil.checkNotNull(uri, "uri");
    }

    /// <summary>
    /// Creates the exact copy of this Part object.
    /// </summary>
    final Part copy()
    {
        return (Part)this.memberwiseClone();
    }

    /**
     * Object.clone gives a shallow copy. Part is final and implements Cloneable, so the catch is
     * not reached.
     */
    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
