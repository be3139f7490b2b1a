/*
 * Draws a connector between two resolved nodes. resolve picks the start and end nodes from the
 * first point's begin and end metrics and from the source and destination IDs in the loaded props.
 * onLayoutDone then measures both nodes in the parent's coordinates, keeps the shortest candidate
 * endpoint pair, enforces a minimum length and builds the line segment. It hands that segment's
 * location to an optional ChunkRunner. paint later turns the segment into a styled shape shifted
 * by the parent's padding.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.StringUtil;

/**
 * A connector line drawn between two nodes.
 */
final class ConnectorElement extends LabelValueElement {

    public ConnectorElement(LayoutContext context) {
        super(context);
    }

    @Override
    public final void findSpecialChildren() {
        super.findSpecialChildren();

        // Only property 8 is kept; it is the spacing vertex that sets the minimum line length in
        // onLayoutDone.
        widthSpacing = getChildren().getProperty(8);
        getChildren().getProperty(31);

        getChildren().getProperty(3);
        getChildren().getProperty(14);

        getChildren().getProperty(4);
        getChildren().getProperty(15);

        getChildren().getProperty(5);
        getChildren().getProperty(17);

        getChildren().getProperty(62);
        getChildren().getProperty(13);
    }

    @Override
    public final void onLabelsChanged(AttrMap<String> labels) {
        props.load(labels);
    }

    public final void rebuild() {
        // isReady reads this style, so rebuild must run before it.
        readyState = EdgeStyle.create(props, getLayer());
    }

    public final void resolve(ArrayList<Element2> nodes) {
        // Nothing to do without a point of a connector type
        if (getPoints().size() == 0) {
            return;
        }

        DiagramPart firstPoint = (DiagramPart) getPoints().get(0);
        // Only point types 3 and 5 resolve ends; for any other type both nodes keep their previous
        // values, and a connector with a missing end is not painted.
        if (!isFixedType(firstPoint.getType())) {
            return;
        }

        firstNode = findNode(getContext().getTextMetrics().getBeginMetric(firstPoint), props.getSrcNode(), nodes);
        lastNode = findNode(getContext().getTextMetrics().getEndMetric(firstPoint), props.getDstNode(), nodes);
    }

    private static boolean isFixedType(int type) {
        switch (type) {
            case 3:
            case 5: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private static Element2 findNode(DiagramPart point, String nodeID, ArrayList<Element2> nodes) {
        if (point == null) {
            return null;
        }

        if (nodes.size() == 0) {
            return null;
        }

        // Prefer a node matching both the name and the point,
        // then the name alone, then the point alone
        for (Element2 ctor : nodes) {
            Element2 node = ctor;
            if (matches(node, nodeID)) {
                if (node.getStartPoint() == point) {
                    return node;
                }
            }
        }

        // When StringUtil.hasText rejects nodeID, every node matches here, so the first node in
        // list order wins regardless of its point.
        for (Element2 ctor2 : nodes) {
            Element2 node = ctor2;
            if (matches(node, nodeID)) {
                return node;
            }
        }

        for (Element2 ctor3 : nodes) {
            Element2 node = ctor3;
            if (node.getStartPoint() == point) {
                return node;
            }
        }

        return null;
    }

    private static boolean matches(Element2 node, String id) {
        return !StringUtil.hasText(id) || MessageFormatter.matchesPattern(node.getName(), id);
    }

    @Override
    public final void paint(ShapeCollector out) {
        if (!hasBothEnds()) {
            return;
        }

        DmlTypedShape line = buildLine();
        if (line == null) {
            return;
        }

        // The runner styles the line and replaces its geometry transform, which then also gets the
        // parent padding, as the line's bounds did in buildLine.
        if (runner != null) {
            runner.render(line);
            applyPadding(line.getGeometry().getTransform());
        }

        paintShape(line, out);
    }

    private DmlTypedShape buildLine() {
        if (segment == null || segment.isEmpty()) {
            return null;
        }

        DmlTypedShape line = new DmlTypedShape(0);
        line.attachShape(getContext().getRootShape());
        line.setShape(segment.getShape());
        line.setTransform(segment.getBounds().copy());
        applyPadding(line.getBounds());

        // The style is rebuilt from the current props and layer on every paint rather than taken
        // from readyState.
        EdgeStyle style = EdgeStyle.create(props, getLayer());
        style.applyTo(line);
        getContext().getShapeFormatter().format(line, this.getStyleName(), style.usesArrows());

        return line;
    }

    private void applyPadding(ShapeTransform fix) {
        Rect padding = getParent().getContentBounds();
        // For example, an x of 10 with a left offset of 4 becomes 14; y shifts by the top offset
        // the same way.
        fix.setX(fix.getX() + CollectionUtil.toDouble(padding.getLeftOffset()));
        fix.setY(fix.getY() + CollectionUtil.toDouble(padding.getTopOffset()));
    }

    @Override
    protected final void layoutContent() throws Exception {
        super.layoutContent();

        getContext().getDiagnostics().record(this);
    }

    @Override
    public final void onLayoutDone() throws Exception {
        if (!hasBothEnds()) {
            return;
        }

        // Both rectangles are in this connector's parent coordinates, so their endpoints can be
        // compared directly.
        LineEndpoints fix = pickBest(sumOffsets(firstNode), sumOffsets(lastNode));

        getChildren().flushPending();

        float defaultSize = NodeUtils.getSpacing(widthSpacing);
        // With a spacing of 20 and a best length of 12, or with a spacing of zero, the length is
        // inserted into the layout engine against the spacing vertex and pending changes are
        // flushed again.
        if (MathUtil.isZero(defaultSize) || fix.getLength() < defaultSize) {
            // need to enforce some minimum width
            KeyframeList insertSpace = getContext().getLayoutEngine();
            insertSpace.insert(fix.getLength(), widthSpacing);
            getChildren().flushPending();
        }

        segment = ShapeLayout2.create(fix, new FrameMetrics(getChildren()), props, getLayer());
        flushSection();
    }

    private void flushSection() throws Exception {
        if (runner == null) {
            return;
        }
        getChildren().markDirty();

        // Give the final line segment to the runner
        runner.setSource(segment.getLocation());

        runner.layout();
    }

    private Rect sumOffsets(Element2 node) {
        long fix = 0;
        Element2 current = node;
        // Sum the origins up to this element's parent
        while (current != getParent()) {
            long offset = fix;
            fix = PackedPoint.packFloats(
                    Float.intBitsToFloat((int) (offset)) + Float.intBitsToFloat((int) (current.getOrigin())),
                    PackedPoint.unpackY(offset) + PackedPoint.unpackY(current.getOrigin()));
            current = current.getParent();
        }
        return new Rect(fix, node.getSize());
    }

    private LineEndpoints pickBest(Rect begin, Rect end) {
        ArrayList<LineEndpoints> ceqs = new ArrayList<>();

        // Every begin point is paired with every end point, so props must give at least one of
        // each for get(0) below.
        for (Integer op : props.getBegPts()) {
            for (Integer ctor2 : props.getEndPts()) {
                CollectionUtil.addItem(ceqs, NodeUtils.createEndpoints(begin, end, op.intValue(), ctor2.intValue()));
            }
        }

        LineEndpoints bestFix = ceqs.get(0);

        for (LineEndpoints ceq : ceqs) {
            // The <= test lets a later candidate win ties, so lengths 8, 5, 5 select the third
            // pair.
            if (ceq.getLength() <= bestFix.getLength()) {
                bestFix = ceq;
            }
        }

        return bestFix;
    }

    public final boolean isReady() {
        return readyState.usesArrows();
    }

    private boolean hasBothEnds() {
        return (firstNode != null) && (lastNode != null);
    }

    public final void setRunner(ChunkRunner newValue) {
        runner = newValue;
    }

    private ConnectorProps props = new ConnectorProps();

    private Element2 firstNode;
    private Element2 lastNode;

    private EdgeStyle readyState;
    private ChunkRunner runner;

    private LayoutVertex widthSpacing;

    /** Null until the connector has been laid out */
    private ShapeLayout2 segment;

}
