/*
 * Turns layout results into drawing shapes. createShape sizes and rotates a shape inside a
 * rectangle and fills in preset geometry and picture data from a DiagramNode, and the style
 * methods then set the layout and colour shapes and paragraphs from the context's style set and
 * relations. Geometry adjustments come from mapping each node variable through the preset's
 * adjustment list and guides. When the style set has no entry for a label, a fallback style built
 * from scheme colour indices is created on the spot.
 */
package tika.words;

import java.util.HashMap;
import java.util.Map;

final class ShapeFormatter {
    private tika.words.RenderContext2 context;

    public ShapeFormatter(tika.words.RenderContext2 context) {
        this.context = context;
    }

    /**
     * Returns null for an empty rectangle; when node is null it returns a bare shape, parented to
     * the context root but with no transform, geometry or fill.
     */
    public final tika.words.DmlTypedShape createShape(tika.words.DiagramNode node, tika.words.internal.Rect rect) {
        tika.words.internal.Rect normalized;
        if (rect.isEmpty())
            return null;

        normalized = tika.words.internal.CollectionUtil.normalize(rect);

        tika.words.DmlTypedShape shape;
        shape = new tika.words.DmlTypedShape(0);
        shape.setParentShape(context.getRootShape());
        if (node == null)
            return shape;

        shape.setTransform(computeBounds(normalized, node.getTransform()));
        shape.setGeometry(createTextBody(node));
        shape.setFooter(createPathGeometry(node));
        return shape;
    }

    /**
     * Hidden nodes, and layout ids that parsePreset cannot resolve, both yield an empty Geometry
     * rather than null.
     */
    public static tika.words.Geometry createTextBody(tika.words.DiagramNode node) {
        tika.words.Geometry geometry;
        if (node.isHidden())
            return new tika.words.Geometry();

        geometry = tika.words.GeometryParser.parsePreset(node.getLayoutId());
        if (geometry == null)
            return new tika.words.Geometry();

        applyTextProperties(node, geometry);
        return geometry;
    }

    private static void applyTextProperties(tika.words.DiagramNode node, tika.words.Geometry geometry) {
        String name;
        int typeIndex;
        if (node.getVariables() == null || node.getVariables().length == 0)
            return;

        HashMap<String, String> properties;
        properties = new HashMap<String, String>();

        // Later variables that resolve to the same adjustment name overwrite earlier ones in the
        // map, so only the last value is applied. For example, index 1 with value 0.25 and no
        // guide score takes type 0, which becomes type 2, so the value becomes 25000 before
        // formatting.
        for (tika.words.IntDoubleValue iv : node.getVariables()) {
            name = lookupName(geometry, iv.getIndex());
            typeIndex = lookupIndex(geometry, name);
            if (tika.words.internal.StringUtil.isNotEmpty(name)) {
                properties.put(name, formatValue(typeIndex == 0 ? 2 : typeIndex, iv.getValue()));
            }
        }

        for (Map.Entry<String, String> pair : properties.entrySet()) {
            geometry.getAdjustments().setAdjustValue(pair.getKey(), pair.getValue(), false);
        }
    }

    private static String formatValue(int typeIndex, double value) {
        return tika.words.internal.MessageFormatter.format("val {0}", tika.words.internal.NumberParser.formatDouble(scaleValue(typeIndex, value)));
    }

    /**
     * Type 1 treats the value as degrees and returns the Angle's own value; type 2 multiplies by
     * 100000, so 0.5 becomes 50000; any other type yields 0.
     */
    private static double scaleValue(int typeIndex, double value) {
        switch (typeIndex) {
            case 1:
              return tika.words.Angle.ofDegrees(value).getValue();

            case 2:
              return value * 100000;

            default:
                return 0;
        }
    }

    /**
     * Returns the first non-zero score any guide gives for the name, or 0 when the name is empty
     * or no guide matches; applyTextProperties then treats 0 as type 2.
     */
    private static int lookupIndex(tika.words.Geometry geometry, String name) {
        int code;
        if (!tika.words.internal.StringUtil.isNotEmpty(name))
            return 0;

        for (tika.words.MatchStrategy m : geometry.getGuides()) {
            code = m.matchScore(name);
            if (code != 0)
                return code;
        }

        return 0;
    }

    /**
     * The index is one-based: with three entries, index 3 reads the last entry, while 0 or 4
     * return an empty string, which applyTextProperties skips.
     */
    private static String lookupName(tika.words.Geometry geometry, int index) {
        tika.words.NamedEntry entry;
        if (index <= 0 || index > geometry.getAdjustments().getEntries().size())
            return "";

        entry = geometry.getAdjustments().getEntries().get(index - 1);
        return entry.getName();
    }

    /**
     * Takes the longer side as ref and the shorter as ccw and divides half the short side by the
     * cosine and by the sine. When the hypotenuse of those two values exceeds ref, it solves the
     * two-by-two system for width and height; otherwise it uses those values directly. The pair is
     * swapped back when the rectangle is taller than wide, then centred in it. Example: 300 by 100
     * at 45 degrees gives about 70.71 each and a radius of 100, which does not exceed 300, so the
     * result is a 70.71 square at left plus 114.64 and top plus 14.64.
     */
    public static tika.words.ShapeTransform computeBounds(tika.words.internal.Rect rect, tika.words.Angle angle) {
        // At 0 degrees sinTheta is 0, so sideB becomes infinite in double arithmetic and the first
        // branch of each choice below is taken.
        double cosTheta = Math.abs(Math.cos(angle.toRadians())), sinTheta = Math.abs(Math.sin(angle.toRadians())), boundingRadius, sideA, sideB, ccw, ref, width, height;
        ref = rect.getHeight() > rect.getWidth() ? rect.getHeight() : rect.getWidth();
        ccw = rect.getHeight() > rect.getWidth() ? rect.getWidth() : rect.getHeight();
        sideA = ccw / 2d / cosTheta;
        sideB = ccw / 2d / sinTheta;
        boundingRadius = Math.sqrt(sideA * sideA + sideB * sideB);
        width = boundingRadius > ref ? (ccw * cosTheta - ref * sinTheta) / (cosTheta * cosTheta - sinTheta * sinTheta) : sideA;
        height = boundingRadius > ref ? (ref * cosTheta - ccw * sinTheta) / (cosTheta * cosTheta - sinTheta * sinTheta) : sideB;
        sideA = rect.getHeight() > rect.getWidth() ? height : width;
        sideB = rect.getHeight() > rect.getWidth() ? width : height;

        tika.words.ShapeTransform t;
        t = new tika.words.ShapeTransform();
        t.setX(rect.getLeft() + (rect.getWidth() - sideA) / 2d);
        t.setY(rect.getTop() + (rect.getHeight() - sideB) / 2d);
        t.setWidth(sideA);
        t.setHeight(sideB);
        t.setRotation(angle);
        return t;
    }

    /**
     * Null data means no fill; otherwise the node's bytes are wrapped in a picture fill.
     */
    public static tika.words.Fill2 createPathGeometry(tika.words.DiagramNode node) {
        if (node.getData() == null)
            return null;

        tika.words.PictureFill fill;
        fill = new tika.words.PictureFill();
        fill.setImageData(new tika.words.PictureData());
        fill.getImageData().setImageData(node.getData());
        return fill;
    }

    /**
     * The relations part supplies the layout for the label, while colours come from the style set
     * or its fallback; only the first stop of each gradient is used.
     */
    public final void applyStyle(tika.words.DmlTypedShape shape, String label, boolean color) {
        tika.words.ShapeStyle shapeStyle;
        tika.words.NamedChartItem namedChartItem = context.getRelations().findLabelStyle(label);
        shapeStyle = resolveStyle(label);

        if (namedChartItem != null)
            shape.setLayout(namedChartItem.getLayout());

        // The fill is replaced only when the shape already has a non-zero fill type and the color
        // flag is false.
        if (shape.getCharStyle().getFillType() != 0 && !color && !isNullOrEmpty(shapeStyle.getFillStyle()))
            shape.setFooter(new tika.words.ShadingRenderer(shapeStyle.getFillStyle().getStops()[0]));

        if (!isNullOrEmpty(shapeStyle.getLineStyle())) {
            // Creates a line format on demand so the line colour has somewhere to go.
            if (shape.getFrameProperties() == null)
                shape.setFrameProperties(new tika.words.LineFormat());

            shape.getFrameProperties().setFill(new tika.words.ShadingRenderer(shapeStyle.getLineStyle().getStops()[0]));
        }
    }

    /**
     * A new fallback is built on every miss, so changes a caller makes to it do not reach later
     * lookups. Its font style stays unset, which makes applyCellStyle skip the font branch.
     */
    private tika.words.ShapeStyle resolveStyle(String label) {
        tika.words.ShapeStyle shapeStyle;
        shapeStyle = context.getStyleSet().findStyleLabel(label);

        if (shapeStyle != null)
            return shapeStyle;

        tika.words.SchemeColor zero;
        tika.words.SchemeColor one;
        zero = new tika.words.SchemeColor();
        zero.setIndex(0);

        one = new tika.words.SchemeColor();
        one.setIndex(1);

        shapeStyle = new tika.words.ShapeStyle();
        shapeStyle.setFillStyle(new tika.words.GradientFill2());
        shapeStyle.getFillStyle().setMethod(1);
        shapeStyle.getFillStyle().setStops(new tika.words.AbstractColor[]{zero});
        shapeStyle.setLineStyle(new tika.words.GradientFill2());
        shapeStyle.getLineStyle().setMethod(1);
        shapeStyle.getLineStyle().setStops(new tika.words.AbstractColor[]{zero});
        shapeStyle.setTextStyle(new tika.words.GradientFill2());
        shapeStyle.getTextStyle().setMethod(1);
        shapeStyle.getTextStyle().setStops(new tika.words.AbstractColor[]{one});
        return shapeStyle;
    }

    private static boolean isNullOrEmpty(tika.words.GradientFill2 style) {
        return style == null || style.isEmpty();
    }

    public final void applyCellStyle(tika.words.DmlTypedShape shape, tika.words.ParagraphStyle paragraph, String label) {
        tika.words.ShapeStyle shapeStyle;
        tika.words.AbstractColor color;
        shapeStyle = resolveStyle(label);

        color = null;
        // The text colour comes from the style's text gradient first, and otherwise from the fill
        // renderer of the shape's margins; with neither, the paragraph colour is left as it is.
        if (!isNullOrEmpty(shapeStyle.getTextStyle()))
            color = shapeStyle.getTextStyle().getStops()[0];
        else if (shape.getMargins() != null)
            color = shape.getMargins().getFillRenderer().getFormat();

        if (color != null)
            paragraph.getProperties().getStyleContext().setFooter(new tika.words.ShadingRenderer(color));

        if (!isNullOrEmpty(shapeStyle.getFontStyle())) {
            // Each time a font style is present, a new line format replaces any existing one.
            paragraph.getProperties().getStyleContext().setFrameProperties(new tika.words.LineFormat());
            paragraph.getProperties().getStyleContext().getFrameProperties().setFill(new tika.words.ShadingRenderer(shapeStyle.getFontStyle().getStops()[0]));
        }
    }
}
