/*
 * Updates the fields of a document, a node or a list of sections by first collecting each
 * outermost field into a tree of FieldHost nodes linked under this updater, then running level
 * passes 0 to 3 over that tree. On each pass decideAction gives every node an outcome (apply now,
 * skip, or defer), which is stored on the node and recorded in the owning updater's pendingFields;
 * applied nodes go either through a resolver or through refreshField, which updates the value
 * under a chosen culture and then finalizes the node. The required order is collecting, then
 * updateLevels, then completeUpdate, which finishes the renderer, removes queued fields, clears
 * owned bookmarks and rebuilds the page layout if anything changed. updateNodes and finishFields
 * split that same sequence into levels 0–1 and levels 2–3 plus completion.
 */
package gti.cn.tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Culture;
import tika.words.internal.FontSources;
import tika.words.internal.MessageFormatter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Extends LinkedNodes so the updater is itself the root of the field tree: top-level FieldHost
 * nodes are linked under it, and iterating it yields them.
 */
final class FieldUpdater extends LinkedNodes
{
	private FieldUpdater(Document document)
	{
		this(document, (FieldResolver5)null, (ParagraphFilter)null);
	}

	private FieldUpdater(Document document, FieldResolver5 resolver)
	{
		this(document, resolver, null);
	}

	/**
	 * Shares a caller's BookmarkRegistry instead of the one built by the delegated constructor;
	 * ownsBookmarks is false, so clearBookmarks leaves the shared registry intact.
	 */
	FieldUpdater(Document document, BookmarkRegistry bookmarks, ParagraphFilter contentChecker)
	{
		this(document, (FieldResolver5)null, contentChecker);
		this.bookmarks = bookmarks;
		this.ownsBookmarks = false;
	}

	/**
	 * These two flags are read later by isPreservedType and decideAction respectively.
	 */
	private FieldUpdater(Document document, boolean preserveContent, boolean dirtyOnly)
	{
		this(document);
		this.preserveContent = preserveContent;
		this.dirtyOnly = dirtyOnly;
	}

	private FieldUpdater(Document document, FieldResolver5 resolver, ParagraphFilter contentChecker)
	{
		this.currentLevel = 0;
		
		this.document = document;

		this.bookmarks = new BookmarkRegistry(this.document);  

		// A null filter is replaced so that applyParagraphFormat can always call accepts.
		this.contentChecker = (contentChecker != null) ? contentChecker : new ParagraphRemover();

        this.ownsBookmarks = true;

		this.resolver = resolver;

		// Fixed at construction; a resolver that applyUpdate creates later does not set this flag.
		this.hasProvider = (resolver != null);

		this.pendingFields = new HandlerChain();

		// Uses the resolver's support context when there is one, else a fresh ContextHolder2;
		// fieldTree is built from that context's items.
		this.context = (resolver != null && resolver.getSupport() != null) ? resolver.getSupport() : new ContextHolder2(document);

		this.fieldTree = new ScopedItems(this, context.getItems());
	}

	static void updateFieldOnly(Field field) throws Exception
	{
		updateFieldWith(field, null);
	}

    /**
     * Builds a node for a single field with a new updater, runs all four levels, completes the
     * update and returns the node's result flags; 0 is returned when no node could be built, and
     * the node is disposed in finally even on failure.
     */
    private static int updateFieldWith(Field field, FieldResolver5 resolver) throws Exception
    {
        field.hasFieldNode();

        FieldUpdater updater = new FieldUpdater(field.getStart().fetchDocument(), resolver);

        FieldHost node = updater.buildFieldNode(field);

        if (node == null)
        {
			if (node != null)
				node.dispose();

            return 0;
        }

        try
        {
            updater.updateLevels(0, 3);

            updater.completeUpdate();

            return node.getResultFlags();
        }
        finally
        {
			if (node != null)
                node.dispose();
        }
    }

    static void updateNode(Node node) throws Exception
    {
        FieldUpdater updater = new FieldUpdater(node.fetchDocument());

        runUpdate(node, updater);
    }

    static void updateNodePreserving(Node node) throws Exception
    {
        FieldUpdater updater = new FieldUpdater(node.fetchDocument(), true, false);

        runUpdate(node, updater);
    }

    static void updateNodeDirtyOnly(Node node) throws Exception
    {
        FieldUpdater updater = new FieldUpdater(node.fetchDocument(), false, true);

        runUpdate(node, updater);
    }

    /**
     * Order matters: the tree must be collected before the passes, and completeUpdate must follow
     * them.
     */
    private static void runUpdate(Node node, FieldUpdater updater) throws Exception
    {
        updater.collectNode(node);

        updater.updateLevels(0, 3);

        updater.completeUpdate();
    }

    /**
     * First half of a split update: only levels 0 and 1 run here, so finishFields must be called
     * afterwards for levels 2 and 3 and for completion.
     */
    final void updateNodes(ArrayList<Node> sections) throws Exception
    {
        collectNodes(sections);
        updateLevels(0, 1);
        removePendingFields();
    }

    final void finishFields() throws Exception
    {
        updateLevels(2, 3);
        completeUpdate();
    }

    /**
     * Unlinks every top-level node whose field start appears among the fields found in sections.
     * Each matched start is removed from the list, so the loop stops as soon as all are matched;
     * for example, with three starts and the first three nodes matching, the scan ends after the
     * third node.
     */
    final void updateFieldsIn(ArrayList<Node> sections)
    {
        FieldStartCollector collector = new FieldStartCollector();

        collector.visitAll(sections);

        Iterator<FieldHost> iterator = iterator();

        while (collector.getStarts().size() != 0 && iterator.hasNext())
        {
            FieldHost node = (FieldHost) iterator.next();

            int index = collector.getStarts().indexOf(node.getField().getStart());

            if (index != -1)
            {
                unlink(node);
                collector.getStarts().remove(index);
            }
        }
    }

	private void collectNode(Node node)
	{
		NodeCollector collector = new NodeCollector(this);

		collector.visitNode(node);
	}

	private void collectNodes(ArrayList<Node> sections)
	{
		NodeCollector collector = new NodeCollector(this);

		collector.visitAll(sections);
	}

	/**
	 * inSingleField stays true while FieldHost.create runs, so isUpdatingSingle reports true
	 * during creation; handleNestedStart resets it.
	 */
	private FieldHost buildFieldNode(Field field) throws Exception
	{
		this.inSingleField = true;

		FieldHost node = FieldHost.create(field, this);

		handleNestedStart(node);

		return node;
	}

	private void beginSingleField()
	{
		this.inSingleField = true;
	}

	/**
	 * For a node whose formula is pending, registers a PageLayoutUpdater for level 3; it is
	 * applied at once only if the current level is already 3.
	 */
	private void handleNestedStart(FieldHost node) throws Exception
	{
		this.inSingleField = false;

		if (node == null)
			return;

		if (!node.isFormulaPending())
			return;

		updateWithLevel(new PageLayoutUpdater(document, !this.preserveContent), 3);
	}

	// Runs the update passes for each level in the range, skipping levels with nothing to do.
	private void updateLevels(int startLevel, int endLevel) throws Exception
	{
		for (int level = startLevel; level <= endLevel; ++level)
		{
			// Only level 1 can be skipped, and only when no pending fields are recorded.
			if (isLevelDone(level))
				continue;

			this.currentLevel = level;
			// The new level is pushed to the pending handlers and the settings listeners before
			// the tree is walked.
			this.pendingFields.propagateLevel(this.currentLevel);
			this.context.getSettings().notifyListeners(this.currentLevel);

			updateFieldSet(this);
		}
	}

	private boolean isLevelDone(int level)
	{
		switch (level)
		{
			case 1:
				return pendingFields.isEmpty();
		}

		return false;
	}

	/**
	 * Walks the children of set, repeating the walk until isSetDone agrees, and returns false if
	 * any child was deferred; an empty set counts as done. For the updater root, a single walk is
	 * made.
	 */
	private boolean updateFieldSet(LinkedNodes set) throws Exception
	{
		if (!set.hasFirst())
			return true;

		boolean done;

		do
		{
			done = true;

			for (Object obj : set)
			{
				FieldHost node = (FieldHost) obj;

				// Terminal nodes and nodes already dropped by finalizeField are not visited again.
				if (node.isTerminalFlag())
					continue;
				if (node.isDropped())
					continue;

				updateOne(node);

				if (!tryUpdate(node))
					done = false;
			}
		}
		while (!isSetDone(set));

		return done;
	}

	/**
	 * The root is always done; a field node's set is walked again, after continueUpdate, until the
	 * field reports its update finished.
	 */
	private boolean isSetDone(LinkedNodes set) throws Exception
	{
		if (set == this)
			return true;

		FieldHost node = (FieldHost) set;

		if (node.getField().isUpdateFinished())
			return true;

		node.getField().continueUpdate();

		return false;
	}

	/**
	 * Children are updated before the node itself is decided in tryUpdate. A conditional field
	 * with no enclosing condition state has its children walked twice, first with order 0, whose
	 * result is ignored, then with order 1. The node is marked updated only when every child
	 * finished and no enclosing condition state applies.
	 */
	private void updateOne(FieldHost node) throws Exception
	{
		if (node.isUpdated())
			return;

		boolean childBusy = getPrecedingLevel(node) != 0;

		if (!childBusy && node.getField().isConditional())
		{
			node.setOrder(0);
			updateFieldSet(node);
			node.setOrder(1);
		}
		if (!updateFieldSet(node))
			return;

		if (!childBusy)
			node.markUpdated();
	}

	// Walks up the enclosing conditional fields and returns the first non-zero condition state.
	private static int getPrecedingLevel(FieldHost node) throws Exception
	{
		FieldHost child = node.getParent();

		while (child != null)
		{
			if (child.getField().isConditional())
			{
				child.getField().prepareCondition();

				// The conditional ancestor is asked about the tag of its direct child on the path,
				// because node is moved up one level per iteration.
				int type = child.getField().evaluateCondition(node.getTag());

				if (type != 0)
					return type;
			}

			node = child;
			child = child.getParent();
		}

		return 0;
	}


	/**
	 * Outcome 0 applies the update and counts as done, 1 and 3 count as done without applying, and
	 * 2 defers the node. The outcome is stored on the node and recorded in the parent updater's
	 * pendingFields even when applyUpdate throws.
	 */
	private boolean tryUpdate(FieldHost node) throws Exception
	{
		FieldUpdater parentFormat = node.getParentFormat();

		int outcome = decideAction(node);

		node.setDepth(outcome);

		try
		{
			switch (outcome)
			{
				case 0:
					applyUpdate(node);

					return true;

				case 1:
				case 3:
					return true;

				case 2:
					return false;
			}

			throw new IllegalArgumentException();
		}
		finally
		{
			parentFormat.pendingFields.record(node, outcome);
		}
	}

	/**
	 * The checks run in a fixed order and the first match wins. Example: an unlocked node of kind
	 * 2 during level 1 returns 2 (deferred); at level 2 the same node, if it is updated, has no
	 * pending formula, no deferred descendant and a condition state of 0, returns 0 and is
	 * applied.
	 */
	private int decideAction(FieldHost node) throws Exception
	{
		int priority = getPrecedingLevel(node);

		if (this.dirtyOnly && !node.getField().isDirty())
			return 1;

		// An enclosing condition state of 2 or 3 overrides everything below for unlocked nodes;
		// locked nodes ignore it.
		if (!node.isLocked() && (priority == 3 || priority == 2))
			return priority;

		if (node.getKind() > this.currentLevel)
			return 2;

		if (node.isLocked())
			return 0;

		if (node.isFormulaPending())
			return 2;
		if (hasNestedConflict(node))
			return 2;

		if (priority == 1)
			return 1;
		// A node whose children have not all finished is deferred.
		if (!node.isUpdated())
			return 2;

		return 0;
	}

	/**
	 * Searches descendants recursively for one whose stored outcome is 2; a node already marked
	 * updated reports no conflict.
	 */
	private static boolean hasNestedConflict(FieldHost parent)
	{
		if (parent.isUpdated())
			return false;

		Iterator<FieldHost> iterator = parent.iterator();

		while (iterator.hasNext())
		{
			FieldHost child = (FieldHost) iterator.next();

			if (child.getDepth() == 2)
				return true;
			if (hasNestedConflict(child))
				return true;
		}

		return false;
	}

	private void applyUpdate(FieldHost node) throws Exception
	{

		// A resolver is created from the page layout at most once, because needsNewResolver
		// returns false once one exists.
		if (needsNewResolver(node))
		{
			this.resolver = document.getPageLayout().createResolver(this.context);
		}

		if ((this.resolver != null) && usesResolver(node))
		{
			// When the resolver handles the field, the document is marked changed; otherwise the
			// field is refreshed directly. The second argument is true only for nodes where
			// hasChildren is false.
			if (resolver.resolveField(node.getField(), !node.hasChildren()))
			{
				markChanged();
			}
			else
			{
				refreshField(node);
			}
		}
		else
		{
			refreshField(node);
		}
	}

	/**
	 * A resolver is created only without a provider, when none exists yet, for a non-nested field,
	 * and when the document has a page layout or the field type requires one.
	 */
	private boolean needsNewResolver(FieldHost node)
	{
		if (this.hasProvider)
			return false;
		if (this.resolver != null)
			return false;
		if (node.getField().isNested())
			return false;
		if (!document.hasPageLayout() && !FieldTypes.requiresLayout(node.getField().getType()))
			return false;

		return true;
	}

	private boolean usesResolver(FieldHost node)
	{
		if (this.resolver == null)
			return false;
		// With a provider, a node for which hasChildren and isRequiredFlag are both false, and
		// whose type has no nested fields, is refreshed directly instead.
		if (this.hasProvider && !node.hasChildren() && !node.isRequiredFlag() && !FieldTypes.hasNestedFields(node.getField().getType()))
			return false;

		return true;
	}

	/**
	 * Returns the node's result flags, or 0 without finalizing when updating is suppressed. When
	 * needsRebuild is true, the value update is skipped, but nested fields are still built and the
	 * node is still finalized.
	 */
	private static int refreshField(FieldHost node) throws Exception
	{

		if (node.getField().isUpdateSuppressed())
			return 0;

		FieldUpdater updater = node.getParentFormat();

		if (!updater.needsRebuild(node))
		{
			node.getField().beginUpdate();

			if (updateWithCulture(node.getField()))
				updater.applyResult(node);

			node.getField().endUpdate();
		}

		if (FieldTypes.hasNestedFields(node.getField().getType()))
			updater.insertNestedField(node);

		finalizeField(node, updater);

		return node.getResultFlags();
	}

	private boolean needsRebuild(FieldHost node)
	{
		if (isUnsupported(node) || isPreservedType(node))
		{
			return true;
		}

		return false;
	}

	/**
	 * Without a provider, nested fields whose type cannot be updated while nested are reported.
	 * With a provider, the node is reported unless it or a descendant has a type that FieldTypes
	 * marks unsupported.
	 */
	private boolean isUnsupported(FieldHost node)
	{
		if (node.getField().isNested() && !this.hasProvider && !FieldTypes.canUpdateNested(node.getField().getType()))
			return true;

		if (this.hasProvider && !containsUnsupportedType(node))
		{
			return true;
		}

		return false;
	}

	private static boolean containsUnsupportedType(FieldHost node)
	{
		if (FieldTypes.isUnsupportedType(node.getField().getType()))
			return true;

		if (node.hasFirst())
		{
			Iterator<FieldHost> iterator = node.iterator();

			while (iterator.hasNext())
			{
				FieldHost child = (FieldHost) iterator.next();

				if (containsUnsupportedType(child))
					return true;
			}
		}

		return false;
	}

	/**
	 * Only applies in preserve mode; nested and non-nested fields are checked with different
	 * FieldTypes rules.
	 */
	private boolean isPreservedType(FieldHost node)
	{
		if (!this.preserveContent)
			return false;
		if (!node.getField().isNested())
			return !FieldTypes.keepsResult(node.getField());

		return !FieldTypes.keepsNestedResult(node.getField().getType());
	}

	// Updates the field value with the culture selected by the document's field options.
	private static boolean updateWithCulture(Field field) throws Exception
	{
		FieldOptions options = field.getStart().fetchDocument().getFieldOptions();

		String language = getCultureName(options, field);

		// A null culture name means the update runs under the current default locale.
		if (language == null)
			return updateFieldValue(field);

		Culture culture = null;

		if (options.getFieldUpdateCultureProvider() != null)
			culture = Culture.from(options.getFieldUpdateCultureProvider().getCulture(language, field));

		if (culture == null)
			culture = FontSources.newLocale(language);

		Culture saved = FontSources.getDefaultLocale();

		try
		{
			FontSources.applyLocale(culture);

			return updateFieldValue(field);
		}
		finally
		{
			FontSources.applyLocale(saved);
		}
	}

	/**
	 * Returns null when the culture source option is 0, when isLocaleSensitive reports true, or
	 * when the field's locale id is 1024; otherwise the locale name for that id.
	 */
	private static String getCultureName(FieldOptions options, Field field) throws Exception
	{
		if (options.getFieldUpdateCultureSource() == 0)
			return null;

		if (isLocaleSensitive(field))
			return null;

		int localeId = field.getLocaleId();

		if (localeId == 1024)
			return null;

		return BooleanParser.getLocaleName(localeId, true);
	}

	/**
	 * Returns false for fields with a \@ switch, for culture-invariant types, and for general
	 * format codes 9, 20, 37 or 38 from zzZgv; returns true for all others.
	 */
	private static boolean isLocaleSensitive(Field field) throws Exception
	{

		if (field.getCodeInfo().hasSwitch("\\@"))
			return false;

		if (FieldTypes.isCultureInvariant(field.getType()))
			return false;

		switch (field.getFormat().getGeneralFormats().zzZgv())
		{
			case 9:
				return false;

			case 20:
			case 37:
			case 38:
				return false;
		}

		return true;
	}

	private static boolean updateFieldValue(Field field) throws Exception
	{
		// Created before the result changes so that relocateBookmarks can move the bookmarks
		// afterwards.
		BookmarkRelocator boomarkRelocator = new BookmarkRelocator(field);

		FieldResultInserter ResultInserter = field.getUpdater().fieldRenderer;

		ResultInserter.setupField(field);

		FieldResult result = (field.getCodeInfo().hasResultText()) ? new TextField(field, field.getCodeInfo().getResultText()) : field.createResult();

		// With bit 2 of the node flags set, the result part is removed instead of applied. This
		// returns false when there is no separator or when the separator is directly followed by
		// the end, and it skips bookmark relocation and clearing the dirty state.
		if ((field.getFieldNode().getFlags() & 2) != 0)
		{
			if (!field.hasSeparator() || (field.getSeparator().getNextSibling() == field.getEnd()))
				return false;

			field.remove(1);

			return true;
		}
		else
		{

			if (result == null)
				return false;

			result.apply();
		}

        boomarkRelocator.relocateBookmarks();

		ResultInserter.insertEntries(field);

		field.isDirty(false);

		return true;
	}

	/**
	 * Marks the document changed and sets the node's area to 1. When hasChildren is true, it also
	 * resets the tag's result (unless the field is resultless) and links the node into its parent.
	 */
	private void applyResult(FieldHost node) throws Exception
	{
		markChanged();

		node.setArea(1);

		if (node.hasChildren())
		{
			if (!FieldTypes.isResultless(node.getField()))
			{
				node.getTag().resetResult();
			}

			node.getParent().linkField(node);
		}
	}

	private void markChanged()
	{
		// With a provider, the document is never flagged, so rebuildDocument leaves the layout
		// alone.
		if (hasProvider())
			return;

		this.documentChanged = true;
	}

	/**
	 * Turns each outermost field found in the result range into a child node before the result is
	 * applied.
	 */
	private void insertNestedField(FieldHost node) throws Exception
	{
		NestedFieldUpdater updater = new NestedFieldUpdater(node);

		updater.visitRange(node.getField().getNodeRange(1));

		applyResult(node);
	}

	private FieldHost buildChildNode(FieldHost parent, Field field) throws Exception
	{
		beginSingleField();

		FieldHost child = parent.insertField(field);

		handleNestedStart(child);

		return child;
	}

	/**
	 * Dropping first keeps later walks in updateFieldSet from revisiting the node. When
	 * hasChildren is false, results of the whole subtree are committed and the node is unlinked
	 * from the tree.
	 */
	private static void finalizeField(FieldHost node, FieldUpdater updater) throws Exception
	{
		node.markDropped();
		applyParagraphFormat(node, updater);
		if (!node.hasChildren())
		{
			finalizeChildren(node);
			unlink(node);
		}
	}

	/**
	 * Post-order: children commit before their parent. A terminal node skips only its own commit,
	 * not its children's.
	 */
	private static void finalizeChildren(FieldHost node) throws Exception
	{
		if (node.hasFirst())
		{
			Iterator<FieldHost> iterator = node.iterator();

			while (iterator.hasNext())
			{
				FieldHost child = (FieldHost) iterator.next();
				finalizeChildren(child);
			}
		}

		if (node.isTerminalFlag())
			return;

		node.getField().commitResult();
	}

	private static void applyParagraphFormat(FieldHost node, FieldUpdater updater) throws Exception
	{

		// A paragraph is considered only when the field starts and ends in the same one.
		Paragraph paragraph = (node.getField().getStart().getParentParagraph() == node.getField().getEnd().getParentParagraph()) ? node.getField().getStart().getParentParagraph() : null;

		boolean flag = clearFieldResults(node);

		if (shouldFormatParagraph(paragraph, node))
		{
			if (updater.contentChecker.accepts(paragraph))
			{
				node.markParagraphRemovable();
			}
		}

		// Flags are cleared last because shouldFormatParagraph reads bits 8 and 16 of the same
		// flags.
		if (flag)
			node.clearFlags();
	}

	private static boolean shouldFormatParagraph(Paragraph paragraph, FieldHost node) throws Exception
	{

		if (paragraph == null)
			return false;

		if ((node.getFlags() & 8) == 0)
			return false;

		if (!containsOnlyPunctuation(paragraph, node))
			return false;

		if (!StyleUtils.canFormat(paragraph))
			return false;

		return true;
	}

	// True when every non-ignorable child of the paragraph is a run of spaces and punctuation.
	private static boolean containsOnlyPunctuation(Paragraph paragraph, FieldHost node)
	{

		boolean allowPunctuation = ((node.getFlags() & 16) != 0);

		for (Node child = paragraph.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (NodeUtils.isIgnorable(child))
				continue;

			if (!allowPunctuation)
				return false;
			if (child.getNodeType() != 21)
				return false;

			String text = child.getText();

			for (int i = 0; i < text.length(); ++i)
			{
				char c = text.charAt(i);

				if (!CharUtils.isSpace(c) && !isPunctuation(c))
					return false;
			}
		}

		return true;
	}

	private static boolean isPunctuation(char c)
	{
		switch (c)
		{
			case '!':
			case ',':
			case '.':
			case ':':
			case ';':
			case '?':
			case '¡':
			case '¿':
				return true;
		}

		return false;

	}

	/**
	 * For a first-unlocked node, nested results are cleared and true is returned regardless.
	 * Otherwise, only a field whose result compares equal to the empty string is cleared, and then
	 * only if bit 1 is set.
	 */
	private static boolean clearFieldResults(FieldHost node) throws Exception
	{
		if (node.isFirstUnlocked())
		{
			clearNestedResults(node);

			return true;
		}
		else
		{

			if (MessageFormatter.areEqual(node.getField().getResult(), ""))
			{
				if (clearFieldResult(node))
					return true;
			}
		}

		return false;
	}

	/**
	 * Descent stops at the first node on each path whose result was cleared.
	 */
	private static void clearNestedResults(FieldHost node) throws Exception
	{
		if (clearFieldResult(node))
			return;

		if (node.hasFirst())
		{
			Iterator<FieldHost> iterator = node.iterator();

			while (iterator.hasNext())
			{
				FieldHost child = (FieldHost) iterator.next();
				clearNestedResults(child);
			}
		}
	}

	private static boolean clearFieldResult(FieldHost node) throws Exception
	{
		if ((node.getFlags() & 1) != 0)
		{
			NodeUtils.clearResult(node.getField());

			return true;
		}

		return false;
	}

	/**
	 * Resets the area to 0. When hasChildren is true and the node is not dirty, the parent field's
	 * result is invalidated.
	 */
	final void refreshFieldAt(Field field, boolean updateChildren) throws Exception
	{
		FieldHost node = field.getFieldNode();

		node.setArea(0);

		if (updateChildren)
			applyResult(node);

		if (node.hasChildren() && !node.isDirty())
			node.getParent().getField().invalidateResult();
	}

	static FieldContext3 resolveField(Field field, FieldResolver5 resolver) throws Exception
	{
		FieldContext3 range = indexOfField(field, resolver);

		if (!field.hasFieldNode())
			return range;

		FieldHost node = field.getFieldNode();

		finalizeField(node, field.getUpdater());

		return range;
	}

	/**
	 * Returns a pending range with kind 2 first. It returns null without a separator, with flags
	 * 0, or for resultless fields. For example, flags 1 on a non-suppressed field give the result
	 * range with kind 0, while flags 3 give the code range with kind 1.
	 */
	private static FieldContext3 indexOfField(Field field, FieldResolver5 resolver) throws Exception
	{
		int flag = getFieldFlags(field, resolver);

		FieldRange range = field.getPendingRange();

		if (range != null)
			return new FieldContext3(range, 2);

		if (!field.hasSeparator())
			return null;

		if (flag == 0)
			return null;

		if (FieldTypes.isResultless(field))
			return null;

		if (!field.isUpdateSuppressed() && ((flag & 2) == 0))
			return new FieldContext3(field.getNodeRange(1), 0);

		return new FieldContext3(field.getCodeRange(), 1);
	}

	private static int getFieldFlags(Field field, FieldResolver5 resolver) throws Exception
	{
		if (!field.hasFieldNode())
			field.isNested();

		// A field with no node is updated through a fresh updater; an existing node is refreshed
		// within its own tree.
		if (!field.hasFieldNode())
		{
			return updateFieldWith(field, resolver);
		}
		else
		{
			FieldHost node = field.getFieldNode();

			return refreshField(node);
		}
	}

	/**
	 * The renderer and paragraph filter finish first; queued removals and owned bookmarks are
	 * cleared before the layout rebuild.
	 */
	private void completeUpdate() throws Exception
	{
		this.fieldRenderer.finishFields();
		this.contentChecker.reset();

		removePendingFields();
		clearBookmarks();

		rebuildDocument();
	}

	private void removePendingFields() throws Exception
	{
		if (this.fieldsToRemove == null || this.fieldsToRemove.size() == 0)
			return;

		for (Field field : this.fieldsToRemove)
		{
			field.remove();
		}

		// Clearing the list prevents a later call from removing the same fields again.
		this.fieldsToRemove.clear();
	}

	private void clearBookmarks()
	{
		if (!this.ownsBookmarks)
			return;

		this.bookmarks.clear();
	}

	private void rebuildDocument() throws Exception
	{
		if (!this.documentChanged)
			return;
		if (!document.hasPageLayout())
			return;

		document.getPageLayout().rebuild();
	}

	final void updateWith(OpenableSource source) throws Exception
	{
		updateWithLevel(source, this.currentLevel);
	}

	final void updateWithLevel(OpenableSource source, int level) throws Exception
	{

		// The source is registered in the context settings, which updateLevels notifies at each
		// level. It is applied immediately only when registered for the current level.
		if (context.getSettings().register(level, source))
		{
			if (level == this.currentLevel)
				source.apply();
		}
	}

	final void addFieldToRemove(Field field) throws Exception
	{
		FieldTypes.isResultless(field);

		if (this.fieldsToRemove == null)
			this.fieldsToRemove = new ArrayList<Field>();

		CollectionUtil.add(this.fieldsToRemove, field);
	}

	final Bookmark getBookmark(String bookmarkId) throws Exception
	{
		return bookmarks.get(bookmarkId);
	}

	/**
	 * Only collects the tree and runs no passes. A matching field is removed without descending
	 * into it, and non-matching fields are searched recursively.
	 */
	static void removeNodeTypes(Node node, int... fieldTypes) throws Exception
	{
		FieldUpdater updater = new FieldUpdater(node.fetchDocument());

		updater.collectNode(node);

		removeMatchingFields(updater, fieldTypes);
	}

	private static void removeMatchingFields(LinkedNodes set, int[] types) throws Exception
	{
		for (Object obj : set)
		{
			FieldHost node = (FieldHost) obj;

			if (ArrayUtil2.indexOf(types, node.getField().getType(), 0, types.length) != -1)
			{
				node.getField().remove();
			}
			else
			{
				removeMatchingFields(node, types);
			}
		}
	}

	final boolean hasProvider()
	{
		return hasProvider;
	}

	final FieldResolver5 getResolver()
	{
		return resolver;
	}

	final int getLevel()
	{
		return currentLevel;
	}

	final boolean isUpdatingSingle()
	{
		return inSingleField;
	}

	final HandlerChain getPendingFields()
	{
		return pendingFields;
	}

	final ScopedItems getFieldTree()
	{
		return fieldTree;
	}

	final FormatContext getContextFormats()
	{
		return context.getContextFormats();
	}

	final ListContext getContextLists()
	{
		return this.context.getContextLists();
	}

	final OptionsContext getContextOptions()
	{
		return this.context.getContextOptions();
	}

	final void setFormatString(String formatString)
	{
		this.fieldRenderer.setFormatString(formatString);
	}

	/**
	 * Only outermost fields, completed while no other field is open, become top-level nodes; inner
	 * fields are built later by insertNestedField.
	 */
	static final class NodeCollector extends FieldVisitorBase
	{
		NodeCollector(FieldUpdater updater)
		{
			this.updater = updater;
		}

		@Override
		protected final void onFieldComplete() throws Exception
		{
			if (hasOpenFields())
				return;

			this.updater.buildFieldNode(currentField());
		}

		private FieldUpdater updater;
	}

	static final class FieldStartCollector extends FieldVisitorBase
	{
		@Override
		protected final void onFieldComplete() throws Exception
		{
			if (hasOpenFields())
				return;

			CollectionUtil.add(starts, currentField().getStart());
		}

		public final ArrayList<FieldStart> getStarts()
		{
			return starts;
		}

		private ArrayList<FieldStart> starts = new ArrayList<FieldStart>();
	}

	static final class NestedFieldUpdater extends FieldVisitorBase
	{
		NestedFieldUpdater(FieldHost parent)
		{
			this.parent = parent;
		}

		@Override
		protected final void onFieldComplete() throws Exception
		{
			if (hasOpenFields())
				return;

			FieldHost child = parent.getParentFormat().buildChildNode(parent, currentField());

			// Each new child becomes the parent for the next completed field, so successive fields
			// are chained one under the previous.
			if (child != null)
				parent = child;

		}

		private FieldHost parent;
	}

	/**
	 * Reached from updateFieldValue through the field's updater, and finished by completeUpdate.
	 */
	private FieldResultInserter fieldRenderer = new FieldResultInserter();
	private Document document;
	private boolean ownsBookmarks;
	private BookmarkRegistry bookmarks;
	private ArrayList<Field> fieldsToRemove;
	private boolean documentChanged;
	/**
	 * Ranges 0 to 3; set by updateLevels and compared with each node's kind in decideAction.
	 */
	private int currentLevel;
	private FieldResolver5 resolver;
	private boolean hasProvider;
	private HandlerChain pendingFields;
	private ScopedItems fieldTree;
	private boolean inSingleField;
	private boolean dirtyOnly;
	private ParagraphFilter contentChecker;
	private ContextHolder2 context;
	private boolean preserveContent;
}
