/*
 * Lays out children through a ColumnLayout that is rebuilt in each finishLayout, after
 * beforeLayout lets the linear direction prepare every child against the current length. The later
 * hooks all read rowBuilder, which stays null until finishLayout has run.
 */
package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.Rect;

final class SimpleLayoutTask extends ContainerLayout
{

    private LayoutOptions2 engine = new LayoutOptions2();
    private ColumnLayout rowBuilder;

    public SimpleLayoutTask(RenderContext2 ctx)
    {
        super(ctx);
    }

    @Override
    public final void findSpecialChildren()
    {
        super.findSpecialChildren();
        getVertexTable().getVertex(30);
    }

    @Override
    public final void onLabelsChanged(AttrMap<String> newLabels)
    {
        engine.load(newLabels);
    }

    @Override
    protected final void beforeLayout()
    {
        for (Element2 item : getChildren4()) {
            engine.getLinDir().prepare(item, getLength(),
                    getContext().getLayoutEngine());
        }
    }

    

    @Override
    protected final void finishLayout()
    {
        rowBuilder = new ColumnLayout(engine, getContext().getLayoutEngine());
        for (Element2 item : getChildren4()) {
            rowBuilder.add(item);
        }
    }

    @Override
    protected final boolean isEmptyRun()
    {
        return rowBuilder.isEmpty();
    }

    

    @Override
    protected final boolean needsRetry()
    {
        // A retry is requested whenever the built column does not fit the current length.
        return !rowBuilder.fitsIn(getLength());
    }

    @Override
    protected final void applyResult()
    {
        // The length is recorded before shrinkTo runs, so the tracker receives the length computed
        // before shrinking, together with the target length.
        getContext().getLengthTracker().record(this, rowBuilder.computeLength(),
                        getLength());
        rowBuilder.shrinkTo(getLength());
        rowBuilder.emit();
    }

    

    @Override
    protected final void onLayoutDone2()
    {
        rowBuilder.layoutItems();
    }

    @Override
    protected final long currentLength()
    {
        return rowBuilder.computeLength();
    }

    @Override
    public final void onSizeChanged(long oldSize)
    {
        // Only the origin is taken from the fallback's resolution of the new measured size against
        // a zero-origin rectangle of the old size.
        setOrigin(engine.getFallback().resolve(getMeasuredSize(), new Rect(0L, oldSize)).getOrigin());
    }

}
