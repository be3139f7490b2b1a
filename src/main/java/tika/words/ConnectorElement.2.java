package tika.words;

// An edge style that takes its geometry from a diagram node.

final class ConnectorElement extends EdgeStyle {
    public ConnectorElement(DiagramNode connector) {
        // The connector node supplies the path geometry applied to each shape.
        this.connector = connector;
    }

    @Override
    public final void applyTo(DmlTypedShape shape) {
        // Replaces the shape's geometry with a path built from the node.
        shape.setGeometry(ShapeFormatter.createPathGeometry(this.connector));
    }

    @Override
    public final boolean usesArrows() {
        return false;
    }

    private DiagramNode connector;
}
