/*
 * Produces the KEYWORDS field result from the main document's built-in keywords property, first
 * overwriting that property when the field code has a first argument. createValue and the shared
 * factory both go through applyKeywords.
 */
package tika.words;

/** Represents the KEYWORDS field. */
public class FieldKeywords extends Field
{
    @Override
    final FieldResult createValue() throws Exception
    {
        Document document = getStart().getMainDocument();
        FieldValueSource source = getFieldCodeInfo();

        return new StaticFieldResult(this, applyKeywords(document, source));
    }

    private static String applyKeywords(Document document, FieldValueSource source) throws Exception
    {
    	BuiltInDocumentProperties builtInDocumentProperties = document.getBuiltInDocumentProperties();

        String keywords;
        // A null argument leaves the property untouched, so the result is the existing keywords;
        // an empty argument is non-null and still overwrites them.
        if ((keywords = source.lookupName(0)) != null)
        	builtInDocumentProperties.setKeywords(keywords);

        return builtInDocumentProperties.getKeywords();
    }

    /** Gets the text to use as the keywords metadata property */
    public String getText() throws Exception { return getFieldCodeInfo().lookupName(0); }

    /** Sets the text to use as the keywords metadata property */
    public void setText(String value) throws Exception { getFieldCodeInfo().setArgument(0, value); }

    /**
     * Shared factory that gives other callers the same read-and-set behaviour, wrapped as a
     * StringResult.
     */
    static ResultFactory factory = new KeywordsResultFactory();
    static final class KeywordsResultFactory implements ResultFactory
    {
        @Override
        public final ResultValue createResultValue(Document document, FieldValueSource source) throws Exception
        {
            return new StringResult(applyKeywords(document, source));
        }
    }
}
