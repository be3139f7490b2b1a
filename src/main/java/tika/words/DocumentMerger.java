/*
 * Applies a diff of two node trees back onto the first (source) tree as tracked revisions. The
 * constructor registers one NodeComparer per delimiter character. execute then runs diff over the
 * two NodeTextVisitor texts and calls finish on each handler. The overridden hooks copy target
 * runs and nodes into the source ahead of the current source node, mark source runs and nodes
 * deleted, or compare content found on both sides, and each one advances positions A and B by what
 * it consumed. Every edit to the source tree is followed by update, which refreshes the source
 * visitor and drops the cached source field map.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class DocumentMerger extends TextDiffer
{

	private DocumentMerger(Node sourceNode, Node targetNode, NodeTextVisitor mergedText, 
			NodeTextVisitor sectionText, DocumentPairContext storyText)
	{
		super(mergedText, sectionText, storyText);
		handlers = new HashMap<>();
		sourceRoot = sourceNode;
		targetRoot = targetNode;
		context = storyText;
		// context must be assigned before this call because every handler is built with it.
		registerHandlers();
	}

	private void registerHandlers()
	{
		CollectionUtil.put(handlers, Character.valueOf('\uE001'), new ShapeComparator(context));
		CollectionUtil.put(handlers, Character.valueOf('\uE014'), new FootnoteComparer(context));
		CollectionUtil.put(handlers, Character.valueOf('\uE015'), new CommentChangeHandler(context));
		CollectionUtil.put(handlers, Character.valueOf('\uE013'), new FieldComparer(context));
		CollectionUtil.put(handlers, Character.valueOf('\uE010'), new MathChangeHandler(context));
		CollectionUtil.put(handlers, Character.valueOf('\uE008'), new SmartTagComparer(context));
		CollectionUtil.put(handlers, Character.valueOf('\uE018'), new SdtNodeMerger(context));
		CollectionUtil.put(handlers, Character.valueOf('\uE200'), new SdtNodeMerger(context));
		CollectionUtil.put(handlers, Character.valueOf('\uE006'), new InlineNodeComparer(context));
		CollectionUtil.put(handlers, Character.valueOf('\uE017'), new MarkerComparer(context));
	}

	/**
	 * Diffs two whole nodes, so both visitors walk their entire subtrees.
	 */
	static void mergeNodes(Node sourceNode, Node targetNode, DocumentPairContext context)
		throws Exception
	{
		(new DocumentMerger(sourceNode, targetNode, new NodeTextVisitor(sourceNode, context), new NodeTextVisitor(targetNode, context), context)).execute();
	}

	/**
	 * Diffs the context's two documents, with sourceRange bounding the first document's text and
	 * targetRange the second's.
	 */
	static void mergeDocuments(NodeRange2 sourceRange, NodeRange2 targetRange, DocumentPairContext context)
		throws Exception
	{
		Document sourceDocument = context.getFirstDocument();
		Document targetDocument = context.getSecondDocument();
		(new DocumentMerger(sourceDocument, targetDocument, new NodeTextVisitor(sourceDocument, sourceRange, context), new NodeTextVisitor(targetDocument, targetRange, context), context)).execute();
	}

	private void execute()
		throws Exception
	{
		TextEscaper.validate(MessageFormatter.format("\n{{Story}} '{0}' -> '{1}'", getTextA(), getTextB()));
		diff();
		// Each handler's finish runs once the whole diff is done, in HashMap iteration order,
		// which is unspecified.
		NodeComparer comparer;
		for (Iterator<NodeComparer> iterator = handlers.values().iterator(); iterator.hasNext(); comparer.finish())
			comparer = iterator.next();

	}

	/**
	 * Copies count characters of target text into the source. collectRuns clones the target runs,
	 * and each copy goes before the first inline marker ahead of the current source node, or is
	 * appended to the root when the source list is empty. Position A moves by each copy's length
	 * so the next copy follows it, and count is returned after B advances by it.
	 */
	@Override
	protected final int measureRun(int count)
		throws Exception
	{
		// With a non-empty source list, a run partly consumed at column A is split first so the
		// copies land on a run boundary.
		if (getSourceA().getNodeList().getCount() != 0)
			flushPendingRun();
		for (Run sourceRun : collectRuns(count))
		{
			// update runs before each placement so currentNodeA reflects the previous insertion.
			update();
			if (getSourceA().getNodeList().getCount() != 0)
			{
				Node refNode = firstSibling(currentNodeA());
				applyRun(sourceRun, currentNodeB(), refNode);
			} else
			{
				((CompositeNode)getSourceA().getRoot()).appendChild(sourceRun);
			}
			setPosA(getPosA() + sourceRun.getText().length());
		}

		update();
		setPosB(getPosB() + count);
		return count;
	}

	/**
	 * Copies one target non-text node, chosen by its delimiter, into the source before the
	 * marker-adjusted current node and consumes one position on each side. It returns the number
	 * of source positions consumed.
	 */
	@Override
	protected final int measureDelimiter(char delim)
		throws Exception
	{
		flushPendingRun();
		Node refNode = firstSibling(currentNodeA());
		if (NodeTextVisitor.isSdtBlockChar(delim))
			delim = '\uE200';
		switch (delim)
		{
		case '\uE001':
		{
			// A shape with markup language 0 that has a child shape also gets that child tracked
			// as inserted.
			ShapeBase newShape = (ShapeBase)applyNode(currentNodeB(), refNode);
			if (newShape.getMarkupLanguage() == 0 && newShape.getFirstChildShape() != null)
				NodeUtils.trackInsertion((Node)newShape.getFirstChildShape(), context);
			break;
		}

		case '\uE006':
		case '\uE008':
		case '\uE00F':
		case '\uE010':
		case '\uE014':
		case '\uE015':
		case '\uE018':
		case '\uE10D':
		case '\uE200':
			applyNode(currentNodeB(), refNode);
			break;

		case '\uE013':
			// With fields ignored, the target field is skipped: B advances by one, A does not
			// move, and 0 is returned.
			if (context.options.getIgnoreFields())
			{
				setPosB(getPosB() + 1);
				return 0;
			}
			// The Field object is looked up in the lazily built target field map, keyed by its
			// node.
			Field newField = CollectionUtil.get(getTargetFields(), currentNodeB());
			applyField(newField, refNode);
			break;

		default:
			applyNode(currentNodeB(), refNode);
			break;
		}
		update();
		setPosA(getPosA() + 1);
		setPosB(getPosB() + 1);
		return 1;
	}

	/**
	 * Marks length characters of source text, starting at column A, as deleted, splitting runs so
	 * that each deleted chunk is a whole run. Example: length 8 at column 6 of an 11-character run
	 * takes min(8, 5) = 5 there. It then fetches the run at position A+5 for the remaining 3, with
	 * the offset reset to 0.
	 */
	@Override
	protected final void emitDeletedRun(int length)
		throws Exception
	{
		if (length == 0)
			return;
		Run deletedRun = (Run)currentNodeA();
		int remaining = length;
		int offset = getColumnA();
		int insertedIndex = getPosA();
		while (remaining > 0)
		{
			int chunkLen = Math.min(remaining, deletedRun.getText().length() - offset);
			if (offset > 0)
				deletedRun.splitBefore(offset);
			if (chunkLen < deletedRun.getText().length())
				deletedRun.splitAfter(chunkLen);
			NodeUtils.markDeleted((RevisionTrackable)deletedRun, context);
			remaining -= chunkLen;
			offset = 0;
			if (remaining <= 0)
				break;
			insertedIndex += chunkLen;
			deletedRun = (Run)getSourceA().nodeAt(insertedIndex);
		}
		// Positions advance only after all chunks are marked, and update then picks up the split
		// runs.
		setPosA(getPosA() + length);
		update();
	}

	/**
	 * Marks the current source node deleted for a deleted delimiter; only position A advances.
	 */
	@Override
	protected final void emitDeletedDelimiter(char delim)
	{
	    if (NodeTextVisitor.isSdtBlockChar(delim))
            delim = '\uE200';
		switch (delim)
		{
		case '\uE001':
			ShapeBase existingShape = (ShapeBase)currentNodeA();
			NodeUtils.markNodeDeleted(existingShape, context);
			// A markup-language-0 shape's first child shape is marked as well.
			if (existingShape.getMarkupLanguage() == 0 && existingShape.getFirstChildShape() != null)
				NodeUtils.markNodeDeleted(existingShape.getFirstChildShape(), context);
			break;

		case '\uE004':
		case '\uE00F':
		case '\uE016':
		case '\uE10D':
			Paragraph existingPara = (Paragraph)currentNodeA();
			NodeUtils.markDeleted((RevisionTrackable)existingPara, context);
			break;

		case '\uE006':
		case '\uE008':
		case '\uE010':
		case '\uE014':
		case '\uE015':
		case '\uE018':
		case '\uE200':
			NodeUtils.markNodeDeleted(currentNodeA(), context);
			break;

		case '\uE013':
			// With fields ignored nothing is marked, but A still advances by one.
			if (!context.options.getIgnoreFields())
			{
				Field existingField = CollectionUtil.get(getSourceFields(), currentNodeA());
				NodeUtils.markDeleted(existingField, context);
			}
			break;

		default:
			// Any other delimiter's node is treated as a SpecialChar, and the cast fails if it is
			// not one.
			NodeUtils.markDeleted((RevisionTrackable)(SpecialChar)currentNodeA(), context);
			break;
		}
		setPosA(getPosA() + 1);
	}

	/**
	 * Walks length characters present in both texts chunk by chunk, and each chunk ends at the
	 * nearer of the two current run ends. Both current nodes must have node type 21, otherwise
	 * TextEscaper reports the unexpected node.
	 */
	@Override
	protected final void emitInsertedRun(int length)
		throws Exception
	{
		if (length == 0)
			return;
		if (currentNodeA().getNodeType() != 21)
			TextEscaper.throwUnexpectedNodeType(currentNodeA());
		if (currentNodeB().getNodeType() != 21)
			TextEscaper.throwUnexpectedNodeType(currentNodeB());
		for (int remaining = length; remaining > 0;)
		{
			Run srcRun = (Run)currentNodeA();
			Run tgtRun = (Run)currentNodeB();
			int remainingInSrc = srcRun.getText().length() - getColumnA();
			int remainingInTgt = tgtRun.getText().length() - getColumnB();
			int chunkLen = Math.min(remainingInSrc, remainingInTgt);
			chunkLen = Math.min(chunkLen, remaining);
			// When options.getTarget() is 1 and the chunks differ by MessageFormatter.textEquals,
			// the source chunk is replaced by the target's. Example: source "abcdef" at column 2
			// with target chunk "XY" becomes "abXYef".
			if (context.options.getTarget() == 1 && !MessageFormatter.textEquals(srcRun.getText().substring(getColumnA(), getColumnA() + chunkLen), tgtRun.getText().substring(getColumnB(), getColumnB() + chunkLen)))
			{
				String merged = MessageFormatter.format("{0}{1}{2}", new Object[] {
					srcRun.getText().substring(0, 0 + getColumnA()), tgtRun.getText().substring(getColumnB(), getColumnB() + chunkLen), srcRun.getText().substring(getColumnA() + chunkLen)
				});
				srcRun.setText(merged);
			}
			// If compareRuns reports formatting differences, the chunk is split into its own run
			// and those differences are applied to it.
			RunProperties2 diffProps = StyleMerger3.compareRuns(srcRun, tgtRun, context);
			if (diffProps != null)
			{
				if (getColumnA() > 0)
					srcRun.splitBefore(getColumnA());
				srcRun.splitAfter(chunkLen);
				// update is needed after splitting so positions map onto the split runs.
				update();
				StyleMerger3.applyRunFormatting(srcRun.getRunPr(), diffProps, context);
			}
			setPosA(getPosA() + chunkLen);
			setPosB(getPosB() + chunkLen);
			remaining -= chunkLen;
		}

	}

	/**
	 * Compares a delimiter node present in both texts and advances both positions by one.
	 */
	@Override
	protected final void emitInsertedDelimiter(char delim)
		throws Exception
	{
		switch (delim)
		{
		case '\uE004':
		case '\uE10D':
		{
			Paragraph first = (Paragraph)currentNodeA();
			Paragraph second = (Paragraph)currentNodeB();
			StyleMerger3.compareParagraphs(first, second, context);
			break;
		}

		case '\uE00F':
		case '\uE016':
			// Skipped when the source node has node type 27 or 24; otherwise the paragraphs and
			// their parent sections are compared.
			if (currentNodeA().getNodeType() != 27 && currentNodeA().getNodeType() != 24)
			{
				Paragraph first = (Paragraph)currentNodeA();
				Paragraph second = (Paragraph)currentNodeB();
				StyleMerger3.compareParagraphs(first, second, context);
				StyleMerger3.compareSections(first.getParentSection(), second.getParentSection(), context);
			}
			break;

		case '\uE013':
			// Field comparison is skipped entirely when fields are ignored.
			if (!context.options.getIgnoreFields())
			{
				NodeComparer handler = CollectionUtil.get(handlers, Character.valueOf(delim));
				if (handler != null)
					handler.compare(currentNodeA(), currentNodeB());
			}
			break;

		default:
		{
			// Other delimiters go to their registered comparer, and a character with none
			// registered is only consumed.
			if (NodeTextVisitor.isSdtBlockChar(delim))
				delim = '\uE200';
			NodeComparer handler = CollectionUtil.get(handlers, Character.valueOf(delim));
			if (handler != null)
				handler.compare(currentNodeA(), currentNodeB());
			break;
		}
		}
		setPosA(getPosA() + 1);
		setPosB(getPosB() + 1);
	}

	/**
	 * Steps back over preceding inline-marker siblings while the node's structure kind is 6, so
	 * content inserted before the result lands ahead of those markers. It returns node itself when
	 * no step applies.
	 */
	private static Node firstSibling(Node node)
	{
		Node resultNode;
		for (resultNode = node; resultNode.getPreviousSibling() != null && NodeUtils.isInlineMarker(resultNode.getPreviousSibling()) && resultNode.getStructureKind() == 6; resultNode = resultNode.getPreviousSibling());
		return resultNode;
	}

	/**
	 * Copies charCount characters of target text, starting at column B, into new runs, one per
	 * target run touched. Example: 7 characters from column 3 of a 5-character run copy 2 there,
	 * then up to 5 from the next run, found with getTargetA().nodeAt.
	 */
	private ArrayList<Run> collectRuns(int charCount)
		throws Exception
	{
		int index = getPosB();
		ArrayList<Run> result = new ArrayList<>();
		int remaining = charCount;
		int sourceOffset = getColumnB();
		Run sourceRun = (Run)currentNodeB();
		while (remaining > 0) 
		{
			int chunkLen = Math.min(remaining, sourceRun.getText().length() - sourceOffset);
			Run copied = NodeUtils.copyRun(sourceRun, sourceOffset, chunkLen, context);
			CollectionUtil.add(result, copied);
			index += copied.getTextLength();
			remaining -= chunkLen;
			sourceOffset = 0;
			if (remaining == 0) break;
			sourceRun = (Run)getTargetA().nodeAt(index);
		}

		return result;
	}

	/**
	 * Appends when the source text is exhausted, otherwise inserts before refNode.
	 */
	private void applyRun(Run sourceRun, Node comparisonNode, Node refNode)
		throws Exception
	{
		if (isAtEnd())
			NodeUtils.appendRun(sourceRun, comparisonNode, refNode, context);
		else
			NodeUtils.insertRun(sourceRun, comparisonNode, refNode, context);
	}

	/**
	 * Makes the same append-or-insert choice as applyRun and returns the node that NodeUtils
	 * placed.
	 */
	private Node applyNode(Node node, Node refNode)
		throws Exception
	{
		if (isAtEnd())
			return NodeUtils.appendNode(node, refNode, context);
		else
			return NodeUtils.insertNode(node, refNode, context);
	}

	/**
	 * Makes the same append-or-insert choice, for fields.
	 */
	private void applyField(Field field, Node refNode)
		throws Exception
	{
		if (isAtEnd())
			NodeUtils.appendField(field, refNode, context);
		else
			NodeUtils.insertField(field, refNode, context);
	}

	/**
	 * Splits the current source run at column A so that a copy does not land mid-run; at column 0
	 * or at the end nothing is split.
	 */
	private void flushPendingRun()
		throws Exception
	{
		if (getColumnA() > 0 && !isAtEnd())
		{
			((Run)currentNodeA()).splitBefore(getColumnA());
			update();
		}
	}

	/**
	 * Refreshes source positions and clears the source field map, so the next getSourceFields call
	 * rebuilds it from the edited tree.
	 */
	private void update()
		throws Exception
	{
		updateSource();
		sourceFields = null;
	}

	private Map<Node, Field> getSourceFields()
	{
		if (sourceFields == null)
		{
			sourceFields = new FieldMapCollector();
			sourceFields.visitNode(sourceRoot);
		}
		return sourceFields.getFieldMap();
	}

	/**
	 * Built on first use and then kept for the whole merge.
	 */
	private Map<Node, Field> getTargetFields()
	{
		if (targetFields == null)
		{
			targetFields = new FieldMapCollector();
			targetFields.visitNode(targetRoot);
		}
		return targetFields.getFieldMap();
	}

	private Node sourceRoot;
	private Node targetRoot;
	private DocumentPairContext context;
	/**
	 * Comparers keyed by delimiter character, filled by registerHandlers.
	 */
	private HashMap<Character, NodeComparer> handlers;
	/**
	 * Null until first needed, and reset by update.
	 */
	private FieldMapCollector sourceFields;
	private FieldMapCollector targetFields;
}
