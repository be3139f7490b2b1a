/*
 * For each shape it creates, stores the result of NodeUtils.convertMath as shape attribute 780.
 */
package tika.words;

final class MathShapeBuilder extends MathShapeConverter {
    MathShapeBuilder(Document doc) {
        super(doc, 31);
    }

    @Override
    protected final void onShapeCreated(OfficeMath math, Shape shape) throws Exception {
        shape.setShapeAttr(780, NodeUtils.convertMath(math, true));
    }
}
