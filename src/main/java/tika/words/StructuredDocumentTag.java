/*
 * Models a content control in a document tree: a composite node whose behaviour depends on an
 * integer type code held by a type-specific properties object, along with run formatting,
 * end-character formatting, a placeholder building block and an XML mapping. The public
 * constructor checks the type and markup level in createProperties, takes a default placeholder
 * from the document's glossary cache, rebuilds its content and then gets a unique id. The package
 * constructor only sets up empty collections, leaves the id at -1, and relies on its caller to
 * supply real properties later. Each type-specific accessor runs checkInitialized, checks
 * getSdtType, and only then casts typeProperties, throwing IllegalStateException when the type
 * does not match. A checkbox's state is kept in its properties, in the text of its first run, and,
 * when bound, in the XML mapping value.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.DateTimeValue;
import tika.words.internal.StringUtil;

import java.awt.Color;
import java.util.Date;

public class StructuredDocumentTag extends CompositeNode<Node> implements RevisionTrackable, ContentNode2, LevelAware
{
	/**
	 * Public entry point that validates before it builds. The steps must run in this order:
	 * initFromGlossary looks up the default block by getSdtType, so it has to run after the new
	 * properties are assigned. A rejected combination throws IllegalArgumentException from
	 * createProperties before any id is taken; for example, type 14 at level 1 fails
	 * isLevelValidForType.
	 */
	public StructuredDocumentTag(DocumentBase doc, int type, int level) throws Exception
	{
		this(doc, level);
		ContentNode typeProperties = createProperties(type, level);
		StructuredDocumentTag tag = this;
		tag.typeProperties = typeProperties;
		this.initFromGlossary();
		NodeUtils.refreshContent(this, false);
		// The id is taken last, from a random hash that makeUniqueId turns into a value unique
		// within this document.
		this.sdtId = doc.getParagraphFormatCache().makeUniqueId(UniqueIdGenerator.newRandomHash());
	}

	/**
	 * Leaves the node with NodeType0 properties and sdtId -1. Callers such as parsers or
	 * changeMarkupLevel must set the real properties and an id through setTypeProperties, setId or
	 * ensureId. markupLevel is not range-checked here.
	 */
	StructuredDocumentTag(DocumentBase doc, int level)
	{
		super(doc);
		this.markupLevel = level;
		this.typeProperties = new NodeType0();
		this.runAttributes = new PropertyCollection2();
		this.endCharacterAttributes = new PropertyCollection2();
		this.xmlMapping = new XmlMapping(this);
	}

	@Override
	final Node cloneInternal(boolean isCloneChildren, NodeCopyOptions copyOptions)
	{
		StructuredDocumentTag structuredDocumentTag = (StructuredDocumentTag) super.cloneInternal(isCloneChildren, copyOptions);
		// The properties and both attribute collections are replaced with deepCopy and copy
		// results of the source's objects, instead of being kept as they came back from
		// super.cloneInternal.
		structuredDocumentTag.typeProperties = this.typeProperties.deepCopy();
		structuredDocumentTag.runAttributes = (PropertyCollection2) this.runAttributes.copy();
		structuredDocumentTag.endCharacterAttributes = (PropertyCollection2) this.endCharacterAttributes.copy();
		if (this.placeholder != null)
		{
			// The placeholder block is assigned by reference, so the source and the clone point at
			// the same BuildingBlock.
			structuredDocumentTag.placeholder = this.placeholder;
		}
		// -1 means no id was ever assigned. A real id is passed to the clone's document's
		// makeUniqueId, which uses the source id as the starting value.
		if (this.sdtId != -1)
		{
			structuredDocumentTag.sdtId = structuredDocumentTag.getDocument().getParagraphFormatCache().makeUniqueId(this.sdtId);
		}
		// The mapping is rebound to the clone with withTag so it refers to the new tag, not to the
		// source.
		structuredDocumentTag.xmlMapping = this.xmlMapping.withTag(structuredDocumentTag);
		// The cached fonts are cleared so the next getContentsFont or getEndCharacterFont call
		// builds fresh fonts over the clone.
		structuredDocumentTag.contentsFont = null;
		structuredDocumentTag.endCharacterFont = null;
		return structuredDocumentTag;
	}

	public void removeSelfOnly() throws Exception
	{
		this.removeSelf(true);
	}

	/**
	 * When resetMapping is true, the XML mapping is evaluated with null while the tag is still in
	 * the tree, before coreRemoveSelfOnly detaches it.
	 */
	final void removeSelf(boolean resetMapping) throws Exception
	{
		if (resetMapping)
		{
			XmlMapping mapAndDelete = this.getXmlMapping();
			mapAndDelete.evaluate(null);
		}
		this.coreRemoveSelfOnly();
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return this.acceptCore(visitor);
	}

	public void clear() throws Exception
	{
		NodeUtils.clearContent(this);
	}

	@Override
	final int getVisitorPreAction(DocumentVisitor visitor)throws  Exception
	{
		return visitor.visitStructuredDocumentTagStart(this);
	}

	@Override
	final int getVisitorPostAction(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitStructuredDocumentTagEnd(this);
	}

	@Override
	final boolean canContain(Node node)
	{
		return (NodeUtils.canInsert(this, node));
	}

	/**
	 * Assigns an id lazily and only when none exists, so calling it again keeps the current id.
	 */
	final void ensureId()
	{
		if (this.sdtId == -1)
		{
			this.sdtId = this.getDocument().getParagraphFormatCache().makeUniqueId(UniqueIdGenerator.newRandomHash());
		}
	}

	/**
	 * Unlike setSdtId, this passes the value through makeUniqueId. setSdtId stores the raw value
	 * with no uniqueness check.
	 */
	final void setId(int idVal)
	{
		this.sdtId = this.getDocument().getParagraphFormatCache().makeUniqueId(idVal);
	}

	final void setSdtId(int value)
	{
		this.sdtId = value;
	}

	/**
	 * The placeholder is looked up again when onlyLinkCheck is forced, or when none is set yet,
	 * and only if a name is present. With onlyLinkCheck true, the lookup result replaces any
	 * existing placeholder, including a null one. The tag is added to the cache's placeholder list
	 * in every case.
	 */
	final void registerPlaceholder(boolean onlyLinkCheck) throws Exception
	{
		if (onlyLinkCheck || this.placeholder == null)
		{
			String placeholderName = this.getPlaceholderName();
			if (StringUtil.isNotEmpty(placeholderName))
			{
				this.placeholder = this.getDocument().getListLevelCache().lookupPlaceholder(this, true);
			}
		}
		this.getDocument().getListLevelCache().addPlaceholder(this);
	}

	final void setPlaceholderNameIfValid(String name)
	{
		// Names that StringUtil.isNotEmpty rejects are ignored, so the previous name stays.
		if (StringUtil.isNotEmpty(name))
		{
			this.placeholderName = name;
		}
	}

	/**
	 * Codes 4, 5, 6 and 10 to 14 count as inline. Of the creatable codes in isAllowedSdtType, 7, 9
	 * and 15 are excluded.
	 */
	final boolean isInlineType()
	{
		int sdtCheckBoxType = this.getSdtType();
		switch (sdtCheckBoxType)
		{
			case 4:
			case 5:
			case 6:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Returns false when there is no ancestor of node type 1. Otherwise the answer depends only on
	 * the owning document's node type not being 31.
	 */
	final boolean hasAncestorContainer()
	{
		CompositeNode<?> ancestor = this.getAncestor(1);
		if (ancestor == null)
		{
			return false;
		}
		else
		{
			return this.getDocument().getNodeType() != 31;
		}
	}

	/**
	 * Builds a probe tag at the target level that is never inserted, and uses it only to ask the
	 * parent and the children whether the new level is allowed. Every descendant tag (node type
	 * 28) is checked and updated before this tag. Levels are written as each tag passes, so a
	 * failure part-way through leaves the earlier tags already changed.
	 */
	final void changeMarkupLevel(int level)
	{
		StructuredDocumentTag sdt = new StructuredDocumentTag(this.getDocument(), level);
		if (this.getParentNode() != null)
		{
			if (!this.getParentNode().canContain(sdt))
			{
				throw new IllegalStateException("Cannot change markup level.");
			}
		}
		NodeCollection<Node> children = this.getChildNodes(28, true);
		for (Object o : children)
		{
			applyLevel(level, sdt, (StructuredDocumentTag) o);
		}
		applyLevel(level, sdt, this);
	}

	// Checks that the probe tag may hold every non-SDT child of the target, then sets the target's level.
	private static void applyLevel(int level, StructuredDocumentTag probe, StructuredDocumentTag target)
	{
		NodeCollection<Node> children = target.getChildNodes();
		for (Node child : children)
		{
			// Nested tags are skipped here because changeMarkupLevel visits each of them in its
			// own pass.
			if (child.getNodeType() != 28 && !NodeUtils.canInsert(probe, child))
			{
				throw new IllegalStateException("Cannot change markup level.");
			}
		}
		target.markupLevel = level;
	}

	/**
	 * Decides whether the tag should show its placeholder, and returns early when the tag is
	 * XML-mapped. Display goes ahead only when the content is one empty container of node type 8,
	 * or when there is no container and only empty or bookmark nodes follow.
	 */
	final void updatePlaceholderDisplay() throws Exception
	{
		if (!this.getXmlMapping().isEmpty())
		{
			return;
		}
		if (this.getLevel() != 1)
		{
			this.getLevel();
		}
		CompositeNode<Node> node = this.getFirstSignificantContainer();

		if (node != null)
		{
			// Example: first and last significant container are the same node of type 8 with no
			// content child, so the method continues. Two containers, any content, or another node
			// type makes it return.
			if (node != this.getLastSignificantContainer() || node.getFirstContentChild() != null ||
					node.getNodeType() != 8)
			{
				return;
			}
		}
		else if (this.hasFollowingContent())
		{
			return;
		}
		this.isShowingPlaceholderText(true);
		// With no placeholder block and a type other than 10 or 13, placeholder formatting goes
		// onto the container, or onto the tag itself when there is none. Extended formatting is
		// stored only at level 2 with no container.
		if (this.getPlaceholder() == null && this.getSdtType() != 10 &&
				this.getSdtType() != 13)
		{
			StructuredDocumentTag node1 = this;
			PropertyCollection2 attrs = this.runAttributes;
			boolean storeExtendedFormatting = this.getLevel() == 2 && node == null;
			node1 = this;
			NodeUtils.applyPlaceholderFormatting((node != null) ? node : this, attrs,
					storeExtendedFormatting, this.endCharacterAttributes);
		}
		else
		{
			// Otherwise the container's children are handed to moveChildren, the container is
			// removed, and refreshContent rebuilds the content.
			if (node != null)
			{
				moveChildren(node.getFirstChild(), null, node);
				node.remove();
			}
			NodeUtils.refreshContent(this, true);
		}
	}

	/**
	 * True only when both nodes' parents have node type 3. Both nodes must have a parent, because
	 * getParentNode is dereferenced with no null check.
	 */
	static boolean bothParentsAreContainers(Node first, Node second)
	{
		if (first.getParentNode().getNodeType() != 3)
		{
			return false;
		}
		if (second.getParentNode().getNodeType() != 3)
		{
			return false;
		}
		return true;
	}

	/**
	 * Creatable type codes are 4 to 7 and 9 to 15, so 8 is refused even though
	 * isBuildingBlockGallery accepts it.
	 */
	private static boolean isAllowedSdtType(int val)
	{
		switch (val)
		{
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
		}
		return false;
	}

	/**
	 * Level 1 allows every type except 14 and 15. Levels 2 and 4 allow any type. Level 3 allows
	 * only 11, 14 and 15, so type 11 passes at level 3 while type 12 fails. Any other level throws
	 * instead of returning false.
	 */
	private static boolean isLevelValidForType(int type, int level)
	{
		switch (level)
		{
			case 1:
				return type != 14 && type != 15;

			case 2:
			case 4:
				return true;

			case 3:
				return type == 11 || type == 14 || type == 15;

			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: level");
		}
	}

	/**
	 * Applies the glossary's default block for this type, if one exists, as the placeholder and
	 * its name. The placeholder-text flag is set only when the markup level is not 3.
	 */
	private void initFromGlossary() throws Exception
	{
		BuildingBlock block;
		if ((block = this.getDocument().getListLevelCache().findDefaultBlock(this.getSdtType())) != null)
		{
			this.placeholder = block;
			this.placeholderName = block.getName();
			if (this.markupLevel != 3)
			{
				this.showingPlaceholderText = true;
			}
		}
	}

	/**
	 * Every type-specific accessor calls this before casting. Both constructors set
	 * typeProperties, so it is null only after setTypeProperties(null).
	 */
	private void checkInitialized()
	{
		StructuredDocumentTag tag = this;
		if (tag.typeProperties == null)
		{
			throw new IllegalStateException("Please report exception.");
		}
	}

	/**
	 * The type is validated before the level, so a code that is not allowed reports the type error
	 * whatever the level. Codes 11 and 12 both produce TextProperties and differ only in the
	 * boolean passed to it.
	 */
	private static ContentNode createProperties(int type, int level)
	{
		if (!isAllowedSdtType(type))
		{
			throw new IllegalArgumentException("Creation of such SdtType is not allowed.");
		}
		if (!isLevelValidForType(type, level))
		{
			throw new IllegalArgumentException("Can not create such SdtType at this level.");
		}
		switch (type)
		{
			case 4:
				return new NodeType4();

			case 5:
				return new NodeType5();

			case 6:
				return new DateProperties();

			case 7:
				return new FormDropDown();

			case 9:
				return new NodeType9();

			case 10:
				return new NodeType10();

			case 11:
				return new TextProperties(true);

			case 12:
				return new TextProperties(false);

			case 13:
				return new CheckboxProperties();

			case 14:
				return new XmlSdtNode();

			case 15:
				return new RepeatingSectionProperties();
		}
		throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: type");
	}

	/**
	 * A style of type 2 is returned as it is. Otherwise its linked style is accepted only if it is
	 * also type 2. A null result makes setStyle throw.
	 */
	private static Style findCharacterOrLinkedStyle(Style style)
	{
		if (style.getType() == 2)
		{
			return style;
		}
		Style findStyleByName;
		if ((findStyleByName = style.getStyles().findStyleByName(style.getLinkedStyleName(), false)) != null &&
				findStyleByName.getType() == 2)
		{
			return findStyleByName;
		}
		else
		{
			return null;
		}
	}

	@Override
	public int getNodeType()
	{
		return 28;
	}

	public BuildingBlock getPlaceholder()
	{
		return this.placeholder;
	}

	public String getPlaceholderName()
	{
		return this.placeholderName;
	}

	/**
	 * The name is stored before the lookup runs, so when the lookup fails and this throws
	 * IllegalStateException, the new name is kept. On success, the children are cleared and the
	 * content rebuilt when placeholder text is showing, the mapping is empty, or the mapping has
	 * no XPath.
	 */
	public void setPlaceholderName(String value) throws Exception
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		this.setPlaceholderNameIfValid(value);
		BuildingBlock lookupPlaceholder;
		if ((lookupPlaceholder = this.getDocument().getListLevelCache().lookupPlaceholder(this, false)) != null)
		{
			this.placeholder = lookupPlaceholder;
			if (this.isShowingPlaceholderText() || this.getXmlMapping().isEmpty() ||
					!StringUtil.isNotEmpty(this.getXmlMapping().getXPath()))
			{
				this.removeAllChildren();
				NodeUtils.refreshContent(this, false);
			}
			return;
		}
		throw new IllegalStateException("BuildingBlock with such Name does not exist in the document glossary.");
	}

	public int getLevel()
	{
		return this.markupLevel;
	}

	/**
	 * The type code is whatever the current properties object reports, so it changes with
	 * setTypeProperties.
	 */
	public int getSdtType()
	{
		StructuredDocumentTag tag = this;
		ContentNode properties = tag.typeProperties;
		tag = this;
		return this.typeProperties.getType();
	}

	public int getId()
	{
		return this.sdtId;
	}

	public boolean getLockContentControl()
	{
		return this.lockContentControl;
	}

	public void setLockContentControl(boolean value)
	{
		this.lockContentControl = value;
	}

	public boolean getLockContents()
	{
		return this.lockContents;
	}

	public void setLockContents(boolean value)
	{
		this.lockContents = value;
	}

	public boolean isShowingPlaceholderText()
	{
		return this.showingPlaceholderText;
	}

	/**
	 * Setter despite its is-prefix name, since it takes the new value.
	 */
	public void isShowingPlaceholderText(boolean value)
	{
		this.showingPlaceholderText = value;
	}

	public String getTag()
	{
		return this.tag;
	}

	public void setTag(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		this.tag = value;
	}

	/**
	 * Built on first use over this node and cached until cloneInternal clears it.
	 */
	public Font getContentsFont()
	{
		if (this.contentsFont == null)
		{
			this.contentsFont = new Font(this, this.getDocument());
		}
		return this.contentsFont;
	}

	/**
	 * Built over the end-character attribute collection, not over the tag's run attributes.
	 */
	public Font getEndCharacterFont()
	{
		if (this.endCharacterFont == null)
		{
			StructuredDocumentTag sdt = this;
			this.endCharacterFont = new Font(sdt.endCharacterAttributes, this.getDocument());
		}
		return this.endCharacterFont;
	}

	public boolean isTemporary()
	{
		return this.temporary;
	}

	public void isTemporary(boolean value)
	{
		this.temporary = value;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		this.title = value;
	}

	/**
	 * Allowed for types 4 and 5 only. The properties are cast to ListProperties.
	 */
	public SdtListItemCollection getListItems()
	{
		this.checkInitialized();
		if (this.getSdtType() != 5 && this.getSdtType() != 4)
		{
			throw new IllegalStateException("ListItems is only accessible for ComboBox or DropDownList SDT types.");
		}
		StructuredDocumentTag item = this;
		return ((ListProperties) item.typeProperties).getListItems();
	}

	public boolean getChecked()
	{
		this.checkInitialized();
		if (this.getSdtType() == 13)
		{
			StructuredDocumentTag item = this;
			return ((CheckboxProperties) item.typeProperties).getChecked();
		}
		throw new IllegalStateException("Checked is only accessible for Checkbox SDT type.");
	}

	/**
	 * After updating the properties and the checkbox run, a bound mapping that holds a value is
	 * synced. "1" or "true" count as checked, and any other text counts as unchecked. Example: the
	 * mapping holds "1" and val is false, so b is true, they differ, and "false" is written. A
	 * null mapping value is left alone.
	 */
	public void setChecked(boolean val) throws Exception
	{
		this.checkInitialized();
		if (this.getSdtType() == 13)
		{
			StructuredDocumentTag item = this;
			((CheckboxProperties) item.typeProperties).setChecked(val);
			NodeUtils.refreshCheckbox(this);
			if (this.getXmlMapping() != null)
			{
				if (!this.getXmlMapping().isEmpty())
				{
					String value;
					if ((value = this.getXmlMapping().getValue()) != null)
					{
						boolean b = "1".equals(value) || "true".equals(value);
						if (b != val)
						{
							this.getXmlMapping()
									.setValue(val ? "true" : "false");
						}
					}
				}
			}
		}
		else
		{
			throw new IllegalStateException("Checked is only accessible for Checkbox SDT type.");
		}
	}

	/**
	 * Reads the first run (node type 21) found under the tag. Its text must be exactly one
	 * character matching the checked or the unchecked symbol's char code, and the checked symbol
	 * is tested first. No run, any other length, or any other character throws.
	 */
	final boolean readCheckedState()
	{
		this.checkInitialized();
		if (this.getSdtType() != 13)
		{
			throw new IllegalStateException("Checked is only accessible for Checkbox SDT type.");
		}
		Run cast;
		String text;
		if ((cast = CollectionUtil.cast(this.getChild(21, 0, true), Run.class)) != null && (text = cast.getText()).length() == 1)
		{
			char char1 = text.charAt(0);
			StructuredDocumentTag tag = this;
			CheckboxSymbol checkedSymbol = ((CheckboxProperties) tag.typeProperties).getCheckedSymbol();
			if (char1 == checkedSymbol.getCharCode())
			{
				return true;
			}
			CheckboxSymbol uncheckedSymbol = ((CheckboxProperties) tag.typeProperties).getUncheckedSymbol();
			if (char1 == uncheckedSymbol.getCharCode())
			{
				return false;
			}
		}
		throw new IllegalStateException("Please report exception.");
	}

	public int getDateDisplayLocale()
	{
		this.checkInitialized();
		if (this.getSdtType() == 6)
		{
			StructuredDocumentTag sdt = this;
			return ((DateProperties) sdt.typeProperties).getFormatIndex();
		}

		throw new IllegalStateException("DateDisplayLocale is only accessible for Date SDT type.");
	}

	public void setDateDisplayLocale(int value)
	{
		this.checkInitialized();
		if (this.getSdtType() == 6)
		{
			StructuredDocumentTag sdt = this;
			((DateProperties) sdt.typeProperties).setFormatIndex(value);
		}
		else
		{
			throw new IllegalStateException("DateDisplayLocale is only accessible for Date SDT type.");
		}
	}

	public String getDateDisplayFormat()
	{
		this.checkInitialized();
		if (this.getSdtType() == 6)
		{
			StructuredDocumentTag item = this;
			return ((DateProperties) item.typeProperties).getFormatPattern();
		}

		throw new IllegalStateException("DateDisplayFormat is only accessible for Date SDT type.");
	}

	public void setDateDisplayFormat(String value)
	{
		CollectionUtil.checkNotNull((Object)value, "value");
		this.checkInitialized();
		if (this.getSdtType() == 6)
		{
			StructuredDocumentTag item = this;
			((DateProperties) item.typeProperties).setFormatPattern(value);
		}
		else
		{
			throw new IllegalStateException("DateDisplayFormat is only accessible for Date SDT type.");
		}
	}

	final DateTimeValue getFullDateRaw()
	{
		this.checkInitialized();
		if (this.getSdtType() == 6)
		{
			StructuredDocumentTag item = this;
			return ((DateProperties) item.typeProperties).getLanguage();
		}
		else
		{
			throw new IllegalStateException("FullDate is only accessible for Date SDT type.");
		}
	}

	/**
	 * Converts the value stored in DateProperties with DateTimeValue.toDate. The setter goes the
	 * other way with fromDate.
	 */
	public Date getFullDate()
	{
		return DateTimeValue.toDate(this.getFullDateRaw());
	}

	final void setFullDateRaw(DateTimeValue value)
	{
		this.checkInitialized();
		if (this.getSdtType() == 6)
		{
			StructuredDocumentTag item = this;
			((DateProperties) item.typeProperties).setLanguage(value);
		}
		else
		{
			throw new IllegalStateException("FullDate is only accessible for Date SDT type.");
		}
	}

	public void setFullDate(Date value)
	{
		this.setFullDateRaw(DateTimeValue.fromDate(value));
	}

	public int getDateStorageFormat()
	{
		this.checkInitialized();
		if (this.getSdtType() == 6)
		{
			StructuredDocumentTag item = this;
			return ((DateProperties) item.typeProperties).getDateMode();
		}
		else
		{
			throw new IllegalStateException("DateStorageFormat is only accessible for Date SDT type.");
		}
	}

	public void setDateStorageFormat(int value)
	{
		this.checkInitialized();
		if (this.getSdtType() == 6)
		{
			StructuredDocumentTag item = this;
			((DateProperties) item.typeProperties).setDateMode(value);
		}
		else
		{
			throw new IllegalStateException("DateStorageFormat is only accessible for Date SDT type.");
		}
	}

	public int getCalendarType()
	{
		this.checkInitialized();
		if (this.getSdtType() == 6)
		{
			StructuredDocumentTag item = this;
			return ((DateProperties) item.typeProperties).getCalendarType();
		}
		else
		{
			throw new IllegalStateException("CalendarType is only accessible for Date SDT type.");
		}
	}

	public void setCalendarType(int value)
	{
		this.checkInitialized();
		if (this.getSdtType() == 6)
		{
			StructuredDocumentTag item = this;
			((DateProperties) item.typeProperties).setCalendarType(value);
		}
		else
		{
			throw new IllegalStateException("CalendarType is only accessible for Date SDT type.");
		}
	}

	/**
	 * The getter accepts types 7 and 8 through isBuildingBlockGallery, but the setters below
	 * accept only 7.
	 */
	public String getBuildingBlockGallery()
	{
		this.checkInitialized();
		if (this.isBuildingBlockGallery())
		{
			StructuredDocumentTag item = this;
			return ((BuildingBlockProperties) item.typeProperties).getDescription();
		}
		else
		{
			throw new IllegalStateException("BuildingBlockType is only accessible for BuildingBlockGallery SDT type.");
		}
	}

	public void setBuildingBlockGallery(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		this.checkInitialized();
		if (this.getSdtType() == 7)
		{
			StructuredDocumentTag item = this;
			((BuildingBlockProperties) item.typeProperties).setDescription(value);
		}
		else
		{
			throw new IllegalStateException("BuildingBlockType is only accessible for BuildingBlockGallery SDT type.");
		}
	}

	public String getBuildingBlockCategory()
	{
		this.checkInitialized();
		if (this.isBuildingBlockGallery())
		{
			StructuredDocumentTag item = this;
			return ((BuildingBlockProperties) item.typeProperties).getBuildingBlockCategory();
		}
		else
		{
			throw new IllegalStateException("BuildingBlockCategory is only accessible for BuildingBlockGallery SDT type.");
		}
	}

	public void setBuildingBlockCategory(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		this.checkInitialized();
		if (this.getSdtType() == 7)
		{
			StructuredDocumentTag item = this;
			((BuildingBlockProperties) item.typeProperties).setBuildingBlockCategory(value);
		}
		else
		{
			throw new IllegalStateException("BuildingBlockCategory is only accessible for BuildingBlockGallery SDT type.");
		}
	}

	/**
	 * Types 11 and 12 are the two TextProperties kinds that createProperties builds.
	 */
	public boolean getMultiline()
	{
		this.checkInitialized();
		if (this.getSdtType() != 11 && this.getSdtType() != 12)
		{
			throw new IllegalStateException("Multiline is only accessible for Richtext and Plaintext SDT types.");
		}
		StructuredDocumentTag sdt = this;
		return ((TextProperties) sdt.typeProperties).isMultiline();
	}

	public void setMultiline(boolean value)
	{
		this.checkInitialized();
		if (this.getSdtType() != 11 && this.getSdtType() != 12)
		{
			throw new IllegalStateException("Multiline is only accessible for Richtext and Plaintext SDT types.");
		}
		StructuredDocumentTag item = this;
		((TextProperties) item.typeProperties).setMultiline(value);
	}

	/**
	 * An unset colour reads back as ColorValue.BLACK_KEY. getColorInternal still returns null, and
	 * hasCustomFormatting relies on that null.
	 */
	public Color getColor()
	{
		if (this.color != null)
		{
			return this.color.toColor();
		}
		return ColorValue.BLACK_KEY.toColor();
	}

	public void setColor(Color value)
	{
		ColorValue fromColor = ColorValue.fromColor(value);
		this.color = fromColor;
	}

	/**
	 * Fetches the style whose id is in the run attributes, falling back to id 10. Id 10 is
	 * returned directly. Otherwise a linked style of type 1 wins, and a type-2 style with no
	 * linked style is returned itself. Example: a type-2 style whose linked style is type 2 gives
	 * null.
	 */
	public Style getStyle()
	{
		Style style;
		if ((style = this.getDocument().getStyles().fetchStyle(this.runAttributes.getStyleId(), 10)).getStyleId() == 10)
		{
			return style;
		}
		Style findStyleByName;
		if ((findStyleByName = style.getStyles().findStyleByName(style.getLinkedStyleName(), false)) != null && findStyleByName.getType() == 1)
		{
			return findStyleByName;
		}
		if (findStyleByName == null && style.getType() == 2)
		{
			return style;
		}
		return null;
	}

	public void setStyle(Style value)
	{
		if (value == null)
		{
			throw new NullPointerException("value");
		}
		// Ownership is checked by reference to this tag's document.
		if (value.getDocument() != this.getDocument())
		{
			throw new IllegalArgumentException("This style belongs to a different document.");
		}
		Style characterOrLinkedStyle;
		if ((characterOrLinkedStyle = findCharacterOrLinkedStyle(value)) == null)
		{
			throw new IllegalStateException("Cannot apply this style to the SDT: Style should be a character or a linked one.");
		}
		int styleId = characterOrLinkedStyle.getStyleId();
		// style id 10 is stored as 12287
		if (characterOrLinkedStyle.getStyleId() == 10)
		{
			styleId = 12287;
		}
		this.runAttributes.setStyleId(styleId);
	}

	public String getStyleName()
	{
		return this.getStyle().getName();
	}

	/**
	 * An unknown name gives whatever getStyleByName returns; if that is null, setStyle throws
	 * NullPointerException.
	 */
	public void setStyleName(String value)
	{
		this.setStyle(this.getDocument().getStyles().getStyleByName(value));
	}

	final ColorValue getColorInternal()
	{
		return this.color;
	}

	final void setColorInternal(ColorValue value)
	{
		this.color = value;
	}

	final String getAlias()
	{
		return this.alias;
	}

	final void setAlias(String value)
	{
		this.alias = value;
	}

	final String getDataRef()
	{
		return this.dataRef;
	}

	final void setDataRef(String value)
	{
		this.dataRef = value;
	}

	final String getTagValue()
	{
		return this.tagValue;
	}

	final void setTagValue(String value)
	{
		this.tagValue = value;
	}

	final int getRestrictionFlags()
	{
		return this.restrictionFlags;
	}

	final void setRestrictionFlags(int value)
	{
		this.restrictionFlags = value;
	}

	final boolean isGroupType()
	{
		return this.getSdtType() == 14;
	}

	final boolean isRepeatingType()
	{
		return this.getSdtType() == 15;
	}

	final int getEditFlags()
	{
		return this.editFlags;
	}

	final void setEditFlags(int value)
	{
		this.editFlags = value;
	}

	final int getDataBindingIndex()
	{
		return this.dataBindingIndex;
	}

	/**
	 * The flag records that an index was set, so an explicit 0 can be told apart from never set.
	 */
	final void setDataBindingIndex(int value)
	{
		this.dataBindingIndex = value;
		this.dataBindingIndexSet = true;
	}

	final boolean isDataBindingIndexSet()
	{
		return this.dataBindingIndexSet;
	}

	final int getSourceIndex()
	{
		return this.sourceIndex;
	}

	final void setSourceIndex(int value)
	{
		this.sourceIndex = value;
	}

	final PropertyCollection2 getRunAttributes()
	{
		return this.runAttributes;
	}

	final void setRunAttributes(PropertyCollection2 value)
	{
		this.runAttributes = value;
	}

	final PropertyCollection2 getEndCharacterAttributes()
	{
		return this.endCharacterAttributes;
	}

	public XmlMapping getXmlMapping()
	{
		return this.xmlMapping;
	}

	final ContentNode getTypeProperties()
	{
		return this.typeProperties;
	}

	final void setTypeProperties(ContentNode properties)
	{
		this.typeProperties = properties;
	}

	/**
	 * Returns false for non-date types instead of throwing as the date accessors do. For a date
	 * tag, the result follows the properties' dirty state.
	 */
	final boolean hasFullDate()
	{
		if (this.getSdtType() == 6)
		{
			StructuredDocumentTag item = this;
			if (((DateProperties) item.typeProperties).isDirty())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Types 13, 16, 14 and 15 always report custom formatting. Other types report it when any
	 * restriction or edit flag is non-zero, a colour or alias is set, or the mapping supports XML
	 * binding. Example: a plain text tag with default fields and no binding gives false.
	 */
	final boolean hasCustomFormatting()
	{

		if (this.getSdtType() != 13 && this.getSdtType() != 16 && !this.isGroupType() && !this.isRepeatingType())
		{
			StructuredDocumentTag tag = this;
			if (tag.restrictionFlags == 0)
			{
				tag = this;
				if (tag.editFlags == 0)
				{
					tag = this;
					if (tag.color == null)
					{
						tag = this;
						if (tag.alias == null && !this.getXmlMapping()
								.supportsXmlBinding())
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Appends an empty paragraph only when the last content child is a table (node type 5) whose
	 * last row has exactly one cell with empty content.
	 */
	final void appendParagraIfLastCell() throws Exception
	{
		Node lastContentChild = this.getLastContentChild();
		if (lastContentChild != null && lastContentChild.getNodeType() == 5)
		{
			Table table = (Table) lastContentChild;
			if (table.getRows().getCount() > 0)
			{
				if (table.getLastRow().getCells().getCount() == 1)
				{
					if (table.getLastRow().getFirstCell().getContent().isEmpty())
					{
						this.appendChild(new Paragraph(this.getDocument()));
					}
				}
			}
		}
	}

	/**
	 * Walks forward in pre-order from this tag, skipping empty and bookmark nodes, and reports
	 * whether any other node remains.
	 */
	private boolean hasFollowingContent()
	{
		Node node;
		for (node = this.nextPreOrder(this); node != null && (NodeUtils.isEmptyNode(node) ||
				NodeUtils.isBookmarkNode(node)); node = node.nextPreOrder(this)) ;
		return node != null;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getLevel_IMarkupNode()
	{
		return this.getLevel();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public InsertDeleteRevision getInsertRevision()
	{
		StructuredDocumentTag item = this;
		return item.runAttributes.getInsertRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setInsertRevision(InsertDeleteRevision value)
	{
		StructuredDocumentTag item = this;
		// The revision setters use fixed run-attribute keys: insert 14, delete 12, move-from 13,
		// move-to 15. removeMoveRevisions clears the last two.
		item.runAttributes.set(14, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public InsertDeleteRevision getDeleteRevision()
	{
		StructuredDocumentTag item = this;
		return item.runAttributes.getDeleteRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setDeleteRevision(InsertDeleteRevision value)
	{
		StructuredDocumentTag item = this;
		item.runAttributes.set(12, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveFromRevision()
	{
		StructuredDocumentTag item = this;
		return item.runAttributes.getMoveFromRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveFromRevision(MoveRevision value)
	{
		StructuredDocumentTag item = this;
		item.runAttributes.set(13, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveToRevision()
	{
		StructuredDocumentTag item = this;
		return item.runAttributes.getMoveToRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveToRevision(MoveRevision value)
	{
		StructuredDocumentTag item = this;
		item.runAttributes.set(15, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeMoveRevisions()
	{
		StructuredDocumentTag item = this;
		item.runAttributes.remove(13);
		item = this;
		item.runAttributes.remove(15);
	}

	private boolean isBuildingBlockGallery()
	{
		if (this.getSdtType() != 7 && this.getSdtType() != 8)
		{
			return false;
		}
		return true;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectRunAttr(int key)
	{
		return this.runAttributes.get(key);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedRunAttr(int key)
	{
		return this.runAttributes.getInherited(key);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setRunAttr(int key, Object val) throws Exception
	{
		// For a checkbox, the attribute is also copied onto the symbol run so the visible glyph
		// matches the tag's formatting.
		this.runAttributes.set(key, val);
		if (this.getSdtType() == 13)
		{
			this.updateCheckboxRun(key, val);
		}
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeRunAttr(int key)
	{
		this.runAttributes.remove(key);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearRunAttrs()
	{
		this.runAttributes.clear();
	}

	private void updateCheckboxRun(int key, Object value) throws Exception
	{
		Run run;
		// With no run present, refreshContent regenerates the checkbox content before the run is
		// fetched again.
		if ((run = (Run) this.getChild(21, 0, true)) == null)
		{
			NodeUtils.refreshContent(this, false);
			run = (Run) this.getChild(21, 0, true);
		}
		run.getRunPr().set(key, value);
		StructuredDocumentTag tag = this;
		CheckboxProperties checkboxProperties = (CheckboxProperties) tag.typeProperties;
		// After the key is applied, the run's name is reset to the font of the symbol for the
		// current state, so this path cannot leave the glyph in another font.
		run.getRunPr().setName(checkboxProperties.getChecked() ? checkboxProperties.getCheckedSymbol()
				.getFontName() : checkboxProperties.getUncheckedSymbol().getFontName());
	}

	/**
	 * -1 means unassigned; ensureId and cloneInternal test for it.
	 */
	private int sdtId = -1;

	/**
	 * Title and tag start empty rather than null, and their setters reject null.
	 */
	private String title = "";

	private boolean showingPlaceholderText;

	private int sourceIndex;

	private String tag = "";

	private boolean temporary;

	private PropertyCollection2 runAttributes;

	private PropertyCollection2 endCharacterAttributes;

	private BuildingBlock placeholder;

	private boolean lockContentControl;

	private boolean lockContents;

	private Font contentsFont;

	private Font endCharacterFont;

	private ColorValue color;

	private String alias;

	private String dataRef;

	private String tagValue;

	private int restrictionFlags;

	private int editFlags;

	/**
	 * Only meaningful when dataBindingIndexSet is true.
	 */
	private int dataBindingIndex;

	private boolean dataBindingIndexSet;

	private XmlMapping xmlMapping;

	private ContentNode typeProperties;

	private String placeholderName;

	/**
	 * Range is 1 to 4 as checked by isLevelValidForType, but only the public constructor enforces
	 * it.
	 */
	private int markupLevel;
}
