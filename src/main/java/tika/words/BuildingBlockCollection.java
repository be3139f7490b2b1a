package tika.words;

import java.util.ArrayList;

/**
 A collection of building blocks in a Glossary Document.*/
public class BuildingBlockCollection extends NodeCollection<BuildingBlock>
{
    BuildingBlockCollection(GlossaryDocument parent)
    {
        super(parent, 32, false);
    }

    /**
     * Gets the BuildingBlock at the specified index.
     */
    @Override
    public BuildingBlock get(int index) {
        return super.get(index);
    }

    /**
     * Returns all the building blocks in the collection as an array.
     */
    @Override
    public BuildingBlock[] toArray() {
        // An empty collection yields a zero-length array, never null.
        ArrayList list = toList();
        return (BuildingBlock[])list.toArray(new BuildingBlock[0]);
    }
}
