package tika.words;

// Represents a box that is part of a list under construction.

final class LayoutItem {
    // Initialises the value of the `node`, `width`, `height`, `scale` and
    // `reversed` properties.

    public LayoutItem(Element2 node, LinearDirection direction) {
        this.node = node;
        // height is the length across the direction and width the length along it. Both come from
        // the node's packed size.
        float height = direction.startOf(this.node.getSize());
        float width = direction.sizeOf(this.node.getSize());
        // Stays 1 until ColumnLayout.shrinkTo sets a common scale.
        this.scale = 1;
        this.width = width;
        // Reversed items keep their slot in the sequence, but layoutItems gives them no origin.
        this.reversed = (width < 0) || (height < 0);
        // Example: a width of -5 stores positiveWidth 0 but width -5.
        this.positiveWidth = (width >= 0) ? width : 0;
        this.height = height;
    }

    // The node that has been added to the list.
    private Element2 node;

    // The width of the node.
    private float width;

    // The width of the node if it is positive or otherwise, zero.
    private float positiveWidth;

    // The height of the node.
    private float height;

    // Indicates whether the node has a negative width or height.
    private boolean reversed;

    // A scale factor identical to that of the whole list.
    private float scale;

    // The position of the node within the list.
    private float position;

    // `node`
    // ``````````````````````````````````````````````````````````````````````

    public final Element2 getNode() {
        return this.node;
    }

    // `width`
    // ``````````````````````````````````````````````````````````````````````

    public final float getWidth() {
        return this.width;
    }

    // `positiveWidth`
    // ``````````````````````````````````````````````````````````````````````

    public final float getPositiveWidth() {
        return this.positiveWidth;
    }

    // `height`
    // ``````````````````````````````````````````````````````````````````````

    public final float getHeight() {
        return this.height;
    }

    // `reversed`
    // ``````````````````````````````````````````````````````````````````````

    public final boolean isReversed() {
        return this.reversed;
    }

    // `scale`
    // ``````````````````````````````````````````````````````````````````````

    public final void setScale(float value) {
        this.scale = value;
    }

    // `position`
    // ``````````````````````````````````````````````````````````````````````

    public final float getPosition() {
        return this.position;
    }

    public final void setPosition(float position) {
        this.position = position;
    }

    // Returns the scaled width of the node.

    public final float getScaledWidth() {
        // Example: width 40 at scale 0.75 gives 30.
        return this.width * this.scale;
    }

    // Returns the scaled positive width of the node.

    public final float getScaledPositiveWidth() {
        return this.positiveWidth * this.scale;
    }

    // Returns the scaled position of the node.

    public final float getScaledPosition() {
        // Positions stay unscaled after shrinkTo, so scaling happens only here.
        return this.position * this.scale;
    }
}
