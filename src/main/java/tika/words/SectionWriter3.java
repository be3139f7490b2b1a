/*
 * Splits a RunNode's content between two child parts that are each created on first use: a
 * ParagraphNode inserted at the front for eight-bit runs, and a BookmarkNode appended for all
 * other runs. While a bookmark range is open, its StyleNode takes priority over both parts. That
 * StyleNode sits under the default part, and its id comes from the shared WriterState.
 */
package tika.words;

import tika.words.internal.BookmarkNode;
import tika.words.internal.FieldNode;
import tika.words.internal.ImageField;
import tika.words.internal.NodeBase;
import tika.words.internal.ParagraphNode;
import tika.words.internal.RunNode;
import tika.words.internal.StyleNode;

final class SectionWriter3 implements NodeRegistry
{
    private WriterState state;
    private RunNode factory;
    private ParagraphNode firstPart;
    private BookmarkNode defaultPart;
    /**
     * When non-null, this wins over both lazy parts in selectPart; only clearOverride sets it back
     * to null.
     */
    private StyleNode overridePart;

    public SectionWriter3(WriterState state, RunNode factory)
    {
        this.state = state;
        this.factory = factory;
    }

    @Override
    public final NodeListHolder appendBlock(ShapeRun shot) throws Exception
    {
        FieldNode shape = NodeUtils.createField(shot, state);
        // Blocks go through the same part selection as text runs.
        selectPart(shot).visitItem(shape);
        return new ParagraphLayout2(state, shape, "");
    }

    @Override
    public final NodeListHolder appendRun(TextRun5 run) throws Exception
    {
        return new ParagraphLayout2(state,
            selectPart(run),
            ByteParser.convert(run.getProps().getValue(), true));
    }

    /**
     * Checks in order: the override, then the eight-bit flag, then the default part. For example,
     * an eight-bit run with no open bookmark lands in the ParagraphNode.
     */
    private NodeBase selectPart(TextRun5 run) throws Exception
    {
        if (overridePart != null)
        {
            return overridePart;
        }
        else if (run.isEightBit())
        {
            return getFirstPart();
        }
        else
        {
            return getDefaultPart();
        }
    }

    @Override
    public final NodeListHolder currentRange()
    {
        return new ParagraphLayout2(state, getDefaultPart(), "");
    }

    @Override
    public final void addBookmarkRange(ImageField bookmark)
    {
        // A bookmark StyleNode always nests under the default part, which is created here if
        // needed, never under the first part.
        NodeBase parent = getDefaultPart();
        StyleNode hyperlink = new StyleNode();
        parent.visitItem(hyperlink);
        bookmark.setIndex(state.allocateId());
        hyperlink.getProperties().add(bookmark.getIndex());
        overridePart = hyperlink;
    }

    @Override
    public final void clearOverride()
    {
        overridePart = null;
    }

    private NodeBase getFirstPart()
    {
        if (firstPart == null)
        {
            firstPart = new ParagraphNode();
            // Placed at index 0, ahead of any children the factory already has, so it comes before
            // the default part even if that part was created first.
            factory.insertChild(0, firstPart);
        }
        return firstPart;
    }

    private NodeBase getDefaultPart()
    {
        if (defaultPart == null)
        {
            defaultPart = new BookmarkNode();
            factory.visitItem(defaultPart);
        }
        return defaultPart;
    }
}
