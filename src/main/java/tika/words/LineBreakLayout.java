/*
 * Arranges child elements along a flow axis. finishLayout feeds each child's projected measured
 * size into a path builder chosen by the breakpoint parameter, and the later hooks all read that
 * builder, so they rely on finishLayout having run. applyResult rescales the scale vertex and
 * moves children to their unprojected spans. onLayoutDone2 then aligns nodes within their tracks
 * and shifts the layout so its bounds start at zero.
 */
package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

import java.util.Iterator;

final class LineBreakLayout extends ContainerLayout
{

    private LayoutVertex scale;

    public LineBreakLayout(RenderContext2 ctx)
    {
        super(ctx);
    }

    @Override
    public final void findSpecialChildren()
    {
        super.findSpecialChildren();
        scale = getVertexTable().getVertex(30);
        getVertexTable().getVertex(1);
        getVertexTable().getVertex(4);
        getVertexTable().getVertex(15);
    }

    @Override
    public final void onLabelsChanged(AttrMap<String> newLabels)
    {
        params.readAttributes(newLabels);
    }

    @Override
    protected final boolean shouldLayout()
    {
        final long length = getLength();
        // The cast keeps the low 32 bits of the packed length, which are read as the first float,
        // and unpackY reads the other half, so infinity on either axis is detected.
        final boolean anyInfinite = Float.isInfinite(Float.intBitsToFloat((int) length))
                || Float.isInfinite(PackedFloatPair.unpackY(getLength()));

        // Breakpoint mode 1 needs a length that is finite on both axes.
        return isNotLinearMode() || !anyInfinite;
    }

    private boolean isNotLinearMode() {
        return params.getBreakpoint() != 1;
    }

    @Override
    protected final void finishLayout()
    {
        float avgInset = LayoutSupport.getAverageInset(scale);
    
        // The builder receives the container length and each child's size as projected by the flow
        // direction, so it works in flow-axis coordinates.
        breakpoint = createBreakpoint(params.getFlowDirection().project(getLength()), getChildren4().size(),
                                         avgInset);
        for (Element2 child : getChildren4()) {
            LayoutNode layoutNode = new LayoutNode(child, params.getFlowDirection().project(child.getMeasuredSize()));
            breakpoint.addItem(layoutNode);
        }
    }

    @Override
    protected final boolean isEmptyRun()
    {
        return breakpoint.getLayout().computeBounds().isEmpty();
    }

    @Override
    protected final boolean needsRetry()
    {
        return breakpoint.isFinished();
    }

    @Override
    protected final void applyResult()
    {
        setScale(breakpoint.getLayout().getScale());
        placeItems(breakpoint);
    }

    @Override
    protected final void onLayoutDone2()
    {
        applyLayoutOffsets(breakpoint.getLayout());
    }

    @Override
    protected final long currentLength()
    {
        return measureEnd(breakpoint.getLayout());
    }

    private void setScale(float scale)
    {
        // This multiplies rather than assigns: a layout scale of 0.5 with a current distance of 10
        // sets 5, so repeated calls compound.
        getContext().getLayoutEngine().setDistance(scale * this.scale.getDistance(), this.scale);
    }

    private PathBuilder createBreakpoint(long itemSpan, int expectedCells, float avgInset)
    {
        switch (params.getBreakpoint()) {
        case 0:
        {
            // Mode 0 derives its bound from the child count, so 10 children give ceilSqrt(10) = 4.
            return new BoundedPathBuilder(itemSpan, params.getContinueDirection(), params.getOffset(), avgInset, ceilSqrt(expectedCells));
        }
        case 1:
        {
            return new UnboundedPathBuilder(itemSpan, params.getContinueDirection(), params.getOffset(), avgInset);
        }
        case 2:
        {
            return new BoundedPathBuilder(itemSpan, params.getContinueDirection(), params.getOffset(), avgInset, params.getFixedValue());
        }
        default:
            throw new IllegalStateException("Unexpected breakpoint parameter.");
        }
    }

    /**
     * For n of zero or below the loop never runs and 1 is returned. For n = 10 the squares 1, 4
     * and 9 fail and 4 is returned.
     */
    private static int ceilSqrt(int n)
    {
        // brute-force search for the smallest i with i * i >= n
        for (int i = 1; i <= n; ++i) {
            if (n <= i * i) {
                return i;
            }
        }

        return 1;
    }

    private void placeItems(PathBuilder breakpoint)
    {
        for (LayoutNode node : breakpoint.getLayout().getItems()) {
            long nodePoint = params.getFlowDirection().unproject(node.getSpan());
            getContext().getLayoutEngine().moveTo(nodePoint, node.getSource());
        }
    }

    private void applyLayoutOffsets(EditPath nodes)
    {
        Rect aabb = nodes.computeBounds();
        final Rect mainAABB = params.getFlowDirection().mapRect(aabb);
        // Negating the minimum corner of the flow-mapped bounds gives the shift that moves the
        // layout to start at zero, so a minimum of (-3, 2) yields offsets (3, -2).
        final long offsets = PackedFloatPair.pack(-mainAABB.getMinX(), -mainAABB.getMinY());
        NodeAlignment align = params.getFlowDirection().createAlignment(params.getHorzAlign(), params.getVertAlign());
        Iterator iterator = nodes.getTracks().iterator();
        while (iterator.hasNext()) {
            LayoutTrack track = (LayoutTrack) iterator.next();
            for (LayoutNode node : track.getNodes()) {
                // Nodes flagged negative are skipped and keep their current origin.
                if (node.isNegative()) {
                    continue;
                }

                Rect targetInOwnerSpace = new Rect(node.getPos(), node.getSpan());
                Rect aligned = align.align(targetInOwnerSpace, track.getBounds().getExtent());
                Rect mainAxisAligned = params.getFlowDirection().mapRect(aligned);

                Rect appliedOffsets = params.getGrowDirection().applyOffset(mainAxisAligned, mainAABB);
                // The grow-direction result is shifted by both offset halves, again reading the
                // low 32 bits as the first float, and its size is kept unchanged.
                Rect offsetCoord = new Rect(PackedPoint.packFloats(appliedOffsets.getMinX() + Float.intBitsToFloat((int) offsets), appliedOffsets.getMinY() + PackedFloatPair.unpackY(offsets)),
                        appliedOffsets.getSize());

                node.getSource().setOrigin(offsetCoord.getOrigin());
            }
        }
    }

    private long measureEnd(EditPath breakpoint)
    {
        Rect aabb = breakpoint.computeBounds();
        Rect mainAABB = params.getFlowDirection().mapRect(aabb);
        return mainAABB.getSize();
    }

    @Override
    public final void onSizeChanged(long oldSize)
    {
        // The fallback resolves the new measured size against a rectangle at origin zero with the
        // old size, and only the resulting origin is kept.
        setOrigin(params.getFallback().resolve(getMeasuredSize(), new Rect(0L, oldSize)).getOrigin());
    }

    /**
     * Filled from labels in onLabelsChanged; supplies the breakpoint mode, directions, offset,
     * alignment and fallback used across the layout steps.
     */
    private BoxStyle params = new BoxStyle();
    private PathBuilder breakpoint;
}
