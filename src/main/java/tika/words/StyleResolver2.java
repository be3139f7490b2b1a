/*
 * Resolves the based-on chain of each style in a collection by merging the base's properties into
 * the style, resolving the base first. One set records styles already resolved and another records
 * styles on the current recursion path. Together they stop repeat work and cut a based-on loop
 * short. copyStyle builds the flattened copy of a base whose values are merged, and the stylesheet
 * writer also uses it.
 */
package tika.words;

import tika.words.internal.UniqueSet;

final class StyleResolver2 {
    private StyleCollection styleCollection;

    StyleResolver2(StyleCollection styleCollection) {
        this.styleCollection = styleCollection;
    }

    /**
     * Goes by index. A style reached earlier as some other style's base is already in the resolved
     * set and is skipped here.
     */
    final void resolveAll() {
        for (int index = 0; index < styleCollection.getCount(); index++) {
            resolveStyle(styleCollection.get(index));
        }
    }

    /**
     * The copy takes the style's effective run and paragraph properties at level 0. For a table
     * style, its shading starts from the shared default borders, with the style's table properties
     * copied on after them, and its row properties are taken from the style.
     */
    static Style copyStyle(Style style) {
        Style copy = Style.create(style.getType());
        copy.setRunProperties(style.getEffectiveRunProperties(0));
        copy.setParaProperties(style.getEffectiveParaProperties(0));

        if (style.getType() == StyleType.TABLE) {
            CellFormat3 defaults = new CellFormat3();
            tableBorderDefaults.copyTo((AttributeCollection) defaults);
            ((TableStyle) style).getTablePr().copyTo((AttributeCollection) defaults);

            ((TableStyle) copy).setShading(defaults);
            ((TableStyle) copy).setRowPr(((TableStyle) style).getRowPr());
        }

        return copy;
    }

    private void resolveStyle(Style style) {
        if (isResolved(style))
            return;

        int basedOnStyleID = style.getBasedOnIstd();
        // A style based on itself is returned as is, with no merge and without being marked
        // resolved.
        if (basedOnStyleID == style.getIstd())
            return;

        // A based-on value of 12287 ends the chain: the style is marked resolved with nothing
        // merged into it.
        if (basedOnStyleID == 12287) {
            if (style.getType() == StyleType.TABLE) {
                TableStyle tableStyle = (TableStyle) style;

                // A root table style gets the default borders unless it is style 11 with empty
                // shading. For example, style 11 with no shading entries keeps empty shading.
                if (tableStyle.getIstd() != 11 || tableStyle.getShading().getCount() != 0)
                    tableStyle.getShading().inheritFrom(tableBorderDefaults);
            }

            resolvedStyles.add(style);
            return;
        }

        Style baseStyle = styleCollection.getByIstd(basedOnStyleID, 12287);
        // Recorded before recursing, so that if the base chain leads back here, the base is no
        // longer resolved again.
        resolvingStyles.add(style);

        // The base is resolved first, so the copy carries its whole chain, unless the base is
        // still being resolved further up a based-on loop.
        if (!isResolved(baseStyle) && !resolvingStyles.contains(baseStyle)) {
            resolveStyle(baseStyle);
        }

        // Merging a flattened copy of the base passes on every level of the chain in one step.
        Style copy = copyStyle(baseStyle);
        RtfValueConverter.adjustToBase(copy.getParaProperties(), style.getParaProperties());
        // mergeWith takes values from the base copy; the second arguments are passed as given.
        style.getRunProperties().mergeWith(copy.getRunProperties(), 50);
        style.getParaProperties().mergeWith(copy.getParaProperties(), 1000);

        if (style.getType() == StyleType.TABLE) {
            ((TableStyle)style).getShading().inheritFrom(((TableStyle)copy).getShading());
            ((TableStyle)style).getBorders().inheritFrom(((TableStyle)copy).getBorders());
        }

        resolvedStyles.add(style);
    }

    private boolean isResolved(Style style) {
        return resolvedStyles.contains(style);
    }

    private UniqueSet<Style> resolvedStyles = new UniqueSet<Style>();

    private UniqueSet<Style> resolvingStyles = new UniqueSet<Style>();

    /**
     * Shared default shading for table styles: property 3060 set to zero and eight properties each
     * holding a new Border.
     */
    private static CellFormat3 tableBorderDefaults;

    static {
        tableBorderDefaults = new CellFormat3();
        tableBorderDefaults.set(3060, 0);
        tableBorderDefaults.set(3110, new Border());
        tableBorderDefaults.set(3130, new Border());
        tableBorderDefaults.set(3120, new Border());
        tableBorderDefaults.set(3140, new Border());

        tableBorderDefaults.set(3200, new Border());
        tableBorderDefaults.set(3210, new Border());

        tableBorderDefaults.set(3150, new Border());
        tableBorderDefaults.set(3160, new Border());
    }
}
