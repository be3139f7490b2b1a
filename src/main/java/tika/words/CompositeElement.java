package tika.words;

import java.util.ArrayList;
import tika.words.internal.PackedFloatPair;

/** An element containing a number of child elements. */
abstract class CompositeElement extends Element2 {

    protected CompositeElement(LayoutContext context) {
        super(context);
    }

    @Override
    public final void paint(ShapeCollector out) {
        super.paint(out);

        for (Element2 ctor : getChildren4()) {
            Element2 node = ctor;
            node.paint(out);
        }
    }

    @Override
    protected final void layoutContent() throws Exception {
        getChildren().flushPending();

        // Length packed from the label and value distances
        length = PackedFloatPair.packFloats(getLabelChild().getDistance(), getValueChild().getDistance());
        getContext().getDiagnostics().log(this, length);

        // The first pass runs disabled. Only the retry re-enables the element before applyResult.
        setEnabled(false);

        // A zero or negative X or Y length, or shouldLayout returning false, gives size 0 without
        // laying out any child.
        if ((Float.intBitsToFloat((int) (length)) <= 0.0f)
                || (PackedFloatPair.unpackY(length) <= 0.0f) || !shouldLayout()) {
            clearSize();
        } else {
            beforeLayout();

            // Mark where the layout engine is before the first layout
            int mark = getContext().getLayoutEngine().size();

            relayout();
            finishLayout();

            if (isEmptyRun()) {
                clearSize();
                return;
            }

            if (needsRetry()) {
                // Skip any info we have been putting to layout engine
                getContext().getLayoutEngine().truncate(mark);

                setEnabled(true);
                applyResult();
                relayout();
                finishLayout();
            }

            onLayoutDone2();
            layoutPhaseTwo();
            // One extra pass runs only if phase two left children dirty. Nothing loops after that,
            // so layout always ends.
            if (relayoutIfDirty()) {
                finishLayout();
                onLayoutDone2();
                layoutPhaseTwo();
            }

            // Size is read after the last pass. Selected only if every direct child is selected,
            // and an empty child list counts as selected.
            setSize(currentLength());
            setSelected(allChildrenDone());
            afterLayout();
            getContext().getDiagnostics().record(this);
        }
    }

    private boolean allChildrenDone() {
        for (Element2 ctor : children3) {
            Element2 node = ctor;
            if (!node.isSelected()) {
                return false;
            }
        }
        return true;
    }

    private void clearSize() {
        setSize(0);
        getContext().getDiagnostics().record(this);
    }

    /**
     * Lays out the children, then again if that left them dirty.
     */
    private void relayout() throws Exception {
        layoutPhaseOne();
        relayoutIfDirty();
    }

    /**
     * Runs layoutPhaseOne once for each dirty flag that is set, clearing it first.
     */
    private boolean relayoutIfDirty() throws Exception {
        // The false flag is checked before the true one. The result tells whether any pass ran.
        boolean hasChanged = false;
        if (getChildren().isDirty(false)) {
            getChildren().clearDirty(false);
            layoutPhaseOne();
            hasChanged = true;
        }
        if (getChildren().isDirty(true)) {
            getChildren().clearDirty(true);
            layoutPhaseOne();
            hasChanged = true;
        }
        return hasChanged;
    }

    /**
     * Propagate a layout through our children.
     */
    private void layoutPhaseOne() throws Exception {
        getContext().getDiagnostics().beginPhaseOne(this);

        // Record the previous layout size, so we know all
        // positions we've added here
        int mark = getContext().getLayoutEngine().size();

        getChildren().flushPending();
        // Children are marked dirty before every pass. The truncate below then drops whatever they
        // added to the engine.
        getChildren().markDirty();

        // Do children
        for (Element2 ctor : children3) {
            Element2 node = ctor;
            node.layout();
        }

        // Skip any info we have been putting to layout engine
        getContext().getLayoutEngine().truncate(mark);

        getContext().getDiagnostics().endPhaseOne();
    }

    /**
     * Notifies our children that layout is done.
     */
    private void layoutPhaseTwo() throws Exception {
        getContext().getDiagnostics().beginPhaseTwo(this);

        // Record the previous layout size, so we know all
        // positions we've added here
        int mark = getContext().getLayoutEngine().size();

        getChildren().flushPending();
        getChildren().markDirty();

        // Do children
        for (Element2 node : children3) {
            node.onLayoutDone();
        }

        // Skip any info we have been putting to layout engine
        getContext().getLayoutEngine().truncate(mark);

        getContext().getDiagnostics().endPhaseTwo();
    }

    protected boolean shouldLayout() {
        return true;
    }

    protected void beforeLayout() {
    }

    protected void onLayoutDone2() {
    }

    /** Happens at the end of layout, after the size has been set */
    protected void afterLayout() {
    }

    protected abstract void finishLayout();

    protected abstract void applyResult();

    protected abstract boolean isEmptyRun();

    protected abstract boolean needsRetry();

    protected abstract long currentLength();

    /**
     * Zero until the first layout, then the packed label and value distances.
     */
    public final long getLength() {
        return length;
    }

    /** Our length, set at the start of each layout. */
    private long length = 0;

    /**
     * Contains only direct members.
     */
    private ArrayList<Element2> children3 = new ArrayList<Element2>();

    public final ArrayList<Element2> getChildren4() {
        return children3;
    }

}
