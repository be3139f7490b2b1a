package tika.words;

//field context for the fields of the document itself.

final class DocumentFieldContext extends FieldContext
{
    DocumentFieldContext(Document document, ContextHolder2 ff)
    {
        super(ff);
        this.document = document;
    }
    @Override
    final FootnoteNode createFootnote(Footnote model) throws Exception
    {
        // Footnotes are wrapped by the layout model's factory, not by a parent field as in the
        // nested context.
        return document.getLayoutModel().getFootnoteFactory().wrap(model);
    }
    @Override
    protected final FieldEntity lookupField(FieldStart marker) throws Exception
    {
        FieldEntity field;
        //get the actual field of the marker, can be null
        field = document.getLayoutModel().getFieldEntity(marker);
        return field;
    }
    @Override
    protected final ParagraphEntity getRangeStart()
    {
        // Document fields have no enclosing range, so only the field's own range start can be
        // used.
        return null;
    }
    /**
     * Nothing needs registering, because lookups go straight to the layout model.
     */
    @Override
    final void onNodeInserted(SpanEntity span)
    {
    }
    @Override
    protected final boolean isNested()
    {
        return false;
    }

    private Document document;
}
