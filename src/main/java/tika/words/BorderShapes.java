/*
 * Keeps four polylines, each the only segment of its own geometry path, with one path placed in
 * each of the four shapes the base handler exposes. handleAttribute fills them from two-point
 * segments. Each accepted attribute code adds the incoming pair to two of the polylines, so every
 * segment feeds two outlines at once. The polylines exist only after initBorders has run from the
 * constructor.
 */
package tika.words;

final class BorderShapes extends ShapeHandler {
    private tika.words.internal.Polyline topShape;
    private tika.words.internal.Polyline rightShape;
    private tika.words.internal.Polyline bottomShape;
    private tika.words.internal.Polyline leftShape;

    BorderShapes() {
        initBorders();
    }

    @Override
    final void handleAttribute(int attribute, tika.words.internal.Polyline shape) {
        switch (attribute) {
            case 2:
                bottomShape.getPoints().add(shape.getPoints().get(0));
                bottomShape.getPoints().add(shape.getPoints().get(1));
                leftShape.getPoints().add(shape.getPoints().get(0));
                leftShape.getPoints().add(shape.getPoints().get(1));
                break;
            case 3:
                bottomShape.getPoints().add(shape.getPoints().get(1));
                bottomShape.getPoints().add(shape.getPoints().get(0));
                rightShape.getPoints().add(shape.getPoints().get(0));
                rightShape.getPoints().add(shape.getPoints().get(1));
                break;
            case 4:
                rightShape.getPoints().add(shape.getPoints().get(1));
                rightShape.getPoints().add(shape.getPoints().get(0));
                topShape.getPoints().add(shape.getPoints().get(0));
                topShape.getPoints().add(shape.getPoints().get(1));
                break;
            case 5:
                topShape.getPoints().add(shape.getPoints().get(1));
                topShape.getPoints().add(shape.getPoints().get(0));
                leftShape.getPoints().add(shape.getPoints().get(1));
                leftShape.getPoints().add(shape.getPoints().get(0));
                break;
        }
    }

    /**
     * Runs once from the constructor, before any handleAttribute call can touch the fields.
     * getFirstShape to getFourthShape receive the top, right, bottom and left polyline in that
     * order, each wrapped in a new path, so later appends to a field change that shape's geometry.
     */
    private void initBorders() {
        topShape = new tika.words.internal.Polyline();
        tika.words.internal.GeometryPath topShapePath = new tika.words.internal.GeometryPath();
        tika.words.internal.CollectionUtil.addItem(topShapePath.getSegments(), topShape);
        tika.words.internal.CollectionUtil.addItem(getFirstShape().getGeometry().getPaths(), topShapePath);

        rightShape = new tika.words.internal.Polyline();
        tika.words.internal.GeometryPath rightShapePath = new tika.words.internal.GeometryPath();
        tika.words.internal.CollectionUtil.addItem(rightShapePath.getSegments(), rightShape);
        tika.words.internal.CollectionUtil.addItem(getSecondShape().getGeometry().getPaths(), rightShapePath);

        bottomShape = new tika.words.internal.Polyline();
        tika.words.internal.GeometryPath bottomShapePath = new tika.words.internal.GeometryPath();
        tika.words.internal.CollectionUtil.addItem(bottomShapePath.getSegments(), bottomShape);
        tika.words.internal.CollectionUtil.addItem(getThirdShape().getGeometry().getPaths(), bottomShapePath);

        leftShape = new tika.words.internal.Polyline();
        tika.words.internal.GeometryPath leftShapePath = new tika.words.internal.GeometryPath();
        tika.words.internal.CollectionUtil.addItem(leftShapePath.getSegments(), leftShape);
        tika.words.internal.CollectionUtil.addItem(getFourthShape().getGeometry().getPaths(), leftShapePath);
    }
}
