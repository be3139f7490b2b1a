package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

abstract class ShapeMetrics
{
    /**
     * Types 17 and 18 become shape runs and 35 a math run; any other node type throws. Markup
     * language 1 selects a floating run, any other value an inline one.
     */
    static ShapeMetrics forNode(Node node) throws Exception
    {
        switch (node.getNodeType())
        {
            case NodeType.GROUP_SHAPE:
            case NodeType.SHAPE:
                return ((ShapeBase) node).getMarkupLanguage() == 1 ? new FloatingShapeRun((ShapeBase) node) : new InlineShapeRun((ShapeBase) node);

            case NodeType.OFFICE_MATH:
                return new MathRun((OfficeMath) node);

            default:
                throw new IllegalStateException("Unexpected node type.");
        }
    }

    abstract void setContext(ShapeEntity content);

    abstract double getHeight() throws Exception;

    abstract double getWidth() throws Exception;

    abstract Node getNode();

    abstract boolean isInline() throws Exception;

    abstract boolean isImage();

    boolean isGroup()
    {
        return false;
    }

    abstract boolean hasImage() throws Exception;

    protected static boolean hasImageShape(ShapeBase shape) throws Exception
    {
        if (shape.getNodeType() != NodeType.SHAPE)
            return false;

        return ((Shape) shape).hasImage();
    }

    abstract boolean getHidden();

    abstract String getHRef();

    abstract String getTitle();

    abstract boolean hasChildNodes();

    abstract boolean isWordArt();

    abstract boolean isBehindText();

    abstract boolean hasChart();

    abstract boolean hasSmartArt();

    abstract int getWrapType();

    /**
     * True for a picture whose image is linked to a file (ImageData.isLink) rather than only
     * stored in the document.
     */
    final boolean isLinked() throws Exception
    {
        Node node = getNode();
        if (!(node instanceof Shape))
            return false;
        ImageData data = ((Shape) node).getImageData();
        return data != null && data.isLink();
    }

    /**
     * True for a frame that shows on the page beside the text: not hidden and not inline (wrap
     * type 0).
     */
    final boolean isVisibleFrame()
    {
        return !getHidden() && getWrapType() != 0;
    }

    boolean isAnchored()
    {
        return false;
    }

    /**
     * True for an equation (OfficeMath, node type 35) that sits in the text of its line; a line
     * holding one has visible content even without an image.
     */
    final boolean isInlineMath() throws Exception
    {
        return getNode().getNodeType() == NodeType.OFFICE_MATH && isInline();
    }

    /**
     * The context is cleared even when no layout ran, so layout is computed at most once per
     * context and later calls keep the previous layoutValue.
     */
    protected final void applyLayout() throws Exception
    {
        if (context != null && context.hasStory())
        {
            layoutValue = computeLayout();
            // Repack the size for inline shapes that carry a non-zero angle.
            if (isInlineSized())
                layoutValue = FloatUtil.packFloats(FloatUtil.unpackY(layoutValue), Float.intBitsToFloat((int) layoutValue));
        }

        context = null;
    }

    protected long computeLayout() throws Exception
    {
        ShapeLayoutData l = ShapeRunConverter.createLayout(context);
        // The size travels as one long; applyLayout splits its halves with FloatUtil.
        return l.getBounds().getSize();
    }

    boolean isPositioned()
    {
        return false;
    }

    private boolean isInlineSized()
    {
        ShapeBase shapeBase = NodeUtils.castOrNull(getNode(), ShapeBase.class);

        if (shapeBase == null)
            return false;

        // Only an inline ShapeBase with a rotation other than zero qualifies.
        if (!shapeBase.isInline())
            return false;

        if (com.drarorel.tika.asp.words.NodeUtils.getRotation(getNode()) != 0.0F)
            return true;

        return false;
    }

    protected ShapeEntity context;
    protected long layoutValue = 0;
}
