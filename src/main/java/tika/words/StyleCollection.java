/*
 * Holds a document's styles in three indexes kept in step: stylesByIndex keyed by style index,
 * stylesByName keyed by name and every alias, and stylesByIdentifier for built-in identifiers. It
 * also holds the document-wide default run and paragraph attributes. Styles enter through
 * registerStyle and leave through unregisterStyle, and both reset the lazily rebuilt displayNames
 * cache. Lookups by name, identifier or index can fall back to one of three lazily loaded built-in
 * style documents and import the match through importStyleWith, where a StyleDiffer records
 * source-to-target index mappings so base, following and linked styles are imported once. Changing
 * or removing a style's index walks the document's paragraphs, runs and rows to rewrite or drop
 * references to it.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.AttrMap;
import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ResourceLoader;
import tika.words.internal.ResourceStream;
import tika.words.internal.SparseArray;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 文档的样式集合
 * A collection of the styles of a document.
 */
public class StyleCollection implements Cloneable ,Iterable<Style>{
	/**
	 * Initializes a new instance of Style collection.
	 *
	 * @param doc Owner document.
	 */
	StyleCollection(DocumentBase doc)
	{
		// Only the owner is set here; the indexes and default attribute collections start empty
		// from their field initializers.
		this.document = doc;
	}
	/**
	 * 获取字体样式 所属 文件
	 * Gets document to which this collection of styles belongs.
	 */
	public DocumentBase getDocument()
	{
		return this.document;
	}
	/**
	 *  Returns a Font object that represents the default formatting of characters within the document.
	 */
	public Font getDefaultFont()
	{
		// Built on first use and cached; copyFrom and cloneForDocument null this field after
		// replacing characterAttributes, so the next call wraps the new collection.
		if (this.defaultFont == null)
			this.defaultFont = new Font(this.characterAttributes, this.document);

		return this.defaultFont;
	}

	/**
	 *默认的段落格式
	 */
	public ParagraphFormat getDefaultParagraphFormat()
	{
		if (this.defaultParagraphFormat == null)
			this.defaultParagraphFormat = new ParagraphFormat(this.paragraphAttributes, this);

		return this.defaultParagraphFormat;
	}
	/**
	 * 获取样式个数
	 * Gets a number of styles in the collection.
	 */
	public int getCount()
	{
		// Aliases live only in stylesByName, so the count is one per registered style, not one per
		// name.
		return this.stylesByIndex.getCount();
	}
	/**
	 *获取 指定 名字的 style
	 * Returns a Style with the specified name.
	 *
	 * @param name The name of the Style to retrieve.
	 */
	public Style get(String name)
	{
		// Fetching is enabled, so a name missing here may be imported from a built-in style
		// document, and this getter can add a style to the collection.
		return getByName(name, true);
	}
	/**
	 * 通过样式标识符获取 style
	 * Gets a style by style style identifier.
	 */
	public Style getByStyleIdentifier(int sti)
	{
		// Also fetches from the built-in documents; an identifier of 4094 makes getByIdentifier
		// throw.
		return getByIdentifier(sti, true);
	}
	/**
	 * 获取指定index 的style
	 * Returns a Style with the specified style id.
	 *
	 * @param index The index of style.
	 */
	public Style get(int index)
	{
		// The argument is a position in stylesByIndex's ordering, not a style id; getByIndex takes
		// a style id.
		return this.stylesByIndex.getValueAt(index);
	}

	/**
	 * Removes a "Table Normal" style whose type is not a table style.
	 */
	final void normalizeTableStyle()
	{
		// Runs even when no Table Normal style exists.
		clearHeadingProperties();

		Style style;
		// Looked up without fetching so a missing Table Normal is not imported only to be removed;
		// one of type 3 stays.
		if ((style  = getByName("Table Normal", false))!= null && style.getType() != 3)
		{
			unregisterStyle(style);
		}
	}
	/**
	 * Gets the last used style index, or -1 if the collection is empty.
	 */
	final int getLastStyleIndex()
	{
		// computeNextStyleIndex builds new indexes from the key at the last position.
		if (this.stylesByIndex.getCount() > 0)
			return this.stylesByIndex.getKeyAt(this.stylesByIndex.getCount() - 1);

		return -1;
	}
	/**
	 * Default character attributes of the document.
	 */
	final PropertyCollection2 getCharacterAttributes()
	{
		return this.characterAttributes;
	}
	/**
	 * Default paragraph attributes of the document.
	 */
	final FrameProperties getParagraphAttributes()
	{
		return this.paragraphAttributes;
	}
	/**
	 * 
	 * Indicates whether the document has any custom formatting that is not applied by styles in this style collection (Direct formatting).
	 */
	final boolean hasCustomAttributes()
	{
		// Any default paragraph attribute counts as direct formatting; default character
		// attributes count unless every key is one of the identifiers isSpecialStyleIdentifier
		// accepts.
		if (this.paragraphAttributes.getCount() > 0)
			return true;

		for (int i = 0; i < this.characterAttributes.getCount(); i++)
		{
			if (!isSpecialStyleIdentifier(this.characterAttributes.getKeyAt(i)))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Keys listed here are ignored by hasCustomAttributes; 380, 340 and 390 are also the run
	 * attributes removeLegacyStyleProperties strips.
	 */
	private static boolean isSpecialStyleIdentifier(int sti)
	{
		switch (sti)
		{
		case 230:
		case 235:
		case 240:
		case 270:
		case 380:
		case 390:
		case 340:
			return true;
		default:
			return false;
		}
	}
	/**
	 * 资源：AllStyles2003.docx
	 */
	private static StyleCollection getStyles2003()
	{
		// Checked again inside the lock so concurrent first callers load the resource once; each
		// built-in document has its own lock, so loading one does not wait on the others.
		if (builtInStyles2003 == null)
		{
			synchronized (builtInLock2003)
			{
				if (builtInStyles2003 == null)
				{
					builtInStyles2003 = loadBuiltInDocument("Aspose.Words.Resources.AllStyles2003.docx");
				}
			}
		}

		// Every caller gets the same collection, and the lookups in this class query it only with
		// fetching disabled.
		return builtInStyles2003.getStyles();
	}

	private static StyleCollection getStyles2007()
	{
		if (builtInStyles2007 == null)
		{
			synchronized (builtInLock2007)
			{
				if (builtInStyles2007 == null)
				{
					builtInStyles2007 = loadBuiltInDocument("Aspose.Words.Resources.AllStyles2007.docx");
				}
			}
		}

		return builtInStyles2007.getStyles();
	}

	private static StyleCollection getStyles2013()
	{
		if (builtInStyles2013 == null)
		{
			synchronized (builtInLock2013)
			{
				if (builtInStyles2013 == null)
				{
					builtInStyles2013 = loadBuiltInDocument("Aspose.Words.Resources.AllStyles2013.docx");
				}
			}
		}

		return builtInStyles2013.getStyles();
	}
	/**
	 * Retrieves a collection of built-in styles that match the compatibility options of this document.
	 */
	final StyleCollection getMatchingBuiltInStyles()
	{
		// An owner whose node type is not 1 is cast to GlossaryDocument, and the document returned
		// by getDocument2 supplies the compatibility options.
		Document document = this.getDocument().getNodeType() == 1
				? (Document)this.getDocument()
				: ((GlossaryDocument)this.getDocument()).getDocument2();

				// Example: version 11 selects getStyles2003, 14 selects getStyles2007 and 16
				// selects getStyles2013; 0 and any unlisted value such as 13 fall through to the
				// load-format choice below.
				switch (document.getCompatibilityOptions().getMswVersion())
				{
				case 0:
					// No specific version is set, fall back to the load format.
					break;
				case 8:
				case 9:
				case 10:
				case 11:
					return getStyles2003();
				case 12:
				case 14:
					return getStyles2007();
				case 15:
				case 16:
				case 17:
					return getStyles2013();
				default:
					;
				// Unknown versions fall back to the load format.
				}

				return getBuiltInStylesForFormat(getLoadFormat());
	}
	/**
	 * 根据加载格式 选择合适的内置样式
	 * 2003--2007
	 */
	private static StyleCollection getBuiltInStylesForFormat(int loadFormat)
	{
		// Load formats 20 to 27 select getStyles2007 and every other value, known or not, selects
		// getStyles2003; getLoadFormat returns 20 for node type 31, so such an owner gets the
		// getStyles2007 set.
		switch (loadFormat)
		{
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
			return getStyles2007();
		default:
			return getStyles2003();
		}
	}
	/**
	 *加载 The built-in styles from an embedded document
	 */
	private static Document loadBuiltInDocument(String path)
	{
		try
		{
			// The stream is closed in the finally block even when parsing fails, and any failure,
			// including a missing resource, surfaces as an IllegalStateException.
			ResourceStream stream = ResourceLoader.loadResource(path, Document.class);
			try
			{
				LoadOptions loadOptions = new LoadOptions();
				// Each resource is parsed with load format 20 forced rather than detected.
				loadOptions.setLoadFormat(20);

				Document document = new Document(stream, loadOptions, false);
				// Strips run attributes 380, 340 and 390 from every built-in style once, before
				// any document imports from it.
				document.getStyles().removeLegacyStyleProperties();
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
			throw new IllegalStateException("Cannot load built in styles from an embedded resource.", e);
		}
	}
	/**
	 * 获取扩展属性
	 */
	final DocumentProperties getExtensions()
	{
		return this.extensions;
	}
	/**
	 * 确定本集合是否属于内置样式文档
	 */
	private boolean isBuiltInDocument()
	{
		// Compares by reference against the three static built-in documents; copyStyle and
		// importNewStyle use this to skip property copying when the source is a built-in document.
		return this.getDocument() == builtInStyles2003 || this.getDocument() == builtInStyles2007 || this.getDocument() == builtInStyles2013;
	}
	/**
	 * get new identifier
	 * Gets a style index for the next new style.
	 */
	final int getNextStyleIndex()
	{
		// Throws rather than returning an index at or above the 12286 limit that
		// hasStyleIndexCapacity enforces.
		if (!this.hasStyleIndexCapacity())
		{
			throw new IllegalStateException("There are too many styles in the document.");
		}

		return computeNextStyleIndex();
	}
	/**
	 * capacity of the document styles container
	 * Returns <code>true</code> if another new style can be created in the document.
	 */
	final boolean hasStyleIndexCapacity()
	{
		int newStyleIndex = computeNextStyleIndex();

		// Example: a last index of 12284 gives 12285, which is allowed; a last index of 12285
		// gives 12286, which is refused.
		if (newStyleIndex < 12286)
		{
			return true;
		}

		return false;
	}
	/**
	 * 获取最大的 style id (至少 14)，然后 +1 
	 */
	private int computeNextStyleIndex()
	{
		// The floor of 14 keeps new styles above index 14: an empty collection (last index -1) or
		// a top index of 9 both give 15, while a top index of 40 gives 41.
		return Math.max(getLastStyleIndex(), 14) + 1;
	}
	/**
	 * Gets an enumerator that iterates through a collection.
	 */
	@Override
	public Iterator<Style> iterator()
	{
		// stylesByName holds each style under its real name and under each alias; keeping only
		// entries whose key equals the style's current name lists every style once. The result is
		// a snapshot list, so callers may add or remove styles while iterating.
		ArrayList<Style> list = new ArrayList<Style>();
		Iterator<Map.Entry<String, Style>> it = this.stylesByName.iterator();
		while(it.hasNext()) {
			Map.Entry<String, Style> s = it.next();
			String alias = s.getKey();
			Style name = s.getValue();
			if (MessageFormatter.areEqual(name.getName(), alias))
			{
				CollectionUtil.add(list, name);
			}
		}
		return list.iterator();
	}
	/**
	 * 新加一个style
	 * Adds a new style with a specified <code>name</code> to the collection.
	 *
	 * @param type A type of style.
	 * @param name A name of style.
	 */
	public Style add(int type, String name)
	{
		// An empty name is rejected, and getNextStyleIndex throws once the index limit is reached.
		CollectionUtil.checkNotEmpty(name, "name");
		int styleId = getNextStyleIndex();
		int styleId2 = 4094;
		String name2 = name;
		Style style = Style.create(type, styleId, styleId2, name2);
		// A type 4 style gets a freshly created list whose definition points back to the new style
		// id, while the style's paragraph properties point at that list.
		if (type == 4)
		{
			List list = NodeUtils.createList(this.getDocument().getLists(), 6);
			list.getDefinition().setStyleId(style.getStyleId());
			style.getParaPr().setListId(list.getListId());
		}

		// registerStyle throws when the name is already used.
		registerStyle(style);
		return style;
	}
	/**
	 * 删除名字指定的 style
	 * Removes style with specified name, together with its linked style.
	 *
	 * @param styleName Name of the style to delete.
	 */
	final void remove(String styleName)
	{
		// Each pass removes one style and then continues with its linked style, whose link is
		// cleared first so the next pass does not lead back to the style just removed.
		while (true)
		{
			// No fetching: an unknown name throws IllegalArgumentException instead of importing a
			// built-in style.
			Style style = getByName(styleName, false);
			if (style == null)
			{
				throw new IllegalArgumentException("Style not found.");
			}
			Iterator it =this.iterator();
			while(it.hasNext()) {
				Style allStyle = (Style)it.next();
				// A dependent first has its inherited formatting baked in, then is rebased onto
				// the default base for its type; if it also followed the removed style, it now
				// follows itself.
				if (allStyle.getBaseStyleIndex() == style.getStyleId())
				{
					stripInheritedProperties(allStyle, style);
					allStyle.setBaseStyleIndex(getDefaultBaseStyleIndex(allStyle.getType()));
					// If the removed style was the following style, point it to the style itself.
					if (allStyle.getType() == 1 && allStyle.getFollowingStyleIndex() == style.getStyleId())
					{
						allStyle.setFollowingStyleIndex(allStyle.getStyleId());
					}
				}
				else if (allStyle.getType() == 1 && allStyle.getFollowingStyleIndex() == style.getStyleId())
				{
					// Styles that only followed the removed style get following index 0.
					allStyle.setFollowingStyleIndex(0);
				}
			}

			// A new index of -1 makes the update helpers drop the attribute from document content
			// rather than rewrite it.
			updateReferencesByType(style, style.getStyleId(), -1);
			// Style revisions are removed only when the owner is a Document.
			boolean isTrack =style.hasRevisions() && style.getDocument() instanceof Document;
			
			if (isTrack)
			{
				((Document)style.getDocument()).getRevisions().removeStyleRevisions(style);
			}

			// Unregistered only after dependents and document references are updated, because
			// those steps read the style's id and type.
			unregisterStyle(style);

			// The linked style is removed as well.
			Style linkedStyle = style.getLinkedStyle();
			if (linkedStyle == null)
			{
				return;
			}

			linkedStyle.setLinkedStyleIndex(12287);
			styleName = linkedStyle.getName();
		}
	}
	
	final void unregisterStyle(Style style)
	{
		// The identifier entry is dropped only when it points at this style.
		// Otherwise the style was never placed in that index.
		if (this.stylesByIdentifier.get(style.getStyleIdentifier()) == style)
			this.stylesByIdentifier.remove(style.getStyleIdentifier());

		// removeFromNameIndex drops the real name and every alias that map to this style.
		this.stylesByIndex.remove(style.getStyleId());
		removeFromNameIndex(style);
		this.displayNames = null;
	}
	/**
	 * 从另一个集合 copy 到本集合
	 * Copies the default attributes and the styles of another collection into this collection.
	 */
	final void copyFrom(StyleCollection source)
	{
		// The default attributes are deep-cloned so later edits here do not reach the source; the
		// cached Font and ParagraphFormat wrappers are dropped because they wrapped the old
		// objects.
		this.characterAttributes = (PropertyCollection2) source.characterAttributes.deepClone();
		this.paragraphAttributes = (FrameProperties) source.paragraphAttributes.deepClone();
		this.defaultFont = null;
		this.defaultParagraphFormat = null;
		StyleCollection styles= source;
		this.importAll(styles, new StyleDiffer(source, this));
	}
	/**
	 * Removes a style from name index of styles.
	 *
	 * @param style A style to remove from name index of styles.
	 *
	 */
	private void removeFromNameIndex(Style style)
	{
		// Walks backwards so removeAt does not shift entries not yet visited.
		for (int i = this.stylesByName.getCount() - 1; i >= 0; i--)
		{
			if (this.stylesByName.getValueAt(i) == style)
				this.stylesByName.removeAt(i);
		}
	}
	/**
	 * 根据样式类型获取默认的 base style index
	 */
	private static int getDefaultBaseStyleIndex(int styleType)
	{
		// Type 1 falls back to index 0, type 3 to 11 and type 2 to 10; any other type gets 12287,
		// the value this class uses for no base.
		switch (styleType)
		{
		case 1:
			return 0;
		case 3:
			return 11;
		case 2:
			return 10;
		default:
			return 12287;
		}
	}
	
	private void updateRowStyleReferences(int oldIndex, int newIndex)
	{
		// Node type 6 nodes are cast to Row; only row property 4005 equal to the old index is
		// rewritten, or removed when the new index is -1.
		Iterator it = this.getDocument().getChildNodes(6, true).iterator();
		while(it.hasNext()) {
			Row r= (Row) it.next();
			Row row = r;
			PropertyCollection rowProps = row.getRowProps();
			int istdTest =rowProps.getStyleId();
			if (istdTest == oldIndex)
			{
				if (newIndex == -1)
					rowProps.remove(4005);
				else
					rowProps.set(4005, newIndex);
			}
		}
	}

	private void updateParagraphListReferences(Style style, int oldIndex, int newIndex)
	{
		// Only paragraphs with a nonzero list id whose list's style has the old index are touched;
		// -1 removes attributes 1120 and 1110, otherwise 1120 is set to the style's list id.
		Iterator it = this.getDocument().getChildNodes(8, true).iterator();
		while(it.hasNext()) {
			Paragraph p =(Paragraph) it.next();
			Paragraph paragraph = p;
			FrameProperties paraProps =paragraph.getParaPr();
			int listId;

			// if this paragraph uses the style, remove the style list reference
			if ((listId = paraProps.getListId()) != 0
					&& paragraph.getListFormat().getList().getStyle() != null
					&& paragraph.getListFormat().getList().getStyle().getStyleId() == oldIndex)
			{
				if (newIndex == -1)
				{
					paraProps.remove(1120);
					paraProps.remove(1110);
				}
				else
				{
					paraProps.set(1120, style.getList().getListId());
				}
			}
		}
	}

	/**
	 * Paragraph attribute 1000 holds the paragraph's style index and is rewritten or removed to
	 * match.
	 */
	private void updateParagraphStyleReferences(int oldIndex, int newIndex)
	{
		Iterator it = this.getDocument().getChildNodes(8, true).iterator();
		while(it.hasNext()) {
			Paragraph p =(Paragraph) it.next();
			Paragraph paragraph = p;
			FrameProperties paraProps =paragraph.getParaPr();

			if (paraProps.getStyleIndex() == oldIndex)
			{
				if (newIndex == -1)
					paraProps.remove(1000);
				else
					paraProps.set(1000, newIndex);
			}
		}
	}

	/**
	 * Both the paragraph-mark run properties and each run's properties are checked.
	 */
	private void updateCharacterStyleReferences(int oldIndex, int newIndex)
	{
		Iterator it = this.getDocument().getChildNodes(8, true).iterator();
		while(it.hasNext()) {
			Paragraph p=(Paragraph)it.next();
			Paragraph paragraph = p;
			updateFontStyleReferences(paragraph.getBreakRunPr(), oldIndex, newIndex);

			Iterator itRun = paragraph.getRuns().iterator();
			while(itRun.hasNext()) {
				Run ru= (Run) itRun.next();
				Run run = ru;
				updateFontStyleReferences(run.getRunPr(), oldIndex, newIndex);
			}
		}
	}

	/**
	 * Run attribute 50 holds the character style index; it changes only when it equals the old
	 * index.
	 */
	private static void updateFontStyleReferences(PropertyCollection2 props, int oldIndex, int newIndex)
	{
		if (props.getStyleId() == oldIndex)
		{
			if (newIndex == -1)
				props.remove(50);
			else
				props.set(50, newIndex);
		}
	}

	/**
	 * 复制三种 基础 type 的 内容
	 * Copies actual formatting from  the base style to the actual style.
	 *
	 * @param actualStyle Style that will inherit properties of the base style.
	 * @param baseStyle   Base style, which formatting will be copied to the actual style.
	 */
	private static void stripInheritedProperties(Style actualStyle, Style baseStyle)
	{
		// The switch is on the base style's type, while flattening applies to the dependent; for
		// type 3 the dependent must be a TableStyle or the cast fails. Type 4 has nothing to
		// flatten and unknown types throw.
		switch (baseStyle.getType())
		{
		case 4:
			break;
		case 1:
			actualStyle.setRunPr(actualStyle.getExpandedRunPr(0));
			actualStyle.setParaPr(actualStyle.getExpandedParaPr(1));
			break;
		case 2:
			actualStyle.setRunPr(actualStyle.getExpandedRunPr(0));
			break;
		case 3:
			TableStyle tableStyle = (TableStyle)actualStyle;
			tableStyle.setTableProps(tableStyle.getExpandedTableProps());
			tableStyle.setCellProps(tableStyle.getExpandedCellProps());
			tableStyle.setRowProps(tableStyle.getExpandedRowProps());
			actualStyle.setRunPr(actualStyle.getExpandedRunPr(0));
			actualStyle.setParaPr(actualStyle.getExpandedParaPr(1));
			break;
		default:
			throw new IllegalArgumentException("Unexpected style type.");
		}
	}
	
	/**
	 * Checks run in order: null, already owned, name taken, then built-in identifier taken; only
	 * built-in styles enter stylesByIdentifier.
	 */
	final void registerStyle(Style style)
	{
		if (style == null)
			throw new NullPointerException("style");

		if (style.getStyles() != null)
		{
			throw new IllegalArgumentException("Style already belongs to another collection of styles.");
		}
		else if (this.stylesByName.containsKey(style.getName()))
		{
			throw new IllegalArgumentException("Cannot add a style because a style with the same name already exists.");
		}
		else if (style.getBuiltIn() && this.stylesByIdentifier.containsIdentifier(style.getStyleIdentifier()))
		{
			throw new IllegalArgumentException("Cannot add a style because a style with this identifier already exists.");
		}

		this.stylesByIndex.add(style.getStyleId(), style);
		this.stylesByName.add(style.getName(), style);
		if (style.getBuiltIn())
		{
			this.stylesByIdentifier.add(style.getStyleIdentifier(), style);
		}

		// Setting the owner is what makes a second registerStyle of the same style throw.
		style.setStyles(this);
		this.displayNames = null;
	}

	/**
	 * If the new name is only another style's alias, that key is reassigned to this style; if it
	 * is the other style's real name, that style's remaining aliases are dropped as well.
	 */
	final void renameStyle(Style style, String oldName, String New)
	{
		this.stylesByName.remove(oldName);
	
		boolean  contains=this.stylesByName.containsKey(New);
		if (!contains)
		{
			this.stylesByName.add(New, style);
		}
		else
		{
			Style existingStyle = this.stylesByName.get(New);
			this.stylesByName.set(New, style);
			
			if (existingStyle != style && MessageFormatter.areEqual(existingStyle.getName(), New))
			{
				removeFromNameIndex(existingStyle);
			}
		}

		this.displayNames = null;
	}
	/**
	 * 更新 style identifier
	 */
	final void updateBuiltInIdentifier(Style style, int oldSti, int newSti)
	{
		// Only built-in styles had an identifier entry to remove; any identifier other than 4094
		// is then indexed, replacing a current holder.
		if (style.getBuiltIn())
			this.stylesByIdentifier.remove(oldSti);

		if (newSti != 4094)
		{	//style 已经存在
			if (this.stylesByIdentifier.containsIdentifier(newSti))
			{
				this.stylesByIdentifier.set(newSti, style);
			}else {
				//首次 加入
				this.stylesByIdentifier.add(newSti, style);
			}
		}
	}

	final void updateStyleIndex(Style style, int oldIndex, int newIndex)
	{
		// Any style already at the new index is replaced in stylesByIndex, and reindexStyle then
		// rewrites references from the old index to the new one.
		this.stylesByIndex.remove(oldIndex);
		if (this.stylesByIndex.containsIdentifier(newIndex))
		{
			this.stylesByIndex.set(newIndex, style);
		}else {
			this.stylesByIndex.add(newIndex, style);
		}
		reindexStyle(style, oldIndex, newIndex);
	}

	/**
	 * 按 style id 重建索引
	 */
	final void compactStyleIndexes()
	{
		// Rebuilds the index from each style's current getStyleId, so entries stored under an
		// index that no longer matches their style are re-keyed.
		SparseArray<Style> sparse = new SparseArray<Style>(this.stylesByIndex.getCount());
		for (int i = 0; i < this.stylesByIndex.getCount(); i++)
		{
			Style style = this.stylesByIndex.getValueAt(i);
			sparse.add(style.getStyleId(), style);
		}
		this.stylesByIndex = sparse;
	}


	private void reindexStyle(Style style, int oldIndex, int newIndex)
	{
		// Style-to-style links are updated before document content, which is updated according to
		// the moved style's type.
		updateBaseReferences(oldIndex, newIndex);
		updateReferencesByType(style, oldIndex, newIndex);
	}

	private void updateBaseReferences(int oldIndex, int newIndex)
	{
		Iterator it =this.iterator();
		while(it.hasNext()) {
			Style style = (Style)it.next();
			Style s = style;
			// Base, following and linked indexes are checked independently, so one style can have
			// all three rewritten.
			if (s.getBaseStyleIndex() == oldIndex)
				s.setBaseStyleIndex(newIndex);

			if (s.getFollowingStyleIndex() == oldIndex)
				s.setFollowingStyleIndex(newIndex);

			if (s.getLinkedStyleIndex() == oldIndex)
				s.setLinkedStyleIndex(newIndex);
		}
	}

	private void updateReferencesByType(Style style, int oldIndex, int newIndex)
	{
		// Type 4 passes the style itself because paragraphs are repointed at its list id; an
		// unknown type throws IllegalStateException.
		switch (style.getType())
		{
		case 4:
			updateParagraphListReferences(style, oldIndex, newIndex);
			break;
		case 2:
			updateCharacterStyleReferences(oldIndex, newIndex);
			break;
		case 3:
			updateRowStyleReferences(oldIndex, newIndex);
			break;
		case 1:
			updateParagraphStyleReferences(oldIndex, newIndex);
			break;
		default:
			throw new IllegalStateException("Unknown style type.");
		}
	}

	final void addStyleWithAliases(Style style, String[] aliases)
	{
		// An invalid style is not added; the built-in style for its identifier is fetched instead.
		// Example: identifier 0 with type 2 is dropped and the type 1 style for identifier 0 is
		// fetched.
		boolean valide=isValidStyleForType(style);
		if (!valide)
		{
			this.getByIdentifier(style.getStyleIdentifier(), true);
			return;
		}

		// A duplicate name is given a numbered suffix, and a clash on built-in identifier changes
		// the identifier to 4094 instead of failing.
		if (this.stylesByName.containsKey(style.getName()))
			style.setNameInternal(getUniqueName(style.getName()));

		if (style.getBuiltIn() && this.stylesByIdentifier.containsIdentifier(style.getStyleIdentifier()))
			style.setStyleIdentifier(4094);

		registerStyle(style);
		if (aliases != null)
		{
			String[] strArray = aliases;
			int length = strArray.length;

			for (int index = 0; index < length; ++index)
			{
				String alias = strArray[index];
				// The alias "Normal" is kept only for identifier 0; other aliases also go through
				// getUniqueName, so "Title" already present is added as "Title_0".
				if (!"Normal".equals(alias) || style.getStyleIdentifier() == 0)
					this.stylesByName.add(this.getUniqueName(alias), style);
			}
			this.displayNames = null;
		}
	}

	//确保样式名字唯一，通过递增数字加入到名字后面
	final String getUniqueName(String styleName)
	{
		// The counter is appended to the original name each time rather than accumulated:
		// "Heading" taken gives "Heading_0", then "Heading_1".
		String name = styleName;
		int i = 0;
		while (this.stylesByName.containsKey(name))
		{
			name = MessageFormatter.format("{0}_{1}", styleName,i);
			i++;
		}

		return name;
	}
	/**
	 * 包含 linked 和style本身复制
	 * Adds a copy of the specified style to this collection.
	 *
	 * @param style The style to copy.
	 */
	public Style addCopy(Style style)
	{
		// The linked style is looked up in the source collection without fetching; when found it
		// is copied too and the two copies are linked to each other's new ids, otherwise the
		// copy's link is cleared to 12287.
		if (style == null)
			throw new IllegalArgumentException("Style can not be null.");

		Style styleCopy = copyStyle(style);
		if (style.getLinkedStyleIndex() != 12287)
		{
			Style linkedStyle = style.getStyles().getByIndex(style.getLinkedStyleIndex(), false);
			if (linkedStyle != null)
			{
				Style linkedStyleCopy = copyStyle(linkedStyle);
				styleCopy.setLinkedStyleIndex(linkedStyleCopy.getStyleId());
				linkedStyleCopy.setLinkedStyleIndex(styleCopy.getStyleId());
			}
			else
			{
				styleCopy.setLinkedStyleIndex(12287);
			}
		}
		return styleCopy;
	}

	private static boolean isValidStyleForType(Style style)
	{
		// Identifiers 0, 65 and 105 require types 1, 2 and 3 respectively; any other identifier
		// passes.
		switch (style.getStyleIdentifier())
		{
		case 0:
			if (style.getType() == 1)
				return true;
			else
			{
				return false;
			}
		case 65:
			if (style.getType() == 2)
				return true;
			else
			{
				return false;
			}
		case 105:
			if (style.getType() == 3)
				return true;
			else
			{
				return false;
			}
		default:
			return true;
		}
	}
	
	private Style copyStyle(Style style)
	{
		// A name StyleHelper recognizes goes through applyProperty; an unrecognized one gets
		// identifier 4094. When applyProperty reports false, the copy receives a fresh index.
		Style styleCopy =style.deepClone();
		styleCopy.setNameInternal(this.stylesByName.containsKey(style.getName()) ? this.getUniqueName(style.getName()) : style.getName());
		int builtInStyleId = StyleHelper.idForName(styleCopy.getName());
		boolean applied = false;
		if (builtInStyleId !=4094)
		{
			applied = StyleHelper.applyProperty(styleCopy, builtInStyleId, null, false);
		}
		else
		{
			styleCopy.setStyleIdentifier(4094);
		}

		if (!applied)
			styleCopy.setStyleId(this.getNextStyleIndex());

		// Following and base indexes are kept only when StyleHelper maps them; otherwise following
		// points to the copy itself and base becomes 12287.
		styleCopy.setFollowingStyleIndex(StyleHelper.isMapped(style.getFollowingStyleIndex()) ? style.getFollowingStyleIndex() : styleCopy.getStyleId());
		styleCopy.setBaseStyleIndex(StyleHelper.isMapped(style.getBaseStyleIndex()) ? style.getBaseStyleIndex() : 12287);

		this.registerStyle(styleCopy);

		// Paragraph attribute 1120 holds a list id; a positive one, on a style other than type 2,
		// is copied into this document's lists, and list levels linked to the source style are
		// relinked to the copy.
		int listId = (Integer)style.fetchParaAttr(1120);
		if (style.getType() != 2 && listId > 0)
		{
			List list = style.getDocument().getLists().findList(listId);
			List list2 = this.getDocument().getLists().copyList(list, false);
			styleCopy.getParaPr().setListId(list2.getListId());

			Iterator iter = list2.getListLevels().iterator();
			while(iter.hasNext()) {
				ListLevel l =(ListLevel) iter.next();
				ListLevel listLevel =l;
				if (listLevel.getLinkedStyleId() == style.getStyleId())
					listLevel.setLinkedStyleId(styleCopy.getStyleId());
			}
		}
		if (styleCopy.hasRevisions() && styleCopy.getDocument() instanceof Document)
		{
			((Document)styleCopy.getDocument()).getRevisions().addStyleRevisions(styleCopy);
		}

		// Property copying runs only when the source is owned by a Document that is not one of the
		// built-in documents.
		Document document = CollectionUtil.safeCast(style.getDocument(), Document.class);
		if (document != null && !document.getStyles().isBuiltInDocument())
		{
			copyStyleProperties(style, styleCopy);
		}

		return styleCopy;
	}
	
	private static void copyStyleProperties(Style source, Style destination)
	{
		// Type 2 copies run properties, type 1 run and paragraph properties, type 3 table
		// properties too; type 4 copies nothing and an unknown type throws.
		switch (source.getType())
		{
		case 2:
			copyFontProperties(source, destination);
			break;
		case 1:
			copyFontProperties(source, destination);
			copyParagraphProperties(source, destination);
			break;
		case 3:
			copyTableStyleProperties((TableStyle)source, (TableStyle)destination);
			break;
		case 4:
			break;
		default:
			throw new IllegalArgumentException("Unknown style type");
		}
	}
	
	private static void copyParagraphProperties(Style source, Style destination)
	{
		// After removeDuplicates the source set keeps only values that differ from the
		// destination's expanded ones; when the destination has a list, its list attributes are
		// expanded into the comparison set first.
		FrameProperties sourceParaProps = source.getExpandedParaPr(65);
		FrameProperties destinationParaProps = destination.getExpandedParaPr(193);
		if (destination.getParaPr().getListId() != 0)
			destination.getDocument().getLists().expandListAttributes(destination.getParaPr(), destinationParaProps);

		sourceParaProps.removeDuplicates(destinationParaProps);
		if (sourceParaProps.hasNoList())
			destination.getParaPr().set(1120, 0);

		// Destination attributes 1000, 1120 and 1580 are carried onto the result before it
		// replaces the destination's paragraph properties.
		destination.getParaPr().copyAttributesTo(sourceParaProps, 1000, 1120, 1580);
		destination.setParaPr(sourceParaProps);
	}
	
	private static void copyFontProperties(Style source, Style destination)
	{
		DocumentBase sourceDoc = source.getDocument();
		Theme sourceTheme = sourceDoc.getThemeData();
		// Theme overrides are sanitized only when the themes differ and neither document is a
		// GlossaryDocument.
		boolean treatDocCreationAsFontThemeCh = !Theme.areEqual(sourceTheme, destination.getDocument().getThemeData()) && !(sourceDoc instanceof GlossaryDocument) && !(destination.getDocument() instanceof GlossaryDocument);
		boolean isCopyingLinkedStyleResult = source.getType() == 2 && source.getLinkedStyleIndex() != 12287;
		int fontSourceIndex = getFontSourceIndex(destination, isCopyingLinkedStyleResult);
		PropertyCollection2 result = source.getExpandedRunPr(fontSourceIndex);
		if (treatDocCreationAsFontThemeCh)
			Theme.sanitizeOverrides(sourceTheme, result);

		// When the destination is an unlinked type 2 style and the source is not a linked type 2
		// style, removeDuplicates is skipped and every expanded value is kept.
		boolean copyingTableStyle = destination.getType() == 2 && destination.getLinkedStyleIndex() == 12287 && !isCopyingLinkedStyleResult;
		if (!copyingTableStyle)
			result.removeDuplicates(destination.getExpandedRunPr(fontSourceIndex | 128));

		// Run attributes 50, 40 and 30 keep the destination's own values.
		destination.getRunPr().copyAttributesTo(result, 50, 40, 30);
		destination.setRunPr(result);
	}
	
	private static int getFontSourceIndex(Style destination, boolean isCopyingLinkedStyleResult)
	{
		// Returns 0 only for an unlinked type 2 destination when the source is not a linked type 2
		// style; every other case gives 33.
		return destination.getType() == 2 && destination.getLinkedStyleIndex() == 12287 ? (isCopyingLinkedStyleResult ? 33 : 0) : 33;
	}

	private static void copyTableStyleProperties(TableStyle source, TableStyle destination)
	{
		// After run, paragraph and table, cell and row properties are expanded onto the
		// destination, values equal to its base table style's expanded ones are removed so only
		// differences stay.
		copyFontProperties(source, destination);
		copyParagraphProperties(source, destination);
		destination.setTableProps(source.getExpandedTableProps());
		destination.setCellProps(source.getExpandedCellProps());
		destination.setRowProps(source.getExpandedRowProps());
		TableStyle origStyleStyle = CollectionUtil.safeCast(destination.getBaseStyle(), TableStyle.class);
		if (origStyleStyle != null)
		{
			destination.getTableProps().removeDuplicates(origStyleStyle.getExpandedTableProps());
			destination.getCellProps().removeDuplicates(origStyleStyle.getExpandedCellProps());
			destination.getRowProps().removeDuplicates(origStyleStyle.getExpandedRowProps());
		}
	}
	
	/**
	 * Creates a copy of this collection and binds it to the specified document.
	 */
	final StyleCollection cloneForDocument(DocumentBase document)
	{
		// memberwiseClone copies fields shallowly, so each container is replaced before use;
		// styles are deep-cloned and registered in stylesByIndex order.
		StyleCollection newStyles = (StyleCollection)this.memberwiseClone();
		newStyles.document = document;
		newStyles.characterAttributes = (PropertyCollection2) this.characterAttributes.deepClone();
		newStyles.paragraphAttributes = (FrameProperties)
				this.paragraphAttributes.deepClone();
		newStyles.stylesByIndex = new SparseArray<Style>();
		newStyles.stylesByName = new AttrMap<Style>();
		newStyles.stylesByIdentifier = new SparseArray<Style>();

		for (int i = 0; i < this.stylesByIndex.getCount(); i++)
			newStyles.registerStyle(this.stylesByIndex.getValueAt(i).deepClone());

		// Alias entries are those whose key differs from the style's name; each is repointed at
		// the clone found by that name.
		Iterator it =this.stylesByName.iterator();
		while(it.hasNext()) {
			Map.Entry en =(Map.Entry)it.next();
			String alias =(String) en.getKey();
			Style thisStyle = (Style) en.getValue();
			if (!MessageFormatter.areEqual(alias, thisStyle.getName()))
			{
				Style mappedStyle = newStyles.getByName(thisStyle.getName(), false);
				newStyles.stylesByName.add(alias, mappedStyle);
			}
		}

		// Caches are cleared so the clone never shares them with this collection.
		newStyles.extensions = this.extensions.copy();
		newStyles.displayNames = null;
		newStyles.defaultFont = null;
		newStyles.defaultParagraphFormat = null;
		return newStyles;
	}

	final String getDisplayName(Style style, boolean appendAliases)
	{
		if (this.displayNames == null)
			this.buildDisplayNameCache();

		String alias;
		// A style with no aliases gets an empty alias string; with appendAliases the style name is
		// joined in front of it.
		if (!StringUtil.isNotEmpty(alias = CollectionUtil.getValue(this.displayNames, style)))
			alias = "";

		if (appendAliases)
			return StringUtil.join(style.getName(), alias);
		else
			return alias;
	}

	private void buildDisplayNameCache()
	{
		// Only alias entries add text, joined in stylesByName order, so a style without aliases
		// gets no map entry.
		this.displayNames = new HashMap<Style, String>(this.stylesByName.getCount());

		for (int i = 0; i < this.stylesByName.getCount(); i++)
		{
			Style style = this.stylesByName.getValueAt(i);
			String alias = this.stylesByName.getKeyAt(i);

			if (!MessageFormatter.areEqual(style.getName(), alias))
			{
				String displayName = CollectionUtil.getValue(this.displayNames, style);
				this.displayNames.put(style, StringUtil.join(displayName, alias));
			}
		}
	}
	/**
	 * 获取指定的Style ，如果Style 不存在，则从内置样式中查找并导入
	 */
	final Style getByIdentifier(int styleIdentifier, boolean attemptToFetch)
	{
		// Identifier 4094 cannot be looked up and throws.
		if (styleIdentifier == 4094)
			throw new IllegalArgumentException("Cannot return user defined styles by style identifier.");

		Style result;
		Style matchingBuiltIn;
		// On a miss with fetching enabled, the built-in style is imported and the imported copy
		// returned.
		if ((result = this.stylesByIdentifier.get(styleIdentifier)) == null && attemptToFetch
				&& (matchingBuiltIn = this.findBuiltInByIdentifier(styleIdentifier)) != null)
			result = this.importStyle(matchingBuiltIn);

		return result;
	}
	final Style getByName(String name, boolean attemptToFetch)
	{
		// A null name throws. A miss searches the matching built-in set, then the 2013, 2007 and
		// 2003 sets in that order.
		CollectionUtil.checkNotNull((Object)name, "name");
		Style result;
		if ((result = CollectionUtil.getValue(this.stylesByName, name)) == null && attemptToFetch)
		{
			Style matchingBuiltIn;
			if ((matchingBuiltIn = this.getMatchingBuiltInStyles().getByName(name, false)) == null)
			{
				if ((matchingBuiltIn = getStyles2013().getByName(name, false)) == null)
					matchingBuiltIn = getStyles2007().getByName(name, false);

				if (matchingBuiltIn == null)
					matchingBuiltIn = getStyles2003().getByName(name, false);
			}

			// Only a built-in match is imported; a custom style in a resource document never is.
			if (matchingBuiltIn != null && matchingBuiltIn.getBuiltIn())
			{
				result = this.importStyle(matchingBuiltIn);
			}
		}

		return result;
	}

	/**
	 * 指定的样式索引 查找 Style
	 */
	final Style getByIndex(int index, boolean attemptToFetch)
	{
		Style result;
		Style matchingBuiltIn;
		// Unlike name and identifier lookups, an index miss searches only the matching built-in
		// set.
		if ((result = this.stylesByIndex.get(index)) == null && attemptToFetch
				&& (matchingBuiltIn = this.getMatchingBuiltInStyles().getByIndex(index, false)) != null)
			result = this.importStyle(matchingBuiltIn);

		return result;
	}

	private Style findBuiltInByIdentifier(int styleIdentifier)
	{
		Style matchingBuiltIn;
		if ((matchingBuiltIn = this.getMatchingBuiltInStyles().getByIdentifier(styleIdentifier, false)) == null)
		{
			if ((matchingBuiltIn = getStyles2013().getByIdentifier(styleIdentifier, false)) == null)
				matchingBuiltIn = getStyles2007().getByIdentifier(styleIdentifier, false);

			if (matchingBuiltIn == null)
				matchingBuiltIn = getStyles2003().getByIdentifier(styleIdentifier, false);
		}

		return matchingBuiltIn;
	}

	private int getLoadFormat()
	{
		// Node type 31 is treated as load format 20; any other owner is cast to Document.
		return this.document.getNodeType() == 31 ? 20 : ((Document)this.document).getOriginalLoadFormat();
	}

	final boolean containsIdentifier(int styleIdentifier)
	{
		return this.stylesByIdentifier.containsKey(styleIdentifier);
	}

	final Style getByIstd(int styleIndex, int styleIndexNormal)
	{
		Style s;
		// Only indexes up to 14 may be fetched from built-in styles. Example: styleIndex 20
		// missing and styleIndexNormal 0 gives getByIndex(0, true); if both miss, this throws.
		if ((s = this.getByIndex(styleIndex, styleIndex <= 14)) != null)
			return s;
		else if ((s = this.getByIndex(styleIndexNormal, styleIndexNormal <= 14)) != null)
			return s;
		else
		{
			throw new IllegalStateException("Cannot find a style with this istd.");
		}
	}

	final Style getByNameOrThrow(String name)
	{
		Style s;
		// get(name) fetches, so this throws only when no built-in set has the name either.
		if ((s = this.get(name)) == null)
		{
			throw new IllegalStateException(MessageFormatter.format("Cannot find style \'{0}\'.", name));
		}
		return s;
	}

	final Style getByIdentifierOrThrow(int identifier)
	{
		Style style;
		if ((style = this.getByStyleIdentifier(identifier)) == null)
		{
			throw new IllegalStateException("Cannot find a style with this style identifier.");
		}
		return style;
	}
	/**
	 * 导入style
	 * 使用 StyleDiffer 记录从 source 到当前集合的样式索引映射
	 */
	final Style importStyle(Style srcStyle)
	{
		// A new StyleDiffer at compare level 0 per call means mappings are not shared between
		// separate importStyle calls.
		StyleDiffer differ = new StyleDiffer(srcStyle.getDocument(), this.getDocument(), 0);
		return importStyleWith(differ, srcStyle);
	}

	final Style importStyleWith(StyleDiffer differ, Style srcStyle)
	{
		try
		{
			if (srcStyle == null)
				throw new NullPointerException("srcStyle");

			// A style already owned by this collection is returned unchanged.
			if (srcStyle.getStyles() == this)
			{
				return srcStyle;
			}
			else
			{
				// Import the base style first when it is not mapped yet.
				if (srcStyle.getBaseStyleIndex() != 12287)
				{
					int nBaseIndex = this.resolveBaseIndex(srcStyle, differ);
					if (nBaseIndex == 12287)
					{
						Style baseStyle = srcStyle.getBaseStyle();
						this.importStyleWith(differ, baseStyle);
					}

				}

				// A source style the differ already mapped returns its earlier import, so shared
				// bases and links are imported once.
				if (differ.containsStyle(srcStyle))
				{
					Style availableStyle = this.getByIndex(differ.getStyleIndexes().get(srcStyle.getStyleId()), false);
					return availableStyle;
				}
				else
				{
					Style outputStyle;
					// Levels 0 and 2 go through importExistingStyle, level 1 always creates a new
					// style, and any other level throws.
					switch (differ.getCompareLevel())
					{
					case 0:
					case 2:
						outputStyle = this.importExistingStyle(differ, srcStyle);
						break;
					case 1:
						outputStyle = this.importNewStyle(differ, srcStyle);
						break;
					default:
						throw new IllegalStateException("Unknown import format action.");
					}

					return outputStyle;
				}
			}
		}
		catch (Exception e1)
		{
			// Every exception, including runtime ones, is rethrown wrapped in a RuntimeException.
			throw  new RuntimeException(e1);
		}
	}

	/**
	 * Built-in styles match by identifier first, then by name; types are not compared, unlike
	 * findMatchingStyle.
	 */
	final Style findExisting(Style style)
	{
		Style match;
		if (style.getBuiltIn() && (match = this.getByIdentifier(style.getStyleIdentifier(), false)) != null)
			return match;
		else
		{
			return this.getByName(style.getName(), false);
		}
	}

	private Style findMatchingStyle(Style style)
	{
		Style match;
		// A type mismatch on identifier falls through to the name and alias scan.
		if (style.getBuiltIn() && (match = this.getByIdentifier(style.getStyleIdentifier(), false)) != null && match.getType() == style.getType())
			return match;
		else
		{
			return this.findByNameOrAlias(style);
		}
	}

	private Style importNewStyle(StyleDiffer differ, Style srcStyle)
	{
		// A special style that already exists by identifier is reused rather than copied.
		if (StyleHelper.isSpecialStyle(srcStyle))
		{
			Style result;
			if ((result = this.getByIdentifier(srcStyle.getStyleIdentifier(), false)) != null)
				return result;
		}

		Style newStyle = srcStyle.deepClone();

		if (differ.hasPendingChanges())
			Theme.sanitizeOverrides(differ.getSourceDocument().getThemeData(), newStyle.getRunPr());

		if (differ.isThemesDiffer())
			PropertyUpdater.applyTheme(newStyle, differ.getTargetDocument().getThemeData());

		// With no existing match, the source index is kept when it is 14 or less. With a match,
		// the copy gets a unique name, a fresh index and identifier 4094: "Quote" at index 30
		// becomes "Quote_0" at the next free index.
		if (this.findExisting(srcStyle) == null)
		{
			if (srcStyle.getStyleId() > 14)
			{
				newStyle.setStyleId(this.getNextStyleIndex());
			}
		}
		else
		{
			newStyle.setNameInternal(this.getUniqueName(srcStyle.getName()));
			newStyle.setStyleId(this.getNextStyleIndex());
			newStyle.setStyleIdentifier(4094);
		}

		Style result = this.finishImport(srcStyle, differ, newStyle);

		// For sources outside the built-in documents, the base is rebound to an existing target
		// style and properties are copied against it.
		if (!differ.getSourceStyles().isBuiltInDocument())
			this.updateBaseStyle(srcStyle, result);

		return result;
	}

	private Style importExistingStyle(StyleDiffer differ, Style srcStyle)
	{
		Style existing;
		// At level 0 an existing match is returned as is and the source formatting is discarded.
		if ((existing = this.findExisting(srcStyle)) == null)
			return this.importNewStyle(differ, srcStyle);
		else
		{
			if (differ.getCompareLevel() == 0)
				return existing;
			else
			{
				// Otherwise a new copy is imported; unless source numbering is kept, an equal
				// existing style replaces it, the copy is removed, and the differ is remapped to
				// that style, including the linked index.
				Style result = this.importNewStyle(differ, srcStyle);
				if (differ.getFormatOptions().getKeepSourceNumbering())
					return result;
				else
				{
					Style duplicate;
					if ((duplicate = this.findEqualStyle(result)) == null)
						return result;
					else
					{
						result.remove();
						differ.getStyleIndexes().set(srcStyle.getStyleId(), duplicate.getStyleId());
						if (srcStyle.getLinkedStyleIndex() != 12287)
							differ.getStyleIndexes().set(srcStyle.getLinkedStyleIndex(), duplicate.getLinkedStyleIndex());

						return duplicate;
					}
				}
			}
		}
	}

	private Style finishImport(Style sourceStyle, StyleDiffer differ, Style result)
	{
		// Registering and recording the mapping before the following and linked recursion means a
		// chain that leads back here finds this source already mapped.
		this.registerStyle(result);
		differ.getStyleIndexes().set(sourceStyle.getStyleId(), result.getStyleId());

		if (sourceStyle.getBaseStyleIndex() != 12287)
		{
			// The base was imported earlier in importStyleWith, so resolveBaseIndex should find
			// its mapping.
			int baseIndex = this.resolveBaseIndex(sourceStyle, differ);
			MessageFormatter.format("The base style for \'{0}\' must be already imported.", result.getName());
			result.setBaseStyleIndex(baseIndex);
		}

		if (sourceStyle.getType() == 4 || sourceStyle.getType() == 1)
			importListReference(differ, sourceStyle, result);

		if (sourceStyle.getFollowingStyleIndex() != 12287)
			result.setFollowingStyleIndex(importStyleWith(differ, sourceStyle.getFollowingStyle()).getStyleId());

		int index;
		if (sourceStyle.getLinkedStyleIndex() != 12287)
		{
			Style linkedStyle = null;
			// An unmapped linked style is imported now; if its own link then points somewhere
			// other than this result, that linked style is returned instead of result.
			if (ChangeSet.isUnset(index = differ.getStyleIndexes().get(sourceStyle.getLinkedStyleIndex())))
			{
				linkedStyle = importStyleWith(differ, sourceStyle.getLinkedStyle());
				if ((linkedStyle = linkedStyle.getLinkedStyle()) != null && !CollectionUtil.referenceEquals(linkedStyle, result))
					return linkedStyle;
			}
			else
			{
				// A mapped linked style is linked in both directions.
				result.setLinkedStyleIndex(index);
				result.getLinkedStyle().setLinkedStyleIndex(result.getStyleId());
			}
		}

		return result;
	}

	private static void importListReference(StyleDiffer differ, Style style, Style destination)
	{
		if (style.getType() != 1)
			style.getType();

		// A list id of 0 means no list reference to import.
		if (style.getParaPr().getListId() == 0)
			return;

		int oldListId = style.getParaPr().getListId();
		int newListId = differ.getTargetLists().mapListId(differ, oldListId);
		destination.getParaPr().setListId(newListId);
		// A type 4 destination's list definition is pointed back at the destination's new style
		// id.
		if (destination.getType() == 4)
			destination.getList().getDefinition().setStyleId(destination.getStyleId());
	}

	final void ensureMinimum()
	{
		// Each call renames a same-named style with another identifier out of the way and fetches
		// the proper one.
		this.ensureStandardStyle(0, "Normal");
		this.ensureStandardStyle(65, "Default Paragraph Font");
	}

	final void finalizeStyles()
	{
		// Copies to a list first so the two passes walk the same set; every style begins
		// finalizing before any ends.
		ArrayList<Style> list = new ArrayList<Style>();
		Iterator it =  this.iterator();
		while(it.hasNext()) {
			Style style =(Style)it.next();
			CollectionUtil.add(list, style);
		}

		for (Style style : list)
		{
			style.beginFinalize();
		}

		for (Style styletmp : list)
		{
			Style s = styletmp;
			s.endFinalize();
		}
	}

	final void removeLegacyStyleProperties()
	{
		Iterator it = this.iterator();
		while( it.hasNext() ) {
			Style st= (Style) it.next();
			PropertyCollection2 destinationProperties = st.getRunPr();
			destinationProperties.remove(380);
			destinationProperties.remove(340);
			destinationProperties.remove(390);
		}
	}

	final void mergeStylesFrom(Document document)
	{
		// Only styles here that have a match in the other document are changed; others keep their
		// formatting.
		StyleDiffer differ = new StyleDiffer(document, this.getDocument(), 0);
		boolean fontThemeChanged = !Theme.areEqual(this.document.getThemeData(), document.getThemeData());
		//Style Iterator
		Iterator it = this.getDocument().getStyles().iterator();
		while(it.hasNext()) {
			Style style = (Style) it.next();
			Style s = style;
			StyleCollection styles2 = document.getStyles();
			Style existingStyle = styles2.findExisting(s);
			if (existingStyle != null)
			{
				// Identifier 0 is rebuilt from the other document's default attributes with its
				// style properties copied over them.
				if (s.getStyleIdentifier() == 0)
				{
					s.setRunPr((PropertyCollection2)styles2.characterAttributes.deepClone());
					s.setParaPr((FrameProperties)styles2.paragraphAttributes.deepClone());
					existingStyle.getRunPr().copyTo(s.getRunPr());
					existingStyle.getParaPr().copyTo(s.getParaPr());
				}
				else
				{
					s.setRunPr((PropertyCollection2)existingStyle.getRunPr().deepClone());
					s.setParaPr((FrameProperties)existingStyle.getParaPr().deepClone());
					// List ids are remapped into this document's lists; for table styles, row
					// properties and conditional styles are replaced wholesale.
					if (s.getParaPr().getListId() != 0)
						s.getParaPr().setListId(differ.getTargetLists().mapListId(differ, existingStyle.getParaPr().getListId()));

					TableStyle tableStyle = CollectionUtil.safeCast(s, TableStyle.class);
					TableStyle tableExStyle = CollectionUtil.safeCast(existingStyle, TableStyle.class);
					if (tableStyle != null && tableExStyle != null)
					{
						tableStyle.setRowProps((PropertyCollection)tableExStyle.getRowProps().deepClone());
						tableStyle.clearConditionalStyles();
						for (ConditionalStyle conditionalStyle : tableExStyle.getConditionalStyles().getItems()) {
							ConditionalStyle condStyle =  conditionalStyle ;
							tableStyle.addConditionalStyle(condStyle.deepCopy());
						}
					}
				}

				// When the themes differ, theme overrides from the other document are sanitized.
				if (fontThemeChanged)
					Theme.sanitizeOverrides(document.getThemeData(), s.getRunPr());
			}
		}
	}

	final int importBaseStyleIndex(Style baseStyle, StyleDiffer differ)
	{
		int baseIndex;
		// Source styles already mapped return their target index directly.
		if (!ChangeSet.isUnset(baseIndex = differ.getStyleIndexes().get(baseStyle.getStyleId())))
		{
			return baseIndex;
		}
		else
		{
			Style result;
			// copyStyleInto maps the source before returning, so the base, linked and following
			// recursion below stops on cycles; null means the copy was refused and gives 12287.
			if ((result = this.copyStyleInto(baseStyle, differ)) == null)
			{
				return 12287;
			}
			else
			{
				if (baseStyle.getBaseStyleIndex() != 12287)
					result.setBaseStyleIndex(this.importBaseStyleIndex(baseStyle.getBaseStyle(), differ));

				if (baseStyle.getLinkedStyleIndex() != 12287)
					result.setLinkedStyleIndex(this.importBaseStyleIndex(baseStyle.getLinkedStyle(), differ));

				if (baseStyle.getFollowingStyleIndex() != 12287)
					result.setFollowingStyleIndex(this.importBaseStyleIndex(baseStyle.getFollowingStyle(), differ));

				int oldListIndex;
				if ((baseStyle.getType() == 4 || baseStyle.getType() == 1)
						&& (oldListIndex = baseStyle.getParaPr().getListId()) != 0)
					result.getParaPr().set(1120, this.getDocument().getLists().importList(oldListIndex, differ));

				return result.getStyleId();
			}
		}
	}

	private void ensureStandardStyle(int sti, String name)
	{
		Style existing;
		// A same-named style with a different identifier is renamed to free the name for the
		// standard style.
		if ((existing = this.getByName(name, false)) != null && existing.getStyleIdentifier() != sti)
			existing.rename(this.getUniqueName(name), true);

		Style builtIn;
		// If the style at the mapped index has another identifier, it is moved to the next free
		// index and the proper one fetched by identifier.
		if ((builtIn = this.getByIndex(StyleHelper.mapStyleIdentifier(sti), true)).getStyleIdentifier() != sti)
		{
			int newId = this.getNextStyleIndex();
			builtIn.changeStyleId(newId, true);
			this.getByIdentifier(sti, true);
		}
	}

	// Removes the attribute when it is set to 0.
	private static void clearHeadingProperties(PropertyCollection2 properties, int id)
	{
		int spPr;
		// Only a value of exactly 0 is removed; other values stay.
		if (properties.containsIdentifier(id) && (spPr = ((Integer)properties.get(id)).intValue()) == 0)
		{
			properties.remove(id);
		}
	}

	private Style findEqualStyle(Style resultStyle)
	{
		Iterator it = this.iterator();
		while(it.hasNext()) {
			Style style = (Style) it.next();
			Style st =  style;
			// Skips the style itself by reference and compares the rest with Style.equals; the
			// first equal style in iteration order wins.
			if (!CollectionUtil.referenceEquals(st, resultStyle) && resultStyle.equals(st))
			{
				return st;
			}
		}

		return null;
	}

	private void updateBaseStyle(Style sourceStyle, Style outputStyle)
	{
		// Special styles keep their base and properties.
		if (StyleHelper.isSpecialStyle(outputStyle))
			return;

		Style baseStyle;
		if ((baseStyle = sourceStyle.getBaseStyle()) != null)
		{
			Style existingBaseStyle = this.findExisting(baseStyle);
			// A base with no existing counterpart here falls back to the default base for the
			// output style's type.
			outputStyle.setBaseStyleIndex(existingBaseStyle != null ? existingBaseStyle.getStyleId() : getDefaultBaseStyleIndex(outputStyle.getType()));
		}

		copyStyleProperties(sourceStyle, outputStyle);
	}

	private int resolveBaseIndex(Style srcStyle, StyleDiffer differ)
	{
		int baseIndex = srcStyle.getBaseStyleIndex();
		Style baseStyle = srcStyle.getBaseStyle();
		// Integer.MIN_VALUE from the differ means no mapping yet, so the base is sought here: by
		// identifier for special styles, else by findExisting, and at level 2 by equality.
		if ((baseIndex = differ.getStyleIndexes().get(baseStyle.getStyleId())) == Integer.MIN_VALUE)
		{
			Style maybeBaseStyle;
			if (StyleHelper.isSpecialStyle(baseStyle))
			{
				maybeBaseStyle = this.getByIdentifier(baseStyle.getStyleIdentifier(), false);
			}
			else if ((maybeBaseStyle = this.findExisting(baseStyle)) == null && differ.getCompareLevel() == 2)
			{
				maybeBaseStyle = this.findEqualStyle(baseStyle);
			}

			if (maybeBaseStyle != null)
				baseIndex = maybeBaseStyle.getStyleId();
		}

		// Any index still unset becomes 12287.
		if (ChangeSet.isUnset(baseIndex))
			baseIndex = 12287;

		return baseIndex;
	}

	private void importAll(StyleCollection sourceStyles, StyleDiffer differ)
	{
		// Each source style is copied with its base, linked and following styles, relying on the
		// shared differ to skip ones already mapped.
		Iterator it =sourceStyles.iterator();
		while(it.hasNext()) {
			Style ss =(Style) it.next();
			Style sourceStyle =ss;
			this.importBaseStyleIndex(sourceStyle, differ);
		}
	}

	private Style copyStyleInto(Style sourceStyle, StyleDiffer differ)
	{
		Style destinationStyle;
		// While the existing match has a different type, the source's matching style gives the
		// destination its names so the lookup can move on; without one, a warning is issued and
		// the source is mapped to 12287.
		for (destinationStyle = this.findExisting(sourceStyle); destinationStyle != null && destinationStyle.getType() != sourceStyle.getType(); destinationStyle = this.findExisting(sourceStyle))
		{
			Style sourceAltStyle;
			if ((sourceAltStyle = sourceStyle.getStyles().findMatchingStyle(destinationStyle)) == null)
			{
				NodeUtils.warn(this.getDocument().getWarningCallback(), 0, "Cannot copy style {0} because it matches a style of a different type.", sourceStyle.getName());
				differ.getStyleIndexes().set(sourceStyle.getStyleId(), 12287);
				return null;
			}

			registerAliases(destinationStyle, sourceAltStyle);
		}

		if (destinationStyle != null)
			copyStyleData(sourceStyle, destinationStyle);
		else
		{
			destinationStyle = sourceStyle.deepClone();
			// The clone keeps its source index unless that index is taken here.
			if (this.stylesByIndex.containsIdentifier(destinationStyle.getStyleId()))
				destinationStyle.setStyleId(this.getNextStyleIndex());

			this.registerStyle(destinationStyle);
		}

		differ.getStyleIndexes().set(sourceStyle.getStyleId(), destinationStyle.getStyleId());
		return destinationStyle;
	}

	private static void copyStyleData(Style sourceStyle, Style destinationStyle)
	{
		sourceStyle.getType();
		destinationStyle.getType();
		// Formatting is cleared and names moved before properties are copied; type 2 stops after
		// run properties and type 3 also copies table formatting.
		destinationStyle.clearFormatting();
		registerAliases(sourceStyle, destinationStyle);
		destinationStyle.copyPropertiesFrom(sourceStyle);
		destinationStyle.setRunPr((PropertyCollection2)sourceStyle.getRunPr().deepClone());
		if (destinationStyle.getType() == 2)
			return;
		destinationStyle.setParaPr((FrameProperties)sourceStyle.getParaPr().deepClone());
		if (destinationStyle.getType() == 3)
			TableStyle.copyTableFormatting((TableStyle)sourceStyle, (TableStyle)destinationStyle);
	}

	private static void registerAliases(Style sourceStyle, Style destinationStyle)
	{
		// The destination loses its names and takes the source's name and aliases, overwriting any
		// other holder of those keys.
		StyleCollection destinationStyleCollection = destinationStyle.getStyles();
		destinationStyleCollection.removeFromNameIndex(destinationStyle);
		destinationStyleCollection.stylesByName.set(sourceStyle.getName(), destinationStyle);
		String[] aliases;
		int length = (aliases =sourceStyle.getAliases()).length;

		for (int index = 0; index < length; ++index)
		{
			String alias = aliases[index];
			destinationStyleCollection.stylesByName.set(alias, destinationStyle);
		}

		// The display-name entry is updated only when the destination collection already has a
		// cache; otherwise it is built later from stylesByName.
		if (destinationStyleCollection.displayNames != null)
		{
			if (sourceStyle.getStyles().displayNames == null)
				sourceStyle.getStyles().buildDisplayNameCache();
			if (sourceStyle.getStyles().displayNames.containsKey(sourceStyle))
			{
				destinationStyleCollection.displayNames.put(destinationStyle, sourceStyle.getStyles().displayNames.get(sourceStyle));
			}
			else
			{
				CollectionUtil.remove(destinationStyleCollection.displayNames, destinationStyle);
			}
		}
	}

	private Style findByNameOrAlias(Style style)
	{
		// Linear scan over names and aliases; the first entry, in stylesByName order, whose style
		// has the same type is returned.
		for (int i = 0; i < this.stylesByName.getCount(); i++)
		{
			String styleName = this.stylesByName.getKeyAt(i);
			if (MessageFormatter.areEqual(styleName, style.getName()) || ArrayUtil.contains(style.getAliases(), styleName))
			{
				Style result = this.stylesByName.getValueAt(i);
				if (result.getType() == style.getType())
					return result;
			}
		}

		return null;
	}

	private void clearHeadingProperties()
	{
		Style heading2;
		// Attributes 190 and 350 are cleared when 0 on the style with identifier 153 and on its
		// linked style.
		if ((heading2 = this.getByIdentifier(153, false)) == null)
			return;

		clearHeadingProperties(heading2.getRunPr(), 190);
		clearHeadingProperties(heading2.getRunPr(), 350);
		Style linkedHeading2;
		if ((linkedHeading2 = this.getByIndex(heading2.getLinkedStyleIndex(), false)) == null)
			return;

		clearHeadingProperties(linkedHeading2.getRunPr(), 190);
		clearHeadingProperties(linkedHeading2.getRunPr(), 350);
	}
	
	private DocumentBase document;
	/**
	 * Default run attributes; Font and identifier 0 merging read them.
	 */
	private PropertyCollection2 characterAttributes = new PropertyCollection2();
	private FrameProperties paragraphAttributes = new FrameProperties();
	/**
	 * One entry per registered style, keyed by style index.
	 */
	private SparseArray<Style> stylesByIndex = new SparseArray<Style>();
	/**
	 * One entry per name and per alias; alias keys map to the same style as its name.
	 */
	private AttrMap<Style> stylesByName = new AttrMap<Style>();
	/**
	 * Filled by registerStyle for built-in styles only and updated through
	 * updateBuiltInIdentifier.
	 */
	private SparseArray<Style> stylesByIdentifier = new SparseArray<Style>();
	private DocumentProperties extensions = new DocumentProperties();

	/**
	 * Loaded on first use and shared by every collection; isBuiltInDocument compares owners
	 * against these by reference.
	 */
	private static Document builtInStyles2003;
	private static Object builtInLock2003 = new Object();
	private static Document builtInStyles2007;
	private static Object builtInLock2007 = new Object();
	private static Document builtInStyles2013;
	private static Object builtInLock2013 = new Object();
	private Font defaultFont;
	private ParagraphFormat defaultParagraphFormat;
	
	/**
	 * Null means stale; registration, removal, renaming and alias changes null it so the next
	 * getDisplayName rebuilds it.
	 */
	private HashMap<Style, String> displayNames;

	/**
	 * The class implements Cloneable, so Object.clone returns a shallow field copy;
	 * cloneForDocument replaces the shared containers afterwards.
	 */
	protected Object memberwiseClone() 
	{
		try {
			return clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
