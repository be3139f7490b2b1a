package tika.words;

// Contains formatting parameters for a connector.

abstract class EdgeStyle {
    // Creates a new instance of the style that corresponds to the layout ID
    // provided.

    public static EdgeStyle create(ConnectorProps ln, DiagramNode node) {
        // Any layout ID other than "conn", including null, takes its geometry from the node.
        // "conn" gets arrows only when ln uses them.
        if (!"conn".equals(node.getLayoutId()))
            return new ConnectorElement(node);
        if (ln.usesArrows())
            return new ArrowEdgeStyle(ln);
        return new NoOpEdgeStyle();
    }

    // Overriden by subclasses to configure a shape according to a specific
    // type of connector.

    public abstract void applyTo(DmlTypedShape shape);

    // Overriden by subclasses to indicate whether or not an arrow style is
    // being used.

    public abstract boolean usesArrows();
}
