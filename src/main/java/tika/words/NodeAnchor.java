package tika.words;

// Base class for node-specific geometry and anchor calculators.

abstract class NodeAnchor {
    // Overriden by subclasses to select the shape for a node.

    public abstract ShapeTransform getShape(long packed);

    // Overriden by subclasses to supply an anchor for a shape.

    public abstract ShapeBounds getAnchor(long size);
}
