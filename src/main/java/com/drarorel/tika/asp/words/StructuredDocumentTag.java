/*
 * Represents a structured document tag (content control) node in the document tree. It is a
 * composite node whose type-specific settings live in a replaceable StructuredTagBase properties
 * object, while character formatting for its content and for its end mark lives in two
 * RunAttrCollection instances. Construction chooses the properties by type and level, loads the
 * document's default building block as the placeholder, fills in placeholder content and allocates
 * an id from the layout cache. Most typed accessors call checkProperties, compare getSdtType, then
 * cast properties to the matching settings class, throwing IllegalStateException for any other
 * type. NodeUtils helpers keep placeholder, checkbox glyph and XML mapping state in step with the
 * child content.
 */
package com.drarorel.tika.asp.words;

import java.awt.Color;
import java.util.Date;
import java.util.Iterator;

/**
 * Level is stored in its own field, but the type is read through properties.getType(), so
 * replacing properties changes getSdtType without touching level.
 */
public class StructuredDocumentTag extends CompositeNode<Node> implements RevisionTrackable, IFormattingSource, LevelProvider {

	/**
	 * Constructs a Structured document tag node.
	 * 
	 * @param docA
	 *            Document for the SDT.
	 * @param type
	 *            Specifies what type of SDT will be constructed.
	 * @param level
	 *            Specifies what markup level of SDT will be constructed.
	 */
	public StructuredDocumentTag(DocumentBase docA, int type, int level) throws Exception {
		// The package constructor runs first, so properties starts as SdtTypeZeroTag and the
		// attribute collections and XML mapping exist; the type-specific properties must then
		// replace it before loadDefaultPlaceholder, because that lookup uses getSdtType, which
		// reads properties.
		this(docA, level);
		// Construct the correct properties given the new type of sd tag.
		StructuredTagBase props = createProperties(type, level);
		properties = props;
		loadDefaultPlaceholder();
		// Runs only after properties, placeholderBlock and placeholderName are in their final
		// state for the new node.
		NodeUtils.addPlaceholderContent(this, false);
		// The id is allocated last, seeded with a random hash; the package constructor leaves
		// sdtId at -1, the value ensureId and deepCloneWith treat as unassigned.
		sdtId = docA.getLayoutCache().allocateId(UniqueIdAllocator.randomHash());
	}

	/**
	 * Constructs a Structured document tag node.
	 * 
	 * @param docA
	 *            Document for the SDT.
	 * @param level
	 *            Specifies what markup level of SDT will be constructed.
	 */
	StructuredDocumentTag(DocumentBase docA, int level) {
		super(docA);
		this.level = level;
		properties = new SdtTypeZeroTag();
		runAttrs = new RunAttrCollection();
		endCharacterAttrs = new RunAttrCollection();
		// The mapping is created bound to this node; deepCloneWith gives the clone its own copy
		// through copyFor.
		xmlMapping = new XmlMapping(this);
	}

	@Override
	final Node deepCloneWith(boolean isDeepCopy, NodePairListener nodeCopyOptions) {

		// The base clone copies the node, and each part the clone must own separately (properties,
		// both attribute collections and the XML mapping) is then copied explicitly, while
		// placeholderBlock is shared by reference.
		StructuredDocumentTag dst = (StructuredDocumentTag) super.deepCloneWith(isDeepCopy, nodeCopyOptions);
		dst.properties = properties.copy();
		dst.runAttrs = (RunAttrCollection) runAttrs.deepClone();
		dst.endCharacterAttrs = (RunAttrCollection) endCharacterAttrs.deepClone();
		if (this.placeholderBlock != null)
			dst.placeholderBlock = placeholderBlock;
		// An unassigned id of -1 stays -1 in the clone; any other id is handed to the clone
		// document's layout cache, which returns the id the clone stores.
		if (sdtId != -1)
			dst.sdtId = dst.getDocument().getLayoutCache().allocateId(this.sdtId);

		dst.xmlMapping = this.xmlMapping.copyFor(dst);
		// The lazily built Font wrappers are dropped so that the clone creates its own on first
		// access instead of reusing wrappers bound to the source node or its endCharacterAttrs.
		dst.contentsFont = null;
		dst.endCharacterFont = null;
		return dst;
	}

	/**
	 * 删除当前sdt，但不删除其子节点。
	 * 
	 * <p>
	 * 操作中会移除sdt节点，以及其关联的XML映射，但其子节点将被保留。
	 * </p>
	 */
	public void removeSelfOnly() throws Exception {
		// Passing true also deletes the XML mapping before coreRemoveSelfOnly unwraps the node.
		removeWithMapping(true);
	}

	/**
	 * With removeMapping false, only the node is unwrapped and the mapping object is left
	 * untouched.
	 */
	final void removeWithMapping(boolean removeMapping) throws Exception {
		if (removeMapping) {
			XmlMapping xmlMapping = getXmlMapping();
			xmlMapping.delete();
		}
		coreRemoveSelfOnly();
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception {
		return acceptCore(visitor);
	}

	public void clear() throws Exception {
		SdtUtil.clearContent(this);
	}

	@Override
	final int visitStart(DocumentVisitor visitor) throws Exception {
		return visitor.visitStructuredDocumentTagStart(this);
	}

	@Override
	final int visitEnd(DocumentVisitor visitor) throws Exception {
		return visitor.visitStructuredDocumentTagEnd(this);
	}

	@Override
	final boolean isValidChild(Node child) {
		// changeMarkupLevel relies on this same NodeUtils.canContain check, run against a
		// temporary SDT of the target level.
		return NodeUtils.canContain(this, child);
	}

	final void ensureId() {
		// Allocates only while sdtId is still -1, so repeated calls keep the first id.
		if (sdtId == -1)
			sdtId = getDocument().getLayoutCache().allocateId(UniqueIdAllocator.randomHash());
	}

	final void setId(int value) {
		// Unlike assignId, the requested value goes through the layout cache and the id it returns
		// is stored; assignId stores the value unchanged.
		sdtId = getDocument().getLayoutCache().allocateId(value);
	}

	final void assignId(int id) {
		sdtId = id;
	}

	/**
	 * Updates the glossary entry for this StructuredDocumentTag
	 */
	final void updateGlossaryEntry(boolean force) throws Exception {
		// The lookup runs when forced or when no block is cached yet, and only with a non-empty
		// placeholder name; the registration below happens on every call, even when no lookup
		// runs.
		if ((force || placeholderBlock == null) && com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(getPlaceholderName())) {
			this.placeholderBlock = getDocument().getLayoutContext().findBuildingBlock(this, true);
		}

		getDocument().getLayoutContext().registerPlaceholder(this);
	}

	/**
	 * Sets an sdt placeholder name without changing its visible content.
	 */
	final void applyPlaceholderName(String value) {
		// Null or empty names are ignored and the previous name stays; no child content is changed
		// here.
		if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(value))
			this.placeholderName = value;
	}

	/**
	 * 判断SDT是否为容器类型。
	 */
	final boolean isContainerType() {

		// Types not listed here, such as BUILDING_BLOCK_GALLERY, DOC_PART_OBJ or
		// REPEATING_SECTION_ITEM, fall to the default and return false.
		switch (getSdtType()) {
		case SdtType.DROP_DOWN_LIST:
		case SdtType.COMBO_BOX:
		case SdtType.DATE:
		case SdtType.PICTURE:
		case SdtType.RICH_TEXT:
		case SdtType.PLAIN_TEXT:
		case SdtType.CHECKBOX:
		case SdtType.REPEATING_SECTION:
			return true;
		default:
			return false;
		}
	}

	final boolean isInsideBody() {

		// A node without a Document ancestor returns false; with one, the result is true unless
		// the owning document is a glossary document.
		CompositeNode parent = getAncestor(NodeType.DOCUMENT);

		if (parent == null)
			return false;

		if (getDocument().getNodeType() != NodeType.GLOSSARY_DOCUMENT)
			return true;

		return false;
	}

	final void changeMarkupLevel(int level) {
		// The temporary SDT is only a container of the target level for the canContain checks and
		// is not inserted anywhere.
		StructuredDocumentTag sdt = new StructuredDocumentTag(getDocument(), level);

		// Make sure the parent accepts an SDT of the new level.
		if (getParentNode() != null) {
			if (!getParentNode().isValidChild(sdt))
				throw new IllegalStateException("Cannot change markup level.");
		}

		// Each SDT collected here is checked and relabeled in turn, and this node comes last; if
		// applyLevel throws partway, the SDTs handled earlier already hold the new level.
		NodeCollection childTags = getChildNodes(NodeType.STRUCTURED_DOCUMENT_TAG, true);

		Iterator iterator = childTags.iterator();
		while (iterator.hasNext()) {
			applyLevel(level, sdt, (StructuredDocumentTag) iterator.next());
		}

		applyLevel(level, sdt, this);
	}

	/**
	 * Nested SDT children are skipped in the check because they get relabeled themselves; any
	 * other direct child that an SDT of the new level cannot contain raises IllegalStateException
	 * before level is assigned.
	 */
	private static void applyLevel(int level, StructuredDocumentTag sdt, StructuredDocumentTag childTag) {
		// Check that every non-SDT child can be contained in an SDT of the new level.
		Iterator iterator = childTag.getChildNodes().iterator();
		while (iterator.hasNext()) {
			Node node = (Node) iterator.next();
			if (node.getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG && !NodeUtils.canContain(sdt, node)) {
				throw new IllegalStateException("Cannot change markup level.");
			}
		}

		childTag.level = level;
	}

	final int getAppearance() {
		return appearance;
	}

	final void setAppearance(int value) {
		appearance = value;
	}

	/**
	 * Places placeholder content into the SDT if it has no content.
	 */
	final void updatePlaceholderDisplay() throws Exception {
		// A non-empty XML mapping means the content is bound, so no placeholder is inserted.
		if (!getXmlMapping().isEmpty())
			return;

		if (getLevel() != 1) {
			getLevel();
		}

		// Despite its name, the variable holds the first non-blank composite child; comparing it
		// with the last one below tests that there is exactly one.
		CompositeNode lastChild = getFirstNonBlankCompositeChild();

		if (lastChild != null) {
			// Only a single empty child of node type 8 takes the placeholder text.
			if (lastChild != getLastNonBlankCompositeChild() || lastChild.getFirstSignificantChild() != null
					|| lastChild.getNodeType() != NodeType.PARAGRAPH) {
				return;
			}
		} else if (hasFollowingContent()) {
			return;
		}

		// Both branches below run with the SDT already flagged as showing placeholder text.
		isShowingPlaceholderText(true);
		// Without a placeholder block, most types get placeholder text filled into the single
		// paragraph, or into the SDT itself when it has none. Picture and checkbox types skip this
		// and fall through to placeholder content.
		if ((getPlaceholder() == null) && (getSdtType() != SdtType.PICTURE) && (getSdtType() != SdtType.CHECKBOX)) {
			NodeUtils.fillWithPlaceholder((lastChild != null ? lastChild : this), runAttrs,
					(getLevel() == 2 && lastChild == null), endCharacterAttrs);
			return;
		}

		if (lastChild != null) {
			// The paragraph's content range is moved ahead of it and the paragraph removed, so
			// addPlaceholderContent, called with true, works on the SDT without that paragraph.
			moveRangeBefore(lastChild.getFirstChild(), null, lastChild);
			lastChild.remove();
		}
		NodeUtils.addPlaceholderContent(this, true);
	}

	/**
	 * Returns true if the parents of both nodes have node type 3.
	 */
	static boolean haveSameParentType(Node prevNode, Node nextNode) {
		// The result is true only when both parents are BODY nodes; both arguments need a parent,
		// since getParentNode() is dereferenced without a null check.
		if (prevNode.getParentNode().getNodeType() != NodeType.BODY)
			return false;
		if (nextNode.getParentNode().getNodeType() != NodeType.BODY)
			return false;
		return true;
	}

	/**
	 * Accepts 4 through 7 and 9 through 15, exactly the cases createProperties can construct; 8
	 * and values outside 4 to 15 are rejected.
	 */
	private static boolean isSupportedSdtType(int type) {
		switch (type) {
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Level 1 allows every supported type except 14 and 15, levels 2 and 4 allow all, and level 3
	 * allows only 11, 14 and 15. Any other level throws here with the level parameter message.
	 * Example: type 12 at level 3 returns false, so createProperties reports "Can not create such
	 * SdtType at this level."
	 */
	private static boolean isValidLevelForType(int type, int level) {
		boolean result;
		switch (level) {
		case 1:
			result = type != 14 && type != 15;
			break;
		case 2:
		case 4:
			result = true;
			break;
		case 3:
			result = type == 11 || type == 14 || type == 15;
			break;
		default: {
			throw new IllegalArgumentException("Specified argument was out of the range of valid "
					+ "values.\r\nParameter name: level");
		}
		}
		return result;
	}

	/**
	 * Load a corresponding placeholder for this SDT
	 */
	private void loadDefaultPlaceholder() throws Exception {
		// A null block leaves all three fields unchanged; level 3 SDTs receive the block and its
		// name but are not flagged as showing placeholder text.
		BuildingBlock block = getDocument().getLayoutContext().getDefaultBlock(getSdtType());
		if (block != null) {
			placeholderBlock = block;
			placeholderName = block.getName();
			if (this.level != 3) {
				showingPlaceholderText = true;
			}
		}
	}

	private void checkProperties() {
		// Guards the typed accessors against a null properties object, for example after
		// setProperties(null).
		if (this.properties == null) {
			throw new IllegalStateException("Please report exception.");
		}
	}

	/**
	 * Creates the property structure for content control
	 */
	private static StructuredTagBase createProperties(int type, int level) {
		// The type is checked before the level, so an unsupported type paired with a bad level
		// reports the type error.
		if (!isSupportedSdtType(type)) {
			throw new IllegalArgumentException("Creation of such SdtType is not allowed.");
		}

		if (!isValidLevelForType(type, level)) {
			throw new IllegalArgumentException("Can not create such SdtType at this level.");
		}

		switch (type) {
		case 4:
			return new DropDownListTag();
		case 5:
			return new ComboBoxTag();
		case 6:
			return new DateTag();
		case 7:
			return new DocPartListTag();
		case 9:
			return new SdtTypeNineTag();
		case 10:
			return new SdtTypeTenTag();
		case 11:
			// Types 11 and 12 share TextSdtSettings and differ only in the constructor flag.
			return new TextSdtSettings(true);
		case 12:
			return new TextSdtSettings(false);
		case 13:
			return new CheckBoxField();
		case 14:
			return new RepeatingSectionTag();
		case 15:
			return new RepeatingSectionItemSdt();
		default:
			throw new IllegalArgumentException("Specified argument was out of the range of valid "
					+ "values.\r\nParameter name: type");
		}
	}

	/**
	 * 获取要应用为段落标记格式化的有效字符样式。
	 * 
	 * @return Returns NULL if no effective character style is found.
	 */
	private static Style getCharacterStyle(Style style) {
		// A character style is returned as is. Otherwise its linked style is used only when that
		// one is a character style, so a paragraph style with no linked character style yields
		// null, which setStyle rejects.
		if (style.getType() == StyleType.CHARACTER)
			return style;
		Style linkedStyle = style.getStyles().getByIndex(style.getLinkedStyleIndex(), false);
		if (linkedStyle != null)
			if (linkedStyle.getType() == StyleType.CHARACTER)
				return linkedStyle;
		return null;
	}

	/**
	 * 获取SDT节点类型
	 * 
	 * @return {@link NodeType#STRUCTURED_DOCUMENT_TAG}.
	 */
	@Override
	public int getNodeType() {
		return NodeType.STRUCTURED_DOCUMENT_TAG;
	}

	/**
	 * -1 marks an id not yet allocated; ensureId and deepCloneWith test for it.
	 */
	private int sdtId = -1;

	/**
	 * 获取当前SDT关联的文档部件。
	 * 
	 * @see BuildingBlock
	 */
	public BuildingBlock getPlaceholder() {
		return placeholderBlock;
	}

	/**
	 * 获取当前SDT文档部件的名称。
	 */
	public String getPlaceholderName() {
		return placeholderName;
	}

	/**
	 * 指定当前文档部件的名称。
	 * 
	 * @param value
	 *            部件的名称。
	 */
	public void setPlaceholderName(String value) throws Exception {
		// Null fails this check, but an empty string passes it and is then not stored by
		// applyPlaceholderName.
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");
		applyPlaceholderName(value);
		// The name is stored before the lookup, so when no building block matches, the exception
		// leaves the new name set while placeholderBlock keeps its old value.
		BuildingBlock glossaryEntry = getDocument().getLayoutContext().findBuildingBlock(this, false);
		if (glossaryEntry != null) {
			placeholderBlock = glossaryEntry;
		} else {
			throw new IllegalStateException("BuildingBlock with such Name does not exist in the document glossary.");
		}

		// Existing content is kept only when placeholder text is not showing and a non-empty
		// mapping has a non-empty XPath; otherwise all children are replaced with placeholder
		// content.
		if (!isShowingPlaceholderText() && !getXmlMapping().isEmpty() && com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(getXmlMapping().getXPath())) {
			return;
		}

		this.removeAllChildren();
		NodeUtils.addPlaceholderContent(this, false);
	}

	private String placeholderName;

	/**
	 * 当前 StructuredDocumentTag 的级别。
	 */
	private int level;

	/**
	 * 获取 StructuredDocumentTag 的级别
	 * 
	 * @return 当前SDT的级别。
	 */
	public int getLevel() {
		return this.level;
	}

	/**
	 * 获取当前SDT的类型
	 * 
	 * @return 当前SDT的内容类型。
	 */
	public int getSdtType() {
		// This reads properties without checkProperties, so a null properties object surfaces here
		// as a NullPointerException.
		StructuredTagBase props = properties;
		return props.getType();
	}

	/**
	 * 获取当前SDT的唯一id。
	 */
	public int getId() {
		return sdtId;
	}

	private boolean lockContentControl;

	/**
	 * 获取一个布尔值，该值指示是否可以删除当前SDT。
	 * <p>
	 * 如果为false，则表示SDT可以删除。如果为true，则SDT不能被删除。
	 * </p>
	 */
	public boolean getLockContentControl() {
		return lockContentControl;
	}

	/**
	 * 设置一个布尔值，该值指示是否可以删除当前SDT。
	 * 
	 * <p>
	 * 如果为 false，则表示SDT可以删除。如果为 true，则SDT不能被删除。
	 * </p>
	 */
	public void setLockContentControl(boolean value) {
		lockContentControl = value;
	}

	private boolean lockContents;

	/**
	 * 获取一个布尔值指示SDT是否可编辑。
	 * <p>
	 * 当为false，表示SDT可编辑。若为true，则SDT不可编辑。
	 * </p>
	 */
	public boolean getLockContents() {
		return lockContents;
	}

	/**
	 * 设置一个布尔值指示SDT是否可编辑。
	 */
	public void setLockContents(boolean value) {
		lockContents = value;
	}

	private boolean showingPlaceholderText;

	/**
	 * 获取一个布尔值，指示当前SDT是否有占位文字显示。
	 * <p>
	 * 如果为 true，代表SDT中含有占位文字。如果为 false 则SDT中含有实际内容。
	 * </p>
	 */
	public boolean isShowingPlaceholderText() {
		return showingPlaceholderText;
	}

	/**
	 * 指定当前SDT是否有占位文字显示。
	 * 
	 * @param value
	 *            如果为 true，代表SDT中含有占位文字。如果为 false 则SDT中含有实际内容。
	 */
	public void isShowingPlaceholderText(boolean value) {
		showingPlaceholderText = value;
	}

	private int appearance;

	/**
	 * Title and tag start as empty strings, and their setters pass values through checkNotNull
	 * before storing them.
	 */
	private String title = "";

	private String tag = "";

	private boolean temporary;

	/**
	 * 要应用于当前SDT中的内容的字符格式的集合。
	 */
	private RunAttrCollection runAttrs;

	/**
	 * 要应用于当前SDT末尾的字符格式的集合。
	 */
	private RunAttrCollection endCharacterAttrs;

	/**
	 * 当前SDT关联的占位符文档部件。
	 */
	private BuildingBlock placeholderBlock;

	/**
	 * 内容字体对象，按需创建。
	 */
	private Font contentsFont;

	/**
	 * 结尾符字体对象，按需创建。
	 */
	private Font endCharacterFont;

	/**
	 * 获取当前SDT的标记。
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * 设置当前SDT的标记。
	 */
	public void setTag(String value) {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");
		tag = value;
	}

	/**
	 * 获取应用于当前SDT内容的字体格式。
	 */
	public Font getContentsFont() {
		if (contentsFont == null) {
			// The contents Font is bound to the node itself, whereas getEndCharacterFont binds
			// directly to endCharacterAttrs.
			contentsFont = new Font(this, getDocument());
		}
		return contentsFont;
	}

	/**
	 * 获取应用于当前SDT结尾符的字体格式。
	 */
	public Font getEndCharacterFont() {
		if (endCharacterFont == null) {
			endCharacterFont = new Font(endCharacterAttrs, getDocument());
		}
		return endCharacterFont;
	}

	/**
	 * 获取一个布尔值，指示当前SDT是否为临时SDT。
	 */
	public boolean isTemporary() {
		return temporary;
	}

	/**
	 * 设置一个布尔值，指示当前SDT是否为临时SDT。
	 */
	public void isTemporary(boolean value) {
		temporary = value;
	}

	/**
	 * 应用于当前SDT的颜色。
	 */
	private com.drarorel.tika.asp.words.internal.Color2 color;

	/**
	 * 获取当前SDT的名称
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置当前SDT的名称
	 */
	public void setTitle(String value) {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");
		title = value;
	}

	private String asciiFontName;

	private String hAnsiFontName;

	private String eastAsiaFontName;

	private int charScale;

	/**
	 * 获取了当前SDT的下拉列表的项目列表。仅适用于下拉列表或组合框类型
	 */
	public SdtListItemCollection getListItems() {
		checkProperties();
		// Only COMBO_BOX and DROP_DOWN_LIST pass; both are cast to ListItemsTagBase, which holds
		// the item collection.
		if (getSdtType() != SdtType.COMBO_BOX && getSdtType() != SdtType.DROP_DOWN_LIST) {
			throw new IllegalStateException("ListItems is only accessible for ComboBox or DropDownList SDT types.");
		}
		ListItemsTagBase props = (ListItemsTagBase) properties;
		return props.getListItems();
	}

	/**
	 * 获取指示复选框的选中状态的布尔值。仅当SdtType为 Checkbox 时使用
	 */
	public boolean getChecked() {
		checkProperties();
		if (getSdtType() == SdtType.CHECKBOX) {
			CheckBoxField props = (CheckBoxField) properties;
			return props.getChecked();
		}
		throw new IllegalStateException("Checked is only accessible for Checkbox SDT type.");
	}

	/**
	 * 设置布尔值, 用以指示复选框的勾选状态。仅当 SdtType 为 Checkbox 时使用
	 */
	public void setChecked(boolean value) throws Exception {
		checkProperties();
		if (getSdtType() == SdtType.CHECKBOX) {
			CheckBoxField props = (CheckBoxField) properties;
			props.setChecked(value);
			NodeUtils.updateCheckboxContent(this);
			// The bound XML value is rewritten only when it is non-null and disagrees: "1" or
			// "true" count as checked, and any other text counts as unchecked. Example: a stored
			// "1" with value true is left alone, while with false it becomes "false".
			if (getXmlMapping() != null && getXmlMapping().isEmpty() == false) {
				String currentValue = getXmlMapping().getValue();
				if (currentValue != null && ("1".equals(currentValue) || "true".equals(currentValue)) != value) {
					getXmlMapping().setValue((value) ? "true" : "false");
				}
			}
		} else {
			throw new IllegalStateException("Checked is only accessible for Checkbox SDT type.");
		}
	}

	/**
	 * 根据复选框中显示的符号获取勾选状态。仅当SdtType为 Checkbox 时使用
	 */
	final boolean getCheckedState() {
		checkProperties();
		if (getSdtType() != SdtType.CHECKBOX) {
			throw new IllegalStateException("Checked is only accessible for Checkbox SDT type.");
		}

		// The state is derived from the symbol shown in the first RUN found, not from the stored
		// Checked flag.
		Run checkBoxSdtRun = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(getChild(NodeType.RUN, 0, true), Run.class);
		if (checkBoxSdtRun != null) {
			String content = checkBoxSdtRun.getText();
			// Only a one-character run is compared, first with the checked glyph and then with the
			// unchecked one; a missing run, a longer text or a symbol matching neither throws
			// IllegalStateException.
			if (content.length() == 1) {
				char checkBoxSymbol = content.charAt(0);
				CheckBoxField checkboxProps = (CheckBoxField) properties;

				if (checkBoxSymbol == checkboxProps.getCheckedGlyph().getCharCode()) {
					return true;
				} else if (checkBoxSymbol == checkboxProps.getUncheckedGlyph().getCharCode()) {
					return false;
				}
			}
		}

		throw new IllegalStateException("Please report exception.");
	}

	/**
	 * 获取日期选取控件中显示日期值所用的区域。仅当SdtType为 Date 时适用。
	 */
	public int getDateDisplayLocale() {
		checkProperties();
		if (getSdtType() == SdtType.DATE) {
			DateTag props = (DateTag) properties;
			// Reads DateTag precision, which setDateDisplayLocale writes.
			return props.getPrecision();
		}
		throw new IllegalStateException("DateDisplayLocale is only accessible for Date SDT type.");
	}

	/**
	 * 设置日期选取控件中显示日期值所用的区域。仅当SdtType为 Date 时适用。
	 */
	public void setDateDisplayLocale(int value) {
		checkProperties();
		if (getSdtType() == SdtType.DATE) {
			DateTag props = (DateTag) properties;
			props.setPrecision(value);
		} else {
			throw new IllegalStateException("DateDisplayLocale is only accessible for Date SDT type.");
		}
	}

	/**
	 * 获取应用于日期值文字格式。仅当SdtType为 Date 时适用。
	 */
	public String getDateDisplayFormat() {
		checkProperties();
		if (getSdtType() == SdtType.DATE) {
			DateTag props = (DateTag) properties;
			return props.getDateFormat();
		}
		throw new IllegalStateException("DateDisplayFormat is only accessible for Date SDT type.");
	}

	/**
	 * 设置应用于日期值文字格式。仅当SdtType为 Date 时适用。
	 */
	public void setDateDisplayFormat(String value) {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");
		checkProperties();
		if (getSdtType() == SdtType.DATE) {
			DateTag props = (DateTag) properties;
			props.setDateFormat(value);
		} else {
			throw new IllegalStateException("DateDisplayFormat is only accessible for Date SDT type.");
		}
	}

	/**
	 * Get calendar date representation.
	 */
	final com.drarorel.tika.asp.words.internal.DateValue getFullDateInternal() {
		checkProperties();
		if (getSdtType() == SdtType.DATE) {
			DateTag props = (DateTag) properties;
			return props.getDateStorage();
		} else {
			throw new IllegalStateException("FullDate is only accessible for Date SDT type.");
		}
	}

	/**
	 * 获取日期选择器的当前日期值。仅当SdtType为 Date 时适用
	 */
	public Date getFullDate() {
		// Converts the stored DateValue with DateValue.toDate; the type check happens in
		// getFullDateInternal.
		return com.drarorel.tika.asp.words.internal.DateValue.toDate(getFullDateInternal());
	}

	/**
	 * Set calendar date representation.
	 * 
	 * @param value
	 */
	final void setFullDateInternal(com.drarorel.tika.asp.words.internal.DateValue value) {
		checkProperties();
		if (getSdtType() == SdtType.DATE) {
			DateTag props = (DateTag) properties;
			props.setDateStorage(value);
		} else {
			throw new IllegalStateException("FullDate is only accessible for Date SDT type.");
		}
	}

	/**
	 * 设置日期选择器的日期值。仅当SdtType为 Date 时适用
	 */
	public void setFullDate(Date value) {
		// The conversion runs before the type check, so fromDate is called even for a non-date SDT
		// that then throws.
		setFullDateInternal(com.drarorel.tika.asp.words.internal.DateValue.fromDate(value));
	}

	/**
	 * 获取日期的存储格式。仅当SdtType为 Date 时适用
	 */
	public int getDateStorageFormat() {
		checkProperties();
		if (getSdtType() == SdtType.DATE) {
			DateTag props = (DateTag) properties;
			// Reads DateTag locale id, which setDateStorageFormat writes.
			return props.getLocaleId();
		}
		throw new IllegalStateException("DateStorageFormat is only accessible for Date SDT type.");
	}

	/**
	 * 设置日期的存储格式。仅当SdtType为 Date 时适用
	 */
	public void setDateStorageFormat(int value) {
		checkProperties();
		if (getSdtType() == SdtType.DATE) {
			DateTag props = (DateTag) properties;
			props.setLocaleId(value);
		} else {
			throw new IllegalStateException("DateStorageFormat is only accessible for Date SDT type.");
		}
	}

	/**
	 * 获取该属性指定用于日期选择器显示日期值的归类。
	 */
	public int getCalendarType() {
		checkProperties();
		if (getSdtType() == SdtType.DATE) {
			DateTag props = (DateTag) properties;
			return props.getCalendarType();
		}
		throw new IllegalStateException("CalendarType is only accessible for Date SDT type.");
	}

	/**
	 * 设置该属性指定用于日期选择器显示日期值的归类
	 */
	public void setCalendarType(int value) {
		checkProperties();
		if (getSdtType() == SdtType.DATE) {
			DateTag props = (DateTag) properties;
			props.setCalendarType(value);
		} else {
			throw new IllegalStateException("CalendarType is only accessible for Date SDT type.");
		}
	}

	/**
	 * 获取指定库中文档部件。 仅当SdtType为 BuildingBlockGallery 时适用。
	 */
	public String getBuildingBlockGallery() {
		checkProperties();
		// The getters accept BUILDING_BLOCK_GALLERY or DOC_PART_OBJ through
		// isBuildingBlockGallery, while the setters accept only BUILDING_BLOCK_GALLERY; both cast
		// to BuildingBlockTagBase.
		if (isBuildingBlockGallery()) {
			BuildingBlockTagBase props = (BuildingBlockTagBase) properties;
			return props.getBuildingBlockName();
		}
		throw new IllegalStateException(
				"BuildingBlockType is only accessible for BuildingBlockGallery SDT type.");
	}

	/**
	 * 设置指定库中文档部件。 仅当SdtType为 BuildingBlockGallery 时适用。
	 */
	public void setBuildingBlockGallery(String value) {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");
		checkProperties();
		if (getSdtType() == SdtType.BUILDING_BLOCK_GALLERY) {
			BuildingBlockTagBase props = (BuildingBlockTagBase) properties;
			props.setBuildingBlockName(value);
		} else {
			throw new IllegalStateException(
					"BuildingBlockType is only accessible for BuildingBlockGallery SDT type.");
		}
	}

	/**
	 * 获取指定包含文档部件的类别。 仅当SdtType为 BuildingBlockGallery 时适用。
	 */
	public String getBuildingBlockCategory() {
		checkProperties();
		if (isBuildingBlockGallery()) {
			BuildingBlockTagBase props = (BuildingBlockTagBase) properties;
			return props.getBuildingBlockCategory();
		}
		throw new IllegalStateException(
				"BuildingBlockCategory is only accessible for BuildingBlockGallery SDT type.");
	}

	/**
	 * 设置指定包含文档部件的类别。 仅当SdtType为 BuildingBlockGallery 时适用。
	 */
	public void setBuildingBlockCategory(String value) {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");
		checkProperties();
		if (getSdtType() == SdtType.BUILDING_BLOCK_GALLERY) {
			BuildingBlockTagBase props = (BuildingBlockTagBase) properties;
			props.setBuildingBlockCategory(value);
		} else {
			throw new IllegalStateException("BuildingBlockCategory is only accessible for"
					+ " BuildingBlockGallery SDT type.");
		}
	}

	/**
	 * 获取一个布尔值，该值指示是否允许多行。 仅当SdtType为 RichText 和 PlainText 时适用。
	 */
	public boolean getMultiline() {
		checkProperties();
		// RICH_TEXT and PLAIN_TEXT both carry TextSdtSettings, created in createProperties with
		// different constructor flags.
		if (getSdtType() == SdtType.RICH_TEXT || getSdtType() == SdtType.PLAIN_TEXT) {
			TextSdtSettings props = (TextSdtSettings) properties;
			return props.isMultiline();
		}

		throw new IllegalStateException(
				"Multiline is only accessible for Richtext and Plaintext SDT types.");
	}

	/**
	 * 设置一个布尔值，该值指示是否允许多行。 仅当SdtType为 RichText 和 PlainText 时适用。
	 */
	public void setMultiline(boolean value) {
		checkProperties();
		if (getSdtType() == SdtType.RICH_TEXT || getSdtType() == SdtType.PLAIN_TEXT) {
			TextSdtSettings props = (TextSdtSettings) properties;
			props.setMultiline(value);
		} else {
			throw new IllegalStateException(
					"Multiline is only accessible for Richtext and Plaintext SDT types.");
		}
	}

	/**
	 * 获取要应用于当前SDT中内容的颜色。
	 */
	public Color getColor() {
		// With no color set, the color of DmlColor.EMPTY is returned rather than null.
		return (this.color != null) ? this.color.toColor() : com.drarorel.tika.asp.words.internal.Color2.EMPTY.toColor();
	}

	/**
	 * 设置要应用于当前SDT中内容的颜色。
	 */
	public void setColor(Color value) {
		// Any non-null stored color makes hasCustomFormatting return true.
		this.color = com.drarorel.tika.asp.words.internal.Color2.fromColor(value);
	}

	/**
	 * 获取要应用于当前SDT中内容的样式。
	 */
	public Style getStyle() {
		// Index 10 is the fallback passed when the runAttrs index has no style, and a style at
		// index 10 is returned directly. Otherwise a linked paragraph style wins, and an unlinked
		// character style is returned itself. A paragraph style with no link, or a style linked to
		// a non-paragraph style, yields null.
		Style style = getDocument().getStyles().getByIndexOrFallback(this.runAttrs.getStyleIndex(), 10);
		if (style.getIndex() == 10)
			return style;
		Style linkedStyle = style.getStyles().getByIndex(style.getLinkedStyleIndex(), false);
		if ((linkedStyle != null) && (linkedStyle.getType() == StyleType.PARAGRAPH))
			return linkedStyle;
		else if (linkedStyle == null && style.getType() == StyleType.CHARACTER)
			return style;
		return null;
	}

	/**
	 * 设置要应用于当前SDT中内容的样式。
	 */
	public void setStyle(Style value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		if (value.getDocument() != getDocument()) {
			throw new IllegalArgumentException("This style belongs to a different document.");
		}

		Style effectiveCharacterStyle = getCharacterStyle(value);
		if (effectiveCharacterStyle == null) {
			throw new IllegalStateException("Cannot apply this style to the SDT: Style should be a character" + " or a linked one.");
		}

		int targetStyleIndex = effectiveCharacterStyle.getIndex();
		// An effective index of 10 is stored as 12287; every other index is stored as is.
		if (effectiveCharacterStyle.getIndex() == 10) {
			targetStyleIndex = 12287;
		}

		this.runAttrs.setStyleIndex(targetStyleIndex);
	}

	/**
	 * 获取应用于当前SDT中内容的样式名称。
	 */
	public String getStyleName() {
		// getStyle can return null, and in that case this throws NullPointerException.
		return getStyle().getName();
	}

	/**
	 * 设置应用于当前SDT中内容的样式名称。
	 */
	public void setStyleName(String value) {
		// When getByName finds no style, the null reaches setStyle, which throws
		// NullPointerException.
		setStyle(getDocument().getStyles().getByName(value, false));
	}

	/**
	 * 返回内部颜色设置。 <code>Color</code> 对象由 <code>getColor()</code> 方法创建。
	 */
	final com.drarorel.tika.asp.words.internal.Color2 getColorSetting() {
		return color;
	}

	/**
	 * 设置内部颜色设置。
	 * 
	 * @param color
	 */
	final void setColorSetting(com.drarorel.tika.asp.words.internal.Color2 color) {
		this.color = color;
	}

	final String getAsciiFontName() {
		return asciiFontName;
	}

	final void setAsciiFontName(String value) {
		this.asciiFontName = value;
	}

	final String getHAnsiFontName() {
		return this.hAnsiFontName;
	}

	final void setHAnsiFontName(String value) {
		this.hAnsiFontName = value;
	}

	final String getEastAsiaFontName() {
		return this.eastAsiaFontName;
	}

	final void setEastAsiaFontName(String value) {
		this.eastAsiaFontName = value;
	}

	final int getCharScale() {
		return charScale;
	}

	final void setCharScale(int value) {
		charScale = value;
	}

	/**
	 * 如果当前SDT类型为 14，则返回 true，否则为 false。
	 */
	final boolean isGroupType() {
		// True only for REPEATING_SECTION; hasCustomFormatting checks it.
		if (getSdtType() == SdtType.REPEATING_SECTION)
			return true;
		else
			return false;
	}

	/**
	 * 如果当前SDT类型为 15，则返回 true，否则返回 false。
	 */
	final boolean isBibliographyType() {
		// True only for REPEATING_SECTION_ITEM.
		if (getSdtType() == SdtType.REPEATING_SECTION_ITEM)
			return true;
		else
			return false;
	}

	private int position;

	final int getPosition() {
		return position;
	}

	final void setPosition(int value) {
		position = value;
	}

	private int itemIndex;

	final int getItemIndex() {
		return itemIndex;
	}

	final void setItemIndex(int value) {
		itemIndex = value;
		// The flag tells an explicitly set 0 apart from the default 0; nothing in this class
		// clears it again.
		itemIndexSet = true;
	}

	private boolean itemIndexSet;

	/**
	 * Check a flag whether itemIndex field has been set.
	 */
	final boolean isItemIndexSet() {
		return itemIndexSet;
	}

	/**
	 * Get the collection of character formatting to apply to the content in the current SDT.
	 */
	final RunAttrCollection getRunAttrs() {
		return runAttrs;
	}

	final void setRunAttrs(RunAttrCollection value) {
		runAttrs = value;
	}

	/**
	 * Get the collection of character formatting to apply to the end of the current SDT.
	 */
	final RunAttrCollection getEndCharacterAttrs() {
		return endCharacterAttrs;
	}

	/**
	 * The XML mapping of this SDT.
	 */
	private XmlMapping xmlMapping;

	/**
	 * Get an XML mapping for the current StructuredDocumentTag.
	 */
	public XmlMapping getXmlMapping() {
		return xmlMapping;
	}

	/**
	 * Returns the internal property structure of a content control for Structured document tag.
	 */
	final StructuredTagBase getProperties() {
		return properties;
	}

	/**
	 * Sets the properties structure for a structured document tag.
	 * 
	 * @param value
	 */
	final void setProperties(StructuredTagBase value) {
		properties = value;
	}

	private StructuredTagBase properties;

	/**
	 * Returns true if the Sdt is of the date type and its date properties report a formatted date.
	 */
	final boolean isDateTimeFormatted() {
		// The type is compared first, so the cast to DateTag runs only for date SDTs.
		return ((getSdtType() == SdtType.DATE) && ((DateTag) properties).isDateChanged());
	}

	/**
	 * Returns true if the SDT has custom formatting.
	 */
	final boolean hasCustomFormatting() {
		// True when any of these holds: a checkbox or entity picker type, a repeating section or
		// item, a non-zero charScale or position, a set color or ASCII font name, or a non-empty
		// XML mapping. The other font names, title and tag are not considered.
		return !(getSdtType() != SdtType.CHECKBOX && getSdtType() != SdtType.ENTITY_PICKER && !isGroupType() && !isBibliographyType() && charScale == 0 &&
				position == 0 && color == null && asciiFontName == null && getXmlMapping().isEmpty());
	}

	/**
	 * 如果SDT以表结束，请按需添加尾随段落。
	 */
	final void ensureTrailingParagraph() throws Exception {

		// Add a paragraph if the last child is a table whose last row has a single cell that requires it.
		Node lastChild = getLastSignificantChild();
		if (lastChild != null && lastChild.getNodeType() == NodeType.TABLE) {
			Table table = (Table) lastChild;
			// The rule needs a last row with exactly one cell that carries no cell attributes; the
			// row count is checked first so that getLastRow is only called on a table that has
			// rows.
			if (table.getRows().getCount() > 0 && table.getLastRow().getCells().getCount() == 1
					&& table.getLastRow().getFirstCell().getCellAttributes().getCount() == 0) {
				Paragraph p = new Paragraph(getDocument());
				appendChild(p);
			}
		}
	}

	/**
	 * Returns true if this SDT node has valid content following it.
	 */
	private boolean hasFollowingContent() {
		// Walks forward with nextPreOrder(this), skipping empty markers and markup nodes; the
		// first node of any other kind makes the result true.
		Node node = nextPreOrder(this);
		while (node != null && (NodeUtils.isEmptyMarker(node) || NodeUtils.isMarkupNode(node))) {
			node = node.nextPreOrder(this);
		}

		if (node != null) {
			return true;
		}

		return false;
	}

	/**
	 * 获取当前SDT的级别。
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getLevel_IMarkupNode() {
		return getLevel();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public InsertDeleteRevision getInsertRevision() {
		// The revision setters write fixed keys into runAttrs (14 insert, 12 delete, 13 move-from,
		// 15 move-to), and the getters read them back through typed accessors on the same
		// collection.
		return runAttrs.getInsertRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setInsertRevision(InsertDeleteRevision value) {
		runAttrs.setLocal(14, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public InsertDeleteRevision getDeleteRevision() {
		return runAttrs.getDeleteRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setDeleteRevision(InsertDeleteRevision value) {
		runAttrs.setLocal(12, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveFromRevision() {
		return runAttrs.getMoveFromRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveFromRevision(MoveRevision value) {
		runAttrs.setLocal(13, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveToRevision() {
		return runAttrs.getMoveToRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveToRevision(MoveRevision value) {
		runAttrs.setLocal(15, value);
	}

	/**
	 * Removes the move revision markers.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeMoveRevisions() {
		// Keys 13 and 15 are the ones setMoveFromRevision and setMoveToRevision write, so both
		// move markers are cleared while insert and delete revisions remain.
		runAttrs.remove(13);
		runAttrs.remove(15);
	}

	/**
	 * Returns true if the SDT type is 7 or 8, false otherwise
	 */
	private boolean isBuildingBlockGallery() {
		return (getSdtType() == SdtType.BUILDING_BLOCK_GALLERY || getSdtType() == SdtType.DOC_PART_OBJ);
	}

	/**
	 * Get a run property explicitly set on the SDT.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectRunAttr(int attrKey) {
		// Returns only the locally set value; fetchInheritedRunAttr goes through getDefault
		// instead.
		return runAttrs.get(attrKey);
	}

	/**
	 * Get a run property, explicitly or implicitly set.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedRunAttr(int attrKey) {
		return runAttrs.getDefault(attrKey);
	}

	/**
	 * 设置直接属性，复选框类型时同时更新其文本运行。
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setRunAttr(int runAttrKey, Object value) throws Exception {
		// The attribute is stored on the SDT first, and for checkbox SDTs it is also copied onto
		// the glyph run.
		runAttrs.setLocal(runAttrKey, value);
		// Keep the checkbox run in sync.
		if (getSdtType() == SdtType.CHECKBOX) {
			updateCheckboxGlyph(runAttrKey, value);
		}
	}

	/**
	 * 删除直接属性集合中的指定属性。
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeRunAttr(int runAttrKey) {
		// Unlike setRunAttr, removing or clearing attributes does not touch the checkbox run.
		runAttrs.remove(runAttrKey);
	}

	/**
	 * 清除 SDT 直接属性。
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearRunAttrs() {
		runAttrs.clear();
	}

	private void updateCheckboxGlyph(int runAttrKey, Object value) throws Exception {
		// Takes the first RUN found; if there is none, placeholder content is added and the lookup
		// repeated, so the cast relies on that content providing a run.
		Run checkboxRun = (Run) getChild(NodeType.RUN, 0, true);

		// Add placeholder content if there is no run yet.
		if (checkboxRun == null) {
			NodeUtils.addPlaceholderContent(this, false);
			checkboxRun = (Run) getChild(NodeType.RUN, 0, true);
		}

		checkboxRun.getRunProperties().setLocal(runAttrKey, value);

		CheckBoxField checkboxProps = (CheckBoxField) properties;
		// The font name is set after the copied attribute, so the run keeps the checked or
		// unchecked glyph's font even when runAttrKey itself sets a font name.
		String fontNameToBeApplied = (checkboxProps.getChecked()) ? checkboxProps.getCheckedGlyph().getFontName() : checkboxProps.getUncheckedGlyph()
				.getFontName();
		checkboxRun.getRunProperties().setName(fontNameToBeApplied);
	}
}
