/*
 * Path command holding an ordered list of points: rendering draws a line from the current point to
 * each point in turn and leaves the last one as the current point. Serialising writes every point
 * inside one a:lnTo element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Subpath;

import java.util.ArrayList;

/**
 * Path command a:lnTo: straight lines from the current point through each of its points in turn.
 * The reader adds every pt child, so one command may carry several points, or none.
 */
final class MoveToSegment implements PathSegment, Cloneable {
    MoveToSegment() {
    }

    MoveToSegment(NumPair point) {
        addPoint(point);
    }

    @Override
    public final PathSegment duplicate() {
        // Each point is copied, so the two commands never share a mutable pair.
        MoveToSegment copy = (MoveToSegment) memberwiseClone();
        // The copy gets its own list, so adding points to it leaves the original unchanged; null
        // entries stay null.
        copy.points = new ArrayList<>(this.points.size());
        for (NumPair point : this.points)
            copy.points.add(point != null ? point.copy() : null);
        return copy;
    }

    @Override
    public final void render(PathWriter context, Subpath subpath) {
        for (NumPair point : this.points) {
            // Example: current point P0 and points P1, P2 give lines P0 to P1 and P1 to P2, and P2
            // becomes current. An empty list draws nothing and leaves the current point as it was.
            long end = context.measure(point);
            subpath.addLine(context.getFlags(), end);
            // The end point becomes the start of the next line or segment.
            context.setFlags(end);
        }
    }

    @Override
    public final void visit(XmlWriter writer) {
        writer.writeStartElement("a:lnTo");
        for (NumPair point : this.points)
            writer.writePoint(point);
        writer.closeElementNamed("a:lnTo");
    }

    final void addPoint(NumPair point) {
        this.points.add(point);
    }

    /**
     * Makes point the only point of the command.
     */
    final void setPoint(NumPair point) {
        this.points.clear();
        this.points.add(point);
    }

    final ArrayList<NumPair> getPoints() {
        // The live list is returned, so changes made through it alter the command itself.
        return this.points;
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private ArrayList<NumPair> points = new ArrayList<>();
}
