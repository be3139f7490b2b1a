/*
 * Groups children into one ShapeGroup, giving each child its own ConstraintSet keyed by that
 * child. Within CompositeElement's layout it first applies the paragraph scale to the label and
 * value children, then builds the group after each pass. When the group does not contain the
 * target length, it scales the group to fit and lets the layout run again. Finally it moves the
 * group to its origin and applies the positions.
 */
package tika.words;

import java.util.HashMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect;

/**
 * Lays out its children through one constraint set per child.
 */
final class GroupElement extends CompositeElement {

    public GroupElement(LayoutContext context) {
        super(context);
    }

    @Override
    public final void findSpecialChildren() {
        super.findSpecialChildren();

        for (Element2 ctor : getChildren4()) {
            Element2 node = ctor;
            ConstraintSet link = new ConstraintSet(this, node, getContext());
            CollectionUtil.putValue(nodeMap, node, link);
            link.collect(getChildren());
        }
    }

    @Override
    public final void onLabelsChanged(AttrMap<String> labels) {
        textSource.load(labels);
    }

    @Override
    protected final void beforeLayout() {
        textSource.getScale().apply(getLabelChild(), getValueChild(), getContext());
    }

    /** Lays out all the nodes, then drops what was added to the layout engine */
    @Override
    protected final void finishLayout() {
        int mark = getContext().getLayoutEngine().size();

        for (ConstraintSet set : nodeMap.values()) {
            ConstraintSet cs = set;
            cs.applyPoints();
        }

        getChildren().flushPending();
        resultSet = new ShapeGroup(nodeMap);
        for (Element2 ctor : getChildren4()) {
            Element2 node = ctor;
            resultSet.add(node);
        }

        // Rolling back to the mark drops the entries that applying the points added, leaving the
        // engine as it was before finishLayout.
        getContext().getLayoutEngine().truncate(mark);
    }

    @Override
    protected final boolean isEmptyRun() {
        return false;
    }

    @Override
    protected final boolean needsRetry() {
        // A retry happens when the group's built bounds do not contain the length packed at the
        // start of layout.
        return !resultSet.contains(getLength());
    }

    @Override
    protected final void applyResult() {
        getContext().getDiagnostics().logResult(this, resultSet.getBounds().asLong(), getLength());
        // The group is scaled to the length with the paragraph scale factor before the rerun that
        // CompositeElement performs next.
        resultSet.scaleToFit(getLength(), textSource.getScale().getFactor());
        getChildren().flushPending();

        resultSet.resetAll();
    }

    @Override
    protected final void afterLayout() {
        resultSet.lookupNode(getContext().getDiagnostics());
    }

    @Override
    protected final void onLayoutDone2() {
        resultSet.moveToOrigin();
        resultSet.applyPositions();
    }

    @Override
    protected final long currentLength() {
        return resultSet.getBounds().asLong();
    }

    @Override
    public final void onSizeChanged(long newSize) {
        // The origin comes from aligning the current size inside a rectangle of the new size
        // placed at zero.
        setOrigin(
                textSource.getAlignment().align(getSize(), new Rect(0, newSize)).toPacked());
    }

    private ShapeGroup resultSet;

    private ParaSettings textSource = new ParaSettings();

    public HashMap<Element2, ConstraintSet> nodeMap;
    {
        nodeMap = new HashMap<Element2, ConstraintSet>();
    }
}
