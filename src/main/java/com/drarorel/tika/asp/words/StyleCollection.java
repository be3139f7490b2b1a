package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Represents a collection of styles in a document.
 * 
 */
public class StyleCollection implements Cloneable, Iterable<Style>
{
	/**
	 * Creates a new style collection. Used internally.
	 */
	/*package*/ StyleCollection(DocumentBase document)
	{
		mDocument = document;
	}

	/**
	 * Gets the document this object belongs to.
	 */
	public DocumentBase getDocument()
	{
		return mDocument;
	}

	/**
	 * Returns default font attributes for the document. 
	 * Return type is an instance of the {@link Font}. Default attributes are attributes that are applied by default to all objects in the document.
	 * You cannot change the object returned by this property (it is read-only).
	 * But you can change the properties of this object. For a list of default font properties refer {@link Font}
	 */
	public Font getDefaultFont()
	{
		if (mDefaultFont == null)
			mDefaultFont = new Font(mDefaultRunAttributes, mDocument);
		return mDefaultFont;			
	}
	
	/**
	 * Returns the default paragraph formatting for the document. 
	 * Return type is an instance of the {@link ParagraphFormat}. Default attributes are attributes that are applied by default to all objects in the document.
	 * You cannot change the object returned by this property (it is read-only). 
	 * But you can change the properties of this object. For a list of default paragraph properties refer {@link ParagraphFormat}
	 */
	public ParagraphFormat getDefaultParagraphFormat()
	{
		if (mDefaultParagraphFormat == null)
			mDefaultParagraphFormat = new ParagraphFormat(mDefaultParagraphAttributes, this);

		return mDefaultParagraphFormat;
	}	
	
	/**
	 * Gets the number of styles in the collection.
	 */
	public int getCount()
	{
		return mStylesByIndex.getCount();
	}
	
	/**
	 * Represents a style with the specified name in the document. 
	 * If there is no style with the specified name in this collection, this method returns a built-in style with the specified name. 
	 * Returns null if there is no style with the specified name either in this collection or among the built-in styles.
	 */
	public Style get(String name)
	{		
		return getByName(name, true);
	}
	
	/**
	 * Returns a built-in or user style with the specified Style Identifier.
	 */
	public Style getByStyleIdentifier(int sti)
	{
		return getByIdentifier(sti, true);
	}
	
	/**
	 * Returns a style at the specified index.
	 */
	public Style get(int index)
	{
		return mStylesByIndex.getValueAt(index);
	}
	
	/**
	 * Cleans up table style attributes and removes a "Table Normal" style that is not a table style.
	 */
	/*package*/ final void normalizeTableNormal()
	{
		cleanupTableStyles();

		Style style = getByName("Table Normal", false);
		if (style != null && style.getType() != StyleType.TABLE)
			removeFromCollections(style);
	}

	/**
	 * Gets style index of the style that has the biggest available style index.
	 */
	/*package*/ final int getMaxIndex()
	{
		if (mStylesByIndex.getCount() > 0)			
			return mStylesByIndex.getKeyAt(mStylesByIndex.getCount() - 1);
		else
			return -1;
	}	
	
	/**
	 * Represents default run attribute values.
	 */
	/*package*/ final RunAttrCollection getDefaultRunAttributes()
	{
		return mDefaultRunAttributes;
	}

	/**
	 * Represents default paragraph attribute values.
	 */
	/*package*/ final ParagraphAttrCollection getDefaultParagraphAttributes()
	{
		return mDefaultParagraphAttributes;
	}	
	
	/**
	 * True if there are any custom default run or paragraph attributes in the document.
	 */
	/*package*/ final boolean hasCustomDefaults()
	{
		// Any paragraph default counts as custom. A run default counts only when its key is
		// outside the set accepted by isDefaultRunKey.
		if (mDefaultParagraphAttributes.getCount() > 0)
			return true;

		for (int attrIndex = 0; attrIndex < mDefaultRunAttributes.getCount(); attrIndex++)
		{
			if (!isDefaultRunKey(mDefaultRunAttributes.keyAt(attrIndex)))
				return true;
		}

		return false;
	}

	private static boolean isDefaultRunKey(int key)
	{
		switch (key)
		{
			case 0x00e6:
			case 0x00eb:
			case 0x00f0:
			case 0x010e:
			case 0x017c:
			case 0x0186:
			case 0x0154:
				return true;
			default:
				return false;
		}
	}

	/**
	 * A collection of built-in styles (in Word 2003 format).
	 */
	private static StyleCollection getBuiltIn2003Styles()
	{
		// Each set is loaded at most once under its own lock. The check is repeated inside the
		// lock because another thread may have loaded the set in the meantime.
		if (StyleCollection.sBuiltIn2003Document == null)
		{
			synchronized (StyleCollection.sBuiltIn2003Lock)
			{
				if (StyleCollection.sBuiltIn2003Document == null)
					StyleCollection.sBuiltIn2003Document = StyleCollection.loadEmbeddedDocument("Aspose.Words.Resources.AllStyles2003.docx");
			}
		}

		return StyleCollection.sBuiltIn2003Document.getStyles();
	}
	/**
	 * A collection of built-in styles (in Word 2007 format).
	 */
	private static StyleCollection getBuiltIn2007Styles()
	{
		if (StyleCollection.sBuiltIn2007Document == null)
		{
			synchronized (StyleCollection.sBuiltIn2007Lock)
			{
				if (StyleCollection.sBuiltIn2007Document == null)
					StyleCollection.sBuiltIn2007Document = StyleCollection.loadEmbeddedDocument("Aspose.Words.Resources.AllStyles2007.docx");
			}
		}

		return StyleCollection.sBuiltIn2007Document.getStyles();
	}
	/**
	 * A collection of built-in styles (in Word 2013 format).
	 */
	private static StyleCollection getBuiltIn2013Styles()
	{
		if (StyleCollection.sBuiltIn2013Document == null)
		{
			synchronized (StyleCollection.sBuiltIn2013Lock)
			{
				if (StyleCollection.sBuiltIn2013Document == null)
					StyleCollection.sBuiltIn2013Document = StyleCollection.loadEmbeddedDocument("Aspose.Words.Resources.AllStyles2013.docx");
			}
		}

		return StyleCollection.sBuiltIn2013Document.getStyles();
	}

	/**
	 * A collection of built-in styles, chosen by the Word version of the document
	 * or, if that is not set, by its load format.
	 */
	/*package*/ final StyleCollection getBuiltInStyles()
	{
		// A glossary document uses the built-in set of its owner document. Versions not listed,
		// such as 13, fall through to the load format.
		Document doc = getDocument().getNodeType() == NodeType.DOCUMENT 
				? (Document)getDocument() : ((GlossaryDocument)getDocument()).getDocument2();

		switch (doc.getCompatibilityOptions().getMswVersion())
		{
		case 8:
		case 9:
		case 10:
		case 11:
			return StyleCollection.getBuiltIn2003Styles();

		case 12:
		case 14:
			return StyleCollection.getBuiltIn2007Styles();

		case 15:
		case 16:
		case 17:
			return StyleCollection.getBuiltIn2013Styles();
		}

		// Other cases: determine built-in styles by the document load format.
		return StyleCollection.getBuiltInStylesForFormat(getLoadFormat());		
	}

	private static StyleCollection getBuiltInStylesForFormat(int loadFormat)
	{
		switch (loadFormat)
		{
			// Load formats 20 through 27 use the 2007 set; every other format uses the 2003 set.
			case LoadFormat.DOCX:
			case LoadFormat.DOCM:
			case LoadFormat.DOTX:
			case LoadFormat.DOTM:
			case LoadFormat.FLAT_OPC:
			case LoadFormat.FLAT_OPC_MACRO_ENABLED:
			case LoadFormat.FLAT_OPC_TEMPLATE:
			case LoadFormat.FLAT_OPC_TEMPLATE_MACRO_ENABLED:
				return getBuiltIn2007Styles();
			default:
				return getBuiltIn2003Styles();
		}
	}
	
	private static Document loadEmbeddedDocument(String name)
	{
		try
		{
			InputSource stream = FontUtil.loadResource(name, Document.class);
			try
			{
				LoadOptions loadOptions = new LoadOptions();
				loadOptions.setLoadFormat(LoadFormat.DOCX);

				Document document = new Document(stream, loadOptions, false);

				// Table attributes are removed once here, so every style taken from a built-in set
				// arrives without them.
				document.getStyles().clearTableAttributes();

				return document;
			}
			finally
			{
				if (stream != null)
					stream.close();
			}
		}
		catch (Exception e)
		{
			// Any failure while opening, loading or cleaning up is reported as
			// IllegalStateException, after the finally block has closed the stream.
			throw new IllegalStateException("Cannot load built in styles from an embedded resource.", e);
		}
	}

	/*package*/ final StyleDefaults getExtraData()
	{
		return mExtraData;
	}

	private boolean isBuiltInDocument()
	{
		// Compares by reference with the cached built-in documents, so the result is false for
		// every other document.
		return getDocument() == sBuiltIn2003Document 
				|| getDocument() == sBuiltIn2007Document
				|| getDocument() == sBuiltIn2013Document;
	}

	/**
	 * Returns index suitable for the added style.
	 */
	/*package*/ final int getNextAvailableIndex()
	{
		if (!hasIndexCapacity())
			throw new IllegalStateException("There are too many styles in the document.");

		return computeNextIndex();
	}

	/**
	 * Returns true if there are enough indices left for styles.
	 */
	/*package*/ final boolean hasIndexCapacity()
	{
		int nextIndex = computeNextIndex();

		// The next index must stay below 12286, so 12285 is the last index that can be handed out.
		return nextIndex < 12286;
	}

	/**
	 * New indices start at 15 even in an empty collection. An empty collection gives max(-1, 14) +
	 * 1 = 15, and a largest index of 40 gives 41. The last key of mStylesByIndex is taken as the
	 * largest.
	 */
	private int computeNextIndex()
	{
		// New style indices always start after index 14.
		return Math.max(getMaxIndex(), 14) + 1;
	}	
	
	/**
	 * Provides sequential access to the collection items.
	 */
	@Override
	public Iterator<Style> iterator()
	{
		// Returns an iterator over a snapshot list, so styles can be added to or removed from the
		// collection while a caller iterates. Each style appears once, under its own name; alias
		// entries are skipped.
		ArrayList<Style> list = new ArrayList<Style>();

		for (Iterator<Map.Entry<String, Style>> iterator = mStylesByName.iterator(); iterator.hasNext(); /*Nothing*/)
		{
			Map.Entry<String, Style> entry = iterator.next();

			String key = entry.getKey();
			Style style = entry.getValue();

			// This expression is true only when key is an actual style name, not an alias.
			if (MessageFormatter.areEqual(style.getName(), key))
				NodeUtils.addToList(list, style);
		}

		return list.iterator();
	}
	
	/**
	 * Creates a new custom style of the specified style type and name and adds it to the collection.
	 */
	public Style add(int type, String name)
	{
		NodeUtils.checkNotNullOrEmpty(name, "name");

		// Empty or null names are rejected first. getNextAvailableIndex throws
		// IllegalStateException once no index below 12286 is free.
		Style style = Style.create(type, getNextAvailableIndex(), 4094, name);

		// A list style gets a new list from the template, and the list definition and the style
		// refer to each other.
		if (type == 4)
		{
			List list = getDocument().getLists().add(6);
			list.getListDefinition().setStyleId(style.getIndex());
			style.getParagraphProps().setListId(list.getListId());
		}

		addStyleInternal(style);

		return style;
	}
	
	/**
	 * Removes a style from the collection.
	 */
	/*package*/ final void remove(String name)
	{
		// Removes the named style and then, through its link, the linked style too; each pass
		// takes the name of the style to remove next. Throws IllegalArgumentException when the
		// name is not in this collection, and this also applies to a linked style reached on a
		// later pass.
		while (true)
		{
			Style style = getByName(name, false);
			if (style == null)
				throw new IllegalArgumentException("Style not found.");

			// Clear dependencies of other styles on this style.
			for (Style curStyle : this)
			{
				if (curStyle.getBasedOnIndex() == style.getIndex())
				{
					// Attributes are rebuilt into the dependent style while its based-on link
					// still points at the removed style, so values inherited from it are kept once
					// the link is reset.
					copyTypeAttributes(curStyle, style);
					curStyle.setBasedOnIndex(getDefaultBaseStyleId(curStyle.getType()));
					if (curStyle.getType() == StyleType.PARAGRAPH)
					{
						// Paragraph styles that followed the removed style now follow themselves.
						if (curStyle.getNextStyleIndex() == style.getIndex())
						{
							curStyle.setNextStyleIndex(curStyle.getIndex());
						}
					}
				}
				else if (curStyle.getType() == StyleType.PARAGRAPH)
				{
					if (curStyle.getNextStyleIndex() == style.getIndex())
					{
						curStyle.setNextStyleIndex(0);
					}
				}
			}

			// Passing -1 removes the style reference from paragraphs, runs, rows or list
			// paragraphs instead of remapping it.
			updateReferencesByType(style, style.getIndex(), -1);

			if (style.hasRevisions() && style.getDocument() instanceof Document)
				((Document)style.getDocument()).getRevisions().removeStyleRevision(style);

			removeFromCollections(style);

			// Remove the linked style.
			Style linkedStyle = style.getLinkedStyle();
			if (linkedStyle == null)
				break;

			// The back link is cleared so that the next pass does not lead back to the style just
			// removed.
			linkedStyle.setLinkedStyleIndex(12287);
			name = linkedStyle.getName();
		}
	}

	/**
	 * Removes a style from internal collections.
	 */
	/*package*/ final void removeFromCollections(Style style)
	{
		// The identifier entry is dropped only when it refers to this style. Every change to the
		// name map clears mStyleNameCache so that getUniqueName rebuilds it.
		if (mStylesByStyleIdentifier.get(style.getStyleIdentifier()) == style)
			mStylesByStyleIdentifier.remove(style.getStyleIdentifier());

		mStylesByIndex.remove(style.getIndex());
		removeFromNameIndex(style);
		mStyleNameCache = null;
	}

	/**
	 * Copies all values from another collection.
	 */
	/*package*/ final void copyFrom(StyleCollection styles)
	{
		// The defaults are deep copies, so later changes on either side do not reach the other.
		// Styles are then imported one by one through importStyleId.
		mDefaultRunAttributes = (RunAttrCollection)styles.mDefaultRunAttributes.deepClone();
		mDefaultParagraphAttributes = (ParagraphAttrCollection)styles.mDefaultParagraphAttributes.deepClone();
		mDefaultFont = null;
		mDefaultParagraphFormat = null;

		importAll(styles, new ImportContext(styles, this));
	}
	
	/**
	 * Removes the specified style from the name index.
	 */
	private void removeFromNameIndex(Style style)
	{
		// The style can be referred there under multiple names (aliases),
		// so we have to verify every item.
		for (int i = mStylesByName.getCount() - 1; i >= 0; i--)
		{
			if (mStylesByName.getValueAt(i) == style)
				mStylesByName.removeAt(i);
		}
	}
	
	/**
	 * Returns the index of the default base style for the given style type.
	 */
	private static int getDefaultBaseStyleId(int styleType)
	{
		switch (styleType)
		{
			case 1: return 0;
			case 2: return 10;
			case 3: return 11;

			default: return 12287;
		}
	}	
	
	/**
	 * Remaps the row style references when the style index is updated.
	 */
	private void updateRowStyleIndex(int srcIndex, int dstIndex)
	{
		for (Iterator<Node> iterator = getDocument().getChildNodes(NodeType.ROW, true).iterator(); iterator.hasNext();)
		{
			Row row = (Row)iterator.next();

			PropertyCollection rowPr = row.getRowProperties();
			if (rowPr.getStyleIndex() == srcIndex)
			{
				if (dstIndex == -1)
					rowPr.remove(4005);
				else
					rowPr.set(4005, dstIndex);
			}
		}
	}
	
	/**
	 * Updates all numbering references to the given list style from paragraphs.
	 */
	private void updateListStyleReferences(Style source, int oldStyleIndex, int newStyleIndex)
	{
		for (Iterator<Node> iterator = getDocument().getChildNodes(NodeType.PARAGRAPH, true).iterator(); iterator.hasNext();)
		{
			Paragraph para = (Paragraph)iterator.next();

			ParagraphAttrCollection paraPr = para.getParagraphProperties();
			// Only paragraphs with a list id are checked. Removal clears both 1120 and 1110;
			// remapping sets the list id of the source style's list.
			if (paraPr.getListId() != 0)
			{
				Style listStyle = para.getListFormat().getList().getStyle();
				if (listStyle != null && listStyle.getIndex() == oldStyleIndex)
				{
					if (newStyleIndex == -1)
					{
						paraPr.remove(1120);
						paraPr.remove(1110);
					}
					else
						paraPr.set(1120, source.getList().getListId());
				}
			}
		}
	}
	
	/**
	 * Remaps the paragraph style references when the style index is updated.
	 */
	private void updateParagraphStyleReferences(int srcIndex, int dstIndex)
	{
		for (Iterator<Node> iterator = getDocument().getChildNodes(NodeType.PARAGRAPH, true).iterator(); iterator.hasNext();)
		{
			Paragraph para = (Paragraph)iterator.next();

			ParagraphAttrCollection paraPr = para.getParagraphProperties();
			if (paraPr.getStyleIndex() == srcIndex)
			{
				if (dstIndex == -1)
					paraPr.remove(1000);
				else
					paraPr.set(1000, dstIndex);
			}
		}
	}
	
	/**
	 * Remaps the character style references when the style index is updated.
	 */
	private void updateCharacterStyleReferences(int srcIndex, int dstIndex)
	{
		for (Iterator<Node> paraIter = getDocument().getChildNodes(NodeType.PARAGRAPH, true).iterator(); paraIter.hasNext();)
		{
			Paragraph para = (Paragraph)paraIter.next();

			// Process paragraph mark.
			updateStyleReference(para.getParagraphBreakRunProperties(), srcIndex, dstIndex);

			for (Iterator<Run> runIter = para.getRuns().iterator(); runIter.hasNext();)
			{
				Run run = runIter.next();
				updateStyleReference(run.getRunProperties(), srcIndex, dstIndex);
			}
		}
	}

	private static void updateStyleReference(RunAttrCollection pr, int sourceId, int destId)
	{
		if (pr.getStyleIndex() == sourceId)
		{
			if (destId == -1)
				pr.remove(50);
			else
				pr.set(50, destId);
		}
	}
	
	private static void copyTypeAttributes(Style dstStyle, Style srcStyle)
	{
		switch (srcStyle.getType())
		{
			case StyleType.PARAGRAPH:
				dstStyle.setRunProps(dstStyle.buildRunProps(0));
				dstStyle.setParagraphProps(dstStyle.buildParaProps(1));
				break;

			case StyleType.CHARACTER:
				dstStyle.setRunProps(dstStyle.buildRunProps(0));
				break;

			case StyleType.TABLE:
				TableStyle srcTableStyle = (TableStyle)dstStyle;
				srcTableStyle.setTableProperties(srcTableStyle.buildTableProps());
				srcTableStyle.setCellProperties(srcTableStyle.buildCellProps());
				srcTableStyle.setRowProperties(srcTableStyle.buildRowProps());

				dstStyle.setRunProps(dstStyle.buildRunProps(0));
				dstStyle.setParagraphProps(dstStyle.buildParaProps(1));
				break;

			case StyleType.LIST:
				break;
			default:
				throw new IllegalArgumentException("Unexpected style type.");
		}
	}

	/**
	 * Adds the specified style instance into the collection. Used internally.
	 */
	/*package*/ final void addStyleInternal(Style style)
	{
		// The checks run before any map is touched, so a rejected style leaves the collection
		// unchanged. All three maps and the name cache are then updated together, and only
		// built-in styles are registered by identifier.
		if (style == null)
			throw new NullPointerException("style");

		if (style.getStyles() != null)
			throw new IllegalArgumentException("Style already belongs to another collection of styles.");

		if (mStylesByName.containsKey(style.getName()))
			throw new IllegalArgumentException("Cannot add a style because a style with the same name already exists.");

		if (style.getBuiltIn() && mStylesByStyleIdentifier.containsKey(style.getStyleIdentifier()))
			throw new IllegalArgumentException("Cannot add a style because a style with this identifier already exists.");

		mStylesByIndex.add(style.getIndex(), style);
		mStylesByName.add(style.getName(), style);
		if (style.getBuiltIn())
			mStylesByStyleIdentifier.add(style.getStyleIdentifier(), style);

		style.attachTo(this);
		mStyleNameCache = null;
	}	
	
	/*package*/ final void renameStyle(Style style, String oldName, String newName)
	{
		// Quick remove, because the item can be indexed using it's current name, but
		// also can be indexed under another one, if it contains aliases.
		mStylesByName.remove(oldName);

		// Only the old name entry is removed; the aliases of the style stay registered.
		if (!mStylesByName.containsKey(newName))
		{
			mStylesByName.add(newName, style);
		}
		else
		{
			Style prevStyle = mStylesByName.get(newName);
			// If newName belonged to another style, this style takes it over. When it was that
			// style's real name, all of that style's remaining entries are dropped too.
			mStylesByName.set(newName, style);

			// Clean-up reverse-registration.
			if (prevStyle != style && MessageFormatter.areEqual(prevStyle.getName(), newName))
				removeFromNameIndex(prevStyle);
		}

		mStyleNameCache = null;
	}
	
	/**
	 * Re-registers a style under a new style identifier.
	 * 
	 * @param newId - A new StyleId to use for the style.
	 */
	/*package*/ final void updateStyleIdentifier(Style style, int oldId, int newId)
	{
		// The old identifier is unregistered only for built-in styles, matching addStyleInternal.
		// A new identifier of 4094 is not registered, because getByIdentifier rejects that value.
		if (style.getBuiltIn())
			mStylesByStyleIdentifier.remove(oldId);

		if (newId != 4094)
		{
			if (mStylesByStyleIdentifier.containsKey(newId))
				mStylesByStyleIdentifier.set(newId, style);
			else
				mStylesByStyleIdentifier.add(newId, style);
		}
	}
	
	/**
	 * Moves a style to the specified index and updates all references to it.
	 * 
	 * If a style with the new index already exists in the collection
	 * it will be overwritten.
	 * 
	 * @param newIndex - Next index to use for the style.
	 */
	/*package*/ final void updateStyleIndex(Style style, int oldIndex, int newIndex)
	{
		// Any style at newIndex is replaced, and then references from other styles and from the
		// document content move from oldIndex to newIndex.
		mStylesByIndex.remove(oldIndex);

		if (mStylesByIndex.containsKey(newIndex))
			mStylesByIndex.set(newIndex, style);
		else
			mStylesByIndex.add(newIndex, style);

		updateStyleId(style, oldIndex, newIndex);
	}	
	
	/**
	 * Rebuilds the style index internally. This is intended to be called after the 
	 * change, if any style have changed it's ID.
	 */
	/*package*/ final void rebuildIndex()
	{
		// Re-keys every style by its current getIndex(), for styles whose index changed without
		// updating the map.
		IntKeyMap<Style> newIndex = new IntKeyMap<Style>(mStylesByIndex.getCount());

		for (int index = 0; index < mStylesByIndex.getCount(); index++)
		{
			Style style = mStylesByIndex.getValueAt(index);
			newIndex.add(style.getIndex(), style);
		}

		mStylesByIndex = newIndex;
	}
	
	/**
	 * Updates all dependencies from another styles on the specified style.
	 */
	private void updateStyleId(Style style, int oldIndex, int newIndex)
	{
		updateBaseReferences(oldIndex, newIndex);

		// Typed style dependencies.
		updateReferencesByType(style, oldIndex, newIndex);
	}

	/**
	 * Remaps the base, next and linked style references of all styles
	 * from the old index to the new index.
	 */
	private void updateBaseReferences(int oldIndex, int newIndex)
	{
		for (Style otherStyle : this)
		{
			if (otherStyle.getBasedOnIndex() == oldIndex)
				otherStyle.setBasedOnIndex(newIndex);

			if (otherStyle.getNextStyleIndex() == oldIndex)
				otherStyle.setNextStyleIndex(newIndex);

			if (otherStyle.getLinkedStyleIndex() == oldIndex)
				otherStyle.setLinkedStyleIndex(newIndex);
		}
	}

	private void updateReferencesByType(Style styleToConvert, int oldIndex, int newIndex)
	{
		switch (styleToConvert.getType())
		{
			case StyleType.PARAGRAPH:
				updateParagraphStyleReferences(oldIndex, newIndex);
				break;
			case StyleType.CHARACTER:
				updateCharacterStyleReferences(oldIndex, newIndex);
				break;
			case StyleType.TABLE:
				updateRowStyleIndex(oldIndex, newIndex);
				break;
			case StyleType.LIST:
				updateListStyleReferences(styleToConvert, oldIndex, newIndex);
				break;
			default:
				throw new IllegalStateException("Unknown style type.");
		}
	}	

	/*package*/ final void addStyleWithAliases(Style value, String[] aliasesToRename)
	{
		// A style with identifier 0, 65 or 105 that lacks the required type is not added; the
		// built-in style with that identifier is imported instead.
		if (!isConsistentType(value))
		{
			getByIdentifier(value.getStyleIdentifier(), true);
			return;
		}

		if (mStylesByName.containsKey(value.getName()))
			value.renameSilently(makeUniqueName(value.getName()));

		// A duplicate built-in identifier is dropped here, so that addStyleInternal does not
		// reject the style.
		if (value.getBuiltIn() && mStylesByStyleIdentifier.containsKey(value.getStyleIdentifier()))
			value.setStyleIdentifier(4094);

		addStyleInternal(value);

		// Register the aliases of the style. Only style 0 may take the "Normal" alias.
		if (aliasesToRename != null)
		{
			for (String alias : aliasesToRename)
			{
				if (("Normal".equals(alias)) && (value.getStyleIdentifier() != 0))
					continue;

				// Each alias is made unique, so an alias clash adds "alias_0" rather than
				// replacing an entry.
				mStylesByName.add(makeUniqueName(alias), value);
			}

			mStyleNameCache = null;
		}
	}

	/*package*/ final String makeUniqueName(String source)
	{
		String res = source;
		// Suffixes are added to the original name, not to the last candidate. With "Title" and
		// "Title_0" taken, the result is "Title_1".
		for (int c = 0; mStylesByName.containsKey(res); c++)
			res = MessageFormatter.format("{0}_{1}", source, Integer.valueOf(c));

		return res;
	}
	
	/**
	 * Copies a style into the current document.
	 */
	public Style addCopy(Style value)
	{
		if (value == null)
			throw new IllegalArgumentException("Style can not be null.");

		Style clone = createCopy(value);

		// The linked style is copied as well, and the two copies are linked to each other. If the
		// source's linked index resolves to nothing, the copy's link is set to 12287.
		if (value.getLinkedStyleIndex() != 12287)
		{
			Style linkedSrcStyle = value.getStyles().getByIndex(value.getLinkedStyleIndex(), false);
			if (linkedSrcStyle != null)
			{
				Style linkedClone = createCopy(linkedSrcStyle);

				clone.setLinkedStyleIndex(linkedClone.getIndex());
				linkedClone.setLinkedStyleIndex(clone.getIndex());
			}
			else
				clone.setLinkedStyleIndex(12287);
		}

		return clone;
	}

	/**
	 * True if this style can be cloned into the specified collection of styles.
	 * 
	 * Styles with standard identifiers such as "Normal" can only be cloned when they have the matching type.
	 */
	private static boolean isConsistentType(Style style)
	{
		switch (style.getStyleIdentifier())
		{
			case 0:
				if (style.getType() == StyleType.PARAGRAPH)
					return true;
				else
					return false;
			case 65:
				if (style.getType() == StyleType.CHARACTER)
					return true;
				else
					return false;
			case 105:
				if (style.getType() == StyleType.TABLE)
					return true;
				else
					return false;
			default:
				// Other style IDs/types can be copied.
				return true;
		}
	}	
	
	/**
	 * Clones a style into the current document.
	 */
	private Style createCopy(Style src)
	{
		Style clone = src.cloneStyle();

		// The copy keeps the source name unless this collection already uses it; for example,
		// "Quote" becomes "Quote_0".
		clone.renameSilently(mStylesByName.containsKey(src.getName())
                                 ? makeUniqueName(src.getName())
                                 : src.getName());

		int styleId = ValueParser.parseStyleId(clone.getName());
		boolean hasStyleId = false;
		if (styleId != 4094)
			hasStyleId = StyleHelper.applyStyleOrDefault(clone, styleId, null, false);
		else
			clone.setStyleIdentifier(4094);
		// When the name has no standard identifier, or applyStyleOrDefault returns false, the copy
		// gets a fresh index.
		if (!hasStyleId)
			// Note: an exception can be thrown here, if the number of styles is too large.
			clone.setIndexWithoutUpdate(getNextAvailableIndex());

		// Next and based-on references survive only when they are known standard indices.
		// Otherwise the copy becomes its own next style and its based-on index is set to 12287.
		clone.setNextStyleIndex(StyleHelper.isKnownStyleId(src.getNextStyleIndex())
				? src.getNextStyleIndex()
				: clone.getIndex());

		clone.setBasedOnIndex(StyleHelper.isKnownStyleId(src.getBasedOnIndex())
				? src.getBasedOnIndex()
				: 12287);

		addStyleInternal(clone);

		// Lists are not copied for character styles.
		int listId = (Integer)src.fetchParaAttr(1120);
		if (src.getType() != StyleType.CHARACTER && listId > 0)
		{
			List srcList = src.getDocument().getLists().getListByListId(listId);
			List clonedList = getDocument().getLists().copyList(srcList, false);

			clone.getParagraphProps().setListId(clonedList.getListId());

			// Levels linked to the source style are linked to the cloned style instead.
			for (ListLevel curlistLevel : clonedList.getListLevels())
			{
				if (curlistLevel.getLinkedStyleId() == src.getIndex())
					curlistLevel.setLinkedStyleId(clone.getIndex());
			}
		}

		if (clone.hasRevisions() && clone.getDocument() instanceof Document)
			((Document)clone.getDocument()).getRevisions().addStyleRevisions(clone);

		// Style attributes are not copied from the built-in style documents.
		Document srcDoc = NodeUtils.castOrNull(src.getDocument(), Document.class);
		if (srcDoc != null && !srcDoc.getStyles().isBuiltInDocument())
			copyStyleContent(src, clone);

		return clone;
	}

	private static void copyStyleContent(Style src, Style dst)
	{
		switch (src.getType())
		{
			case StyleType.PARAGRAPH:
				copyRunAttributes(src, dst);
				copyParagraphAttributes(src, dst);
				break;

			case StyleType.CHARACTER:
				copyRunAttributes(src, dst);
				break;

			case StyleType.TABLE:
				copyTableStyleContent((TableStyle)src, (TableStyle)dst);
				break;
			case StyleType.LIST:
				break;
			default:
				throw new IllegalArgumentException("Unknown style type");
		}
	}

	private static void copyParagraphAttributes(Style srcStyle, Style dstStyle)
	{
		ParagraphAttrCollection srcAttrs = srcStyle.buildParaProps(65);
		ParagraphAttrCollection dstAttrs = dstStyle.buildParaProps(193);

		// The destination's list attributes are applied to its built attributes first, so they
		// take part in the merge below.
		if (dstStyle.getParagraphProps().getListId() != 0)
			dstStyle.getDocument().getLists().applyParagraphList(dstStyle.getParagraphProps(), dstAttrs);

		srcAttrs.mergeFrom(dstAttrs);

		if (srcAttrs.hasNoList())
			dstStyle.getParagraphProps().set(1120, 0);

		// Done after the list id above is zeroed and before setParagraphProps replaces the
		// collection.
		dstStyle.getParagraphProps().copyAttrsTo(srcAttrs, 1000, 1120, 1580);

		dstStyle.setParagraphProps(srcAttrs);
	}

	private static void copyRunAttributes(Style srcStyle, Style dstStyle)
	{
		Theme theme = srcStyle.getDocument().getThemeOrNull();
		// Theme attributes are converted only when the two documents' themes differ and neither
		// document is a glossary document.
		boolean convertTheme = !Theme.areFontsEqual(theme, dstStyle.getDocument().getThemeOrNull()) && !(srcStyle.getDocument() instanceof GlossaryDocument)
				&& !(dstStyle.getDocument() instanceof GlossaryDocument);

		// Inline attributes are kept when the source is a character style that has a linked style.
		boolean keepOldInlineAttrs = srcStyle.getType() == StyleType.CHARACTER
				&& srcStyle.getLinkedStyleIndex() != 12287;

		int phases = getLinkedFlags(dstStyle, keepOldInlineAttrs);

		RunAttrCollection runAttrs = srcStyle.buildRunProps(phases);

		if (convertTheme)
			Theme.convertLegacyAttributes(theme, runAttrs);

		if (!(dstStyle.getType() == StyleType.CHARACTER && dstStyle.getLinkedStyleIndex() == 12287 && !keepOldInlineAttrs))
		{
			// The destination's own run attributes are merged in unless it is an unlinked
			// character style whose inline attributes are not kept. With phases 33, the flags
			// passed are 33 | 0x80 = 161.
			runAttrs.mergeFrom(dstStyle.buildRunProps(phases | 0x80));
		}

		dstStyle.getRunProps().copyAttrsTo(runAttrs, 50, 40, 30);

		dstStyle.setRunProps(runAttrs);
	}

	/**
	 * Gives 0 for a character style with no linked style unless its inline attributes are kept,
	 * and 33 in every other case.
	 */
	private static int getLinkedFlags(Style dstStyle, boolean keepOldInlineAttrs)
	{
		int phases = 33;
		// An unlinked character style gets no layers unless its inline attributes are kept.
		if (dstStyle.getType() == StyleType.CHARACTER && dstStyle.getLinkedStyleIndex() == 12287)
		{
			if (!keepOldInlineAttrs)
				phases = 0;
			return phases;
		}
		return 33;
	}

	private static void copyTableStyleContent(TableStyle srcStyle, TableStyle dstStyle)
	{
		copyRunAttributes(srcStyle, dstStyle);
		copyParagraphAttributes(srcStyle, dstStyle);

		dstStyle.setTableProperties(srcStyle.buildTableProps());
		dstStyle.setCellProperties(srcStyle.buildCellProps());
		dstStyle.setRowProperties(srcStyle.buildRowProps());

		TableStyle basedOn = NodeUtils.castOrNull(dstStyle.getBasedOnStyle(), TableStyle.class);
		if (basedOn != null)
		{
			dstStyle.getTableProperties().mergeFrom(basedOn.buildTableProps());
			dstStyle.getCellProperties().mergeFrom(basedOn.buildCellProps());
			dstStyle.getRowProperties().mergeFrom(basedOn.buildRowProps());
		}
	}


	/**
	 * Creates a new object that is a copy of the current instance.
	 */
	/*package*/ final StyleCollection cloneForDocument(DocumentBase newDocument)
	{
		// memberwiseClone copies fields by reference, so every mutable field below is replaced.
		// Otherwise the clone and this collection would share maps and attribute collections.
		StyleCollection clone = (StyleCollection)memberwiseClone();
		clone.mDocument = newDocument;

		clone.mDefaultRunAttributes = (RunAttrCollection)mDefaultRunAttributes.deepClone();
		clone.mDefaultParagraphAttributes = (ParagraphAttrCollection)mDefaultParagraphAttributes.deepClone();

		// Styles are added before aliases, because alias registration looks up each style by its
		// real name in the clone.
		clone.mStylesByIndex = new IntKeyMap<Style>();
		clone.mStylesByName = new OrderedMap<Style>();
		clone.mStylesByStyleIdentifier = new IntKeyMap<Style>();

		for (int index = 0; index < mStylesByIndex.getCount(); index++)
		{
			Style cloneStyle = mStylesByIndex.getValueAt(index).cloneStyle();
			clone.addStyleInternal(cloneStyle);
		}

		// Re-register the aliases.
		for (Iterator<Map.Entry<String, Style>> iterator2 = mStylesByName.iterator(); iterator2.hasNext();)
		{
			Map.Entry<String, Style> entry = iterator2.next();

			String alias = entry.getKey();
			Style style = entry.getValue();

			if (!MessageFormatter.areEqual(alias, style.getName()))
			{
				Style javaNewStyle = clone.getByName(style.getName(), false);
				clone.mStylesByName.add(alias, javaNewStyle);
			}
		}
		clone.mExtraData = mExtraData.copy();

		// The cached font and paragraph format were built over this collection's attribute
		// objects, not the clone's, so they are dropped.
		clone.mStyleNameCache = null;
		clone.mDefaultFont = null;
		clone.mDefaultParagraphFormat = null;

		return clone;
	}
	
	/*package*/ final String getUniqueName(Style style, boolean appendIndex)
	{
		// The alias cache is rebuilt lazily after any change to the name map. A style with no
		// alias gets an empty string.
		if (mStyleNameCache == null)
			buildNameCache();

		String uniqueName = NodeUtils.getFromMap(mStyleNameCache, style);
		if (!StringUtil2.isNotEmpty(uniqueName))
			uniqueName = "";

		if (appendIndex)
			return MessageFormatter.concat(style.getName(), uniqueName);
		else
			return uniqueName;
	}

	/**
	 * Prepares a cache of the aliases of each style.
	 */
	private void buildNameCache()
	{
		// Only alias keys are cached; several aliases of one style are joined in name-map order.
		mStyleNameCache = new HashMap<Style, String>(mStylesByName.getCount());
		for (int index = 0; index < mStylesByName.getCount(); index++)
		{
			Style style = mStylesByName.getValueAt(index);
			String name = mStylesByName.getKeyAt(index);

			if (!MessageFormatter.areEqual(style.getName(), name))
			{
				String tmpSuggestedName = NodeUtils.getFromMap(mStyleNameCache, style);
				mStyleNameCache.put(style, MessageFormatter.concat(tmpSuggestedName, name));
			}
		}
	}
	

	/**
	 * Returns a style at the specified index. If fallback is true then 
	 * a built in style can be returned. Returns null if a style with this index 
	 * does not exit in the collection and fallback is false.
	 */
	/*package*/ final Style getByIndex(int index, boolean fallback)
	{
		Style srcStyle = mStylesByIndex.get(index);

		if (srcStyle == null && fallback)
		{
			srcStyle = getBuiltInStyles().getByIndex(index, false);

			if (srcStyle != null)
				srcStyle = importStyle(srcStyle);
		}

		return srcStyle;
	}
	
	/**
	 * Returns a style with the specified name. This takes any style alias into account. 
	 * If fallback is true then return a built in style that has the specified name. 
	 * Returns null if a style with this name does not exit in the collection and fallback is false.
	 */
	/*package*/ final Style getByName(String name, boolean fallback)
	{
		NodeUtils.checkNotNull((Object)name, "name");

		Style style = mStylesByName.get(name);

		// Fallback searches the version-matched built-in set, then the 2013, 2007 and 2003 sets. A
		// match is imported, so a lookup with fallback can add a style to this collection.
		if (style == null && fallback)
		{
			Style builtInStyle = getBuiltInStyles().getByName(name, false);

			// Additional lookup in the other sets of built-in styles.
			if (builtInStyle == null)
			{
				builtInStyle = getBuiltIn2013Styles().getByName(name, false);
				if (builtInStyle == null)
					builtInStyle = getBuiltIn2007Styles().getByName(name, false);
				if (builtInStyle == null)
					builtInStyle = getBuiltIn2003Styles().getByName(name, false);
			}

			// Only entries flagged as built-in are imported from these sets.
			if (builtInStyle != null && builtInStyle.getBuiltIn())
				style = importStyle(builtInStyle);
		}

		return style;
	}
	
	/**
	 * Returns a style with the specified style id. 
	 * If a style was imported into the collection and it 
	 * has a style id, this method can be used to access this style.
	 * If fallback is true then return a built in style that has the specified identifier. 
	 * Returns null if a style with this identifier does not exit in the collection and fallback is false.
	 */
	/*package*/ final Style getByIdentifier(int identifier, boolean fallback)
	{
		// 4094 is rejected because addStyleInternal and updateStyleIdentifier never register a
		// style under it.
		if (identifier == 4094)
			throw new IllegalArgumentException("Cannot return user defined styles by style identifier.");

		Style style = mStylesByStyleIdentifier.get(identifier);

		if (style == null && fallback)
		{
			Style builtInStyle = findBuiltInByIdentifier(identifier);
			if (builtInStyle != null)
				style = importStyle(builtInStyle);
		}

		return style;
	}

	private Style findBuiltInByIdentifier(int identifier)
	{
		Style result = getBuiltInStyles().getByIdentifier(identifier, false);
		if (result == null)
		{
			// Additional lookup in the other sets of built-in styles.
			result = getBuiltIn2013Styles().getByIdentifier(identifier, false);
			if (result == null)
				result = getBuiltIn2007Styles().getByIdentifier(identifier, false);
			if (result == null)
				result = getBuiltIn2003Styles().getByIdentifier(identifier, false);
		}

		return result;
	}

	private int getLoadFormat()
	{
		// Glossary documents are treated as DOCX.
		if (mDocument.getNodeType() == NodeType.GLOSSARY_DOCUMENT)
			return LoadFormat.DOCX;

		return ((Document)mDocument).getOriginalLoadFormat();
	}		

	/*package*/ final boolean containsIdentifier(int sti)
	{
		return mStylesByStyleIdentifier.containsKey(sti);
	}
	
	/**
	 * Returns a style at the specified index, or else the style at the fallback index.
	 * Built-in styles are used as fallback for indices up to 14.
	 * Throws if neither style can be found.
	 */
	/*package*/ final Style getByIndexOrFallback(int index, int fallbackIndex)
	{
		// Built-in styles are consulted only for indices of at most 14. For example, a missing
		// index 30 with fallback 0 returns the style at 0, importing the built-in one if needed.
		Style s = getByIndex(index, index <= 14);
		if (s != null) 
			return s;

		s = getByIndex(fallbackIndex, fallbackIndex <= 14);
		if (s != null) 
			return s;

		throw new IllegalStateException("Cannot find a style with this istd.");
	}

	/*package*/ final Style getByNameOrThrow(String name)
	{
		Style style = get(name);
		if (style == null)
			throw new IllegalStateException(MessageFormatter.format("Cannot find style '{0}'.", name));

		return style;
	}

	/*package*/ final Style getByIdentifierOrThrow(int sti)
	{
		Style style = getByStyleIdentifier(sti);
		if (style == null)
			throw new IllegalStateException("Cannot find a style with this style identifier.");

		return style;
	}

	/**
	 * Gets a style loaded from a different document into this document.
	 * If the style already exists in this document then it will be returned.
	 */
	/*package*/ final Style importStyle(Style srcStyle)
	{
		DocumentBase dstDocument = getDocument();

		ImportContext styleMerger = new ImportContext(srcStyle.getDocument(), dstDocument, 0);

		return importStyleWith(styleMerger, srcStyle);
	}

	/**
	 * Imports a style from a different document into this document.
	 * If the style already exists in this document with the same name
	 * then it will be returned if specified in the importer, otherwise a new style will be created.
	 */
	/*package*/ final Style importStyleWith(ImportContext styleMerger, Style srcStyle)
	{
		try
		{
			if (srcStyle == null)
				throw new NullPointerException("srcStyle");

			if (srcStyle.getStyles() == this)
				return srcStyle;

			// The base must be in this collection before finishImport resolves it; otherwise
			// resolveBaseId gives 12287 as the based-on index.
			if (srcStyle.getBasedOnIndex() != 12287)
			{
				int importedId = resolveBaseId(srcStyle, styleMerger);
				if (importedId == 12287)
				{
					// The base style is not available in this collection yet, so import it first.
					importStyleWith(styleMerger, srcStyle.getBasedOnStyle());
				}
			}

			// A mapped style is returned from its target index without fallback, so a mapping to
			// an index not in this collection yields null.
			if (styleMerger.isStyleMapped(srcStyle))
				return getByIndex(styleMerger.getStyleIdMap().get(srcStyle.getIndex()), false);

			switch (styleMerger.getImportMode())
			{
				case 1:
					return importStyleCore(styleMerger, srcStyle);
				case 0:
				case 2:
					return importOrMerge(styleMerger, srcStyle);
				default:
					throw new IllegalStateException("Unknown import format action.");
			}
		}
		catch (Exception e)
		{
			// Every failure, including the null check above, reaches callers as a RuntimeException
			// wrapping the original exception.
			throw new RuntimeException(e);
		}
	}

	Style findExisting(Style style)
	{
		Style existingStyle;

		// Built in style must be equivalent on style identifier.
		if (style.getBuiltIn() && ((existingStyle = getByIdentifier(style.getStyleIdentifier(), false)) != null))
			return existingStyle;

		// User style must be equivalent on style name.
		return getByName(style.getName(), false);
	}

	private Style findByTypeOrBuiltIn(Style style)
	{
		Style existingStyle;

		// Built-in style must be equivalent on style identifier.
		if (style.getBuiltIn() && ((existingStyle = getByIdentifier(style.getStyleIdentifier(), false)) != null)
				&& (existingStyle.getType() == style.getType()))
			return existingStyle;

		// User style must be equivalent on style name.
		return findByNameOrAlias(style);
	}

	private Style importStyleCore(ImportContext styleMerger, Style srcStyle)
	{
		Style existingStyle;
		if (StyleHelper.isDefaultStyle(srcStyle) && ((existingStyle = getByIdentifier(srcStyle.getStyleIdentifier(), false)) != null))
		{
			// Default styles are not imported; the existing ones are used.
			return existingStyle;
		}

		Style newStyle = srcStyle.cloneStyle();

		if (styleMerger.hasPendingChanges())
			Theme.convertLegacyAttributes(styleMerger.getSourceDocument().getThemeOrNull(), newStyle.getRunProps());

		if (styleMerger.isThemesDiffer())
			TableHelper.applyThemeToStyle(newStyle, styleMerger.getTargetDocument().getThemeOrNull());

		if (findExisting(srcStyle) == null)
		{
			// Without a name or identifier clash, a source index up to 14 is kept, and higher ones
			// are replaced by the next free index.
			if (srcStyle.getIndex() > 14)
				newStyle.setIndexWithoutUpdate(getNextAvailableIndex());
		}
		else
		{
			// The document already contains such a style. Rename the incoming style keeping both styles.
			newStyle.renameSilently(makeUniqueName(srcStyle.getName()));
			newStyle.setIndexWithoutUpdate(getNextAvailableIndex());
			// The identifier is set to 4094 so that the copy does not claim the identifier of the
			// existing style.
			newStyle.setStyleIdentifier(4094);
		}

		Style dstStyle = finishImport(srcStyle, styleMerger, newStyle);

		// Base and content are copied only from ordinary documents; styles from built-in sets keep
		// their cloned attributes.
		if (!styleMerger.getSourceStyles().isBuiltInDocument())
			copyBaseStyle(srcStyle, dstStyle);

		return dstStyle;
	}

	private Style importOrMerge(ImportContext styleMerger, Style srcStyle)
	{
		Style existingStyle;
		if ((existingStyle = findExisting(srcStyle)) != null)
		{
			// Use the existing destination style instead of the incoming style.
			if (styleMerger.getImportMode() == 0)
				return existingStyle;

			Style newStyle = importStyleCore(styleMerger, srcStyle);
			boolean copyNumbers = styleMerger.getFormatOptions().getKeepSourceNumbering();
			if (copyNumbers)
				return newStyle;

			// Unless source numbering is kept, an imported style equal to another resident style
			// is removed again. The mapping, including the linked style's, is then redirected to
			// that resident style.
			Style equivalentStyle = findEquivalent(newStyle);
			if (equivalentStyle == null)
				return newStyle;

			// There is another style equivalent to the imported one
			newStyle.remove();

			styleMerger.getStyleIdMap().set(srcStyle.getIndex(), equivalentStyle.getIndex());

			if (srcStyle.getLinkedStyleIndex() != 12287)
			{
				styleMerger.getStyleIdMap().set(srcStyle.getLinkedStyleIndex(), equivalentStyle.getLinkedStyleIndex());
			}

			return equivalentStyle;
		}

		return importStyleCore(styleMerger, srcStyle);
	}

	/**
	 * Adds the imported style and records its source-to-target mapping before following the
	 * based-on, next and linked references. A recursive import that comes back to this style, such
	 * as a style that is its own next style or one of a linked pair, then finds it through
	 * isStyleMapped and stops.
	 */
	private Style finishImport(Style srcStyle, ImportContext styleMerger, Style dstStyle)
	{
		addStyleInternal(dstStyle);

		styleMerger.getStyleIdMap().set(srcStyle.getIndex(), dstStyle.getIndex());

		if (srcStyle.getBasedOnIndex() != 12287)
		{
			int baseId = resolveBaseId(srcStyle, styleMerger);

			MessageFormatter.format("The base style for '{0}' must be already imported.", dstStyle.getName());
			dstStyle.setBasedOnIndex(baseId);
		}

		if (srcStyle.getType() == StyleType.LIST || srcStyle.getType() == StyleType.PARAGRAPH)
			copyListReference(styleMerger, srcStyle, dstStyle);

		if (srcStyle.getNextStyleIndex() != 12287)
		{
			dstStyle.setNextStyleIndex(importStyleWith(styleMerger, srcStyle.getNextStyle()).getIndex());
		}

		if (srcStyle.getLinkedStyleIndex() != 12287)
		{
			// A linked source style that is not mapped yet is imported here. When the imported
			// style already links to a different style, that style is returned instead of the new
			// one.
			int mappedStyleIndex = styleMerger.getStyleIdMap().get(srcStyle.getLinkedStyleIndex());
			if (IntMap.isMissing(mappedStyleIndex))
			{
				// Importing the linked style links it back to this style through the id map.
				Style linkedStyle = importStyleWith(styleMerger, srcStyle.getLinkedStyle());
				Style existingLinkedStyle = linkedStyle.getLinkedStyle();
				if (existingLinkedStyle != null && !NodeUtils.referenceEquals(existingLinkedStyle, dstStyle))
					return existingLinkedStyle;
			}
			else
			{
				dstStyle.setLinkedStyleIndex(mappedStyleIndex);
				dstStyle.getLinkedStyle().setLinkedStyleIndex(dstStyle.getIndex());
			}
		}

		return dstStyle;
	}

	private static void copyListReference(ImportContext styleMerger, Style srcStyle, Style dstStyle)
	{
		if (srcStyle.getType() != StyleType.PARAGRAPH)
			srcStyle.getType();

		if (srcStyle.getParagraphProps().getListId() == 0)
			return;

		// Import the list of the source document to the destination document.
		int listId = srcStyle.getParagraphProps().getListId();
		int destListId = styleMerger.getTargetLists().copyListFrom(styleMerger, listId);
		dstStyle.getParagraphProps().setListId(destListId);

		// The list definition of a list style is pointed back at the style's new index.
		if (dstStyle.getType() == StyleType.LIST)
			dstStyle.getList().getListDefinition().setStyleId(dstStyle.getIndex());
	}	

	/*package*/ final void ensureMinimum()
	{
		// Makes sure identifiers 0 and 65 exist under the names "Normal" and "Default Paragraph
		// Font".
		ensureBuiltInStyle(0, "Normal");
		ensureBuiltInStyle(65, "Default Paragraph Font");
	}

	/*package*/ final void finalizeStyles()
	{
		// Take a snapshot of the styles before working with them.
		ArrayList<Style> allStyles = new ArrayList<Style>();
		for (Style s : this)
			NodeUtils.addToList(allStyles, s);

		// All styles are validated before any based-on link is cleared, so no validation sees a
		// link that was already cleared.
		for (Style s : allStyles)
			s.validateBasedOn();

		for (Style s : allStyles)
			s.clearInvalidBasedOn();
	}	

	/*package*/ final void clearTableAttributes()
	{
		for (Style style : this)
		{
			RunAttrCollection runAttrs = style.getRunProps();
	
			runAttrs.remove(380);
			runAttrs.remove(340);
			runAttrs.remove(390);
		}
	}
	
	/*package*/ final void mergeFrom(Document source)
	{
		ImportContext styleMerger = new ImportContext(source, getDocument(), 0);

		boolean themesAreEqual = Theme.areFontsEqual(mDocument.getThemeOrNull(), source.getThemeOrNull());

		// Iterates this collection's own styles and overwrites the attributes of each one that
		// also exists in the source. Styles absent from the source are left unchanged.
		for (Style srcStyle : getDocument().getStyles())
		{
			StyleCollection otherStyles = source.getStyles();
			Style existingStyle = otherStyles.findExisting(srcStyle);

			if (existingStyle == null)
				continue;

			// The style with identifier 0 starts from the source document's defaults, with the
			// source style's own attributes copied over them.
			if (srcStyle.getStyleIdentifier() == 0)
			{
				srcStyle.setRunProps((RunAttrCollection)otherStyles.mDefaultRunAttributes.deepClone());
				srcStyle.setParagraphProps((ParagraphAttrCollection)otherStyles.mDefaultParagraphAttributes.deepClone());

				existingStyle.getRunProps().copyAllTo(srcStyle.getRunProps());
				existingStyle.getParagraphProps().copyAllTo(srcStyle.getParagraphProps());
			}
			else
			{
				srcStyle.setRunProps((RunAttrCollection)existingStyle.getRunProps().deepClone());
				srcStyle.setParagraphProps((ParagraphAttrCollection)existingStyle.getParagraphProps().deepClone());

				// The cloned list id refers to the source document, so the list is imported and
				// its new id is set.
				if (srcStyle.getParagraphProps().getListId() != 0)
				{
					srcStyle.getParagraphProps().setListId(styleMerger.getTargetLists()
							.copyListFrom(styleMerger, existingStyle.getParagraphProps().getListId()));
				}

				// Table styles also take the row properties and conditional styles.
				TableStyle srcTableStyle = NodeUtils.castOrNull(srcStyle, TableStyle.class);
				TableStyle dstTableStyle = NodeUtils.castOrNull(existingStyle, TableStyle.class);

				if (srcTableStyle != null && dstTableStyle != null)
				{
					srcTableStyle.setRowProperties((PropertyCollection)dstTableStyle.getRowProperties().deepClone());
					srcTableStyle.clearConditionalStyles();

					for (ConditionalStyle condStyle : dstTableStyle.getConditionalStyles().getAllStyles())
						srcTableStyle.addConditionalStyle(condStyle.deepCopy());
				}
			}

			// No theme conversion is needed if the themes are the same.
			if (!themesAreEqual)
				Theme.convertLegacyAttributes(source.getThemeOrNull(), srcStyle.getRunProps());
		}
	}

	/**
	 * Returns the index of the style in this collection that the given style maps to.
	 * If the style is not mapped yet, it gets imported.
	 */
	/*package*/ final int importStyleId(Style style, ImportContext styleMerger)
	{
		// Make sure a style is mapped.
		int mappedStyleId = styleMerger.getStyleIdMap().get(style.getIndex());
		if (!IntMap.isMissing(mappedStyleId))
			return mappedStyleId;

		// importStyleWithBase records the mapping before the based-on, linked and next styles
		// below are imported, so cycles among these references end at the mapped check above.
		Style newStyle = importStyleWithBase(style, styleMerger);
		if (newStyle == null)
			return 12287;

		if (style.getBasedOnIndex() != 12287)
			newStyle.setBasedOnIndex(importStyleId(style.getBasedOnStyle(), styleMerger));

		if (style.getLinkedStyleIndex() != 12287)
			newStyle.setLinkedStyleIndex(importStyleId(style.getLinkedStyle(), styleMerger));
		if (style.getNextStyleIndex() != 12287)
			newStyle.setNextStyleIndex(importStyleId(style.getNextStyle(), styleMerger));

		if (style.getType() == StyleType.LIST || style.getType() == StyleType.PARAGRAPH)
		{
			int srcListId = style.getParagraphProps().getListId();
			if (srcListId != 0)
			{
				ListCollection bindingProvider = getDocument().getLists();
				newStyle.getParagraphProps().set(1120, bindingProvider.resolveListIdFrom(srcListId, styleMerger));
			}
		}
		return newStyle.getIndex();
	}

	private void ensureBuiltInStyle(int styleId, String styleName)
	{
		Style styleByName = getByName(styleName, false);
		if (styleByName != null)
		{
			// A style that holds the name but not the identifier is renamed, which frees the name
			// for the built-in style.
			if (styleByName.getStyleIdentifier() != styleId)
				styleByName.setNameInternal(makeUniqueName(styleName), true);
		}

		Style style = getByIndex(StyleHelper.resolveStyleId(styleId), true);
		// A style occupying the resolved index with a different identifier is moved to a fresh
		// index. The built-in style is then imported by identifier.
		if (style.getStyleIdentifier() != styleId)
		{
			style.setIndex(getNextAvailableIndex(), true);
			getByIdentifier(styleId, true);
		}
	}

	private static void removeIfZero(RunAttrCollection attrs, int key)
	{
		// Removes the key only when it is present with the value 0.
		if (attrs.containsKey(key) && (((Integer)attrs.get(key)).intValue() == 0))
			attrs.remove(key);
	}

	/**
	 * Returns another style of this collection that equals the given style, or null.
	 */
	private Style findEquivalent(final Style targetStyle)
	{
		for (Style style : this)
		{
			if ((!NodeUtils.referenceEquals(style, targetStyle)) && targetStyle.equals(style))
				return style;
		}

		return null;
	}

	private void copyBaseStyle(Style src, Style dst)
	{
		// Default styles keep their base and content. A base with no match here is replaced by the
		// default base for the style type: 0, 10 or 11 for types 1, 2 and 3.
		if (StyleHelper.isDefaultStyle(dst))
			return;

		Style srcBaseStyle = src.getBasedOnStyle();
		if (srcBaseStyle != null)
		{
			Style baseStyle = findExisting(srcBaseStyle);
			dst.setBasedOnIndex(baseStyle != null ? baseStyle.getIndex() : getDefaultBaseStyleId(dst.getType()));
		}

		copyStyleContent(src, dst);
	}

	private int resolveBaseId(Style style, ImportContext styleMerger)
	{
		style.getBasedOnIndex();
		Style baseStyle = style.getBasedOnStyle();
		int baseId = styleMerger.getStyleIdMap().get(baseStyle.getIndex());
		// A resident match is searched only when the map gives Integer.MIN_VALUE. Default styles
		// are matched by identifier; other styles by identifier or name, and in import mode 2 also
		// by equal content.
		if (baseId == Integer.MIN_VALUE)
		{
			// The base style is not mapped yet: look for a matching style in this collection.
			Style existingBaseStyle;
			if (StyleHelper.isDefaultStyle(baseStyle))
				existingBaseStyle = getByIdentifier(baseStyle.getStyleIdentifier(), false);
			else
			{
				existingBaseStyle = findExisting(baseStyle);
				if (existingBaseStyle == null && styleMerger.getImportMode() == 2)
					existingBaseStyle = findEquivalent(baseStyle);
			}

			if (existingBaseStyle != null) 
				baseId = existingBaseStyle.getIndex();
		}

		if (IntMap.isMissing(baseId))
			return 12287;

		return baseId;
	}
	
	private void importAll(StyleCollection srcStyles, ImportContext styleMerger)
	{
		for (Style style : srcStyles)
			importStyleId(style, styleMerger);
	}

	private Style importStyleWithBase(Style srcStyle, ImportContext styleMerger)
	{
		Style existingStyle = findExisting(srcStyle);
		// Repeats until the style found by identifier or name has the source style's type. Each
		// pass replaces the found style with the source collection's style of matching type, then
		// looks again. If none matches, the style is skipped with a warning.
		while (existingStyle != null)
		{
			if (existingStyle.getType() == srcStyle.getType())
				break;

			Style styleToCopy = srcStyle.getStyles().findByTypeOrBuiltIn(existingStyle);
			if (styleToCopy == null)
			{
				com.drarorel.tika.asp.words.NodeUtils.warn(this.getDocument().getWarningCallback(),
						0,
						"Cannot copy style {0} because it matches a style of a different type.",
						srcStyle.getName());
				// The source style is mapped to the same 12287 that importStyleId returns for it.
				styleMerger.getStyleIdMap().set(srcStyle.getIndex(), 12287);
				return null;
			}

			replaceStyle(existingStyle, styleToCopy);
			existingStyle = findExisting(srcStyle);
		}

		Style dstStyle;
		if (existingStyle != null)
		{
			copyStyleData(srcStyle, existingStyle);
			dstStyle = existingStyle;
		}
		else
		{
			// Add a new style based on the source style.
			dstStyle = srcStyle.cloneStyle();

			// The index is already taken.
			if (mStylesByIndex.containsKey(dstStyle.getIndex()))
				dstStyle.setIndexWithoutUpdate(getNextAvailableIndex());

			addStyleInternal(dstStyle);
		}

		styleMerger.getStyleIdMap().set(srcStyle.getIndex(), dstStyle.getIndex());
		return dstStyle;
	}

	private static void copyStyleData(Style srcStyle, Style dstStyle)
	{
		srcStyle.getType();
		dstStyle.getType();

		dstStyle.clearCachedFormats();

		replaceStyle(srcStyle, dstStyle);

		// First copy attributes that are common for all types.
		dstStyle.copyFlagsFrom(srcStyle);
		dstStyle.setRunProps((RunAttrCollection)srcStyle.getRunProps().deepClone());

		// Then copy all remaining attributes.

		if (dstStyle.getType() == StyleType.CHARACTER)
			return;

		dstStyle.setParagraphProps((ParagraphAttrCollection)srcStyle.getParagraphProps().deepClone());

		if (dstStyle.getType() == StyleType.TABLE)
			TableStyle.copyTableAttributes((TableStyle)srcStyle, (TableStyle)dstStyle);
	}

	private static void replaceStyle(Style srcStyle, Style dstStyle)
	{
		// Registers dstStyle in its own collection under srcStyle's name and every alias, after
		// dropping dstStyle's previous entries. The cached alias text follows srcStyle's.
		StyleCollection styles = dstStyle.getStyles();

		// Register the destination style under the name and all aliases of the source style.
		styles.removeFromNameIndex(dstStyle);
		styles.mStylesByName.set(srcStyle.getName(), dstStyle);
		String[] aliasesSrc = srcStyle.getAliases();
		for (String alias : aliasesSrc)
			styles.mStylesByName.set(alias, dstStyle);

		if (styles.mStyleNameCache != null)
		{
			String srcAliases = srcStyle.getStyles().getUniqueName(srcStyle, false);
			if (StringUtil2.isNotEmpty(srcAliases))
				styles.mStyleNameCache.put(dstStyle, srcAliases);
			else
				NodeUtils.removeFromMap(styles.mStyleNameCache, dstStyle);
		}
	}

	private Style findByNameOrAlias(Style style)
	{
		// Linear scan: an entry matches when its key is the style's name or one of its aliases and
		// the resident style has the same type.
		for (int i = 0; i < mStylesByName.getCount(); i++)
		{
			String styleName = mStylesByName.getKeyAt(i);
			if (MessageFormatter.areEqual(styleName, style.getName()) || (ArrayUtils.contains(style.getAliases(), styleName)))
			{
				Style residentStyle = mStylesByName.getValueAt(i);
				if (residentStyle.getType() == style.getType())
					return residentStyle;
			}
		}
		return null;
	}

	/**
	 * Removes zero-valued attributes 190 and 350 from the style with identifier 153
	 * and from its linked style.
	 */
	private void cleanupTableStyles()
	{
		Style tableGridAsp = getByIdentifier(153, false);
		
		if (tableGridAsp == null)
			return;

		removeIfZero(tableGridAsp.getRunProps(), 190);
		removeIfZero(tableGridAsp.getRunProps(), 350);
		
		Style tableGrid = getByIndex(tableGridAsp.getLinkedStyleIndex(), false);
		
		if (tableGrid == null)
			return;

		removeIfZero(tableGrid.getRunProps(), 190);
		removeIfZero(tableGrid.getRunProps(), 350);
	}
	
	/**
	 * The class implements Cloneable, so the catch branch is not expected to run.
	 */
	protected Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Default run and paragraph attributes of the document.
	 */
	private RunAttrCollection mDefaultRunAttributes = new RunAttrCollection();
	private ParagraphAttrCollection mDefaultParagraphAttributes = new ParagraphAttrCollection();
	
	/**
	 * The styles of this collection by index, by name (including aliases) and by style identifier.
	 */
	private IntKeyMap<Style> mStylesByIndex = new IntKeyMap<Style>();
	private OrderedMap<Style> mStylesByName = new OrderedMap<Style>();
	private IntKeyMap<Style> mStylesByStyleIdentifier = new IntKeyMap<Style>();
	private Font mDefaultFont;
	private ParagraphFormat mDefaultParagraphFormat;
	
	private StyleDefaults mExtraData = new StyleDefaults();
	private HashMap<Style, String> mStyleNameCache;
	
	/**
	 * The document that is the owner of this collection.
	 */
	private DocumentBase mDocument;	
	
	/**
	 * A collection of built-in styles (in Word 2003 format).
	 */
	private static Document sBuiltIn2003Document;
	private static Object sBuiltIn2003Lock = new Object();

	/**
	 * A collection of built-in styles (in Word 2007 format).
	 */
	private static Document sBuiltIn2007Document;
	private static Object sBuiltIn2007Lock = new Object();
	/**
	 * A collection of built-in styles (in Word 2013 format).
	 */
	private static Document sBuiltIn2013Document;
	private static Object sBuiltIn2013Lock = new Object();
}
