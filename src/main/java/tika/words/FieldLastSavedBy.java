/*
 * Reports the main document's last-saved-by property, either as a StaticFieldResult for this field
 * or as a StringResult from the shared factory; no field arguments are read.
 */
package tika.words;

/** Represents the LASTSAVEDBY field. */
public class FieldLastSavedBy extends Field
{
    @Override
    final FieldResult createValue()
    {
        Document document = getStart().getMainDocument();
        return new StaticFieldResult(this, document.getBuiltInDocumentProperties().getLastSavedBy());
    }

    static ResultFactory factory = new LastSavedByResultFactory();
    static final class LastSavedByResultFactory implements ResultFactory
    {
        @Override
        public final ResultValue createResultValue(Document document, FieldValueSource source)
        {
            // The source argument is ignored here.
            return new StringResult(document.getBuiltInDocumentProperties().getLastSavedBy());
        }
    }
}
