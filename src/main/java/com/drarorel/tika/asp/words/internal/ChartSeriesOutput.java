/*
 * Holds the shapes of one extruded drawing in four lists: front, back, side walls and decorations.
 * They are filled either by the set methods, each of which replaces a list, or by add, which
 * routes a shape by its type. Every whole-buffer query (getSegments, the path arrays, the
 * transparency tests, connect) walks the lists in the fixed order front, back, sides, decorations,
 * so getPathPoints and getPathTypes line up index for index. The constructor counts only size the
 * lists and are reported back; nothing checks them against how many shapes are stored.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * The shapes of an extruded (3D) drawing, kept by the part of the solid they make: the front faces
 * (shape type 1), the back faces (2, the front moved back by the depth), the side walls (the
 * arranged shapes, 8 and 12) and the bevel quads (16). The same buffer carries the shapes from one
 * stage of the shape pipeline to the next: connect runs a PathVisitor over every shape, its
 * contours and their points.
 */
public class ChartSeriesOutput {
    /** An empty buffer that grows as shapes are added. */
    public ChartSeriesOutput() {
        // Zero capacities: getSeriesCount and getStartIndex then report 0, while shapes can still
        // be added freely.
        this(0, 0, 0, 0);
    }

    /**
     * A buffer for an extrusion whose parts take at most the given numbers of shapes.
     *
     * @param frontCount      front faces
     * @param backCount       back faces
     * @param sideCount       side walls (one for each point of the front contours)
     * @param decorationCount shapes the bevel outliner writes
     */
    public ChartSeriesOutput(int frontCount, int backCount, int sideCount, int decorationCount) {
        // The counts are only initial list capacities; a negative one makes ArrayList throw
        // IllegalArgumentException.
        this.front = new ArrayList<ContourShape>(frontCount);
        this.back = new ArrayList<ContourShape>(backCount);
        this.sides = new ArrayList<ContourShape>(sideCount);
        this.decorations = new ArrayList<ContourShape>(decorationCount);
        // Kept unchanged for getSeriesCount and getItems, whatever the list later holds.
        this.sideCount = sideCount;
        this.decorationCount = decorationCount;
    }

    //region Parts of the solid

    public final ContourShape[] getFrontShapes() {
        // Each getter copies its list into a new array, so changing the array leaves the buffer
        // alone; the shapes themselves are shared.
        return front.toArray(new ContourShape[0]);
    }

    public final ContourShape[] getBackShapes() {
        return back.toArray(new ContourShape[0]);
    }

    public final ContourShape[] getSideShapes() {
        return sides.toArray(new ContourShape[0]);
    }

    public final ContourShape[] getDecorationShapes() {
        return decorations.toArray(new ContourShape[0]);
    }

    /** The faces a clip is tested against first: the front faces. */
    public final ContourShape[] getOuterShapes() {
        // Same array as getFrontShapes; the outer and inner names are aliases, not separate lists.
        return getFrontShapes();
    }

    /** The faces behind them: the back faces. */
    public final ContourShape[] getInnerShapes() {
        return getBackShapes();
    }

    public final boolean hasBackSide() {
        return !back.isEmpty();
    }

    public final boolean hasDecorations() {
        return !decorations.isEmpty();
    }

    /** The normal of the front faces: that of the first one, else towards the viewer (0, 0, 1). */
    public final Vector3D getFrontNormal() {
        // Only the first face is read; the other front faces do not affect the result.
        return front.isEmpty() ? new Vector3D(0, 0, 1) : front.get(0).getNormal();
    }

    /** The normal of the back faces: that of the first one, else away from the viewer (0, 0, -1). */
    public final Vector3D getBackNormal() {
        return back.isEmpty() ? new Vector3D(0, 0, -1) : back.get(0).getNormal();
    }

    /** The front faces; they replace those set before. */
    public final void setContours(ContourShape[] shapes) {
        // Clearing first makes this a replacement; a null array leaves front empty, and addAll
        // drops null entries.
        front.clear();
        addAll(front, shapes);
    }

    /** The side walls the arranger built; they replace those set before. */
    public final void setArranged(ContourShape[] shapes) {
        sides.clear();
        addAll(sides, shapes);
    }

    /** The back faces (the projected copies of the front); they replace those set before. */
    public final void setLabels(ContourShape[] shapes) {
        back.clear();
        addAll(back, shapes);
    }

    /**
     * What the bevel outliner made of the front faces: its quads (type 16) are the decorations,
     * the offset faces and the shapes it passed through are the front.
     */
    public final void setOutlined(ContourShape[] shapes) {
        // Both front and decorations are cleared before routing, so front faces set earlier are
        // lost; the back and side lists are untouched.
        front.clear();
        decorations.clear();
        for (ContourShape shape : shapes) {
            if (shape == null)
                continue;
            // Unlike add, every type but 16 goes to front here, 2, 8 and 12 included.
            if (shape.getType() == 16)
                decorations.add(shape);
            else
                front.add(shape);
        }
    }

    /** The number of side walls the buffer was made for. */
    public final int getSeriesCount() {
        // The constructor's sideCount, not the number of side walls actually stored.
        return sideCount;
    }

    /**
     * The side walls, in an array as long as the number the buffer was made for (unfilled places
     * are null).
     */
    public final ContourShape[] getItems() {
        // The length is the larger of sideCount and the stored count: sideCount 4 with 3 walls
        // gives [s0, s1, s2, null]; 6 walls give all 6.
        ContourShape[] items = new ContourShape[Math.max(sideCount, sides.size())];
        for (int i = 0; i < sides.size(); i++)
            items[i] = sides.get(i);
        return items;
    }

    /** The number of shapes the bevel outliner may write: the size of the array it fills. */
    public final int getStartIndex() {
        return decorationCount;
    }

    /**
     * A fill with an alpha of 0 in any face: part of the solid is not drawn.
     */
    public final boolean hasTransparency() {
        // Walks all four lists; one shape with alpha 0 is enough.
        for (ContourShape shape : getSegments()) {
            int alpha = alphaOf(shape.getFill());
            if (alpha == 0)
                return true;
        }
        return false;
    }

    /** A fill that is neither opaque nor fully transparent in any face. */
    public final boolean hasPartialTransparency() {
        for (ContourShape shape : getSegments()) {
            int alpha = alphaOf(shape.getFill());
            // A pattern with alphas 0 and 255 has a minimum of 0, so it counts for hasTransparency
            // but not here.
            if (alpha > 0 && alpha < 255)
                return true;
        }
        return false;
    }

    /** Alpha of a colour fill (the lower of the two colours of a pattern); 255 for other fills. */
    private static int alphaOf(FillFormat2 fill) {
        // A null fill fails both instanceof tests and counts as opaque 255.
        if (fill instanceof ValueNode3)
            return ((ValueNode3) fill).getValue().getAlpha();
        if (fill instanceof ColorPairEffect) {
            ColorPairEffect pattern = (ColorPairEffect) fill;
            return Math.min(pattern.getStartColor().getAlpha(), pattern.getEndColor().getAlpha());
        }
        return 255;
    }

    //endregion

    //region Pipeline

    /** Every shape of the buffer: front, back, side walls, then the decorations. */
    public final ContourShape[] getSegments() {
        // The fixed order front, back, sides, decorations is what connect and the path methods
        // rely on to agree index by index.
        ArrayList<ContourShape> all = new ArrayList<ContourShape>(getCount());
        all.addAll(front);
        all.addAll(back);
        all.addAll(sides);
        all.addAll(decorations);
        return all.toArray(new ContourShape[0]);
    }

    public final int getCount() {
        return front.size() + back.size() + sides.size() + decorations.size();
    }

    /** Adds the shapes to the part their type makes them (null places are skipped). */
    public final void addSegments(ContourShape[] shapes) {
        if (shapes == null)
            return;
        for (ContourShape shape : shapes)
            add(shape);
    }

    public final void add(ContourShape shape) {
        if (shape == null)
            return;
        // Type 1 and any unknown type fall to the default and join the front.
        switch (shape.getType()) {
            case 2:
                back.add(shape);
                break;
            case 8:
            case 12:
                sides.add(shape);
                break;
            case 16:
                decorations.add(shape);
                break;
            default:
                front.add(shape);
                break;
        }
    }

    /** The point the shapes were clipped against, kept with them. */
    public final void add(Vertex3D point) {
        // Replaces any earlier point, null included; the origin is not part of the shapes, the
        // paths or the visits.
        origin = point;
    }

    /** The point set by add(Vertex3D), or null. */
    public final Vertex3D getOrigin() {
        return origin;
    }

    /**
     * Runs the visitor over the buffer: initialize, then for each shape beginShape, each contour
     * (beginPath, its points, endPath), endShape, and finally finish.
     */
    public final void connect(PathVisitor visitor) throws Exception {
        visitor.initialize(this);
        // The shape array is taken once before the walk, so shapes added by the visitor are not
        // visited; an exception from the visitor ends the walk without finish.
        for (ContourShape shape : getSegments()) {
            visitor.beginShape(shape);
            for (Contour contour : shape.getContours()) {
                visitor.beginPath(contour);
                for (int i = 0; i < contour.getCount(); i++)
                    visitor.addPoint(contour.getVertex(i));
                visitor.endPath(contour);
            }
            visitor.endShape(shape);
        }
        visitor.finish();
    }

    /** The points of every contour in the x-y plane, packed as PackedPoint, in path order. */
    public final long[] getPathPoints() {
        // Sized by getPathCount, which walks the same order, so point i here matches type i of
        // getPathTypes.
        long[] points = new long[getPathCount()];
        int index = 0;
        for (ContourShape shape : getSegments()) {
            for (Contour contour : shape.getContours()) {
                for (int i = 0; i < contour.getCount(); i++) {
                    Vertex3D vertex = contour.getVertex(i);
                    // Coordinates are narrowed to float and z is dropped before packing.
                    points[index++] = PackedPoint.pack((float) vertex.getX(), (float) vertex.getY());
                }
            }
        }
        return points;
    }

    /**
     * The type of each path point: 0 the start of a contour, 1 a line to the point, with 0x80 added
     * on the last point of a closed contour.
     */
    public final byte[] getPathTypes() {
        byte[] types = new byte[getPathCount()];
        int index = 0;
        for (ContourShape shape : getSegments()) {
            for (Contour contour : shape.getContours()) {
                for (int i = 0; i < contour.getCount(); i++) {
                    int type = i == 0 ? 0 : 1;
                    // A closed contour of 3 points gives 0, 1, 0x81; a closed single point gives
                    // 0x80 alone.
                    if (i == contour.getCount() - 1 && contour.isClosed())
                        type |= 0x80;
                    // Bytes are signed, so 0x81 reads back as -127 unless masked with 0xFF.
                    types[index++] = (byte) type;
                }
            }
        }
        return types;
    }

    /** The number of path points: the points of every contour. */
    public final int getPathCount() {
        int count = 0;
        for (ContourShape shape : getSegments()) {
            for (Contour contour : shape.getContours())
                count += contour.getCount();
        }
        return count;
    }

    //endregion

    private static void addAll(ArrayList<ContourShape> list, ContourShape[] shapes) {
        // Skips a null array and null entries, so the lists never hold null.
        if (shapes == null)
            return;
        for (ContourShape shape : shapes) {
            if (shape != null)
                list.add(shape);
        }
    }

    private final ArrayList<ContourShape> front;
    private final ArrayList<ContourShape> back;
    private final ArrayList<ContourShape> sides;
    private final ArrayList<ContourShape> decorations;
    private final int sideCount;
    private final int decorationCount;
    /**
     * Set only through add(Vertex3D); null until then.
     */
    private Vertex3D origin;
}
