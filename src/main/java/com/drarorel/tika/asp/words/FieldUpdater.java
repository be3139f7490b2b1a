/*
 * Updates document fields by gathering them into a tree of FieldHost entries rooted at this
 * updater, then running numbered passes 0 to 3 over that tree. In each pass it refreshes the
 * pending queue, runs the text-buffer tasks queued for that pass and walks the tree. decideAction
 * gives each unfinished entry an action: commit the result now (0), skip it (1 or 3) or postpone
 * it (2). A commit goes through a page-layout handler when one applies; otherwise
 * updateEntryResult updates the field, under the field's culture where one is resolved.
 * finishUpdates must follow the passes, and updateNodes plus finishUpdate split that same sequence
 * into passes 0–1 and 2–3.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.Iterator;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.ColorValue;
import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StreamUtil;

/**
 * Updates the fields under a document node. Fields are collected into a tree of FieldHost entries
 * with this object as the root. Passes 0 to 3 are then run over the tree, and finishUpdates cleans
 * up at the end. An updater made for one field instead encapsulates that field's result update,
 * which finish prepares.
 */
final class FieldUpdater extends TreeNodeBase implements Finalizable
{
	/** 
	Initializes an instance of field updater that encapsulates the result update of one field.
	*/
	FieldUpdater(Field field)
	{
		// Only field is assigned here; document, pendingQueue and environment keep their null
		// defaults, so this instance supports finish, not the pass machinery.
		this.field = field;
	}

	/** 
	Prepares the field for update.
	*/
	@Override
	public final void finish() throws Exception
	{
		field.prepareUpdate();
	}

	/**
	 * Default update: a fresh bookmark registry that this updater owns, no user handler, and a
	 * ParagraphRemover as the paragraph filter.
	 */
	private FieldUpdater(Document doc) 
	{
		this(doc, (FieldHandler)null, (ParagraphFilter)null);	
	}
	
	private FieldUpdater(Document doc, FieldHandler userHandler) 
	{
		this(doc, userHandler, null);	
	}
	
	/**
	 * Shares the caller's bookmark registry; with ownsBookmarks false, clearBookmarks leaves that
	 * registry intact when this update ends.
	 */
	FieldUpdater(Document doc, BookmarkRegistry ownerRegistry, ParagraphFilter paraFilter) 
	{
		this(doc, (FieldHandler)null, paraFilter);	
		this.bookmarks = ownerRegistry;
		this.ownsBookmarks = false;
	}
	
	/**
	 * Updates one field, together with the fields the tree builds under it, with no user handler;
	 * the area flags that updateWithHandler returns are dropped.
	 */
	static void update(Field field) throws Exception
	{ 
		updateWithHandler(field, null); 
	}

	/**
	 * Builds a tree holding one entry for the field, runs all four passes and finishUpdates, then
	 * returns the entry's area flags. The finally block disposes of the entry even when a pass
	 * throws. When no entry is created, 0 is returned.
	 */
	private static int updateWithHandler(Field field, FieldHandler userHandler) throws Exception
	{
		field.hasOwner();
		
		// The updater is built over the main document that owns the field start, not over the
		// field's own story node.
		FieldUpdater processor = new FieldUpdater(field.getStart().getMainDocument(), userHandler);
		
		FieldHost entry = processor.createFieldEntry(field);

		if(entry == null)
		{
			if(entry != null){entry.dispose();}
			return 0;
		}

		try
		{
			processor.runPasses(0, 3);
			processor.finishUpdates();
			
			return entry.getAreaFlags();
		}
		finally
		{
			if(entry != null){entry.dispose();}
		}
	}

	/**
	 * Collects the outermost fields under node and updates them with default options: passes 0 to
	 * 3, then cleanup.
	 */
	static void updateNode(Node node) throws Exception
	{
		runNodeUpdate(node, new FieldUpdater(node.getMainDocument()));
	}
	
	/**
	 * With preserveFields set, isExcludedByOptions skips fields that are outside tables and not
	 * tracked, and table fields whose type is not a table type. The PageLayoutUpdate that
	 * processEntry queues is then built with false.
	 */
	static void updateNodePreservingFields(Node node) throws Exception
	{
		runNodeUpdate(node, new FieldUpdater(node.getMainDocument(), true, false));
	}
	
	/**
	 * With skipUnchanged set, decideAction returns 1 (skip) for every entry whose field is not
	 * dirty. This check comes before all the others.
	 */
	static void updateNodeKeepingFields(Node node) throws Exception
	{
		runNodeUpdate(node, new FieldUpdater(node.getMainDocument(), false, true));
	}

	/**
	 * Fields must be collected before runPasses walks the tree. finishUpdates must come last,
	 * because it clears the bookmarks and flushes the layout that the passes use.
	 */
	private static void runNodeUpdate(Node node, FieldUpdater processor) throws Exception
	{
		processor.collectFields(node);
		processor.runPasses(0, 3);
		processor.finishUpdates();
	}
	
	/**
	 * First half of a split update: collects fields from the nodes, runs passes 0 and 1 and
	 * removes the queued fields. finishUpdate must follow to run passes 2 and 3 and the final
	 * cleanup.
	 */
	final void updateNodes(ArrayList<Node> nodes) throws Exception 
	{
		collectFieldsFromNodes(nodes);
		runPasses(0, 1);
		removePendingFields();
	}
	
	final void finishUpdate() throws Exception 
	{
		runPasses(2, 3);
		finishUpdates();
	}

	/**
	 * Detaches the top-level entries whose field start lies in the given nodes. Each matched start
	 * is removed from the list, so one start detaches at most one entry. The loop stops once every
	 * start has been matched.
	 */
	final void collectFieldsFromList(ArrayList<Node> nodes) 
	{
		FieldStartCollector listVisitor = new FieldStartCollector();
		listVisitor.acceptNodes(nodes);

		Iterator<FieldHost> iter = this.iterator();
		while (listVisitor.getFieldStarts().size() != 0 && iter.hasNext()) 
		{
			FieldHost current = iter.next();
			int index;
			if ((index = listVisitor.getFieldStarts().indexOf(current.getField().getStart())) != -1) 
			{
				this.detach(current);
				listVisitor.getFieldStarts().remove(index);
			}
		}
	}
	
	private void collectFields(Node node) 
	{
		FieldNodeVisitor visitor = new FieldNodeVisitor(this);
		visitor.acceptNode(node);
	}

	private void collectFieldsFromNodes(ArrayList<Node> nodes) 
	{
		FieldNodeVisitor visitor = new FieldNodeVisitor(this);
		visitor.acceptNodes(nodes);
	}
	
	/**
	 * Adds an entry only for a field matched while hasNodesOnStack is false, so fields nested
	 * inside another matched field are not added by this visitor.
	 */
	static final class FieldNodeVisitor extends FieldMatchingVisitor 
	{
		private FieldUpdater owner;
		
		FieldNodeVisitor(FieldUpdater owner) 
		{
			this.owner = owner;
		}
		
		@Override
		protected final void onFieldMatched() throws Exception 
		{
			if (!this.hasNodesOnStack()) 
			{
				owner.createFieldEntry(this.getCurrentField());
			}
		}
	}
	
	/**
	 * Collects, in visit order, the starts of fields matched while no nodes are on the stack.
	 */
	static final class FieldStartCollector extends FieldMatchingVisitor 
	{
		FieldStartCollector() 
		{
			this.fieldStarts = new ArrayList<FieldStart>();
		}

		@Override
		protected final void onFieldMatched() throws Exception 
		{
			if (!this.hasNodesOnStack()) { com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.fieldStarts, (this.getCurrentField().getStart())); }
		}

		public final ArrayList<FieldStart> getFieldStarts() { return this.fieldStarts; }
		private ArrayList<FieldStart> fieldStarts;
	}
	
	/**
	 * Walks the result area of an updated field and inserts each outermost field it finds there
	 * into the tree through the root updater. entry moves to each new host that is returned, so
	 * later fields are inserted relative to the last one added.
	 */
	static final class FieldEntryUpdater extends FieldMatchingVisitor 
	{
		FieldEntryUpdater(FieldHost entry) 
		{
			this.entry = entry;
		}
		
		@Override
		protected final void onFieldMatched() throws Exception 
		{
			if (this.hasNodesOnStack()) { return; }

			FieldHost newEntry = this.entry.getRootDocumentNode().wrapField(this.entry, this.getCurrentField());
			if (newEntry != null) { this.entry = newEntry; }
		}
		
		private FieldHost entry;
	}
	
	private void markUpdating() 
	{
		this.updating = true; 
	}
	
	/**
	 * updating is true only between markUpdating and this call, that is, while FieldHost.create or
	 * insertField runs. When the new entry needs a recalculation, a PageLayoutUpdate is queued for
	 * pass 3; it is initialized at once only when pass 3 is the current pass.
	 */
	private void processEntry(FieldHost entry) throws Exception 
	{
		this.updating = false;
		if (entry == null) { return; }
		if (entry.needsRecalc()) { this.applyTaskAtPass(new PageLayoutUpdate(this.document, !this.preserveFields), 3); } 
	}
	
	private FieldHost wrapField(FieldHost entry, Field field) throws Exception
	{
		this.markUpdating();
		FieldHost result = entry.insertField(field);
		this.processEntry(result);
		return result;
	}
	
	/**
	 * Runs passes from..to inclusive and in order. currentPass is set before the queue update and
	 * the task run, so tasks that applyTask adds during the tree walk land in the pass being run.
	 */
	private void runPasses(int from, int to) throws Exception 
	{
		for(int i = from; i <= to; ++i) 
		{
			if (this.isPassDone(i)) { continue; }
			this.currentPass = i;
			this.pendingQueue.update(this.currentPass);
			this.environment.getTextBuffer().runTasks(this.currentPass);
			this.processTree(this);
		}
	}
	
	/**
	 * Only pass 1 can be skipped, and only when the pending queue is empty; passes 0, 2 and 3
	 * always run.
	 */
	private boolean isPassDone(int i) 
	{
		switch (i) 
		{
		case 0:  break;
		case 1: { return this.pendingQueue.isEmpty(); }
		case 2: break;
		case 3: break;
		}
		return false;
	}
	
	/**
	 * A node with no children counts as finished. For a FieldHost whose field has no field code,
	 * isTreeDone creates the code and the children are walked again. The root updater is never
	 * walked a second time. result is reset on each walk, so only the last walk's outcome is
	 * returned, and it is false when any child got action 2.
	 */
	private boolean processTree(TreeNodeBase node) throws Exception 
	{
		if (!node.hasChildren()) { return true; }

		boolean result;
		do {
			result = true;
			for(Object element : node)
			{
				FieldHost entry = (FieldHost)element;
				// Terminal entries and entries already done are passed over. Every other entry is
				// first brought up to date with its own children and then given its action.
				if (!entry.isTerminal() && !entry.isDone()) 
				{
					this.updateEntry(entry);
					if (!this.applyEntryAction(entry)) { result = false; }
				}
			}
		} while (!this.isTreeDone(node));
		return result;
	}
	
	private boolean isTreeDone(TreeNodeBase node) throws Exception 
	{
		if (node == this) { return true; }
		FieldHost entry = (FieldHost) node;
		if (entry.getField().hasFieldCode()) { return true; }
		entry.getField().createFieldCode();
		return false;
	}

	/**
	 * Pending entries are left untouched. A deferred field with no deferred ancestor that reports
	 * a dependency has its children walked with extra set to 0, then again with extra set to 1.
	 * When any child is postponed, the method returns before ensureMinLevel.
	 */
	private void updateEntry(FieldHost entry) throws Exception 
	{
		if (entry.isPending()) 	{ return; }

		boolean hasDeps = findDependencyLevel(entry) != 0;
		if (!hasDeps && entry.getField().isDeferred()) 
		{
			entry.setExtra(0);
			this.processTree(entry);
			entry.setExtra(1);
		}

		if (!this.processTree(entry)) { return; }

		if (!hasDeps) { entry.ensureMinLevel(); }
	}
	
	/**
	 * Climbs the enclosing hosts. At each deferred ancestor it ensures the field code, then asks
	 * computeIndex about the child on the path. Example: E sits in A (not deferred), which sits in
	 * B (deferred); this returns B.computeIndex(A.getUpdateData()) if that value is non-zero, and
	 * 0 otherwise.
	 */
	private static int findDependencyLevel(FieldHost entry) throws Exception 
	{
		FieldHost current = entry;
		for (FieldHost enclosing = entry.getEnclosingHost(); enclosing != null; enclosing = enclosing.getEnclosingHost()) 
		{
			if (enclosing.getField().isDeferred()) 
			{
				enclosing.getField().ensureFieldCode();
				int depth = enclosing.getField().computeIndex(current.getUpdateData());
				if (depth != 0) { return depth; }
			}
			current = enclosing;
		}
		return 0;
	}

	/**
	 * The action is stored as the entry's depth before it is acted on, so hasNestedConflict on a
	 * parent can see children that were postponed. The finally block reports the action to the
	 * root's pending queue even when commitEntry throws. The method returns false only for action
	 * 2.
	 */
	private boolean applyEntryAction(FieldHost entry) throws Exception 
	{
		FieldUpdater processor = entry.getRootDocumentNode();
		int action = this.decideAction(entry);
		entry.setDepth(action);
		try 
		{
			switch (action) 
			{
			case 0: {
				this.commitEntry(entry);
				return true;
			}

			case 1:
			case 3: {
				return true;
			}

			case 2: {
				return false;
			}

			default: 
			{
				throw new IllegalArgumentException();
			}
			}
		} 
		finally 
		{
			processor.pendingQueue.dispatch(entry, action);
		}
	}

	/**
	 * The order of the checks sets precedence. Example: a non-embedded entry with level 2 and
	 * dependency depth 0, during pass 1: the depth test fails and level 2 > pass 1, so it returns
	 * 2. In pass 2, with no recalculation and no nested conflict, the entry still gets 2 unless it
	 * is pending; a pending entry gets 0.
	 */
	private int decideAction(FieldHost entry) throws Exception
	{
		final int depth = findDependencyLevel(entry);

		if (this.skipUnchanged && !entry.getField().isDirty()) 
		{
			return 1;
		}

		if (!entry.isEmbedded() && (depth == 3 || depth == 2)) 
		{
			return depth;
		}

		if (entry.getLevel() > this.currentPass) 
		{
			return 2;
		}
		
		if (entry.isEmbedded())
		{
			return 0;
		}
		
		if (entry.needsRecalc()) 
		{
			return 2;
		}
		
		if (hasNestedConflict(entry)) 
		{
			return 2;
		}

		if (depth == 1) 
		{
			return 1;
		}

		if (!entry.isPending()) 
		{
			return 2;
		}

		return 0;
	}
	
	/**
	 * True when a descendant of a non-pending entry received action 2. A pending child's own depth
	 * is still checked, but its subtree is not searched.
	 */
	private static boolean hasNestedConflict(FieldHost entry) 
	{
		if (entry.isPending()) { return false; }
		Iterator<FieldHost> iter = entry.iterator();
		for (;iter.hasNext();) 
		{
			final FieldHost current = iter.next();
			if (current.getDepth() == 2) { return true; }
			if (hasNestedConflict(current)) { return true; }
		}
		return false;
	}
	
	/**
	 * The page-layout handler is made lazily, at the first entry that qualifies, and reused after
	 * that. When the handler accepts the field, it produces the result and a layout flush is
	 * requested; otherwise the field is updated directly. applyField receives true for top-level
	 * entries.
	 */
	private void commitEntry(FieldHost entry) throws Exception 
	{
		if (this.shouldCreateHandler(entry)) { this.handler = document.getPageLayoutOrBuild().createHandler(this.environment); }
		if (this.shouldUseHandler(entry) && this.handler.applyField(entry.getField(), !entry.hasEnclosingHost())) 
		{
			this.markNeedsRefresh();
		}
		else
		{
			FieldUpdater.updateEntryResult(entry);
		}
	}
	
	/**
	 * No handler is made when a user handler exists, a handler already exists, the field is inside
	 * a table, or the document has no page layout yet and the field type is not updatable.
	 */
	private boolean shouldCreateHandler(FieldHost entry) 
	{
		if (this.hasCustomHandler) 						{ return false; }
		if (this.handler != null)						{ return false; }
		if (entry.getField().isInsideTable()) 			{ return false; }
		if (!document.hasPageLayout()
				&& !FieldTypes.isUpdatableType(entry.getField().getType())) { return false; }

		return true;
	}

	/**
	 * With a user handler, top-level entries that are neither original nor of a nested type bypass
	 * the handler and are updated directly.
	 */
	private boolean shouldUseHandler(FieldHost entry) 
	{
		if (this.handler == null) { return false; }
		if (this.hasCustomHandler) 										
		{ 
			if (!entry.hasEnclosingHost() 
					&& !entry.isOriginal()
					&& !FieldTypes.isNestedType(entry.getField().getType())) 
				{ return false; }
		}

		return true;
	}
	
	/**
	 * Detached fields return 0 and get no further work. Skipped entries keep their old result but
	 * still go through nested processing and finishField. The old result is saved before the
	 * update and cleared afterwards, whether or not the update succeeds.
	 */
	private static int updateEntryResult(FieldHost entry) throws Exception 
	{
		if (entry.getField().isDetached()) 
		{
			return 0;
		}

		FieldUpdater processor = entry.getRootDocumentNode();
		if(!processor.isSkipped(entry))
		{
			entry.getField().saveOldResult();
			
			if(processor.updateFieldWithCulture(entry.getField()))
			{
				processor.markEntryUpdated(entry);
			}
			entry.getField().clearOldResult();
		}
		
		if (FieldTypes.isNestedType(entry.getField().getType())) 
		{
			processor.applyNestedUpdate(entry);
		}

		FieldUpdater.finishField(entry, processor);
		return entry.getAreaFlags();
	}
	
	private boolean isSkipped(FieldHost entry) 
	{
		if (this.isExcludedByType(entry) 
				|| this.isExcludedByOptions(entry)) 
		{
			return true; 
		}
		
		return false;
	}
	
	/**
	 * Without a user handler, table fields are excluded unless their type is preserved. With a
	 * user handler, an entry is excluded unless it or one of its descendants has a bookmark type.
	 */
	private boolean isExcludedByType(FieldHost entry) 
	{
		if (entry.getField().isInsideTable() && !this.hasCustomHandler 
				&& !FieldTypes.isPreservedType(entry.getField().getType())) { return true; }
		if ( this.hasCustomHandler && !hasExcludedDescendant(entry)) { return true; }
		return false;
	}
	
	private static boolean hasExcludedDescendant(FieldHost entry) 
	{
		if (FieldTypes.hasBookmarkType(entry.getField().getType())) 
		{
			return true;
		}
		if (entry.hasChildren())
		{
			Iterator<FieldHost> iterator = entry.iterator();
			while(iterator.hasNext())
			{
				FieldHost current = iterator.next();
				if(hasExcludedDescendant(current))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Has effect only when preserveFields is set.
	 */
	private boolean isExcludedByOptions(FieldHost entry) 
	{
		if (!this.preserveFields) { return false; }
		if (entry.getField().isInsideTable())
		{
			if (!FieldTypes.isTableType(entry.getField().getType())) 
			{
				return true; 
			}
		} 
		else if (!FieldTypes.isTrackedField(entry.getField())) 
		{
				return true; 
		}
		return false;
	}
	
	/**
	 * When a culture name is found, the field is updated under that locale. The culture provider's
	 * culture is preferred, with a locale built from the tag as the fallback. The previous locale
	 * is restored in finally, so an exception during the update cannot leave the locale changed.
	 */
	private static boolean updateFieldWithCulture(Field field) throws Exception
	{
		FieldOptions opts = field.getStart().getMainDocument().getFieldOptions();
		String tag = FieldUpdater.resolveCultureName(opts, field);
		
		if (tag == null) { return FieldUpdater.updateFieldNow(field); }
		
		ColorValue target = null;
		if (opts.getFieldUpdateCultureProvider() != null)
		{
			target = ColorValue.fromCultureInfo(opts.getFieldUpdateCultureProvider().getCulture(tag, field));
		}
		if (target == null)
		{
			target = FontUtil.newLocale(tag);
		}
		ColorValue previous = FontUtil.getCurrentLocale();
		try
		{
			FontUtil.setLocale(target);
			return FieldUpdater.updateFieldNow(field);
		}
		finally
		{
			FontUtil.setLocale(previous);
		}
	}
	
	/**
	 * Returns null (no locale switch) when the culture source is 0, when hasLocaleSensitiveFormat
	 * is true, or when the locale id is 1024. A switch therefore happens only for fields with a \@
	 * switch, a non-updatable type, or a first general format of 9, 20, 37 or 38.
	 */
	private static String resolveCultureName(FieldOptions opts, Field field) throws Exception 
	{
		if (opts.getFieldUpdateCultureSource() == 0) { return null; }
		
		if (FieldUpdater.hasLocaleSensitiveFormat(field)) { return null; }

		final int lcId = field.getLocaleId();
		if (lcId == 1024) { return null; }
		
		return BooleanParser.formatLocaleId(lcId, true);
	}
	
	private static boolean hasLocaleSensitiveFormat(Field field) throws Exception 
	{
		if (field.getFieldCodeInfo().isKnown("\\@")) { return false; }
		if (FieldTypes.isNonUpdatableType(field.getType())) { return false; }
		
		switch (field.getFormat().getGeneralFormats().findFirstValue()) 
		{
		case 9: { return false; }
		case 20: { return false; }
		case 37: { return false; }
		case 38: { return false; }
		}
		return true;
	}
	
	/**
	 * FieldResultBookmarks is created before the result runs. When the owner has flag 2, the
	 * result is not executed: a non-empty result area is removed and true is returned, and an
	 * empty one gives false. Otherwise the result executes, bookmarks are moved, the collected
	 * insertions are applied and the dirty flag is cleared.
	 */
	private static boolean updateFieldNow(Field field) throws Exception
	{
		FieldResultBookmarks bookmarks = new FieldResultBookmarks(field);
		
		FieldResultInserter table = field.getFieldContext().fieldTable;
		
		table.collectInsertions(field);

		FieldCommand result;
		if (field.getFieldCodeInfo().hasError()) 
		{
			result = new TextWriteCommand(field, field.getFieldCodeInfo().getError());
			
		} 
		else 
		{
			result = field.createResult(); 
		}
		
		if ((field.getOwner().getFlags() & 2) != 0) 
		{
			if (field.hasSeparator()
				&& field.getSeparator().getNextSibling() != field.getEnd()) 
			{
				field.remove(1);
				return true;
			}

			return false;
		}
		
		if (result == null) { return false; }
		result.execute();
		
		bookmarks.moveBookmarks();
		table.applyInsertions(field);

		field.isDirty(false);
		return true;
	}
	
	/**
	 * Requests a layout flush and sets area 1. For a nested entry it also executes the update data
	 * (except for special fields) and applies that data through the enclosing host.
	 */
	private void markEntryUpdated(FieldHost entry) throws Exception 
	{
		this.markNeedsRefresh();
		entry.setArea(1);
		if (entry.hasEnclosingHost()) 
		{
			if (!FieldTypes.isSpecialField(entry.getField()))
			{
				entry.getUpdateData().execute();	
			}
			entry.getEnclosingHost().applyTo(entry);
		}
	}
	
	/**
	 * With a user handler, no flush is ever requested.
	 */
	private void markNeedsRefresh() 
	{
		if (!this.hasCustomHandler) { this.needsRefresh = true; }
	}
	
	/**
	 * Adds the fields found in result area 1 to the tree before marking the entry updated.
	 */
	private void applyNestedUpdate(FieldHost entry) throws Exception
	{
		FieldEntryUpdater updater = new FieldEntryUpdater(entry);
		updater.walkRange(entry.getField().getAreaRange(1));
		this.markEntryUpdated(entry);
	}

	private FieldHost createFieldEntry(Field field) throws Exception 
	{
		this.markUpdating();
		FieldHost entry = FieldHost.create(field, this);
		this.processEntry(entry);
		return entry;
	}
	
	private static void finishField(FieldHost entry, FieldUpdater processor) throws Exception 
	{
		entry.markSpecial();
		processor.applyParagraphRules(entry);
		// Entries without an enclosing host have their field and those of all descendants detached, and
		// are then removed from the tree.
		if (!entry.hasEnclosingHost()) 
		{
			FieldUpdater.resetFieldState(entry);
			detach(entry);
		}
	}
	
	/**
	 * Deletes each collected field whose type is listed, without running any pass. The subtree of
	 * a removed entry is not searched; every other entry is searched recursively.
	 */
	static void removeFieldsOfTypes(Node node, int... types) throws Exception 
	{
		FieldUpdater processor = new FieldUpdater(node.getMainDocument());
		processor.collectFields(node);
		removeFieldsOfTypesFrom(processor, types);
	}
	
	private static void removeFieldsOfTypesFrom(TreeNodeBase parent, int[] types) throws Exception 
	{
		for(Object element : parent)
		{
			FieldHost entry = (FieldHost)element;
			if(ArrayUtil.indexOf(types, entry.getField().getType(), 0, types.length) != -1)
			{
				entry.getField().remove();
			}
			else
			{
				removeFieldsOfTypesFrom(entry, types);
			}
		}
	}
	
	/**
	 * Post-order: children are detached before their parent, and terminal entries keep their
	 * field.
	 */
	private static void resetFieldState(FieldHost entry) throws Exception
	{
		if(entry.hasChildren())
		{
			Iterator<FieldHost> iterator = entry.iterator();
			while(iterator.hasNext())
			{
				resetFieldState(iterator.next());
			}
		}
		if (!entry.isTerminal())
		{
			entry.getField().detach();
		}
	}
	
	/**
	 * para is non-null only when the field starts and ends in the same paragraph.
	 * processResultField runs first. Child hooks run when the paragraph is eligible and the filter
	 * accepts it, and flags are reset when a result was processed.
	 */
	private void applyParagraphRules(FieldHost host) throws Exception 
	{
		Paragraph para = host.getField().getStart().getParentParagraph() == host.getField().getEnd().getParentParagraph() ? 
				host.getField().getStart().getParentParagraph() : null;
		
		boolean hasResult = FieldUpdater.processResultField(host);
		
		if (FieldUpdater.isParagraphEligible(para, host) 
				&& this.paragraphFilter.accept(para))
		{
			host.runChildrenHooks();
		}

		if (hasResult)
		{
			host.resetFlags();
		}
	}
	
	private static boolean isParagraphEligible(Paragraph para, FieldHost entry) throws Exception 
    {
		if (para == null) { return false; }
        if ((entry.getFlags() & 8) == 0) { return false; }
        if (!FieldUpdater.allChildrenAllowed(para, entry)) { return false; }
		if (!StyleUtils.isPlainParagraph(para)) { return false; }
        return true;
    }
	
	/**
	 * Blank nodes are ignored. Without flag 16, any non-blank child fails. With flag 16, each
	 * non-blank child must be a run whose text holds only word characters or the punctuation that
	 * isPunctuation accepts.
	 */
	private static boolean allChildrenAllowed(Paragraph para, FieldHost entry)
	{
		boolean allowBlanks = (entry.getFlags() & 16) != 0;
		for (Node item = para.getFirstChild(); item != null; item = item.getNextSibling()) 
		{
			if (com.drarorel.tika.asp.words.NodeUtils.isBlankNode(item)) { continue; }
			if (!allowBlanks) { return false; }
			
			if (item.getNodeType() != NodeType.RUN) { return false; }
			final String text = item.getText();
			for (int i = 0; i < text.length(); ++i) 
			{
				final char c = text.charAt(i);
				if (StringUtil2.isWordChar(c)) { continue; }
				if (FieldUpdater.isPunctuation(c)) { continue; }
				return false;
			}	
		}
		return true;
	}
	
	private static boolean isPunctuation(char c) 
	{
		switch (c) 
		{
		case '!':  return true;
		case ',':  return true;
		case '.':  return true;
		case ':':  return true;
		case ';':  return true;
		case '?':  return true;
		case '\u00a1':  return true;
		case '\u00bf':  return true;
		}
		return false;
	}
	
	/**
	 * Root entries always have their results processed recursively and return true. Other entries
	 * return true only when their result is empty and flag 1 let that result be removed.
	 */
	private static boolean processResultField(FieldHost host) throws Exception 
	{
		if (host.isRoot()) 
		{
			FieldUpdater.processNestedResult(host);
			return true;
		}
		if (MessageFormatter.areEqual(host.getField().getResult(), "") && FieldUpdater.clearFieldResult(host)) { return true; }
		return false;
	}

	/**
	 * Descent stops at an entry whose result was removed; otherwise the method recurses into its
	 * children.
	 */
	private static void processNestedResult(FieldHost host) throws Exception 
	{
		if (FieldUpdater.clearFieldResult(host)) { return; }
		if (host.hasChildren()) 
		{
			Iterator<FieldHost> iter = host.iterator();
			while (iter.hasNext()) 
			{
				FieldUpdater.processNestedResult(iter.next());
			}
		}
	}

	private static boolean clearFieldResult(FieldHost host) throws Exception 
	{
		if ((host.getFlags() & 1) != 0) 
		{
			host.getField().remove(1);
			return true;
		}
		return false;
	}
	
	/**
	 * Handles the outcome of one field's update: resets the area to 0 and marks the entry updated
	 * when updated is true. For a nested entry that is not marked, the enclosing field's code is
	 * cleared.
	 */
	final void updateField(Field field, boolean updated) throws Exception 
	{
		FieldHost entry = field.getOwner();
		entry.setArea(0);
		if (updated) { this.markEntryUpdated(entry); }
		if (entry.hasEnclosingHost() && !entry.isMarked()) 
		{
			entry.getEnclosingHost().getField().clearFieldCode();
		}
	}
	
	static FieldUpdateRange prepareField(Field field, FieldHandler userHandler) throws Exception 
	{
		FieldUpdateRange result = FieldUpdater.resolveFieldResult(field, userHandler);
		if (field.hasOwner())
		{
			FieldUpdater.finishField(field.getOwner(), field.getFieldContext());
		}
		return result;
	}
	
	/**
	 * computeFieldFlags runs first and performs the update. A display range wins, with kind 2.
	 * Otherwise the result is null when there is no separator, the flags are 0 or the field is
	 * special. A detached field, or flag 2, gives the whole field range with kind 1; any other
	 * case gives area 1 with kind 0.
	 */
	private static FieldUpdateRange resolveFieldResult(Field field, FieldHandler userHandler) throws Exception 
	{
		int flags = FieldUpdater.computeFieldFlags(field, userHandler);
		CursorRange display;
		if ((display = field.getDisplayRange()) != null) { return new FieldUpdateRange(display, 2); }
		
		if (!field.hasSeparator()) { return null; }
		if (flags == 0) { return null; }
		if (FieldTypes.isSpecialField(field)) { return null; }
		
		if (field.isDetached() || (flags & 2) != 0)  
		{
			return new FieldUpdateRange(field.getRange(), 1); 
		}
		return new FieldUpdateRange(field.getAreaRange(1), 0);
	}

	/**
	 * A field without an owner gets a standalone update through updateWithHandler. A field already
	 * in a tree is updated through its entry, and that entry's area flags are returned.
	 */
	private static int computeFieldFlags(Field field, FieldHandler userHandler) throws Exception 
	{
		if (!field.hasOwner()) 
		{ 
			field.isInsideTable();
		}
		if (!field.hasOwner()) 
		{ 
			return updateWithHandler(field, userHandler);
		}
		else
		{
			FieldUpdater processor = field.getFieldContext();
			FieldHandler savedUserHandler = processor.handler;
			return FieldUpdater.updateEntryResult(field.getOwner());
		}
	}
	
	/**
	 * Inserted nodes are removed before the queued field removals run. Bookmarks are cleared
	 * before the page layout is flushed, which happens last.
	 */
	private void finishUpdates() throws Exception 
	{
		this.fieldTable.removeInsertedNodes();
		this.paragraphFilter.reset();
		this.removePendingFields();
		this.clearBookmarks();
		this.flushDocument();
	}
	
	private void removePendingFields() throws Exception 
	{
		// The list is cleared after the removals, so a second call does nothing.
		if(pendingRemovals == null || pendingRemovals.size() == 0) { return; }
		for(Field field : pendingRemovals)
		{
			field.remove();
		}
		pendingRemovals.clear();
	}
	
	private void clearBookmarks() 
	{
		if (!this.ownsBookmarks) { return; }
		this.bookmarks.clear();
	}
	
	private void flushDocument() throws Exception 
	{
		if (this.needsRefresh && document.hasPageLayout()) { document.getPageLayoutOrBuild().flush(); }
	}
	
	final void applyTask(TypedInitializer task) throws Exception
	{
		this.applyTaskAtPass(task, this.currentPass);
	}
	
	/**
	 * A task is initialized at once only when it is added for the current pass; tasks for later
	 * passes wait until runPasses reaches them. When addTask returns false, the task is not
	 * initialized.
	 */
	final void applyTaskAtPass(TypedInitializer task, int pass) throws Exception 
	{
		if (!this.environment.getTextBuffer().addTask(pass, task)) { return; }
		if (pass == this.currentPass) { task.initialize(); }
	}
	
	/**
	 * The list is created on first use. Queued fields are removed by removePendingFields at the
	 * end of updateNodes or finishUpdates.
	 */
	final void addPendingRemoval(Field field) throws Exception 
	{
		FieldTypes.isSpecialField(field);
		if (this.pendingRemovals == null) { this.pendingRemovals = new ArrayList<Field>(); }

		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.pendingRemovals, field);
	}
	
	final Bookmark getBookmark(String name) throws Exception 
	{
		return this.bookmarks.get(name);
	}
	
	final boolean hasOwnerHandler() 
	{
		return this.hasCustomHandler; 
	}
	
	final FieldHandler getHandler() 
	{
		return this.handler; 
	}

	/**
	 * Makes sure the update has a field handler before a field asks it for layout information
	 * (the paragraph or page of a field): without one, the page layout's handler is made, once,
	 * as commitEntry makes it.
	 */
	final void ensureLoaded() throws Exception
	{
		if (this.handler == null)
			this.handler = document.getPageLayoutOrBuild().createHandler(this.environment);
	}

	/**
	 * The merge data that the update's components hold for a field: the first non-null
	 * FieldEvaluator.getFieldValue, in the order the components were added. A mail merge region
	 * gives itself for a MERGEFIELD and its data cursor for GREETINGLINE/ADDRESSBLOCK; null when
	 * no merge is running.
	 */
	final Object getFieldValue(Field field)
	{
		// Iterating over a copy keeps the loop valid if the component list changes during a
		// getFieldValue call.
		for (Object component : new ArrayList<Object>(this.environment.getComponentList()))
		{
			if (component instanceof FieldEvaluator)
			{
				Object value = ((FieldEvaluator) component).getFieldValue(field);
				if (value != null)
					return value;
			}
		}
		return null;
	}
	
	final int getCurrentPass() 
	{
		return this.currentPass; 
	}
	
	final boolean isUpdating() 
	{
		return this.updating; 
	}
	
	final FieldHandlerChain getPendingQueue() 
	{
		return this.pendingQueue; 
	}
	
	final ComponentSet getFieldContext() 
	{
		return this.fieldContext; 
	}
	
	final InlineFlagCache getLayout()
	{
		return environment.getLayoutCache();
	}
	
	final CodeMapCache getNumbering()
	{
		return environment.getPageState();
	}
	
	final ChangeTracker getFieldRegistry()
	{
		return environment.getDocumentReader();
	}
	
	final void setSourceName(String name)
	{	
		this.fieldTable.addName(name);
	}
	
	/**
	 * freezePgRefFields becomes preserveFields and cleanUnchangedFields becomes skipUnchanged.
	 */
	private FieldUpdater(Document doc, boolean freezePgRefFields, boolean cleanUnchangedFields)
	{
		this(doc);
		this.preserveFields = freezePgRefFields;
		this.skipUnchanged = cleanUnchangedFields;
	}

	/**
	 * The environment comes from the user handler's options when it has some; otherwise a new
	 * environment is made for the document. fieldContext pairs this updater with that
	 * environment's component list.
	 */
	private FieldUpdater(Document doc, FieldHandler userHandler, ParagraphFilter paraFilter) 
	{	
		this.currentPass = 0;
		this.document = doc;
		this.bookmarks = new BookmarkRegistry(this.document);
		this.paragraphFilter = paraFilter != null ? paraFilter : new ParagraphRemover();
		this.ownsBookmarks = true;
		this.handler = userHandler;
		this.hasCustomHandler = userHandler != null;
		this.pendingQueue = new FieldHandlerChain();
		this.environment = userHandler != null && userHandler.getOptions() != null ? userHandler.getOptions()
				: new FieldUpdateEnvironment(doc);
		this.fieldContext = new ComponentSet(this, this.environment.getComponentList());
	}
	
	private boolean preserveFields;
	private boolean skipUnchanged;
	/**
	 * Set by markNeedsRefresh, and read by flushDocument to decide whether the page layout is
	 * flushed.
	 */
	private boolean needsRefresh;
	private boolean ownsBookmarks;
	private boolean updating;
	private Document document;
	private BookmarkRegistry bookmarks;
	private FieldHandler handler;
	private boolean hasCustomHandler;
	private ParagraphFilter paragraphFilter;
	private FieldHandlerChain pendingQueue;
	private FieldResultInserter fieldTable = new FieldResultInserter();
	private ComponentSet fieldContext;
	/**
	 * Stays null until the first addPendingRemoval call.
	 */
	private ArrayList<Field> pendingRemovals;
	/**
	 * The pass being run, from 0 to 3; decideAction compares entry levels against it.
	 */
	private int currentPass;
	private FieldUpdateEnvironment environment;
	// The field whose result update this updater encapsulates, when made for one field.
	private Field field;
}
