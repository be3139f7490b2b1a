/*
 * Plain holder for a parsed style definition: id and minimum-version strings, a 3D scene, style
 * labels, category priorities and two arrays of localized text, with findStyleLabel searching the
 * labels by name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class StyleDefinition extends BaseNode
{
    final String getUniqueId()
    {
        return this.uniqueId;
    }

    final void setUniqueId(String value)
    {
        this.uniqueId = value;
    }

    final String getMinVer()
    {
        return this.minVer;
    }

    final void setMinVer(String value)
    {
        this.minVer = value;
    }

    final Scene3D getScene3d()
    {
        return this.scene3d;
    }

    final void setScene3d(Scene3D value)
    {
        this.scene3d = value;
    }

    final NamedFormatting[] getStyleLabels()
    {
        return this.styleLabels;
    }

    final void setStyleLabels(NamedFormatting[] value)
    {
        this.styleLabels = value;
    }

    final NamedPriority[] getEffects()
    {
        return this.effects;
    }

    final void setEffects(NamedPriority[] value)
    {
        this.effects = value;
    }

    final LocalizedText[] getFillColors()
    {
        return this.fillColors;
    }

    final void setFillColors(LocalizedText[] value)
    {
        this.fillColors = value;
    }

    final LocalizedText[] getLineColors()
    {
        return this.lineColors;
    }

    final void setLineColors(LocalizedText[] value)
    {
        this.lineColors = value;
    }


    /**
     * Returns the first label whose name matches by MessageFormatter.areEqual, or null when name
     * has no text or nothing matches. setStyleLabels must have been called first, since iterating
     * a null array throws.
     */
    public final NamedFormatting findStyleLabel(String name)
    {
        if (!StringUtil2.isNotEmpty(name))
            return null;

        // Scans the array in order, so when names repeat the earliest label is returned.
        for (NamedFormatting nmf : this.styleLabels)
        {
            if (MessageFormatter.areEqual(nmf.getName(), name))
                return nmf;
        }

        return null;
    }


    private String uniqueId;
    private String minVer;

    private Scene3D scene3d;

    private NamedFormatting[] styleLabels;

    /**
     * Stays null unless setEffects is called; StyleDefParser calls it only when a catLst child
     * appears.
     */
    private NamedPriority[] effects;

    private LocalizedText[] fillColors;
    private LocalizedText[] lineColors;
}
