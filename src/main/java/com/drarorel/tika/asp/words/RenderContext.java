/*
 * Bundles the state for one rendering pass: the layout host, a bounding rectangle, the zoom,
 * effect parameters and a finished flag. Theme, document, custom properties and the effects
 * rendering mode are all fetched through the host on each call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.RectF;

final class RenderContext
{
    RenderContext(LayoutHost parent, RectF flags, int zoom, ShapeEffectParams colors, boolean finished)
    {
        this.parent = parent;
        this.flags = flags; this.zoom = zoom; this.colors = colors; this.finished = finished;
    }

    final void reportError(int code, String m)
    {
        // Draws the message at fixed coordinates (2, 2) on the host's resources; the code argument
        // is not used.
        parent.getResources().drawText(2, 2, m);
    }

    /**
     * Returns false only when both the normalized width and the normalized height are non-zero.
     * For example, width 10 and height 0 gives true.
     */
    final boolean isClear()
    {
        RenderContext self = this;
        if ((int) NodeUtils.normalize((int) flags.getWidth()) != 0)
        { RenderContext inner = this; if ((int) NodeUtils.normalize((int) flags.getHeight()) != 0) return false; }
        return true;
    }

    final LayoutHost getParent() { return parent; }

    final ColorContext getTheme() throws Exception { return parent.getPosition(); }

    final FontFactory getModel() throws Exception { return parent.getDocument().getCustomProperties(); }

    final int getDmlEffectsRenderingMode() { return parent.getBuilder().getDmlEffectsRenderingMode(); }

    final DocumentBase getDocument() throws Exception { return parent.getDocument(); }

    final RectF getFlags() { return flags; }

    final int getZoom() { return zoom; }

    /**
     * Returns the reciprocal of zoom, so zoom 4 gives 0.25. Float division makes zoom 0 give
     * infinity.
     */
    final float getScale()
    {
        RenderContext self = this;
        return 1.0F / (float)zoom;
    }

    final ShapeEffectParams getColors() { return colors; }

    final boolean isFinished() { return finished; }

    final void setFinished(boolean value) { finished = value; }

    private LayoutHost parent;
    private RectF flags;
    private int zoom;
    private ShapeEffectParams colors;
    private boolean finished;
}
