/*
 * Builds a Border from CSS and a theme color, and reads a spacing number from the CSS under
 * borderName; line style, width and color are copied to another Border only when visible, and
 * spacing only when nonzero.
 */
package tika.words;

import tika.words.internal.NumberUtil;
import tika.words.internal.StringUtil;

final class BorderEdge
{
    BorderEdge(CssDeclarations css, int themeColor, String borderName)
    {
        StringUtil.hasChars(borderName);

        this.border = new Border();
        NodeUtils.applyBorder(css, themeColor, this.border);

        this.spacing = css.getNumber(borderName);
    }

    final void copyVisibleBorder(Border dst)
    {
        if (border.isVisible())
        {
            dst.setLineStyle(border.getLineStyle());
            dst.setLineWidth(border.getLineWidth());
            dst.setColorValue(border.getColorValue());
        }
    }

    final void applySpacing(Border dst)
    {
        if (hasSpacing())
            dst.setDistanceClamped(spacing);
    }

    final boolean isVisible()
    {
        return border.isVisible();
    }

    final int getLineStyle()
    {
        return border.getLineStyle();
    }

    /**
     * A spacing that NumberUtil.isZero accepts counts as absent, so getSpacing reports 0 and
     * applySpacing leaves the target's distance untouched.
     */
    final boolean hasSpacing()
    {
        return !NumberUtil.isZero(spacing);
    }

    final double getSpacing()
    {
        return hasSpacing() ? spacing : 0;
    }

    private Border border;
    private double spacing;
}
