package tika.words;

import java.util.ArrayList;

/**
 * Contains a collection of Section objects.
 */
public class SectionCollection extends NodeCollection<Section> {
    SectionCollection(CompositeNode parent) {
        // Collects child nodes of type 2, the type Section.getNodeType returns.
        super(parent, 2, false);
    }

    /**
     * Gets a Section object by its 0-based index.
     */
    @Override
    public Section get(int index) {
        return (Section) super.get(index);
    }

    @Override
    public Section[] toArray() {
        ArrayList items = toList();
        // The typed empty array makes toArray return a Section[] of the right size.
        Section[] array = new Section[0];
        return (Section[]) items.toArray(array);
    }
}
