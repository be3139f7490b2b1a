/*
 * Builds a tree of index entries from the index-entry fields of a whole document or of a node
 * range. A FieldCodeWalker checks each completed field against the settings' entry-type and
 * letter-range filters. For each field that passes, it descends from the root, creating or reusing
 * one child per text level, and records the field on the deepest node it reaches. Text with colons
 * is split by a FieldCodeScanner, run by a ShadingWalker over the entry's range, so each level
 * also gets its own sub-range. The walker's target and depth are shared with the scanner and reset
 * for every field.
 */
package tika.words;

import tika.words.internal.AttributeKeyMap;
import tika.words.internal.CachedChar;
import tika.words.internal.CharNode;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.CompareOptions;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OrdinalComparer;
import tika.words.internal.StringUtil;
import tika.words.internal.TextBuffer2;

import java.util.ArrayList;
import java.util.Comparator;

final class FieldCodeNode
{
	/**
	 * The root built here has a null range, since the no-argument constructor passes none.
	 */
	static FieldCodeNode fromDocument(IndexSettings settings, DocumentBase document)
	{
		FieldCodeNode fieldCodeNode = new FieldCodeNode();
		
		fieldCodeNode.initFromDocument(settings, document);
		return fieldCodeNode;
	}

	/**
	 * Builds the root the same way, but walks the given range through walkDocument instead of
	 * visiting a document node; the root's own range is still null.
	 */
	static FieldCodeNode fromRange(IndexSettings settings, NodeRange2 range) throws Exception
	{
		FieldCodeNode fieldCodeNode = new FieldCodeNode();
		
		fieldCodeNode.initFromRange(settings, range);
		
		return fieldCodeNode;
	}

	private FieldCodeNode()
	{
		this(null, null);
	}

	/**
	 * Only the range is kept; a child gets the range of the level that first created it.
	 */
	private FieldCodeNode(IndexEntryInfo indexEntryInfo, NodeRange2 range)
	{
		this.docRange = range;
	}

	private void initFromDocument(IndexSettings settings, DocumentBase document)
	{
		FieldCodeWalker walker = new FieldCodeWalker(settings, this);
		
		walker.visitNode(document);
	}

	private void initFromRange(IndexSettings settings, NodeRange2 range) throws Exception
	{
		FieldCodeWalker walker = new FieldCodeWalker(settings, this);
		
		walker.walkDocument(range);
	}

	/**
	 * The list is created on first use. The nested flag is set once any added entry has a
	 * page-number replacement, and nothing here clears it.
	 */
	private void addField(FieldXE field, IndexEntryInfo entryInfo) throws Exception
	{
		if(!hasFields())
			fields = new ArrayList<>();
		CollectionUtil.addItem(fields, FieldPosition.create(field, entryInfo));
		if(entryInfo.hasPageNumberReplacement())
			nested = true;
	}

	/**
	 * The map is created lazily and uses CultureComparator. A child with the same name is reused,
	 * so repeated entry texts share one node, and the first creator's range stays on it.
	 */
	private FieldCodeNode getOrAddChild(String name, IndexEntryInfo entryInfo, NodeRange2 range)
	{
		FieldCodeNode childNode;
		if(hasChildren())
			childNode = CollectionUtil.getOrNull(children, name);
		else
		{
			childNode = null;
			children = new AttributeKeyMap<>(CultureComparator.INSTANCE);
		}
		if(childNode == null)
		{
			childNode = new FieldCodeNode(entryInfo, range);
			children.put(name, childNode);
		}
		return childNode;
	}

	/**
	 * getChildName and getChild index the map's key and value lists at the same position. Callers
	 * must check hasChildren first, because children stays null until a child is added.
	 */
	final String getChildName(int index)
	{
		return (String)children.getKeys().get(index);
	}

	final FieldCodeNode getChild(int index)
	{
		return (FieldCodeNode)children.getValues().get(index);
	}

	final int getChildCount()
	{
		return hasChildren() ? children.getCount() : 0;
	}

	final boolean hasChildren()
	{
		return children != null;
	}

	final NodeRange2 getRange()
	{
		return docRange;
	}

	final ArrayList<FieldPosition> getFields()
	{
		return fields;
	}

	final boolean hasFields()
	{
		return fields != null;
	}

	final boolean isNested()
	{
		return nested;
	}

	private NodeRange2 docRange;
	private ArrayList<FieldPosition> fields;
	private AttributeKeyMap<String, FieldCodeNode> children;
	private boolean nested;
	
	static final class CultureComparator implements Comparator
	{
		static CultureComparator INSTANCE = new CultureComparator();
		
		private CultureComparator()
		{
		}

		/**
		 * Identical strings return 0 at once. If the culture comparison calls two different
		 * strings equal, the ordinal comparison breaks the tie, so distinct names never share one
		 * map key.
		 */
		private static int compareCultural(String str1, String str2)
		{
			if(CollectionUtil.stringsEqual(str1, str2))
				return 0;
			int i = MessageFormatter.compareStrings(str1, str2, CompareOptions.CURRENT_CULTURE);
			if(i != 0)
				return i;
			else
				return OrdinalComparer.compareOrdinal(str1, str2);
		}

		@Override
		public final int compare(Object obj1, Object obj2)
		{
			return compareCultural((String)obj1, (String)obj2);
		}
	}

	static final class FieldCodeWalker extends FieldVisitorBase
	{
		/**
		 * current stays at the root for the walker's whole life; target moves down it once per
		 * field.
		 */
		FieldCodeWalker(IndexSettings settings, FieldCodeNode startNode)
		{
			owner = settings;
			current = startNode;
		}

		@Override
		protected final void onFieldComplete() throws Exception 
		{
			// Only fields whose type is 4 are handled; all others are ignored.
			if(currentFieldType() != 4)
				return;
			FieldXE field = (FieldXE)currentField();
			IndexEntryInfo indexEntryInfo = new IndexEntryInfo(field);
			if(matchesField(field, indexEntryInfo))
				processField(field, indexEntryInfo);
		}

		/**
		 * When a letter range is set, the normalized first letter of the entry text must lie
		 * between the range's first two characters, inclusive. With 'A' and 'C' as those
		 * characters, 'B' passes and 'D' fails.
		 */
		private boolean matchesField(FieldXE field, IndexEntryInfo entryInfo) throws Exception
		{
			if(!field.matchesEntry(entryInfo))
				return false;
			if(owner.getEntryTypeCore() != entryInfo.getEntryTypeCore())
				return false;
			if(owner.hasLetterRange())
			{
				int index = StringUtil.getFirstLetterIndex(entryInfo.getText());
				char ch = CharUtils.normalizeChar(entryInfo.getText().charAt(index));
				return ch >= owner.getLetterRange().charAt(0) && ch <= owner.getLetterRange().charAt(1);
			} else
			{
				return true;
			}
		}

		/**
		 * Each field starts again at the root with depth 1. Text without a colon becomes one child
		 * spanning the whole entry range. The field is added only if at least one level was
		 * pushed, that is, when target has moved off the root.
		 */
		private void processField(FieldXE field, IndexEntryInfo entryInfo) throws Exception
		{
			target = current;
			depth = 1;
			// ':' separates the levels of a sub-entry
			if(entryInfo.getText().indexOf(58) == -1)
				pushChild(entryInfo.getText(), entryInfo, entryInfo.getRange());
			else
			{
				FieldCodeScanner scanner = new FieldCodeScanner(this, entryInfo);
				ShadingWalker walker = new ShadingWalker(entryInfo.getRange(), scanner);
				walker.run();
				scanner.finish();
			}
			if(target != current)
				target.addField(field, entryInfo);
		}

		/**
		 * Depth starts at 1 and a push is refused once it exceeds 7, so at most seven levels are
		 * created. Any deeper levels are dropped, and the field lands on the seventh-level node.
		 */
		private void pushChild(String name, IndexEntryInfo entryInfo, NodeRange2 range)
		{
			if(depth > 7)
			{
				return;
			} else
			{
				target = target.getOrAddChild(name, entryInfo, range);
				depth++;
				return;
			}
		}

		private IndexSettings owner;
		private FieldCodeNode current;
		private FieldCodeNode target;
		private int depth;

		/**
		 * Gathers entry characters into buffer and pushes a level at each unescaped colon that
		 * lies outside a nested field code; finish pushes the text after the last colon.
		 */
		static final class FieldCodeScanner extends SpacingFilter
		{
			FieldCodeScanner(FieldCodeWalker walker, IndexEntryInfo entryInfo)
			{
				super(entryInfo.getRange());
				buffer = new StringBuilder();
				this.walker = walker;
				context = entryInfo;
			}

			@Override
			protected final boolean acceptNode(Node prevNode, Node node)
			{
				boolean flag = super.acceptNode(prevNode, node);
				// Remembers the last accepted previous node of type 21 outside field code; caret
				// positions for level boundaries are taken within that node.
				if(flag && !isInFieldCode() && prevNode.getNodeType() == 21)
					lastNode = prevNode;
				return flag;
			}

			@Override
			protected final TextBuffer2 appendChar(TextBuffer2 buffer2, CharNode node, int caretPosition)
			{
				// Characters inside a nested field code belong to no level name.
				if(isInFieldCode())
					return null;
				CachedChar cachedChar = (CachedChar)node;
				// When lastNode is the entry range's start node, the caret is shifted by the
				// range's start offset. For a start offset of 5 and a colon at caret 3, the level
				// ends at offset 8 and the next level starts at 9.
				if(cachedChar.getChar3() == ':' && !isEscaped())
				{
					NodeCursor cursor = currentOrDefaultPosition();
					if(lastNode == context.getRange().getStart().getNode())
						caretPosition += context.getRange().getStart().getOffset();
					startPosition = new NodeCursor(lastNode, caretPosition + 1);
					emitField(cursor, new NodeCursor(lastNode, caretPosition));
				} else
				{
					buffer.append(cachedChar.getChar3());
				}
				return null;
			}

			private NodeCursor currentOrDefaultPosition()
			{
				// Before the first colon, a level starts at a copy of the entry range's start.
				return startPosition == null ? context.getRange().getStart().copy() : startPosition;
			}

			private void emitField(NodeCursor startCursor, NodeCursor endCursor)
			{
				String label = buffer.toString();
				// Clearing the buffer makes each level name hold only the characters since the
				// previous colon.
				buffer.setLength(0);
				NodeRange2 range = new NodeRange2(startCursor, endCursor);
				walker.pushChild(label, context, range);
			}

			final void finish()
			{
				// The last level ends at the entry range's end; for "a:b:c" this pushes "c" after
				// "a" and "b". It must be called after the walk, or the last level is lost.
				emitField(currentOrDefaultPosition(), context.getRange().getEnd().copy());
			}

			private FieldCodeWalker walker;
			private StringBuilder buffer;
			private IndexEntryInfo context;
			private Node lastNode;
			private NodeCursor startPosition;
		}
	}
}
