/*
 * Converts MathML markup into a tree of OfficeMath nodes built on a given Document, starting from
 * the element the reader is positioned on. The two static entry points create an instance that
 * holds the document, the warning callback and one shared reader, then call convertRoot.
 * convertChildren walks child elements depth first and maps each name through elementNames to an
 * OfficeMath with a matching properties object. Attribute helpers read the current element's
 * attributes before its children are walked. appendConverted then places each result under its
 * parent, sometimes inside a leaf container that chooseContainerType picks from the parent's type
 * and argument index; token elements become Runs.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.SplitFlags;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import java.util.Iterator;

/**
 * Holds one reader cursor for a single conversion; every private method reads from it in document
 * order, so instances are not reused.
 */
final class MathMlConverter
{
	private MathMlConverter(Document doc, IWarningCallback worder, InternalXmlReader xreader)
	{
		document = doc;
		callback = worder;
		reader = xreader;
	}

	/// <summary>
	/// Converts the specified MathML content to Math DOM module.
	/// </summary>
	/// <param name="mathml">A string that contains the content of MathML.</param>
	/// <param name="doc">A <see cref="Document"/> to be used for creation
	///                                of math nodes.</param>
	/// <param name="worder">A callback that will receive warnings about
	///                                unsupported or unexpected markup.</param>
	/// <returns>Root OfficeMath node.</returns>
	static OfficeMath convert(String mathml, Document doc, IWarningCallback worder
	) throws Exception
	{
		// The reader is built straight from the string and positioned by its constructor;
		// convertRoot takes its current local name as the root tag.
		InternalXmlReader xreader = new InternalXmlReader(mathml, null);
		return (new MathMlConverter(doc, worder, xreader)).convertRoot();
	}

	/// <summary>
	/// Converts the specified content of MathML to Math DOM module.
	/// </summary>
	/// <param name="xreader">An <see cref="InternalXmlReader"/> that iterates over the MathML content.</param>
	/// <param name="doc">A <see cref="Document"/> to be used for creation
	///                                of math nodes.</param>
	/// <param name="worder">A callback that will receive warnings about
	///                                unsupported or unexpected markup.</param>
	/// <returns>Root OfficeMath node.</returns>
	static OfficeMath convertReader(InternalXmlReader xreader, Document doc,
			 IWarningCallback worder
	) throws Exception
	{
		return (new MathMlConverter(doc, worder, xreader)).convertRoot();
	}

	/**
	 * The root has no parent info, and its children are read under the tag name the reader
	 * currently reports, so the reader must already sit on the root element.
	 */
	private OfficeMath convertRoot() throws Exception
	{
		OfficeMath root = new OfficeMath(document,new DefaultMathObject());
		convertChildren(new MathMlElementInfo(root, reader.getLocalName(), null));
		return root;
	}

	/**
	 * Walks the children of node's tag and recurses into each container it creates. The local
	 * state carries a script layout hint from an msub, msubsup or munderover sibling to the next
	 * mrow sibling only.
	 */
	private void convertChildren(MathMlElementInfo node) throws Exception
	{
		restart:
		while (true) {
			int state = -1;
			// This local shadows the document field and follows the document of the node's own
			// math object.
			DocumentBase document = node.getMathObject().getDocument();
			while (reader.moveToNextChild(node.getTagName())) {
				String name = reader.getLocalName();
				OfficeMath target = null;
				switch (elementNames.indexOf(name)) {
					case 0: // mstyle
					case 1: // semantics
						// mstyle and semantics add no node of their own: a new info sharing the
						// same math object and tag takes over, and the scan restarts, so their
						// content lands in the enclosing object and the script hint is reset to
						// -1.
						node = new MathMlElementInfo(node.getMathObject(), node.getTagName(), node);
						continue restart;
					case 2: // mfenced
						// The parent's index counts arguments before the child is converted, so
						// when a child is appended the parent's index already gives its 1-based
						// position.
						node.setIndex(node.getIndex() + 1);
						target = new OfficeMath(document, new MathDelimiterProperties());
						applyFencedAttributes(target);
						break;
					case 3: // mfrac
						node.setIndex(node.getIndex() + 1);
						target = new OfficeMath(document, new MathScriptProperties());
						applyFractionAttributes(target);
						break;
					case 4: // msup
						node.setIndex(node.getIndex() + 1);
						target = new OfficeMath(document, new GroupFilter());
						break;
					case 5: // msub
						node.setIndex(node.getIndex() + 1);
						state = 0;
						target = new OfficeMath(document, new BarFilter());
						break;
					case 6: // msubsup
					case 7: // munderover
						node.setIndex(node.getIndex() + 1);
						// msubsup gives hint 0 and munderover gives 1; convertScripts stores the
						// hint on the n-ary object it may build from the next mrow.
						state = "msubsup".equals(name) ? 0 : 1;
						target = new OfficeMath(document, new BorderFilter());
						break;
					case 8: // mmultiscripts
						node.setIndex(node.getIndex() + 1);
						target = new OfficeMath(document, new DelimiterFilter());
						break;
					case 9: // mprescripts
						// mprescripts creates no node; it only marks where pre-scripts start, and
						// chooseContainerType reads this mark for mmultiscripts arguments.
						node.markStartIndex();
						break;
					case 10: // mroot
						node.setIndex(node.getIndex() + 1);
						target = new OfficeMath(document, new AccentFilter());
						break;
					case 11: // msqrt
						node.setIndex(node.getIndex() + 1);
						target = createNaryLimits();
						break;
					case 12: // mtable
						node.setIndex(node.getIndex() + 1);
						target = createEmptyRow();
						break;
					case 13: // mtr
						target = new OfficeMath(document, new MathFlaggedProperties());
						// mtr and mtd do not advance the argument index; they maintain the table
						// row bookkeeping instead.
						node.resetTableRowCount();
						break;
					case 14: // mtd
						target = new OfficeMath(document, new MathLeafProperties(8));
						node.advanceTableRow();
						break;
					case 15: // menclose
						node.setIndex(node.getIndex() + 1);
						target = new OfficeMath(document, new BorderFilter());
						applyEncloseAttributes(target);
						break;
					case 16: // munder
						node.setIndex(node.getIndex() + 1);
						target = new OfficeMath(document, createAccentUnder());
						break;
					case 17: // mover
						node.setIndex(node.getIndex() + 1);
						target = new OfficeMath(document, createAccent());
						break;
					case 18: // mpadded
						node.setIndex(node.getIndex() + 1);
						target = new OfficeMath(document, new OfficeMathFlags());
						applyPaddedAttributes(target);
						break;
					case 19: // mrow
						node.setIndex(node.getIndex() + 1);
						// May return null after converting the mrow's content itself, in which
						// case nothing more is appended here.
						target = createScriptContainer(node, state);
						state = -1;
						break;
	
					case 20: // mi
					case 21: // mo
					case 22: // mn
						node.setIndex(node.getIndex() + 1);
						convertIdentifier(node, "mi".equals(name));
						break;
	
					case 23: // mtext
						node.setIndex(node.getIndex() + 1);
						convertText(node);
						break;
	
					default:
						// Unknown elements and attribute or notation keywords used as element
						// names are skipped with all their content.
						reader.skip();
						break;
				}
	
				if (target != null) {
					MathMlElementInfo cnode = new MathMlElementInfo(target,name,node);
					convertChildren(cnode);
					// A flagged child had its only content absorbed into an accent setting, so its
					// empty container is dropped rather than appended.
					if (cnode.isFlagged())
						target = null;
					else
						appendConverted(node, target, name);
				}
			}
	
			break;
		}
	}

	/**
	 * Appends newNode either directly or through an intermediate container. When grouping is
	 * needed, it reuses the last child if the parent type and argument index call for that;
	 * otherwise it creates a new leaf container with chooseContainerType.
	 */
	private void appendConverted(MathMlElementInfo parent, Node newNode, String marker
	) throws Exception
	{
		OfficeMath parentMath = NodeUtils.safeCast(parent.getMathObject().getLastChild(), OfficeMath.class);
		if (needsGrouping(parent.getMathObject(), marker, newNode, parentMath))
		{
			OfficeMath parent1;
			if (isStretchyType(parent.getMathObject().getMathObject().getMathObjectType(), parentMath) &&
				needsWrapping(parent.getTagName(), parent.getIndex()))
				parent1 = (OfficeMath) parent.getMathObject().getLastChild();
			else
			{
				// A null container means a warning was raised for an unsupported mmultiscripts
				// argument, and newNode is then dropped.
				parent1 = chooseContainerType(parent);
				if (parent1 != null)
					parent.getMathObject().appendChild(parent1);
			}

			if (parent1 != null)
				parent1.appendChild(newNode);
		}
		else
		{
			parent.getMathObject().appendChild(newNode);
		}
	}

	/**
	 * Grouping applies only when the parent's properties are not MathLeafProperties and the marker
	 * is not mrow, mtr or mtd. The parent must also be compound, or its last child must be a
	 * single-child type-13 object receiving a Run or a type-8 object.
	 */
	private static boolean needsGrouping(OfficeMath parent, String marker, Node newNode, OfficeMath parentMath
	)
	{
		boolean usesMarker = parent.getMathObject().isCompound() || isSingleOperand(newNode,parentMath);
		boolean canRequire = !("mrow".equals(marker)||"mtr".equals(marker)||"mtd".equals(marker));
		return canRequire && !(parent.getMathObject() instanceof MathLeafProperties) && usesMarker;
	}

	/**
	 * Returns false when the parent has no trailing OfficeMath.
	 */
	private static boolean isSingleOperand(Node node, OfficeMath parent)
	{
		OfficeMath obj = NodeUtils.safeCast(node,OfficeMath.class);
		if(parent == null) return false;
		boolean isProps = parent.getMathObject().getMathObjectType() == 13;
		boolean competitor = (node instanceof Run) || (obj != null && obj.getMathObject().getMathObjectType() == 8);
		return parent.getChildNodes().getCount() == 1 && isProps && competitor;
	}

	/**
	 * The type tested is the parent's own type; parentMath only guards the cast in appendConverted
	 * and refines case 23.
	 */
	private static boolean isStretchyType(int mtype, OfficeMath parentMath)
	{
		if (parentMath == null) return false;
		switch (mtype)
		{
		case 4:
		case 22:
		case 27:
		case 28:
		case 29:
			return true;

		case 23:
			return parentMath.getMathObject() instanceof MathLeafProperties && parentMath.getMathObject().getMathObjectType() != 7;

		default:
			return false;
		}
	}

	/**
	 * Used for mtable: a MathContainerProperties object marked breakable.
	 */
	private OfficeMath createEmptyRow()
	{
		MathContainerProperties props = new MathContainerProperties();
		props.setBreakable(true);
		return new OfficeMath(document,props);
	}

	/**
	 * Used for msqrt: the object starts with a type-7 leaf child already appended and property
	 * 15540 set to true.
	 */
	private OfficeMath createNaryLimits() throws Exception
	{
		OfficeMath nary = new OfficeMath(document,new AccentFilter());
		OfficeMath min = new OfficeMath(document,new MathLeafProperties(7));
		nary.getMathObject().set(15540, true);
		nary.appendChild(min);
		return nary;
	}

	/**
	 * Tells whether an argument at this 1-based index joins the last container rather than
	 * starting a new one. For example, under mfrac index 1 returns false and index 2 returns true;
	 * under mmultiscripts it is always false.
	 */
	private static boolean needsWrapping(String markup, int index)
	{
		switch (elementNames.indexOf(markup))
		{
		case 2: // mfenced
		case 3: // mfrac
		case 4: // msup
		case 5: // msub
		case 10: // mroot
			return index >= 2;
		case 6: // msubsup
		case 7: // munderover
			return index >= 3;
		case 8: // mmultiscripts
			return false;
		case 11: // msqrt
		case 18: // mpadded
			return index > 0;
		default:
			return true;
		}
	}

	/**
	 * Converts mi, mo or mn. Only mi may default to the normal variant; a single character
	 * directly under an mover or munder ancestor at index 1 may become an accent setting instead
	 * of a Run.
	 */
	private void convertIdentifier(MathMlElementInfo identNode, boolean italicable
	) throws Exception
	{
		// Attributes are read before readElementText, which moves the reader past the element.
		String variant = reader.getAttribute("mathvariant", null);
		String color = reader.getAttribute("mathcolor", null);
		String value = MathVariant.collapseWhitespace(reader.readElementText());

		boolean wasModified = false;
		// The nearest mover ancestor wins; the munder ancestor is checked only when there is none.
		MathMlElementInfo parentNode = identNode.findMoverAncestor();
		if (parentNode == null)
			parentNode = identNode.findMunderAncestor();
		//  check for accent markup:
		if (value.length() == 1 && parentNode != null && parentNode.getIndex() == 1)
		{
			if (identNode.getMathObject().getMathObject().getMathObjectType() == 2)
			{
				identNode.getMathObject().getMathObject().set(15040, value.charAt(0));
				wasModified = true;
				if (identNode.getMathObject().getMathObject().getMathObjectType() == 8) identNode.setFlagged(true);
			}

			// Stores the character on the ancestor's type-15 object and may flag the element info,
			// so convertChildren discards its container.
			if (parentNode.getMathObject().getMathObject().getMathObjectType() == 15)
			{
				parentNode.getMathObject().getMathObject().set(15280, value.charAt(0));
				wasModified = true;
				if (identNode.getMathObject().getMathObject().getMathObjectType() == 8) identNode.setFlagged(true);
			}
		}

		if (!wasModified)
		{
			Run run = new Run(document,value);
			run.getRunProperties().setName("Cambria Math");
			if (color != null) run.getRunProperties().setColor(SdtLockMode.parseColor(color));
			// A multi-character mi with no mathvariant is forced to normal, so "sin" is upright
			// while "x" keeps the default style.
			if (!StringUtil2.isNotEmpty(variant) && italicable && value.length() > 1) variant = "normal";
			// italic and empty variants leave the Run's default style; any other value is looked
			// up as a script and style pair.
			if (StringUtil2.isNotEmpty(variant) && !"italic".equals(variant))
			{
				IntPair style = MathVariant.lookupVariant(variant);
				if (style != null)
				{
					run.getRunProperties().setMathScript( style.getFirst());
					run.getRunProperties().setMathStyle(style.getSecond());
				}
				else
				{
					warnUnsupportedValue("mathvariant", variant);
				}
			}

			appendConverted(identNode, run, reader.getLocalName());
		}
	}

	/**
	 * Picks the leaf container type from the parent's object type and 1-based argument index,
	 * defaulting to 8. For example, parent type 28 gives 24 at index 1, 25 at index 2 and 8
	 * elsewhere.
	 */
	private OfficeMath chooseContainerType(MathMlElementInfo node)
	{
		int type = 8;
		switch (node.getMathObject().getMathObject().getMathObjectType())
		{
		case 10:
			type = node.getIndex() == 0 ? 12 : 11;
			break;

		case 17:
			if (node.getIndex() == 1)
				type = 16;
			break;

		case 18:
			if (node.getIndex() == 1)
				type = 16;
			break;

		case 19:
			return new OfficeMath(document,new MathFlaggedProperties());

		case 23:
			if (node.getIndex() == 1)
				type = 7;
			break;

		case 26:
			if (node.getIndex() == 0)
			{
				type = 8;
				break;
			}

			// Before mprescripts every later argument is rejected with a warning and a null
			// result; after it, two arguments alternate between 24 and 25, and a third is
			// rejected.
			if (node.isStarted())
			{
				if (node.getDistance() >= 2)
				{
					warn(1, "Only two pre-script arguments are supported for mmultiscripts elements.");
					return null;
				}

				type = node.isEvenOffset() ? 24 : 25;
			}
			else
			{
				warn(1, "post-script arguments aren't supported for mmultiscripts elements.");
				return null;
			}

			break;

		case 27:
			if (node.getIndex() == 1)
				type = 24;

			break;

		case 28:
			if (node.getIndex() == 0)
			{
				type = 8;
				break;
			}

			if (node.getIndex() == 1)
				type = 24;

			if (node.getIndex() == 2)
				type = 25;

			break;

		case 29:
			if (node.getIndex() == 1)
				type = 25;

			break;

		default:
			type = 8;
			break;
		}

		return new OfficeMath(document,new MathLeafProperties(type));
	}

	/**
	 * Picks the container for an mrow argument like chooseContainerType, with the extra case 13.
	 * For any other parent type it converts the row in place and returns null.
	 */
	private OfficeMath createScriptContainer(MathMlElementInfo node, int arrangeHint
	) throws Exception
	{
		int type = 8;
		AbstractMathProperties parentProps = node.getMathObject().getMathObject();
		switch (parentProps.getMathObjectType())
		{
		case 6:
		case 15:
			break;

		case 10:
			type = node.getIndex() == 0 ? 12 : 11;
			break;

		case 13:
			if (node.getIndex() == 0)
				type = 14;
			break;

		case 17:
			if (node.getIndex() == 1)
				type = 16;
			break;

		case 18:
			if (node.getIndex() == 1)
				type = 16;
			break;

		case 23:
			if (node.getIndex() == 1)
				type = 7;
			break;

		case 26:
		case 28:
			if (node.getIndex() == 1)
				type = 24;

			if (node.getIndex() == 2)
				type = 25;

			break;

		case 27:
			if (node.getIndex() == 1)
				type = 24;
			break;

		case 29:
			if (node.getIndex() == 1)
				type = 25;
			break;

		default:
			// If the previous sibling was a scripted operator, the mrow becomes the body of an
			// n-ary object and nothing else is returned.
			if (convertScripts(node,arrangeHint)) return null;

			// not a script argument: convert the rest as a row and group a function application
			convertChildren(new MathMlElementInfo(node.getMathObject(), "mrow", node));
			// Runs after the row's children are appended directly into the parent object, so it
			// sees them as plain siblings.
			groupFunctionApply(node.getMathObject());
			return null;
		}

		return new OfficeMath(document,new MathLeafProperties(type));
	}

	/**
	 * Replaces everything from the child before the first function-application character to the
	 * end with one grouped object. For children [a, +, sin, U+2061, x], start is 3: a and + stay,
	 * and the group holds sin and x.
	 */
	private void groupFunctionApply(OfficeMath body) throws Exception
	{
		int start = indexOfFunctionApply(body);
		if (start < 0) return;
		OfficeMath fraction = buildFunctionGroup(body, start);
		removeFrom(body, start);
		body.appendChild(fraction);
	}

	/**
	 * Builds a MathBarProperties object whose first leaf gets the children before the application
	 * character and whose second leaf gets those after it. Children are deep-cloned because
	 * removeFrom deletes the originals afterwards.
	 */
	private OfficeMath buildFunctionGroup(OfficeMath body, int start
	) throws Exception
	{
		OfficeMath fraction = new OfficeMath(document, new MathBarProperties());
		OfficeMath numerator = new OfficeMath(document, new MathLeafProperties(14));
		OfficeMath denominator = new OfficeMath(document, new MathLeafProperties(8));
		fraction.appendChild(numerator);
		fraction.appendChild(denominator);
		boolean interior = false;

		for (int i = start - 1; i < body.getChildNodes().getCount(); i++)
		{
			Node child = body.getChildNodes().get(i);
			String value = child.getText();
			// Every apply character is dropped; after the first one, all later children go to the
			// second leaf.
			boolean apply = value.length() == 1 && value.charAt(0) == '\u2061';
			if (apply) interior = true;

			if (!interior)
				numerator.appendChild(child.deepClone(true));
			else if (!apply)
				denominator.appendChild(child.deepClone(true));
		}

		return fraction;
	}

	/**
	 * mtext becomes a Run marked as math normal text, with the same font and colour handling as
	 * identifiers but with no variant.
	 */
	private void convertText(MathMlElementInfo node) throws Exception
	{
		String color = reader.getAttribute("mathcolor", null);
		String value = MathVariant.collapseWhitespace(reader.readElementText());

		Run run = new Run(document,value);
		run.getRunProperties().setMathNormalText(true);
		run.getRunProperties().setName("Cambria Math");
		if (color != null) run.getRunProperties().setColor( SdtLockMode.parseColor(color));

		appendConverted(node, run, "mtext");
	}

	/**
	 * Removes from the end backwards so lower indices stay valid; start - 1 matches the first
	 * child that buildFunctionGroup copied.
	 */
	private static void removeFrom(OfficeMath body, int start)
	{
		for (int i = body.getChildNodes().getCount() - 1; i >= start - 1; i--)
			body.getChildNodes().removeAt(i);
	}

	/**
	 * Returns the index of the first child whose whole text is the single U+2061 character, or -1.
	 */
	private static int indexOfFunctionApply(OfficeMath body)
	{
		for (int i = 0; i < body.getChildNodes().getCount(); i++)
		{
			String text = body.getChildNodes().get(i).getText();
			if (text.length() == 1 && text.charAt(0) == '\u2061')
				return i;
		}

		return -1;
	}

	/**
	 * Turns the previous sibling into an n-ary object when it is a type-28 object with 3 children
	 * or a type 17, 18 or 27 object with 2 children. The mrow now being read becomes its body;
	 * returns false with nothing changed otherwise.
	 */
	private boolean convertScripts(MathMlElementInfo parent, int state
	) throws Exception
	{
		OfficeMath economyGrip = NodeUtils.safeCast(parent.getMathObject().getLastChild(), OfficeMath.class);
		if (economyGrip == null) return false;
		NodeCollection children = economyGrip.getChildNodes();

		boolean triple = isTripleChildNary(economyGrip);
		if (!triple && !isPairOfScripts(economyGrip))
			return false;

		OfficeMath nary = new OfficeMath(document, new MathNaryProperties());
		AbstractMathProperties props = nary.getMathObject();
		parent.getMathObject().appendChild(nary);
		String value = children.get(0).getText();
		// The first child's first character becomes the operator character; an empty first child
		// leaves it unset.
		if (StringUtil2.isNotEmpty(value)) props.set(15045, value.charAt(0));

		props.set(15510, state);

		if (triple)
		{
			nary.appendChild(children.get(1).deepClone(true));
			nary.appendChild(children.get(2).deepClone(true));
		}
		else
		{
			// With only two children, the second child's content is copied into one type-24 leaf,
			// and property 15530 is set to true.
			props.set(15530, true);
			OfficeMath outerMax = new OfficeMath(document, new MathLeafProperties(24));
			CompositeNode composite = (CompositeNode) children.get(1);
			Iterator iterator = composite.getChildNodes().iterator();
			while (iterator.hasNext())
				outerMax.appendChild(((Node) iterator.next()).deepClone(true));

			nary.appendChild(outerMax);
		}

		// The scripted sibling is removed only after its children are cloned into the n-ary
		// object, which replaces it at the end of the parent.
		economyGrip.remove();
		OfficeMath inner = new OfficeMath(document, new MathLeafProperties(8));
		// The mrow's children are read into a fresh type-8 leaf, which then becomes the last child
		// of the n-ary object.
		convertChildren(new MathMlElementInfo(inner, "mrow", parent));
		nary.appendChild(inner);

		return true;
	}

	private static boolean isTripleChildNary(OfficeMath pre)
	{
		if (pre.getMathObject().getMathObjectType() == 28 && pre.getChildNodes().getCount() == 3) return true;
		return false;
	}

	private static boolean isPairOfScripts(OfficeMath pre)
	{
		int objtype = pre.getMathObject().getMathObjectType();
		if ((objtype == 17 || objtype == 18 || objtype == 27) && pre.getChildNodes().getCount() == 2) return true;
		return false;
	}

	/**
	 * Only the first accent attribute counts; "true" selects MathAccentProperties, and any other
	 * value or none selects FunctionFilter.
	 */
	private AbstractMathProperties createAccent()
	{
		boolean useSuper = false;
		while (reader.moveToNextAttribute())
		{
			if ("accent".equals(reader.getLocalName()))
			{
				useSuper = "true".equals(reader.getValue());
				break;
			}
		}

		if (useSuper) return new MathAccentProperties();
		return new FunctionFilter();
	}

	/**
	 * accentunder="true" yields MathGroupCharacterProperties with 15290 set to 1; otherwise
	 * MathBoxProperties.
	 */
	private AbstractMathProperties createAccentUnder()
	{
		boolean useGroup = false;
		while (reader.moveToNextAttribute())
		{
			if ("accentunder".equals(reader.getLocalName()))
			{
				useGroup = "true".equals(reader.getValue());
				break;
			}
		}

		AbstractMathProperties props;
		if (useGroup)
		{
			props = new MathGroupCharacterProperties();
			props.set(15290, 1);
		}
		else
		{
			props = new MathBoxProperties();
		}

		return props;
	}

	/**
	 * Attributes are applied in document order, so when both match, the later of linethickness
	 * zero (2) and bevelled (3) decides 15460. Other attributes are ignored without warning.
	 */
	private void applyFractionAttributes(OfficeMath target)
	{
		while (reader.moveToNextAttribute())
		{
			String attribute = reader.getLocalName();
			if ("linethickness".equals(attribute))
			{
				// Unparsable thickness falls back to 1.0, which is not zero, so nothing is set.
				if (DoubleUtil.isZero(MathVariant.parseLength(reader.getValue(), 1.0)))
					target.getMathObject().set(15460, 2);
			}
			else if ("bevelled".equals(attribute) && "true".equals(reader.getValue()))
			{
				target.getMathObject().set(15460, 3);
			}
		}
	}

	private void applyPaddedAttributes(OfficeMath target)
	{
		while (reader.moveToNextAttribute())
		{
			// A value counts as hiding only when it has exactly three characters starting with
			// '0': "0pt" hides, while "0" and "10pt" do not.
			boolean hide = reader.getValue().length() == 3 && reader.getValue().charAt(0) == '0';
			switch (elementNames.indexOf(reader.getLocalName()))
			{
			case 24: // width
				target.getMathObject().set(15450, hide);
				break;
			case 25: // height
				target.getMathObject().set(15330, hide);
				break;
			case 26: // depth
				target.getMathObject().set(15340, hide);
				break;
			default:
				warnUnexpectedAttribute("mpadded", reader.getLocalName());
				break;
			}
		}
	}

	/**
	 * Each of open, close and separators maps to one character property; any other attribute
	 * raises a warning.
	 */
	private void applyFencedAttributes(OfficeMath target)
	{
		while (reader.moveToNextAttribute())
		{
			switch (elementNames.indexOf(reader.getLocalName()))
			{
			case 27: // open
				applyCharAttribute(target, 15180);
				break;
			case 28: // close
				applyCharAttribute(target, 15190);
				break;
			case 29: // separators
				applyCharAttribute(target, 15200);
				break;
			default:
				warnUnexpectedAttribute("mfenced", reader.getLocalName());
				break;
			}
		}
	}

	/**
	 * A one-character value is stored as is, an empty value stores char 0, and longer values such
	 * as ", ;" leave the property unchanged.
	 */
	private void applyCharAttribute(OfficeMath target, int id)
	{
		String value = reader.getValue();
		if (value.length() == 1) target.getMathObject().set(id, value.charAt(0));
		if ("".equals(value)) target.getMathObject().set(id, (char) 0);
	}

	private void applyEncloseAttributes(OfficeMath target)
	{
		// The four edge flags default to true, and notation keywords top, bottom, left and right
		// clear them one by one.
		target.getMathObject().set(15050, true);
		target.getMathObject().set(15060, true);
		target.getMathObject().set(15080, true);
		target.getMathObject().set(15070, true);

		boolean wasProcessed = false;
		// Only the first notation attribute is applied; repeats are ignored silently, and other
		// attributes raise a warning.
		while (reader.moveToNextAttribute())
		{
			boolean notation = "notation".equals(reader.getLocalName());
			if (notation && !wasProcessed)
			{
				applyNotations(target);
				wasProcessed = true;
			}
			else if (!notation)
			{
				warnUnexpectedAttribute("menclose", reader.getLocalName());
			}
		}
	}

	private void applyNotations(OfficeMath target)
	{
		// Splits the notation list on spaces, tabs and line breaks and drops empty items, so "top
		// bottom" yields two keywords.
		String[] items = MessageFormatter.split(reader.getValue(), whitespaceChars, SplitFlags.REMOVE_EMPTY_ENTRIES);
		for (String item : items)
		{
			switch (elementNames.indexOf(item))
			{
			case 30: // verticalstrike
				target.getMathObject().set(15120, true);
				break;
			case 31: // horizontalstrike
				target.getMathObject().set(15100, true);
				break;
			case 32: // downdiagonalstrike
				target.getMathObject().set(15110, true);
				break;
			case 33: // updiagonalstrike
				target.getMathObject().set(15090, true);
				break;
			case 34: // top
				target.getMathObject().set(15060, false);
				break;
			case 35: // bottom
				target.getMathObject().set(15050, false);
				break;
			case 36: // left
				target.getMathObject().set(15070, false);
				break;
			case 37: // right
				target.getMathObject().set(15080, false);
				break;
			default:
				warnUnsupportedValue("notation", item);
				break;
			}
		}
	}

	/**
	 * Attribute warnings use level 16777216; the mmultiscripts warnings use level 1.
	 */
	private void warnUnsupportedValue(String attribute, String value)
	{
		warn(16777216, MessageFormatter.format("Attribute '{0}' has unsupported value '{1}'.", attribute, value));
	}

	private void warnUnexpectedAttribute(String element, String attribute)
	{
		warn(16777216, MessageFormatter.format("Attribute '{0}' is unexpected for '{1}' element.", attribute, element));
	}

	/**
	 * Without a callback, warnings are dropped and conversion continues.
	 */
	private void warn(int level, String message)
	{
		if (callback != null) callback.warning(new WarningInfo(level, WarningSource.MATH_ML, message));
	}

	/**
	 * Shared cursor; attribute helpers and text reads move it, so calls must follow document
	 * order.
	 */
	private InternalXmlReader reader;
	private Document document;
	private IWarningCallback callback;

	/**
	 * The switch cases in this class depend on these positions: elements are 0 to 23, mpadded
	 * attributes 24 to 26, mfenced attributes 27 to 29 and notations 30 to 37. Reordering or
	 * inserting entries changes every mapping.
	 */
	private final static KeywordTable elementNames = new KeywordTable(
			"mstyle", "semantics", "mfenced", "mfrac", "msup", "msub", "msubsup", "munderover", "mmultiscripts", "mprescripts", "mroot",
			"msqrt", "mtable", "mtr", "mtd", "menclose", "munder", "mover", "mpadded", "mrow", "mi", "mo", "mn", "mtext",
			"width", "height", "depth",
			"open", "close", "separators",
			"verticalstrike", "horizontalstrike", "downdiagonalstrike", "updiagonalstrike",
			"top", "bottom", "left", "right"
	);

	/**
	 * Separators used when splitting the menclose notation list.
	 */
	private static char[] whitespaceChars = new char[] {' ', '\t', '\r', '\n'};
}
