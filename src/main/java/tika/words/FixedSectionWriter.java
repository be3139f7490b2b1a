/*
 * Routes shapes and text runs into one node tree that hangs off the part given to the constructor.
 * addBookmarkRange adds a StyleNode under that base part, tags it with a new id from the shared
 * WriterState, and sends later blocks and runs into it until clearOverride points them back at the
 * base part.
 */
package tika.words;

import tika.words.internal.FieldNode;
import tika.words.internal.ImageField;
import tika.words.internal.NodeBase;
import tika.words.internal.StyleNode;

final class FixedSectionWriter implements NodeRegistry
{
    private NodeBase basePart;
    private WriterState state;
    /**
     * Target for appendBlock and appendRun: either basePart or the StyleNode made by the latest
     * addBookmarkRange.
     */
    private NodeBase currentPart;

    public FixedSectionWriter(WriterState state, NodeBase part)
    {
        basePart = part;
        this.state = state;
        this.currentPart = part;
    }

    @Override
    public final NodeListHolder appendBlock(ShapeRun shot) throws Exception
    {
        FieldNode shape = NodeUtils.createField(shot, state);
        currentPart.visitItem(shape);
        // The returned layout targets the new shape itself, so content placed through it nests
        // inside the shape.
        return new ParagraphLayout2(state, shape, "");
    }

    @Override
    public final NodeListHolder appendRun(TextRun5 run)
    {
        return new ParagraphLayout2(state,
            this.currentPart,
            ByteParser.convert(run.getProps().getValue(), true));
    }

    @Override
    public final NodeListHolder currentRange()
    {
        // Built on basePart, not currentPart, so an active bookmark override does not affect it.
        return new ParagraphLayout2(state, basePart, "");
    }

    @Override
    public final void addBookmarkRange(ImageField bookmark)
    {
        StyleNode hyperlink = new StyleNode();
        basePart.visitItem(hyperlink);
        // Each call uses one id, and the StyleNode stores the same value the bookmark now holds.
        bookmark.setIndex(state.allocateId());
        hyperlink.getProperties().add(bookmark.getIndex());
        currentPart = hyperlink;
    }

    @Override
    public final void clearOverride()
    {
        currentPart = basePart;
    }
}
