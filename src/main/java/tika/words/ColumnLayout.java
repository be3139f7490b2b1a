package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

// Implements one-dimensional linear layout.

final class ColumnLayout {
    public ColumnLayout(LayoutOptions2 config, KeyframeList sink) {
        this.config = config;
        this.sink = sink;
    }

    // Adds a node while measuring it and updating layout metrics.

    public final void add(Element2 node) {
        // Each item starts at the cursor. The cursor advances by the raw width, so a negative
        // width moves later items back. Example: widths 10, -4, 6 give positions 0, 10, 6.
        var item = new LayoutItem(node, this.config.getLinDir());
        item.setPosition(this.cursor);
        this.cursor += item.getWidth();
        // Only non-negative widths widen the extent or mark the list non-empty.
        if (item.getWidth() >= 0) {
            this.minPos = Math.min(this.minPos, item.getPosition());
            this.maxPos = Math.max(this.maxPos, item.getPosition() + item.getPositiveWidth());
            this.empty = false;
        }
        CollectionUtil.add(this.items, item);
    }

    // Ensures that all items have a position of zero or greater.

    private void shiftToZero() {
        // Example: minPos -3 and maxPos 7 become 0 and 10, with every position shifted by +3.
        for (var item : this.items) {
            item.setPosition(item.getPosition() - this.minPos);
        }
        this.maxPos -= this.minPos;
        this.minPos = 0;
    }

    // Retrospectively scales the list if it does not fit into the given space.

    public final void shrinkTo(long size) {
        // Shifts first so minPos is 0 and the scaled extent starts at the origin. Example: extent
        // 200 in 150 gives scale 0.75 and maxPos 150. When the extent already fits, scales are
        // left unchanged.
        this.shiftToZero();
        var currentLen = this.maxPos - this.minPos;
        var availableLen = this.config.getLinDir().sizeOf(size);
        if (currentLen <= availableLen)
            return;
        var scale = availableLen / currentLen;
        for (var item : this.items) {
            item.setScale(scale);
        }
        this.minPos *= scale;
        this.maxPos *= scale;
    }

    // Passes the scaled width of each item in the list to the sink.

    public final void emit() {
        for (var item : this.items) {
            // Uses the float overload, so only the position along the direction is sent.
            this.config.getLinDir().place(item.getNode(), item.getScaledWidth(), this.sink);
        }
    }

    // Returns the size that fits the extent of the list and its tallest item.

    public final long computeLength() {
        var horzLen = this.maxPos - this.minPos;
        var vertLen = 0f;
        for (var item : this.items) {
            vertLen = Math.max(vertLen, item.getHeight());
        }
        // The direction decides which packed component gets the extent and which gets the tallest
        // height.
        return this.config.getLinDir().packSpan(horzLen, vertLen);
    }

    // Calculates and sets the origin of each item that is not reversed.

    public final void layoutItems() {
        // Computed before the shift, which is safe because only the difference maxPos - minPos is
        // used.
        var availableSize = this.computeLength();
        this.shiftToZero();
        for (var item : this.items) {
            // Reversed items get no origin.
            if (!item.isReversed()) {
                var secondOffset = this.config.getLinDir().alignOffset(item.getHeight(),
                    availableSize, this.config.getHorzAlign(), this.config.getVertAlign());
                item.getNode().setOrigin(this.config.getLinDir().packPos(
                    item.getScaledPosition(), item.getScaledPositiveWidth(), secondOffset,
                    availableSize));
            }
        }
    }

    // Returns `true` if the extent of the list fits in the given size.

    public final boolean fitsIn(long size) {
        // Compares the extent after any shrinkTo scaling.
        return ((this.maxPos - this.minPos) <= this.config.getLinDir().sizeOf(size));
    }

    // `empty`
    // ``````````````````````````````````````````````````````````````````````

    public final boolean isEmpty() {
        return this.empty;
    }

    // The extent of the list.
    private float minPos = Float.POSITIVE_INFINITY;
    /**
     * The infinite starts let the first counted item set both bounds.
     */
    private float maxPos = Float.NEGATIVE_INFINITY;
    private boolean empty = true;
    private LayoutOptions2 config;
    private KeyframeList sink;
    private float cursor;
    private ArrayList<LayoutItem> items = new ArrayList<>();
}
