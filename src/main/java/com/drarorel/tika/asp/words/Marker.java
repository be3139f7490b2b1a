/*
 * Builds a placeable marker from a marker element and stamps copies of it at path ends. create
 * reads the sizing, reference-point and orientation attributes, writes the marker size onto the
 * node, parses the child content into one canvas inside its own layer, and then derives a scale
 * from the viewBox or from the content bounds. placeAtStart and placeAtEnd each return a new
 * canvas whose transform rotates, scales and moves that shared content onto a point, and every
 * call appends the same parsed content.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class Marker {
    /**
     * Index 0 means auto and index 1 auto-start-reverse; any other orient value is read as a fixed
     * angle in create.
     */
    private static final KeywordTable orientKeywords = new KeywordTable("auto", "auto-start-reverse");
    /**
     * Only the exact value strokeWidth makes createPoint multiply the scale by the stroke weight;
     * any other non-empty markerUnits value leaves the scale as it is.
     */
    private String markerUnits = "strokeWidth";
    private double refX;
    private double refY;
    /**
     * 3.0 is both the default and the sign of an unset size: applyViewBoxScale replaces any size
     * still equal to 3.0, so an explicit markerWidth of 3 is treated as if it were absent.
     */
    private double markerWidth = 3.0;
    private double markerHeight = 3.0;
    private double orientAngle = 0.0;
    /**
     * Holds the parsed child content of the marker element; createPoint appends it to each placed
     * copy.
     */
    private DrawCanvas transform;
    private boolean autoOrient;
    private boolean autoStartReverse;
    /**
     * Stay at 1 unless a viewBox size differs from the marker size.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    /**
     * Attribute lengths fall back to the current field values, so a missing refX or refY gives 0
     * and a missing size gives 3.
     */
    static Marker create(SvgContext ctx, SvgNode node) throws Exception {
        Marker marker = new Marker();

        String attr;
        attr = node.resolvePrefix("markerUnits");
        if (StringUtil2.isNotEmpty(attr))
            marker.markerUnits = attr;

        marker.refX = SvgAttributeParser.getLengthAsFloat(ctx, node, "refX", (float) marker.refX);
        marker.refY = SvgAttributeParser.getLengthAsFloat(ctx, node, "refY", (float) marker.refY);

        marker.markerWidth = SvgAttributeParser.getLengthAsFloat(ctx, node, "markerWidth", (float) marker.markerWidth);
        marker.markerHeight = SvgAttributeParser.getLengthAsFloat(ctx, node, "markerHeight", (float) marker.markerHeight);

        // The node's width, height, dx and dy take the marker size before parseElement runs over
        // the node below.
        node.setWidth(marker.markerWidth);
        node.setDx(marker.markerWidth);

        node.setHeight(marker.markerHeight);
        node.setDy(marker.markerHeight);

        // For example orient="45" sets orientAngle to 45 and leaves both auto flags false, so
        // createPoint uses 45 unchanged.
        if (node.hasAttribute("orient")) {
            String orientValue = node.resolvePrefix("orient");
            switch (orientKeywords.indexOf(orientValue)) {
                case 0:
                    marker.autoOrient = true;
                    break;
                case 1:
                    marker.autoStartReverse = true;
                    break;
                default:
                    marker.orientAngle = IntParser.parseDouble(orientValue);
                    break;
            }
        }

        // parseElement runs between pushLayer and popLayer, so the two calls must stay paired
        // around it.
        ctx.pushLayer(false);
        marker.transform = SvgElementParser.parseElement(ctx, node);
        ctx.popLayer();

        applyViewBoxScale(node, marker);
        return marker;
    }

    /**
     * With a viewBox, the content transform is reset and a still-default size takes the viewBox
     * size; a size that then differs gives a scale of marker size over viewBox size, e.g.
     * markerWidth 10 and viewBox width 20 give scaleX 0.5. Without a viewBox, a still-default size
     * is taken from the bounds of the parsed content and the scale stays 1.
     */
    private static void applyViewBoxScale(SvgNode node, Marker marker) throws Exception {
        if (node.hasViewBox()) {
            RectF vb = node.getViewBox();
            marker.transform.setTransform(new Transform());

            if (DoubleUtil.areEqual(marker.markerWidth, 3.0))
                marker.markerWidth = vb.getWidth();
            if (DoubleUtil.areEqual(marker.markerHeight, 3.0))
                marker.markerHeight = vb.getHeight();

            // Both scales are set as soon as either axis differs, so an axis that matches gets 1
            // from its own division.
            if (!DoubleUtil.areEqual(marker.markerWidth, vb.getWidth()) ||
                    !DoubleUtil.areEqual(marker.markerHeight, vb.getHeight())) {
                marker.scaleX = (float) (marker.markerWidth / vb.getWidth());
                marker.scaleY = (float) (marker.markerHeight / vb.getHeight());
            }
        } else {
            RectF primary = SvgAttributeParser.convert(marker.transform);
            if (DoubleUtil.areEqual(marker.markerWidth, 3.0))
                marker.markerWidth = primary.getWidth();
            if (DoubleUtil.areEqual(marker.markerHeight, 3.0))
                marker.markerHeight = primary.getHeight();
        }
    }

    final DrawCanvas placeAtStart(long startPoint, long controlPoint, float strokeWeight) {
        return createPoint(startPoint, controlPoint, strokeWeight, false);
    }

    final DrawCanvas placeAtEnd(long end, long controlPoint, float strokeWeight) {
        return createPoint(end, controlPoint, strokeWeight, true);
    }

    private DrawCanvas createPoint(long centre, long previousCentre, float strokeWeight, boolean reverse) {
        double angle = orientAngle;
        if (autoOrient || autoStartReverse) {
            // A packed point keeps x as float bits in its low 32 bits and y behind
            // FixedPoint.getY, and atan2 takes dy before dx. For a start marker at (0,0) with
            // control (10,10) this gives 45 degrees; the end marker subtracts in the other order.
            angle = Math.toDegrees(Math.atan2(
                    reverse ? (FixedPoint.getY(centre) - FixedPoint.getY(previousCentre)) : (FixedPoint.getY(previousCentre) - FixedPoint.getY(centre)),
                    reverse ? (Float.intBitsToFloat((int) centre) - Float.intBitsToFloat((int) previousCentre)) : (Float.intBitsToFloat((int) previousCentre) - Float.intBitsToFloat((int) centre))));
        }

        // An end marker's angle points back along the path, as SvgShapeConverter passes the last
        // point second, so auto turns it by 180 degrees. auto-start-reverse turns the end marker
        // as auto does, and the start marker too.
        if (autoOrient && reverse || autoStartReverse)
            angle += 180;

        DrawCanvas marker = new DrawCanvas();
        marker.setTransform(new Transform());

        // Local copies, so the per-call stroke scaling never changes the stored scales.
        float realScaleX = scaleX;
        float realScaleY = scaleY;

        if ("strokeWidth".equals(markerUnits)) {
            float unit = (float) NodeUtils.pointToPixel(strokeWeight);
            realScaleX *= unit;
            realScaleY *= unit;
        }

        // The reference point in placed units; the rotation turns around it and the translation
        // below moves it onto the anchor point.
        long offsetCentre = FixedPoint.pack((float) refX * realScaleX, (float) refY * realScaleY);
        marker.getTransform().rotateAt((float) angle, offsetCentre);
        // Both axes use the smaller scale, keeping the content's aspect ratio: scales 2 and 0.5
        // both become 0.5.
        marker.getTransform().scale(Math.min(realScaleX, realScaleY), Math.min(realScaleX, realScaleY));
        // The anchor is centre for the end marker and previousCentre for the start marker.
        if (reverse)
            marker.getTransform().translate(Float.intBitsToFloat((int) centre) - Float.intBitsToFloat((int) offsetCentre), FixedPoint.getY(centre) - FixedPoint.getY(offsetCentre), 1);
        else
            marker.getTransform().translate(Float.intBitsToFloat((int) previousCentre) - Float.intBitsToFloat((int) offsetCentre), FixedPoint.getY(previousCentre) - FixedPoint.getY(offsetCentre), 1);

        marker.appendAll(transform);

        return marker;
    }
}
