/*
 * Pools equal attribute collections of a document while it is saved, then unpools them. begin runs
 * this visitor over styles, list levels, paragraphs, rows, cells and runs in mode 0, so each
 * collection enters the pool. end runs the same visit in mode 1, so each collection goes back
 * through onAttrChanged, and then drops the visitor. Between the two passes the visitor and its
 * pool live in the document's dataSource field, so begin has to run first for end to have anything
 * to undo.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Shares equal property collections of a document while it is saved with memory optimization.
 * Pooling takes two passes over the same nodes: begin merges equal collections into shared pool
 * entries, and end undoes that according to each collection's link state. A pooled collection
 * that changes in between leaves the pool through onAttrChanged.
 */
final class AttributeDeduplicator extends DocumentVisitor
{
	/**
	 * 0 during begin's pass, so processAttr pools; 1 during end's pass, so processAttr unpools.
	 */
	private int mode;
	/**
	 * Keyed by the first collection seen with a given content; that collection keeps its values,
	 * and the entry holds it again in attributes.
	 */
	private HashMap<AttrCollection, PoolEntry> pool = new HashMap<>();

	@Override
	public final int visitDocumentStart(Document document) throws Exception
	{
		// Style and list-level properties are visited here. Paragraph properties are pooled only
		// for paragraph styles (type 1), and row properties only for table styles (type 3).
		Iterator<Style> styles = document.getStyles().iterator();
		while (styles.hasNext())
		{
			Style style = styles.next();
			processAttr(style.getRunProps());
			if (style.getType() == StyleType.PARAGRAPH)
				processAttr(style.getParagraphProps());

			if (style.getType() == StyleType.TABLE)
				processAttr(((TableStyle) style).getRowProperties());
		}

		for (ListDefinition listDefinition : document.getLists().getDefinitions())
		{
			for (ListLevel level : listDefinition.getLevelCollection())
			{
				processAttr(level.getRunAttrs());
				processAttr(level.getParagraphAttrs());
			}
		}

		return 0;
	}

	@Override
	public final int visitParagraphStart(Paragraph paragraph) throws Exception
	{
		processAttr(paragraph.getParagraphProperties());
		processAttr(paragraph.getParagraphBreakRunProperties());
		return 0;
	}

	@Override
	public final int visitRowStart(Row row) throws Exception
	{
		processAttr(row.getRowProperties());
		return 0;
	}

	@Override
	public final int visitCellStart(Cell cell) throws Exception
	{
		processAttr(cell.getCellAttributes());
		return 0;
	}

	@Override
	public final int visitRun(Run run) throws Exception
	{
		processAttr(run.getRunProperties());
		return 0;
	}

	/**
	 * An existing deduplicator of the document is reused, so calling this twice pools against the
	 * same map.
	 */
	static void begin(DocumentBase document) throws Exception
	{
		if (document.dataSource == null)
			document.dataSource = new AttributeDeduplicator();

		// The mode is set on every call, because a deduplicator left on the document after end's
		// pass threw still holds mode 1.
		document.dataSource.mode = 0;
		document.accept(document.dataSource);
	}

	/**
	 * If pooling never began, nothing happens. After this pass the deduplicator is dropped, so the
	 * pool is discarded.
	 */
	static void end(DocumentBase document) throws Exception
	{
		if (document.dataSource != null)
		{
			document.dataSource.mode = 1;
			document.accept(document.dataSource);
			// Cleared only after the pass finishes, so if accept throws, the deduplicator and its
			// pool stay on the document.
			document.dataSource = null;
		}
	}

	/**
	 * Called by a pooled collection before it changes: link state 1 takes the collection out of
	 * the pool, link state 2 restores its contents from the shared entry, and a collection that
	 * is not pooled is left as it is.
	 */
	final void onAttrChanged(AttrCollection attributeCollection)
	{
		switch (attributeCollection.getLinkState())
		{
			case 1:
				removeFromPool(attributeCollection);
				break;
			case 2:
				unpool(attributeCollection);
				break;
			default:
				break;
		}
	}

	private void processAttr(AttrCollection attributeCollection)
	{
		if (attributeCollection == null)
			return;

		// In mode 1 every visited collection goes through onAttrChanged, the same path a pooled
		// collection takes just before it changes.
		if (this.mode == 0)
			addToPool(attributeCollection);
		else
			onAttrChanged(attributeCollection);
	}

	/**
	 * Empty collections and collections already linked to a pool entry are left alone. So is any
	 * collection holding a complex attribute that cannot be shared or is inherited.
	 */
	private void addToPool(AttrCollection attributeCollection)
	{
		// Because linked collections are skipped, a second call to begin neither counts a
		// collection twice nor clears a key.
		if (attributeCollection.getCount() == 0 || attributeCollection.getLinkState() != 0)
			return;

		// This scan finishes before anything is changed, so a rejected collection keeps its values
		// and gets no owner.
		for (int i = 0; i < attributeCollection.getCount(); ++i)
		{
			Object attr = attributeCollection.valueAt(i);
			if (attr instanceof ComplexAttributeHolder)
			{
				if (!(attr instanceof InternableComplexAttr) || ((ComplexAttributeHolder) attr).isInheritedComplexAttr())
					return;
			}
		}

		// The collection itself is the key, so a collection of equal content finds the same entry.
		PoolEntry entry = NodeUtils.lookup(this.pool, attributeCollection);

		// Each shareable complex value gets this collection as its owner, whether the collection
		// then becomes the key or is cleared.
		for (int i = 0; i < attributeCollection.getCount(); ++i)
		{
			Object attr = attributeCollection.valueAt(i);
			if (attr instanceof InternableComplexAttr)
				((InternableComplexAttr) attr).setOwner(attributeCollection);
		}

		// The first occurrence becomes the key and keeps its contents. Later equal collections are
		// cleared and read only through the shared entry.
		if (entry == null)
		{
			entry = new PoolEntry(this);
			entry.attributes = attributeCollection;
			NodeUtils.store(this.pool, attributeCollection, entry);
		}
		else
		{
			// refCount goes up only for collections cleared here, never for the key collection.
			++entry.refCount;
			attributeCollection.clear();
		}

		// Both the key and the cleared collections point to the entry, and that link is how unpool
		// finds the shared contents.
		attributeCollection.setOwner(entry);
	}

	/**
	 * Shareable complex attributes are deep-cloned and detached, so the restored collection
	 * shares none of them with the pool entry. Inherited ones are not copied back.
	 */
	private void unpool(AttrCollection attributeCollection)
	{
		// Needs an owner entry; onAttrChanged sends only link state 2 here.
		PoolEntry entry = attributeCollection.getOwner();
		--entry.refCount;
		attributeCollection.setOwner(null);

		// Values are read from the entry's current attributes, which after removeFromPool may be
		// the shallow copy and not the first key.
		for (int i = 0; i < entry.attributes.getCount(); ++i)
		{
			int key = entry.attributes.keyAt(i);
			Object attr = entry.attributes.valueAt(i);
			if (attr instanceof InternableComplexAttr)
			{
				ComplexAttributeHolder complexAttr = (ComplexAttributeHolder) attr;
				if (!complexAttr.isInheritedComplexAttr())
				{
					ComplexAttributeHolder value = complexAttr.deepCloneComplexAttr();
					((InternableComplexAttr) value).clearOwner();
					attributeCollection.set(key, value);
				}
			}
			else
			{
				attributeCollection.set(key, attr);
			}
		}
	}

	/**
	 * If other collections still read through this entry, a shallow copy replaces the departing
	 * key, so those collections keep resolving to the same contents.
	 */
	private void removeFromPool(AttrCollection attributeCollection)
	{
		// The lookup must come before remove, because after it there would be no entry left to
		// hand over.
		PoolEntry entry = NodeUtils.lookup(this.pool, attributeCollection);
		attributeCollection.setOwner(null);
		this.pool.remove(attributeCollection);
		// With refCount 0 no cleared collection reads through the entry, so it is dropped along
		// with its key.
		if (entry != null && entry.refCount != 0)
		{
			// onAttrChanged runs before the change, so this copy still has the contents that the
			// cleared collections expect.
			AttrCollection copy = (AttrCollection) attributeCollection.shallowCopy();
			entry.attributes = copy;
			NodeUtils.store(this.pool, copy, entry);
			copy.setOwner(entry);
		}
	}
}
