/*
 * Turns theme-based colors on styles, table rows, cells and run borders into concrete ColorValue
 * settings. Each time it passes a color, shade and tint triple plus the theme to
 * NodeUtils.resolveThemeColor, and it stores the result only when that result is non-null. The
 * document, row and cell entry points return with no changes when the document has no theme.
 * Separately, each instance keeps a stack of FallbackChain entries for HTML elements: pushStyle
 * builds a chain from an element's background-color and the current chain, popStyle removes it,
 * and currentStyle reads it, so a pop should follow each push.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ObjectStack;

import java.util.Map;

class PropertyUpdater {
    static void applyToDocument(Document document) {
        applyStyles(document.getStyles(), document.getThemeOrNull());
    }

    /**
     * Table styles also get the shading inside each conditional style resolved, and every style,
     * table or not, has its paragraph borders resolved.
     */
    static void applyStyle(Style style, Theme theme) {
        TableStyle style1;
        if ((style1 = CollectionUtil.asType(style,
                TableStyle.class)) != null) {
            applyConditionalShadings(style1.getConditionalStyles().getItems(), theme);
        }

        applyBorders(style.getParaProps(), theme);
    }

    private static void applyStyles(StyleCollection styles, Theme theme) {
        if (styles == null || theme == null) {
            return;
        }

        for (Style style : styles) {
            Style style1;
            applyStyle(style1 = style, theme);
        }
    }

    static void applyToRow(Row row) {
        Theme theme;
        if ((theme = row.getDocument().getThemeOrNull()) == null) {
            return;
        }

        RowProperties ykj;
        // Row shading is resolved only when attribute 4330 is set on the row.
        if ((ykj = row.getRowProps()).hasAttribute(4330)) {
            applyShading(ykj.getShading(), theme);
        }

        // A border is fetched for every key in borderIndexMap, and applyBorder skips any that come
        // back null.
        for (Integer integer : RowProperties.borderIndexMap.getValues()) {
            applyBorder((Border) ykj.get(integer.intValue()), theme);
        }
    }

    static void applyToCell(Cell cell) {
        Theme theme;
        if ((theme = cell.getDocument().getThemeOrNull()) == null) {
            return;
        }

        CellFormat3 yd;
        // Follows the same pattern as rows: attribute 3170 controls shading, and the borders come
        // from the keys in CellFormat3.borderKeys.
        if ((yd = cell.getCellAttrs()).hasAttribute(3170)) {
            applyShading(yd.getShading(), theme);
        }

        int[] borderKeys;
        int length = (borderKeys = CellFormat3.borderKeys).length;

        for (int i = 0; i < length; ++i) {
            applyBorder((Border) yd.get(borderKeys[i]), theme);
        }
    }

    static void applyBorderShading(RunProperties2 yr, Theme theme) {
        Object o;
        // Attributes 500, 520 and 510 are passed as color, shade and tint. Nothing changes when no
        // theme color is stored or when the resolved value is null or empty.
        if ((o = yr.get(500)) == null) {
            return;
        }

        ColorValue ss;
        if ((ss = NodeUtils.resolveThemeColor(o, yr.get(520),
                yr.get(510), theme)) == null || ss.isEmpty()) {
            return;
        }

        // Only replace the stored color when it differs noticeably from the resolved one
        if (maxChannelDifference(yr.getColor(), ss) > 3) {
            yr.setColor(ss);
        }

    }

    private static void applyShading(Shading shading, Theme theme) {
        ColorValue ss;
        // Background and foreground are resolved separately, and a null result leaves that side's
        // current value as it was.
        if ((ss = NodeUtils.resolveThemeColor(shading.getThemeBackgroundColor(),
                shading.getThemeBackgroundShade(), shading.getThemeBackgroundTint(), theme)) != null) {
            shading.setBackgroundColorValue(ss);
        }

        ColorValue ss1;
        if ((ss1 = NodeUtils.resolveThemeColor(shading.getThemeForegroundColor(),
                shading.getThemeForegroundShade(), shading.getThemeForegroundTint(), theme)) != null) {
            shading.setForegroundColorValue(ss1);
        }

    }

    private static void applyBorder(Border border, Theme theme) {
        if (theme == null || border == null) {
            return;
        }

        ColorValue ss;
        if ((ss = NodeUtils.resolveThemeColor(border.getThemeColor(), border.getThemeShade(),
                border.getThemeTint(), theme)) != null) {
            border.setColorValue(ss);
        }

    }

    private static void applyConditionalShadings(Iterable<ConditionalStyle> conditionalStyles, Theme theme) {
        for (ConditionalStyle style : conditionalStyles) {
            ConditionalStyle st;
            // Null entries are skipped, as are conditional styles without border attributes or
            // without shading.
            if ((st = style) != null) {
                if (st.hasBorderAttrs()) {
                    if (st.getBorderAttrs().getShading() != null) {
                        applyShading(st.getBorderAttrs().getShading(), theme);
                    }
                }
            }
        }

    }

    private static void applyBorders(ParagraphProperties2 yya, Theme theme) {
        for (Map.Entry entry : ParagraphProperties2.borderIndexMap) {
            applyBorder((Border) yya.get(((Integer) entry
                    .getValue()).intValue()), theme);
        }

    }

    /**
     * Returns the largest absolute difference across the three channels. A stored (10, 20, 30)
     * against a resolved (12, 24, 30) gives max(2, 4, 0) = 4, which is over 3, so the color is
     * replaced; (13, 20, 30) gives 3, so the stored color is kept.
     */
    private static int maxChannelDifference(ColorValue ss, ColorValue ss1) {
        int red = Math.abs(ss.getRed() - ss1.getRed());
        int green = Math.abs(ss.getGreen() - ss1.getGreen());
        int blue = Math.abs(ss.getBlue() - ss1.getBlue());
        return Math.max(Math.max(red, green), blue);
    }

    void pushStyle(CssContext zpt) {
        if (zpt == null) {
            return;
        }

        ResolvedDeclaration st;
        // A background-color declared as transparent counts as no background at all.
        if ((st = CollectionUtil
                .asType(zpt.getStyle()
                        .getPropertyValue("background-color"), ResolvedDeclaration.class)) != null
                && st.getValue()
                .isSameAs(CssValue.TRANSPARENT)) {
            st = null;
        }

        boolean isDocElement = "html".equals(zpt.owner.getTagName()) || "body"
                .equals(zpt.owner.getTagName());
        ResolvedDeclaration st1 = this.currentStyle().getPrimary();
        ResolvedDeclaration st2 = this.currentStyle().getSecondary();
        // For html and body the element's own background is ignored, and both declarations come
        // from the current chain. For other elements, one that owns its background takes the
        // primary slot and clears the secondary. One that does not own it keeps the inherited
        // primary and records its background as the secondary.
        if (!isDocElement && st != null) {
            if (zpt.ownsBackground) {
                st1 = st;
                st2 = null;
            } else {
                st2 = st;
            }
        }

        FallbackChain n = new FallbackChain(st1, st2, isDocElement, this
                .currentStyle(), isBodyLevel(zpt));
        this.styleStack.push(n);
    }

    void popStyle() {
        ObjectStack stack;
        // An empty stack is left alone, so an unmatched pop does nothing.
        if ((stack = this.styleStack).size() == 0) {
            return;
        }

        this.styleStack.pop();
    }

    private static boolean isBodyLevel(CssContext context) {
        // True for body itself and for element types 5 and 13.
        if (!"body".equals(context.owner.getTagName())) {
            switch (context.elementType) {
                case 5:
                case 13:
                    return true;
                default:
                    return false;
            }
        } else {
            return true;
        }
    }

    FallbackChain currentStyle() {
        ObjectStack stack;
        // Returns the top chain only while its isEnabled() is false. With an empty stack or an
        // enabled top, a new chain with no declarations is built on every call.
        return (stack = this.styleStack).size() != 0 && !this.styleStack.peek()
                .isEnabled() ? this.styleStack.peek() : new FallbackChain(null, null, true, null, true);
    }

    private ObjectStack<FallbackChain> styleStack = new ObjectStack<>();
}
