/*
 * Every callback is an empty method. The factory methods return a new DefaultProvider each time,
 * createNodeB returns null and isActive reports false, so callers that check isActive can skip
 * this listener.
 */
package tika.words;

/** INTERNAL. Listener implementation that discards all events. */
final class NoOpListener2 implements ContentRegistry
{
    @Override
    public final void onTick(long ticks, RenderStateStack stack)
    {
    }

    @Override
    public final void onAddStart(ParagraphLayout3 line)
    {
    }

    @Override
    public final void onAddEnd(ParagraphLayout3 line)
    {
    }

    @Override
    public final void onRemoveStart(FrameNode line)
    {
    }
    @Override
    public final void onRemoveEnd(FrameNode line)
    {
    }

    @Override
    public final NodeListHolder onBeginA(ShapeRun run)
    {
        // A new DefaultProvider is returned on each call, and each of its node lists is a new
        // ValueNode(0). onBeginB and createNodeA behave the same way.
        return new DefaultProvider();
    }

    @Override
    public final NodeListHolder onBeginB(TextRun5 run)
    {
        return new DefaultProvider();
    }

    @Override
    public final void onEnterStart(FieldRun run)
    {
    }
    @Override
    public final void onEnterEnd(FieldRun run)
    {
    }

    @Override
    public final void onChangeStart(GroupWrapper region)
    {
    }
    @Override
    public final void onChangeEnd(GroupWrapper region)
    {
    }

    @Override
    public final void onSelectStart(TableCell3 region)
    {
    }
    @Override
    public final void onSelectEnd(TableCell3 region)
    {
    }

    @Override
    public final void onHighlight(ShapeLayout5 contour)
    {
    }

    @Override
    public final void onFlushA()
    {
    }

    @Override
    public final void onSpan(tika.words.internal.ImageField image)
    {
    }

    @Override
    public final void onFlushB()
    {
    }

    @Override
    public final NodeListHolder createNodeA()
    {
        return new DefaultProvider();
    }

    @Override
    public final tika.words.internal.Sink createNodeB()
    {
        // Unlike the other factories, this one returns no object, so callers must accept null
        // here.
        return null;
    }

    @Override
    public final boolean isActive()
    {
        // Returning false marks the listener as one that records nothing.
        return false;
    }
}
