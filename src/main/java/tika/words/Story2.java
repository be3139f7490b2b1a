/*
 * Holds the text of one story, typed by an integer, together with its own tables of revisions,
 * fields, objects, text markers, editable ranges, smart tags and subdocuments, and a group nesting
 * counter. Text grows through the builder that getText returns, and positions recorded elsewhere
 * are taken from its current length.
 */
package tika.words;

final class Story2
{
    Story2(int storyType)
    {
        this.storyType = storyType;
    }

    final void enterGroup()
    {
        // The counter is not clamped, so it always equals enter calls minus exit calls and can
        // drop below zero.
        nestingDepth++;
    }

    final void exitGroup()
    {
        nestingDepth--;
    }

    final void recordStartOffset(int offset)
    {
        // Both tables get one entry per call: revisions gets this story's own character count, and
        // objects gets the caller's offset (StoryList passes the combined length of all stories).
        revisions.add(text.length());
        objects.add(offset);
    }

    // Writes the text as UTF-16LE, low byte first.
    final int writeText(StreamWriter writer) throws Exception
    {
        // charAt walks UTF-16 code units, so a surrogate pair is written as two separate units,
        // each as two bytes.
        for (int i = 0; i < text.length(); i++)
        {
            char nextCharacter = text.charAt(i);
            writer.writeByte((byte)nextCharacter);
            writer.writeByte((byte)(nextCharacter >> 8));
        }

        // The count is in characters, not bytes: for "ab" four bytes are written and 2 is
        // returned.
        return text.length();
    }

    final int getStoryType()
    {
        return storyType;
    }

    final PropertyList2 getRevisions()
    {
        return revisions;
    }

    final StyleList4 getFields()
    {
        return fields;
    }

    final RangeList getObjects()
    {
        return objects;
    }

    final BookmarkTable getTextIndex()
    {
        return textIndex;
    }

    final EditableRangeTable getRangeIndex()
    {
        return rangeIndex;
    }

    final SmartTagPart getSmartTagIndex()
    {
        return smartTagIndex;
    }

    final SubDocumentGroup getSubDocumentIndex()
    {
        return subDocumentIndex;
    }

    final StringBuilder getText()
    {
        return text;
    }

    final int getLength()
    {
        return text.length();
    }

    final int getNestingDepth()
    {
        return nestingDepth;
    }

    private int storyType;
    private PropertyList2 revisions = new PropertyList2();
    private StyleList4 fields = new StyleList4();
    private RangeList objects = new RangeList(2);
    private BookmarkTable textIndex = new BookmarkTable();
    private EditableRangeTable rangeIndex = new EditableRangeTable();
    private SmartTagPart smartTagIndex = new SmartTagPart();
    private SubDocumentGroup subDocumentIndex = new SubDocumentGroup();
    private StringBuilder text = new StringBuilder();
    private int nestingDepth;
}
