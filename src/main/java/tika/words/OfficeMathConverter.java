/*
 * Reshapes top-level OfficeMath nodes and the runs around them. unwrap lifts the contents of a
 * nested math into its top-level parent and repairs spaces and 0xB characters at the edges.
 * wrapInMath does the reverse: it moves the children into a new inner OfficeMath and adds break
 * runs beside it. convertShapeToMath replaces a top-level shape carrying math XML with the loaded
 * math. shouldConvertToShape scans the paragraph around the root math for special nodes or
 * characters. Each instance holds only the math it was built for.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

final class OfficeMathConverter
{
	private OfficeMathConverter(OfficeMath math)
	{
		this.math = math;
	}

	static void unwrap(OfficeMath math) throws Exception
	{
		new OfficeMathConverter(math).unwrapTopLevel();
	}

	static void wrapInMath(OfficeMath math) throws Exception
	{
		new OfficeMathConverter(math).wrapTopLevel();
	}

	static void convertShapeToMath(Shape shape, IWarningCallback warningCallback) throws Exception
	{
		// The XML comes from shape attribute 780 and is null unless that attribute is a byte
		// array.
		byte[] xml = getMathXml(shape);

		if (!shape.isTopLevel() || xml == null)
			return;

		MathXmlLoader loader = new MathXmlLoader();
		OfficeMath math;

		// On success the imported math is placed before the shape and the shape removed, so the
		// math takes the shape's position.
		if ((math = loader.load(xml, shape.getMainDocument().getOriginalLoadFormat())) != null)
		{
			Node imported = shape.getDocument().importNode(math, true);
			shape.getParentNode().insertBefore(imported, shape);
			shape.remove();
		}
		else
		{
			// On failure the shape stays in the document and only a warning is sent.
			NodeUtils.warning(warningCallback, 1, 17,
				"Aspose.Words failed to load OfficeMath XML for equation.");
		}
	}

	static byte[] getMathXml(Shape shape)
	{
		return CollectionUtil.tryCast(shape.getShapeAttrs().get(780), byte[].class);
	}

	static boolean shouldConvertToShape(OfficeMath math)
	{
		// The decision is always made on the root math, not on the node passed in.
		OfficeMath topMath = math.findRootMath();

		switch (topMath.getMathObjectType())
		{
			// Only object types 0 and 1 can be converted; every other type returns false.
			case 0:
			case 1:
				return hasSpecialContent(topMath);
			default:
				return false;
		}
	}

	private void unwrapTopLevel() throws Exception
	{
		// The first child is cast to OfficeMath, so an unwrappable math must have one as its first
		// child.
		if (!math.isTopLevel() || math.getMathObject().getMathObjectType() != 1)
			return;

		OfficeMath sourceMath = (OfficeMath)math.getFirstChild();
		math.setMathObject(sourceMath.getMathObject());

		// The loop ends only because appending a child takes it out of sourceMath.
		while (sourceMath.hasChildNodes())
			math.appendChild(sourceMath.getFirstChild());

		sourceMath.remove();
		fixSpacing();
	}

	private void wrapTopLevel() throws Exception
	{
		if (!math.isTopLevel())
			return;

		MathObjectBase newMathObject;

		// A math already of object type 1 is left alone, so wrapping twice does not nest.
		if ((newMathObject = math.getMathObject()).getMathObjectType() == 1)
			return;

		MathGroupNode rootGroup = new MathGroupNode();
		// The wrapper takes over the old math object while the outer node gets the new group node.
		OfficeMath wrapper = new OfficeMath(math.getDocument(), newMathObject);
		math.setMathObject(rootGroup);

		while (math.hasChildNodes())
			wrapper.appendChild(math.getFirstChild());

		math.appendChild(wrapper);
		addLineBreak(wrapper, true);
		addLineBreak(wrapper, false);
	}

	private void fixSpacing() throws Exception
	{
		// beforeRun is the next sibling and afterRun the previous one; callers treat null as no
		// run on that side.
		Run beforeRun = getNextRun();
		Run afterRun = getPreviousRun();

		// When the last child is a Run (node type 21), a trailing 0xB is dropped and a space with
		// that run's formatting follows the math, unless the next run already starts with a space.
		if (math.getLastChild().getNodeType() == 21)
		{
			Run lastRun;

			if (endsWithBreak(lastRun = (Run)math.getLastChild()))
				trimLastChar(lastRun);

			Run spaceNode = new Run(math.getDocument(), ControlChar.space);
			spaceNode.setRunPr((RunProperties2)lastRun.getRunPr().deepCopy());

			if (beforeRun == null || !startsWithSpace(beforeRun))
				math.getParentNode().insertAfter(spaceNode, math);
		}

		// A previous run ending in 0xB loses it and gains a space, e.g. "x" plus 0xB becomes "x ".
		// No space is added when trimming left it empty and the run before it already ends with
		// one.
		if (afterRun != null && endsWithBreak(afterRun))
		{
			trimLastChar(afterRun);

			if (afterRun.getText().length() == 0 &&
				afterRun.getPreviousSibling() != null &&
				afterRun.getPreviousSibling().getNodeType() == 21)
			{
				if (!endsWithSpace((Run)afterRun.getPreviousSibling()))
					afterRun.setText(afterRun.getText() + ControlChar.space);
			}
			else
			{
				afterRun.setText(afterRun.getText() + ControlChar.space);
			}
		}
	}

	private void addLineBreak(OfficeMath wrapper, boolean expandAfter) throws Exception
	{
		Node sibling;
		int nodeType;

		// Break runs are added only beside a neighbour of node type 21, 18 or 17; any other
		// neighbour, or none, adds nothing.
		if ((sibling = expandAfter
				? math.getNextSibling()
				: math.getPreviousSibling())
				== null
			|| ((nodeType = sibling.getNodeType()) != 21 && nodeType != 18 && nodeType != 17))
			return;

		Run breakRun = new Run(math.getDocument(), ControlChar.LINE_BREAK);

		if (nodeType == 21)
		{
			Run siblingRun;
			// Cloning the neighbouring run keeps its formatting on the break; the spaces it held
			// against the math are then trimmed.
			breakRun = (Run)(siblingRun = (Run)sibling).deepClone(false);
			breakRun.setText(ControlChar.LINE_BREAK);

			if (startsWithSpace(siblingRun) && expandAfter)
				trimFirstChar(siblingRun);

			if (endsWithSpace(siblingRun) && !expandAfter)
				trimLastChar(siblingRun);
		}

		insertRun(wrapper, breakRun, expandAfter);
	}

	private void insertRun(OfficeMath wrapper, Run run, boolean expandAfter) throws Exception
	{
		// A trailing break goes inside the wrapper; a leading one goes into the parent just before
		// the math.
		if (expandAfter)
			wrapper.appendChild(run);
		else
			math.getParentNode().insertBefore(run, math);
	}

	private Run getNextRun()
	{
		return CollectionUtil.tryCast(math.getNextSibling(), Run.class);
	}

	private Run getPreviousRun()
	{
		return CollectionUtil.tryCast(math.getPreviousSibling(), Run.class);
	}

	private static boolean endsWithSpace(Run run)
	{
		if (run != null && run.getText().length() > 0 &&
			run.getText().charAt(run.getText().length() - 1) == 0x20)
		{
			return true;
		}

		return false;
	}

	private static boolean startsWithSpace(Run run)
	{
		if (run != null && run.getText().length() > 0 && run.getText().charAt(0) == 0x20)
		{
			return true;
		}

		return false;
	}

	private static boolean endsWithBreak(Run run)
	{
		if (run != null && run.getText().length() > 0 &&
			run.getText().charAt(run.getText().length() - 1) == 0xB)
		{
			return true;
		}

		return false;
	}

	private static boolean startsWithBreak(Run run)
	{
		if (run != null && run.getText().length() > 0 && run.getText().charAt(0) == 0xB)
		{
			return true;
		}

		return false;
	}

	private static void trimLastChar(Run run) throws Exception
	{
		// Example: "ab" followed by 0xB becomes "ab"; null or empty runs are left unchanged.
		if (run != null && run.getText().length() > 0)
			run.setText(run.getText().substring(0, 0 + (run.getText().length() - 1)));
	}

	private static void trimFirstChar(Run run) throws Exception
	{
		// Example: " x" becomes "x"; null or empty runs are left unchanged.
		if (run != null && run.getText().length() > 0)
			run.setText(run.getText().substring(1, 1 + (run.getText().length() - 1)));
	}

	private static boolean hasSpecialContent(OfficeMath candidate)
	{
		// Math already updated, or outside any paragraph, never counts as special.
		if (candidate.getMathUpdated() || candidate.getParentParagraph() == null)
			return false;

		int startIndex = findBoundary(candidate, true);
		int endIndex = findBoundary(candidate, false);

		// The scan runs from startIndex up to endIndex, excluding endIndex itself.
		for (int i = startIndex; i < endIndex; i++)
		{
			Node child;
			if (NodeUtils.isSpecialNode(child = candidate.getParentParagraph().getChildNodes().get(i)))
				return true;

			Run run;
			if ((run = CollectionUtil.tryCast(child, Run.class)) != null && StringUtil.hasSpecialChars(run.getText()))
				return true;
		}

		return false;
	}

	private static int findBoundary(OfficeMath candidate, boolean seekBefore)
	{
		// Example with 5 paragraph children and the candidate at 2: with no breaks the range is 0
		// to 5. A break on the start side gives start 3, and a break on the end side gives end 2.
		int candidateIndex = candidate.getParentParagraph().getChildNodes().indexOf(candidate);
		int defaultIndex = seekBefore ? 0 : candidate.getParentParagraph().getChildNodes().getCount();
		int offsetIndex = seekBefore ? candidateIndex + 1 : candidateIndex;

		if (isBreakNode(candidate, seekBefore))
			return offsetIndex;

		Node neighbour = seekBefore ? candidate.getPreviousSibling() : candidate.getNextSibling();

		if (isBreakNode(neighbour, !seekBefore))
			return offsetIndex;

		return defaultIndex;
	}

	private static boolean isBreakNode(Node candidate, boolean fromStart)
	{
		if (candidate == null)
			return false;

		boolean hasBreak = false;

		// Runs are tested on their first or last character. A nested OfficeMath (type 35) recurses
		// into its first or last child, and every other node type has no break.
		switch (candidate.getNodeType())
		{
			case 21:
				hasBreak = isBreakRun(candidate, fromStart);
				break;
			case 35:
			{
				OfficeMath nestedMath;
				if ((nestedMath = (OfficeMath)candidate).hasChildNodes())
				{
					Node boundary;
					hasBreak = isBreakNode(boundary = fromStart
							? nestedMath.getFirstChild()
							: nestedMath.getLastChild(), fromStart
					);
				}
				break;
			}
		}

		return hasBreak;
	}

	private static boolean isBreakRun(Node candidate, boolean fromStart)
	{
		Run run = CollectionUtil.tryCast(candidate, Run.class);
		return fromStart ? startsWithBreak(run) : endsWithBreak(run);
	}

	private OfficeMath math;
}
