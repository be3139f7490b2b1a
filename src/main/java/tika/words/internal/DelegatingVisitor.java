/*
 * Adapts an ImageField visitor by forwarding every visit and endVisit call, unchanged, to another
 * ImageField held in a single field. setDelegate must be called before any visit, since each
 * method dereferences the delegate directly and a null one throws NullPointerException. Every
 * override except the Canvas2 pair is final, so those two are the only forwarded calls a subclass
 * can replace.
 */
package tika.words.internal;

public abstract class DelegatingVisitor
    extends ImageField
{
    /**
     * Target of all forwarding; it may be swapped at any time, and later calls go to the new one.
     */
    private ImageField delegate;

    public final void setDelegate(ImageField delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public final void visit(PageContext node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public final void endVisit(PageContext node)
        throws Exception
    {
        delegate.endVisit(node);
    }

    /**
     * Not final, so a subclass can intercept Canvas2 nodes and still reach the delegate through
     * super.
     */
    @Override
    public void visit(Canvas2 node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public void endVisit(Canvas2 node)
        throws Exception
    {
        delegate.endVisit(node);
    }

    @Override
    public final void visit(LayoutNode node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public final void visit(ShapeElement node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public final void visit(ImageSource node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public final void visit(MarkerNode node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public final void visit(TextNode node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public final void visit(WordInfo node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public final void visit(TextFieldModel node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public final void visit(FlaggedEntry node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public final void visit(ListEntry node)
        throws Exception
    {
        delegate.visit(node);
    }

    /**
     * The only forwarded call with a result, which is passed back unchanged.
     */
    @Override
    public final boolean visit(ValueNode node)
        throws Exception
    {
        return delegate.visit(node);
    }

    @Override
    public final void visit(BooleanAttrValue node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public final void endVisit(BooleanAttrValue node)
        throws Exception
    {
        delegate.endVisit(node);
    }

    @Override
    public final void visit(ScopedNode node)
        throws Exception
    {
        delegate.visit(node);
    }

    @Override
    public final void endVisit(ScopedNode node)
        throws Exception
    {
        delegate.endVisit(node);
    }
}
