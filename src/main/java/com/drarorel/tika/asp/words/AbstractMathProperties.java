/*
 * Base for the property sets of math objects. matches decides which child nodes a math object may
 * hold, using isInlineNode to classify node types. Every instance names one static
 * DefaultMathObject, filled with values keyed by numeric ids, as its parent collection through
 * getParent. The overridable isRunAcceptor flag chooses between the two rules in matches.
 */
package com.drarorel.tika.asp.words;

abstract class AbstractMathProperties extends WordAttrCollection
{
	/**
	 * With isRunAcceptor left at true, only an OFFICE_MATH child whose math object reports type 8
	 * is accepted. The cast runs only after the node type check passes, so any other node is
	 * rejected without a ClassCastException.
	 */
	boolean matches(Node child)
	{
		// Run acceptors take only office math of type 8. Other objects take any inline node.
		if (isRunAcceptor())
			return child.getNodeType() == NodeType.OFFICE_MATH && ((OfficeMath) child).getMathObject().getMathObjectType() == 8;
		return isInlineNode(child);
	}
	
	/**
	 * Listed types fall through to break and the final return true, the two typed cases decide per
	 * node, and every other node type returns false. Each cast sits under its own case label, so
	 * it always matches the node type.
	 */
	static boolean isInlineNode(Node child)
	{
		switch (child.getNodeType())
		{
		case NodeType.BOOKMARK_START:
		case NodeType.BOOKMARK_END:
		case NodeType.EDITABLE_RANGE_START:
		case NodeType.EDITABLE_RANGE_END:
		case NodeType.MOVE_FROM_RANGE_START:
		case NodeType.MOVE_FROM_RANGE_END:
		case NodeType.MOVE_TO_RANGE_START:
		case NodeType.MOVE_TO_RANGE_END:
		case NodeType.SHAPE:
		case NodeType.COMMENT:
		case NodeType.FOOTNOTE:
		case NodeType.RUN:
		case NodeType.FIELD_START:
		case NodeType.FIELD_SEPARATOR:
		case NodeType.FIELD_END:
		case NodeType.FORM_FIELD:
		case NodeType.SPECIAL_CHAR:
		case NodeType.SMART_TAG:
		case NodeType.COMMENT_RANGE_START:
		case NodeType.COMMENT_RANGE_END:
			break;
		// Node type 28 counts as inline only at level 1.
		case NodeType.STRUCTURED_DOCUMENT_TAG:
			return ((StructuredDocumentTag) child).getLevel() == 1;
		// office math nodes are inline only when their math object is compound
		case NodeType.OFFICE_MATH:
			return ((OfficeMath) child).getMathObject().isCompound();
		default:
			return false;
		}
		return true;
	}
	
	/**
	 * Assigned once in the static block below and returned by getParent for every instance.
	 */
	static private WordAttrCollection DEFAULTS;
	
	/**
	 * One static set of defaults is shared by every math object, so ids used by several classes
	 * share a single default. Each value's type must match the getter casts. Setters flag values
	 * that differ from these entries, so changing an entry here means changing the matching
	 * comparison.
	 */
	static
	{
		DEFAULTS = new DefaultMathObject();
		DEFAULTS.setLocal(15010, 1);
		DEFAULTS.setLocal(15030, 1);
		DEFAULTS.setLocal(15040, '\u0302');
		DEFAULTS.setLocal(15050, false);
		DEFAULTS.setLocal(15060, false);
		DEFAULTS.setLocal(15070, false);
		DEFAULTS.setLocal(15080, false);
		DEFAULTS.setLocal(15090, false);
		DEFAULTS.setLocal(15100, false);
		DEFAULTS.setLocal(15110, false);
		DEFAULTS.setLocal(15120, false);
		DEFAULTS.setLocal(15130, false);
		DEFAULTS.setLocal(15140, false);
		DEFAULTS.setLocal(15170, false);
		DEFAULTS.setLocal(15160, true);
		DEFAULTS.setLocal(15180, '(');
		DEFAULTS.setLocal(15190, ')');
		DEFAULTS.setLocal(15200, '\u2502');
		DEFAULTS.setLocal(15210, false);
		DEFAULTS.setLocal(15220, 0);
		DEFAULTS.setLocal(15270, 0);
		DEFAULTS.setLocal(15260, 0);
		DEFAULTS.setLocal(15230, 2);
		DEFAULTS.setLocal(15240, false);
		DEFAULTS.setLocal(15250, false);
		DEFAULTS.setLocal(15290, 1);
		DEFAULTS.setLocal(15300, 0);
		DEFAULTS.setLocal(15280, '\u23df');
		DEFAULTS.setLocal(15310, true);
		DEFAULTS.setLocal(15320, false);
		DEFAULTS.setLocal(15330, false);
		DEFAULTS.setLocal(15450, false);
		DEFAULTS.setLocal(15340, false);
		DEFAULTS.setLocal(15460, 0);
		DEFAULTS.setLocal(15470, false);
		DEFAULTS.setLocal(15480, 0);
		DEFAULTS.setLocal(15490, 0);
		DEFAULTS.setLocal(15500, 0);
		DEFAULTS.setLocal(15510, -1);
		DEFAULTS.setLocal(15520, false);
		DEFAULTS.setLocal(15530, false);
		DEFAULTS.setLocal(15045, '\u222b');
		DEFAULTS.setLocal(15540, false);
		DEFAULTS.setLocal(15550, false);
	}
	
	@Override protected final AttrCollection getParent() { return DEFAULTS; }
	/**
	 * matches compares the value from this method on a child's math object against 8.
	 */
	abstract int getMathObjectType();
	/**
	 * Subclasses override these to switch accepts to the inline rule and to make isInlineNode
	 * reject them.
	 */
	boolean isRunAcceptor() { return true; }
	boolean isCompound() { return true; }
}
