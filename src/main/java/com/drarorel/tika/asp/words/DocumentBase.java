package com.drarorel.tika.asp.words;

import java.awt.Color;

/**
 * Base class for documents. This class allows to register for notifications of node insertion and removal,
 * and manage fonts, styles and lists.
 */
public abstract class DocumentBase<T extends Node> extends CompositeNode<T> {
    /**
     * Constructs a document.
     */
    protected DocumentBase() {
        // Created here so the isEmpty checks in the notify methods never see null.
        nodeChangingHandlers = new NodeChangingDispatcher();
    }

    @Override
    Node deepCloneWith(boolean isDeep, NodePairListener copyOptions) {
        // The superclass copy shares these fields with the original. The steps below replace every
        // field that must belong to the clone alone.
        final DocumentBase clone = (DocumentBase) super.deepCloneWith(isDeep, copyOptions);

        // The clone gets its own placeholder node.
        clone.sentinelNode = new PlaceholderNode(clone);

        // The clone gets its own dispatcher of node changing callbacks.
        clone.nodeChangingHandlers = new NodeChangingDispatcher();

        // Lazily created objects are recreated on demand.
        clone.layoutCache = null;
        // The resolver is built with its owning document, so a shared one would keep pointing at
        // the original. The getter recreates it when asked.
        clone.layoutContext = null;

        // Clone all document-wide objects.
        clone.fontInfos = fontInfos.copy();
        // Styles and lists take the clone as their owner, so they resolve against the new
        // document.
        clone.styles = styles.cloneForDocument(clone);
        clone.lists = lists.deepCopy(clone, copyOptions);
        clone.displaySettings = displaySettings.deepCopy();
        clone.variables = variables.copy();
        clone.footnoteSeparators = footnoteSeparators.deepCopy(clone, copyOptions);
        clone.revisionOptions = revisionOptions.copy();
        clone.mailMergeSettings = mailMergeSettings.deepCopy();

        // Imported through the clone so the shape belongs to it. importNodeWithContext always
        // copies children.
        if (backgroundShape != null)
            clone.backgroundShape = (Shape) clone.importNodeWithContext(backgroundShape, true, copyOptions);

        // Copy the structured document tag ids to the cloned tags.
        if (isDeep)
            syncStructuredTagIds(clone);

        // The clone does not keep the data source.
        if (dataSource != null)
            clone.dataSource = null;

        return clone;
    }

    /**
     * Pairs tags by position and requires the clone to hold no more tags than the source.
     */
    private void syncStructuredTagIds(DocumentBase cloneDoc) {
        // 28 is the node type of structured document tags.
        NodeCollection sourceSdtCollection = getChildNodes(NodeType.STRUCTURED_DOCUMENT_TAG, true);

        // A source without tags leaves the clone's ids as they are.
        if (sourceSdtCollection.getCount() == 0)
            return;

        NodeCollection cloneSdtCollection = cloneDoc.getChildNodes(NodeType.STRUCTURED_DOCUMENT_TAG, true);

        // The tags are assumed to appear in the same order in both
        // the original and the cloned document.
        for (int idx = 0; idx < cloneSdtCollection.getCount(); idx++) {
            StructuredDocumentTag tagClone = (StructuredDocumentTag) cloneSdtCollection.get(idx);
            StructuredDocumentTag tagOriginal = (StructuredDocumentTag) sourceSdtCollection.get(idx);
            // The cloned tag takes the original's id, so ids match across the two documents.
            tagClone.setId(tagOriginal.getId());
        }
    }

    /**
     * Imports a node from another document to the current document.
     * 
     * The imported node does not become a part of the current document until it is inserted into the document tree.
     * 
     * @param srcNode The node to copy.
     * @param isImportChildren Pass true to perform a deep copy of the node; pass false to perform a shallow copy of the
     *            node. Shallow copy means that the new node will not have any child nodes.
     * @return A node that belongs to this document.
     */
    public Node importNode(Node srcNode, boolean isImportChildren) {
        // Uses import format mode 0 and no copy options.
        return importNodeInternal(srcNode, isImportChildren, 0, null);
    }

    // Always imports the children, whatever isImportChildren says.
    private Node importNodeWithContext(Node srcNode, boolean isImportChildren, NodePairListener copyOptions) {
        return importNodeInternal(srcNode, true, 0, copyOptions);
    }

    /**
     * Imports a node from another document to the current document.
     * 
     * The imported node does not become a part of the current document until it is inserted into the document tree.
     * 
     * @param srcNode The node to copy.
     * @param isImportChildren Pass true to perform a deep copy of the node; pass false to perform a shallow copy of the
     *            node. Shallow copy means that the new node will not have any child nodes.
     * @param importFormatMode Specifies how to merge styles and list formatting for copied nodes.
     * @return A node that belongs to this document.
     */
    public Node importNode(Node srcNode, boolean isImportChildren, int importFormatMode) {
        return importNodeInternal(srcNode, isImportChildren, importFormatMode, null);
    }

    private Node importNodeInternal(Node srcNode, boolean isImportChildren, int importFormatMode,
            NodePairListener copyOptions) {
        // The importer is keyed on the source node's own document, so srcNode must be non-null.
        NodeImporter importer = new NodeImporter(srcNode.getDocument(), this, importFormatMode);
        return importer.importNodeInternal(srcNode, isImportChildren, copyOptions);
    }

    /**
     * Signals the beginning of a node-changing event.
     * 
     * @return NodeChangingArgs, an object describing the node just before the node-changing event,
     *         or null if no callbacks are registered.
     */
    final NodeChangingArgs beginNodeChanging(Node node, Node oldParent, Node newParent, int action) {
        // The count rises on every change, even when no handler is registered.
        mModificationCount++;

        // Args are allocated only when someone listens. A null return tells callers to skip
        // notification.
        if (!nodeChangingHandlers.isEmpty())
            return new NodeChangingArgs(node, oldParent, newParent, action);

        // If nobody is interested in the event, return quickly.
        return null;
    }

    final void touch() {
        mModificationCount++;
    }

    /// <summary>
    /// Notifies nodeChangingHandlers of a node-changing event.
    /// <see cref="beginNodeChanging"/>
    /// </summary>
    final void notifyNodeChanging(NodeChangingArgs e) {
        // Action 0 is insertion and 1 is removal. Any exception, including the unknown-action one,
        // is rethrown wrapped in a RuntimeException.
        try {
            if (nodeChangingHandlers.isEmpty())
                return;

            switch (e.getAction()) {
                case 0: {
                    nodeChangingHandlers.nodeInserting(e);
                    break;
                }
                case 1: {
                    nodeChangingHandlers.nodeRemoving(e);
                    break;
                }
                default:
                    throw new IllegalStateException("Unknown node changed action.");
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Counterpart called after the change, using the same action codes and wrapping.
     */
    final void notifyNodeChanged(NodeChangingArgs e) {
        try {
            if (nodeChangingHandlers.isEmpty())
                return;

            switch (e.getAction()) {
                case 0: {
                    nodeChangingHandlers.nodeInserted(e);
                    break;
                }
                case 1: {
                    nodeChangingHandlers.nodeRemoved(e);
                    break;
                }
                default:
                    throw new IllegalStateException("Unknown node changed action.");
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /// <summary>
    /// Adds a handler to the internal list of node changing callbacks.
    /// </summary>
    final void addNodeChangingCallback(INodeChangingCallback handler) {
        nodeChangingHandlers.addCallback(handler);
    }

    /// <summary>
    /// Removes a specified handler.
    /// </summary>
    final boolean removeNodeChangingCallback(INodeChangingCallback handler) {
        return nodeChangingHandlers.removeCallback(handler);
    }

    abstract void prepareForSave();

    abstract void cleanupAfterSave();

    abstract boolean isSaveReady();

    /**
     * Gets the current document. Returns this object.
     */
    @Override
    public DocumentBase getDocument() {
        return this;
    }

    /**
     * Allows to set a callback which will be called during node insertion and removal.
     */
    public INodeChangingCallback getNodeChangingCallback() {
        // This is the single fallback callback, separate from the ones added through
        // addNodeChangingCallback.
        return nodeChangingHandlers.getFallbackCallback();
    }

    public void setNodeChangingCallback(INodeChangingCallback value) {
        nodeChangingHandlers.setFallbackCallback(value);
    }

    public IResourceLoadingCallback getResourceLoadingCallback() {
        return resourceLoadingCallback;
    }

    public void setResourceLoadingCallback(IResourceLoadingCallback value) {
        resourceLoadingCallback = value;
    }

    // Number of document modifications counted so far.
    final int getModificationCount() {
        return mModificationCount;
    }

    final Node getSentinelNode() {
        return sentinelNode;
    }

    /**
     * A collection of FontInfo objects in the document.
     */
    public FontInfoCollection getFontInfos() {
        return fontInfos;
    }

    /**
     * Provides access to the styles defined in the document.
     */
    public StyleCollection getStyles() {
        return styles;
    }

    /**
     * Provides access to the lists in the document.
     */
    public ListCollection getLists() {
        return lists;
    }

    final BlockRegistry getRevisionOptions() {
        return revisionOptions;
    }

    final ContributorList getPeople() {
        return mailMergeSettings;
    }

    public IWarningCallback getWarningCallback() {
        return warningCallback;
    }

    public void setWarningCallback(IWarningCallback value) {
        warningCallback = value;
    }

    /**
     * Warnings are dropped when no callback is set.
     */
    final void addWarning(int type, int source, String description) {
        if (getWarningCallback() != null)
            getWarningCallback().warning(new WarningInfo(type, source, description));
    }

    /**
     * Pre-increment, so with the initial counter of 100000 the first id is 100001.
     */
    final int nextUniqueId() {
        return ++mUniqueIdCounter;
    }

    final int nextListId() {
        return nextUniqueId();
    }

    /**
     * The next id handed out will be value plus one.
     */
    final void setUniqueIdCounter(int value) {
        mUniqueIdCounter = value;
    }

    // Unique ids are allocated in blocks of this size.
    // 0x400 == 1024
    private static final int UNIQUE_ID_BLOCK_SIZE = 1 << 10;

    /**
     * Returns a start id whose range of the given length lies within a single block of unique ids.
     * 
     * @param startIdTest The proposed start id.
     * @param sliceLength The length of the range.
     * @return The proposed start id if the range fits in its block, otherwise a new id from the next block.
     */
    final int allocateIdInBlock(int startIdTest, int sliceLength) {
        // The end tested is start plus length. With 1020 and 10 the end 1030 lies in the next
        // block, so the counter moves to 1024 and 1025 is returned. 1014 with 10 also moves,
        // because 1024 starts a new block.
        if (!isSameBlock(startIdTest, startIdTest + sliceLength)) {
            // Move the counter to the next block boundary and allocate from there.
            setUniqueIdCounter(roundUpToBlock(startIdTest));
            startIdTest = nextUniqueId();
        }

        return startIdTest;
    }

    // Finds whether both ID can be found within the same block.
    static boolean isSameBlock(int id1, int id2) {
        // Integer division puts ids 0 to 1023 in block 0 and 1024 to 2047 in block 1. This holds
        // for non-negative ids.
        return (id1 / UNIQUE_ID_BLOCK_SIZE == id2 / UNIQUE_ID_BLOCK_SIZE);
    }

    // Rounds to next block boundary after.
    static int roundUpToBlock(int id) {
        // Shifting by 10 multiplies by the block size. 1024 stays 1024, 1025 becomes 2048, and 0
        // stays 0.
        return ((id / UNIQUE_ID_BLOCK_SIZE) + (id % UNIQUE_ID_BLOCK_SIZE > 0 ? 1 : 0)) << 10;
    }

    final int nextSdtId() {
        // Post-increment, so the first structured tag id is 32767.
        return mSdtIdCounter++;
    }

    final void resetRevisionCounter() {
        mRevisionCounter = 0;
    }

    final int nextRevisionId() {
        // Post-increment from 0. resetRevisionCounter makes the next id 0 again.
        return mRevisionCounter++;
    }

    final DocumentSettings getDisplaySettings() {
        return displaySettings;
    }

    /**
     * Provides access to document variables.
     */
    VariableCollection getVariables() {
        return variables;
    }

    final IndexedNodeMap getFootnoteSeparators() {
        return footnoteSeparators;
    }

    /**
     * Gets the document background shape or sets a shape to be used as the document background.
     */
    public Shape getBackgroundShape() {
        return backgroundShape;
    }

    public void setBackgroundShape(Shape value) {
        // Null clears the background without any checks.
        if (value != null) {
            if (value.getDocument() != this)
                throw new IllegalArgumentException("The shape was created from a different document.");
            if (value.getParentNode() != null)
                throw new IllegalArgumentException("The shape is a child of another node.");
            // Only shape type 1 is accepted. setPageColor creates exactly that type.
            if (value.getShapeType() != 1)
                throw new IllegalArgumentException("Only a rectangle shape can be set as a document background.");
        }

        backgroundShape = value;
        // The display flag follows whether a background is present.
        displaySettings.viewOptions.setDisplayBackgroundShape(backgroundShape != null);

    }

    /**
     * Skips the ownership, parent and type checks and leaves the display flag unchanged.
     */
    final void setBackgroundShapeDirect(Shape value)
    {
        backgroundShape = value;
    }


    /**
     * Creates a deep clone of the document.
     */
    final Document deepCloneDocument() throws Exception {
        // Deep clone the document
        Document clone = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(deepClone(false), Document.class);
        // castOrNull gives null when the clone is not a Document, and a fresh Document is used
        // instead.
        if (clone == null)
            clone = new Document(true);

        // Ensure the clone returned satisfies all requirements for a valid document.
        clone.ensureMinimum();

        // The clone's page layout is not rebuilt while it is used.
        clone.getLayoutCollector().setSuppressLayout(true);
        // Copy the font settings of this document.
        clone.getCustomProperties().setFontSettings(this.getCustomProperties().getFontSettings());

        return clone;
    }

    /**
     * Gets or stores the color associated with the document.
     */
    public Color getPageColor()
    {
        if (getBackgroundShape() != null)
            return getBackgroundShape().getFillColor();

        // Without a background shape the empty colour is reported.
        return com.drarorel.tika.asp.words.internal.ColorDefaults.EMPTY;
    }
    public void setPageColor(Color value)
    {
        // An empty colour removes the background instead of storing it.
        if (com.drarorel.tika.asp.words.internal.ColorDefaults.isEmpty(value))
        {
            setBackgroundShape(null);
            return;
        }

        // Each call replaces the background with a new rectangle whose outline is turned off.
        setBackgroundShape(new Shape(this, 1));
        getBackgroundShape().setFillColor(value);
        getBackgroundShape().getStroke().setOn(false);
    }

    final PlaceholderBlockResolver getLayoutContext() {
        // Built on first use. Clones reset this to null so they build their own.
        if (layoutContext == null)
            layoutContext = new PlaceholderBlockResolver(this);
        return layoutContext;
    }

    final UniqueIdAllocator getLayoutCache() {
        if (layoutCache == null)
            layoutCache = new UniqueIdAllocator();
        return layoutCache;
    }

    //Keeps number of document modifications.
    private int mModificationCount;

    private UniqueIdAllocator layoutCache; // created on demand
    private PlaceholderBlockResolver layoutContext; // created on demand

    private NodeChangingDispatcher nodeChangingHandlers;
    AttributeDeduplicator dataSource;

    /**
     * Placeholder node owned by this document.
     */
    private Node sentinelNode = new PlaceholderNode(this);

    /**
     * Unique ids start above 100000, structured tag ids at 32767, and revision ids at 0.
     */
    private int mUniqueIdCounter = 100000;
    private int mSdtIdCounter = 32767;
    private int mRevisionCounter;

    private FontInfoCollection fontInfos = new FontInfoCollection();
    private StyleCollection styles = new StyleCollection(this);
    private ListCollection lists = new ListCollection(this);
    private BlockRegistry revisionOptions = new BlockRegistry();
    private ContributorList mailMergeSettings = new ContributorList();
    private DocumentSettings displaySettings = new DocumentSettings();
    private VariableCollection variables = new VariableCollection();
    private IndexedNodeMap footnoteSeparators = new IndexedNodeMap();
    private Shape backgroundShape; // not null if page background is a shape.
    private IResourceLoadingCallback resourceLoadingCallback;
    private IWarningCallback warningCallback;


    abstract FontResolver getCustomProperties();
    abstract Theme getThemeOrNull();
}
