/*
 * Styles a connector shape as an unfilled line with a fixed raw width. It adds a type 1 arrowhead
 * at whichever ends the constructor's flags select, and usesArrows always reports true.
 */
package tika.words;

// An edge style that draws a thin line with optional arrowheads.

final class ArrowEdgeStyle extends EdgeStyle {
    public ArrowEdgeStyle(ConnectorProps ln) {
        // Both flags are copied as booleans here, so later changes to the props do not reach
        // applyTo.
        this.startArrow = ln.isBegNone();
        this.endArrow = ln.isEndNone();
    }

    @Override
    public final void applyTo(DmlTypedShape shape) {
        shape.setFill(new EmptyShading());
        shape.setLine(new LineFormat());
        shape.getFrameProperties().setWidthRaw(6350.0);
        shape.getFrameProperties().setEndCap(2);
        shape.getFrameProperties().setLineStyleRaw(0);
        if (this.startArrow) {
            shape.getFrameProperties().setStartArrow(new DefaultTextRun());
            shape.getFrameProperties().getStartArrow().setType(1);
        }
        if (this.endArrow) {
            shape.getFrameProperties().setEndArrow(new ValueNode());
            shape.getFrameProperties().getEndArrow().setType(1);
        }
    }

    @Override
    public final boolean usesArrows() {
        return true;
    }

    private boolean startArrow;
    private boolean endArrow;
}
