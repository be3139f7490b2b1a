/*
 * Carries a set of Java2D rendering hints and passes it to a new GraphicsOptions object whenever
 * drawing options are built.
 */
package tika.words;

import tika.words.internal.GraphicsOptions;

import java.awt.RenderingHints;

public class GraphicsQualityOptions
{   
    final GraphicsOptions toGraphicsOptions()
    {
        GraphicsOptions options = new GraphicsOptions();
        options.setRenderingHints(getRenderingHints());
        return options;
    }

    public RenderingHints getRenderingHints()
    {
        // An empty set is created on first read, so this never returns null, even after
        // setRenderingHints(null).
        if (mRenderingHints == null)
            mRenderingHints = new RenderingHints(null);
        return mRenderingHints;
    }

    public void setRenderingHints(RenderingHints value)
    {
        mRenderingHints = value;
    }

    private RenderingHints mRenderingHints;
}
