/*
 * Holds a chart's data-label settings in a keyed property store whose head points at an inherited
 * set: either built-in defaults or a given label. The display flags (keys 7, 8, 10, 11, 12, 14)
 * and the separator (key 6) drive both buildLabelText, which generates rich label text from field
 * elements, and matchesSimpleLayout, which checks whether existing label text is exactly what
 * buildLabelText would produce. Key 19 holds a keyed element collection; one entry can carry a
 * nested DataLabelProperties whose store becomes the linked store reached by the linked-property
 * methods. isModified combines these checks to decide whether the label differs from its inherited
 * settings.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Stores the properties for data labels.
 */
final class DataLabelProperties implements Cloneable
{
	/**
	 * Accepts only text of kind 1 with no body or layout, no section or character properties and a
	 * single group child. The group's children must match the sequence buildLabelText would emit
	 * for the current flags, in the same order. For example, with only keys 11 and 12 set, the
	 * children must be [SERIESNAME field, separator run, VALUE field]; i goes 0, 1, 3, and the
	 * final size check passes only if no extra nodes follow.
	 */
	private boolean matchesSimpleLayout(ChartText content)
	{
		ElementContainer container = content.getContent();
		if (content.getKind() != 1 || content.getBody() != null || content.getLayout() != null || !container.getSectionProperties().isEmpty() || !container.getCharProperties().isEmpty() || container.getChildren().size() != 1)
		{
			return false;
		}
		// Separator runs are the separator from key 6 followed by one space, the same string
		// buildLabelText writes.
		String text = (String) getProperty(6) + " ";
		ShapeGroup nGroup = container.getChildren().get(0);
		int i = 0;
		if ((boolean) getProperty(14))
		{
			if (!this.matchLabelField(nGroup.getChildren(), 0, "CELLRANGE", "[CELLRANGE]", text))
			{
				return false;
			}
			i = 1;
		}
		if ((boolean) getProperty(11))
		{
			if (!this.matchLabelField(nGroup.getChildren(), i, "SERIESNAME", "[SERIES NAME]", text))
			{
				return false;
			}
			// The first matched field takes one slot; every later field takes two: its preceding
			// separator run and the field itself.
			i += ((i == 0) ? 1 : 2);
		}
		if ((boolean) getProperty(8))
		{
			// Either X VALUE or CATEGORY NAME is accepted, since buildLabelText picks one of them
			// based on its isCategory argument.
			if (!this.matchLabelField(nGroup.getChildren(), i, "XVALUE", "[X VALUE]", text) && !this.matchLabelField(nGroup.getChildren(), i, "CATEGORYNAME", "[CATEGORY NAME]", text))
			{
				return false;
			}
			i += ((i == 0) ? 1 : 2);
		}
		if ((boolean) getProperty(12))
		{
			if (!this.matchLabelField(nGroup.getChildren(), i, "VALUE", "[VALUE]", text))
			{
				return false;
			}
			i += ((i == 0) ? 1 : 2);
		}
		if ((boolean) getProperty(7))
		{
			if (!this.matchLabelField(nGroup.getChildren(), i, "BUBBLESIZE", "[BUBBLESIZE]", text))
			{
				return false;
			}
			i += ((i == 0) ? 1 : 2);
		}
		if ((boolean) getProperty(10))
		{
			if (!this.matchLabelField(nGroup.getChildren(), i, "PERCENTAGE", "[PERCENTAGE]", text))
			{
				return false;
			}
			i += ((i == 0) ? 1 : 2);
		}
		// Trailing nodes beyond the expected fields make the layout non-simple.
		if (nGroup.getChildren().size() == i)
		{
			return true;
		}
		return false;
	}

	/**
	 * Here str is the expected field label, str2 the field's placeholder text and str3 the
	 * separator. At any index above zero, a separator run must sit at i and the field at i + 1. An
	 * index past the end of the collection gives false rather than an exception.
	 */
	private boolean matchLabelField(ArrayList<ShapeNode> collection, int i, String str, String str2, String str3)
	{
		if ((collection.size() <= i))
		{
			return false;
		}
		if (i > 0)
		{
			TextRun nSeparator = com.drarorel.tika.asp.words.internal.NodeUtils.castNode(collection.get(i), TextRun.class);
			// A run with its own formatting does not count as a plain separator, even when its
			// text matches.
			if (nSeparator == null || hasExtraContent(nSeparator) || !com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(nSeparator.getText(), str3))
			{
				return false;
			}
			i++;
			if ((collection.size() <= i))
			{
				return false;
			}
		}
		TextElement fldSimple = com.drarorel.tika.asp.words.internal.NodeUtils.castNode(collection.get(i), TextElement.class);
		if ((fldSimple != null) && com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(fldSimple.getLabel(), str) && com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(fldSimple.getText(), str2) && !hasExtraContent(fldSimple))
		{
			return true;
		}
		return false;
	}
	
    /**
     * Reports formatting on a run or field: a non-empty style link or extension list, either of
     * properties 2 or 10, or a scale other than 0.0. Any such formatting makes the label fail the
     * simple-layout match.
     */
    private static boolean hasExtraContent(ShapeNode shapeBase)
    {
        RunProperties effects = shapeBase.getEffects();
        if (effects.getStyleLink() != null && effects.getStyleLink().getCount() > 0)
        {
            return true;
        }
        if (effects.getExtensions() != null && effects.getExtensions().getCount() > 0)
        {
            return true;
        }
        if (effects.hasAnyProperty(new int[] { 2, 10 }))
        {
            return true;
        }
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(effects.getScale(), 0.0))
        {
            return true;
        }
        return false;
    }
    
	private DataLabelProperties()
	{
		this((ChartGroupBase) null);
	}
	
	DataLabelProperties(com.drarorel.tika.asp.words.ChartGroupBase chartGroup)
	{
		this((DataLabelProperties) null, chartGroup);
	}
	
	DataLabelProperties(DataLabelProperties dataLabel, com.drarorel.tika.asp.words.ChartGroupBase chartGroup)
	{
		this(dataLabel, (chartGroup == null) ? null : chartGroup.getDocument());
	}
	
	/**
	 * With no label given, the inherited set comes from selectDefault, so a null document gets the
	 * base defaults. The store field is already initialised when this body runs, so setHead can
	 * link the holder at once.
	 */
	DataLabelProperties(DataLabelProperties dataLabel, DocumentBase baseStory)
	{
		DataLabelProperties props = ((dataLabel == null) ? selectDefault(baseStory) : dataLabel);
		this.store.setHead(new PropertyHolder(props));
	}
	
	/**
	 * Object.clone is shallow, so the copy would share this store and its mutable values. The
	 * store is cloned, then the rect, format code, borders, label text, data source and element
	 * collection (keys 4, 5, 15 to 19) are replaced with copies. Edits to the copy then leave this
	 * instance untouched.
	 */
	final DataLabelProperties copyDeep()
	{
		DataLabelProperties props = (DataLabelProperties) memberwiseClone();
		props.store = this.store.clone2();
		ChartRect rect = (ChartRect) getPropertyValue(4);
		if (rect != null)
		{
			props.setProperty(4, rect.deepClone());
		}
		FormatCodeHelper formatCode = (FormatCodeHelper) getPropertyValue(5);
		if (formatCode != null)
		{
			props.setProperty(5, formatCode.copy());
		}
		ChartShapeProperties border = (ChartShapeProperties) getPropertyValue(15);
		if (border != null)
		{
			props.setProperty(15, border.copy());
		}
		ChartText labelText = (ChartText) getPropertyValue(16);
		if (labelText != null)
		{
			props.setProperty(16, labelText.copy());
		}
		ChartDataSource measure = (ChartDataSource) getPropertyValue(17);
		if (measure != null)
		{
			props.setProperty(17, measure.copy());
		}
		ChartShapeProperties otherBorder = (ChartShapeProperties) getPropertyValue(18);
		if (otherBorder != null)
		{
			props.setProperty(18, otherBorder.copy());
		}
		com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> elements = (com.drarorel.tika.asp.words.internal.EndMarkerMap) getPropertyValue(19);
		if (elements != null)
		{
			// Going through setProperty for key 19 also relinks the copy's linked store to the
			// picture in the cloned collection, if there is one.
			props.setProperty(19, BaseNode.cloneExtensions(elements));
		}
		return props;
	}
	
	/**
	 * Detaching the linked store makes getLinkedProperty return null until key 19 or
	 * ensureLinkedProperties links one again.
	 */
	final void clear()
	{
		this.store.clearAll();
		this.store.setNext((NodeArrayList) null);
	}
	
	/**
	 * A newline separator is returned only when b is true, flags 8 and 10 are set, flags 7, 11 and
	 * 12 are clear, and no separator is set directly. In every other case the separator from key 6
	 * is returned.
	 */
	final String getSeparator(boolean b)
	{
		if (b && isPercentageOnly() && !hasProperty(6) && !hasInheritedProperty(6))
		{
			return ControlChar.CR_LF;
		}
		return (String) getProperty(6);
	}
	
	/**
	 * Storing a key 19 collection that holds the entry with a picture makes that picture's store
	 * the linked store. A null value or a collection without that entry leaves the current link as
	 * it is.
	 */
	final void setProperty(int nKey, Object value)
	{
		this.store.setItem(nKey, value);
		if (nKey != 19)
		{
			return;
		}
		if (value == null)
		{
			return;
		}
		com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> elements = (com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement>) value;
		DrawingElement element = elements.get("{CE6537A1-D6FC-4f65-9D91-7224C49458BB}");
		if (element == null)
		{
			return;
		}
		if (element.getPicture() == null)
		{
			return;
		}
		this.store.setNext(element.getPicture().store);
	}
	
	/**
	 * Checks only this store's own items, so a value available through the head does not block the
	 * write.
	 */
	final void setPropertyIfAbsent(int nKey, Object value)
	{
		if (!this.store.hasItem(nKey))
		{
			setProperty(nKey, value);
		}
	}
	
	final Object getProperty(int nKey)
	{
		return this.store.getItem(nKey);
	}
	
	final Object getPropertyValue(int nKey)
	{
		return this.store.getRawItem(nKey);
	}
	
	/**
	 * Returns the raw value from the linked store, or null when no linked store exists.
	 */
	final Object getLinkedProperty(int nKey)
	{
		if (this.store.getNext() != null)
		{
			return this.store.getNext().getRawItem(nKey);
		}
		return null;
	}
	
	/**
	 * ensureLinkedProperties must run first, because getNext() is null until a linked store
	 * exists.
	 */
	final void setLinkedProperty(int nKey, Object value)
	{
		ensureLinkedProperties();
		this.store.getNext().setItem(nKey, value);
	}
	
		
	final void removeDirectSeparator(int nKey)
	{
		this.store.remove(nKey);
	}
	
	/**
	 * Does nothing when no linked store exists.
	 */
	final void removeLinkedProperty(int nKey)
	{
		if (this.store.getNext() != null)
		{
			this.store.getNext().remove(nKey);
			return;
		}
	}
	
	/**
	 * Reuses or creates the collection at key 19 and the entry under this fixed key.
	 */
	final void updateLabelSeparatorText()
	{
		com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> elements = getOrCreateCollection();
		DrawingElement element = DrawingElement.getOrCreate(elements, "{C3380CC4-5D6E-409C-BE32-E72D297353CC}");
		if (!com.drarorel.tika.asp.words.internal.ClassId.areEqual(element.getMapping(), com.drarorel.tika.asp.words.internal.ClassId.EMPTY))
		{
			return;
		}
		Object obj = getProperty(3);
		if (obj == null)
		{
			obj = 0;
		}
		// For example, property 3 equal to 2 gives 52733, and an unset property 3 gives 52731.
		// Nothing changes unless the mapping matches ClassId.EMPTY.
		element.setMapping(com.drarorel.tika.asp.words.internal.GuidUtil.fromSeed(52731 + (int) obj));
	}
		
	final boolean hasProperty(int nKey)
	{
		return this.store.hasItem(nKey);
	}
	
	/**
	 * Returns false when there is no head. Otherwise it checks key 6, directly or in the head's
	 * store, whatever nKey is.
	 */
	private boolean hasInheritedProperty(int nKey)
	{
		if (this.store.getHead() == null)
		{
			return false;
		}
		if (hasProperty(6))
		{
			return true;
		}
		return this.store.getHead().getList().hasItem(6);
	}
		
	/**
	 * Copies the value getProperty resolves into the direct store for each listed key whose
	 * getPropertyValue is null.
	 */
	final void fillMissingProperties(int[] propIds)
	{
		for (int nKey : propIds)
		{
			if (getPropertyValue(nKey) == null)
			{
				setProperty(nKey, getProperty(nKey));
			}
		}
	}
	
	/**
	 * Drops a direct value when the head's store holds an equal value for that key. Null values on
	 * either side are skipped. A head with a non-null list is required, because getHead() and
	 * getList() are not null-checked here.
	 */
	final void removeRedundantProperties(int[] propIds)
	{
		for (int nKey : propIds)
		{
			Object value1 = getPropertyValue(nKey);
			if (value1 == null)
			{
				continue;
			}
			Object value2 = this.store.getHead().getList().getItem(nKey);
			if (value2 == null)
			{
				continue;
			}
			if (value2.equals(value1))
			{
				this.store.remove(nKey);
			}
		}
	}
	
	/**
	 * Leaves existing label text (key 16) alone; otherwise it builds one group of fields in the
	 * fixed order that matchesSimpleLayout expects.
	 */
	final void buildLabelText(boolean isCategory)
	{
		if (getPropertyValue(16) != null)
		{
			return;
		}
		ChartText doc = new ChartText();
		// The new text is stored before it is filled in, so the fields appended below end up in
		// the stored object.
		setProperty(16, doc);
		
		ElementContainer body = new ElementContainer();
		doc.setContent(body);
		
		ShapeGroup group = new ShapeGroup();
		com.drarorel.tika.asp.words.internal.NodeUtils.appendTo(body.getChildren(), group);
		String txt = (String) getProperty(6) + " ";
		if ((boolean) getProperty(14))
		{
			appendLabelField(group, "CELLRANGE", "[CELLRANGE]", txt);
		}
		if ((boolean) getProperty(11))
		{
			appendLabelField(group, "SERIESNAME", "[SERIES NAME]", txt);
		}
		if ((boolean) getProperty(8))
		{
			// Only one of the two fields is emitted for key 8, chosen by isCategory.
			if (isCategory)
			{
				appendLabelField(group, "CATEGORYNAME", "[CATEGORY NAME]", txt);
			}
			else
			{
				appendLabelField(group, "XVALUE", "[X VALUE]", txt);
			}
		}
		if ((boolean) getProperty(12))
		{
			appendLabelField(group, "VALUE", "[VALUE]", txt);
		}
		if ((boolean) getProperty(7))
		{
			appendLabelField(group, "BUBBLESIZE", "[BUBBLESIZE]", txt);
		}
		if ((boolean) getProperty(10))
		{
			appendLabelField(group, "PERCENTAGE", "[PERCENTAGE]", txt);
		}
	}
	
	/**
	 * Each field after the first gets a separator run before it, giving the alternating layout
	 * that matchLabelField walks.
	 */
	private static void appendLabelField(ShapeGroup group, String strLabel, String strText, String txtSeparator)
	{
		if (group.getChildren().size() > 0)
		{
			TextRun str = new TextRun();
			str.setOwner(group);
			group.getChildren().add(str);
			str.setText(txtSeparator);
		}
		TextElement fld = new TextElement();
		fld.setOwner(group);
		group.getChildren().add(fld);
		fld.setLabel(strLabel);
		fld.setText(strText);
		// Seeded with the child count after the field is added. For example, the first field gets
		// seed 1, and a second field, placed after a separator, gets seed 3.
		fld.setType(com.drarorel.tika.asp.words.internal.GuidUtil.fromSeed(group.getChildren().size()));
	}
	
	/**
	 * Creates the keyed element, gives it an empty DataLabelProperties as its picture and links
	 * that picture's store. It returns early when a link already exists, so repeated calls keep
	 * the same linked store.
	 */
	private void ensureLinkedProperties()
	{
		if (this.store.getNext() != null)
		{
			return;
		}
		com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> elements = getOrCreateCollection();
		DrawingElement element = new DrawingElement("{CE6537A1-D6FC-4f65-9D91-7224C49458BB}", null);
		elements.put("{CE6537A1-D6FC-4f65-9D91-7224C49458BB}", element);
		element.setPicture(new DataLabelProperties());
		this.store.setNext(element.getPicture().store);
	}
	
	private com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> getOrCreateCollection()
	{
		com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> elements = (com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement>) getPropertyValue(19);
		if (elements == null)
		{
			elements = new com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement>();
			// Written straight to the store, bypassing setProperty, so creating the collection
			// does not relink anything.
			this.store.setItem(19, elements);
		}
		return elements;
	}
	
	
	/**
	 * A non-null baseStory must be a Document, or the cast fails.
	 */
	private static DataLabelProperties selectDefault(DocumentBase baseStory)
	{
		Document doc = (Document) baseStory;
		if (doc == null)
		{
			return DataLabelProperties.defaultProperties;
		}
		int nVersion = doc.getBuiltInDocumentProperties().getVersion();
		// Takes the upper 16 bits of the version number. For example, 0x000C0000 gives 12 and
		// selects the base defaults, while 0x000D0000 gives 13 and selects the compat defaults,
		// which have flags 7 to 12 set.
		int nVersion2 = nVersion >> 16;
		if (nVersion2 <= 12)
		{
			return DataLabelProperties.defaultProperties;
		}
		return DataLabelProperties.compatProperties;
	}
				
	/**
	 * True only when flags 8 and 10 are set and flags 7, 11 and 12 are clear; key 14 is not
	 * consulted.
	 */
	private boolean isPercentageOnly()
	{
		if ((boolean) getProperty(8) && (boolean) getProperty(10) && !(boolean) getProperty(7) && !(boolean) getProperty(11) && !(boolean) getProperty(12))
		{
			return true;
		}
		return false;
	}
	
	final int getCount()
	{
		return this.store.getCount();
	}
		
	/**
	 * Keys 3, 16 and 19 are always passed, plus 15, 17 or 18 when their values are present but
	 * empty. A true result from removeIndices decides the answer immediately. Later checks look at
	 * label text, the linked store and the element keys, in that order.
	 */
	final boolean isModified()
	{
		com.drarorel.tika.asp.words.internal.IntList2 list = new com.drarorel.tika.asp.words.internal.IntList2();
		list.add(3);
		list.add(16);
		list.add(19);
		ChartShapeProperties border = (ChartShapeProperties) getPropertyValue(18);
		if (border != null && border.isEmpty())
		{
			list.add(18);
		}
		border = (ChartShapeProperties) getPropertyValue(15);
		if (border != null && border.isEmpty())
		{
			list.add(15);
		}
		ChartDataSource measure = (ChartDataSource) getPropertyValue(17);
		if (measure != null && measure.isEmpty())
		{
			list.add(17);
		}
		if (this.store.removeIndices(list.toArray(), null))
		{
			return true;
		}
		ChartText labelText = (ChartText) getPropertyValue(16);
		if (labelText != null)
		{
			// Label text counts as a change when flag 14 is clear, when it differs from the
			// inherited text, or when it does not match the generated layout.
			if (!(boolean) getProperty(14))
			{
				return true;
			}
			Object value = this.store.getHead().getList().getRawItem(16);
			if (value != null && !labelText.equals(value))
			{
				return true;
			}
			if (!matchesSimpleLayout(labelText))
			{
				return true;
			}
		}
		NodeArrayList arList1 = this.store.getNext();
		NodeArrayList arList2 = this.store.getHead().getList().getNext();
		// The linked stores are compared with key 20 excluded, through comparisonExcludedKeys.
		if (arList1 != null && arList1.removeIndices(DataLabelProperties.comparisonExcludedKeys, arList2))
		{
			return true;
		}
		com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> elements = (com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement>) getPropertyValue(19);
		if (elements != null)
		{
			// Any entry other than the two keys this class itself creates counts as a change.
			for (String str : elements.keys())
			{
				if (!com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(str, "{CE6537A1-D6FC-4f65-9D91-7224C49458BB}") && !com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(str, "{C3380CC4-5D6E-409C-BE32-E72D297353CC}"))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Created before any constructor body runs. Its head holds the inherited set and its next link
	 * holds the linked store.
	 */
	private NodeArrayList store = new com.drarorel.tika.asp.words.PropertyMap();
	private static DataLabelProperties compatProperties;
	private static DataLabelProperties defaultProperties;

	/**
	 * Starts from the base defaults and turns on flags 7 to 12. Its head is the base defaults,
	 * which already exist when this runs.
	 */
	private static DataLabelProperties createCompatDefaults()
	{
		DataLabelProperties props = createBaseDefaults();
		props.setProperty(7, java.lang.Boolean.valueOf(true));
		props.setProperty(8, java.lang.Boolean.valueOf(true));
		props.setProperty(9, java.lang.Boolean.valueOf(true));
		props.setProperty(10, java.lang.Boolean.valueOf(true));
		props.setProperty(11, java.lang.Boolean.valueOf(true));
		props.setProperty(12, java.lang.Boolean.valueOf(true));
		return props;
	}
	
	/**
	 * Sets every key from 1 to 20, with null for object-valued keys and false for flags. When
	 * called from the static initialiser, defaultProperties is still null at that point, so the
	 * holder for these base defaults has a null owner and its getList returns null.
	 */
	private static DataLabelProperties createBaseDefaults()
	{
		DataLabelProperties props = new DataLabelProperties();
		props.setProperty(1, java.lang.Boolean.valueOf(false));
		props.setProperty(2, 0);
		props.setProperty(3, 0);
		props.setProperty(4, (Object) null);
		props.setProperty(5, (Object) null);
		props.setProperty(6, ",");
		props.setProperty(7, java.lang.Boolean.valueOf(false));
		props.setProperty(8, java.lang.Boolean.valueOf(false));
		props.setProperty(9, java.lang.Boolean.valueOf(false));
		props.setProperty(10, java.lang.Boolean.valueOf(false));
		props.setProperty(11, java.lang.Boolean.valueOf(false));
		props.setProperty(12, java.lang.Boolean.valueOf(false));
		props.setProperty(13, java.lang.Boolean.valueOf(false));
		props.setProperty(14, java.lang.Boolean.valueOf(false));
		props.setProperty(15, (Object) null);
		props.setProperty(16, (Object) null);
		props.setProperty(17, (Object) null);
		props.setProperty(18, (Object) null);
		props.setProperty(20, java.lang.Boolean.valueOf(false));
		props.setProperty(19, (Object) null);
		return props;
	}
	
	private static int[] comparisonExcludedKeys = new int[] { 20 };

	/**
	 * Links a store to the DataLabelProperties it inherits from; getList exposes that owner's
	 * store.
	 */
	final static class PropertyHolder implements ListNode, Cloneable
	{
		PropertyHolder(DataLabelProperties dataLabel)
		{
			this.owner = dataLabel;
		}
		
		@Override
		public final NodeArrayList getList()
		{
			if (this.owner != null)
			{
				return this.owner.store;
			}
			return null;
		}
		
		/**
		 * Returns a copy of this holder whose owner is a deep copy, so a store cloned with this
		 * holder gets its own inherited settings.
		 */
		@Override
		public final ListNode getNextNode()
		{
			PropertyHolder labelObj = (PropertyHolder) memberwiseClone();
			if (this.owner != null)
			{
				labelObj.owner = this.owner.copyDeep();
			}
			return labelObj;
		}
		
		private Object memberwiseClone()
		{
			try
			{
				return clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new IllegalStateException(e);
			}
		}
		
		private DataLabelProperties owner;
	}
	
	/**
	 * Order matters: defaultProperties must be assigned before createCompatDefaults runs, so that
	 * the compat set inherits from it.
	 */
	static
	{
		DataLabelProperties.defaultProperties = createBaseDefaults();
		DataLabelProperties.compatProperties = createCompatDefaults();
	}
}
