package tika.words;

/**
* Gets or sets the subject (the text of the description of the document content) of the current document.*/
public class FieldSubject extends Field
{
    @Override
    final FieldResult buildResult() throws Exception
    { return new StaticFieldResult(this, resolveSubject(getStart().getMainDocument(), getCodeInfo())); }

    /**
     * This is shared by buildResult and SubjectValueFactory, so both paths write the property.
     */
    private static String resolveSubject(Document document, FieldValueSource source) throws Exception 
    {
        BuiltInDocumentProperties properties = document.getBuiltInDocumentProperties();

        String s;
        // A non-null argument overwrites the document's Subject property before it is read back.
        // Evaluating the field therefore changes document metadata.
        if ((s = source.lookupName(0)) != null) 
            properties.setSubject(s);

        return properties.getSubject();
    }

    /**
    * Get/set the text of the description of the document content*/
    public String getText() throws Exception
    { return getCodeInfo().lookupName(0); }
    public void setText(String value) throws Exception
    { getCodeInfo().setArgument(0, value); }

    /*package*/ static ResultFactory valueFactory = new SubjectValueFactory();

    /*package*/ static final class SubjectValueFactory implements ResultFactory
    {
        @Override
        public final ResultValue create(Document document, FieldValueSource source) throws Exception
        { return new StringResult(resolveSubject(document, source)); }
    }
}
