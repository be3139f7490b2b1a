/*
 * Collects per-page content for fixed HTML export. beginPage records the layout position and
 * render state in pageSettings, starts a fresh EmptyNode output and builds a NestedHandler over
 * it. addShape and addNote delegate to that handler. The frame, paragraph, field, group, cell,
 * block, shape-layout and image callbacks do nothing. Each run gets a new DefaultProvider, and the
 * facade reports a null sink and isEnabled false. getOutput returns the output of the latest
 * beginPage, or null before the first.
 */
package tika.words;

import tika.words.internal.EmptyNode;
import tika.words.internal.ImageField;
import tika.words.internal.Sink;

final class HtmlSinkFacade implements ContentRegistry
{
    @Override
    public final void beginPage(long __layoutPos, RenderStateStack __renderState)
    {
        pageSettings.setPosition(__layoutPos);
        pageSettings.setSection(__renderState);

        // A new output and handler per page keep one page's shapes and notes out of the next.
        // addShape and addNote need beginPage to have run first, since renderer is only set here.
        output = new EmptyNode();
        renderer = new NestedHandler(pageSettings, output);
    }

    @Override
    public final ContentNode2 addShape(ShapeRun __shape) throws Exception
    {
        return renderer.openFigure(__shape);
    }

    @Override
    public final ContentNode2 addNote()
    {
        return renderer.openNote();
    }

    @Override
    public final void startFrame(FrameNode dom_frame)
    {
    }

    @Override
    public final void endFrame(FrameNode dom_frame)
    {
    }

    @Override
    public final void startParagraph(ParagraphLayout3 xamlParagraph)
    {
    }

    @Override
    public final void endParagraph(ParagraphLayout3 dom_p)
    {
    }

    @Override
    public final ContentNode2 addRun(TextRun5 xamlRun)
    {
        return new DefaultProvider();
    }

    @Override
    public final void startField(FieldRun dom_run)
    {
    }

    @Override
    public final void endField(FieldRun dom_run)
    {
    }

    @Override
    public final void startGroup(GroupWrapper dom_group)
    {
    }

    @Override
    public final void endGroup(GroupWrapper dom_group)
    {
    }

    @Override
    public final void startCell(TableCell3 dom_cell)
    {
    }

    @Override
    public final void endCell(TableCell3 dom_cell)
    {
    }

    @Override
    public final void addShapeLayout(ShapeLayout5 xamlShape)
    {
    }

    @Override
    public final void beginBlock()
    {
    }

    @Override
    public final void addImageField(ImageField xamlGlyph)
    {
    }

    @Override
    public final void endBlock()
    {
    }

    @Override
    public final Sink getSink()
    {
        return null;
    }

    @Override
    public final boolean isEnabled()
    {
        return false;
    }

    public final EmptyNode getOutput()
    {
        return output;
    }

    private WriterState pageSettings = new WriterState();
    private EmptyNode output;
    private NestedHandler renderer;
}
