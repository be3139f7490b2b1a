/*
 * Converts MathML markup into an OfficeMath tree for a Document, pulling elements one at a time
 * from a shared XmlReader. The parse entry points build a converter around a reader. convert
 * creates a root container and hands it to convertElements, which looks up each child element's
 * position in elementNameTable and builds a matching OfficeMath container. It then reads that
 * element's attributes, converts its content recursively and places it through appendElement. A
 * MathNode for each open element carries the container, the tag name, the parent and an argument
 * counter; that counter decides which run type an argument gets and when extra children merge into
 * the last argument. An mrow can fold a preceding scripted operator into a MathIntegral, and a
 * U+2061 character splits a sequence into a function-name run and an argument run.
 */
package tika.words;

import java.util.Iterator;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.SplitOptions;
import tika.words.internal.StringUtil;
import tika.words.internal.XmlReader;

/**
 * Instances are single-use: each holds one reader, one document and one callback for one
 * conversion, and is created only by the static parse methods.
 */
final class MathMlConverter
{
	private MathMlConverter(Document doc, IWarningCallback warningCallback, XmlReader reader)
	{
		mDocument = doc;
		mWarningCallback = warningCallback;
		mReader = reader;
	}

	/**
	 * Wraps the MathML text in a new reader; the root container is named after the element that
	 * reader reports as current.
	 */
	static OfficeMath parse(String mathml, Document doc, IWarningCallback warningCallback) throws Exception
	{
		XmlReader r = new XmlReader(mathml, null);
		MathMlConverter converter;
		return (converter = new MathMlConverter(doc, warningCallback, r)).convert();
	}

	/**
	 * Continues from a caller's reader, which must already sit on the element to convert, because
	 * its local name becomes the root tag and reading stops when the reader leaves it.
	 */
	static OfficeMath parse(XmlReader r, Document doc, IWarningCallback warningCallback) throws Exception
	{
		MathMlConverter converter;
		return (converter = new MathMlConverter(doc, warningCallback, r)).convert();
	}

	private OfficeMath convert() throws Exception
	{
		// The root uses MathPlainFilter as its math object, and every converted top-level element
		// ends up beneath it.
		OfficeMath math = new OfficeMath(mDocument, new MathPlainFilter());
		convertElements(new MathNode(math, mReader.getLocalName(), null));
		return math;
	}

	private void convertElements(MathNode node) throws Exception
	{
		// Remembers whether the previous sibling was msub (0), msubsup (0) or munderover (1) so a
		// following mrow can pass it to convertScriptedOperator as property 15510; mrow, mstyle
		// and semantics reset it to -1, and other elements leave it unchanged.
		int lastMathObjectType = -1;
		for(;;)
		{
			MathNode currentNode = node;
			DocumentBase document = currentNode.getMath().getDocument();
			OfficeMath child = null;
			// One pass per child element; the loop ends when the reader leaves the element named
			// by the current node.
			if(mReader.isInElement(currentNode.getTagName())){
				String name = mReader.getLocalName();
				switch (elementNameTable.indexOf(name))
				{
				// mprescripts creates nothing; it marks where pre-scripts begin so createChildMath
				// can tell pre-script arguments from post-script ones in mmultiscripts.
				case 9:
					currentNode.markStartIndex();
					break;
				case 2:
					// The index counts this element's arguments and is bumped before the child is
					// converted, so appendElement, createChildMath and createTypedMath see the
					// position of the argument being added.
					currentNode.setIndex(currentNode.getIndex() + 1);
					child = new OfficeMath(document, new MathDelimiter());
					// Attributes are read here, before the recursive call below consumes the
					// element's content; the same order holds for mfrac, menclose and mpadded.
					readFencedAttributes(child);
					break;
				case 4:
					currentNode.setIndex(currentNode.getIndex() + 1);
					child = new OfficeMath(document, new MathLimitFilter());
					break;
				case 5:
					currentNode.setIndex(currentNode.getIndex() + 1);
					lastMathObjectType = 0;
					child = new OfficeMath(document, new MathScriptFilter());
					break;
				case 16:
					currentNode.setIndex(currentNode.getIndex() + 1);
					child = new OfficeMath(document, this.createAccentUnderMath());
					break;
				case 17:
					currentNode.setIndex(currentNode.getIndex() + 1);
					child = new OfficeMath(document, this.createAccentMath());
					break;
				case 19:
					currentNode.setIndex(currentNode.getIndex() + 1);
					// Returns null when the mrow's content was merged straight into the current
					// container, and then nothing is appended below.
					child = this.createTypedMath(currentNode, lastMathObjectType);
					lastMathObjectType = -1;
					break;
				case 15:
					currentNode.setIndex(currentNode.getIndex() + 1);
					child = new OfficeMath(document, new MathCharacterStyle());
					this.readEncloseAttributes(child);
					break;
				case 11:
					currentNode.setIndex(currentNode.getIndex() + 1);
					child = this.createNaryMath();
					break;
				case 14:
					// Table cells and rows do not advance the argument index; they move the node's
					// column and row state instead.
					child = new OfficeMath(document, new MathRun(8));
					currentNode.advanceColumn();
					break;
				case 3:
					currentNode.setIndex(currentNode.getIndex() + 1);
					child = new OfficeMath(document, new MathMatrixFilter());
					this.readFractionAttributes(child);
					break;
				case 13:
					child = new OfficeMath(document, new MathBlockStart());
					currentNode.startRow();
					break;
				case 12:
					currentNode.setIndex(currentNode.getIndex() + 1);
					child = this.createEmptyMath();
					break;
				case 8:
					currentNode.setIndex(currentNode.getIndex() + 1);
					child = new OfficeMath(document, new MathMultiScripts());
					break;
				case 10:
					currentNode.setIndex(currentNode.getIndex() + 1);
					child = new OfficeMath(document, new MathAccentFilter());
					break;
				case 6:
				case 7:
					currentNode.setIndex(currentNode.getIndex() + 1);
					// msubsup records 0 and munderover records 1.
					lastMathObjectType = "msubsup".equals(name) ? 0 : 1;
					child = new OfficeMath(document, new MathDelimiterFilter());
					break;
				case 18:
					currentNode.setIndex(currentNode.getIndex() + 1);
					child = new OfficeMath(document, new MathBorderFilter());
					this.readPaddedAttributes(child);
					break;
				case 0:
				case 1:
					// mstyle and semantics: read their content into the same container
					node = new MathNode(currentNode.getMath(), currentNode.getTagName(), currentNode);
					// Resets the scripted-operator marker so it does not carry into the wrapped
					// content.
					lastMathObjectType = -1;
					continue;
				case 20:
				case 21:
				case 22:
					currentNode.setIndex(currentNode.getIndex() + 1);
					// Only mi passes true, so only mi identifiers longer than one character
					// default to the normal variant in convertIdentifier.
					this.convertIdentifier(currentNode, "mi".equals(name));
					break;

				case 23:
					currentNode.setIndex(currentNode.getIndex() + 1);
					this.convertMtext(currentNode);
					break;
				default:
					// Unrecognised elements are handed to the reader to skip, and nothing is
					// appended for them.
					this.mReader.skipUnknown();
					break;
				}

				if(child != null){
					MathNode node2 = new MathNode(child, name, currentNode);
					convertElements(node2);
					// A node marked by convertIdentifier had its character stored as a property,
					// so it is not appended.
					if (!node2.isMarked())
					{
						this.appendElement(currentNode, child, name);
					}
				}

			} else
			{
				break;
			}
		}
	}

	/**
	 * Places a converted node into the context container. It goes in directly when needsGroupWrap
	 * is false. Otherwise it goes into the container's last child when the element already has its
	 * fixed arguments and the container type allows merging, or into a fresh argument run from
	 * createChildMath. If createChildMath returns null for an unsupported mmultiscripts argument,
	 * the node is dropped after the warning.
	 */
	private void appendElement(MathNode context, Node node, String elementName) throws Exception
	{
		// Null when there is no last child or it is not an OfficeMath, for example a plain Run.
		OfficeMath textElement = (OfficeMath)CollectionUtil.castTo(context.getMath().getLastChild(), OfficeMath.class);
		if (needsGroupWrap(context.getMath(), elementName, node, textElement))
		{
			OfficeMath childMath;
			if (needsOperatorWrap(context.getMath().getMathObject().getMathObjectType(), textElement) && needsMrowWrap(context.getTagName(), context.getIndex()))
			{
				childMath = (OfficeMath)context.getMath().getLastChild();
			}
			else
			{
				childMath = this.createChildMath(context);
				if (childMath != null)
				{
					context.getMath().appendChild(childMath);
				}
			}

			if (childMath != null)
			{
				childMath.appendChild(node);
			}

		}
		else
		{
			context.getMath().appendChild(node);
		}
    }

	/**
	 * True only when the element is not mrow, mtr or mtd, the container is not itself a MathRun,
	 * and either the container accepts runs or isSingleRunChild holds.
	 */
	private static boolean needsGroupWrap(OfficeMath cont, String elementName, Node newNode, OfficeMath lastChild)
	{
		boolean singleRunChild = isSingleRunChild(newNode, lastChild);
		boolean isRunAcceptor = cont.getMathObject().isRunAcceptor() || singleRunChild;
		boolean isNewGroup = ! "mrow".equals(elementName) && ! "mtr".equals(elementName) && ! "mtd".equals(elementName);
		return !isNewGroup || (cont.getMathObject() instanceof MathRun) || isRunAcceptor == false ? false : true;
    }

	/**
	 * True when the last child is a type-13 container holding exactly one node and the new node is
	 * a Run or a type-8 OfficeMath.
	 */
	private static boolean isSingleRunChild(Node newNode, OfficeMath lastChild)
	{
		OfficeMath newMath = (OfficeMath)CollectionUtil.castTo(newNode, OfficeMath.class);
		if (lastChild == null)
		{
			return false;
		}
		boolean isRun = lastChild.getMathObject().getMathObjectType() == 13;
		boolean isRunElement = newNode instanceof Run || newMath != null && newMath.getMathObject().getMathObjectType() == 8;
		return lastChild.getChildNodes().getCount() == 1 && isRun && isRunElement;
    }

	/**
	 * For container types 22, 27, 28, 29 and 4, merging into the last child is allowed whenever
	 * one exists; for 23 only when the last child is a MathRun whose type is not 7; other types
	 * never merge.
	 */
	private static boolean needsOperatorWrap(int mathObjectType, OfficeMath lastChild)
	{
		switch (mathObjectType)
		{
			case 22:
			case 27:
			case 28:
			case 29:
			case 4:
				if (lastChild == null)
				{
					return false;
				}

				return true;
			case 23:
				if ((lastChild == null) || !(lastChild.getMathObject() instanceof MathRun))
				{
					return false;
				}
				return lastChild.getMathObject().getMathObjectType() != 7;
			default:
				return false;
		}
    }

	/**
	 * Used for mtable: a MathContainer2 with fit-to-width set; rows and cells are added later by
	 * the mtr and mtd cases.
	 */
	private OfficeMath createEmptyMath()
	{
		MathContainer2 mathObject;
		mathObject = new MathContainer2();
		mathObject.setFitToWidth(true);
		return new OfficeMath(mDocument, mathObject);
    }

	/**
	 * Used for msqrt: a MathAccentFilter flagged with property 15540 and pre-filled with an empty
	 * type-7 MathRun, so the container already has a last child when its content arrives.
	 */
	private OfficeMath createNaryMath() throws Exception
	{
		OfficeMath accent = new OfficeMath(mDocument, new MathAccentFilter());
		OfficeMath operatorRun = new OfficeMath(mDocument, new MathRun(7));
		accent.getMathObject().setProperty(15540, Boolean.TRUE);
		accent.appendChild(operatorRun);
		return accent;
    }

	/**
	 * Decides whether the element already has all its fixed arguments, so appendElement may merge
	 * further children into the last one. Example: msubsup returns false at index 2 and true at 3,
	 * mfrac turns true at 2, mmultiscripts never does, msqrt and mpadded do from index 1, and
	 * unlisted tags such as mrow always return true.
	 */
	private static boolean needsMrowWrap(String name, int index)
	{
		switch (elementNameTable.indexOf(name))
		{
		case 2:
		case 3:
		case 4:
		case 5:
		case 10:
			return index >= 2;
		case 6:
		case 7:
			return index >= 3;
		case 8:
			return false;
		case 11:
		case 18:
			return index > 0;
		}
		return true;
    }

	/**
	 * Converts mi, mo or mn. A single character that is argument 1 of a mover or munder ancestor
	 * may be stored as a property instead: 15040 on a type-2 current container, or 15280 on a
	 * type-15 ancestor. Anything else becomes a Cambria Math run with optional colour and variant,
	 * appended through appendElement.
	 */
	private void convertIdentifier(MathNode context, boolean omitItalic) throws Exception
	{
		boolean handled = false;
		// Attributes are fetched before readText consumes the element's text.
		String mathVariant = this.mReader.getAttribute("mathvariant", null);
		String mathColor = this.mReader.getAttribute("mathcolor", null);
		String identifier = this.mReader.readText();
		identifier = MathVariants.collapseWhitespace(identifier);
		// A mover ancestor takes priority; munder is used only when no mover ancestor is found.
		MathNode parent = context.findMoverAncestor();
		if (parent == null)
		{
			parent = context.findMunderAncestor();
		}
		if (identifier.length() == 1 && parent != null && parent.getIndex() == 1)
		{
			if (context.getMath().getMathObject().getMathObjectType() == 2)
			{
				context.getMath().getMathObject().setProperty(15040, Character.valueOf(identifier.charAt(0)));
				handled = true;
				if (context.getMath().getMathObject().getMathObjectType() == 8)
				{
					context.mark(true);
				}
			}
			if (parent.getMath().getMathObject().getMathObjectType() == 15)
			{
				parent.getMath().getMathObject().setProperty(15280, Character.valueOf(identifier.charAt(0)));
				handled = true;
				if (context.getMath().getMathObject().getMathObjectType() == 8)
				{
					context.mark(true);
				}
			}
		}
		if (!handled)
		{
			Run run;
			run =new Run(mDocument, identifier);
			run.getRunPr().setName("Cambria Math");
			if (mathColor != null)
			{
				run.getRunPr().setColor(StyleValues.parseColor(mathColor));
			}
			// Example: mi containing sin with no mathvariant becomes normal, while mi containing x
			// keeps the default; mo and mn never get this default.
			if (!StringUtil.isNotEmpty(mathVariant) && omitItalic && identifier.length() > 1)
			{
				mathVariant = "normal";
			}
			// An italic or empty variant leaves the run unchanged; an unknown name produces a
			// warning and no variant range.
			if (StringUtil.isNotEmpty(mathVariant) && !"italic".equals(mathVariant))
			{
				Span2 span;
				if ((span = MathVariants.lookupVariant(mathVariant)) != null)
				{
					run.getRunPr().setStart(span.getStart());
					run.getRunPr().setEnd(span.getEnd());
				}
				else
				{
					warnUnsupportedValue("mathvariant", mathVariant);
				}
			}
			this.appendElement(context, run, this.mReader.getLocalName());
		}
    }

	/**
	 * Creates the run holding one argument of the context element, choosing its type from the
	 * container's math object type and the argument index; type 19 gets a MathBlockStart instead,
	 * and unlisted cases get type 8.
	 */
	private OfficeMath createChildMath(MathNode context)
	{
		int runType = 8;
		switch (context.getMath().getMathObject().getMathObjectType())
		{
		case 23:
			if (context.getIndex() == 1)
			{
				runType = 7;
			}
			break;
		case 28:
			if ((context.getIndex() == 0))
			{
				runType = 8;
			}
			else if (context.getIndex() == 1)
			{
				runType = 24;
			}
			else if (context.getIndex() == 2)
			{
				runType = 25;
			}
			break;
		case 26:
			// Example for mmultiscripts: the base gets 8; after mprescripts the pre-script at
			// offset 0 gets 24, offset 1 gets 25, and a third warns; any non-base argument before
			// mprescripts warns as a post-script. A null return makes appendElement drop the node.
			if (context.getIndex() == 0)
			{
				runType = 8;
			}
			else if (context.isStarted())
			{
				if (context.getOffsetFromStart() < 2)
				{
					runType = context.isEvenOffset() ? 24 : 25;
				}
				else
				{
					warn(1, "Only two pre-script arguments are supported for mmultiscripts elements.");
					return null;
				}
			}
			else
			{
				warn(1, "post-script arguments aren't supported for mmultiscripts elements.");
				return null;
			}
			break;
		case 19:
			return new OfficeMath(mDocument, new MathBlockStart());
		case 18:
			if (context.getIndex() == 1)
			{
				runType = 16;
			}
			break;
		case 17:
			if (context.getIndex() == 1)
			{
				runType = 16;
			}
			break;
		case 10:
			if (context.getIndex() == 0)
			{
				runType = 12;
			}
			else
			{
				runType = 11;
			}
			break;
		case 29:
			if (context.getIndex() == 1)
			{
				runType = 25;
			}
			break;
		case 27:
			if (context.getIndex() == 1)
			{
				runType = 24;
			}
			break;
		default:
			runType = 8;
			break;
		}
		return new OfficeMath(mDocument, new MathRun(runType));
    }

	/**
	 * Chooses the run for an mrow child much as createChildMath does, with type 13 at index 0
	 * giving 14 and types 15 and 6 giving 8. For other types the mrow gets no wrapper: a preceding
	 * scripted operator may take its content as a body, or its children are converted straight
	 * into the container and split at U+2061. Both of those paths return null, so the caller
	 * appends nothing.
	 */
	private OfficeMath createTypedMath(MathNode context, int lastMathObjectType) throws Exception
	{
		int runType = 8;
		MathObjectBase mathObject = context.getMath().getMathObject();
		switch (mathObject.getMathObjectType())
		{
		case 13:
			if (context.getIndex() == 0)
			{
				runType = 14;
			}
			break;
		case 26:
		case 28:
			if (context.getIndex() == 1)
			{
				runType = 24;
			}
			if (context.getIndex() == 2)
			{
				runType = 25;
			}
			break;
		case 23:
			if (context.getIndex() == 1)
			{
				runType = 7;
			}
			break;
		case 29:
			if (context.getIndex() == 1)
			{
				runType = 25;
			}
			break;
		case 17:
			if (context.getIndex() == 1)
			{
				runType = 16;
			}
			break;
		case 18:
			if (context.getIndex() == 1)
			{
				runType = 16;
			}
			break;
		case 10:
			if (context.getIndex() == 0)
			{
				runType = 12;
			}
			else
			{
				runType = 11;
			}
			break;
		case 27:
			if (context.getIndex() == 1)
			{
				runType = 24;
			}
			break;
		case 15:
		case 6:
			break;
		default:
			if (this.convertScriptedOperator(context, lastMathObjectType))
			{
				return null;
			}
			// The new node pairs the enclosing container with the mrow tag, so the mrow's children
			// land directly in that container.
			this.convertElements(new MathNode(context.getMath(), "mrow", context));
			// Runs only after all children are present, because the split needs the nodes on both
			// sides of U+2061.
			this.wrapApplyFunction(context.getMath());
			return null;
		}

		return new OfficeMath(mDocument, new MathRun(runType));
	}

	/**
	 * Example: children [a, sin, U+2061, x] give index 2; sin is copied into the type-14 run and x
	 * into the type-8 run; children from index 1 on are removed, leaving [a, group]. The first
	 * U+2061 picks the split point.
	 */
	private void wrapApplyFunction(OfficeMath mathObjectContainer) throws Exception
	{
		int index = indexOfApplyFunction(mathObjectContainer);
		if (index < 0)
		{
			return;
		}
		// The copies are made before removeChildrenFrom deletes the originals, so the order of
		// these two calls matters.
		OfficeMath newRun = this.splitAtApplyFunction(mathObjectContainer, index);
		removeChildrenFrom(mathObjectContainer, index);
		mathObjectContainer.appendChild(newRun);
	}

	/**
	 * Starts one node before U+2061 so that exactly the preceding node becomes the function name;
	 * the character itself is dropped, and everything after it goes to the expression run as deep
	 * clones.
	 */
	private OfficeMath splitAtApplyFunction(OfficeMath mathObjectContainer, int index) throws Exception
	{
		boolean afterFunctionApplication = false;
		OfficeMath group = new OfficeMath(mDocument, new MathBorderBox());
		OfficeMath argRun = new OfficeMath(mDocument, new MathRun(14));
		OfficeMath exprRun = new OfficeMath(mDocument, new MathRun(8));
		group.appendChild(argRun);
		group.appendChild(exprRun);
		for (int i = index - 1; i < mathObjectContainer.getChildNodes().getCount(); i++)
		{
			Node childNode = mathObjectContainer.getChildNodes().get(i);
			String text = childNode.getText();
			if ((text.length() == 1) && (text.charAt(0) == '\u2061'))
			{
				afterFunctionApplication = true;
			}
			else if (!afterFunctionApplication)
			{
				argRun.appendChild(childNode.deepClone(true));
			}
			else
			{
				exprRun.appendChild(childNode.deepClone(true));
			}
		}
		return group;
	}

	/**
	 * mtext becomes a plain-text Cambria Math run with optional colour; unlike convertIdentifier
	 * it ignores mathvariant and never turns into a property.
	 */
	private void convertMtext(MathNode context) throws Exception
	{
		String mathColor = this.mReader.getAttribute("mathcolor", null);
		String mathText = this.mReader.readText();
		Run run = new Run(mDocument, mathText = MathVariants.collapseWhitespace(mathText));
		run.getRunPr().setPlainText(true);
		run.getRunPr().setName("Cambria Math");
		if (mathColor != null)
		{
			run.getRunPr().setColor(StyleValues.parseColor(mathColor));
		}
		this.appendElement(context, run, "mtext");
	}

	private static void removeChildrenFrom(OfficeMath mathObjectContainer, int index)
	{
		// Removes from the last child down to index - 1, so the node before U+2061 goes too;
		// counting downward keeps the remaining positions valid while removing.
		for (int i = mathObjectContainer.getChildNodes().getCount() - 1; i >= index - 1; i--)
		{
			mathObjectContainer.getChildNodes().removeAt(i);
		}
	}

	// Finds the child consisting only of the function application character (U+2061).
	private static int indexOfApplyFunction(OfficeMath mathObjectContainer)
	{
		for (int i = 0; i < mathObjectContainer.getChildNodes().getCount(); i++)
		{
			Node childNode = mathObjectContainer.getChildNodes().get(i);
			String text = childNode.getText();
			if ((text.length() == 1) && (text.charAt(0) == '\u2061'))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Folds the previous sibling into a MathIntegral when it is a type-28 container with three
	 * children (operator and two limits), or a type 17, 18 or 27 container with two. The integral
	 * takes lastMathObjectType as 15510, copies the limits, replaces the old sibling and converts
	 * the rest of the mrow into its body. Any other case returns false and changes nothing.
	 */
	private boolean convertScriptedOperator(MathNode context, int lastMathObjectType) throws Exception
	{
		OfficeMath lastContainer = (OfficeMath)CollectionUtil.castTo(context.getMath().getLastChild(), OfficeMath.class);
		if (lastContainer == null)
		{
			return false;
		}
		NodeCollection children = lastContainer.getChildNodes();
		boolean triArgOperator = isOperatorTriple(lastContainer);
		if (!triArgOperator && !isScriptPair(lastContainer))
		{
			return false;
		}
		OfficeMath integral = new OfficeMath(mDocument, new MathIntegral());
		MathObjectBase integralObject = integral.getMathObject();
		context.getMath().appendChild(integral);
		String operatorText = children.get(0).getText();
		// An empty operator text leaves 15045 unset.
		if (StringUtil.isNotEmpty(operatorText))
		{
			integralObject.setProperty(15045, operatorText.charAt(0));
		}
		integralObject.setProperty(15510, lastMathObjectType);
		if (triArgOperator)
		{
			integral.appendChild(children.get(1).deepClone(true));
			integral.appendChild(children.get(2).deepClone(true));
		}
		else
		{
			// Pair form: 15530 is set and the children of the second node are copied into one
			// type-24 run, which requires that node to be a CompositeNode.
			integralObject.setProperty(15530, Boolean.TRUE);
			OfficeMath limits = new OfficeMath(mDocument, new MathRun(24));
			Iterator iterator = ((CompositeNode)children.get(1)).getChildNodes().iterator();
			while (iterator.hasNext())
			{
				limits.appendChild(((Node)iterator.next()).deepClone(true));
			}
			integral.appendChild(limits);
		}
		// Removed only after its children were cloned into the integral.
		lastContainer.remove();
		OfficeMath exprRun = new OfficeMath(mDocument, new MathRun(8));
		// The body reads the rest of the current mrow from the reader into exprRun.
		convertElements(new MathNode(exprRun, "mrow", context));
		integral.appendChild(exprRun);
		return true;
	}

	private static boolean isOperatorTriple(OfficeMath mathObjectContainer) {
		if ((mathObjectContainer.getMathObject().getMathObjectType() == 28) && (mathObjectContainer.getChildNodes().getCount() == 3))
		{
			return true;
		}
		return false;
    }

	private static boolean isScriptPair(OfficeMath mathObjectContainer) {
		int type = mathObjectContainer.getMathObject().getMathObjectType();
		if (((type == 17) || (type == 18) || (type == 27)) && (mathObjectContainer.getChildNodes().getCount() == 2))
		{
			return true;
		}
		return false;
    }

	/**
	 * For mover, accent set to true gives a MathCombiningMark, and any other value or no accent
	 * attribute gives a MathGroupFilter; scanning stops at the first accent attribute.
	 */
	private MathObjectBase createAccentMath()
	{
		boolean accent = false;
		while (this.mReader.nextAttribute())
		{
			if ("accent".equals(this.mReader.getLocalName()))
			{
				accent = "true".equals(this.mReader.getValue());
				break;
			}
		}
		if (accent)
		{
			return new MathCombiningMark();
		}
		return new MathGroupFilter();
    }

	/**
	 * For munder, accentunder set to true gives a MathAccent with property 15290 set to 1;
	 * otherwise a MathScriptGroup.
	 */
	private MathObjectBase createAccentUnderMath()
	{
		MathObjectBase result;
		boolean accentUnder = false;
		while (this.mReader.nextAttribute())
		{
			if ("accentunder".equals(this.mReader.getLocalName()))
			{
				accentUnder = "true".equals(this.mReader.getValue());
				break;
			}
		}
		if (accentUnder)
		{
			MathAccent accent = new MathAccent();
			accent.setProperty(15290, 1);
			result = accent;
		}
		else
		{
			result = new MathScriptGroup();
		}
		return result;
    }

	/**
	 * Both attributes write 15460, so the later one in attribute order wins. Example:
	 * linethickness 0 sets 2, bevelled true sets 3, and a nonzero thickness leaves it unset.
	 */
	private void readFractionAttributes(OfficeMath container)
	{
		while (this.mReader.nextAttribute())
		{
			String name = this.mReader.getLocalName();
			if ("linethickness".equals(name))
			{
				if (MathUtil.isZero(MathVariants.parseLength(this.mReader.getValue(), 1d)))
				{
					container.getMathObject().setProperty(15460, 2);
				}
			}
			else if ("bevelled".equals(name) && "true".equals(this.mReader.getValue()))
			{
				container.getMathObject().setProperty(15460, 3);
			}
		}
    }

	private void readPaddedAttributes(OfficeMath container)
	{
		while (this.mReader.nextAttribute())
		{
			// Example: 0em has three characters starting with 0 and gives true; 0 or 1em give
			// false.
			boolean disableSpacing = this.mReader.getValue().length() == 3 && this.mReader.getValue().charAt(0) == '0';
			// Attribute names are looked up in elementNameTable, where width, height and depth sit
			// at 24 to 26.
			switch (elementNameTable.indexOf(this.mReader.getLocalName()))
			{
			case 24:
				container.getMathObject().setProperty(15450, disableSpacing);
				break;
			case 25:
				container.getMathObject().setProperty(15330, disableSpacing);
				break;
			case 26:
				container.getMathObject().setProperty(15340, disableSpacing);
				break;
			default:
				warnUnexpectedAttribute("mpadded", this.mReader.getLocalName());
			}
		}
    }

	private void readFencedAttributes(OfficeMath container)
	{
		while (this.mReader.nextAttribute())
		{
			// open, close and separators sit at 27 to 29 in elementNameTable.
			switch (elementNameTable.indexOf(this.mReader.getLocalName()))
			{
			case 27:
				readFenceAttribute(container, 15180);
				break;
			case 28:
				readFenceAttribute(container, 15190);
				break;
			case 29:
				readFenceAttribute(container, 15200);
				break;
			default:
				warnUnexpectedAttribute("mfenced", this.mReader.getLocalName());
			}
		}
    }

	private void readFenceAttribute(OfficeMath container, int propId)
	{
		String fenceChar = this.mReader.getValue();
		// A one-character value sets the property, an empty value sets the null character, and
		// longer values are ignored without a warning.
		if (fenceChar.length() == 1)
		{
			container.getMathObject().setProperty(propId, fenceChar.charAt(0));
		}
		if ("".equals(fenceChar))
		{
			container.getMathObject().setProperty(propId, '\0');
		}
    }

	private void readEncloseAttributes(OfficeMath container)
	{
		// All four side flags start true, and a notation value naming a side turns its flag off.
		container.getMathObject().setProperty(15050, true);
		container.getMathObject().setProperty(15060, true);
		container.getMathObject().setProperty(15080, true);
		container.getMathObject().setProperty(15070, true);
		boolean parsed = false;
		while (this.mReader.nextAttribute())
		{
			boolean isNotation = "notation".equals(this.mReader.getLocalName());
			// Only the first notation attribute is read; later ones are ignored silently, while
			// other attribute names warn.
			if (isNotation && !parsed)
			{
				readNotationValues(container);
				parsed = true;
			}
			else if (!isNotation)
			{
				warnUnexpectedAttribute("menclose", this.mReader.getLocalName());
			}
		}
    }

	private void readNotationValues(OfficeMath container)
	{
		// Values are split on space, tab, CR and LF with empty entries dropped, so top followed by
		// two spaces and left yields two values. top clears 15060, bottom 15050, left 15070 and
		// right 15080, and each strike sets one of 15090 to 15120; any other value warns.
		for (String notationValue : MessageFormatter.split(this.mReader.getValue(), whitespaceChars, SplitOptions.REMOVE_EMPTY_ENTRIES))
		{
			switch (elementNameTable.indexOf(notationValue))
			{
			case 37:
				container.getMathObject().setProperty(15080, false);
				break;
			case 33:
				container.getMathObject().setProperty(15090, true);
				break;
			case 31:
				container.getMathObject().setProperty(15100, true);
				break;
			case 32:
				container.getMathObject().setProperty(15110, true);
				break;
			case 30:
				container.getMathObject().setProperty(15120, true);
				break;
			case 34:
				container.getMathObject().setProperty(15060, false);
				break;
			case 35:
				container.getMathObject().setProperty(15050, false);
				break;
			case 36:
				container.getMathObject().setProperty(15070, false);
				break;
			default:
				this.warnUnsupportedValue("notation", notationValue);
			}
		}
    }

	private void warnUnsupportedValue(String attributeName, String attributeValue)
	{
		warn(16777216, MessageFormatter.format("Attribute '{0}' has unsupported value '{1}'.", attributeName, attributeValue));
    }

	private void warnUnexpectedAttribute(String parentElementName, String attributeName)
	{
		warn(16777216, MessageFormatter.format("Attribute '{0}' is unexpected for '{1}' element.", attributeName, parentElementName));
    }

	private void warn(int warningType, String message)
	{
		// Without a callback, warnings are discarded.
		if (this.mWarningCallback != null)
		{
			this.mWarningCallback.warning(new WarningInfo(warningType, 20, message));
		}
    }

	/**
	 * Separators for menclose notation lists.
	 */
	private static char[] whitespaceChars = { ' ', '\t', '\r', '\n' };
	/**
	 * Shared by every conversion step; attributes, text and child elements are all pulled from
	 * this one reader in document order.
	 */
	private XmlReader mReader;
	private Document mDocument;
	private IWarningCallback mWarningCallback;
	/**
	 * Every switch on indexOf in this class is written against positions in this list: elements at
	 * 0 to 23, mpadded sizes at 24 to 26, mfenced attributes at 27 to 29 and menclose notations at
	 * 30 to 37. Inserting or reordering names shifts all of them.
	 */
	private static final KeywordTable elementNameTable = new KeywordTable("mstyle", "semantics", "mfenced", "mfrac", "msup", "msub", "msubsup", "munderover", "mmultiscripts", "mprescripts", "mroot", "msqrt", "mtable", "mtr", "mtd", "menclose", "munder", "mover", "mpadded", "mrow", "mi", "mo", "mn", "mtext", "width", "height", "depth", "open", "close", "separators", "verticalstrike", "horizontalstrike", "downdiagonalstrike", "updiagonalstrike", "top", "bottom", "left", "right");
}
