package tika.words;

import java.awt.Color;

/**
 * Base class for a <b>Document</b> or <b>Template</b>.
 * 
 */
public abstract class  DocumentBase<T extends Node> extends CompositeNode<T>
{
	protected DocumentBase()
	{
		// Each instance and each clone gets its own dispatcher, so change handlers are never
		// shared between documents.
		mChangeHandlers = new NodeChangingDispatcher();
	}
	
	/**
	 * Gets the counter of the document changes.
	 * The value increases by one after each modification of the document tree.
	 */
	final int getChangeCount()
	{
		return mChangeCount;
	}
	
	/**
	 * Gets the sentinel node of the document.
	 */
	final Node getSentinelNode()
	{
		return mSentinelNode;
	}
	
	/**
	 * Provides access to information about fonts referenced in the document
	 * that is stored inside the document in the embedded fonts table.
	 */
	public FontInfoCollection getFontInfos()
	{
		return mFontInfos;
	}
	
	/**
	 * Provides access to the collection of styles defined within the document.
	 */
	public StyleCollection getStyles()
	{
		return mStyles;
	}
	
	/**
	 * Provides access to the collection of list definitions in the document.
	 */
	public ListCollection getLists()
	{
		return mLists;
	}
	
	final NodeRegistry2 getStyleCache()
	{
		return mStyleCache;
	}
	
	final CommentCollection2 getShapeCache()
	{
		return mShapeCache;
	}
	
	/**
	 * Provides access to the warning callback that will be notified
	 * for all kinds of warnings that occur during document load or save.
	 */
	public IWarningCallback getWarningCallback()
	{
		return warningCallback;
	}
	
	/**
	 * Provides access to the warning callback that will be notified
	 * for all kinds of warnings that occur during document load or save.
	 */
	public void setWarningCallback(IWarningCallback value)
	{
		warningCallback = value;
	}
	
	/**
	 * Issues a new warning with a specified information.
	 */
	final void emitWarning(int source, int type, String description)
	{
		if (getWarningCallback() != null)
			getWarningCallback().warning(new WarningInfo(source, type, description));
	}
	
	/**
	 * Pre-increment: with the initial counter of 100000, the first ID returned is 100001.
	 */
	final int nextUniqueId()
	{
		return ++mNextUniqueId;
	}
	
	final int allocateUniqueId()
	{
		return nextUniqueId();
	}
	
	/**
	 * The next call to nextUniqueId returns value + 1.
	 */
	final void setUniqueIdCounter(int value)
	{
		mNextUniqueId = value;
	}
	
	/**
	 * Treats max as a span added to min. If min..min+max crosses a 1024 block boundary, the
	 * counter jumps to the next boundary. Example: min 1000, max 100 gives end 1100; the blocks 0
	 * and 1 differ, the counter becomes 1024, and 1025 is returned. Otherwise min is returned and
	 * the counter is not touched.
	 */
	final int ensureUniqueId(int min, int max)
	{
		int start = min;
		int end = start + max;
		if (!isSameBlock(start, end))
		{
			// Go to the next block and get the first possible unique ID.
			setUniqueIdCounter(roundUpToBlock(start));
			start = nextUniqueId();
		}
		return start;
	}
	
	// IDs are grouped in blocks of 1024.
	static boolean isSameBlock(int startId, int endId)
	{
		// Integer division: 1023 and 1024 fall in different blocks, while 0 and 1023 share one.
		return (startId / 1024) == (endId / 1024);
	}
	
	static int roundUpToBlock(int value)
	{
		// Example: 1000 gives 1024, 1024 stays 1024, and 1025 gives 2048.
		return (value / 1024 + (((value % 1024) > 0) ? 1 : 0))*1024;
	}
	
	final int nextRevisionId()
	{
		// Post-increment: the first revision ID returned is 32767.
		return mNextRevisionId++;
	}
	
	final void resetBookmarkIndex()
	{
		mNextBookmarkIndex = 0;
	}
	
	final int nextBookmarkIndex()
	{
		// Post-increment: the first index after a reset is 0.
		return mNextBookmarkIndex++;
	}
	
	final DocumentSettings getThemeHolder()
	{
		return mThemeHolder;
	}
	
	/**
	 * Returns the variable holder for the document.
	 */
	VariableCollection getVariables()
	{
		return mVariables;
	}
	
	final IndexedNodeMap getContentControlHolder()
	{
		return mContentControlHolder;
	}
	
	/**
	 * Gets the background shape for the page.
	 * Returns null if the document does not have the background shape.
	 *
	 * The background of the page can also be set using the simpler
	 * <see cref="Document.PageColor"/>.
	 */
	public Shape getBackgroundShape()
	{
		return mBackgroundShape;
	}
	
	/**
	 * Sets the background shape for the page.
	 * The shape must be a rectangle created from this document and must not have a parent node.
	 */
	public void setBackgroundShape(Shape value)
	{
		// Null skips the checks and clears the background.
		if (value != null)
		{
			if (value.getDocument() != this)
				throw new IllegalArgumentException("The shape was created from a different document.");
			if (value.getParentNode() != null)
				throw new IllegalArgumentException("The shape is a child of another node.");
			// 1 is the rectangle shape type.
			if (value.getShapeType() != 1)
				throw new IllegalArgumentException("Only a rectangle shape can be set as a document background.");
		}
		mBackgroundShape = value;
		// The display flag follows whether a shape is set. setBackgroundShapeInternal does not
		// update it.
		mThemeHolder.viewOptions.setDisplayBackgroundShape(mBackgroundShape != null);
	}
	
	/**
	 * Skips the ownership, parent and shape-type checks, and leaves the display flag unchanged.
	 */
	final void setBackgroundShapeInternal(Shape value)
	{
		mBackgroundShape = value;
	}
	
	final Document cloneAsEmptyDocument() throws Exception
	{
		// Children are not cloned. If the cast yields null, a new Document is created instead.
		Document document = tika.words.internal.CollectionUtil.safeCast(deepClone(false), Document.class);
		if (document == null)
			document = new Document(true);
		document.ensureMinimum();
		document.getRuntimeOptions().setEnabled(false);
		document.getDocumentProperties().setSettings(getDocumentProperties().getSettings());
		return document;
	}
	
	public Color getPageColor()
	{
		if (getBackgroundShape() != null)
			return getBackgroundShape().getFillColor();
		return tika.words.internal.ColorUtil.EMPTY;
	}
	
	public void setPageColor(Color value)
	{
		// An empty color removes the background. Any other color replaces the current shape with a
		// new rectangle rather than recoloring it.
		if (tika.words.internal.ColorUtil.isEmpty(value))
		{
			setBackgroundShape(null);
			return;
		}
		// 1 is the rectangle shape type.
		setBackgroundShape(new Shape(this, 1));
		getBackgroundShape().setFillColor(value);
		// The outline is switched off so only the fill is drawn.
		getBackgroundShape().getStroke().setOn(false);
	}
	
	/**
	 * Gets or sets the resource loading callback.
	 * Provides access to custom resource loader that will be called when an external resource is loaded.
	 */
	public IResourceLoadingCallback getResourceLoadingCallback()
	{
		return mResourceLoadingCallback;
	}
	
	/**
	 * Gets or sets the resource loading callback.
	 * Provides access to custom resource loader that will be called when an external resource is loaded.
	 */
	public void setResourceLoadingCallback(IResourceLoadingCallback value)
	{
		mResourceLoadingCallback = value;
	}
	
	/**
	 * Gets the callback that will be notified of all document tree changes.
	 */
	public INodeChangingCallback getNodeChangingCallback()
	{
		// This is only the dispatcher's fallback callback. Handlers added through
		// addNodeChangingCallback are held separately.
		return mChangeHandlers.getFallbackCallback();
	}
	
	/**
	 * Specifies the callback that will be notified of all document tree changes.
	 */
	public void setNodeChangingCallback(INodeChangingCallback value)
	{
		mChangeHandlers.setFallbackCallback(value);
	}
	
	final PlaceholderBlocks getListLevelCache()
	{
		// Built lazily on first use. A clone resets it to null so it is rebuilt for the clone.
		if (mListLevelCache == null)
			mListLevelCache = new PlaceholderBlocks(this);
		return mListLevelCache;
	}
	
	final UniqueIdGenerator getParagraphFormatCache()
	{
		if (mParagraphFormatCache == null)
			mParagraphFormatCache = new UniqueIdGenerator();
		return mParagraphFormatCache;
	}
	
	@Override
	Node cloneInternal(boolean isCloneChildren, NodeCopyOptions options)
	{
		DocumentBase clone = (DocumentBase)super.cloneInternal(isCloneChildren, options);
		
		// The clone must not share the sentinel or handlers with the source, so fresh ones are
		// created.
		clone.mSentinelNode = new SentinelNode(clone);
		clone.mChangeHandlers = new NodeChangingDispatcher();
		// Cached data is dropped so it is rebuilt against the clone on first use.
		clone.mParagraphFormatCache = null;
		clone.mListLevelCache = null;
		
		// Copy the document-level collections for the clone.
		clone.mFontInfos = mFontInfos.copy();
		// Styles and lists are cloned against the clone so that they refer to the new document.
		clone.mStyles = mStyles.cloneForDocument(clone);
		clone.mLists = mLists.cloneForDocument(clone, options);
		clone.mThemeHolder = mThemeHolder.cloneSettings();
		clone.mVariables = mVariables.copy();
		clone.mContentControlHolder = mContentControlHolder.copy(clone, options);
		
		clone.mStyleCache = mStyleCache.copy();
		clone.mShapeCache = mShapeCache.deepCopy();
		
		// The background shape is imported with its children even when isCloneChildren is false.
		if (mBackgroundShape != null)
			clone.mBackgroundShape = (Shape)clone.importNodeForced(mBackgroundShape, true, options);
		
		// Tag IDs are paired by position, which only holds when the children were cloned in the
		// same order.
		if (isCloneChildren)
			syncStructuredDocumentTagIds(clone);
		
		// The document store is not passed on to the clone.
		if (mDocumentStore != null)
			clone.mDocumentStore = null;
		
		return clone;
	}
	
	/**
	 * Copies the IDs of the structured document tags of this document to the matching tags of the clone.
	 */
	private void syncStructuredDocumentTagIds(DocumentBase clone)
	{
		// 28 is the structured document tag node type.
		NodeCollection sourceTags = getChildNodes(28, true);
		if (sourceTags.getCount() != 0)
		{
			NodeCollection cloneTags = clone.getChildNodes(28, true);
			sourceTags.getCount();
			cloneTags.getCount();
			// The loop is bounded by the clone's tag count. The source is indexed at the same
			// positions.
			for (int i = 0; i < cloneTags.getCount(); i++)
				((StructuredDocumentTag)cloneTags.get(i)).setId(((StructuredDocumentTag)sourceTags.get(i)).getId());
		}
	}
	
	/**
	 * Clones and imports the specified node and optionally its child nodes.
	 * Clones the node so it can be imported into this document.
	 */
	public Node importNode(Node srcNode, boolean isImportChildren)
	{
		return importNodeCore(srcNode, isImportChildren, 0, null);
	}
	
	private Node importNodeForced(Node node, boolean isImportChildren, NodeCopyOptions options)
	{
		return importNodeCore(node, true, 0, options);
	}
	
	/**
	 * Clones and imports the specified node and optionally its child nodes.
	 * Clones the node so it can be imported into this document.
	 */
	public Node importNode(Node srcNode, boolean isImportChildren, int importFormatMode)
	{
		return importNodeCore(srcNode, isImportChildren, importFormatMode, null);
	}
	
	private Node importNodeCore(Node srcNode, boolean isImportChildren, int importFormatMode, NodeCopyOptions options)
	{
		// A new importer is made per call, using the source node's own document. The overloads
		// without a mode pass mode 0.
		NodeImporter importer = new NodeImporter(srcNode.getDocument(), this, importFormatMode);
		return importer.importNodeCore(srcNode, isImportChildren, options);
	}
	
	/**
	 * Must be called before the document structure (the node tree) is changed.
	 */
	final NodeChangingArgs startNodeChanging(Node node, Node newParent, Node refChild, int action)
	{
		// The count rises even when no handlers exist. In that case null is returned, and the
		// notify methods exit before reading it.
		mChangeCount++;
		return !mChangeHandlers.isEmpty() ? new NodeChangingArgs(node, newParent, refChild, action) : null;
	}
	
	final void incrementChangeCount()
	{
		mChangeCount++;
	}
	
	/**
	 * Must be called before the document structure (the node tree) is changed.
	 */
	final void notifyNodeChanging(NodeChangingArgs args)
	{
		try
		{
			// This check runs before getAction, so the null args produced when there are no
			// handlers are never dereferenced.
			if (mChangeHandlers.isEmpty())
				return;
			// Action 0 is an insertion, action 1 a removal.
			switch (args.getAction())
			{
				case 0: mChangeHandlers.nodeInserting(args); break;
				case 1: mChangeHandlers.nodeRemoving(args); break;
				default: throw new IllegalStateException("Unknown node changed action.");
			}
		}
		catch (Exception e)
		{
			// Handler exceptions, including the unknown-action error, reach callers wrapped in a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Must be called after the document structure (the node tree) is changed.
	 */
	final void notifyNodeChanged(NodeChangingArgs args)
	{
		try
		{
			if (mChangeHandlers.isEmpty())
				return;
			// Action 0 is an insertion, action 1 a removal.
			switch (args.getAction())
			{
				case 0: mChangeHandlers.nodeInserted(args); break;
				case 1: mChangeHandlers.nodeRemoved(args); break;
				default: throw new IllegalStateException("Unknown node changed action.");
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Adds a new handler to receive notifications before and after the document structure is changed.
	 */
	final void addNodeChangingCallback(INodeChangingCallback handler)
	{
		mChangeHandlers.addCallback(handler);
	}
	
	/**
	 * Removes the specified handler from a list of those that receive notifications before and after
	 * the document structure is changed.
	 * True if the specified handler has been removed.
	 */
	final boolean removeNodeChangingCallback(INodeChangingCallback handler)
	{
		return mChangeHandlers.removeCallback(handler);
	}
	
	abstract void updateHeadersFooters();
	
	abstract void updateFields2();
	
	abstract FontResolver getDocumentProperties();
	
	abstract boolean hasDrawingShapes();
	
	abstract Theme getThemeData();
	
	@Override
	public DocumentBase getDocument()
	{
		return this;
	}
	
	DocumentStore mDocumentStore;
	
	private Node mSentinelNode = new SentinelNode(this);
	
	/**
	 * Counts the changes to the node tree.
	 */
	private int mChangeCount;
	
	/**
	 * Unique IDs are handed out from 100001 upward.
	 */
	private int mNextUniqueId = 100000;
	
	private int mNextRevisionId = 32767;
	
	private int mNextBookmarkIndex;
	
	private PlaceholderBlocks mListLevelCache;
	
	/**
	 * Stores the collection of fonts referenced from the document.
	 */
	private FontInfoCollection mFontInfos = new FontInfoCollection();
	
	/**
	 * Stores the collection of styles.
	 */
	private StyleCollection mStyles = new StyleCollection(this);
	
	/**
	 * Stores the collection of lists from the document.
	 */
	private ListCollection mLists = new ListCollection(this);
	
	private NodeRegistry2 mStyleCache = new NodeRegistry2();
	
	private CommentCollection2 mShapeCache = new CommentCollection2();
	
	private IWarningCallback warningCallback;
	
	private NodeChangingDispatcher mChangeHandlers;
	private IResourceLoadingCallback mResourceLoadingCallback;
	
	private DocumentSettings mThemeHolder = new DocumentSettings();
	private UniqueIdGenerator mParagraphFormatCache;
	
	private VariableCollection mVariables = new VariableCollection();
	private IndexedNodeMap mContentControlHolder = new IndexedNodeMap();
	private Shape mBackgroundShape;
}
