package tika.words;

/**
* Represents a TITLE field. Gets or sets the title of the current document.*/
public class FieldTitle extends Field
{
    @Override
    final FieldResult buildResult() throws Exception
    { return new StaticFieldResult(this, resolveTitle(getStart().getMainDocument(), getCodeInfo())); }

    /**
     * This is shared by buildResult and TitleValueFactory, so both paths write the property.
     */
    private static String resolveTitle(Document document, FieldValueSource source) throws Exception 
    {
        BuiltInDocumentProperties properties = document.getBuiltInDocumentProperties();

        String s;
        // A non-null argument overwrites the document's Title property before it is read back.
        // Evaluating the field therefore changes document metadata.
        if ((s = source.lookupName(0)) != null) 
            properties.setTitle(s);

        return properties.getTitle();
    }

    /**
    * Gets or sets the title of the document.*/
    public String getText() throws Exception
    { return getCodeInfo().lookupName(0); }
    public void setText(String value) throws Exception
    { getCodeInfo().setArgument(0, value); }

    /*package*/ static ResultFactory valueFactory = new TitleValueFactory();

    /*package*/ static final class TitleValueFactory implements ResultFactory
    {
        @Override
        public final ResultValue create(Document document, FieldValueSource source) throws Exception
        { return new StringResult(resolveTitle(document, source)); }
    }
}
