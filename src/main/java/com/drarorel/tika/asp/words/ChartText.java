/*
 * Holds chart text in one of two forms: plain text, built on demand from the cells of a body table
 * and cached, or rich run content; an optional layout sits alongside. The setters keep the kind
 * flag and the cache consistent: setBody clears the cached text, setText replaces the body, and
 * setContent and setLayout switch the kind. getText picks the source by kind, and with kind 1 but
 * no content it falls back to the plain-text path. getFirstValue and hasValue both inspect the
 * first child of the run content.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Text in one of three forms: plain text (built from the body's cells), run content, or a layout.
 * The kind field records whether run content is in use.
 */
final class ChartText extends BaseNode implements Cloneable
{
    final String getText()
    {
        // With run content set, the text is joined from the text runs of all paragraphs; other
        // inline nodes add nothing.
        if (kind == 1 && content != null)
        {
            StringBuilder builder = new StringBuilder();

            for (ShapeGroup paragraph : content.getChildren())
                for (ShapeNode node : paragraph.getChildren())
                {
                    TextRun run = NodeUtils.castTo(node, TextRun.class);
                    if (run != null)
                        NodeUtils.appendText(builder, run.getText());
                }

            return builder.toString();
        }
        else
            return buildText();
    }

    /**
     * Turns the checked exception from cloning into an unchecked one, so copy needs no throws
     * clause.
     */
    private Object memberwiseClone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException exc)
        {
            throw new IllegalStateException(exc);
        }
    }

    final ChartText copy()
    {
        // The memberwise clone shares every reference; body, content and layout are replaced with
        // copies when present.
        ChartText clone = (ChartText)memberwiseClone();

        if (body != null)
            clone.body = body.copy();

        if (content != null)
            clone.content = content.deepClone();

        if (layout != null)
            clone.layout = layout.copy();

        clone.setExtensions(getExtensions());
        return clone;
    }

    final float getFirstValue()
    {
        // NaN means there is no first run with defined properties.
        float firstValue = Float.NaN;

        // Reads the font size percent from the tab list in the first run's properties; hasValue
        // tests the same condition, so callers can check it before reading.
        ShapeGroup node = getFirstRun();
        if (node != null && node.getProperties().isDefined())
            firstValue = (float)node.getProperties().getTabList()
                    .getFontSize().getPercent();

        return firstValue;
    }

    final int getKind()
    {
        return kind;
    }

    // 0 for plain text or a layout, 1 for run content.
    private int kind = 0;

    /**
     * Table whose value cache supplies the cells that buildText joins.
     */
    private TagTable body;

    /**
     * cachedText holds the text that buildText returns; rawText keeps the last value given to
     * setText and is not touched by setBody or buildText.
     */
    private String cachedText, rawText;

    private ElementContainer content;

    private TextDirection layout;

    final TagTable getBody()
    {
        return body;
    }

    final void setBody(TagTable value)
    {
        body = value;
        // Clearing the cache makes the next buildText call rebuild from the new body.
        cachedText = null;
    }

    final String buildText()
    {
        // Rebuilt only while the cache has no text and a body exists; text given to setText is
        // returned as it is.
        if (!StringUtil2.isNotEmpty(cachedText) && body != null)
        {
            StringBuilder builder = new StringBuilder();

            // Cells are read by index up to the cache length; null cells add neither text nor a
            // separating space.
            for (int i = 0; i < body.getValueCache().getLength(); i++)
            {
                ChartValuePoint rawPoint = body.getValueCache().getPoint(i);

                if (rawPoint != null)
                {
                    NodeUtils.appendText(builder, rawPoint.getText());
                    // Each cell is followed by a space before normalizing, so cells "a" and "b"
                    // give "a b ".
                    NodeUtils.appendText(builder, " ");
                }
            }

            // The result stays cached until setBody or setText is called; an empty result fails
            // the emptiness test, so it is rebuilt on every call.
            cachedText = MessageFormatter.normalize(builder.toString());
        }

        return cachedText;
    }

    final void setText(String value)
    {
        // Switches to plain text and drops the body, so buildText returns this value instead of
        // rebuilding it.
        kind = 0;

        rawText = value;
        cachedText = value;
        body = null;
    }

    final String getRawText()
    {
        return rawText;
    }

    final ElementContainer getContent()
    {
        return content;
    }

    final void setContent(ElementContainer value)
    {
        // Marks run content without clearing the body, text or layout.
        kind = 1;
        content = value;
    }

    final TextDirection getLayout()
    {
        return layout;
    }

    final void setLayout(TextDirection value)
    {
        layout = value;

        // Setting a null layout leaves the kind as it was.
        if (layout != null)
            kind = 0;
    }

    final boolean hasValue()
    {
        // True only when the run content has a first child whose properties are defined; kind is
        // not consulted, so content left over after setText or setLayout still counts.
        ShapeGroup node = getFirstRun();
        if (node != null && node.getProperties().isDefined())
            return true;
        else
            return false;
    }

    private ShapeGroup getFirstRun()
    {
        // Only the first child is looked at, and it must be a ShapeGroup.
        if (content != null && content.getChildren().get(0) != null)
            return content.getChildren().get(0);

        return null;
    }
}
