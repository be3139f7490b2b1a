/*
 * Groups contours into one face. The normal, type and layer are fixed at construction, while
 * stroke and fill can be replaced later by the setters or by applyStyle. Contours are held in a
 * list that getContours exposes directly.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * A flat face of a 3D shape: its contours share one normal, one kind and one layer, and are drawn
 * with the same stroke and fill (either may be null).
 */
public class ContourShape {
    /**
     * A face with no normal yet.
     */
    public ContourShape(int type, int layer, StrokeStyle stroke, FillFormat2 fill) {
        // The normal is a fresh Vector3D from its no-argument constructor.
        this(new Vector3D(), type, layer, stroke, fill);
    }

    public ContourShape(Vector3D normal, int type, int layer, StrokeStyle stroke, FillFormat2 fill) {
        // Delegates with capacity 0, giving an empty list that grows as contours are added.
        this(normal, type, layer, stroke, fill, 0);
    }

    /**
     * capacity only presizes the contour list.
     */
    public ContourShape(Vector3D normal, int type, int layer, StrokeStyle stroke, FillFormat2 fill, int capacity) {
        this.normal = normal;
        this.type = type;
        this.layer = layer;
        this.stroke = stroke;
        this.fill = fill;
        // Clamped because ArrayList throws on a negative initial capacity.
        this.contours = new ArrayList<Contour>(Math.max(capacity, 0));
    }

    public final void addContour(Contour contour) {
        contours.add(contour);
    }

    public final Contour getContour(int index) {
        return contours.get(index);
    }

    public final void removeAt(int index) {
        contours.remove(index);
    }

    public final ArrayList<Contour> getContours() {
        // The live list: contours added or removed through it change the face and what getCount
        // reports.
        return contours;
    }

    public final int getCount() {
        return contours.size();
    }

    public final Vector3D getNormal() {
        // The stored vector itself; because the field is final, only the reference is fixed.
        return normal;
    }

    public final int getType() {
        return type;
    }

    public final int getLayer() {
        return layer;
    }

    public final StrokeStyle getStroke() {
        return stroke;
    }

    public final void setStroke(StrokeStyle value) {
        stroke = value;
    }

    public final FillFormat2 getFill() {
        return fill;
    }

    public final void setFill(FillFormat2 value) {
        // Unlike applyStyle, this accepts null and so can clear the fill.
        fill = value;
    }

    /**
     * A non-null style replaces the face's own fill; null leaves it.
     */
    public final void applyStyle(FillFormat2 style) {
        if (style != null) {
            fill = style;
        }
    }

    private final Vector3D normal;
    private final int type;
    private final int layer;
    private StrokeStyle stroke;
    private FillFormat2 fill;
    private final ArrayList<Contour> contours;
}
