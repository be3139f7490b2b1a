package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/// <summary>
/// Represents a collection of &lt;see cref="BuildingBlock"/&gt; objects.
/// </summary>
/// <seealso cref="GlossaryDocument"/>
/// <seealso cref="BuildingBlock"/>
public class BuildingBlockCollection extends NodeCollection<com.drarorel.tika.asp.words.BuildingBlock>
{
    BuildingBlockCollection(GlossaryDocument parent)
    {
        // The 32 must match BuildingBlock.getNodeType.
        super(parent, NodeType.BUILDING_BLOCK, false);
    }

    /// <summary>
    /// Gets the building block from the collection at the specified index.
    /// </summary>
    @Override
    public BuildingBlock get(int index)
    {
        return (BuildingBlock)super.get(index);
    }

    /// <summary>
    /// Copies all of the building blocks in the collection to the new array.
    /// </summary>
    @Override
    public BuildingBlock[] toArray()
    {
        ArrayList list = toList();
        // A zero-length array makes toArray allocate a correctly sized BuildingBlock[]. An element
        // of another type would throw ArrayStoreException.
        BuildingBlock[] buildingBlocks = new BuildingBlock[0];
        return (BuildingBlock[])list.toArray(buildingBlocks);
    }
}
