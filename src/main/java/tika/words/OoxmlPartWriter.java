/*
 * Serializes several parts of a word-processing package and the header of an RTF file, and
 * computes the flat 2D extent of an extruded 3D shape. For the bounds, an ExtrusionParams is
 * filled either from a frame or from a shape's raw attributes, and the eight corners of the
 * extruded box are then passed through a rotation matrix combined with a projection matrix. The
 * chart, shape-graphic, style and VBA writers all emit through the DocxWriter's current part
 * writer, so the caller must push the right writer first; writeStyles pushes and pops its own
 * writer around styles.xml. Each chart series writer opens a ser or series element per series and
 * relies on writeSeriesExtensions to close it. The RTF header writes control words, renders the
 * stylesheet and list tables into a side buffer, and then splices that buffer in after the font,
 * color and file tables.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.PackagePart;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathPoint;
import tika.words.internal.Rect;
import tika.words.internal.StringUtil;
import tika.words.internal.Transform2;
import tika.words.internal.XmlWriter;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;

/**
 * Its only instance member is combine3, which implements TernaryOp; every other member is a static
 * helper that takes its state as arguments.
 */
class OoxmlPartWriter implements TernaryOp {
    /**
     * Builds the extrusion parameters from a frame without copying any shape bounds, then projects
     * them; the result is Rect.EMPTY when the frame has no extrusion.
     */
    static Rect computeBounds(AbstractDmlShape frame) {
        ExtrusionParams params = paramsFromFrame(frame, false);
        return boundsOfExtrusion(params);
    }

    /**
     * Full variant: copies the shape's bounds in points into the parameters, so the eight box
     * corners span the shape's real width and height.
     */
    static Rect shapeBoundsFull(Shape shape) {
        ExtrusionParams params = paramsFromShape(shape, true);
        return boundsOfExtrusion(params);
    }

    /**
     * Light variant: uses a fresh Rect instead of the shape's bounds, so the corners come only
     * from whatever size that Rect has, together with zOffset and depth.
     */
    static Rect shapeBoundsLight(Shape shape) {
        ExtrusionParams params = paramsFromShape(shape, false);
        return boundsOfExtrusion(params);
    }

    private static ExtrusionParams paramsFromFrame(AbstractDmlShape frame, boolean includeBounds) {
        // Every field the frame does not supply keeps its Java default; for example, lightX and
        // lightY stay 0.0 and bounds stays null on the early return.
        ExtrusionParams params = new ExtrusionParams((byte) 0);
        // Both getColumns() and getShading() must be non-null, because the steps below dereference
        // both of them; if either is missing, the method returns with extrusion disabled and
        // boundsOfExtrusion then yields Rect.EMPTY.
        params.extrusionEnabled = frame.getColumns() != null && frame.getShading() != null;
        if (!params.extrusionEnabled) {
            return params;
        }

        params.projectionType = 0;
        params.depth = (float) frame.getShading().getDepth();
        params.zOffset = 0;

        // Uses the frame's own scene when it has a light; otherwise it substitutes the default
        // scene built from the same depth value, so the getLight() calls below never see a missing
        // light.
        Scene3D2 scene = frame.getColumns().getScene3d().getLight() != null
                ? frame.getColumns().getScene3d()
                : NodeUtils.defaultScene(frame.getColumns().getScene3d().getDepth());

        // All three rotation angles are negated as they are copied from the scene.
        params.rotationX = -(float) scene.getLight().getX().getValue();
        params.rotationY = -(float) scene.getLight().getY().getValue();
        params.rotationZ = -(float) scene.getLight().getZ().getValue();

        int projection = NodeUtils.projectionType(frame.getColumns().getScene3d().getDepth());
        // Projection codes 0 and 2 select the orthographic branch of projectionMatrix; any other
        // code takes the light-based branch.
        params.orthographic = projection == 0 || projection == 2;
        params.perspective = NodeUtils.perspectiveOf(frame.getColumns().getScene3d().getDepth());

        // The origin is half the shape size rounded to an int; for example, a width of 100 gives
        // originX 50.
        params.originX = CollectionUtil.roundToInt((float) frame.getShape().getWidth() / 2.0F);
        params.originY = CollectionUtil.roundToInt((float) frame.getShape().getHeight() / 2.0F);

        // Adding 0.01 keeps the divisor away from zero when the rotation value is 0; in that case
        // lightZ = 8000000 / 0.01 = 8.0E8, and a value of 99.99 gives 8000000 / 100 = 80000.
        params.lightZ = (float) (8000000.0D / (scene.getRotation().getValue() + 0.01D));

        params.bounds = new Rect();
        return params;
    }

    private static ExtrusionParams paramsFromShape(Shape shape, boolean includeBounds) {
        ExtrusionParams params = new ExtrusionParams((byte) 0);
        // Every field is read straight from a numbered shape attribute, with no check against each
        // other; rotationZ is never set here, so it stays 0.
        params.extrusionEnabled = shape.getExtrusionEnabled();
        params.projectionType = shape.getAttrIndex713();
        int depthAttr = shape.getAttrIndex645();
        // Depth-like attributes are divided by 12700.0; for example, an attribute of 254000 gives
        // 20.0.
        params.depth = (float) (depthAttr / 12700.0);
        int zOffsetAttr = shape.getAttrIndex644();
        params.zOffset = (float) (zOffsetAttr / 12700.0);

        int rotationXAttr = shape.getAttrIndex705();
        // Angle attributes are divided by 65536.0; for example, 5898240 gives 90.0 and 32768 gives
        // 0.5.
        params.rotationX = (float) (rotationXAttr / 65536.0);
        int rotationYAttr = shape.getAttrIndex704();
        params.rotationY = (float) (rotationYAttr / 65536.0);

        params.orthographic = shape.getFlagB();
        int perspectiveAttr = shape.getAttrIndex720();
        params.perspective = (float) (perspectiveAttr / 65536.0);

        // originX and originY keep the raw attribute value; projectionMatrix divides it by 65536
        // later.
        params.originX = shape.getAttrIndex718();
        params.originY = shape.getAttrIndex719();

        int lightXAttr = shape.getAttrIndex715();
        params.lightX = (float) (lightXAttr / 12700.0);
        int lightYAttr = shape.getAttrIndex716();
        params.lightY = (float) (lightYAttr / 12700.0);
        int lightZAttr = shape.getAttrIndex717();
        params.lightZ = (float) (lightZAttr / 12700.0);

        // Only the full variant takes the shape's real bounds; the light variant falls through to
        // an empty Rect.
        if (includeBounds) {
            params.bounds = shape.getBoundsInPointsRect();
            return params;
        }

        params.bounds = new Rect();
        return params;
    }

    // Transforms the eight corners of the extruded box and returns their 2D extent.
    private static Rect boundsOfExtrusion(ExtrusionParams params) {
        // Projection type 2 is treated like disabled extrusion and yields Rect.EMPTY without
        // building any matrix.
        if (!params.extrusionEnabled || params.projectionType == 2) {
            return Rect.EMPTY;
        }

        Transform2 projection = OoxmlPartWriter.projectionMatrix(params);
        Transform2 extrusion = OoxmlPartWriter.extrusionMatrix(params);
        // The projection is folded into the extrusion matrix so that each corner needs only one
        // transform call inside the loop.
        extrusion.multiply(projection);
        PathPoint[] corners = new PathPoint[8];
        float width = params.bounds.getWidth();
        float height = params.bounds.getHeight();
        // The front face sits at zOffset and the back face (corners 4 to 7) at -depth; with depth
        // 20 and zOffset 0, the box spans z from 0 to -20.
        corners[0] = new PathPoint(0.0D, 0.0D, params.zOffset);
        corners[1] = new PathPoint(width, 0.0D, params.zOffset);
        corners[2] = new PathPoint(width, height, params.zOffset);
        corners[3] = new PathPoint(0.0D, height, params.zOffset);
        corners[4] = new PathPoint(0.0D, 0.0D, -params.depth);
        corners[5] = new PathPoint(width, 0.0D, -params.depth);
        corners[6] = new PathPoint(width, height, -params.depth);
        corners[7] = new PathPoint(0.0D, height, -params.depth);

        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        // -3.4028235E38f equals -Float.MAX_VALUE, so the first corner always replaces both maxima,
        // just as it replaces the minima.
        float maxX = -3.4028235E38f;
        float maxY = -3.4028235E38f;
        for (int i = 0; i < 8; i++) {
            // Each corner is replaced by its transformed point before its x and y are compared;
            // the rectangle is the min/max of the projected x and y, and z is dropped.
            corners[i] = extrusion.transform(corners[i]);
            if (corners[i].getX() < minX) {
                minX = (float) corners[i].getX();
            }

            if (corners[i].getY() < minY) {
                minY = (float) corners[i].getY();
            }

            if (corners[i].getX() > maxX) {
                maxX = (float) corners[i].getX();
            }

            if (corners[i].getY() > maxY) {
                maxY = (float) corners[i].getY();
            }
        }

        return Rect.fromBounds(minX, minY, maxX, maxY);
    }

    /**
     * The rotation is applied about the center of the bounds: translate by minus half the size,
     * rotate, then translate back. For a 200 by 100 box the shifts are (-100, -50) and then (+100,
     * +50).
     */
    private static Transform2 extrusionMatrix(ExtrusionParams params) {
        Transform2 matrix = new Transform2();
        matrix.translate(-params.bounds.getWidth() / 2.0F, -params.bounds.getHeight() / 2.0F, 0.0D);
        // rotationY is negated again at this point, so a shape attribute that gives rotationY 90
        // rotates by -90 about Y.
        matrix.rotate(params.rotationX, -params.rotationY, params.rotationZ);
        matrix.translate(params.bounds.getWidth() / 2.0F, params.bounds.getHeight() / 2.0F, 0.0D);
        return matrix;
    }

    private static Transform2 projectionMatrix(ExtrusionParams params) {
        Transform2 matrix;
        // In the orthographic case only the perspective value is used; the origin and the light
        // position are ignored.
        if (params.orthographic) {
            matrix = Transform2.fromPerspective(params.perspective);
            return matrix;
        }

        // The origin is the center plus a fraction of the size; for example, width 100 and originX
        // 32768 give 50 + 100 * 0.5 = 100 for x.
        long origin = PackedPoint.packFloats(
                params.bounds.getWidth() / 2.0F + params.bounds.getWidth() * (float) (params.originX / 65536.0),
                params.bounds.getHeight() / 2.0F + params.bounds.getHeight() * (float) (params.originY / 65536.0));
        matrix = Transform2.lightTransform(new PathPoint(params.lightX, params.lightY, params.lightZ), origin);
        return matrix;
    }

    /**
     * Returns first + second - third; for example, 5, 3 and 2 give 6.
     */
    @Override
    public double combine3(double first, double second, double third) {
        return first + second - third;
    }

    static void writeChart(ChartGroup2 group, DocxWriter x) throws Exception {
        // A null or empty series list writes nothing at all, not even for an unknown chart type.
        ArrayList series = (ArrayList) group.getChartData().getListEntry(13);
        if (series == null || series.size() == 0) {
            return;
        }

        // Several chart type codes share one series writer; a code outside 0 to 16 throws
        // IllegalArgumentException.
        switch (group.getChartType()) {
            case 0:
            case 1:
                OoxmlPartWriter.writeBarSeries(series, x);
                return;
            case 2:
            case 3:
            case 4:
                OoxmlPartWriter.writeLineSeries(series, x);
                return;
            case 5:
                OoxmlPartWriter.writeStockSeries(series, x);
                return;
            case 6:
                OoxmlPartWriter.writeScatterSeries(series, x);
                return;
            case 7:
            case 8:
            case 9:
            case 12:
                OoxmlPartWriter.writePieSeries(series, x);
                return;
            case 10:
            case 11:
                OoxmlPartWriter.writeBar3DSeries(series, x);
                return;
            case 13:
            case 14:
                OoxmlPartWriter.writeAreaSeries(series, x);
                return;
            case 15:
                OoxmlPartWriter.writeBubbleSeries(series, x);
                return;
            case 16:
                OoxmlPartWriter.writeChartExSeries(series, x);
                return;
            default:
                throw new IllegalArgumentException("Unexpected Dml chart type");
        }
    }

    /**
     * Each series writer opens one ser element per series and writes its children in a fixed
     * order; writeSeriesExtensions at the end of the loop body closes that element, so any new
     * child must be written before that call.
     */
    private static void writeBubbleSeries(ArrayList<ChartSeries> series, DocxWriter x) throws Exception {
        DocxPartWriter writer = x.getCurrentWriter();
        for (ChartSeries item : series) {
            writer.startElement(OfficeXmlWriter.qualifiedName("ser", false));
            OoxmlPartWriter.writeSeriesCommon(item, x, false);
            writer.writeValueElement(OfficeXmlWriter.qualifiedName("invertIfNegative", false), "val",
                    Boolean.valueOf(item.getDefaultDataPoint().getInvertIfNegative()));
            OfficeXmlWriter.writeDataPoints(item, x, false);
            if (item.hasDataLabels()) {
                OfficeXmlWriter.writeDataLabels(item.getDataLabels(), x, false);
            }
            OfficeXmlWriter.writeTrendlines(item.getFormats(), x, false);
            OfficeXmlWriter.writeErrorBars(item.getCategoryData(), x, false);
            OfficeXmlWriter.writeChartData(item.getValueData(), x, false);
            // In this writer, getValues feeds xVal and getErrorValues feeds yVal, while the
            // category writers put the same two getters into cat and val.
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("xVal", false), item.getValues(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("yVal", false), item.getErrorValues(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("bubbleSize", false), item.getBubbleSizes(), x,
                    false);
            writer.writeValueElement(OfficeXmlWriter.qualifiedName("bubble3D", false), "val",
                    Boolean.valueOf(item.getDefaultDataPoint().getBubble3D()));
            OoxmlPartWriter.writeSeriesExtensions(item, x, false);
        }
    }

    /**
     * Same sequence as the bubble writer, except that a marker replaces invertIfNegative, there is
     * no bubbleSize, and a smooth flag is written before the extensions.
     */
    private static void writeLineSeries(ArrayList<ChartSeries> series, DocxWriter x) throws Exception {
        DocxPartWriter writer = x.getCurrentWriter();
        for (ChartSeries item : series) {
            writer.startElement(OfficeXmlWriter.qualifiedName("ser", false));
            OoxmlPartWriter.writeSeriesCommon(item, x, false);
            OfficeXmlWriter.writeMarker(item.getDefaultDataPoint().getMarker(), x, false);
            OfficeXmlWriter.writeDataPoints(item, x, false);
            if (item.hasDataLabels()) {
                OfficeXmlWriter.writeDataLabels(item.getDataLabels(), x, false);
            }
            OfficeXmlWriter.writeTrendlines(item.getFormats(), x, false);
            OfficeXmlWriter.writeErrorBars(item.getCategoryData(), x, false);
            OfficeXmlWriter.writeChartData(item.getValueData(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("cat", false), item.getValues(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("val", false), item.getErrorValues(), x, false);
            writer.writeValueElement(OfficeXmlWriter.qualifiedName("smooth", false), "val",
                    Boolean.valueOf(item.getSmooth()));
            OoxmlPartWriter.writeSeriesExtensions(item, x, false);
        }
    }

    /**
     * Pie series write no trendlines, error bars or chart data; only explosion, points, labels,
     * cat and val come between the common part and the extensions.
     */
    private static void writePieSeries(ArrayList<ChartSeries> series, DocxWriter x) throws Exception {
        DocxPartWriter writer = x.getCurrentWriter();
        for (ChartSeries item : series) {
            writer.startElement(OfficeXmlWriter.qualifiedName("ser", false));
            OoxmlPartWriter.writeSeriesCommon(item, x, false);
            // An explosion of -1 means none is set, so the element is left out; 0 or any other
            // value is written.
            if (item.getDefaultDataPoint().getExplosion() != -1) {
                writer.writeValueElement(OfficeXmlWriter.qualifiedName("explosion", false), "val",
                        Integer.valueOf(item.getDefaultDataPoint().getExplosion()));
            }
            OfficeXmlWriter.writeDataPoints(item, x, false);
            if (item.hasDataLabels()) {
                OfficeXmlWriter.writeDataLabels(item.getDataLabels(), x, false);
            }
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("cat", false), item.getValues(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("val", false), item.getErrorValues(), x, false);
            OoxmlPartWriter.writeSeriesExtensions(item, x, false);
        }
    }

    /**
     * Area series write only the common part, cat and val before closing.
     */
    private static void writeAreaSeries(ArrayList<ChartSeries> series, DocxWriter x) throws Exception {
        DocxPartWriter writer = x.getCurrentWriter();
        for (ChartSeries item : series) {
            writer.startElement(OfficeXmlWriter.qualifiedName("ser", false));
            OoxmlPartWriter.writeSeriesCommon(item, x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("cat", false), item.getValues(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("val", false), item.getErrorValues(), x, false);
            OoxmlPartWriter.writeSeriesExtensions(item, x, false);
        }
    }

    /**
     * Laid out like the line writer, but with xVal and yVal instead of cat and val.
     */
    private static void writeScatterSeries(ArrayList<ChartSeries> series, DocxWriter x) throws Exception {
        DocxPartWriter writer = x.getCurrentWriter();
        for (ChartSeries item : series) {
            writer.startElement(OfficeXmlWriter.qualifiedName("ser", false));
            OoxmlPartWriter.writeSeriesCommon(item, x, false);
            OfficeXmlWriter.writeMarker(item.getDefaultDataPoint().getMarker(), x, false);
            OfficeXmlWriter.writeDataPoints(item, x, false);
            if (item.hasDataLabels()) {
                OfficeXmlWriter.writeDataLabels(item.getDataLabels(), x, false);
            }
            OfficeXmlWriter.writeTrendlines(item.getFormats(), x, false);
            OfficeXmlWriter.writeErrorBars(item.getCategoryData(), x, false);
            OfficeXmlWriter.writeChartData(item.getValueData(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("xVal", false), item.getValues(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("yVal", false), item.getErrorValues(), x, false);
            writer.writeValueElement(OfficeXmlWriter.qualifiedName("smooth", false), "val",
                    Boolean.valueOf(item.getSmooth()));
            OoxmlPartWriter.writeSeriesExtensions(item, x, false);
        }
    }

    /**
     * Stock series write a marker, data points and labels, but no trendlines, error bars or chart
     * data.
     */
    private static void writeStockSeries(ArrayList<ChartSeries> series, DocxWriter x) throws Exception {
        DocxPartWriter writer = x.getCurrentWriter();
        for (ChartSeries item : series) {
            writer.startElement(OfficeXmlWriter.qualifiedName("ser", false));
            OoxmlPartWriter.writeSeriesCommon(item, x, false);
            OfficeXmlWriter.writeMarker(item.getDefaultDataPoint().getMarker(), x, false);
            OfficeXmlWriter.writeDataPoints(item, x, false);
            if (item.hasDataLabels()) {
                OfficeXmlWriter.writeDataLabels(item.getDataLabels(), x, false);
            }
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("cat", false), item.getValues(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("val", false), item.getErrorValues(), x, false);
            OoxmlPartWriter.writeSeriesExtensions(item, x, false);
        }
    }

    /**
     * A number format is written right after the common part, where the other writers put a marker
     * or invertIfNegative.
     */
    private static void writeBarSeries(ArrayList<ChartSeries> series, DocxWriter x) throws Exception {
        DocxPartWriter writer = x.getCurrentWriter();
        for (ChartSeries item : series) {
            writer.startElement(OfficeXmlWriter.qualifiedName("ser", false));
            OoxmlPartWriter.writeSeriesCommon(item, x, false);
            OfficeXmlWriter.writeNumberFormat(item.getDefaultDataPoint().getNumberFormat(), writer, false);
            OfficeXmlWriter.writeDataPoints(item, x, false);
            if (item.hasDataLabels()) {
                OfficeXmlWriter.writeDataLabels(item.getDataLabels(), x, false);
            }
            OfficeXmlWriter.writeTrendlines(item.getFormats(), x, false);
            OfficeXmlWriter.writeErrorBars(item.getCategoryData(), x, false);
            OfficeXmlWriter.writeChartData(item.getValueData(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("cat", false), item.getValues(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("val", false), item.getErrorValues(), x, false);
            OoxmlPartWriter.writeSeriesExtensions(item, x, false);
        }
    }

    /**
     * Writes invertIfNegative and then a number format, in that order, before the data points.
     */
    private static void writeBar3DSeries(ArrayList<ChartSeries> series, DocxWriter x) throws Exception {
        DocxPartWriter writer = x.getCurrentWriter();
        for (ChartSeries item : series) {
            writer.startElement(OfficeXmlWriter.qualifiedName("ser", false));
            OoxmlPartWriter.writeSeriesCommon(item, x, false);
            writer.writeValueElement(OfficeXmlWriter.qualifiedName("invertIfNegative", false), "val",
                    Boolean.valueOf(item.getDefaultDataPoint().getInvertIfNegative()));
            OfficeXmlWriter.writeNumberFormat(item.getDefaultDataPoint().getNumberFormat(), writer, false);
            OfficeXmlWriter.writeDataPoints(item, x, false);
            if (item.hasDataLabels()) {
                OfficeXmlWriter.writeDataLabels(item.getDataLabels(), x, false);
            }
            OfficeXmlWriter.writeTrendlines(item.getFormats(), x, false);
            OfficeXmlWriter.writeErrorBars(item.getCategoryData(), x, false);
            OfficeXmlWriter.writeChartData(item.getValueData(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("cat", false), item.getValues(), x, false);
            OfficeXmlWriter.writeDataRef(OfficeXmlWriter.qualifiedName("val", false), item.getErrorValues(), x, false);
            // A shape element is written only when the series color index is neither 6 nor equal
            // to the chart's integer entry 16; the cast assumes that entry holds an Integer.
            if (item.getColorIndex() != 6
                    && item.getColorIndex() != ((Integer) item.getChart().getChartData().getIntEntry(16)).intValue()) {
                writer.writeValueElement(OfficeXmlWriter.qualifiedName("shape", false), "val",
                        ChartNames.shapeName(item.getColorIndex()));
            }
            OoxmlPartWriter.writeSeriesExtensions(item, x, false);
        }
    }

    /**
     * The extended form uses the series tag with extended=true in every helper, and it omits idx
     * and order; its attributes are written right after the start tag, before any child element.
     */
    private static void writeChartExSeries(ArrayList<ChartSeries> series, DocxWriter x) throws Exception {
        DocxPartWriter writer = x.getCurrentWriter();
        for (ChartSeries item : series) {
            writer.startElement(OfficeXmlWriter.qualifiedName("series", true));
            writer.writeAttribute("layoutId", ChartNames.layoutName(item.getChartType()));
            if (item.getHidden()) {
                writer.writeBooleanElement("hidden", item.getHidden());
            }

            if (item.getParentSeries() != null) {
                // ownerIdx is the parent's position in this same list; for example, a parent at
                // index 2 gives ownerIdx 2. If the parent is not in the list, indexOf gives -1 and
                // no attribute is written.
                int parentIndex = series.indexOf(item.getParentSeries());
                if (parentIndex >= 0) {
                    writer.writeIntAttribute("ownerIdx", parentIndex);
                }
            }

            writer.writeAttribute("uniqueId", item.getFormula());
            // A negative index means unset, so formatIdx is left out; dataId and axisId below
            // follow the same rule.
            if (item.getPointIndex() >= 0) {
                writer.writeIntAttribute("formatIdx", item.getPointIndex());
            }

            OoxmlPartWriter.writeSeriesCommon(item, x, true);
            OfficeXmlWriter.writeValueColors(item.getErrorBars(), x);
            OfficeXmlWriter.writeDataPoints(item, x, true);
            if (item.hasDataLabels()) {
                OfficeXmlWriter.writeDataLabels(item.getDataLabels(), x, true);
            }

            if (item.getGroupIndex() >= 0) {
                writer.writeValueElement(OfficeXmlWriter.qualifiedName("dataId", true), "val",
                        Integer.valueOf(item.getGroupIndex()));
            }

            OfficeXmlWriter.writeTrendlines(item.getTrendLines(), x);
            if (item.getAxisIndex() >= 0) {
                writer.writeValueElement(OfficeXmlWriter.qualifiedName("axisId", true), "val",
                        Integer.valueOf(item.getAxisIndex()));
            }

            OoxmlPartWriter.writeSeriesExtensions(item, x, true);
        }
    }

    /**
     * In the classic form, idx and order come first; both forms then write the series text and the
     * default point's shape properties.
     */
    private static void writeSeriesCommon(ChartSeries series, DocxWriter x, boolean extended) throws Exception {
        DocxPartWriter writer = x.getCurrentWriter();
        if (!extended) {
            writer.writeValueElement(OfficeXmlWriter.qualifiedName("idx", extended), "val",
                    Integer.valueOf(series.getIndex()));
            writer.writeValueElement(OfficeXmlWriter.qualifiedName("order", extended), "val",
                    Integer.valueOf(series.getPlotOrder()));
        }

        OfficeXmlWriter.writeSeriesText(series.getSeriesName(), x, extended);
        OfficeXmlWriter.writeShapeProperties(series.getDefaultDataPoint().getShapeProperties(), x, extended, null);
    }

    /**
     * Besides writing any extension list, this closes the element that the calling series writer
     * opened; the tag name must match, so ser goes with extended=false and series with
     * extended=true.
     */
    private static void writeSeriesExtensions(ChartSeries series, DocxWriter x, boolean extended) throws Exception {
        ExtensionList list = series.getExtensions();
        if (list != null) {
            ExtensionWriter.writeExtensions(OfficeXmlWriter.extensionsTag(extended), list, x);
        }

        DocxPartWriter writer = x.getCurrentWriter();
        String tag = extended ? "series" : "ser";
        writer.endElementNamed(OfficeXmlWriter.qualifiedName(tag, extended));
    }

    /**
     * Must be paired with endShapeGraphic on the same shape: both call isGraphicDataNeeded, so the
     * a:graphic and a:graphicData wrapper opened here is closed there.
     */
    static void writeShapeGraphic(ShapeBase shape, DocxWriter x) throws Exception {
        if (OoxmlPartWriter.isGraphicDataNeeded(shape)) {
            OoxmlElementWriter writer = x.getCurrentWriter();
            // Compliance code 2 selects the strict namespace variants for both the a namespace and
            // the graphicData URI.
            boolean strictWrite = x.getCompliance() == 2;
            writer.startElement("a:graphic");
            writer.writeAttribute("xmlns:a", OoxmlNamespaces.getNamespace(6, strictWrite));
            writer.startElement("a:graphicData");
            writer.writeAttribute("uri", DrawingNamespaces.uriForType(shape.getTextBoxLink().getKind(), strictWrite));
        }

        // The type-specific body is written whether or not the wrapper was opened.
        OoxmlPartWriter.writeShapeByType(shape, x);
    }

    /**
     * Closes in reverse order: first the type-specific end, then a:graphicData, then a:graphic.
     */
    static void endShapeGraphic(ShapeBase shape, DocxWriter x) throws Exception {
        OoxmlPartWriter.endShapeByType(shape, x);
        if (OoxmlPartWriter.isGraphicDataNeeded(shape)) {
            x.getCurrentWriter().endElementNamed("a:graphicData");
            x.getCurrentWriter().endElementNamed("a:graphic");
        }
    }

    /**
     * The wrapper is needed for a top-level shape, or for a shape whose parent is node type 17
     * with a link of kind 12, the kind that writeShapeByType sends to writeGroupShape.
     */
    private static boolean isGraphicDataNeeded(ShapeBase shape) {
        if (shape.isTopLevel()) {
            return true;
        }

        CompositeNode parentNode = shape.getParentNode();
        // The cast is reached only after the node type is checked as 17; a parent without a link
        // fails the null check and returns false.
        if (parentNode.getNodeType() == 17 && ((ShapeBase) parentNode).getTextBoxLink() != null
                && ((ShapeBase) parentNode).getTextBoxLink().getKind() == 12) {
            return true;
        }

        return false;
    }

    private static void writeShapeByType(ShapeBase shape, DocxWriter x) throws Exception {
        // Dispatches on the link kind; kind 4 and any code not listed reach the default case and
        // throw, even though default is placed in the middle of the switch.
        switch (shape.getTextBoxLink().getKind()) {
            case 0:
            case 1:
            case 8:
                FieldHelper.writeShape(shape, x);
                break;
            case 2:
                OoxmlPartWriter.writePicture(shape, x);
                break;
            case 3:
            case 9:
                DocumentSettingsWriter.writeTextBox(shape, x);
                break;
            default:
                throw new IllegalArgumentException("Unexpected DrawingML type.");
            case 5:
            case 10:
                NodeUtils.writeShapeElement(shape, x);
                break;
            case 6:
            case 13:
                NodeUtils.writeShapeBody(shape, x);
                break;
            case 7:
                NodeUtils.writeShapeContent(shape.getTextBoxLink(), x);
                break;
            case 11:
                OfficeXmlWriter.writeEmbeddedObject(shape, x);
                break;
            case 12:
                OfficeXmlHelper.writeGroupShape(shape, x);
                break;
        }

    }

    private static void endShapeByType(ShapeBase shape, DocxWriter x) throws Exception {
        // Must mirror writeShapeByType: kinds 2, 6, 7, 11 and 13 leave nothing open, so nothing is
        // closed; kinds 3, 9, 5 and 10 close one element; kind 12 writes the group's shape
        // properties.
        switch (shape.getTextBoxLink().getKind()) {
            case 0:
            case 1:
            case 8:
                FieldHelper.writeShapeEnd(shape, x);
                break;
            case 2:
            case 6:
            case 7:
            case 11:
            case 13:
                break;
            case 3:
            case 9:
                x.getCurrentWriter().endElement();
                break;
            default:
                throw new IllegalArgumentException("Unexpected DrawingML type.");
            case 5:
            case 10:
                x.getCurrentWriter().endElement();
                break;
            case 12:
                OfficeXmlHelper.writeShapeProperties(x, shape);
                break;
        }

    }

    static void writePicture(ShapeBase shape, DocxWriter x) throws Exception {
        ShapeWrapper2 wrapper = shape.getTextBoxLink();
        // Only kind 2 is accepted, because the wrapper is then cast to ImageFillHolder.
        if (wrapper.getKind() != 2) {
            throw new IllegalArgumentException("Unexpected Dml node type.");
        }

        String prefix = "pic";
        ShapeBase top = shape.getTopLevelShape();
        // Inside a top-level shape of kind 5 the picture uses the a prefix, so the tag becomes
        // a:pic; otherwise it is pic:pic. The pic namespace is declared in both cases.
        if (top != null && top.getTextBoxLink().getKind() == 5) {
            prefix = "a";
        }

        String tag = MessageFormatter.format("{0}:pic", prefix);
        ImageFillHolder image = (ImageFillHolder) wrapper;
        OoxmlElementWriter writer = x.getCurrentWriter();
        boolean strictWrite = x.getCompliance() == 2;
        writer.startElement(tag);
        writer.writeAttribute("xmlns:pic", DrawingNamespaces.uriForType(image.getKind(), strictWrite));
        // The same object is cast to different views for the shape, fill and outline writers; the
        // image fill is written last, after the extensions.
        NodeUtils.writePicShape(prefix, (ShapeWrapper2) image, x);
        NodeUtils.writePicFill(prefix, image.getImageFill(), x);
        NodeUtils.writePicOutline(prefix, (DocumentSettings2) image, x);
        ExtensionWriter.writeExtensions(image.getExtensions(), x);
        OfficeXmlWriter.writeImageFill(image, x);
        writer.endElementNamed(tag);
    }

    static void writeStyles(DocxWriter x) throws Exception {
        // Creates the styles part and makes it the current writer, so every helper below that
        // calls getCurrentWriter writes into styles.xml; popWriter at the end restores the
        // previous writer.
        DocxPartWriter writer = x.createPartWriter("styles.xml",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml",
                x.getDocumentOptions().getStylesRelType());
        x.pushWriter(writer);
        writer.writeStylesRoot();
        // The order is fixed: document defaults, then latent styles, then the individual styles.
        OoxmlPartWriter.writeDocDefaults(x);
        OoxmlPartWriter.writeLatentStyles(x);
        OoxmlPartWriter.writeStyleList(x);
        writer.endDocument();
        x.popWriter();
    }

    private static void writeDocDefaults(DocxWriter x) throws Exception {
        StyleCollection style = x.getDocument().getStyles();
        DocxPartWriter writer = x.getCurrentWriter();
        writer.startElement("w:docDefaults");
        writer.startElement("w:rPrDefault");
        // The same character attributes are passed as both arguments to writeRunProperties.
        RunContentWriter.writeRunProperties(style.getCharacterAttributes(), style.getCharacterAttributes(), x);
        writer.endElement();
        writer.startElement("w:pPrDefault");
        NodeUtils.writeParagraphDefaults(style.getParagraphAttributes(), x);
        writer.endElement();
        writer.endElement();
    }

    private static void writeLatentStyles(DocxWriter x) {
        DocumentBase document = x.getDocument();
        DocumentProperties styles = document.getStyles().getExtensions();
        DocxPartWriter writer = x.getCurrentWriter();
        writer.startElement("w:latentStyles");
        // The document-level default flags are written first; each lsdException below writes an
        // attribute only when its own value differs from the default written here.
        writer.writeBooleanElement("w:defLockedState", styles.isFirstRow());
        writer.writeIntAttribute("w:defUIPriority", styles.getBaseStyleIndex());
        writer.writeBooleanElement("w:defSemiHidden", styles.isFirstColumn());
        writer.writeBooleanElement("w:defUnhideWhenUsed", styles.isLastColumn());
        writer.writeBooleanElement("w:defQFormat", styles.isLastRow());
        writer.writeIntAttribute("w:count", styles.getStyleLimit());
        // When the latent list is empty, resetToTableStyle is called before the loop reads the
        // count again.
        if (styles.getStyles().getCount() <= 0) {
            styles.resetToTableStyle();
        }

        for (int i = 0; i < styles.getStyles().getCount(); i++) {
            StyleProperties style = styles.getStyles().get(i);
            String styleName = RtfCodeLookup.lookupName(style.getStyleIdentifier(), "");
            // Entries whose identifier looks up to an empty name are skipped entirely, so no empty
            // lsdException is written.
            if (StringUtil.isNotEmpty(styleName)) {
                writer.startElement("w:lsdException");
                writer.writeStringAttribute("w:name", styleName);
                if (style.isCustom() != styles.isFirstRow()) {
                    writer.writeBooleanElement("w:locked", style.isCustom());
                }

                if (style.isQuickStyle() != styles.isFirstColumn()) {
                    writer.writeBooleanElement("w:semiHidden", style.isQuickStyle());
                }

                // For example, if the default written above is 99 and an entry's UI priority is
                // also 99, no uiPriority is written for it; 39 would be written.
                if (style.getUiPriority() != styles.getBaseStyleIndex()) {
                    writer.writeIntAttribute("w:uiPriority", style.getUiPriority());
                }

                if (style.isLocked() != styles.isLastColumn()) {
                    writer.writeBooleanElement("w:unhideWhenUsed", style.isLocked());
                }

                if (style.isSemiHidden() != styles.isLastRow()) {
                    writer.writeBooleanElement("w:qFormat", style.isSemiHidden());
                }

                writer.endElement();
            }
        }

        writer.endElement();
    }

    private static void writeStyleList(DocxWriter x) throws Exception {
        StyleCollection styles = x.getDocument().getStyles();
        // Styles are written in collection order; each one may still be skipped by writeStyle's
        // filter.
        for (int i = 0; i < styles.getCount(); i++) {
            writeStyle(x, styles.get(i));
        }

    }

    private static void writeStyle(DocxWriter x, Style style) throws Exception {
        // Styles rejected by the filter are left out entirely; the warning callback is passed
        // along together with the code 9.
        if (!FieldTextHelper.shouldWriteStyle(style, x.getDocument().getWarningCallback(), 9)) {
            return;
        }

        DocxPartWriter writer = x.getCurrentWriter();
        writer.startElement("w:style");
        writer.writeStringAttribute("w:type", DateParser.styleTypeName(style.getType()));
        // Identifiers 0, 65, 105 and 107 are marked as default styles, and 4094 as a custom style;
        // all other identifiers get neither attribute.
        switch (style.getStyleIdentifier()) {
            case 0:
            case 65:
            case 105:
            case 107:
                writer.writeStringAttribute("w:default", "1");
                break;
            case 4094:
                writer.writeStringAttribute("w:customStyle", "1");
            default:
        }

        writer.writeStringAttribute("w:styleId", x.getStyleId(style.getIndex()));
        writer.writeNonEmptyAttribute("w:name", RtfCodeLookup.lookupName(style.getStyleIdentifier(), style.getName()));
        writer.writeNonEmptyAttribute("w:aliases", style.getStyles().getDisplayName(style, false));
        if (FieldTextHelper.isValidIndex(style.getBaseIndex())) {
            writer.writeNonEmptyAttribute("w:basedOn", x.getStyleId(style.getBaseIndex()));
        }

        // w:next is left out when a style points to itself, and also when the index fails
        // isValidIndex; basedOn and link only check validity.
        if (style.getNextIndex() != style.getIndex() && FieldTextHelper.isValidIndex(style.getNextIndex())) {
            writer.writeNonEmptyAttribute("w:next", x.getStyleId(style.getNextIndex()));
        }

        if (FieldTextHelper.isValidIndex(style.getLinkIndex())) {
            writer.writeNonEmptyAttribute("w:link", x.getStyleId(style.getLinkIndex()));
        }

        writer.writeBooleanAttribute("w:autoRedefine", style.isAutoRedefine());
        writer.writeBooleanAttribute("w:hidden", style.getHidden());
        writer.writeIntAttributeValue("w:uiPriority", style.getUiPriority());
        writer.writeBooleanAttribute("w:semiHidden", style.isSemiHidden());
        writer.writeBooleanAttribute("w:unhideWhenUsed", style.isUnhideWhenUsed());
        writer.writeBooleanAttribute("w:qFormat", style.isQuickStyle());
        writer.writeBooleanAttribute("w:locked", style.isLocked());
        writer.writeBooleanAttribute("w:personal", style.isPersonal());
        writer.writeBooleanAttribute("w:personalCompose", style.isPersonalCompose());
        writer.writeBooleanAttribute("w:personalReply", style.isPersonalReply());
        // An rsid of 0 means none is set and is left out; any other value is written as hex.
        if (style.getRsid() != 0) {
            writer.writeNonEmptyAttribute("w:rsid", StyleValues.toHex(style.getRsid()));
        }

        // Writing has a side effect here: an empty tab-stop collection is removed from the style's
        // paragraph properties (key 1140) before they are written.
        if (style.getParagraphProperties().getTabStops() != null
                && style.getParagraphProperties().getTabStops().getCount() <= 0) {
            style.getParagraphProperties().remove(1140);
        }

        // Style type 2 skips paragraph properties; type 3 is cast to TableStyle below, so only
        // table styles may carry that type code.
        if (style.getType() != 2) {
            NodeUtils.writeParaAttrs(style.getParagraphProperties(), x);
        }

        RunContentWriter.writeRunStyle(style.getRunProperties(), style, x);
        if (style.getType() == 3) {
            TableStyle tableStyle = (TableStyle) style;
            TablePropertiesWriter.writeTable(tableStyle.getTableProperties(), true, true, x);
            TablePropertiesWriter.writeTable(tableStyle.getCellProperties(), false, true, x);
            NodeUtils.writeBorderAttrs(tableStyle.getBorderAttrs(), x);
            // Each conditional part becomes its own w:tblStylePr inside this style, written after
            // the base table, cell and border properties.
            for (ConditionalStyle part : tableStyle.getConditionalStyles().toList()) {
                OoxmlPartWriter.writeTableStylePart(part, x);
            }
        }

        writer.endElement();
    }

    private static void writeTableStylePart(ConditionalStyle style, DocxWriter x) throws Exception {
        DocxPartWriter writer = x.getCurrentWriter();
        writer.startElement("w:tblStylePr");
        writer.writeAttribute("w:type", RtfCodeLookup.conditionalTypeName(style.getTypeIndex()));
        if (style.hasParaAttrs()) {
            NodeUtils.writeParaAttrs(style.getParaAttrs(), x);
        }

        if (style.hasRunAttrs()) {
            RunContentWriter.writeRunProperties(style.getRunAttrs(), style.getRunAttrs(), x);
        }

        // Table-level properties are written when either shading or borders are present; borders
        // are also written separately further down.
        if (style.hasShadingAttrs() || style.hasBorderAttrs()) {
            TablePropertiesWriter.writeTable(style.getShadingAttrs(), true, true, x);
        }

        if (style.hasCellAttrs()) {
            TablePropertiesWriter.writeTable(style.getCellAttrs(), false, true, x);
        }

        if (style.hasBorderAttrs()) {
            NodeUtils.writeBorderAttrs(style.getBorderAttrs(), x);
        }

        writer.endElement();
    }

    /**
     * Without macros, no VBA part is created. Otherwise, the signature and data parts are added as
     * children of the project part returned here, so the project part must be written first.
     */
    static void writeVbaProject(MainDocumentWriter y) throws Exception {
        Document document = y.getDocument();
        if (!document.hasMacros()) {
            return;
        }

        PackagePart part = OoxmlPartWriter.writeVbaProjectPart(y);
        OoxmlPartWriter.writeVbaSignature(y, part);
        OoxmlPartWriter.writeVbaData(y, part);
    }

    private static PackagePart writeVbaProjectPart(MainDocumentWriter y) throws Exception {
        PackagePart vbaPart = y.getPackage().addPart(y.getMainPart(), "vbaProject.bin",
                "application/vnd.ms-office.vbaProject", y.getDocumentOptions().getVbaRelType());
        // The raw project bytes are wrapped in an OLE writer and streamed into the new part.
        OleNativeWriter document = new OleNativeWriter(y.getDocument().getVbaProject().getBytes());
        document.writeTo(vbaPart.getOutputStream());
        return vbaPart;
    }

    private static void writeVbaSignature(MainDocumentWriter y, PackagePart part) throws Exception {
        Document document = y.getDocument();
        // Returns quietly when there is no project or no signature, so a project part can exist
        // without a signature part.
        if (document.getVbaProject() == null) {
            return;
        }

        byte[] signature = document.getVbaProject().getSignature();
        if (signature == null) {
            return;
        }

        PackagePart signaturePart = y.getPackage().addPart(part, "vbaProjectSignature.bin",
                "application/vnd.ms-office.vbaProjectSignature", y.getDocumentOptions().getVbaSignatureRelType());

        // The first 8 bytes of the stored signature are not written.
        signaturePart.getOutputStream().write(signature, 8, signature.length - 8);
    }

    private static void writeVbaData(MainDocumentWriter y, PackagePart part) throws Exception {
        Document document = y.getDocument();
        // The data part is created only when there are document events or named macros; each
        // writer below checks again and skips its own element if it has nothing to write.
        if (!OoxmlPartWriter.hasDocEvents(document) && !OoxmlPartWriter.hasVbaDataSources(document)) {
            return;
        }

        Ref writerRef = new Ref(null);
        DocxPartWriter writer = y.openPartWriter(part, "vbaData.xml", "application/vnd.ms-word.vbaData+xml",
                y.getDocumentOptions().getVbaDataRelType(), writerRef);

        writerRef.get();

        // The root element is written first, so events come before macro definitions inside it.
        writer.writeWordDocumentRoot("wne:vbaSuppData");
        OoxmlPartWriter.writeDocEvents(y.getDocument(), writer);
        OoxmlPartWriter.writeMacroDefinitions(y.getDocument(), writer);
        writer.endDocument();
    }

    private static boolean hasVbaDataSources(Document document) {
        if (document.getVbaProject() == null) {
            return false;
        }

        // A null or empty list of macro names counts as having no data sources.
        ArrayList names = document.getVbaProject().getMacroNames();
        if (names != null && names.size() > 0) {
            return true;
        }

        return false;
    }

    private static boolean hasDocEvents(Document document) {
        if (document.getMacroCount() != 0) {
            return true;
        }

        return false;
    }

    /**
     * The macro count is used as a bit set; each listed bit that is set emits one empty element.
     */
    private static void writeDocEvents(Document document, XmlWriter p) {
        if (!OoxmlPartWriter.hasDocEvents(document)) {
            return;
        }

        p.startElement("wne:docEvents");
        int macros = document.getMacroCount();

        OoxmlPartWriter.writeDocEvent(macros, 1, "wne:eventDocNew", p);
        OoxmlPartWriter.writeDocEvent(macros, 2, "wne:eventDocOpen", p);
        OoxmlPartWriter.writeDocEvent(macros, 4, "wne:eventDocClose", p);
        OoxmlPartWriter.writeDocEvent(macros, 8, "wne:eventDocSync", p);
        OoxmlPartWriter.writeDocEvent(macros, 16, "wne:eventDocXmlAfterInsert", p);
        OoxmlPartWriter.writeDocEvent(macros, 32, "wne:eventDocXmlBeforeDelete", p);
        OoxmlPartWriter.writeDocEvent(macros, 256, "wne:eventDocContentControlAfterInsert", p);
        OoxmlPartWriter.writeDocEvent(macros, 512, "wne:eventDocContentControlBeforeDelete", p);
        OoxmlPartWriter.writeDocEvent(macros, 1024, "wne:eventDocContentControlOnExit", p);
        OoxmlPartWriter.writeDocEvent(macros, 2048, "wne:eventDocContentControlOnEnter", p);
        OoxmlPartWriter.writeDocEvent(macros, 4096, "wne:eventDocStoreUpdate", p);
        OoxmlPartWriter.writeDocEvent(macros, 8192, "wne:eventDocContentControlContentUpdate", p);
        OoxmlPartWriter.writeDocEvent(macros, 16384, "wne:eventDocBuildingBlockAfterInsert", p);
        p.endElement();
    }

    /**
     * For example, macros = 6 has bits 2 and 4 set, which writes eventDocOpen and eventDocClose
     * and nothing else.
     */
    private static void writeDocEvent(int macros, int type, String name, XmlWriter p) {
        if ((macros & type) != 0) {
            p.writeEmptyElement(name);
        }
    }

    private static void writeMacroDefinitions(Document document, OoxmlElementWriter p) {
        if (!OoxmlPartWriter.hasVbaDataSources(document)) {
            return;
        }

        ArrayList macroNames = document.getVbaProject().getMacroNames();
        p.startElement("wne:mcds");
        // Each name is written twice: upper-cased as macroName and as-is as name; the bEncrypt and
        // cmg values are the same fixed strings for every macro.
        for (String name : (ArrayList<String>) macroNames) {
            p.startElement("wne:mcd");
            p.writeAttribute("wne:macroName", name.toUpperCase());
            p.writeAttribute("wne:name", name);
            p.writeAttribute("wne:bEncrypt", "00");
            p.writeAttribute("wne:cmg", "56");
            p.endElement();
        }

        p.endElement();
    }

    static void writeRtfHeader(RtfContext2 context) throws Exception {
        RtfWriter writer = context.getWriter();
        // The fixed opening control words are written first, before any font default that depends
        // on the style collection.
        writer.writeControlWord("\\rtf1");
        writer.writeControlWord("\\ansi");
        writer.writeControlWord("\\ansicpg1252");
        writer.writeControlWord("\\uc0");

        StyleCollection styles = context.getDocument().getStyles();
        RunProperties2 charAttr = styles.getCharacterAttributes();
        // The double-byte default font is resolved with a fallback font name, while the other
        // three fonts use a plain index lookup.
        writer.writeControlWordValue("\\stshfdbch",
                context.resolveFontIndex(charAttr.getDbchFont(), "MS Mincho"));
        writer.writeControlWordValue("\\stshfloch", context.getFontIndex(charAttr.getLochFont()));
        writer.writeControlWordValue("\\stshfhich", context.getFontIndex(charAttr.getHichFont()));
        writer.writeControlWordValue("\\stshfbi", context.getFontIndex(charAttr.getBiFont()));
        // \deff takes the font stored under character attribute 230, which is cast to
        // FontReference.
        writer.writeControlWordValue("\\deff",
                context.getFontIndex((FontReference) styles.getCharacterAttributes().getAttribute(230)));
        writer.writeControlWord("\\adeff0");
        if (context.hasThemeFonts()) {
            OoxmlPartWriter.writeThemeLanguage(context);
        }

        OoxmlPartWriter.writeFontTable(context.getDocument());

        // The stylesheet and list tables are rendered before the font, color and file tables are
        // written, but their buffered bytes are placed after those tables in the output.
        ByteBuffer2 buffer = OoxmlPartWriter.captureRtfBody(context);

        OfficeXmlHelper.writeFontTable(context);
        NodeUtils.writeColorTable(context);
        OfficeXmlWriter.writeFileTable(context);
        // Flushing first makes the tables reach the output before the buffer is appended, which
        // keeps the order of the file.
        writer.flush();

        writer.getOutput().writeElement(buffer);

        NodeUtils.writeListTable(context);
        NodeUtils.writeRevisionTable(context);
        NodeUtils.writeAuthorTable(context);
        // The paragraph table is written only when the source flags that it has one.
        if (context.getSource().hasParagraphTable) {
            BookmarkFieldHelper.writeParagraphTable(context);
        }

        // The generator group is optional and is controlled by the save options; its text is a
        // fixed string.
        if (context.getSaveOptions().isWriteGenerator()) {
            writer.writeNewlineIfNeeded();
            writer.writeGroupedStringWithBreak("\\*\\generator", "Aspose.Words for Java 21.1.0");
            writer.writeNewlineIfNeeded();
        }

    }

    private static void writeThemeLanguage(RtfContext2 context) throws Exception {
        FormatScheme scheme = context.getDocument().getThemeHolder().formatScheme;
        OoxmlPartWriter.writeLanguageIfSet(context, scheme.themeLang, "\\themelang");
        OoxmlPartWriter.writeLanguageIfSet(context, scheme.themeLangFe, "\\themelangfe");
        OoxmlPartWriter.writeLanguageIfSet(context, scheme.themeLangCs, "\\themelangcs");
    }

    /**
     * 1024 is the value that means no language, so such a keyword is not written at all.
     */
    private static void writeLanguageIfSet(RtfContext2 context, int lang, String keyword) throws Exception {
        if (lang != 1024) {
            context.getWriter().writeControlWordValue(keyword, lang);
        }
    }

    private static void writeFontTable(DocumentBase document) {
        document.getFontInfos().writeFontEntries(document.getThemeHolder().fontScheme.getEntries());
    }

    // Writes the stylesheet and list tables into a separate buffer, then restores the original output.
    private static ByteBuffer2 captureRtfBody(RtfContext2 context) throws Exception {
        RtfWriter writer = context.getWriter();
        // The flush sends pending content to the real output before the swap, so none of it ends
        // up in the buffer.
        writer.flush();
        RtfWriterBase oldOutput = writer.getOutput();
        ByteBuffer2 captured = new ByteBuffer2();
        writer.setOutput(new BufferedStyleWriter(captured));
        StylesheetWriter stylesheetWriter = new StylesheetWriter();
        stylesheetWriter.writeStylesheet(context);
        ListTableWriter listTableWriter = new ListTableWriter();
        listTableWriter.write(context);
        writer.flush();
        // The original output is restored after a second flush; if either writer throws, this line
        // is not reached and the buffer stays the current output.
        writer.setOutput(oldOutput);
        return captured;
    }

    /**
     * Maps each known value to its name; combined values are the group value plus the slot, for
     * example 65536 + 1 = 65537 gives MajorAscii. Any other value throws IllegalArgumentException.
     */
    static String toString(int regionMask) {
        switch (regionMask) {
            case 0:
                return "None";
            case 1:
                return "Ascii";
            case 2:
                return "Bidi";
            case 3:
                return "EastAsia";
            case 4:
                return "HAnsi";
            case 65535:
                return "RegionMask";
            case 65536:
                return "Major";
            case 65537:
                return "MajorAscii";
            case 65538:
                return "MajorBidi";
            case 65539:
                return "MajorEastAsia";
            case 65540:
                return "MajorHAnsi";
            case 131072:
                return "Minor";
            case 131073:
                return "MinorAscii";
            case 131074:
                return "MinorBidi";
            case 131075:
                return "MinorEastAsia";
            case 131076:
                return "MinorHAnsi";
            case 16711680:
                return "GroupMask";
            default:
                throw new IllegalArgumentException(
                        "Specified argument was out of the range of valid values.\r\nParameter name: "
                                + "Unknown ThemeFont value, please update ThemeFontHelper.ToString().");
        }
    }

    /**
     * Mutable holder that passes 3D settings from the two params builders to the matrix and corner
     * code; bounds supplies the width and height of the box.
     */
    static final class ExtrusionParams {
        public boolean extrusionEnabled;
        public int projectionType;
        public float depth;
        public float zOffset;
        public float rotationX;
        public float rotationY;
        public float rotationZ;
        public boolean orthographic;
        public float perspective;
        public int originX;
        public int originY;
        public float lightX;
        public float lightY;
        public float lightZ;
        public Rect bounds;

        private ExtrusionParams() {
        }

        /**
         * The byte argument is ignored; this is the constructor the builders call, and it
         * delegates to the private one.
         */
        ExtrusionParams(byte b) {
            this();
        }
    }
}
