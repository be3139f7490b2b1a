/*
 * Walks the style tree as a visitor and builds the matching tree of ChartElement nodes. Each style
 * element becomes a node bound to the current diagram part. Table, paragraph, field, footnote,
 * image and section elements write their data onto the node currently being built. Bookmark
 * elements repeat their children once per resolved part, and run elements pick one branch by a
 * condition, so the tree's shape follows the data. Two cursors, currentNode and currentParent, are
 * saved before each descent and restored after it.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.CollectionUtil;

/// Creates a chart tree for the layout using style tree.
final class LayoutNodeBuilder implements DocumentVisitor2
{
    ////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////

    /// Creates new instance of the LayoutNodeBuilder class.
    private LayoutNodeBuilder(RenderContext2 renderer)
    {
        this.context = renderer;
    }

    ////////////////////////////////////////////////////////////
    // Static methods
    ////////////////////////////////////////////////////////////

    /// Builds a chart tree for the specified chart rendering context.
    public static ChartElement build(RenderContext2 cm)
    {
        LayoutNodeBuilder builder = new LayoutNodeBuilder(cm);

        // get root of the style tree
        ElementNode3 styleTree = cm.getNodeFactory().getRootElement();

        // resolve root part and base box
        builder.currentParent = cm.getTextMetrics().getRootPart();
        // The root part's style, resolved by the root element's name, supplies baseBox, the
        // starting point of every computeBox result.
        DiagramPart style = cm.getTextMetrics().resolveStyle(cm.getTextMetrics().getRootPart().getStyleSource(), styleTree.getName());
        builder.baseBox = boxOf(style);
        builder.visitStyle(styleTree);

        // return result
        return builder.rootNode;
    }

    ////////////////////////////////////////////////////////////
    // Visitor methods
    ////////////////////////////////////////////////////////////

    @Override
    public final void visitStyle(ElementNode3 node)
    {
        // create node
        ChartElement chartNode = new ChartElement();

        DiagramPart part = this.currentParent;

        chartNode.part = part;
        // The node's own style is resolved from the current part's style source under this
        // element's name; its box becomes baseProps.
        chartNode.linkedPart = this.context.getTextMetrics().resolveStyle(part.getStyleSource(), node.getName());
        chartNode.element = node;
        chartNode.baseProps = boxOf(chartNode.linkedPart);

        // append node
        if (this.currentNode == null)
        {
            // Only the first visited node has no currentNode above it, so it becomes the root.
            this.rootNode = chartNode;
        }
        else
        {
            CollectionUtil.add(this.currentNode.children, chartNode);
            chartNode.parent = this.currentNode;
        }

        // save selection
        ChartElement parent = this.currentNode;
        // Children visited now attach to this node, and property elements among them write onto
        // it. Restoring afterwards lets later siblings fill the parent again.
        this.currentNode = chartNode;

        // build child nodes
        for (LayoutItemBase child : node.getChildren())
        {
            child.accept(this);
        }

        // restore selection
        this.currentNode = parent;
    }

    @Override
    public final void visitTable(ElementNode4 ps)
    {
        // This algorithm is what LayoutBuilder.createLayout dispatches on; a node never given one
        // is rejected there.
        this.currentNode.algorithm = ps;
    }

    @Override
    public final void visitRun(ColorScheme fi)
    {
        // check scheme
        for (ElementNode k : fi.getColors())
        {
            // check condition
            int index = this.context.getImageHandler().resolveIndex(
                k.getIndex(), k.getFlags(), k.getTextFormat(),
                this.currentParent, computeBox());
            int comparer = FunctionFactory.parseFunctionType(k.getValue());
            // FunctionFactory turns the colour's value into a comparison kind and tests the level
            // against the index resolved for the current part and box.
            boolean result = FunctionFactory.compare(k.getLevel(), index, comparer);
            if (!result)
                continue;

            // build scheme properties
            visitAll(k.getChildren());
            // Only the first colour whose test passes contributes children, and effects are
            // skipped. Effects are visited only when no colour passes, including an empty colour
            // list.
            return;
        }

        // build scheme effects
        if (fi.getEffects() != null)
        {
            visitAll(fi.getEffects().getChildren());
        }
    }

    private void visitAll(Iterable<LayoutItemBase> nodes)
    {
        // Tolerates a missing child list so run branches without children are simply skipped.
        if (nodes == null)
            return;

        for (LayoutItemBase node : nodes)
        {
            node.accept(this);
        }
    }

    @Override
    public final void visitParagraph(TrackList ps)
    {
        this.currentNode.paragraphs = ps;
    }

    @Override
    public final void visitField(GuideList df)
    {
        this.currentNode.field = df;
    }

    @Override
    public final void visitFootnote(DiagramNode ln)
    {
        this.currentNode.footnote = ln;
    }

    @Override
    public final void visitBookmark(GroupShape2 bk)
    {
        // create moves
        ArrayList<DiagramPart> moves = this.context.getStyleResolver().resolveAll(bk.getTransform(), this.currentParent);

        // build content for each resolved part
        DiagramPart parent = this.currentParent;
        // An empty move list visits the children zero times, so they yield no chart nodes. With
        // two moves, each style child yields two nodes, one per resolved part.
        for (DiagramPart child : moves)
        {
            // set selection
            this.currentParent = child;

            // build content
            for (LayoutItemBase node : bk.getChildren())
            {
                node.accept(this);
            }
        }

        // restore selection
        this.currentParent = parent;
    }

    @Override
    public final void visitImage(ShapeProperties sh)
    {
        this.currentNode.imageProps = sh;
    }

    @Override
    public final void visitSection(ContentBlock2 t)
    {
        // Later used by LayoutBuilder.initLayout as the layout's points instead of the single node
        // part.
        this.currentNode.contentParts = this.context.getStyleResolver().resolveAll(
            t.getContent(), this.currentParent);
    }

    /**
     * Starts from baseBox and overlays imageProps when set. It then copies the result into a copy
     * of the node's baseProps unless baseProps is the very same object as baseBox. Since boxOf
     * returns a new empty box whenever a style lacks geometry properties, such nodes always take
     * that last branch.
     */
    private ShapeProperties computeBox()
    {
        ShapeProperties current = null;

        // start with base box
        current = this.baseBox;

        // apply image properties
        if (this.currentNode.imageProps != null)
        {
            current = current.copy2();
            current.copyFrom(this.currentNode.imageProps);
        }

        // apply node's own properties
        if (this.currentNode.baseProps != this.baseBox)
        {
            ShapeProperties local = this.currentNode.baseProps.copy2();
            local.copyFrom(current);
            current = local;
        }

        // return result
        return current;
    }

    private static ShapeProperties boxOf(DiagramPart style)
    {
        // Each link of the chain may be missing; any gap yields a fresh empty box.
        boolean boxFound = style != null
            && style.getGeometry() != null
            && style.getGeometry().getProperties() != null;

        if (boxFound)
            return style.getGeometry().getProperties();

        // return empty box
        return new ShapeProperties();
    }

    ////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////

	private RenderContext2 context;
	private ChartElement rootNode;
	/**
	 * The node that property elements write to; null only before the first style element is
	 * visited.
	 */
	private ChartElement currentNode;
	/**
	 * Part that new nodes bind to; visitBookmark swaps it per resolved part and restores it.
	 */
	private DiagramPart currentParent;
	private ShapeProperties baseBox;
}
