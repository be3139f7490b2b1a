package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

import java.util.UUID;

/**
 Represents an item in a glossary document.*/
public class BuildingBlock extends CompositeNode<Node>
{
    /// <summary>
    /// Creates a new building block.
    /// </summary>
    /// <param name="glossaryDoc">The GlossaryDocument that will own this building block.</param>
    public BuildingBlock(GlossaryDocument glossaryDoc)
    {
        super(glossaryDoc);
    }

    /**
     * Gets the type of this node.
     */
    @Override
    public int getNodeType()
    {
        // The same node type number is passed to BuildingBlockCollection's base constructor.
        return 32;
    }

    /**
     * Accepts a visitor.
     *
     * @param visitor The visitor that will visit the node.
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return acceptCore(visitor);
    }

    /**
     * Lets the visitor handle the start of this building block.
     */
    @Override
    final int getVisitorPreAction(DocumentVisitor visitor) throws Exception {
        return visitor.visitBuildingBlockStart(this);
    }

    /**
     * Lets the visitor handle the end of this building block.
     */
    @Override
    final int getVisitorPostAction(DocumentVisitor visitor) throws Exception {
        return visitor.visitBuildingBlockEnd(this);
    }

    /**
     * Creates a duplicate of the building block.
     */
    @Override
    final Node cloneInternal(boolean isCloneChildren, NodeListener updateNodeListener) {
        // The base clone copies fields, so the cached section collection is dropped. The clone
        // then builds its own on first use instead of sharing one bound to this node.
        BuildingBlock buildingBlock = (BuildingBlock)super.cloneInternal(isCloneChildren, updateNodeListener);
        buildingBlock.sections = null;
        return buildingBlock;
    }

    /**
     * Only sections can be children of a building block.
     */
    @Override
    final boolean canContain(Node child) {
        // Node type 2 is the type used by getFirstSection and getLastSection.
        return child.getNodeType() == 2;
    }

    final void setNameValidated(String value) {
        // Null or empty input is ignored and the previous name is kept. The public setter rejects
        // such input instead.
        if (StringUtil.isNotNullOrEmpty(value)) {
            name = value;
        }
    }

    final void setCategoryValidated(String value) {
        // Same silent-ignore rule as setNameValidated, so the default category survives empty
        // input.
        if (StringUtil.isNotNullOrEmpty(value)) {
            category = value;
        }
    }

    /**
     * Gets the collection of Sections in this building block.
     */
    public SectionCollection getSections() {
        // Created lazily and cached. cloneInternal clears this cache.
        if (sections == null)
            sections = new SectionCollection(this);
        return sections;
    }

    /**
     * Returns the first section in this building block.
     */
    public Section getFirstSection() {
        // Index 0 is the first section child and -1 the last. A null result means there is no
        // section.
        return (Section)getChild(2, 0, false);
    }

    /**
     * Returns the last section in this building block.
     */
    public Section getLastSection() {
        return (Section)getChild(2, -1, false);
    }

    /**
     * Gets the name of the building block.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the building block.
     */
    public void setName(String value) {
        // The name can never become empty through this setter.
        CollectionUtil.checkNotEmpty(value, "name");
        name = value;
    }

    /**
     * Indicates whether this building block has been flagged as requiring full document validation
     * when it is inserted into a document.
     */
    final boolean isFlagged() {
        return flagged;
    }

    /**
     * Sets whether this building block has been flagged as requiring full document validation
     * when it is inserted into a document.
     */
    final void setFlagged(boolean value) {
        flagged = value;
    }

    final BinaryAttrValue getGuidKey() {
        return guidKey;
    }

    /**
     * Gets a unique identifier of the building block.
     */
    public UUID getGuid() {
        return BinaryAttrValue.toUuid(getGuidKey());
    }

    final void setGuidKey(BinaryAttrValue value) {
        guidKey = value;
    }

    /**
     * Sets a unique identifier of the building block.
     */
    public void setGuid(UUID value) {
        setGuidKey(BinaryAttrValue.fromUuid(value));
    }

    /**
     * Gets the description of the building block.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the building block.
     */
    public void setDescription(String value) {
        // Empty strings are allowed here, because only null is rejected.
        CollectionUtil.checkNotNull((Object) value, "description");
        description = value;
    }

    /**
     * Gets the gallery type of the building block.
     */
    public int getGallery() {
        return gallery;
    }

    /**
     * Sets the gallery type of the building block.
     */
    public void setGallery(int value) {
        gallery = value;
    }

    /**
     * Gets the category of the building block.
     * <p/>
     * <p>The default value is "(Empty Category)".</p>
     */
    public String getCategory() {
        return category;
    }

    /**
     * Sets the category of the building block.
     */
    public void setCategory(String value) {
        CollectionUtil.checkNotEmpty(value, "category");
        category = value;
    }

    /**
     * Gets the behavior of the building block.
     * <p/>
     * <p>The possible values are available in the <see cref="BuildingBlockBehavior"/> class.</p>
     * <p/>
     * <p>The default value is <see cref="BuildingBlockBehavior.DEFAULT"/>.</p>
     */
    public int getBehavior() {
        return behavior;
    }

    /**
     * Sets the behavior of the building block.
     * <p/>
     * <p>The possible values are available in the <see cref="BuildingBlockBehavior"/> class.</p>
     */
    public void setBehavior(int value) {
        behavior = value;
    }

    /**
     * Gets the id of the style the building block will be inserted with.
     */
    final String getStyle() {
        return style;
    }

    /**
     * Sets the id of the style the building block will be inserted with.
     */
    final void setStyle(String value) {
        // Only null is rejected, and the default is the empty string.
        CollectionUtil.checkNotNull((Object) value, "style");
        style = value;
    }

    /**
     * Gets the type of the building block.
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the type of the building block.
     */
    public void setType(int value) {
        type = value;
    }

    /**
     * The name of the building block.
     */
    private String name = "(Empty Name)";

    /**
     * Indicates whether this building block has been flagged as requiring full document validation
     * when it is inserted into a document.
     */
    private boolean flagged;

    /**
     * A unique identifier of the building block.
     */
    private BinaryAttrValue guidKey = BinaryAttrValue.EMPTY_KEY;

    /**
     * The description of the building block.
     */
    private String description = "";

    /**
     * The gallery type of the building block.
     */
    private int gallery = 0;

    /**
     * The category of the building block.
     */
    private String category = "(Empty Category)";

    /**
     * The behavior of the building block.
     */
    private int behavior = BuildingBlockBehavior.DEFAULT;

    /**
     * The id of the style of the building block.
     */
    private String style = "";

    /**
     * The type of the building block.
     */
    private int type = 0;

    private SectionCollection sections;
}
