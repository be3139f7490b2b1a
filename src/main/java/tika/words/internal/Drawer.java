/*
 * Declares drawing callbacks for geometry paths, polylines and cubic curves, with a separate call
 * to begin a path.
 */
package tika.words.internal;

public interface Drawer {
    void beginPath(GeometryPath path);

    void drawItem(GeometryPath path) throws Exception;

    void drawPolyline(Polyline line) throws Exception;

    void drawCurve(CubicCurve curve) throws Exception;
}
