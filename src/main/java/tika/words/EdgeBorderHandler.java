/*
 * Splits incoming polylines into an upper and a lower edge line, each added as a new path to the
 * geometry of the handler's second and fourth shapes respectively. The constructor builds both
 * lines before any handleAttribute call, and handling only appends points to them.
 */
package tika.words;

final class EdgeBorderHandler extends ShapeHandler
{
    EdgeBorderHandler()
    {
        initEdges();
    }


    /**
     * Kind 0 needs at least six points: indices 5, 0, 1 go to the lower line and 3, 4, 5 to the
     * upper, so point 5 joins both and point 2 is dropped; kind 1 adds point 1 to each line, and
     * other kinds are ignored.
     */
    @Override
    final void handleAttribute(int kind, tika.words.internal.Polyline polyline)
    {
        switch (kind)
        {
            case 0:
                lowerEdges.getPoints().addPoint(polyline.getPoints().getPoint(5));
                lowerEdges.getPoints().addPoint(polyline.getPoints().getPoint(0));
                lowerEdges.getPoints().addPoint(polyline.getPoints().getPoint(1));
                upperEdges.getPoints().addPoint(polyline.getPoints().getPoint(3));
                upperEdges.getPoints().addPoint(polyline.getPoints().getPoint(4));
                upperEdges.getPoints().addPoint(polyline.getPoints().getPoint(5));
                break;

            case 1:
                lowerEdges.getPoints().addPoint(polyline.getPoints().getPoint(1));
                upperEdges.getPoints().addPoint(polyline.getPoints().getPoint(1));
                break;
        }
    }


    private void initEdges()
    {
        upperEdges = new tika.words.internal.Polyline();
        tika.words.internal.GeometryPath upperPath;
        tika.words.internal.CollectionUtil.add((upperPath = new tika.words.internal.GeometryPath()).getSegments(), upperEdges);
        tika.words.internal.CollectionUtil.add(this.getSecondShape().getGeometry().getPaths(), upperPath);

        lowerEdges = new tika.words.internal.Polyline();
        tika.words.internal.GeometryPath lowerPath;
        tika.words.internal.CollectionUtil.add((lowerPath = new tika.words.internal.GeometryPath()).getSegments(), lowerEdges);
        tika.words.internal.CollectionUtil.add(this.getFourthShape().getGeometry().getPaths(), lowerPath);
    }


    private tika.words.internal.Polyline upperEdges;
    private tika.words.internal.Polyline lowerEdges;
}
