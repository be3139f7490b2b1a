package tika.words;

abstract class MathObjectBase extends PropertyCollection
{
	boolean accepts(Node child)
	{
		// Run acceptors take only office math of type 8. Other objects take any inline node.
		if (isRunAcceptor())
			return child.getNodeType() == 35 && ((OfficeMath) child).getMathObject().getMathObjectType() == 8;
		return isInlineNode(child);
	}
	
	static boolean isInlineNode(Node child)
	{
		switch (child.getNodeType())
		{
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 33:
		case 34:
			break;
		// Node type 28 counts as inline only at level 1.
		case 28:
			return ((StructuredDocumentTag) child).getLevel() == 1;
		// office math nodes are inline only when their math object is compound
		case 35:
			return ((OfficeMath) child).getMathObject().isCompound();
		default:
			return false;
		}
		return true;
	}
	
	static private PropertyCollection defaults;
	
	/**
	 * One static set of defaults is shared by every math object, so ids used by several classes
	 * share a single default. Each value's type must match the getter casts. Setters flag values
	 * that differ from these entries, so changing an entry here means changing the matching
	 * comparison.
	 */
	static
	{
		defaults = new MathPlainFilter();
		defaults.setProperty(15010, 1);
		defaults.setProperty(15030, 1);
		defaults.setProperty(15040, '\u0302');
		defaults.setProperty(15050, false);
		defaults.setProperty(15060, false);
		defaults.setProperty(15070, false);
		defaults.setProperty(15080, false);
		defaults.setProperty(15090, false);
		defaults.setProperty(15100, false);
		defaults.setProperty(15110, false);
		defaults.setProperty(15120, false);
		defaults.setProperty(15130, false);
		defaults.setProperty(15140, false);
		defaults.setProperty(15170, false);
		defaults.setProperty(15160, true);
		defaults.setProperty(15180, '(');
		defaults.setProperty(15190, ')');
		defaults.setProperty(15200, '\u2502');
		defaults.setProperty(15210, false);
		defaults.setProperty(15220, 0);
		defaults.setProperty(15270, 0);
		defaults.setProperty(15260, 0);
		defaults.setProperty(15230, 2);
		defaults.setProperty(15240, false);
		defaults.setProperty(15250, false);
		defaults.setProperty(15290, 1);
		defaults.setProperty(15300, 0);
		defaults.setProperty(15280, '\u23df');
		defaults.setProperty(15310, true);
		defaults.setProperty(15320, false);
		defaults.setProperty(15330, false);
		defaults.setProperty(15450, false);
		defaults.setProperty(15340, false);
		defaults.setProperty(15460, 0);
		defaults.setProperty(15470, false);
		defaults.setProperty(15480, 0);
		defaults.setProperty(15490, 0);
		defaults.setProperty(15500, 0);
		defaults.setProperty(15510, -1);
		defaults.setProperty(15520, false);
		defaults.setProperty(15530, false);
		defaults.setProperty(15045, '\u222b');
		defaults.setProperty(15540, false);
		defaults.setProperty(15550, false);
	}
	
	@Override protected final PropertyCollection getDefaults() { return defaults; }
	abstract int getMathObjectType();
	/**
	 * Subclasses override these to switch accepts to the inline rule and to make isInlineNode
	 * reject them.
	 */
	boolean isRunAcceptor() { return true; }
	boolean isCompound() { return true; }
}
