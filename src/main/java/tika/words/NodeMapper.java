package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates wrapper nodes for charts and SDTs and maps the wrapped nodes to their wrappers.
 *
 * The wrappers are kept in a separate document.
 */
final class NodeMapper
{
    /**
     * Retrieves a wrapper for the given node or creates a new one.
     * @param node A wrapped node like Shape (chart) or StructuredDocumentTag (SDT) instance.
     * @return Wrapper for the supplied node, or null if the node is neither.
     */
    final Node getOrCreateWrapper(Node node) throws Exception
    {
        node.isComposite();
        // Charts are tried first. A node gets an SDT wrapper only when it is not a chart shape.
        Node wrapper = createChartWrapper(node);
        return wrapper != null ? wrapper : createSdtWrapper(node);
    }

    private Node createChartWrapper(Node node) throws Exception
    {
        // A shape of this type without a chart gets no wrapper.
        if (node.getNodeType() != 18)
            return null;
        Shape shape = (Shape)node;
        if (!shape.hasChart())
            return null;

        // An existing wrapper is reused, so each node maps to at most one wrapper.
        WrapperNode2 wrapper = CollectionUtil.getValue(getNodeMap(), node);
        if (wrapper == null)
        {
            wrapper = new ChartWrapperNode(getDocument(), shape);
            attachWrapper(wrapper);
        }
        return wrapper;
    }

    private Node createSdtWrapper(Node node) throws Exception
    {
        if (node.getNodeType() != 28)
            return null;
        StructuredDocumentTag sdt = (StructuredDocumentTag)node;

        WrapperNode2 wrapper = CollectionUtil.getValue(getNodeMap(), node);
        if (wrapper == null)
        {
            wrapper = new SdtWrapperNode(getDocument(), sdt);
            attachWrapper(wrapper);
        }
        return wrapper;
    }

    private void attachWrapper(WrapperNode2 wrapper) throws Exception
    {
        // Every caller reaches this after getNodeMap, so the map exists. getNode must already
        // return the wrapped node, because that node is the key.
        getDocument().appendChild(wrapper);
        nodeMap.put(wrapper.getNode(), wrapper);
    }

    final Node cloneNode(Node node, boolean isDeep, NodeRangeCopier copier) throws Exception
    {
        return cloneTree(node, isDeep, true, copier);
    }

    private Node cloneTree(Node source, boolean isDeep, boolean cloneWrapper, NodeRangeCopier copier) throws Exception
    { 
        // Only the node itself is copied. Children are cloned one by one so that the copier
        // records every source and clone pair.
        Node destination = source.deepClone(false);
        if (copier != null)
            copier.updateMapping(source, destination);

        if (isDeep && source.isComposite())
            for (Node child = ((CompositeNode)source).getFirstChild(); child != null; 
                    child = child.getNextSibling())
                ((CompositeNode)destination).appendNode(cloneTree(child, true, cloneWrapper, copier));

        // Wrapper clones pass false so that their own children get no wrappers. Nested charts and
        // SDTs in the source tree still get theirs. This also creates a wrapper for the source if
        // it has none.
        if (cloneWrapper && source.isComposite())
        {
            Node sourceWrapper = getOrCreateWrapper(source);
            if (sourceWrapper != null)
            {
                WrapperNode2 destinationWrapper = (WrapperNode2)cloneTree(sourceWrapper, true, false, copier);
                // Rebinding comes before attaching because the map key is the wrapper's bound
                // node.
                destinationWrapper.setNode(destination);
                attachWrapper(destinationWrapper);
            }
        }
        return destination;
    }

    /**
     * Gets a wrapped node for the specified wrapper node.
     * @param node Wrapper node that needs unwrapping.
     * @return The wrapped node, or null if the node is not a wrapper.
     */
    static Node getWrappedNode(Node node)
    {
        WrapperNode2 wrapper = toWrapper(node);
        return wrapper != null ? wrapper.getNode() : null;
    }

    /**
     * Applies the text of the nearest wrapper ancestor of the node to its wrapped object.
     * @param node A node inside a wrapper.
     */
    static void refreshAncestor(Node node)
    {
        WrapperNode2 wrapper = (WrapperNode2)node.getAncestor(WrapperNode2.class);
        if (wrapper != null)
            wrapper.trimChildren();
    }

    final void updateNode(Node node)
    {
        updateMapping(node, true);
    }

    final void removeNode(Node node)
    {
        updateMapping(node, false);
    }

    private void updateMapping(Node node, boolean hasNode)
    {
        // Without a map no wrapper exists yet, so there is nothing to update.
        if (nodeMap == null)
            return;
        WrapperNode2 wrapper = CollectionUtil.getValue(nodeMap, node);
        if (wrapper != null)
            releaseWrapper(wrapper, hasNode);
    }

    final void removeUnreferenced() throws Exception
    {
        if (documentBuilder == null)
            return;
        Node child = getDocument().getFirstChild();
        while (child != null)
        {
            // The next sibling is read first because releasing removes the wrapper from the
            // document.
            Node next = child.getNextSibling();
            WrapperNode2 wrapper = toWrapper(child);
            if (wrapper != null && !wrapper.getNode().isOutsideDocument())
                releaseWrapper(wrapper, true);
            child = next;
        }
    }

    private void releaseWrapper(WrapperNode2 wrapper, boolean hasNode)
    {
        // Text is written back only when the wrapped node still exists; otherwise it is discarded.
        if (hasNode)
            wrapper.trimChildren();
        wrapper.remove();
        CollectionUtil.removeKey(nodeMap, wrapper.getNode());
    }

    /**
     * Retrieves the chart title of the nearest chart title wrapper containing the node.
     * @param node Wrapper node.
     * @return A chart title instance or null.
     */
    static ChartTitle getTitleOfChart(Node node)
    {
        WrapperNode2 wrapper = findWrapper(node, 1);
        return wrapper != null ? ((ChartTitleNode)wrapper).getTitle() : null;
    }

    /** Retrieves the axis title of the nearest axis title wrapper containing the node.
     * @param node Related wrapper node.
     * @return A related chart axis title instance or null. */
    static ChartTitle getAxisTitle(Node node)
    {
        WrapperNode2 wrapper = findWrapper(node, 3);
        return wrapper != null ? ((ChartTitleNode)wrapper).getTitle() : null;
    }

    /** Retrieves the series of the nearest series wrapper containing the node.
     * @param node Related wrapper node.
     * @return A related chart series instance or null. */
    static ChartSeries getSeries(Node node)
    {
        WrapperNode2 wrapper = findWrapper(node, 2);
        return wrapper != null ? ((ChartSeriesNode)wrapper).getSeries() : null;
    }

    /** Retrieves the chart shape of the nearest chart wrapper containing the node.
     * @param node Related wrapper node.
     * @return Wrapped shape instance or null. */
    static Node getChartNode(Node node)
    {
        return findWrappedNode(node, 0);
    }

    /** Retrieves the SDT of the nearest SDT wrapper containing the node.
     * @param node Related wrapper node.
     * @return Wrapped SDT instance or null. */
    static Node getSdtNode(Node node)
    {
        return findWrappedNode(node, 4);
    }

    /** Checks the type of the SDT whose title wrapper contains the node.
     * @param node Related wrapper node.
     * @return True if that SDT has type 13. */
    static boolean isDateSdt(Node node)
    {
        // Only SDT title wrappers are considered.
        SdtTagNode sdt = (SdtTagNode)findWrapper(node, 5);
        return sdt != null && sdt.getSdt().getSdtType() == 13;
    }


    private static Node findWrappedNode(Node node, int wrapperType)
    {
        WrapperNode2 wrapper = findWrapper(node, wrapperType);
        return wrapper != null ? wrapper.getNode() : null;
    }

    private static WrapperNode2 findWrapper(Node node, int wrapperType)
    {
        // The walk starts at the node itself and moves up; the first wrapper of the kind wins.
        // Kinds: 0 chart, 1 chart title, 2 series, 3 axis title, 4 SDT, 5 SDT title.
        for (; node != null; node = node.getParentNode())
        {
            WrapperNode2 wrapper = toWrapper(node);
            if ((wrapper != null) && wrapper.getKind() == wrapperType)
                return wrapper;
        }
        return null;
    }

    private static WrapperNode2 toWrapper(Node node)
    {
        // WrapperNode2 reports type 37, and the cast check guards against other nodes reporting
        // it. The node must not be null.
        if (node.getNodeType() == 37)
            return CollectionUtil.tryCast(node, WrapperNode2.class);
        return null;
    }

    final DocumentBuilder getDocumentBuilder()
    {
        return this.documentBuilder;
    }

    private Document getDocument() throws Exception
    {
        // The builder is created on first use, so removeUnreferenced does nothing before any
        // wrapper exists.
        if (documentBuilder == null)
            documentBuilder = new DocumentBuilder();
        return documentBuilder.getDocument();
    }

    private Map<Node, WrapperNode2> getNodeMap()
    {
        if (nodeMap == null)
            nodeMap = new HashMap<Node, WrapperNode2>();
        return nodeMap;
    }

    private DocumentBuilder documentBuilder;
    private Map<Node, WrapperNode2> nodeMap;
}
