package com.drarorel.tika.asp.words;

import java.nio.charset.Charset;

/**
 * Represents arbitrary Office Math object such as:
 * <ul>
 *   <li>equation</li>
 *   <li>function</li>
 *   <li>fraction</li>
 *   <li>matrix</li>
 *   <li>etc</li>
 * </ul>
 * <p>
 * OfficeMath object can be either inline with the text OfficeMathDisplayType.Inline or displayed on its own line OfficeMathDisplayType.Display.
 * OfficeMath nodes can be nested inside of an enclosing OfficeMath.
 */

public class OfficeMath extends CompositeNode<Node> implements RevisionTrackable, MarkerNode {
	/**
	 * Initializes a new instance of this type of node.
	 */
	OfficeMath(DocumentBase doc, AbstractMathProperties mathObject, RunAttrCollection runPr) {
		super(doc);
		this.mathObject = mathObject;

		// runPr must not be null. The two-argument constructor supplies a new RunAttrCollection.
		if (runPr == null)
			throw new NullPointerException("runPr");

		this.runPr = runPr;
	}

	/**
	 * Initializes a new instance of this type of node.
	 */
	OfficeMath(DocumentBase doc, AbstractMathProperties mathObject) {
		this(doc, mathObject, new RunAttrCollection());
	}

	/**
	 * Accepts a visitor.
	 * @param visitor The visitor that will visit the node.*/

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception {
		return acceptCore(visitor);
	}

	/**
	 * Creates an OfficeMathRenderer on this OfficeMath node.
	 * @return The OfficeMathRenderer.*/

	public OfficeMathRenderer getMathRenderer() throws Exception {
		return new OfficeMathRenderer(this);
	}

	@Override
	final Node deepCloneWith(boolean isForMove, NodePairListener cloneOptions) {
		OfficeMath node = (OfficeMath) super.deepCloneWith(isForMove, cloneOptions);

		// Replaces the references copied from this node with deep copies, so edits to the clone's
		// formatting or math object do not reach this node.
		node.runPr = (RunAttrCollection) runPr.deepClone();

		node.mathObject = (AbstractMathProperties) mathObject.deepClone();

		return node;
	}

	/** Called when this node is entered in the visitation process. */
	@Override
	final int visitStart(DocumentVisitor visitor) throws Exception {
		return visitor.visitOfficeMathStart(this);
	}

	/** Called when this node is left in the visitation process. */
	@Override
	final int visitEnd(DocumentVisitor visitor) throws Exception {
		return visitor.visitOfficeMathEnd(this);
	}

	/**
	 * Used to check if any node can be a valid child of this node.
	 */
	@Override
	final boolean isValidChild(Node child) {
		// The allowed children depend on the math object, so replacing it through setMathObject
		// changes which children are valid.
		return mathObject.matches(child);
	}

	final OfficeMath getTopMostOfficeMath() {
		// Walks up while the parent is an OfficeMath. A node without an OfficeMath parent returns
		// itself.
		OfficeMath top = this;

		OfficeMath parent;
		while ((parent = com.drarorel.tika.asp.words.internal.NodeUtils.asType(top.getParentNode(),
				OfficeMath.class)) != null) {
			top = parent;
		}

		return top;
	}

	final boolean isFlatCompatible() {
		// Needs at least one "other" node in the subtree, and every such node must have
		// flat-compatible run properties. Nodes of the listed types are not checked.
		return hasOtherObjectType() && allNodesFlatCompatible();
	}

	final boolean isSimplifiable() {
		// Same rule as isFlatCompatible, but checked with runPr.isSimplifiable.
		return hasOtherObjectType() && allNodesSimplifiable();
	}

	/**
	 * Returns true if this node or any of its child nodes have
	 * an "other" object type.
	 */
	private boolean hasOtherObjectType() {
		// This node is of an "other" object type, done searching.
		if (this.isOtherObjectType())
			return true;

		for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only OfficeMath children are searched; any other child, and everything under it, is
			// skipped.
			OfficeMath math = com.drarorel.tika.asp.words.internal.NodeUtils.asType(child, OfficeMath.class);

			if (math != null) {
				if (math.hasOtherObjectType())
					return true;
			}
		}

		// This node does not contain "other" nodes.
		return false;
	}

	/**
	 * Returns true if this node and all of its child nodes can be
	 * flat-converted.
	 */
	private boolean allNodesFlatCompatible() {
		// Check current node.
		if (this.isOtherObjectType()) {
			if (!this.runPr.hasDeleteRevision())
				return false;
		}

		for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
			OfficeMath math = com.drarorel.tika.asp.words.internal.NodeUtils.asType(child, OfficeMath.class);

			if (math != null) {
				if (!math.allNodesFlatCompatible())
					return false;
			}
		}

		return true;
	}

	/**
	 * Returns true if this node and all of its child nodes are
	 * simplifiable.
	 */
	private boolean allNodesSimplifiable() {
		// Check current node.
		if (this.isOtherObjectType()) {
			if (!this.runPr.hasInsertRevision())
				return false;
		}

		for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
			OfficeMath math = com.drarorel.tika.asp.words.internal.NodeUtils.asType(child, OfficeMath.class);

			if (math != null) {
				if (!math.allNodesSimplifiable())
					return false;
			}
		}

		return true;
	}

	/**
	 * Returns true if this node's object type is none of the types listed below.
	 */
	private boolean isOtherObjectType() {
		// Types 1, 0, 8, 24, 25, 12, 11, 14 and 7 are not "other"; every other value is.
		return (getMathObjectType() != 1
				&& getMathObjectType() != 0
				&& getMathObjectType() != 8
				&& getMathObjectType() != 24
				&& getMathObjectType() != 25
				&& getMathObjectType() != 12
				&& getMathObjectType() != 11
				&& getMathObjectType() != 14
				&& getMathObjectType() != 7);
	}

	/**
	 * 35 is this class's own node type (see getNodeType). A detached node has no parent, so it is
	 * not top level and setDisplayType rejects it.
	 */
	final boolean isTopLevel() {
		// OfficeMath is top-level if its parent is not another OfficeMath.
		return (getParentNode() != null && getParentNode().getNodeType() != NodeType.OFFICE_MATH);
	}

	final boolean isProcessed() {
		return isProcessed;
	}

	/**
	 * Sets processed flag.
	 */
	final void setProcessed(boolean value) {
		isProcessed = value;
	}

	final boolean isConverted() {
		return isConverted;
	}

	/**
	 * Sets converted flag.
	 */
	final void setConverted(boolean value) {
		isConverted = value;
	}

	/**
	 * Gets the value of the specified local formatting property
	 * or null if the property is not defined.
	 * <p>
	 * Does not search in the parent styles or owner document's default values if the property is not set locally.
	 * 
	 * @param fontAttr Identifies the property to fetch.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectRunAttr(int fontAttr) {
		// Reads only runPr itself; inherited values come from fetchInheritedRunAttr.
		return runPr.getOwn(fontAttr);
	}

	/**
	 * Gets the value of the specified formatting property, including inherited values.
	 * 
	 * @param fontAttr Identifies the property to fetch.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedRunAttr(int fontAttr) {
		return InlineHelper.fetchInheritedAttr(this, fontAttr);
	}

	/**
	 * Sets the value of the specified formatting property.
	 * 
	 * @param fontAttr Identifies the property to change.
	 * @param attrValue The new value of the property.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setRunAttr(int fontAttr, Object attrValue) {
		runPr.setLocal(fontAttr, attrValue);
	}

	/**
	 * Removes the specified formatting property.
	 * 
	 * @param key Identifies the property to remove.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeRunAttr(int key) {
		runPr.remove(key);
	}

	/**
	 * Clears the run formatting of the node.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearRunAttrs() {
		runPr.clear();
	}

	/**
	 * Returns the type of this node.*/

	@Override
	public int getNodeType() {
		// isTopLevel compares a parent's node type against this value.
		return NodeType.OFFICE_MATH;
	}

	/**
	 * Gets the parent Paragraph of this node.
	 */

	public Paragraph getParentParagraph() {
		return (Paragraph) getAncestor(NodeType.PARAGRAPH);
	}

	final AbstractMathProperties getMathObject() {
		return mathObject;
	}

	final void setMathObject(AbstractMathProperties value) {
		mathObject = value;
	}

	final RunAttrCollection getRunPr() {
		return runPr;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Paragraph getParentParagraph_IInline() {
		return getParentParagraph();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public DocumentBase getDocument_IInline() {
		return super.getDocument();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public RunAttrCollection getExpandedRunPr_IInline(int expandOptions) {
		return InlineHelper.getExpandedRunPr(this, expandOptions);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public RunAttrCollection getRunPr_IInline() {
		return runPr;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setRunPr_IInline(RunAttrCollection value) {
		runPr = value;
	}

	/**
	 * Returns a string that identifies this node by its position in the tree.
	 */
	final String getId() {
		// Builds the type name, a space, then the child index at each level from this node up to
		// the root. Example: a node at index 2 under a parent that sits at index 0 under the root
		// gives "<name> 2.0". A detached node gives only the name and the space.
		StringBuilder sb = new StringBuilder(nodeTypeToString(getNodeType()));
		sb.append(' ');

		Node n = this;
		while ((n != null) && (n.getParentNode() != null)) {
			int index = 0;
			// Counts the siblings before n, so each level costs time linear in its number of
			// siblings.
			for (Node i = n.getParentNode().getFirstChild(); (i != null) && (i != n); i = i.getNextSibling())
				index++;

			com.drarorel.tika.asp.words.internal.NodeUtils.appendFormat(sb, "{0}{1}",
					new Object[] { (n == this) ? "" : ".", index });
			n = n.getParentNode();
		}

		return sb.toString();
	}

	public int getMathObjectType() {
		return mathObject.getMathObjectType();
	}

	/**
	 * The encoding of an equation.
	 */

	final com.drarorel.tika.asp.words.internal.Encodings getEncoding() {
		return encoding;
	}

	/**
	 * The encoding of an equation.
	 */

	public Charset getEquationXmlEncoding() {
		// The encoding field is null until setEncoding or setEquationXmlEncoding runs. Both
		// directions convert through Encodings.
		return com.drarorel.tika.asp.words.internal.Encodings.toCharset(this.encoding);
	}

	/**
	 * The encoding of an equation.
	 */
	final void setEncoding(com.drarorel.tika.asp.words.internal.Encodings value) {
		encoding = value;
	}

	public void setEquationXmlEncoding(Charset value) {
		com.drarorel.tika.asp.words.internal.Encodings e = com.drarorel.tika.asp.words.internal.Encodings.fromCharset(value);
		this.encoding = e;
	}

	/**
	 * Returns a value which specifies OfficeMath object's horizontal alignment setting (justification).
	 */

	public int getJustification() {
		// Inline math always reports 7, whatever the math object stores. Display math reads the
		// value from the math object, which must be a MathPropsRoot for the cast to succeed.
		if (getDisplayType() == OfficeMathDisplayType.INLINE)
			return 7;
		else
			return ((MathPropsRoot) this.mathObject).getJustification();
	}

	/**
	 * Sets a value which specifies OfficeMath object's horizontal alignment setting (justification).
	 * <p>
	 * If OfficeMath object is inline with the text, then the exception is thrown for any value besides
	 * the inline justification value (7).
	 * 
	 * @param value One of the MathJustification values.*/

	public void setJustification(int value) {
		switch (getDisplayType()) {
		case OfficeMathDisplayType.INLINE:
			// For inline math, 7 is the only allowed value and nothing is stored. Display math
			// takes any value except 7.
			if (value != 7) {
				throw new IllegalArgumentException(
						"Justification cannot be set to the Office Math displayed inline with text. Please, use "
								+ "OfficeMath.DisplayType property to change OfficeMathDisplayType.");
			}

			break;

		case OfficeMathDisplayType.DISPLAY:
			if (value == 7) {
				throw new IllegalArgumentException(
						"Inline justification cannot be set to the Office Math displayed on its own line. Please, use "
								+ "OfficeMath.DisplayType property to change OfficeMathDisplayType.");
			}

			((MathPropsRoot) this.mathObject).setJustification(value);

			break;
		}
	}

	/**
	 * Gets the OfficeMath node's position relative to its parent Paragraph object.*/

	public int getDisplayType() {
		// Math object type 1 means display, and every other type is inline. This 1 is unrelated to
		// OfficeMathDisplayType.INLINE, which also equals 1.
		if (this.mathObject.getMathObjectType() == 1)
			return OfficeMathDisplayType.DISPLAY;
		else
			return OfficeMathDisplayType.INLINE;
	}

	/**
	 * Sets the OfficeMath node's position relative to its parent Paragraph object.
	 * <p>
	 * Only a top-level OfficeMath (see isTopLevel) can have its DisplayType changed.*/

	public void setDisplayType(int value) throws Exception {
		// Nested or detached nodes are rejected before any conversion starts.
		if (!isTopLevel()) {
			throw new IllegalArgumentException(
					"DisplayType cannot be changed for the nested Office Math. Please, check the "
							+ "parent node type to make sure it is top level Office Math.");
		}

		switch (value) {
		case OfficeMathDisplayType.DISPLAY:
			// wrapMath and unwrapMath do the restructuring; this method stores nothing itself.
			OfficeMathConverter.wrapMath(this);

			break;
		case OfficeMathDisplayType.INLINE:
			OfficeMathConverter.unwrapMath(this);

			break;
		}
	}

	/**
	 * Gets the insert revision of this node.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public InsertDeleteRevision getInsertRevision() {
		// The setters store revisions in runPr under keys 14 (insert), 12 (delete), 13 (move-from)
		// and 15 (move-to). That means clearRunAttrs and removeRunAttr can remove them too.
		return this.runPr.getInsertRevision();
	}

	/**
	 * Sets the insert revision of this node.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setInsertRevision(InsertDeleteRevision value) {
		this.runPr.setLocal(14, value);
	}

	/**
	 * Gets the delete revision of this node.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public InsertDeleteRevision getDeleteRevision() {
		return this.runPr.getDeleteRevision();
	}

	/**
	 * Sets the delete revision of this node.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setDeleteRevision(InsertDeleteRevision value) {
		this.runPr.setLocal(12, value);
	}

	/**
	 * Gets the move-from revision of this node.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveFromRevision() {
		return this.runPr.getMoveFromRevision();
	}

	/**
	 * Sets the move-from revision of this node.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveFromRevision(MoveRevision value) {
		this.runPr.setLocal(13, value);
	}

	/**
	 * Gets the move-to revision of this node.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveToRevision() {
		return this.runPr.getMoveToRevision();
	}

	/**
	 * Sets the move-to revision of this node.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveToRevision(MoveRevision value) {
		this.runPr.setLocal(15, value);
	}

	/**
	 * Removes the move-from and move-to revisions of this node.*/

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeMoveRevisions() {
		this.runPr.remove(13);
		this.runPr.remove(15);
	}

	private AbstractMathProperties mathObject;
	private RunAttrCollection runPr;
	private com.drarorel.tika.asp.words.internal.Encodings encoding;

	private boolean isProcessed;
	private boolean isConverted;

}
