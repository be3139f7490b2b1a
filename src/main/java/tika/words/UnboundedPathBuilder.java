package tika.words;

final class UnboundedPathBuilder extends PathBuilder {
    public UnboundedPathBuilder(long origin, int direction, int algorithm, float tolerance) {
        super(origin, direction, algorithm, tolerance);
    }

    @Override
    public final void addItem(LayoutNode node) {
        // Tries the last track, then a new track, and otherwise rebuilds at a new scale and
        // repeats. The loop ends only once the node is placed.
        while (true) {
            if (this.getLayout().tryAdd(node))
                return;
            if (this.getLayout().tryAddNew(node))
                return;
            var reach = this.maxReach(node);
            this.getLayout().getScale();
            this.setLayout(this.branchFrom(reach));
        }
    }

    /**
     * Takes the largest candidate scale. maxRatio counts only when positive, since it is 0 with a
     * single track.
     */
    private float maxReach(LayoutNode node) {
        var next = this.getLayout().nextScore(node);
        var last = this.getLayout().lastScore(node);
        var max = this.getLayout().maxRatio();
        var result = Math.max(next, last);
        if (max > 0)
            result = Math.max(result, max);
        return result;
    }

    /**
     * Rebuilds from scratch, replaying every item in its original order. Each item goes on the
     * last track if it fits, otherwise on a new one.
     */
    private EditPath branchFrom(float scale) {
        var result = new EditPath(this.getLayout().getOrigin(), scale,
            this.getLayout().getDirection(), this.getLayout().getAlgorithm(),
            this.getTolerance());
        result.appendSnake();
        for (var node : this.getLayout().getItems()) {
            if (result.tryAdd(node))
                continue;
            result.tryAddNew(node);
        }
        return result;
    }
}
