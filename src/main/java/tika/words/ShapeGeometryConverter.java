/*
 * Turns a shape's stored geometry into a Geometry made of drawing paths, adjust formulas and a
 * text rectangle. Shapes with custom geometry are replayed from a list of path commands that draw
 * on one shared stream of packed coordinates in order; most commands append move, line, cubic or
 * close items to the current path, and arc commands are reduced to cubic segments. Other shapes
 * get a parsed preset whose adjust entries are reset from a static per-type table and then from
 * the shape's own adjust attributes. Each conversion uses a fresh instance whose fields hold the
 * current command, the coordinate stream, the read cursor and the last point read. Static helpers
 * also grow a shape's text insets from a transformed bounding box or from an image border.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.CollectionUtil;
import tika.words.internal.CubicCurve;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.Matrix;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeSegments;
import tika.words.internal.SparseArray;

/**
 * Stateful converter: one instance serves a single shape, and the path-building methods rely on
 * fields that buildGeometry sets, so instances are created only through convert.
 */
final class ShapeGeometryConverter
{
    private ShapeBase shape;
    /**
     * Path command being replayed; buildGeometry sets it before each dispatch and the add methods
     * read their point count from it.
     */
    private PathCommand command;
    /**
     * Packed points for the whole shape, read front to back by readNextValue; the code reads x as
     * float bits in the low 32 bits of each long and y through PackedPoint.unpackY.
     */
    private long[] coordinates;
    /**
     * Last packed point read, used as the pen position: arc commands join to it as the previous
     * end, and addEllipseQuarter takes it as the quarter's start.
     */
    private long currentValue = 0L;
    /**
     * Index of the next coordinate; it can run one past the end, but clampIndex pulls it back
     * before every read.
     */
    private int valueIndex;
    // Default adjust values, keyed by shape type.
    private static FloatArrayMap<Measurer> presetAdjusts;
    
    private ShapeGeometryConverter(final ShapeBase shape) {
        super();
        this.shape = shape;
    }
    
    /**
     * Only way to obtain a converter: builds one bound to the shape and returns its geometry,
     * which can be null, for example when custom path data is missing and the shape has no image.
     */
    static Geometry convert(final ShapeBase shape) throws Exception {
        ShapeGeometryConverter converter;
        return (converter = new ShapeGeometryConverter(shape)).buildGeometry();
    }
    
    /**
     * Chooses between replaying custom path data and loading a named preset. In the custom branch
     * all commands share one coordinate stream, so command order decides which points each one
     * consumes; a path is handed to the geometry only when a type-4 command ends it, after which a
     * fresh path is started.
     */
    private Geometry buildGeometry() throws Exception {
        Geometry geometry;
        if (this.hasCustomGeometry()) {
            final PathCommand[] commands = (PathCommand[])this.shape.fetchShapeAttr(326);
            final int[] guideIndices = NodeUtils.getGuideIndices((Shape)this.shape);
            // Coordinates are packed together with the guide indices so readNextValue can return
            // ready-to-use longs; a null result sends the shape to the rectangle fallback just
            // like missing commands.
            this.coordinates = NodeUtils.packCoordinates((Point2[])this.shape.fetchShapeAttr(325), guideIndices);
            if (commands == null || this.coordinates == null) {
                geometry = this.rectFallback();
            }
            else {
                geometry = new Geometry();
                DrawingObject path = this.createPath();
                // The loop leaves early only through the exception below; the no-op codes read no
                // coordinates, so the following command continues from the same stream position.
                for (int i = 0; i < commands.length; ++i) {
                    this.command = commands[i];
                    switch (this.command.getPathType()) {
                        case 0: {
                            this.addLineSegments(path);
                            break;
                        }
                        case 1: {
                            this.addCurveSegments(path);
                            break;
                        }
                        case 2: {
                            this.addMoveSegment(path);
                            break;
                        }
                        case 3: {
                            path.addItem(new CloseElement());
                            break;
                        }
                        case 4: {
                            geometry.addPath(path);
                            path = this.createPath();
                            break;
                        }
                        case 161: {
                            this.addArcTo(path, true);
                            break;
                        }
                        case 162: {
                            this.addArcTo(path, false);
                            break;
                        }
                        case 163: {
                            this.addQuarterArcs(path, 1, true);
                            break;
                        }
                        case 164: {
                            this.addQuarterArcs(path, 1, false);
                            break;
                        }
                        case 165: {
                            this.addQuarterArcs(path, 0, true);
                            break;
                        }
                        case 166: {
                            this.addQuarterArcs(path, 0, false);
                            break;
                        }
                        case 167: {
                            this.addArcQuadrants(path, true);
                            break;
                        }
                        case 168: {
                            this.addArcQuadrants(path, false);
                            break;
                        }
                        case 170: {
                            path.setSequence(4);
                            break;
                        }
                        case 171: {
                            path.setVisible(false);
                            break;
                        }
                        // Accepted codes that have no effect on the path and leave the cursor
                        // untouched.
                        case -1:
                        case 160:
                        case 169:
                        case 172:
                        case 173:
                        case 174:
                        case 175:
                        case 176:
                        case 177:
                        case 178:
                        case 179:
                        case 180:
                        case 181:
                        case 182: {
                            break;
                        }
                        default: {
                            // A code outside the listed set aborts the whole conversion instead of
                            // skipping one command.
                            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: pathInfo");
                        }
                    }
                }
                // Attribute 343 supplies the candidate text guides; when it is absent or empty
                // addTextRect falls back to the fixed 0, 0, r, b rectangle.
                this.addTextRect((PaddingSet[])this.shape.fetchShapeAttr(343), guideIndices, geometry);
            }
        }
        else {
            // Preset shapes are looked up by the name mapped from their type; a null preset is
            // returned unchanged.
            geometry = GeometryParser.parsePreset(BwModeParser.presetNameOf(this.shape.getShapeType()));
            // WordArt shapes keep the parsed preset adjustments exactly as parsed.
            if (geometry != null && !this.shape.isWordArt()) {
                applyPresets(this.shape, geometry.getAdjustments());
            }
        }
        return geometry;
    }
    
    /**
     * Used when custom path data is missing. Only an image shape that also carries no vertex (337)
     * or segment (342) data gets a plain rect geometry; a shape with such data reports a warning,
     * and both that case and a shape without an image return null.
     */
    private Geometry rectFallback() throws Exception {
        if (!((Shape)this.shape).hasImage()) {
            return null;
        }
        Geometry geometry = null;
        final Point2[] vertices = (Point2[])this.shape.fetchShapeAttr(337);
        final BitFlags[] segments = (BitFlags[])this.shape.fetchShapeAttr(342);
        if ((vertices != null && vertices.length > 0) || (segments != null && segments.length > 0)) {
            NodeUtils.reportWarning(this.shape.getDocument().getWarningCallback(), 1, 4, "Unsupported geometry of the custom shape with image.");
        }
        else {
            (geometry = new Geometry()).setText("rect");
        }
        return geometry;
    }
    
    /**
     * Builds four named guide formulas and stores them as the text rectangle. Margins are
     * processed top, left, bottom, right and each call takes the next temporary id, so this order
     * fixes which guide name ends up in which slot.
     */
    private void addTextRect(final PaddingSet[] guides, final int[] guideIndices, final Geometry geometry) {
        if (guides == null || guides.length <= 0) {
            geometry.setTextRect(new RectSpec("0", "0", "r", "b"));
            return;
        }
        final PaddingSet guide = this.selectGuide(guides, guideIndices);
        final FormulaTreeBuilder formulaTreeBuilder = new FormulaTreeBuilder((Shape)this.shape, FormulaTreeBuilder.getMaxTIndex(geometry.getAdjustments()));
        // topMargin and bottomMargin are scaled by width, leftMargin and rightMargin by height;
        // makeGuide stores x values in the first two and y values in the others, so every
        // coordinate meets its matching dimension.
        final String topFormula = this.addGuideFormula(formulaTreeBuilder, geometry, guide.topMargin, true);
        final String leftFormula = this.addGuideFormula(formulaTreeBuilder, geometry, guide.leftMargin, false);
        final String bottomFormula = this.addGuideFormula(formulaTreeBuilder, geometry, guide.bottomMargin, true);
        final String rightFormula = this.addGuideFormula(formulaTreeBuilder, geometry, guide.rightMargin, false);
        // Argument order matches the default rectangle above: each corner gets its x guide first,
        // then its y guide.
        geometry.setTextRect(new RectSpec(topFormula, leftFormula, bottomFormula, rightFormula));
    }
    
    /**
     * Picks one guide from the count the shape provides. With two, the first serves horizontal
     * layout flow and the second any other flow; with three or six the guide is rebuilt from
     * bounds computed over the guide indices; any count other than 1, 2, 3 or 6 yields the full 0
     * to 21600 square.
     */
    private PaddingSet selectGuide(final PaddingSet[] guides, final int[] guideIndices) {
        final Shape shape = (Shape)this.shape;
        final int layoutFlow;
        // Flow codes 0 and 4 count as horizontal; the flag matters only in the two-guide case.
        final boolean horizontalFlow = (layoutFlow = shape.getTextBox().getLayoutFlow()) == 0 || layoutFlow == 4;
        switch (guides.length) {
            case 1: {
                return guides[0];
            }
            case 2: {
                return horizontalFlow ? guides[0] : guides[1];
            }
            case 3:
            case 6: {
                final Rect bounds = NodeUtils.computeBounds(shape, guideIndices, null);
                return makeGuide(bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom());
            }
            default: {
                return makeGuide(0.0, 0.0, 21600.0, 21600.0);
            }
        }
    }
    
    /**
     * Fills a PaddingSet with swapped field names: left goes to topMargin, top to leftMargin,
     * right to bottomMargin and bottom to rightMargin. addTextRect depends on this layout when it
     * scales topMargin and bottomMargin by width. Each value passes through MathUtil.toIntRounded
     * first.
     */
    private static PaddingSet makeGuide(final double left, final double top, final double right, final double bottom) {
        final PaddingSet set = new PaddingSet();
        set.leftMargin = new FlaggedValue2(MathUtil.toIntRounded(top));
        set.topMargin = new FlaggedValue2(MathUtil.toIntRounded(left));
        set.bottomMargin = new FlaggedValue2(MathUtil.toIntRounded(right));
        set.rightMargin = new FlaggedValue2(MathUtil.toIntRounded(bottom));
        return set;
    }
    
    private String addGuideFormula(final FormulaTreeBuilder formulaTreeBuilder, final Geometry geometry, final FlaggedValue2 guideValue, final boolean useWidth) {
        final BitFlags[] textPathStyles = ((Shape)this.shape).getTextPathStyles();
        String reference = "21600";
        if (guideValue.isMarked() && textPathStyles != null) {
            this.addHandles(formulaTreeBuilder.getNodes(guideValue.getValue()), geometry);
            if (formulaTreeBuilder.getIndexMap().containsKey(guideValue.getValue())) {
                reference = FormulaTreeBuilder.formatTempRef(formulaTreeBuilder.getIndexMap().get(guideValue.getValue()));
            }
        }
        else {
            // An unmarked value is used directly; a marked value without text path styles also
            // collapses to 21600.
            reference = NumberParser.formatPadded(guideValue.isMarked() ? 21600 : guideValue.getValue(), 0);
        }
        final String dimension = useWidth ? "w" : "h";
        final String guideName = FormulaTreeBuilder.formatTempRef(formulaTreeBuilder.nextId());
        // The new guide is stored unflagged, after any handle entries added above, under a freshly
        // taken temporary id.
        geometry.getAdjustments().setEntry(guideName, MessageFormatter.format("*/ {0} {1} 21600", reference, dimension), false);
        return guideName;
    }
    
    /**
     * Copies each formula of the sparse array into the adjustment list under its temporary name,
     * in the array's index order. Entries go straight into the raw list, so a name already present
     * is appended again rather than replaced.
     */
    private static void addHandles(final SparseArray<Formula> formulas, final Geometry geometry) {
        for (int i = 0; i < formulas.getCount(); ++i) {
            final int key = formulas.keyAt(i);
            final AdjustEntry adjustEntry = new AdjustEntry(FormulaTreeBuilder.formatTempRef(key), formulas.get(key), false);
            geometry.getAdjustments().getEntryList().add(adjustEntry);
        }
    }
    
    /**
     * Decides whether the shape is rebuilt from its own path data. The listed types always are;
     * any other type is only when it carries at least one adjust attribute (327 to 336) and
     * belongs to none of the three adjust-handling lists, because those types stay on the preset
     * path where their adjusts get rewritten.
     */
    private boolean hasCustomGeometry() {
        switch (this.shape.getShapeType()) {
            case 8:
            case 19:
            case 74:
            case 76:
            case 83:
            case 89:
            case 90:
            case 91:
            case 95:
            case 99:
            case 100:
            case 101:
            case 182:
            case 0: {
                return true;
            }
            default: {
                return (((hasAdjustProps(this.shape) && !hasAdjusts(this.shape.getShapeType())) ? 1 : 0) != 0) ? true : false;
            }
        }
    }
    
    /**
     * Every new path starts with sequence 5 and the width and height held in attributes 4127 and
     * 4128; command 170 may later change the sequence to 4.
     */
    private DrawingObject createPath() {
        DrawingObject path;
        (path = new DrawingObject()).setSequence(5);
        path.setWidth((int)this.shape.fetchShapeAttr(4127));
        path.setHeight((int)this.shape.fetchShapeAttr(4128));
        return path;
    }
    
    /**
     * Emits one line-to per point in the command's count, each consuming one packed coordinate and
     * moving the pen position.
     */
    private void addLineSegments(final DrawingObject path) {
        for (int i = 0; i < this.command.getCount(); ++i) {
            final LineToSegment lineToSegment = new LineToSegment();
            this.currentValue = this.readNextValue();
            // x is the float whose bits fill the low 32 bits, so a low word holding the bits of
            // 1.5f gives x 1.5; y comes from PackedPoint.unpackY.
            lineToSegment.setPoint(new NumberPair(Float.intBitsToFloat((int)this.currentValue), PackedPoint.unpackY(this.currentValue)));
            path.addItem(lineToSegment);
        }
    }
    
    /**
     * Consumes exactly one coordinate whatever the command's count says.
     */
    private void addMoveSegment(final DrawingObject path) {
        final MoveToPath moveToPath = new MoveToPath();
        this.currentValue = this.readNextValue();
        moveToPath.setPath(new NumberPair(Float.intBitsToFloat((int)this.currentValue), PackedPoint.unpackY(this.currentValue)));
        path.addItem(moveToPath);
    }
    
    /**
     * Each counted segment consumes three coordinates, two control points then the end point, so a
     * count of 2 reads six values.
     */
    private void addCurveSegments(final DrawingObject path) {
        for (int i = 0; i < this.command.getCount(); ++i) {
            final NumberPair[] points = new NumberPair[3];
            this.currentValue = this.readNextValue();
            points[0] = new NumberPair(Float.intBitsToFloat((int)this.currentValue), PackedPoint.unpackY(this.currentValue));
            this.currentValue = this.readNextValue();
            points[1] = new NumberPair(Float.intBitsToFloat((int)this.currentValue), PackedPoint.unpackY(this.currentValue));
            this.currentValue = this.readNextValue();
            points[2] = new NumberPair(Float.intBitsToFloat((int)this.currentValue), PackedPoint.unpackY(this.currentValue));
            path.addItem(new CubicBezierSegment(points));
        }
    }
    
    /**
     * Converts arc records of three coordinates each (position, radii, angle pair) into cubic
     * segments. count / 3 truncates, so a count of 7 makes two arcs and leaves one coordinate
     * unread. connect decides whether the first arc joins the pen position; later arcs always join
     * the end of the previous one.
     */
    private void addArcTo(final DrawingObject path, boolean connect) {
        final int arcCount = this.command.getCount() / 3;
        long previousEnd = this.currentValue;
        for (int i = 0; i < arcCount; ++i) {
            this.currentValue = this.readNextValue();
            // Each coordinate is truncated toward zero before repacking, so 10.7 becomes 10 and
            // -10.7 becomes -10.
            final long position = PackedPoint.packFloats((int)Float.intBitsToFloat((int)this.currentValue), (int)PackedPoint.unpackY(this.currentValue));
            this.currentValue = this.readNextValue();
            final long radii = PackedPoint.packFloats((int)Float.intBitsToFloat((int)this.currentValue), (int)PackedPoint.unpackY(this.currentValue));
            this.currentValue = this.readNextValue();
            final long angles = PackedPoint.packFloats((int)Float.intBitsToFloat((int)this.currentValue), (int)PackedPoint.unpackY(this.currentValue));
            final ArcDescriptor arc = new ArcDescriptor();
            // angles are stored in 16.16 fixed point
            arc.setStartAngle(360.0f - Float.intBitsToFloat((int)angles) / 65536.0f);
            // Raw angles are mirrored: start becomes 360 minus it and swing changes sign. Raw
            // values 90 * 65536 and 45 * 65536 give start 270 and swing -45.
            arc.setSwingAngle(-PackedPoint.unpackY(angles) / 65536.0f);
            arc.setSize(PackedFloatPair.packFloats(Float.intBitsToFloat((int)radii) * 2.0f, PackedPoint.unpackY(radii) * 2.0f));
            // Size is twice each radius and setCenter receives position minus radii; position
            // (100, 100) with radii (50, 20) gives size (100, 40) and (50, 80).
            arc.setCenter(PackedPoint.packFloats(Float.intBitsToFloat((int)position) - Float.intBitsToFloat((int)radii), PackedPoint.unpackY(position) - PackedPoint.unpackY(radii)));
            // A joining line is added only if the arc starts somewhere other than previousEnd;
            // clearing connect leaves only the first arc dependent on the caller's flag.
            if (connect || i > 0) {
                addArcStart(path, arc, previousEnd);
                connect = false;
            }
            // Saved before the curves are added so the next arc of this command joins this arc's
            // end.
            previousEnd = arc.getEndPacked();
            addArcCurves(arc, path);
        }
    }
    
    /**
     * Each counted step draws one quarter ellipse from the pen position to the next coordinate;
     * flip alternates so the two center rules in addEllipseQuarter take turns, with code 167
     * starting on true and 168 on false.
     */
    private void addArcQuadrants(final DrawingObject path, boolean flip) {
        for (int i = 0; i < this.command.getCount(); ++i) {
            addEllipseQuarter(path, flip);
            flip = !flip;
        }
    }
    
    /**
     * Builds one quarter ellipse between the pen position and the next coordinate, which becomes
     * the new pen position. Radii are the absolute x and y distances, and start and swing angles
     * follow from the direction of travel combined with flip.
     */
    private void addEllipseQuarter(final DrawingObject path, final boolean flip) {
        final long start = PackedPoint.packFloats((int)Float.intBitsToFloat((int)this.currentValue), (int)PackedPoint.unpackY(this.currentValue));
        final long end = PackedPoint.packFloats((int)Float.intBitsToFloat((int)(this.currentValue = this.readNextValue())), (int)PackedPoint.unpackY(this.currentValue));
        // For start (0, 0) and end (100, 50) the radii are 100 and 50, so size becomes (200, 100).
        final float radiusX = Math.abs(Float.intBitsToFloat((int)end) - Float.intBitsToFloat((int)start));
        final float radiusY = Math.abs(PackedPoint.unpackY(end) - PackedPoint.unpackY(start));
        long center;
        // With flip, setCenter gets (start.x - rx, end.y - ry), otherwise (end.x - rx, start.y -
        // ry); the example above gives (-100, 0) with flip and (0, -50) without.
        if (flip) {
            center = PackedPoint.packFloats(Float.intBitsToFloat((int)start) - radiusX, PackedPoint.unpackY(end) - radiusY);
        }
        else {
            center = PackedPoint.packFloats(Float.intBitsToFloat((int)end) - radiusX, PackedPoint.unpackY(start) - radiusY);
        }
        final long size = PackedFloatPair.packFloats(radiusX * 2.0f, radiusY * 2.0f);
        float startAngle;
        float swingAngle;
        // Both x and y grow here, as in the example above: flip selects start 270 with swing 90,
        // otherwise start 180 with swing -90.
        if (Float.intBitsToFloat((int)start) < Float.intBitsToFloat((int)end) && PackedPoint.unpackY(start) < PackedPoint.unpackY(end)) {
            if (flip) {
                startAngle = 270.0f;
                swingAngle = 90.0f;
            }
            else {
                startAngle = 180.0f;
                swingAngle = -90.0f;
            }
        }
        else if (Float.intBitsToFloat((int)start) < Float.intBitsToFloat((int)end) && PackedPoint.unpackY(start) > PackedPoint.unpackY(end)) {
            if (flip) {
                startAngle = 90.0f;
                swingAngle = -90.0f;
            }
            else {
                startAngle = 180.0f;
                swingAngle = 90.0f;
            }
        }
        else if (Float.intBitsToFloat((int)start) > Float.intBitsToFloat((int)end) && PackedPoint.unpackY(start) > PackedPoint.unpackY(end)) {
            if (flip) {
                startAngle = 90.0f;
                swingAngle = 90.0f;
            }
            else {
                startAngle = 0.0f;
                swingAngle = -90.0f;
            }
        }
        else {
            // degenerate quadrant: fall back to a straight line
            if (!(Float.intBitsToFloat((int)start) > Float.intBitsToFloat((int)end)) || !(PackedPoint.unpackY(start) < PackedPoint.unpackY(end))) {
                // Reached when the two points share an x or a y value, since every arc case needs
                // strict differences on both axes; a line to the end point replaces the curve.
                path.addItem(new LineToSegment(new NumberPair(Float.intBitsToFloat((int)end), PackedPoint.unpackY(end))));
                return;
            }
            if (flip) {
                startAngle = 270.0f;
                swingAngle = -90.0f;
            }
            else {
                startAngle = 0.0f;
                swingAngle = 90.0f;
            }
        }
        // Unlike the other arc commands no joining line is added here; addArcCurves only inserts a
        // move-to when the path is still empty.
        final ArcDescriptor arc = new ArcDescriptor();
        arc.setCenter(center);
        arc.setSize(size);
        arc.setStartAngle(startAngle);
        arc.setSwingAngle(swingAngle);
        addArcCurves(arc, path);
    }
    
    /**
     * Handles arc records of four coordinates: two corners of the bounding box, then start and end
     * points. direction is 1 for codes 163 and 164 and 0 for 165 and 166, and is passed unchanged
     * to CollectionUtil.buildArc. A count of 8 gives two arcs; joining follows the same rules as
     * addArcTo.
     */
    private void addQuarterArcs(final DrawingObject path, final int direction, boolean connect) {
        final int arcCount = this.command.getCount() / 4;
        long previousEnd = this.currentValue;
        for (int i = 0; i < arcCount; ++i) {
            this.currentValue = this.readNextValue();
            // Box corners are truncated to int, so fractional guide results lose their fraction.
            final int left = (int)Float.intBitsToFloat((int)this.currentValue);
            final int top = (int)PackedPoint.unpackY(this.currentValue);
            this.currentValue = this.readNextValue();
            final int right = (int)Float.intBitsToFloat((int)this.currentValue);
            final int bottom = (int)PackedPoint.unpackY(this.currentValue);
            this.currentValue = this.readNextValue();
            final long start = PackedPoint.packFloats((int)Float.intBitsToFloat((int)this.currentValue), (int)PackedPoint.unpackY(this.currentValue));
            this.currentValue = this.readNextValue();
            final long end = PackedPoint.packFloats((int)Float.intBitsToFloat((int)this.currentValue), (int)PackedPoint.unpackY(this.currentValue));
            final ArcDescriptor arc = CollectionUtil.buildArc(Rect.of(left, top, right, bottom), start, end, direction);
            if (connect || i > 0) {
                addArcStart(path, arc, previousEnd);
                connect = false;
            }
            previousEnd = arc.getEndPacked();
            addArcCurves(arc, path);
        }
    }
    
    /**
     * Appends one cubic per segment of the arc, truncating every control and end point to whole
     * numbers. On an empty path a move-to at the first curve's start comes first, so the path does
     * not open with a curve lacking a start point.
     */
    private static void addArcCurves(final ArcDescriptor arc, final DrawingObject path) {
        final ShapeSegments segments = arc.getSegments();
        for (int i = 0; i < segments.getCount(); ++i) {
            final CubicCurve cubicCurve = new CubicCurve(segments, i);
            if (path.getItems().size() == 0) {
                final MoveToPath moveToPath = new MoveToPath();
                moveToPath.setPath(new NumberPair((int)Float.intBitsToFloat((int)cubicCurve.getStartPacked()), (int)PackedPoint.unpackY(cubicCurve.getStartPacked())));
                path.addItem(moveToPath);
            }
            final NumberPair[] points = new NumberPair[3];
            points[0] = new NumberPair((int)Float.intBitsToFloat((int)cubicCurve.getCtrl1Packed()), (int)PackedPoint.unpackY(cubicCurve.getCtrl1Packed()));
            points[1] = new NumberPair((int)Float.intBitsToFloat((int)cubicCurve.getCtrl2Packed()), (int)PackedPoint.unpackY(cubicCurve.getCtrl2Packed()));
            points[2] = new NumberPair((int)Float.intBitsToFloat((int)cubicCurve.getEndPacked()), (int)PackedPoint.unpackY(cubicCurve.getEndPacked()));
            path.addItem(new CubicBezierSegment(points));
        }
    }
    
    /**
     * Resets the measurer from the per-type default table, then lets the shape's own adjust
     * attributes override it. Defaults are copied by name, formula and flag rather than by sharing
     * the table's entries; a type with no table entry, or an empty one, keeps the preset's parsed
     * adjustments.
     */
    static void applyPresets(final ShapeBase shapeBase, final Measurer measurer) {
        if (ShapeGeometryConverter.presetAdjusts.containsKey(shapeBase.getShapeType())) {
            final Measurer preset = ShapeGeometryConverter.presetAdjusts.get(shapeBase.getShapeType());
            if (preset.getEntries().size() > 0) {
                measurer.getEntries().clear();
                for (final AdjustEntry adjustEntry : preset.getEntries()) {
                    measurer.addEntry(adjustEntry.getName(), adjustEntry.getValueFormula().getFormula(), adjustEntry.isFlagged());
                }
            }
        }
        // Runs even when no default was found, so shapes carrying adjust attributes are still
        // rewritten.
        applyAdjustsByType(shapeBase, measurer);
    }
    
    /**
     * For a non-group image shape with a visible left border, the frame's raw width is divided by
     * 12700 (EMUs per point), so 25400 gives 2.0, and passed to scaleFill. Every other shape goes
     * through addTextInsets with zero deltas, which writes the four inset attributes back with
     * their current values.
     */
    static void adjustImageBorder(final ShapeBase shapeBase) throws Exception {
        if (!shapeBase.isGroup() && ((Shape)shapeBase).hasImage() && ((Shape)shapeBase).getImageData().getBorders().getLeft().isVisible()) {
            final double borderWidth = (int)((AbstractDmlShape)shapeBase.getTextBoxLink()).getFrameProperties().getWidthRaw() / 12700.0;
            ((AbstractDmlShape)shapeBase.getTextBoxLink()).getFrameProperties().scaleFill(0.0, borderWidth);
        }
        else {
            addTextInsets(shapeBase, 0, 0, 0, 0);
        }
    }
    
    /**
     * Measures how far a transformed copy of the shape's box sticks out on each side and adds that
     * to the text insets. The box is moved to a pivot, put through the 2x2 matrix m11 to m22,
     * moved back and shifted by distance along angle.
     */
    static void computeTextInset(final Shape shape, final int mode, final double offsetX, final double offsetY, final double m11, final double m12, final double m21, final double m22, final double distance, final Angle angle) {
        final Rect rect = new Rect(0.0f, 0.0f, CollectionUtil.scaleToUnits(shape.getWidth()), CollectionUtil.scaleToUnits(shape.getHeight()));
        // The pivot sits at the center shifted by offsetX and offsetY fractions of the size; width
        // 200 with offsetX 0.25 gives 200 * 0.75 = 150.
        final float pivotX = rect.getWidth() * (0.5f + (float)offsetX);
        final float pivotY = rect.getHeight() * (0.5f + (float)offsetY);
        final Matrix matrix = new Matrix();
        matrix.translate(-pivotX, -pivotY, 1);
        matrix.multiply(new Matrix((float)m11, (float)m12, (float)m21, (float)m22, 0.0f, 0.0f), 1);
        final float shiftX = (float)(distance * Math.cos(angle.toRadians()));
        final float shiftY = (float)(distance * Math.sin(angle.toRadians()));
        matrix.translate(pivotX + shiftX, pivotY + shiftY, 1);
        final Rect transformed = CollectionUtil.transformRect(rect, matrix);
        // Only growth counts, since each side is clamped at zero. With an identity matrix, a
        // 100-wide box and distance 10 at angle 0, the copy spans 10 to 110, giving left 0 and
        // right 10.
        int left = Math.max((int)(rect.getLeft() - transformed.getLeft()), 0);
        int top = Math.max((int)(rect.getTop() - transformed.getTop()), 0);
        int right = Math.max((int)(transformed.getRight() - rect.getRight()), 0);
        int bottom = Math.max((int)(transformed.getBottom() - rect.getBottom()), 0);
        // Modes 1 and 5 make the insets symmetric per axis, so the example above becomes 10 on
        // both left and right.
        if (mode == 1 || mode == 5) {
            right = (left = Math.max(left, right));
            bottom = (top = Math.max(top, bottom));
        }
        addTextInsets(shape, left, right, top, bottom);
    }
    
    /**
     * Adds the deltas to inset attributes 4143 (left), 4145 (right), 4144 (top) and 4146 (bottom),
     * so repeated calls accumulate. Each attribute is read as an Integer and unboxed, so all four
     * need a value.
     */
    private static void addTextInsets(final ShapeBase shapeBase, final int left, final int right, final int top, final int bottom) {
        final ShapeLayout3 shapeAttrs = shapeBase.getShapeAttrs();
        final int currentLeft = (Integer)shapeAttrs.fetchAttr(4143);
        final int currentRight = (Integer)shapeAttrs.fetchAttr(4145);
        final int currentTop = (Integer)shapeAttrs.fetchAttr(4144);
        final int currentBottom = (Integer)shapeAttrs.fetchAttr(4146);
        shapeAttrs.setAttr(4143, currentLeft + left);
        shapeAttrs.setAttr(4145, currentRight + right);
        shapeAttrs.setAttr(4144, currentTop + top);
        shapeAttrs.setAttr(4146, currentBottom + bottom);
    }
    
    /**
     * Acts only when at least one of attributes 327 to 336 is set. Types in the reversed list map
     * attributes backwards, types in the direct list and all WordArt shapes map them in order, and
     * types in the clearing list lose every adjust entry; other types keep what applyPresets left.
     */
    private static void applyAdjustsByType(final ShapeBase shapeBase, final Measurer measurer) {
        final int shapeType = shapeBase.getShapeType();
        if (hasAdjustProps(shapeBase)) {
            if (hasReversedAdjusts(shapeType)) {
                reorderAdjusts(shapeBase, measurer, true);
            }
            else if (hasDirectAdjusts(shapeType) || shapeBase.isWordArt()) {
                reorderAdjusts(shapeBase, measurer, false);
            }
            else if (clearsAdjusts(shapeType)) {
                measurer.getEntries().clear();
            }
        }
    }
    
    /**
     * Rewrites each unflagged adjust entry as 'val N' taken from attribute 327 + index. The raw
     * value is scaled from the 21600 grid to 100000 units, then the gap between the entry's
     * current constant and the registry default, scaled the same way, is added.
     */
    private static void reorderAdjusts(final ShapeBase shapeBase, final Measurer measurer, final boolean reversed) {
        final ArrayList entries = new ArrayList();
        for (final AdjustEntry adjustEntry : measurer.getEntries()) {
            // Flagged entries are not collected, and since the measurer is cleared next they do
            // not come back.
            if (!adjustEntry.isFlagged()) {
                CollectionUtil.addTo(entries, adjustEntry);
            }
        }
        measurer.getEntries().clear();
        for (int i = 0; i < entries.size(); ++i) {
            final AdjustEntry entry = (AdjustEntry)entries.get(i);
            int index;
            if (reversed) {
                // With three entries the first reads attribute 329, the second 328 and the third
                // 327.
                index = entries.size() - (i + 1);
            }
            else {
                index = i;
            }
            final int attr = index + 327;
            final int value = (Integer)shapeBase.fetchShapeAttr(attr);
            int defaultValue = 0;
            final ShapeLayout3 defaults;
            // 4.62962963 = 100000 / 21600
            if ((defaults = ShapeTypeRegistry.getShapeType(shapeBase.getShapeType())) != null && defaults.hasAttr(attr)) {
                // Without a registry entry for this type or attribute the default stays 0, so the
                // formula's constant is added in full.
                defaultValue = (int)((Integer)defaults.get(attr) * 4.62962963);
            }
            final String formula = entry.getValueFormula().getFormula();
            // Raw value 10800, formula 'val 50000' and registry default 10800 give 10800 * 4.6296
            // = 50000 plus (50000 - 50000), so 'val 50000'. The constant is the trailing integer
            // of the formula's second space-separated token.
            final int adjusted = (int)MathUtil2.round(value * 4.62962963 + (NumberParser.parseTrailingInt(MessageFormatter.splitOn(formula, ' ')[1]) - defaultValue));
            measurer.addEntry(entry.getName(), MessageFormatter.format("val {0}", adjusted), entry.isFlagged());
        }
    }
    
    /**
     * Types whose adjust attributes reorderAdjusts maps to entries in reverse order.
     */
    private static boolean hasReversedAdjusts(final int shapeType) {
        switch (shapeType) {
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 178:
            case 179:
            case 180:
            case 181: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Types whose adjust attributes reorderAdjusts maps to entries in list order.
     */
    private static boolean hasDirectAdjusts(final int shapeType) {
        switch (shapeType) {
            case 2:
            case 5:
            case 7:
            case 9:
            case 10:
            case 11:
            case 16:
            case 21:
            case 22:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 57:
            case 61:
            case 62:
            case 63:
            case 64:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 96:
            case 97:
            case 98:
            case 106:
            case 183:
            case 184:
            case 185:
            case 186:
            case 188: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Types whose preset adjust entries are dropped whenever the shape has its own adjust
     * attributes.
     */
    private static boolean clearsAdjusts(final int shapeType) {
        switch (shapeType) {
            case 189:
            case 190:
            case 191:
            case 192:
            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
            case 198:
            case 199:
            case 200: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * True for a type in any of the three lists; hasCustomGeometry uses it to keep such types on
     * the preset path.
     */
    private static boolean hasAdjusts(final int shapeType) {
        return hasReversedAdjusts(shapeType) || hasDirectAdjusts(shapeType) || clearsAdjusts(shapeType);
    }
    
    /**
     * Checks the ten attributes 327 through 336; any single one present is enough.
     */
    private static boolean hasAdjustProps(final ShapeBase shapeBase) {
        for (int i = 0; i <= 9; ++i) {
            if (shapeBase.getShapeAttrs().hasAttr(i + 327)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Adds a line to the arc's start unless it equals previousEnd on both axes, compared as
     * floats; the line's point is truncated to whole numbers.
     */
    private static void addArcStart(final DrawingObject path, final ArcDescriptor arc, final long previousEnd) {
        final long start = arc.getStartPacked();
        if (Float.intBitsToFloat((int)start) != Float.intBitsToFloat((int)previousEnd) || PackedPoint.unpackY(start) != PackedPoint.unpackY(previousEnd)) {
            final LineToSegment lineToSegment = new LineToSegment();
            lineToSegment.setPoint(new NumberPair((int)Float.intBitsToFloat((int)start), (int)PackedPoint.unpackY(start)));
            path.addItem(lineToSegment);
        }
    }
    
    /**
     * The same Measurer object may be registered for several types, as the static block does.
     */
    private static void registerPreset(final Measurer measurer, final int shapeType) {
        ShapeGeometryConverter.presetAdjusts.put(shapeType, measurer);
    }
    
    /**
     * Pairs names and formulas by position, all unflagged. Arrays of different lengths produce an
     * empty Measurer, which applyPresets then ignores.
     */
    private static Measurer buildAdjusts(final String[] names, final String[] values) {
        final Measurer measurer = new Measurer();
        if (names.length != values.length) {
            return measurer;
        }
        for (int i = 0; i < names.length; ++i) {
            measurer.addEntry(names[i], values[i], false);
        }
        return measurer;
    }
    
    // Returns the next packed coordinate, keeping the index inside the array.
    private long readNextValue() {
        // Reading past the end keeps returning the last coordinate: with three values the fourth
        // and fifth reads both return index 2. An empty array leaves the index at 0 and the access
        // throws ArrayIndexOutOfBoundsException.
        final long value = this.coordinates[this.clampIndex()];
        ++this.valueIndex;
        return value;
    }
    
    /**
     * Clamps the cursor into 0 to length - 1 in place; the upper check runs first, so an empty
     * array sets it to -1 and then to 0.
     */
    private int clampIndex() {
        if (this.valueIndex > this.coordinates.length - 1) {
            this.valueIndex = this.coordinates.length - 1;
        }
        if (this.valueIndex < 0) {
            this.valueIndex = 0;
        }
        return this.valueIndex;
    }
    
    static {
        // Builds the default adjust table once per class load. Many measurers are registered for
        // several shape types, so any change to one of them shows up for all those types.
        ShapeGeometryConverter.presetAdjusts = new FloatArrayMap<Measurer>();
        final Measurer presetFor10 = buildAdjusts(new String[] { "adj" }, new String[] { "val 29287" });
        registerPreset(presetFor10, 10);
        final Measurer presetFor58 = buildAdjusts(new String[] { "adj" }, new String[] { "val 38250" });
        registerPreset(presetFor58, 58);
        final Measurer presetFor5 = buildAdjusts(new String[] { "adj" }, new String[] { "val 50000" });
        registerPreset(presetFor5, 5);
        registerPreset(buildAdjusts(new String[] { "adj1" }, new String[] { "val 50000" }), 34);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 50000" }), 184);
        registerPreset(buildAdjusts(new String[] { "adj1" }, new String[] { "val 0" }), 38);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 37500" }), 92);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 4653" }), 96);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 16667" }), 185);
        registerPreset(buildAdjusts(new String[] { "adj", "vf" }, new String[] { "val 25000", "val 115470" }), 9);
        registerPreset(buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 50000", "val 50000" }), 35);
        registerPreset(buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 0", "val 0" }), 39);
        registerPreset(buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 13005", "val 0" }), 64);
        registerPreset(buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 6500", "val 0" }), 188);
        registerPreset(buildAdjusts(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val -41667", "val 66667", "val 16667" }), 17);
        registerPreset(buildAdjusts(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val 50000", "val 50000", "val 50000" }), 36);
        registerPreset(buildAdjusts(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val 0", "val 0", "val 0" }), 40);
        registerPreset(buildAdjusts(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val -43750", "val 70000", "val 16667" }), 62);
        final Measurer presetFor85 = buildAdjusts(new String[] { "adj" }, new String[] { "val 8333" });
        registerPreset(presetFor85, 85);
        registerPreset(presetFor85, 86);
        registerPreset(presetFor85, 186);
        final Measurer presetFor57 = buildAdjusts(new String[] { "adj" }, new String[] { "val 12500" });
        registerPreset(presetFor57, 57);
        registerPreset(presetFor57, 65);
        registerPreset(presetFor57, 84);
        registerPreset(presetFor57, 97);
        registerPreset(presetFor57, 98);
        registerPreset(presetFor57, 187);
        final Measurer presetFor60 = buildAdjusts(new String[] { "adj" }, new String[] { "val 37500" });
        registerPreset(presetFor60, 60);
        registerPreset(presetFor60, 59);
        registerPreset(presetFor60, 18);
        final Measurer presetFor2 = buildAdjusts(new String[] { "adj" }, new String[] { "val 16667" });
        registerPreset(presetFor2, 2);
        registerPreset(presetFor2, 21);
        final Measurer presetFor7 = buildAdjusts(new String[] { "adj" }, new String[] { "val 25000" });
        registerPreset(presetFor7, 7);
        registerPreset(presetFor7, 11);
        registerPreset(presetFor7, 15);
        registerPreset(presetFor7, 16);
        registerPreset(presetFor7, 22);
        registerPreset(presetFor7, 23);
        registerPreset(presetFor7, 55);
        registerPreset(presetFor7, 183);
        final Measurer presetFor61 = buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val -43750", "val 70000" });
        registerPreset(presetFor61, 61);
        registerPreset(presetFor61, 63);
        registerPreset(presetFor61, 106);
        final Measurer presetFor87 = buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 8333", "val 50000" });
        registerPreset(presetFor87, 87);
        registerPreset(presetFor87, 88);
        final Measurer presetFor53 = buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 12500", "val 50000" });
        registerPreset(presetFor53, 53);
        registerPreset(presetFor53, 54);
        final Measurer presetFor69 = buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 50000", "val 20000" });
        registerPreset(presetFor69, 69);
        registerPreset(presetFor69, 70);
        final Measurer presetFor13 = buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 50000", "val 25000" });
        registerPreset(presetFor13, 13);
        registerPreset(presetFor13, 66);
        registerPreset(presetFor13, 67);
        registerPreset(presetFor13, 68);
        registerPreset(presetFor13, 93);
        registerPreset(presetFor13, 94);
        registerPreset(presetFor13, 14);
        final Measurer presetFor107 = buildAdjusts(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val 25000", "val 50000", "val 12500" });
        registerPreset(presetFor107, 107);
        registerPreset(presetFor107, 108);
        final Measurer presetFor102 = buildAdjusts(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val 20000", "val 40000", "val 33333" });
        registerPreset(presetFor102, 102);
        registerPreset(presetFor102, 103);
        registerPreset(presetFor102, 104);
        registerPreset(presetFor102, 105);
        final Measurer presetFor81 = buildAdjusts(new String[] { "adj1", "adj2", "adj3", "adj4" }, new String[] { "val 25000", "val 25000", "val 12500", "val 50000" });
        registerPreset(presetFor81, 81);
        registerPreset(presetFor81, 82);
        final Measurer presetFor41 = buildAdjusts(new String[] { "adj1", "adj2", "adj3", "adj4" }, new String[] { "val 18750", "val -8333", "val 112500", "val -38333" });
        registerPreset(presetFor41, 41);
        registerPreset(presetFor41, 44);
        registerPreset(presetFor41, 47);
        registerPreset(presetFor41, 50);
        final Measurer presetFor178 = buildAdjusts(new String[] { "adj1", "adj2", "adj3", "adj4" }, new String[] { "val 18750", "val -8333", "val 112500", "val -8333" });
        registerPreset(presetFor178, 178);
        registerPreset(presetFor178, 179);
        registerPreset(presetFor178, 180);
        registerPreset(presetFor178, 181);
        final Measurer presetFor77 = buildAdjusts(new String[] { "adj1", "adj2", "adj3", "adj4" }, new String[] { "val 25000", "val 25000", "val 16667", "val 66667" });
        registerPreset(presetFor77, 77);
        registerPreset(presetFor77, 78);
        registerPreset(presetFor77, 79);
        registerPreset(presetFor77, 80);
        final Measurer presetFor42 = buildAdjusts(new String[] { "adj1", "adj2", "adj3", "adj4", "adj5", "adj6" }, new String[] { "val 18750", "val -8333", "val 18750", "val -16667", "val 112500", "val -46667" });
        registerPreset(presetFor42, 42);
        registerPreset(presetFor42, 45);
        registerPreset(presetFor42, 48);
        registerPreset(presetFor42, 51);
        final Measurer presetFor43 = buildAdjusts(new String[] { "adj1", "adj2", "adj3", "adj4", "adj5", "adj6", "adj7", "adj8" }, new String[] { "val 18750", "val 108333", "val 18750", "val 116667", "val 100000", "val 116667", "val 112963", "val 108333" });
        registerPreset(presetFor43, 43);
        registerPreset(presetFor43, 46);
        registerPreset(presetFor43, 49);
        registerPreset(presetFor43, 52);
        // Holds the same single 'val 50000' default as type 5, but as a separate instance.
        final Measurer presetFor24 = buildAdjusts(new String[] { "adj" }, new String[] { "val 50000" });
        registerPreset(presetFor24, 24);
        registerPreset(presetFor24, 26);
        registerPreset(presetFor24, 136);
        registerPreset(presetFor24, 138);
        registerPreset(presetFor24, 139);
        final Measurer presetFor27 = buildAdjusts(new String[] { "adj" }, new String[] { "val 14287" });
        registerPreset(presetFor27, 27);
        registerPreset(presetFor27, 30);
        final Measurer presetFor25 = buildAdjusts(new String[] { "adj" }, new String[] { "val 22222" });
        registerPreset(presetFor25, 25);
        registerPreset(presetFor25, 137);
        final Measurer presetFor28 = buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 13005", "val 0" });
        registerPreset(presetFor28, 28);
        registerPreset(presetFor28, 156);
        registerPreset(presetFor28, 157);
        final Measurer presetFor29 = buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 10800000", "val 50000" });
        registerPreset(presetFor29, 29);
        registerPreset(presetFor29, 148);
        registerPreset(presetFor29, 151);
        final Measurer presetFor31 = buildAdjusts(new String[] { "adj" }, new String[] { "val 10800000" });
        registerPreset(presetFor31, 31);
        registerPreset(presetFor31, 144);
        registerPreset(presetFor31, 147);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 25000" }), 140);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 75000" }), 141);
        final Measurer presetFor142 = buildAdjusts(new String[] { "adj" }, new String[] { "val 62500" });
        registerPreset(presetFor142, 142);
        registerPreset(presetFor142, 143);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 0" }), 145);
        final Measurer presetFor150 = buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 10823886", "val 50000" });
        registerPreset(presetFor150, 150);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 45977" }), 152);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 43477" }), 153);
        final Measurer presetFor154 = buildAdjusts(new String[] { "adj" }, new String[] { "val 44444" });
        registerPreset(presetFor154, 154);
        registerPreset(presetFor154, 155);
        registerPreset(presetFor154, 173);
        final Measurer presetFor158 = buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 6500", "val 0" });
        registerPreset(presetFor158, 158);
        registerPreset(presetFor158, 159);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 13634" }), 160);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 18750" }), 161);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 68083" }), 162);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 53125" }), 163);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 31917" }), 164);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 46875" }), 165);
        final Measurer presetFor166 = buildAdjusts(new String[] { "adj" }, new String[] { "val 28028" });
        registerPreset(presetFor166, 166);
        registerPreset(presetFor166, 167);
        final Measurer presetFor168 = buildAdjusts(new String[] { "adj" }, new String[] { "val 33333" });
        registerPreset(presetFor168, 168);
        registerPreset(presetFor168, 169);
        registerPreset(presetFor168, 170);
        registerPreset(presetFor168, 171);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 55556" }), 172);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 85713" }), 174);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 14287" }), 175);
        registerPreset(buildAdjusts(new String[] { "adj" }, new String[] { "val 10823886" }), 146);
        // Last registration; any type absent from the table keeps its parsed preset adjustments in
        // applyPresets.
        registerPreset(buildAdjusts(new String[] { "adj1", "adj2" }, new String[] { "val 0", "val 50000" }), 149);
    }
}
