/*
 * Keeps a side document of wrapper nodes that mirror charts and structured document tags found in
 * the main tree. The map goes from each wrapped real node to its wrapper. resolveNode finds or
 * makes a wrapper on demand and registers it both in the side document and in the map. copyNode
 * copies real subtrees and gives each copy its own rebound wrapper. The static finders walk up
 * from a node to the nearest wrapper of a given kind. The builder and map are made lazily, so a
 * mirror that never saw a chart or tag holds neither.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;
import java.util.Map;

final class NodeMirror {
    final Node resolveNode(Node source) throws Exception
    {
        source.isComposite();
        Node wrapper;
        // Charts are tried first; a node that is neither a chart shape nor a tag yields null.
        if ((wrapper = this.resolveChart(source)) != null) {
            return wrapper;
        }
        return this.resolveStructuredTag(source);
    }
    
    private Node resolveChart(Node source) throws Exception
    {
        if (source.getNodeType() != NodeType.SHAPE) {
            return null;
        }
        final Shape shape = (Shape)source;
        // Shapes without a chart get no wrapper.
        if (!shape.hasChart()) {
            return null;
        }
        ChartNodeBase wrapper;
        // Reuses the cached wrapper so each shape maps to one wrapper only.
        if ((wrapper = com.drarorel.tika.asp.words.internal.NodeUtils.getOrNull(this.getNodeMap(), source)) == null) {
            wrapper = new ChartNode2(this.getOrCreateDocument(), shape);
            this.registerNode(wrapper);
        }
        return wrapper;
    }
    
    private Node resolveStructuredTag(Node source) throws Exception
    {
        if (source.getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG) {
            return null;
        }
        final StructuredDocumentTag sdtNode = (StructuredDocumentTag)source;
        ChartNodeBase wrapper;
        if ((wrapper = com.drarorel.tika.asp.words.internal.NodeUtils.getOrNull(this.getNodeMap(), source)) == null) {
            wrapper = new SdtWrapperNode(this.getOrCreateDocument(), sdtNode);
            this.registerNode(wrapper);
        }
        return wrapper;
    }
    
    private void registerNode(ChartNodeBase wrapper) throws Exception
    {
        this.getOrCreateDocument().appendChild(wrapper);
        // The key is taken after the wrapper is bound, so for a copy it is the new node, not the
        // source.
        this.nodeMap.put(wrapper.getWrappedNode(), wrapper);
    }
    
    final Node copyNode(Node source, boolean deep, NodeRangeCopier copier) throws Exception
    {
        return this.copyNodeRecursive(source, deep, true, copier);
    }
    
    private Node copyNodeRecursive(Node source, boolean deep, boolean resolveWrappers, NodeRangeCopier copier) throws Exception
    {
        // Shallow clone here; children are copied one by one below so that each can get its own
        // wrapper.
        final Node destination = source.deepClone(false);
        if (copier != null) {
            copier.mapNode(source, destination);
        }
        if (deep && source.isComposite()) {
            final CompositeNode destinationComposite = (CompositeNode)destination;
            for (Node child = ((CompositeNode)source).getFirstChild(); child != null; child = child.getNextSibling()) {
                // Child copies always recurse deeply and keep the caller's resolveWrappers flag.
                destinationComposite.appendNode(this.copyNodeRecursive(child, true, resolveWrappers, copier));
            }
        }
        Node wrapper;
        // resolveNode may create and register a wrapper for the source as a side effect. Only
        // composite sources are tried.
        if (resolveWrappers && source.isComposite() && (wrapper = this.resolveNode(source)) != null) {
            // Copied with resolveWrappers false so the wrapper's own text nodes are not mirrored
            // again.
            final ChartNodeBase wrapperCopy = (ChartNodeBase)this.copyNodeRecursive(wrapper, true, false, copier);
            // Must come before registerNode, which keys the map by the wrapped node. For a chart
            // this also resyncs the copied children to the new chart.
            wrapperCopy.setWrappedNode(destination);
            this.registerNode(wrapperCopy);
        }
        return destination;
    }
    
    static Node getWrappedNodeOf(Node node)
    {
        final ChartNodeBase wrapper = toWrapper(node);
        return (wrapper != null) ? wrapper.getWrappedNode() : null;
    }
    
    static void stripAncestorText(Node node)
    {
        // Takes the nearest ChartNodeBase ancestor found by getAncestor and trims one character
        // from each of its text leaves.
        final ChartNodeBase wrapper = (ChartNodeBase)node.getAncestor(ChartNodeBase.class);
        if (wrapper != null) {
            wrapper.stripTrailingCharacter();
        }
    }
    
    final void removeNodeAndUpdate(Node node)
    {
        // Strips the trailing character before removal, unlike removeNodeSilently.
        this.removeRegistered(node, true);
    }
    
    final void removeNodeSilently(Node node)
    {
        this.removeRegistered(node, false);
    }
    
    private void removeRegistered(Node node, boolean update)
    {
        // A null map means nothing was ever registered.
        if (this.nodeMap == null) {
            return;
        }
        ChartNodeBase wrapper;
        if ((wrapper = com.drarorel.tika.asp.words.internal.NodeUtils.getOrNull(this.nodeMap, node)) != null) {
            this.detachWrapper(wrapper, update);
        }
    }
    
    final void pruneOrphans() throws Exception
    {
        // Without a builder no wrapper was ever made, so there is nothing to scan.
        if (this.builder == null) {
            return;
        }
        Node child;
        for (Node current = this.getOrCreateDocument().getFirstChild(); current != null; current = child) {
            // The next sibling is saved first because detachWrapper unlinks current from the
            // document.
            child = current.getNextSibling();
            ChartNodeBase wrapper;
            if ((wrapper = toWrapper(current)) == null) {
                continue;
            }
            if (wrapper.getWrappedNode().isOrphaned()) {
                continue;
            }
            this.detachWrapper(wrapper, true);
        }
    }
    
    private void detachWrapper(ChartNodeBase wrapper, boolean stripTrailingNewline)
    {
        if (stripTrailingNewline) {
            // Runs before remove, while the wrapper still has its children and parent.
            wrapper.stripTrailingCharacter();
        }
        wrapper.remove();
        // Keyed by the wrapped node, so after a rebind the current target is the key removed.
        com.drarorel.tika.asp.words.internal.NodeUtils.removeKey(this.nodeMap, wrapper.getWrappedNode());
    }
    
    static ChartTitle findChartTitle(Node node)
    {
        // Kind 1 is a chart title; axis titles report 3 and so are not found here.
        final ChartNodeBase wrapper = findWrapperOfKind(node, 1);
        return (wrapper != null) ? ((ChartTitleNode)wrapper).getTitle() : null;
    }
    
    static ChartTitle findAxisTitle(Node node)
    {
        final ChartNodeBase wrapper = findWrapperOfKind(node, 3);
        return (wrapper != null) ? ((ChartTitleNode)wrapper).getTitle() : null;
    }
    
    static ChartSeries findChartSeries(Node node)
    {
        final ChartNodeBase wrapper = findWrapperOfKind(node, 2);
        return (wrapper != null) ? ((ChartSeriesNode)wrapper).getSeries() : null;
    }
    
    static Node findChartNode(Node node)
    {
        return findWrappedNode(node, 0);
    }
    
    /**
     * True when the node or one of its ancestors is the wrapper of a chart (kind 0).
     */
    static boolean isInChart(Node node)
    {
        return findWrapperOfKind(node, 0) != null;
    }
    
    static Node findSdtNode(Node node)
    {
        return findWrappedNode(node, 4);
    }
    
    static boolean isDropDownTitleSdt(Node node)
    {
        final SdtTitleNode title = (SdtTitleNode)findWrapperOfKind(node, 5);
        // Finds the nearest title wrapper (kind 5), reaches its tag through the parent wrapper and
        // tests the tag's type.
        return title != null && ((title.getSdtNode().getSdtType() == SdtType.CHECKBOX) ? true : false);
    }
    
    private static Node findWrappedNode(Node node, int nodeKind)
    {
        final ChartNodeBase wrapper = findWrapperOfKind(node, nodeKind);
        return (wrapper != null) ? wrapper.getWrappedNode() : null;
    }
    
    private static ChartNodeBase findWrapperOfKind(Node node, int nodeKind)
    {
        // Starts at the node itself, so a wrapper of the wanted kind matches directly. The climb
        // goes up to the root, returning the first match or null.
        for (Node current = node; current != null; current = current.getParentNode()) {
            ChartNodeBase wrapper;
            if ((wrapper = toWrapper(current)) != null && wrapper.getNodeKind() == nodeKind) {
                return wrapper;
            }
        }
        return null;
    }
    
    private static ChartNodeBase toWrapper(Node node)
    {
        // The type check first lets ordinary nodes return null without a cast attempt.
        if (node.getNodeType() != NodeType.SYSTEM) {
            return null;
        }
        return com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(node, ChartNodeBase.class);
    }
    
    final DocumentBuilder getBuilder()
    {
        return this.builder;
    }
    
    private Document getOrCreateDocument() throws Exception
    {
        if (this.builder == null) {
            // Created on first need; getBuilder returns null until then.
            this.builder = new DocumentBuilder();
        }
        return this.builder.getDocument();
    }
    
    private Map<Node, ChartNodeBase> getNodeMap()
    {
        if (this.nodeMap == null) {
            this.nodeMap = new HashMap<Node, ChartNodeBase>();
        }
        return this.nodeMap;
    }
    
    private DocumentBuilder builder;
    private Map<Node, ChartNodeBase> nodeMap;
}
