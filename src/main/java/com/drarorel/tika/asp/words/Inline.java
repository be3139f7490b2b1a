package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil;

/** Provides common functionality for inline nodes.

 This class concentrates methods that work with revisions and provides methods
 that operate on character formatting. */
public abstract class Inline extends Node implements RevisionTrackable , MarkerNode
{
	/** Gets the word formatting and properties for this inline node. */
	final RunAttrCollection getRunProperties()
	{ 
		return runProperties;
	}

	final void setRunProperties(RunAttrCollection runProperties) { this.runProperties = runProperties; }
	/** Word attributes for this run node. */
	private RunAttrCollection runProperties;



	/** Initializes a new instance of this node.
	 This constructor is called from all node subclasses. */
	Inline (DocumentBase doc, RunAttrCollection runPr)
	{
		super(doc);
		// Null is rejected only here; setRunProperties and setRunPr_IInline store whatever they
		// are given.
		if (runPr == null) {
			throw new NullPointerException("runPr");
		}
		runProperties = runPr;
	}
	/** Returns a Paragraph node that contains this node. */
	public Paragraph getParentParagraph()
	{
		// A null result casts without error.
		return (Paragraph)getAncestor(NodeType.PARAGRAPH);
	}

	/** Provides access to the font formatting of this object. */
	public Font getFont()
	{
		// Created lazily and cached; deepCloneWith clears it so a copy builds its own Font.
		if (font == null)
			font = new Font(this, getDocument());
		return font;
	}

	private Font font;

	public boolean isInsertRevision()
	{
		return NodeUtils.isInsertRevision(this);
	}

	public boolean isDeleteRevision()
	{
		return NodeUtils.isDeleteRevision(this);
	}

	public boolean isMoveFromRevision()
	{
		return NodeUtils.isMoveFromRevision(this);
	}

	public boolean isMoveToRevision()
	{
		return NodeUtils.isMoveToRevision(this);
	}

	public boolean isFormatRevision()
	{
		return NodeUtils.isFormatRevision(this);
	}

	/** Returns false if this node represents a delete revision and the visitor does not visit such nodes.
	 <p/>
	 Used by the document visitor implementation.*/
	final boolean shouldAccept(DocumentVisitor visitor)
	{
		// A node is skipped only when it is a delete revision and the visitor does not visit
		// those.
		return !(isDeleteRevision() && !visitor.isVisitable());
	}

	/** Returns true if this node is deleted or hidden. */
	final boolean isDeletedOrHidden()
	{
		// The delete check comes first, so the Font is not created for deleted nodes.
		return isDeleteRevision() || getFont().getHidden();
	}

	/**
	 Returns true if this node is a spacer run.*/
	final boolean isSpacerRun()
	{
		String text = getText();

		// The length check keeps charAt off an empty string. A leading no-break space with a
		// non-theme primary font and no NameOther is enough, and the later checks are skipped.
		if (text.length() > 0 && text.charAt(0) == '\u00a0')
		{
			if (!runProperties.getAsciiFont().isThemeFont() && MessageFormatter.isNullOrEmpty(runProperties.getNameOther()))
				return true;
		}
		// From here every condition must hold: a leading special character, no key 400, key 240
		// present, and equal secondary and primary fonts.
		if (!Run.startsWithSpecialChar(text))
			return false;

		if (runProperties.containsKey(400))
			return false;

		if (!runProperties.containsKey(240))
			return false;

		if (!NodeUtils.areEqual(runProperties.getHighAnsiFont(),  runProperties.getAsciiFont()))
			return false;

		return true;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectRunAttr(int attrId)
	{
		// Reads only this node's own properties; fetchInheritedRunAttr also resolves inherited
		// values.
		return runProperties.getOwn(attrId);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedRunAttr(int attrId)
	{
		return InlineHelper.fetchInheritedAttr(this, attrId);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setRunAttr(int attrId, Object value) throws Exception
	{
		runProperties.setLocal(attrId, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeRunAttr(int attrId)
	{
		runProperties.remove(attrId);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearRunAttrs()
	{
		runProperties.clear();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public InsertDeleteRevision getInsertRevision()
	{
		return runProperties.getInsertRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setInsertRevision(InsertDeleteRevision value)
	{
		// Keys 14, 12, 13 and 15 must match those used by removeMoveRevisions and the revision
		// getters.
		runProperties.setLocal(14, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public InsertDeleteRevision getDeleteRevision()
	{
		return runProperties.getDeleteRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setDeleteRevision(InsertDeleteRevision value)
	{
		runProperties.setLocal(12, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveFromRevision()
	{
		return runProperties.getMoveFromRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveFromRevision(MoveRevision value)
	{
		runProperties.setLocal(13, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveToRevision()
	{
		return runProperties.getMoveToRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveToRevision(MoveRevision value)
	{
		runProperties.setLocal(15, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeMoveRevisions()
	{
		// Removes the same keys that setMoveFromRevision and setMoveToRevision write.
		runProperties.remove(13);
		runProperties.remove(15);
	}

	@Override
	Node deepCloneWith(boolean isCloneChildren, NodePairListener options)
	{
		Inline clonedNode = (Inline)super.deepCloneWith(isCloneChildren, options);
		// The properties are copied so edits on the clone do not change the original. The Font is
		// dropped because it was built for the original node.
		clonedNode.runProperties = (RunAttrCollection) runProperties.deepClone();
		clonedNode.font = null;

		return clonedNode;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Paragraph getParentParagraph_IInline()
	{
		return getParentParagraph();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public DocumentBase getDocument_IInline()
	{
		return getDocument();
	}


	@Override
	@ReservedForInternalUse
	@Deprecated
	public RunAttrCollection getExpandedRunPr_IInline(int expand)
	{
		return InlineHelper.getExpandedRunPr(this, expand);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public RunAttrCollection getRunPr_IInline()
	{
		return runProperties;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setRunPr_IInline(RunAttrCollection value)
	{
		runProperties = value;
	}
}
