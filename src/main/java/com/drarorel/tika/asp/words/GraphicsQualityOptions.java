/*
 * Holds a mutable map of AWT rendering hints and turns it into a RenderingHints object for page
 * rendering.
 */
package com.drarorel.tika.asp.words;

import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

/**
 * Rendering hints that override the defaults when pages are rendered to images: for example
 * KEY_ANTIALIASING set to VALUE_ANTIALIAS_ON, or KEY_INTERPOLATION set to bicubic.
 */
public class GraphicsQualityOptions
{
    /**
     * The hints, by key; empty until hints are put. Changes to the map change these options.
     */
    public Map<RenderingHints.Key, Object> getRenderingHints()
    {
        return renderingHints;
    }

    public void setRenderingHints(Map<RenderingHints.Key, Object> value)
    {
        // Null installs a new empty map, so getRenderingHints never returns null; a non-null map
        // is stored as given, so the caller's later changes to it apply here.
        renderingHints = value != null ? value : new HashMap<RenderingHints.Key, Object>();
    }

    /**
     * The hints as a RenderingHints object for the renderer.
     */
    final RenderingHints toRenderingHints()
    {
        return new RenderingHints(renderingHints);
    }

    private Map<RenderingHints.Key, Object> renderingHints = new HashMap<RenderingHints.Key, Object>();
}
