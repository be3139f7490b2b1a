/*
 * Stores formatting attributes by integer id and resolves them across value versions: its own
 * values, revision properties reached through a RevisionAttr kept under key 10010, and a defaults
 * table. Reads pass through getAttrOrNull or getAttrOrDefault, then getAttrInternal and
 * getAttrFromVersion, with getDefaults() as the optional last fallback. Revision markers sit under
 * keys 12 to 15. setRevisionSource stores another collection under key 9999, which
 * getEffectiveCollection returns.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;

// 文本样式或属性
abstract class WordAttrCollection extends PropertyCollection
{
	protected final class ValueVersion
	{
		// 原始或默认属性
		public static final int ORIGINAL = 0;
		
		// 最终效果属性
		public static final int FINAL = 1;
		
		// 修订属性
		public static final int AFTER_CHANGES = 2;

		public static final int length = 3;
	}

	/**
	 * 如果在指定的值版本中未对属性进行设置，则返回默认值。
	 * 
	 * @param attrId	ID
	 * @param version	版本
	 * @return          属性对象
	 */ 
	Object getAttrOrDefault(int attrId, int version)
	{
		// Only FINAL survives this mapping; ORIGINAL, AFTER_CHANGES and any other value become
		// ORIGINAL.
		int index = toVersionIndex(version);
		return getAttrInternal(attrId, index, true);
	}

	/**
	 * 返回属性。
	 * 
	 * @param attrId		ID
	 * @param version		版本
	 * @return				属性对象
	 */
	Object getAttrOrNull(int attrId, int version)
	{
		int index = toVersionIndex(version);
		return getAttrInternal(attrId, index, false);
	}

	protected final Object getAttrInternal(int attrId, int versionIndex, boolean getDefaultVersion)
	{
		Object attr = getAttrFromVersion(attrId, versionIndex);
		if (getDefaultVersion == false)
		{
			return attr;
		}

		if (attr != null)
		{
			return attr;
		}

		return getDefaults().get(attrId);
	}

	private static int toVersionIndex(int version)
	{
		if (version == WordAttrCollection.ValueVersion.FINAL)
		{
			return WordAttrCollection.ValueVersion.FINAL;
		}

		return WordAttrCollection.ValueVersion.ORIGINAL;
	}

	private Object getAttrFromVersion(int attrId, int version)
	{
		Object value = null;
		// Revision lookups need a RevisionAttr with at least one property; otherwise every version
		// reads this collection's own value.
		if (version == WordAttrCollection.ValueVersion.AFTER_CHANGES && this.hasAttributes())
		{
			return this.getAttrCollection().getRevisionProps().get(attrId);
		}
		else if (version == WordAttrCollection.ValueVersion.FINAL && this.hasAttributes())
		{
			WordAttrCollection props = this.getAttrCollection().getRevisionProps();
			if ((value = props.get(attrId)) != null)
			{
				return value;
			}

			// With key 1000 or 50 in the revision properties, a missing revision value yields null
			// instead of this collection's own value.
			if (props.containsKey(1000) || props.containsKey(50))
			{
				return null;
			}
		}

		return get(attrId);
	}

	void clearAttributes()
	{
		this.detachFromCollection(-1, null);
	}

	protected final void detachFromCollection(int ownerCollectionType, int[] ownerExcludes)
	{
		RevisionAttr attrCollection;
		if ((attrCollection = this.getAttrCollection()) != null)
		{
			WordAttrCollection attrs = attrCollection.getRevisionProps();
			// Trimming needs the owner type present and an exclude list; clearAttributes passes -1
			// and null, so it only unlinks.
			if (ownerCollectionType >= 0 && attrs.fetch(ownerCollectionType) != null && ownerExcludes != null)
			{
				// 现在只允许包含排除的属性
				this.retainAttrs(ownerExcludes);
			}

			this.remove(10010);

			attrs.detachOwner(this);
		}

		this.remove(10010);
	}

	final void retainAttrs(int[] attrIds)
	{
		// The binary search needs attrIds sorted ascending; null or empty removes every attribute.
		if (attrIds == null || attrIds.length == 0)
		{
			this.clear();
			return;
		}

		// i advances only on kept keys because removeAt shifts later entries down: keys 3, 5, 7
		// with attrIds {5} leave only 5.
		for (int i = 0; i < this.getCount(); )
		{
			int id = this.getKey(i);

			// 仅保留列表中存在的属性
			if (ArrayUtil2.binarySearch(attrIds, id, 0, attrIds.length) < 0)
			{
				this.removeAt(i);
			}
			else
			{
				i++;
			}
		}
	}

	protected final Object getOrCloneComplexAttr(int attrId)
	{
		ComplexAttrOwner owner;
		Object attr = this.get(attrId);
		if (attr != null)
		{
			return attr;
		}

		// The default is deep-cloned and stored so later edits change this collection's copy, not
		// the shared default.
		owner = (ComplexAttrOwner)this.getDefaults().get(attrId);
		owner = owner.deepCloneComplexAttr();

		// 获取后，设置上副本数据
		this.setAttr(attrId, owner);
		return owner;
	}

	final boolean isDetachedCollection()
	{
		if (this.getAttrCollection() != null && (this.hasAttributes() == false))
		{
			return true;
		}

		return false;
	}

	final boolean hasAttributes()
	{
		// 存在修订属性集合且其不为空
		return this.getAttrCollection() != null && (this.getAttrCollection().getRevisionProps().getCount() > 0);
	}

	final boolean hasDeleteRevision()
	{
		return this.getDeleteRevision() != null;
	}

	final boolean hasInsertRevision()
	{
		return this.getInsertRevision() != null;
	}

	final boolean hasRevisions()
	{
		return this.hasAttributes() || this.hasInsertRevision() || this.hasDeleteRevision() || this.hasMoveFromRevision() || this.hasMoveToRevision();
	}

	final boolean hasMoveFromRevision()
	{
		return this.getMoveFromRevision() != null;
	}

	final boolean hasMoveToRevision()
	{
		return this.getMoveToRevision() != null;
	}

	final RevisionAttr getAttrCollection()
	{
		return (RevisionAttr)this.fetch(10010);
	}

	final void setAttrCollection(RevisionAttr value)
	{
		this.setAttr(10010, value);
	}

	final TypedAttribute getDeleteRevision()
	{
		return (TypedAttribute)this.fetch(12);
	}

	final TypedAttribute getInsertRevision()
	{
		return (TypedAttribute)this.fetch(14);
	}

	final ClonableAttribute getMoveFromRevision()
	{
		return (ClonableAttribute)this.fetch(13);
	}

	final ClonableAttribute getMoveToRevision()
	{
		return (ClonableAttribute)this.fetch(15);
	}

	final WordAttrCollection getEffectiveCollection()
	{
		// A holder under key 9999 redirects to the collection it wraps; otherwise this collection
		// is returned.
		if (this.containsKey(9999))
		{
			AttrCollectionHolder holder = (AttrCollectionHolder)this.get(9999);
			return holder.getAttrs();
		}

		return this;
	}

	final void setRevisionSource(WordAttrCollection value)
	{
		this.setAttr(9999, new AttrCollectionHolder(value));
	}
}
