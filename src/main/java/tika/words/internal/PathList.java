/*
 * Holds an ordered list of GeometryPath objects together with an integer winding rule that starts
 * at 0. Each static factory wraps exactly one new path. transform, copy and accept go through the
 * paths in list order, with accept handing the same listener to each path.
 */
package tika.words.internal;

import java.util.ArrayList;

public final class PathList {
    public PathList() {
        this((byte)0);
    }

    private PathList(int capacity) {
        paths = new ArrayList<>(capacity);
        windingRule = 0;
    }

    public static PathList fromPoints(PointList pl, boolean firstIsValid, boolean closed) {
        var contour = new PathList();
        var gp = GeometryPath.createFromPoints(pl, firstIsValid, closed);
        contour.paths.add(gp);
        return contour;
    }

    public static PathList fromLongs(long[] pl, boolean firstIsValid, boolean closed) {
        var contour = new PathList();
        var gp = GeometryPath.createFromLongs(pl, firstIsValid, closed);
        contour.paths.add(gp);
        return contour;
    }

    public static PathList fromLine(long a, long b) {
        var contour = new PathList();
        var gp = GeometryPath.createLine(a, b);
        contour.paths.add(gp);
        return contour;
    }

    /**
     * Creates a PathList from the provided rectangle. The rectangle path is always closed.
     */
    public static PathList fromRect(FloatRect rect) {
        var contour = new PathList();
        var gp = GeometryPath.createFromRect(rect);
        contour.paths.add(gp);
        return contour;
    }

    public void transform(TransformMatrix matrix){
        // Transforms every path in place.
        for (var p : paths)
            p.transform(matrix);
    }

    public boolean endsClosed(){
        // Only the last path's flag counts, so earlier closed paths don't matter; an empty list
        // gives false.
        GeometryPath lastPath = paths.size() > 0 ? paths.get(paths.size() - 1): null;
        return lastPath != null && lastPath.isClosed();
    }

    public PathList copy() {
        // Deep copy: the paths are copied one by one and the winding rule is carried over.
        var copy = new PathList(paths.size());
        copy.windingRule = this.windingRule;
        for (var c : this.paths) {
            copy.paths.add(c.copy());
        }
        return copy;
    }

    /**
     * Function to visit all paths in this PathList.
     */
    public void accept(PathListener pl) throws Exception {
        for (GeometryPath p : paths)
            p.accept(pl);
    }

    public ArrayList<GeometryPath> getPaths() {
        // Returns the live list, so callers can add or remove paths directly.
        return paths;
    }

    public int getWindingRule() {
        return windingRule;
    }

    public void setWindingRule(int windingRule) {
        this.windingRule = windingRule;
    }

    public int getCount() {
        return paths.size();
    }

    private ArrayList<GeometryPath> paths;
    private int windingRule;
}
