package com.drarorel.tika.asp.words;

/**
 * Represents a smart tag around content of the document.
 */
public class SmartTag extends com.drarorel.tika.asp.words.CompositeNode<Node> implements com.drarorel.tika.asp.words.LevelProvider {
    /**
     * Initializes a new instance of this class.
     */
    public SmartTag(com.drarorel.tika.asp.words.DocumentBase doc) {
        super(doc);
    }

    /**
     * Returns SmartTag.
     */
    @Override
    public int getNodeType() {
        return NodeType.SMART_TAG;
    }

    /**
     * Swaps the contents of this instance with SmartTag node.
     */
    final void swapContents(com.drarorel.tika.asp.words.SmartTag smartTag) {
        // Swaps only element, uri and properties; child nodes stay with their own tags.
        String temp = element;
        element = smartTag.element;
        smartTag.element = temp;

        temp = uri;
        uri = smartTag.uri;
        smartTag.uri = temp;

        com.drarorel.tika.asp.words.CustomXmlPropertyCollection tempProperties = properties;
        properties = smartTag.properties;
        smartTag.properties = tempProperties;
    }

    /**
     * Returns deep clone of this node.
     */
    @Override
    final Node deepCloneWith(boolean includeChildren, com.drarorel.tika.asp.words.NodePairListener pairListener) {
        com.drarorel.tika.asp.words.SmartTag clone = (com.drarorel.tika.asp.words.SmartTag) super.deepCloneWith(includeChildren, pairListener);
        // Properties are cloned separately so the clone and the original never share one
        // collection. Element and uri are immutable strings and can be shared.
        clone.properties = properties.deepClone();
        return clone;
    }

    /**
     * Accepts a visitor.
     *
     * <p>Calls {@link DocumentVisitor#visitSmartTagStart(SmartTag)},
     * then calls {@link Node#accept(DocumentVisitor)} on all the children of this node,
     * and then calls {@link DocumentVisitor#visitSmartTagEnd(SmartTag)}.</p>
     *
     */
    @Override
    public boolean accept(com.drarorel.tika.asp.words.DocumentVisitor visitor) throws Exception {
        return acceptCore(visitor);
    }

    /// <summary>
    /// Accepts a visitor. Implements standard handling of Visitor pattern that is common
    /// for all composite nodes.
    /// </summary>
    @Override
    final int visitStart(com.drarorel.tika.asp.words.DocumentVisitor visitor) throws Exception {
        return visitor.visitSmartTagStart(this);
    }

    /// <summary>
    /// Accepts a visitor. Implements standard handling of Visitor pattern that is common
    /// for all composite nodes.
    /// </summary>
    @Override
    final int visitEnd(com.drarorel.tika.asp.words.DocumentVisitor visitor) throws Exception {
        return visitor.visitSmartTagEnd(this);
    }

    /// <summary>
    /// Returns true if the specified node is allowed to be a child of this node.
    /// </summary>
    @Override
    final boolean isValidChild(Node node) {
        return com.drarorel.tika.asp.words.NodeUtils.isAtExactStart(node);
    }

    /**
     * Gets or sets the name of the smart tag as per w:smartTagPr/w:element parameter.
     */
    public String getElement() {
        return element;
    }

    /**
     * Setter for element
     */
    public void setElement(String element) {
        // The value goes through ensureNotNull before assignment, so element keeps its old value
        // if the check rejects it.
        com.drarorel.tika.asp.words.internal.NodeUtils.ensureNotNull((Object) element, "Element");
        this.element = element;
    }

    /**
     * Starts as an empty string rather than null.
     */
    private String element = "";

    /**
     * Gets the URI w:smartTagPr/w:uri parameter.
     */
    public String getUri() {
        return uri;
    }

    /**
     * Setter for uri
     */
    public void setUri(String uri) {
        com.drarorel.tika.asp.words.internal.NodeUtils.ensureNotNull((Object) uri, "Uri");
        this.uri = uri;
    }

    private String uri = "";

    /**
     * Collection of smart tag properties.
     */
    public com.drarorel.tika.asp.words.CustomXmlPropertyCollection getProperties() {
        // Returns the live collection, so changes apply to this tag.
        return properties;
    }

    private com.drarorel.tika.asp.words.CustomXmlPropertyCollection properties = new com.drarorel.tika.asp.words.CustomXmlPropertyCollection();

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getLevel_IMarkupNode() {
        // Returns a constant level regardless of where the tag sits.
        return 1;
    }
}
