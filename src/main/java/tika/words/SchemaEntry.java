package tika.words;

/// <summary>
/// Represents the information about a XML schema attached to the document part.
/// </summary>
final class SchemaEntry implements Cloneable
{
    /// <summary>
    /// Initializes a new instance of the <see cref="SchemaEntry"/> class.
    /// </summary>
    /// <param name="uri">String that represents a Uri.</param>
    /// <param name="location">String that represents the location of the schema document.</param>
    SchemaEntry(String uri, String location)
    {
        // Values are stored as given. Only SchemaCollection.add checks the URI for null, and
        // location may be null.
        this.uri = uri;
        this.location = location;
    }

    /// <summary>
    /// Gets a value containing a Uniform Resource in the form of a string.
    /// </summary>
    final String getUri()
    {
        return this.uri;
    }

    /// <summary>
    /// Gets a value containing the location of the schema document in the form of a string.
    /// </summary>
    final String getLocation()
    {
        // Both fields are set only in the constructor, so an entry never changes after creation.
        return this.location;
    }

    private String uri;
    private String location;
}
