package tika.words;

import java.nio.charset.Charset;
import tika.words.internal.CollectionUtil;
import tika.words.internal.TextEncoding;

/**
 * A node that holds an Office Math object together with its run properties.
 */
public class OfficeMath extends CompositeNode<Node> implements RevisionTrackable, MarkerNode
{
    /**
     * Creates new office math.
     * 
     * @param doc
     *            The owner document
     * @param obj
     *            The mathObject
     * @param runPr
     *            The run property collection
     */
    OfficeMath(DocumentBase doc, MathObjectBase obj, PropertyCollection2 runPr)
    {
        // The base constructor runs first. runPr is null-checked, but obj is stored as given.
        super(doc);
        
        mathObject = obj;
        
		if (runPr == null) throw new NullPointerException("runPr");
        this.runPr = runPr;
    }

    /**
     * Create new office math.
     * 
     * @param doc
     *            The owner document
     * @param obj
     *            The mathObject
     */
    OfficeMath(DocumentBase doc, MathObjectBase obj)
    {
        // Each instance gets a new run property collection of its own.
        this(doc, obj, new PropertyCollection2());
    }

    /**
     * Accepts a visitor.
     * 
     * Enumerates over this object and its descendants.
     * 
     * @param visitor
     *            The visitor that will visit the nodes.
     * @return True if all nodes have been visited; false is visiting has ended prematurely.
     * @throws Exception 
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception
    {
        return acceptCore(visitor);
    }

    /**
     * Creates a renderer for this Office Math object.
     * 
     * @return new Office Math renderer instance
     * @throws Exception 
     */
    public OfficeMathRenderer getMathRenderer() throws Exception 
    {
        return new OfficeMathRenderer(this);
    }

    /**
     * Creates a deep clone of the current Office Math.
     * 
     * @param isCloneChildren
     *            Whether children of the node should be cloned recursively
     * @param nodeCopyOptions
     *            Node copy options.
     * @return Office Math that was created.
     */
    @Override
    final Node cloneInternal(boolean isCloneChildren, NodeCopyOptions nodeCopyOptions)
    {
        // runPr and mathObject are replaced with deep clones after the base clone, so the copy
        // shares neither with this node.
        OfficeMath cloneOfficeMath = (OfficeMath)super.cloneInternal(isCloneChildren, nodeCopyOptions);

        // Creates clone run property collection.
        cloneOfficeMath.runPr = (PropertyCollection2)(runPr.deepClone());
        cloneOfficeMath.setMathObject((MathObjectBase)mathObject.deepClone());

        return cloneOfficeMath;
    }

    /**
     * Gets the start visitor value.
     */
    @Override
    final int getVisitorPreAction(DocumentVisitor visitor) throws Exception 
    {
        return visitor.visitOfficeMathStart(this);
    }

    /**
     * Gets the end visitor value.
     */
    @Override
    final int getVisitorPostAction(DocumentVisitor visitor) throws Exception
    {
        return visitor.visitOfficeMathEnd(this);
    }

    /**
     * Can the supplied node be added as a child of this node.
     */
    @Override
    final boolean canContain(Node newChild)
    {
        // The allowed children depend on the wrapped math object, not on this node.
        return mathObject.accepts(newChild);
    }

    /**
     * Gets the root Office Math of the tree
     */
    final OfficeMath findRootMath()
    {
        OfficeMath rootOfficeMath = this;
        OfficeMath parentOfficeMath;

        // The loop climbs while the parent is an OfficeMath. A node without one returns itself.
        while ((parentOfficeMath = CollectionUtil.safeCast(rootOfficeMath.getParentNode(), OfficeMath.class)) != null)
        {
            rootOfficeMath = parentOfficeMath;
        }

        return rootOfficeMath;
    }

    /**
     * Determines if justification is set for every composite Office Math in this hierarchy.
     */
    final boolean isJustificationUniform()
    {
        // At least one composite is required in the hierarchy. A tree without one returns false
        // even though no node fails the check.
        if (hasTypedDescendant() && allChildrenJustified())
        {
            return true;
        }

        return false;
    }

    /**
     * Determines if inline is set for every composite Office Math in this hierarchy.
     */
    final boolean isInlineUniform()
    {
        // This follows the same rule as isJustificationUniform, using the inline flag instead of
        // justification.
        if (hasTypedDescendant() && allChildrenInline())
        {
            return true;
        }

        return false;
    }

    /**
     * Check if this Office Math or any descendant is of a composite type.
     */
    private boolean hasTypedDescendant()
    {
        if (isCompositeType())
        {
            return true;
        }

        // Only OfficeMath children are searched, recursively. Other node types are skipped along
        // with their subtrees.
        for (Node previous = getFirstChild(); previous != null; previous = previous.getNextSibling())
        {
            OfficeMath officeMath;
            if ((officeMath = CollectionUtil.<OfficeMath>safeCast(previous, OfficeMath.class)) != null)
            {
                if (officeMath.hasTypedDescendant())
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks whether this component and all child Office Math components are justified.
     */
    private boolean allChildrenJustified()
    {
        // A composite without justification in its run properties fails the check.
        if (isCompositeType() && !(((PropertyCollection2)(runPr)).isJustificationSet()))
        {
            return false;
        }

        // Non-composite nodes pass on their own, but their OfficeMath children are still checked.
        for (Node previous = getFirstChild(); previous != null; previous = previous.getNextSibling())
        {
            OfficeMath officeMath;
            if ((officeMath = CollectionUtil.<OfficeMath>safeCast(previous, OfficeMath.class)) != null)
            {
                if (!officeMath.allChildrenJustified())
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks whether this component and all child Office Math components are inline.
     */
    private boolean allChildrenInline()
    {
        // A composite without inline set in its run properties fails the check.
        if (isCompositeType() && !(((PropertyCollection2)(runPr)).isInlineSet()))
        {
            return false;
        }

        for (Node previous = getFirstChild(); previous != null; previous = previous.getNextSibling())
        {
            OfficeMath officeMath;
            if ((officeMath = CollectionUtil.<OfficeMath>safeCast(previous, OfficeMath.class)) != null)
            {
                if(!officeMath.allChildrenInline())
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks if the math object of this Office Math is a composite type,
     * i.e. none of the listed math object types.
     */
    private boolean isCompositeType()
    {
        // Any type outside this list is composite. Type 1 is what getDisplayType reports as
        // DISPLAY, so the display wrapper never counts as composite.
        if (getMathObjectType() != 1 && getMathObjectType() != 0 && getMathObjectType() != 8
                && getMathObjectType() != 24 && getMathObjectType() != 25 && getMathObjectType() != 12
                && getMathObjectType() != 11 && getMathObjectType() != 14 && getMathObjectType() != 7)
        {
            return true;
        }

        return false;
    }

    /**
     * Checks if Math is top level, i.e. its parent is not an Office Math.
     */
    final boolean isTopLevel()
    {
        // 35 is the value getNodeType returns for this class, so a parent that is itself an
        // OfficeMath makes this node nested. A node with no parent is not top level either.
        if ((getParentNode() != null) && (getParentNode().getNodeType() != 35))
        {
            return true;
        }

        return false;
    }

    /**
     * Checks if equation has been updated.
     */
    final boolean getMathUpdated()
    {
        return mathUpdated;
    }

    /**
     * Marks the equation as updated; the argument is ignored.
     */
    final void setMathUpdated(boolean set)
    {
        this.mathUpdated = true;
    }

    /**
     * Returns true if this Office Math is marked dirty.
     */
    final boolean getMathDirty()
    {
        return mathDirty;
    }

    final void setMathDirty(boolean value)
    {
        this.mathDirty = true;
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectRunAttr(int key)
    {
        // This reads this node's own run property collection only.
        return runPr.getDirectAttr(key);
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedRunAttr(int key)
    {
        return NodeUtils.fetchInheritedAttr(this, key);
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRunAttr(int key, Object value)
    {
        runPr.setAttr(key, value);
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeRunAttr(int key)
    {
        runPr.remove(key);
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearRunAttrs()
    {
        runPr.clear();
    }

    @Override
    public int getNodeType()
    {
        return 35;
    }

    public Paragraph getParentParagraph()
    {
        return (Paragraph)getAncestor(8);
    }

    /**
     * Gets the actual mathematics object in the Office Math.
     */
    final MathObjectBase getMathObject()
    {
        return mathObject;
    }

    /**
     * Sets the actual mathematics object in the Office Math.
     */
    final void setMathObject(MathObjectBase value)
    {
        mathObject = value;
    }

    final PropertyCollection2 getRunPr()
    {
        return runPr;
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Paragraph getParentParagraph_IInline()
    {
        return getParentParagraph();
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public DocumentBase getDocument_IInline()
    {
        return super.getDocument();
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public PropertyCollection2 getExpandedRunPr_IInline(int valueFlags)
    {
        return NodeUtils.getExpandedRunPr(this, valueFlags);
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public PropertyCollection2 getRunPr_IInline()
    {
        // This returns the live collection, so changes made through it alter this node.
        return runPr;
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRunPr_IInline(PropertyCollection2 value)
    {
        this.runPr = value;
    }

    final String getId()
    {
        // The result is a path of sibling indexes from this node up to the root, innermost first.
        // For example, the third child (index 2) of a node that is the root's first child gives
        // the node type name, a space, then "2.0".
        StringBuilder sb = new StringBuilder(nodeTypeToString(getNodeType()));
        sb.append(' ');

        for (Node current = this; current != null && current.getParentNode() != null; current = current.getParentNode())
        {
            int index = 0;
            Node node = current.getParentNode().getFirstChild();
            // This is a linear scan of the siblings, so each level costs time proportional to its
            // child count.
            while (node != null && node != current)
            {
                index++;
                node = node.getNextSibling();
            }

            // This node's own index has no leading dot, and every ancestor index gets one.
            CollectionUtil.appendFormat(sb, "{0}{1}", new Object[]{(current == this ? "" : "."), Integer.valueOf(index)});
        }

        return sb.toString();
    }

    /**
     * Gets actual type of mathematic object inside of MathObject.
     */
    public int getMathObjectType()
    {
        return mathObject.getMathObjectType();
    }

    private TextEncoding encodingInternal;

    final TextEncoding getEncodingInternal()
    {
        return encodingInternal;
    }

    /**
     * Gets the encoding of xml equation.
     * 
     * @return The text encoding.
     */
    public Charset getEquationXmlEncoding()
    {
        return TextEncoding.toCharset(getEncodingInternal());
    }

    final void setEncodingInternal(TextEncoding value)
    {
        encodingInternal = value;
    }

    /**
     * Sets the encoding of xml equation.
     */
    public void setEquationXmlEncoding(Charset value)
    {
        TextEncoding textEncoding = TextEncoding.fromCharset(value);
        setEncodingInternal(textEncoding);
    }

    /**
     * Gets the justification.
     */
    public int getJustification()
    {
        // Only display math reads justification from the wrapped object, which must then be a
        // MathGroupNode. Inline math always reports INLINE.
        if (getDisplayType() == OfficeMathDisplayType.DISPLAY)
        {
            return ((MathGroupNode)getMathObject()).getJustification();
        }
        else
        {
            return OfficeMathJustification.INLINE;
        }
    }

    /**
     * Sets the justification.
     */
    public void setJustification(int value) 
    {
    	// Display math rejects INLINE. Inline math accepts only INLINE and changes nothing.
    	switch(getDisplayType())
    	{
    		case OfficeMathDisplayType.DISPLAY:
    	        if (value == OfficeMathJustification.INLINE)
    	        {
    	            throw new IllegalArgumentException(
    	                "Inline justification cannot be set to the Office Math displayed on its own line. " +
    	                    "Please, use OfficeMath.DisplayType property to change OfficeMathDisplayType.");
    	        }

    	        ((MathGroupNode)getMathObject()).setJustification(value);
    	        break;
    	    case OfficeMathDisplayType.INLINE:
    	        if (value != OfficeMathJustification.INLINE)
    	        {
    	            throw new IllegalArgumentException(
    	                "Justification cannot be set to the Office Math displayed inline with text." +
    	                    " Please, use OfficeMath.DisplayType property to change OfficeMathDisplayType.");
    	        }
    	        break;
    	}
    }

    /**
     * Gets the OfficeMathDisplayType.
     */
    public int getDisplayType()
    {
        // Math object type 1 means display, and any other type is treated as inline.
        return getMathObject().getMathObjectType() == 1 ? OfficeMathDisplayType.DISPLAY : OfficeMathDisplayType.INLINE;
    }

    /**
     * Sets the OfficeMathDisplayType.
     */
    public void setDisplayType(int value) throws Exception
    {
        // Only top-level math can switch, which also excludes a node with no parent.
        if (!isTopLevel())
        {
            throw new IllegalArgumentException(
                "DisplayType cannot be changed for the nested Office Math. Please, check the parent node type to make sure it is top level Office Math.");
        }

        // Values other than DISPLAY and INLINE are ignored without an error.
        switch (value)
        {
            case OfficeMathDisplayType.DISPLAY:
                OfficeMathConverter.wrapInMath(this);
                break;
            case OfficeMathDisplayType.INLINE:
                OfficeMathConverter.unwrap(this);
                break;
        }
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public InsertDeleteRevision getInsertRevision()
    {
        return getRunPr().getInsertRevision();
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setInsertRevision(InsertDeleteRevision value)
    {
        getRunPr().setAttr(14, value);
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public InsertDeleteRevision getDeleteRevision()
    {
        return getRunPr().getDeleteRevision();
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setDeleteRevision(InsertDeleteRevision value)
    {
        getRunPr().setAttr(12, value);
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public MoveRevision getMoveFromRevision()
    {
        return getRunPr().getMoveFromRevision();
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setMoveFromRevision(MoveRevision value)
    {
        getRunPr().setAttr(13, value);
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public MoveRevision getMoveToRevision()
    {
        return getRunPr().getMoveToRevision();
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setMoveToRevision(MoveRevision value)
    {
        getRunPr().setAttr(15, value);
    }

    /**
     * @deprecated
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeMoveRevisions()
    {
        // This removes keys 13 and 15, which setMoveFromRevision and setMoveToRevision write. The
        // insert and delete revisions stay.
        getRunPr().remove(13);
        getRunPr().remove(15);
    }

    private MathObjectBase mathObject;
    private PropertyCollection2 runPr;
    private boolean mathUpdated;
    private boolean mathDirty;
}
