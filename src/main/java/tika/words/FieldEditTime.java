package tika.words;

/**
 * Represents the EDITTIME field that inserts the total editing time of a document.
 */
public class FieldEditTime extends Field
{
    /// <summary>
    /// Creates the field result from the total editing time.
    /// </summary>
    @Override final FieldUpdater3 createResult()
    {
        // The value is always read from the main document's built-in properties and ignores any
        // switches.
        return new StaticFieldResult(this, wrapEditingTime(getStart().getMainDocument()));
    }

    private static IntLiteral wrapEditingTime(Document source)
    {
        return new IntLiteral(source.getBuiltInDocumentProperties().getTotalEditingTime());
    }

    /**
     * The context argument is not used.
     */
    static ElementBuilder factory = (dest, cx)-> wrapEditingTime(dest);
}
