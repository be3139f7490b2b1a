/*
 * Bundles a shape holder with a TransformStack created fresh for each context and a revision
 * counter that starts at 0.
 */
package tika.words;

final class ShapeContext
{

    /**
     * Set once by the constructor and with no setter, so the holder stays fixed for the life of
     * the context.
     */
    private ContextHolder shape;

    final ContextHolder getShape()
    {
        return this.shape;
    }

    private TransformStack transform;

    final TransformStack getTransform()
    {
        return this.transform;
    }

    /**
     * The span getters call currentTransform every time, so they follow whatever transform the
     * stack holds at that moment rather than a value cached at construction.
     */
    final double getSpanX()
    {
        return this.transform.currentTransform().getSpanX();
    }

    final double getSpanY()
    {
        return this.transform.currentTransform().getSpanY();
    }

    final double getSpanZ()
    {
        return this.transform.currentTransform().getSpanZ();
    }

    private long revision;

    final long getRevision()
    {
        return this.revision;
    }

    final void setRevision(long arg)
    {
        this.revision = arg;
    }

    ShapeContext(ContextHolder shape)
    {
        this.revision = 0L;
        this.shape = shape;
        this.transform = new TransformStack();
    }

}
