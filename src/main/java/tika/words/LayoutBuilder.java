/*
 * Turns the chart tree built by LayoutNodeBuilder into a tree of layout objects and then drives
 * the layout passes over it. createLayout picks a layout class from each node's algorithm type and
 * recurses through the children. Along the way it records block nodes in rootNodes, simple nodes
 * in leafNodes, and each initialized layout in nodeMap. buildLayout then resolves every block
 * against its sibling layouts. Finally runPasses walks the chart tree in fixed stages, and those
 * stages only read what createLayout recorded.
 */
package tika.words;

import java.util.ArrayList;
import java.util.HashMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/// Builds and connects layout nodes for a chart.
final class LayoutBuilder
{
    /// Creates new instance of the LayoutBuilder class.
    public LayoutBuilder(RenderContext2 renderer)
    {
        this.context = renderer;
    }

    /**
     * The steps are ordered by data: createLayout fills node.document, nodeMap, rootNodes and
     * leafNodes, which setChildLayouts and runPasses then read. None of these collections is
     * cleared here, so a second call on the same instance keeps the first build's entries too.
     */
    public final Element2 buildLayout()
    {
        // build chart tree
        ChartElement rootNode = LayoutNodeBuilder.build(this.context);

        // create layout nodes
        createLayout(rootNode);

        // report chart tree
        this.context.getDiagnostics().report(rootNode);

        // pass sibling layouts to the block layouts
        setChildLayouts();

        // cache special nodes, bind nodes and solve layout
        runPasses(rootNode);

        return rootNode.document;
    }

    private void setChildLayouts()
    {
        for (ChartElement node : rootNodes)
        {
            // rootNodes only receives nodes from createBlock, whose document initLayout set to a
            // WordLayout, so this cast holds.
            WordLayout d = (WordLayout) node.document;
            d.resolve(collectChildren(node));
        }
    }

    private static ArrayList<Element2> collectChildren(ChartElement node)
    {
        ArrayList<Element2> result = new ArrayList<Element2>();
        // Gathers the layouts of every child of the block's parent, which includes the block
        // itself as well as its siblings.
        for (ChartElement child : node.parent.getChildren(false))
        {
            CollectionUtil.add(result, child.document);
        }
        return result;
    }

    private void runPasses(ChartElement rootNode)
    {
        // Each stage runs over all nodes before the next one starts, so a solver's prepare,
        // binding or solve can rely on the earlier stage having finished everywhere.
        for(ChartElement elem : rootNode.getDescendants(false))
        {
            ChartElement node = (ChartElement) elem;
            node.document.findSpecialChildren();
        }
        rootNode.solver.ensureVertex(61);
        rootNode.solver.ensureVertex(16);

        for(ChartElement elem : rootNode.getDescendants(false))
        {
            ChartElement node = (ChartElement) elem;
            node.solver.prepare();
        }

        // Only simple nodes, recorded by createSimple, get the leaf binding, and it happens before
        // any bindMap call.
        for(ChartElement elem : leafNodes)
        {
            ChartElement node = (ChartElement) elem;
            node.solver.bindLeafMap(nodeMap);
        }

        for(ChartElement elem : rootNode.getDescendants(true))
        {
            ChartElement node = (ChartElement) elem;
            node.solver.bindMap(nodeMap);
        }

        for(ChartElement elem : rootNode.getDescendants(true))
        {
            ChartElement node = (ChartElement) elem;
            node.solver.solveLayout();
        }

        for(ChartElement elem : rootNode.getDescendants(true))
        {
            ChartElement node = (ChartElement) elem;
            node.solver.finish();
        }
    }

    /**
     * One call on the root builds the whole layout tree, because attachChildren calls back here
     * for each child. Types 0, 1, 5, 7, 8 and 9 are built. Types 2, 3, 4 and 6 throw
     * IllegalStateException as unsupported, and any other value throws it as unexpected. A node
     * that never received an algorithm from a table element fails first.
     */
    private Element2 createLayout(ChartElement node)
    {

        if (node.algorithm == null)
            throw new IllegalStateException("Missing node algorithm.");

        int type = node.algorithm.getType();
        switch (type)
        {
            case 0:
                return createSimple(node);

            case 1:
                return createBlock(node);

            case 5:
                return createAlign(node);

            case 7:
                return createSequence(node);

            case 8:
                return createGroup(node);

            case 9:
                return createFlow(node);

            case 2:
            case 3:
            case 4:
            case 6:
                throw new IllegalStateException("Unsupported layout algorithm.");
        }

        throw new IllegalStateException("Unexpected layout algorithm type.");
    }

    private void attachChildren(ContainerLayout d, ChartElement node)
    {
        for (ChartElement child : node.children)
        {
        	Element2 i = createLayout(child);
            CollectionUtil.add(d.getChildren2(), i);
            i.setParent(d);
        }
    }

    /**
     * Group and flow containers skip initLayout, so they are recorded neither on node.document nor
     * in nodeMap; their initialized children still are.
     */
    private Element2 createGroup(ChartElement node)
    {
        RootLayout cy = new RootLayout(this.context);
        attachChildren(cy, node);
        NodeUtils.prepareGroup(node);
        return cy;
    }

    private Element2 createFlow(ChartElement node)
    {
    	ConnectorLayout cx = new ConnectorLayout(this.context);
        attachChildren(cx, node);
        NodeUtils.prepareFlow(node);
        return cx;
    }

    /**
     * The style name initLayout set is replaced after rebuild, using the rebuilt start point and
     * isReady, so a ready block gets the 1D pattern. No child of a block becomes a layout here
     * except a leading flow child.
     */
    private Element2 createBlock(ChartElement node)
    {
        WordLayout d = new WordLayout(this.context);
        initLayout(d, node);
        d.rebuild();

        String layoutType = nodeLabel(d.getStartPoint(), node.element.getLabel(), d.isReady());
        d.setStyleName(layoutType);

        NodeUtils.prepareBlock(node);
        attachSubtrees(node.children, d);
        CollectionUtil.add(rootNodes, node);
        return d;
    }

    private void attachSubtrees(ArrayList<ChartElement> children, WordLayout d)
    {
        if ((children == null) || (children.size() == 0))
            return;

        // only a leading flow child becomes the block's runner
        ChartElement child = children.get(0);
        // The runner goes through initLayout, so the flow child's document and nodeMap entry point
        // at it, yet it reaches the block only through setRunner and setParent, not its children
        // list.
        if (child.algorithm.getType() == 9)
        {
            ChunkRunner subtree = new ChunkRunner(this.context);
            initLayout(subtree, child);
            NodeUtils.prepareFlow(child);
            subtree.setStyleName( d.getStyleName());

            d.setRunner(subtree);
            subtree.setParent(d);
        }
    }

    private Element2 createAlign(ChartElement node)
    {
    	SimpleLayoutTask d = new SimpleLayoutTask(this.context);
        initLayout(d, node);
        // Preparation runs before the children are built here, whereas group and flow containers
        // prepare after attachChildren.
        NodeUtils.prepareAlign(node);

        attachChildren(d, node);
        return d;
    }

    private Element2 createSequence(ChartElement node)
    {
        LineBreakLayout cz = new LineBreakLayout(this.context);
        initLayout(cz, node);
        NodeUtils.prepareSequence(node);

        attachChildren(cz, node);
        return cz;
    }

    private Element2 createSimple(ChartElement node)
    {
        ParagraphLayout d = new ParagraphLayout(this.context);
        initLayout(d, node);
        attachChildren(d, node);
        CollectionUtil.add(leafNodes, node);
        return d;
    }

    /**
     * Shared setup for every kind except group and flow containers. The algorithm is non-null here
     * because each caller dispatched on its type first.
     */
    private void initLayout(Element2 d, ChartElement node)
    {
        d.setStartPoint( node.part);
        d.setEndPoint(node.linkedPart);
        d.setName( node.element.getName());
        d.setStyleName( nodeLabel(node.part, node.element.getLabel(), false));
        d.setLayer( node.footnote);
        // A node without resolved content parts falls back to a one-element list holding its own
        // part.
        d.setPoints( node.contentParts != null ? node.contentParts : singletonList(node.part));
        d.onLabelsChanged( node.algorithm.getAttributes());

        node.document = d;
        nodeMap.put(d, node);
    }


    private static ArrayList<DiagramPart> singletonList(DiagramPart el)
    {
        ArrayList<DiagramPart> listNULL = new ArrayList<DiagramPart>();
        CollectionUtil.add(listNULL, el);
        return listNULL;
    }

    /**
     * A blank label is returned unchanged. Otherwise the part's depth, capped at 4, and the axis
     * fill a pattern chosen by part type: type 1 always gives node1, type 2 uses the level, types
     * 3 and 5 use axis and level, and any other type gives an empty string. For example, a type-3
     * part at depth 6 with preferredSize true formats parChTrans{0}{1} with 1D and 4.
     */
    private String nodeLabel(DiagramPart part, String label, boolean preferredSize)
    {
        if (StringUtil.isBlank(label))
            return label;

        int level = this.context.getTextMetrics().depthOf(part);
        if (level > 4)
            level = 4;

        String axis = preferredSize ? "1D" : "2D";
        int type = part.getType();
        switch (type)
        {
            case 1:
                return "node1";

            case 2:
                return MessageFormatter.format("node{0}", level);

            case 3:
                return MessageFormatter.format("parChTrans{0}{1}", axis, level);

            case 5:
                return MessageFormatter.format("sibTrans{0}{1}", axis, level);

            default:
                return "";
        }
    }

    ////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////

    private HashMap<Element2, ChartElement> nodeMap = new HashMap<Element2, ChartElement> ();

    /**
     * Block nodes in creation order, each later resolved against its sibling layouts.
     */
    private ArrayList<ChartElement> rootNodes = new ArrayList<ChartElement>();
    private ArrayList<ChartElement> leafNodes = new ArrayList<ChartElement>();

    private RenderContext2 context;
}
