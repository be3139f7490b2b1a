package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;

/**
 * An OfficeMath laid out as one inline object of a line: its size and baseline come from the
 * math layout (MathRunVisitor), built once on first use.
 */
final class MathRun extends ShapeMetrics
{
    MathRun(OfficeMath math)
    {
        this.math = math;
    }

    /**
     * The laid-out math; its content canvas holds the drawing.
     */
    final MathNode getLayout() throws Exception
    {
        if (this.layout == null)
            this.layout = new MathRunVisitor().layout(this.math);
        return this.layout;
    }

    /**
     * The measures of the laid-out math (box and baseline).
     */
    final MathNode getMetrics() throws Exception
    {
        return getLayout();
    }

    /**
     * The paragraph alignment a line holding only this math takes from its justification: 0 left,
     * 2 right, 1 centered (center, center as group and inline).
     */
    final int getAlignment()
    {
        switch (this.math.getJustification())
        {
            case OfficeMathJustification.LEFT:
                return 0;
            case OfficeMathJustification.RIGHT:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    void setContext(ShapeEntity content)
    {
        this.context = content;
    }

    @Override
    protected long computeLayout() throws Exception
    {
        return FloatUtil.packFloats((float) getWidth(), (float) getHeight());
    }

    @Override
    double getHeight() throws Exception
    {
        return getLayout().box.getHeight();
    }

    @Override
    double getWidth() throws Exception
    {
        return getLayout().box.getWidth();
    }

    @Override
    Node getNode()
    {
        return this.math;
    }

    /**
     * Math always sits in the text of its line.
     */
    @Override
    boolean isInline()
    {
        return true;
    }

    @Override
    boolean isImage()
    {
        return false;
    }

    @Override
    boolean hasImage()
    {
        return false;
    }

    @Override
    boolean getHidden()
    {
        BoolEx hidden = this.math.getRunPr().getHidden();
        return hidden != null && hidden.toBool();
    }

    /**
     * Math carries no hyperlink.
     */
    @Override
    String getHRef()
    {
        return null;
    }

    /**
     * Math carries no title.
     */
    @Override
    String getTitle()
    {
        return null;
    }

    @Override
    boolean hasChildNodes()
    {
        return this.math.hasChildNodes();
    }

    @Override
    boolean isWordArt()
    {
        return false;
    }

    @Override
    boolean isBehindText()
    {
        return false;
    }

    @Override
    boolean hasChart()
    {
        return false;
    }

    @Override
    boolean hasSmartArt()
    {
        return false;
    }

    /**
     * Inline (0): math is never wrapped around.
     */
    @Override
    int getWrapType()
    {
        return 0;
    }

    private final OfficeMath math;
    private MathNode layout;
}
