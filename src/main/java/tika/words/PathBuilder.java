package tika.words;

abstract class PathBuilder {
    protected PathBuilder(long origin, int direction, int algorithm, float tolerance) {
        this.tolerance = tolerance;
        // Starts at scale 1 with one empty track, so lastSnake and tryAdd work on the first
        // addItem.
        this.layout = new EditPath(origin, 1, direction, algorithm, tolerance);
        this.layout.appendSnake();
    }

    // Accessing the list under construction.
    // ``````````````````````````````````````````````````````````````````````

    public final EditPath getLayout() {
        return this.layout;
    }

    protected final void setLayout(EditPath layout) {
        this.layout = layout;
    }

    public final float getTolerance() {
        return this.tolerance;
    }

    // Builder operations.
    // ``````````````````````````````````````````````````````````````````````

    public final boolean isFinished() {
        // True once any rebuild has dropped the layout below its starting scale of 1.
        return (this.layout.getScale() < 1);
    }

    public abstract void addItem(LayoutNode node);

    // Multiplied by the layout's scale to give the split threshold of new
    // tracks.
    private float tolerance = 0;

    // The current state of the layout.
    private EditPath layout;
}
