package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.NumberParser;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.StringUtil;

final class Marker {
    /**
     * Index 0 is auto and index 1 is auto-start-reverse. Any other value is read as an angle in
     * degrees.
     */
    private static final KeywordTable orientKeywords = new KeywordTable("auto", "auto-start-reverse");
    private String markerUnits = "strokeWidth";
    private double refX;
    private double refY;
    /**
     * A size equal to 3.0 is treated as unset later, so an explicit value of 3 is also replaced by
     * the viewBox size or the content size.
     */
    private double markerWidth = 3.0;
    private double markerHeight = 3.0;
    private double orientAngle = 0.0;
    private Canvas2 transform;
    private boolean autoOrient;
    private boolean autoStartReverse;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    static Marker parseMarker(SvgContext ctx, SvgNode node) throws Exception {
        Marker marker = new Marker();

        String attr;
        attr = node.resolveName("markerUnits");
        if (StringUtil.hasText(attr))
            marker.markerUnits = attr;

        marker.refX = SvgValues.resolveFloat(ctx, node, "refX", (float) marker.refX);
        marker.refY = SvgValues.resolveFloat(ctx, node, "refY", (float) marker.refY);

        marker.markerWidth = SvgValues.resolveFloat(ctx, node, "markerWidth", (float) marker.markerWidth);
        marker.markerHeight = SvgValues.resolveFloat(ctx, node, "markerHeight", (float) marker.markerHeight);

        // The sizes are set on the node before its contents are parsed below.
        node.setWidth(marker.markerWidth);
        node.setViewportWidth(marker.markerWidth);

        node.setHeight(marker.markerHeight);
        node.setViewportHeight(marker.markerHeight);

        if (node.hasAttribute("orient")) {
            String orientValue = node.resolveName("orient");
            switch (orientKeywords.indexOf(orientValue)) {
                case 0:
                    marker.autoOrient = true;
                    break;
                case 1:
                    marker.autoStartReverse = true;
                    break;
                default:
                    marker.orientAngle = NumberParser.parseDouble(orientValue);
                    break;
            }
        }

        // The contents are parsed between push and pop, so they use their own state.
        ctx.pushState(false);
        marker.transform = SvgElementParser.parseElement(ctx, node);
        ctx.popState();

        applyViewBoxScale(node, marker);
        return marker;
    }

    private static void applyViewBoxScale(SvgNode node, Marker marker) throws Exception {
        if (node.hasViewBox()) {
            Margins vb = node.getViewBox();
            // With a viewBox the parsed transform is replaced by identity; scaleX and scaleY carry
            // the sizing instead.
            marker.transform.setTransform(new Matrix());

            if (MathUtil.nearlyEqual(marker.markerWidth, 3.0))
                marker.markerWidth = vb.getWidth();
            if (MathUtil.nearlyEqual(marker.markerHeight, 3.0))
                marker.markerHeight = vb.getHeight();

            if (!MathUtil.nearlyEqual(marker.markerWidth, vb.getWidth()) ||
                    !MathUtil.nearlyEqual(marker.markerHeight, vb.getHeight())) {
                // For example, a markerWidth of 10 with a viewBox width of 20 gives scaleX 0.5.
                // Equal sizes leave the scale at 1.
                marker.scaleX = (float) (marker.markerWidth / vb.getWidth());
                marker.scaleY = (float) (marker.markerHeight / vb.getHeight());
            }
        } else {
            // Without a viewBox, unset sizes come from the bounds of the content, and the scale
            // stays 1.
            Rect bounds = SvgValues.readSvg(marker.transform);
            if (MathUtil.nearlyEqual(marker.markerWidth, 3.0))
                marker.markerWidth = bounds.getWidth();
            if (MathUtil.nearlyEqual(marker.markerHeight, 3.0))
                marker.markerHeight = bounds.getHeight();
        }
    }

    final Canvas2 createStartPoint(long startPoint, long controlPoint, float strokeWidth) {
        return createPoint(startPoint, controlPoint, strokeWidth, false);
    }

    final Canvas2 createEndPoint(long endPoint, long controlPoint, float strokeWidth) {
        return createPoint(endPoint, controlPoint, strokeWidth, true);
    }

    private Canvas2 createPoint(long centre, long previousCentre, float strokeWidth, boolean reverse) {
        double angle = orientAngle;
        if (autoOrient || autoStartReverse) {
            // For a start marker the direction runs from centre to previousCentre; for an end
            // marker it runs from previousCentre to centre.
            angle = MathUtil.toDegrees(Math.atan2(
                    reverse ? (PackedPoint.unpackY(centre) - PackedPoint.unpackY(previousCentre)) : (PackedPoint.unpackY(previousCentre) - PackedPoint.unpackY(centre)),
                    reverse ? (Float.intBitsToFloat((int) centre) - Float.intBitsToFloat((int) previousCentre)) : (Float.intBitsToFloat((int) previousCentre) - Float.intBitsToFloat((int) centre))));
        }

        // Only auto turns an end marker by 180 degrees. auto-start-reverse adds nothing here.
        if (autoOrient && reverse)
            angle += 180;

        Canvas2 marker = new Canvas2();
        marker.setTransform(new Matrix());

        float realScaleX = scaleX;
        float realScaleY = scaleY;

        // With strokeWidth units the marker grows with the stroke. For example, a stroke of 2
        // pixels doubles both scales.
        if ("strokeWidth".equals(markerUnits)) {
            float unit = (float) ConvertUtil.pointToPixel(strokeWidth);
            realScaleX *= unit;
            realScaleY *= unit;
        }

        long offsetCentre = PackedPoint.packFloats((float) refX * realScaleX, (float) refY * realScaleY);
        marker.getTransform().rotateAt((float) angle, offsetCentre);
        // The smaller of the two scales is used on both axes, so the marker keeps its aspect
        // ratio.
        marker.getTransform().scale(Math.min(realScaleX, realScaleY));
        if (reverse)
            marker.getTransform().translate(Float.intBitsToFloat((int) centre) - Float.intBitsToFloat((int) offsetCentre), PackedPoint.unpackY(centre) - PackedPoint.unpackY(offsetCentre), 1);
        else
            marker.getTransform().translate(Float.intBitsToFloat((int) previousCentre) - Float.intBitsToFloat((int) offsetCentre), PackedPoint.unpackY(previousCentre) - PackedPoint.unpackY(offsetCentre), 1);

        marker.addChildren(transform.getChildren());

        return marker;
    }
}
