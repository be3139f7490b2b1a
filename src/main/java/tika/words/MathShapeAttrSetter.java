package tika.words;

/**
 * Stores data taken from each OfficeMath in attribute 780 of its shape.
 */
final class MathShapeAttrSetter extends MathShapeConverter
{
    /**
     * Creates a new MathShapeAttrSetter.
     * @param doc the document
     */
    MathShapeAttrSetter(Document doc)
    {
        super(doc, 10);
    }

    /**
     * Called for each shape made from an OfficeMath; stores that math's data on the new shape.
     */
    @Override
    protected final void onShapeCreated(OfficeMath math, Shape shape) throws Exception
    {
        Object mathData = NodeUtils.getMathData(math, false);
        shape.setShapeAttr(780, mathData);
    }
}
