package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.UUID;

/// <summary>
/// Represents a building block entry in a building block gallery.
/// </summary>
/// <seealso cref="GlossaryDocument"/>
public class BuildingBlock extends CompositeNode<Node>
{
    /// <summary>
    /// Creates a new building block and assigns a GlossaryDocument as its owner.
    /// </summary>
    /// <param name="glossaryDoc">The <see cref="GlossaryDocument"/> parent.</param>
    public BuildingBlock(GlossaryDocument glossaryDoc)
    {
        super(glossaryDoc);
    }

    /// <summary>
    /// Returns the node type of a building block.
    /// </summary>
    @Override
    public int getNodeType()
    {
        // Must stay equal to the 32 that BuildingBlockCollection passes to its base constructor.
        return NodeType.BUILDING_BLOCK;
    }

    /// <summary>
    /// Accepts a visitor.
    /// </summary>
    /// <param name="visitor">The visitor that will visit the nodes.</param>
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception
    {
        return acceptCore(visitor);
    }

    /// <summary>
    /// Creates a duplicate of the building block.
    /// </summary>
    @Override
    final Node deepCloneWith(boolean isSameDocument, NodePairListener options)
    {
        // Resetting the cache below makes getSections build a fresh collection bound to the clone
        // on its first use.
        BuildingBlock clone = ((BuildingBlock)super.deepCloneWith(isSameDocument, options));

        // The cached section collection belongs to the original block.
        clone.sections = null;

        return clone;
    }

    /// <summary>
    /// A BuildingBlock can contain only Section child nodes.
    /// </summary>
    @Override
    final boolean isValidChild(Node node)
    {
        // Uses the same child type that getFirstSection and getLastSection request and cast to
        // Section, so other node kinds are rejected.
        return node.getNodeType() == NodeType.SECTION;
    }

    /// <summary>
    /// Visits the start of the building block.
    /// </summary>
    @Override
    final int visitStart(DocumentVisitor visitor) throws Exception
    {
        return visitor.visitBuildingBlockStart(this);
    }

    /// <summary>
    /// Visits the end of the building block.
    /// </summary>
    @Override
    final int visitEnd(DocumentVisitor visitor) throws Exception
    {
        return visitor.visitBuildingBlockEnd(this);
    }

    final void setNameIfValid(String name)
    {
        // Unlike setName, an invalid value is ignored without error, and the current name,
        // initially the placeholder, is kept.
        if (StringUtil2.isNotEmpty(name))
            this.name = name;
    }

    final void setCategoryIfValid(String category)
    {
        // Same as setNameIfValid: an invalid category is ignored rather than rejected.
        if (StringUtil2.isNotEmpty(category))
            this.category = category;
    }

    /// <summary>
    /// Provides access to <see cref="Section"/> objects in a building block.
    /// </summary>
    public SectionCollection getSections()
    {
        // Created on first use and cached. deepCloneWith clears it so a clone never shares the
        // original's collection.
        if (sections == null)
            sections = new SectionCollection(this);
        return sections;
    }

    /// <summary>
    /// Returns the first <see cref="Section"/> object in the building block.
    /// </summary>
    public Section getFirstSection()
    {
        return (Section)getChild(NodeType.SECTION, 0, false);
    }

    /// <summary>
    /// Returns the last <see cref="Section"/> object in the building block.
    /// </summary>
    public Section getLastSection()
    {
        return (Section)getChild(NodeType.SECTION, -1, false);
    }

    /// <summary>
    /// Gets the name of this building block.
    /// </summary>
    public String getName()
    {
        return this.name;
    }

    /// <summary>
    /// Sets the name of this building block.
    /// </summary>
    public void setName(String value)
    {
        // Name and category require non-empty values, while description and style only require
        // non-null.
        NodeUtils.requireNonEmpty(value, "name");
        this.name = value;
    }

    /// <summary>
    /// Gets the guid of this building block.
    /// </summary>
    public UUID getGuid()
    {
        return ClassId.toUuid(this.guidValue);
    }

    /// <summary>
    /// Sets the guid of this building block.
    /// </summary>
    public void setGuid(UUID value)
    {
        // Stored as a ClassId. getGuid converts it back on each call, while getGuidValue exposes
        // the stored form directly.
        this.guidValue = ClassId.fromUuid(value);
    }

    /// <summary>
    /// Gets the description of this building block.
    /// </summary>
    public String getDescription()
    {
        return this.description;
    }

    /// <summary>
    /// Sets the description of this building block.
    /// </summary>
    public void setDescription(String value)
    {
        NodeUtils.requireNonNull(value, "description");
        this.description = value;
    }

    /// <summary>
    /// Gets the gallery of this building block.
    /// </summary>
    public int getGallery()
    {
        return this.gallery;
    }

    /// <summary>
    /// Sets the gallery of this building block.
    /// </summary>
    public void setGallery(int value)
    {
        // No range check, so any int is stored.
        this.gallery = value;
    }

    /// <summary>
    /// Gets the category of this building block.
    /// </summary>
    public String getCategory()
    {
        return this.category;
    }

    /// <summary>
    /// Sets the category of this building block.
    /// </summary>
    public void setCategory(String value)
    {
        NodeUtils.requireNonEmpty(value, "category");
        this.category = value;
    }

    /// <summary>
    /// Gets the behavior of this building block.
    /// </summary>
    public int getBehavior()
    {
        return this.behavior;
    }

    /// <summary>
    /// Sets the behavior of this building block.
    /// </summary>
    public void setBehavior(int value)
    {
        // Not checked against BuildingBlockBehavior, so any int is stored.
        this.behavior = value;
    }

    /// <summary>
    /// Gets the style of this building block.
    /// </summary>
    final String getStyle()
    {
        return this.style;
    }

    /// <summary>
    /// Sets the style of this building block.
    /// </summary>
    final void setStyle(String value)
    {
        NodeUtils.requireNonNull(value, "style");
        this.style = value;
    }

    final boolean isFlagSet()
    {
        return this.flagSet;
    }

    final void setFlagSet(boolean value)
    {
        this.flagSet = value;
    }

    final ClassId getGuidValue()
    {
        return this.guidValue;
    }

    final void setGuidValue(ClassId value)
    {
        this.guidValue = value;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int value)
    {
        type = value;
    }

    /**
     * Name and category start as placeholder text so they have a value before any setter runs.
     */
    private String name = "(Empty Name)";
    private boolean flagSet;
    private ClassId guidValue = ClassId.EMPTY;
    private String description = "";
    private int gallery = 0;
    private String category = "(Empty Category)";
    private int behavior = BuildingBlockBehavior.CONTENT;
    private String style = "";
    private int type = 0;
    private SectionCollection sections;
}
