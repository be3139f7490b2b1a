/*
 * Keeps one story per type 0 through 6 and a stack whose top is the story that receives edits. The
 * add and insert methods tag each item with the current story's own character length, so an item
 * lands just after the text appended so far. Once all text is in, recalculate turns these
 * story-local positions into document-wide ones: revisions and fields get byte offsets counted
 * from a given start, and the text, editable-range, smart-tag and subdocument tables are merged
 * into list-wide tables, each story shifted by the combined length of the stories before it.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ObjectStack;

final class StoryList extends ArrayList<Story2>
{
    StoryList()
    {
        // Stories are added in type order, so a story's list index equals its type, which getStory
        // relies on.
        for (int i = 0; i <= 6; i++)
            CollectionUtil.add(this, new Story2(i));
    }

    final void pushStory(int type)
    {
        // Pushes nest; the pushed story takes every edit until popStory restores the one below it.
        storyStack.push(getStory(type));
    }

    final void popStory()
    {
        storyStack.pop();
    }

    final void recalculate(int pictureDataStart)
    {
        // The steps run in this order so each story's start is recorded before the merged tables
        // are built from the same story lengths.
        setStoryStarts();
        // Offsets start at the given picture data position.
        setOffsets(pictureDataStart);
        rebuildTextIndex();
        rebuildRangeIndex();
        rebuildSmartTagIndex();
        rebuildSubDocumentIndex();
    }

    private void setStoryStarts()
    {
        // Every story receives the same value, the combined length of all stories, not its own
        // start.
        int offset = getTotalLength();

        for (Story2 story : this)
        {
            story.recordStartOffset(offset);
        }
    }

    private void setOffsets(int pictureDataStart)
    {
        // Byte offsets: with a start of 100 and a first story of 5 characters, story 0 is shifted
        // by 100 and story 1 by 110.
        int offset = pictureDataStart;

        for (Story2 story : this)
        {
            story.getRevisions().shiftOffsets(offset);
            story.getFields().shiftOffsets(offset);
            // Each character takes two bytes.
            offset += story.getText().length() << 1;
        }
    }

    private void rebuildTextIndex()
    {
        // Character offsets, not bytes: with story lengths 5 and 3, story 2's entries are shifted
        // by 8.
        int offset = 0;

        for (Story2 story : this)
        {
            textIndex.appendFrom(story.getTextIndex(), offset);
            offset += story.getText().length();
        }
    }

    private void rebuildRangeIndex()
    {
        int offset = 0;
        int tableBase = 0;

        for (Story2 story : this)
        {
            // mergeFrom returns the table base for the next story, so the base is threaded through
            // the loop rather than reset per story.
            tableBase = rangeIndex.mergeFrom(story.getRangeIndex(), offset, tableBase);
            offset += story.getText().length();
        }
    }

    private void rebuildSmartTagIndex()
    {
        int runBase = 0;

        for (Story2 story : this)
        {
            smartTagIndex.appendFrom(story.getSmartTagIndex(), runBase);
            runBase += story.getText().length();
        }

        // After every story's entries, one more run is appended at the combined length of all
        // stories.
        smartTagIndex.addRun(getTotalLength());
    }

    private void rebuildSubDocumentIndex()
    {
        int runBase = 0;

        for (Story2 story : this)
        {
            subDocumentIndex.copyFrom(story.getSubDocumentIndex(), runBase);
            runBase += story.getText().length();
        }

        // As with smart tags, a closing entry is added at the combined length after all stories
        // are copied.
        subDocumentIndex.addIndex(getTotalLength());
    }

    final void appendText(String text)
    {
        // Appending moves getCurrentLength forward, so markers added afterwards fall after this
        // text.
        CollectionUtil.append(currentStory().getText(), text);
    }

    final void addRangeProperty(int flag, int offset, CharacterGrpprl properties)
    {
        // Unlike the other add methods, the position here comes from the caller rather than the
        // current length.
        currentStory().getFields().add(flag, offset, properties);
    }

    final void insertObject(PackedFlags valueAndFlag)
    {
        // Each marker method below records the current story's length at the moment of the call,
        // so calls must follow the text in document order.
        currentStory().getObjects().add(getCurrentLength(), valueAndFlag);
    }

    final void insertTextWithFlag(String text, int flag)
    {
        currentStory().getTextIndex().addStart(getCurrentLength(), text, flag);
    }

    final void appendPlainText(String text)
    {
        currentStory().getTextIndex().addName(getCurrentLength(), text);
    }

    final void addEditableRangeStart(EditableRangeStart bookmark)
    {
        currentStory().getRangeIndex().addStart(getCurrentLength(), bookmark);
    }

    final void addEditableRangeEnd(EditableRangeEnd bookmark)
    {
        currentStory().getRangeIndex().addEnd(getCurrentLength(), bookmark);
    }

    final void addSmartTagStart(SmartTag tag)
    {
        currentStory().getSmartTagIndex().addSmartTag(getCurrentLength(), tag);
    }

    final void addSmartTagEnd(SmartTag tag)
    {
        currentStory().getSmartTagIndex().bindSmartTag(getCurrentLength(), tag);
    }

    final void addSubDocument(SubDocument subDocument)
    {
        currentStory().getSubDocumentIndex().addSubDocument(getCurrentLength(), subDocument);
    }

    final void addAnnotation(ParagraphGrpprl properties)
    {
        // Annotations go into the revisions table, the one setOffsets later shifts to byte
        // positions.
        currentStory().getRevisions().add(getCurrentLength(), properties);
    }

    final void enterGroup()
    {
        currentStory().enterGroup();
    }

    final void exitGroup()
    {
        currentStory().exitGroup();
    }

    final int getCurrentLength()
    {
        return currentStory().getLength();
    }

    final int getTotalLength()
    {
        // Sums all seven stories whatever the stack holds.
        int length = 0;

        for (Story2 story : this)
            length += story.getText().length();

        return length;
    }

    final Story2 getStory(int storyType)
    {
        // The type is used directly as the list index, so a value outside 0 to 6 makes
        // ArrayList.get throw IndexOutOfBoundsException.
        return super.get(storyType);
    }

    final int getStoryType()
    {
        return currentStory().getStoryType();
    }

    final int getNestingDepth()
    {
        return currentStory().getNestingDepth();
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

    private Story2 currentStory()
    {
        // The top of the stack is read without removing it.
        return storyStack.peek();
    }

    private ObjectStack<Story2> storyStack = new ObjectStack<Story2>();
    private BookmarkTable textIndex = new BookmarkTable();
    private EditableRangeTable rangeIndex = new EditableRangeTable();
    private SmartTagPart smartTagIndex = new SmartTagPart();
    private SubDocumentGroup subDocumentIndex = new SubDocumentGroup();
}
