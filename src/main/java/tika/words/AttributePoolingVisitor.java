package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Pooling takes two passes over the same nodes. Mode 0 merges equal property collections into
 * shared entries, and mode 1 undoes that according to each collection's pool state.
 */
final class AttributePoolingVisitor extends DocumentVisitor {
	private int removeCount;
	private int restoreCount;
	private int complexCount;
	private int emptyCount;
	private int nonZeroTypeCount;
	private int reuseCount;
	private int newPoolEntries;
	private int totalCount = 0;
	private int nextId = 1;
	private int mode;
	private HashMap<FillSource, ComplexAttrRef> pool = new HashMap<>();

	@Override
	public final int visitDocumentStart(Document document) {
		Iterator iterator = document.getStyles().iterator();

		// Style and list-level properties are visited here. Paragraph properties are pooled only
		// for type 1 styles, and row properties only for type 3 styles, which are TableStyle.
		scanAttributes: {
			Style style;
			while (iterator.hasNext()) {
				style = (Style) iterator.next();
				document.documentStore.processAttr(style.getRunProps());
				if (style.getType() == 1) {
					document.documentStore.processAttr(style.getParagraphProps());
				}

				if (style.getType() == 3) {
					document.documentStore.processAttr(((TableStyle) style).getRowProps());
				}
			}

			iterator = document.getLists().getDefinitions().iterator();

			while (true) {
				if (!iterator.hasNext()) {
					break scanAttributes;
				}

				ListDefinition listDefinition;
				Iterator levelIterator = (listDefinition = (ListDefinition) iterator.next()).getLevels().iterator();

				while (levelIterator.hasNext()) {
					ListLevel level = (ListLevel) levelIterator.next();
					document.documentStore.processAttr(level.getRunProps());
					document.documentStore.processAttr(level.getParagraphProps());
				}
			}
		}

		return 0;
	}

	@Override
	public final int visitParagraphStart(Paragraph paragraph) {
		paragraph.getDocument().documentStore.processAttr(paragraph.getParagraphProps());
		paragraph.getDocument().documentStore.processAttr(paragraph.getMarkRunProps());
		return 0;
	}

	@Override
	public final int visitRowStart(Row row) {
		row.getDocument().documentStore.processAttr(row.getRowProps());
		return 0;
	}

	@Override
	public final int visitCellStart(Cell cell) {
		cell.getDocument().documentStore.processAttr(cell.getCellAttrs());
		return 0;
	}

	@Override
	public final int visitRun(Run run) {
		run.getDocument().documentStore.processAttr(run.getRunProps());
		return 0;
	}

	/**
	 * An existing store is reused, so calling this twice pools against the same map.
	 */
	static void beginPooling(DocumentBase document) throws Exception {
		if (document.documentStore == null) {
			document.documentStore = new AttributePoolingVisitor();
		}

		document.documentStore.mode = 0;
		document.accept(document.documentStore);
	}

	/**
	 * If pooling never began, nothing happens. After this pass the store is dropped, so the pool
	 * is discarded.
	 */
	static void endPooling(DocumentBase document) throws Exception {
		if (document.documentStore != null) {
			document.documentStore.mode = 1;
			document.accept(document.documentStore);
			document.documentStore = null;
		}
	}

	/**
	 * Empty collections and collections with a non-zero pool state are counted but left alone. So
	 * is any collection holding a complex attribute that cannot be interned or is inherited.
	 */
	private void addToPool(FillSource attributeCollection) {
		++this.totalCount;
		if (attributeCollection.getCount() == 0) {
			++this.emptyCount;
		} else if (attributeCollection.getPoolState() != 0) {
			++this.nonZeroTypeCount;
		} else {
			boolean complexAttrFound = false;

			Object attr;
			for (int i = 0; i < attributeCollection.getCount(); ++i) {
				if ((attr = attributeCollection.getAt(i)) instanceof ComplexAttribute) {
					complexAttrFound = true;
					if (!(attr instanceof InternableComplexAttr) || ((ComplexAttribute) attr).isInheritedComplexAttr()) {
						++this.complexCount;
						return;
					}
				}
			}

			if (complexAttrFound) {
				++this.complexCount;
			}

			// The lookup uses the collection itself as the HashMap key, so equal content finds the
			// same entry.
			ComplexAttrRef instance = (ComplexAttrRef) CollectionUtil.lookup(this.pool, attributeCollection);

			for (int i = 0; i < attributeCollection.getCount(); ++i) {
				InternableComplexAttr ica;
				if ((ica = (InternableComplexAttr) CollectionUtil.tryCast(attr = attributeCollection.getAt(i), InternableComplexAttr.class)) != null) {
					ica.setOwner(attributeCollection);
				}
			}

			// The first occurrence becomes the key and keeps its contents. Later equal collections
			// are cleared and rely only on the shared entry's attributes.
			if (instance == null) {
				instance = new ComplexAttrRef(this);
				instance.attributes = attributeCollection;
				++this.nextId;
				CollectionUtil.store(this.pool, attributeCollection, instance);
				++this.newPoolEntries;
				this.pool.size();
				MessageFormatter.format("Pool size: {0}", this.pool.size());
			} else {
				++instance.refCount;
				attributeCollection.clear();
				++this.reuseCount;
			}

			attributeCollection.setRef(instance);
		}
	}

	/**
	 * State 1 takes the collection out of the pool, state 2 restores its contents from the shared
	 * entry, and any other state leaves it unchanged.
	 */
	final void dispatchByType(FillSource attributeCollection) {
		switch(attributeCollection.getPoolState()) {
		case 0:
		default:
			break;
		case 1:
			this.removeFromPool(attributeCollection);
			break;
		case 2:
			this.unpoolAttr(attributeCollection);
		}

	}

	private void processAttr(FillSource attributeCollection) {
		if (this.mode == 0) {
			this.addToPool(attributeCollection);
		} else {
			this.dispatchByType(attributeCollection);
		}

	}

	/**
	 * Internable complex attributes are deep-cloned and detached, so the restored collection
	 * shares none of them with the pool entry. Inherited ones are not copied back. Checked
	 * exceptions are rethrown unchecked.
	 */
	private void unpoolAttr(FillSource attributeCollection) {
		try {
			++this.restoreCount;
			ComplexAttrRef instance;
			--(instance = attributeCollection.getRef()).refCount;
			attributeCollection.setRef((ComplexAttrRef) null);

			for (int i = 0; i < instance.attributes.getCount(); ++i) {
				int key = instance.attributes.getKeyAt(i);
				Object attr;
				if ((attr = instance.attributes.getAt(i)) instanceof InternableComplexAttr) {
					ComplexAttribute complexAttr;
					if (!(complexAttr = (ComplexAttribute) attr).isInheritedComplexAttr()) {
						ComplexAttribute value;
						((InternableComplexAttr) (value = complexAttr.deepCloneComplexAttr())).clearOwner();
						attributeCollection.set(key, value);
					}
				} else {
					attributeCollection.set(key, attr);
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * If other collections still reference this entry, a shallow copy replaces the departing key,
	 * so those references keep resolving to the same contents.
	 */
	private void removeFromPool(FillSource attributeCollection) {
		try {
			++this.removeCount;
			attributeCollection.getPoolState();

			ComplexAttrRef instance = (ComplexAttrRef) CollectionUtil.lookup(this.pool, attributeCollection);
			attributeCollection.setRef((ComplexAttrRef) null);
			CollectionUtil.remove(this.pool, attributeCollection);
			if (instance.refCount != 0) {
				FillSource tmp;
				instance.attributes = tmp = attributeCollection.copyShallow();
				CollectionUtil.store(this.pool, tmp, instance);
				tmp.setRef(instance);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
