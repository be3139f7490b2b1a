package tika.words;

/** Math shape converter that neither converts nor attaches shapes. */
final class NoOpMathVisitor extends MathShapeConverter
{
    NoOpMathVisitor(Document document)
    {
        super(document, 0);
    }

    /**
     * Always reports that nothing was converted, so no shape is ever attached.
     */
    @Override
    protected final boolean convertToShape(OfficeMath math, DocumentSaver saver)
    {
        return false;
    }

    @Override
    protected final void attachShape(OfficeMath math, Shape shape)
    {
    }
}
