/*
 * Sends every writer event to a current story handler. It starts on a plain NestedHandler that
 * writes straight into the root RowNode. beginStory chooses a handler by story type: types 2, 3
 * and 4 add a GroupNode, ShapeNode2 or CellNode under the root and wrap it, while the listed
 * higher types get a StoryHandler. Any other type keeps the plain story. A non-plain story is
 * committed and made current, and resetToPlain or endFrame finishes it and goes back to the plain
 * story. All handlers share one WriterState, so position, section and ids are common to them.
 */
package tika.words;

import tika.words.internal.CellNode;
import tika.words.internal.ContentNode;
import tika.words.internal.GroupNode;
import tika.words.internal.ImageField;
import tika.words.internal.NodeBase;
import tika.words.internal.RowNode;
import tika.words.internal.ShapeNode2;

final class StoryWriter implements ContentRegistry
{
    /**
     * A single instance is passed to every handler, so ids stay unique across stories and restore
     * changes the position and section every story sees.
     */
    private WriterState state = new WriterState();
    private NodeBase rootPart;
    private NestedHandler plainStory;
    private EventRegistry currentStory;

    public StoryWriter()
    {
        RowNode table = new RowNode();
        rootPart = table;

        plainStory = new NestedHandler(state, table);
        currentStory = plainStory;
    }

    @Override
    public final void restore(long startAddress, RenderStateStack style)
    {
        state.setPosition(startAddress);
        state.setSection(style);
    }

    @Override
    public final void beginFrame(FrameNode shot) throws Exception
    {
        // The cast throws ClassCastException if the frame is not a ShapeLayout5.
        beginStory((ShapeLayout5) shot);
    }

    /**
     * The layout argument is not used; any non-plain story is ended.
     */
    @Override
    public final void endFrame(FrameNode layout)
    {
        // switch back to root story
        resetToPlain();
    }

    @Override
    public final void beginStory(ShapeLayout5 layout) throws Exception
    {
        // For types 2 to 4, the container node is already attached to the root at this point,
        // before commit runs.
        EventRegistry story = createStory(layout);

        // only stories other than the plain one are committed and made current
        if (story != plainStory)
        {
            story.commit();
            currentStory = story;
        }
    }

    private EventRegistry createStory(ShapeLayout5 layout)
    {
        // Example: type 3 appends a ShapeNode2 to the root and returns a NestedHandler writing
        // into it. Type 5 or 14 falls to default, so beginStory leaves the current story
        // unchanged.
        switch (layout.getStoryType())
        {
            case 2:
                GroupNode group = new GroupNode();
                rootPart.visitItem(group);
                return new NestedHandler(state, group);
            case 3:
                ShapeNode2 shape = new ShapeNode2();
                rootPart.visitItem(shape);
                return new NestedHandler(state, shape);
            case 4:
                CellNode cell = new CellNode();
                rootPart.visitItem(cell);
                return new NestedHandler(state, cell);
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
                return new StoryHandler(state, layout);
            default:
                return plainStory;
        }
    }

    @Override
    public final void resetToPlain()
    {
        // The guard means the plain story is never finished, and a second call in a row does
        // nothing.
        if (currentStory != plainStory)
        {
            currentStory.finish();
            currentStory = plainStory;
        }
    }

    @Override
    public final void beginParagraph(ParagraphLayout3 layout) throws Exception
    {
        // This and every method down to currentRange only forward the call, so the receiving
        // handler depends on the last beginStory or resetToPlain.
        currentStory.beginParagraph(layout);
    }

    @Override
    public final void endParagraph(ParagraphLayout3 layout)
    {
        currentStory.endParagraph(layout);
    }

    @Override
    public final NodeListHolder appendBlock(ShapeRun shot) throws Exception
    {
        return currentStory.appendBlock(shot);
    }

    @Override
    public final NodeListHolder appendRun(TextRun5 run) throws Exception
    {
        return currentStory.appendRun(run);
    }

    @Override
    public final void beginBlock(FieldRun haul)
    {
        currentStory.beginBlock(haul);
    }

    @Override
    public final void endBlock(FieldRun haul)
    {
        currentStory.endBlock(haul);
    }

    @Override
    public final void beginSpan(GroupWrapper pending)
    {
        currentStory.beginSpan(pending);
    }

    @Override
    public final void endSpan(GroupWrapper pending)
    {
        currentStory.endSpan(pending);
    }

    @Override
    public final void beginText(TableCell3 tap)
    {
        currentStory.beginText(tap);
    }

    @Override
    public final void endText(TableCell3 tap)
    {
        currentStory.endText(tap);
    }

    @Override
    public final void addBookmarkRange(ImageField bookmark)
    {
        currentStory.addBookmarkRange(bookmark);
    }

    @Override
    public final void clearOverride()
    {
        currentStory.clearOverride();
    }

    @Override
    public final NodeListHolder currentRange()
    {
        return currentStory.currentRange();
    }

    @Override
    public final ContentNode getRootPart()
    {
        // Holds the plain story's content along with the containers created for story types 2 to
        // 4.
        return rootPart;
    }

    @Override
    public final boolean supportsSections()
    {
        // Returns true in every case.
        return true;
    }
}
