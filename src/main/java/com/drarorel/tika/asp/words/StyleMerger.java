/*
 * Merges the style sheet of the compare context's new document into the old document's. Each new
 * style is looked up in the old sheet, by identifier for built-in styles and by name otherwise. A
 * match of the same kind is compared through RevisionMerger; otherwise the style is cloned into
 * the old sheet. Both paths record in the context a mapping from the new style's index to its
 * old-document index, and mergeStyle returns that index so base and linked references can be
 * rewritten. Merged default run and paragraph attributes, prepared first, fill gaps in imported
 * styles that have no base.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectSet;

final class StyleMerger {

    private StyleMerger(CompareContext compareContext) {
        context = compareContext;
    }

    /**
     * Each call builds a fresh merger, so the visited set starts empty while mappings already in
     * the context persist.
     */
    static void merge(CompareContext compareContext) throws Exception {
        StyleMerger styleMerger = new StyleMerger(compareContext);
        styleMerger.mergeStyles();
    }

    private void mergeStyles() throws Exception {
        TextEscaper.trace("{Style sheet}");
        // Holds run attributes despite its name: the new document's defaults, cloned, with the old
        // document's defaults merged in; tableStyles gets the same treatment for paragraph
        // attributes.
        paragraphStyles =
            (RunAttrCollection) context.getNewDocument().getStyles().getDefaultRunAttributes().deepClone();
        paragraphStyles.mergeFrom(context.getOldDocument().getStyles().getDefaultRunAttributes());
        tableStyles =
            (ParagraphAttrCollection) context.getNewDocument().getStyles().getDefaultParagraphAttributes().deepClone();
        tableStyles.mergeFrom(context.getOldDocument().getStyles().getDefaultParagraphAttributes());
        TextEscaper.enter();
        Style style;
        for (java.util.Iterator<Style> i = context.getNewDocument().getStyles().iterator(); i.hasNext();) {
            style = i.next();
            mergeStyle(style);
        }
        TextEscaper.exit();
    }

    private int mergeStyle(Style style) throws Exception {
        Style matchingStyle = findMatchingStyle(style);
        if (matchingStyle == null) {
            return importStyle(style);
        }
        return compareStyles(matchingStyle, style);
    }

    private void copyLinkedProperties(Style style) {
        // Only styles whose base is 12287 or 10 receive the defaults, and copyStyleIfAbsent keeps
        // any attribute the style already sets.
        if (style.getBasedOnIndex() != 12287 && style.getBasedOnIndex() != 10)
        {
            return;
        }
        copyAllStyles(paragraphStyles, style.getRunProps());
        // Character styles take only the run defaults.
        if (style.getType() != StyleType.CHARACTER) {
            copyAllStyles(tableStyles, style.getParagraphProps());
        }
    }

    private static void copyAllStyles(AttrCollection styleSoruce, AttrCollection copyDestination) {
        for (int i = 0; i < styleSoruce.getCount(); i++) {
            copyStyleIfAbsent(styleSoruce, copyDestination, styleSoruce.keyAt(i));
        }
    }

    private static void copyStyleIfAbsent(AttrCollection styleSoruce, AttrCollection copyDestination, int propertyId) {
        if (copyDestination.containsKey(propertyId)) {
            return;
        }
        copyDestination.setLocal(propertyId, styleSoruce.get(propertyId));
    }

    private int importStyle(Style style) throws Exception {
        if (context.hasRightMapping(style.getIndex())) {
            return context.getRightMapping(style.getIndex());
        }
        TextEscaper.trace(MessageFormatter.format("Import {0}.", describeStyle(style)));
        Style clonedStyle = style.cloneStyle();
        clonedStyle.setIndexWithoutUpdate(context.getOldDocument().getStyles().getNextAvailableIndex());
        copyLinkedProperties(clonedStyle);
        context.getOldDocument().getStyles().addStyleWithAliases(clonedStyle, (String[]) null);
        // Recorded before the base and linked styles are merged, so a chain that leads back to
        // this style hits the mapping check above instead of importing it again.
        context.putRightMapping(style.getIndex(), clonedStyle.getIndex());
        // 12287 marks a missing base or linked style
        if (style.getBasedOnIndex() != 12287) {
            // mergeStyle may import or compare the base in turn, and returns its old-document
            // index.
            clonedStyle.setBasedOnIndex(mergeStyle(style.getBasedOnStyle()));
        }
        if (style.getLinkedStyleIndex() != 12287) {
            clonedStyle.setLinkedStyleIndex(mergeStyle(style.getLinkedStyle()));
        }
        if (style.getParagraphProps().getListId() != 0) {
            clonedStyle.getParagraphProps().setListId(ListImporter.resolveListId(0, style.getParagraphProps().getListId(), context));
            // List styles also have their list definition pointed at the style's new index in the
            // old sheet.
            if (clonedStyle.getType() == StyleType.LIST) {
                clonedStyle.getList().getListDefinition().setStyleId(clonedStyle.getIndex());
            }
        }
        return clonedStyle.getIndex();
    }

    private int compareStyles(Style styleLeft, Style styleRight) throws Exception {
        // Nulls come from the recursive base comparison when one chain ends sooner; that caller
        // ignores the result.
        if (styleLeft == null || styleRight == null) {
            return 0;
        }
        // Marking the left style before recursing stops cycles in base chains and compares each
        // old style at most once per merge call.
        if (visited.contains(styleLeft)) {
            return context.getRightMapping(styleRight.getIndex());
        }
        visited.add(styleLeft);
        if (context.hasRightMapping(styleRight.getIndex())) {
            return context.getRightMapping(styleRight.getIndex());
        }
        if (styleRight.getBasedOnIndex() != 12287 && styleRight.getBasedOnIndex() != 10)
        {
            compareStyles(styleLeft.getBasedOnStyle(), styleRight.getBasedOnStyle());
        }
        // Table styles and identifier 65 are mapped without a RevisionMerger pass.
        if (styleLeft.getType() != StyleType.TABLE && styleLeft.getStyleIdentifier() != 65) {
            TextEscaper.trace(MessageFormatter.format("Compare {0}.", describeStyle(styleRight)));
            RevisionMerger.mergeStyles(styleLeft, styleRight, context);
        }
        context.putRightMapping(styleRight.getIndex(), styleLeft.getIndex());
        return styleLeft.getIndex();
    }

    private Style findMatchingStyle(Style style) {
        Style matchedStyle;
        if (style.getBuiltIn()) {
            matchedStyle = context.getOldDocument().getStyles().getByIdentifier(style.getStyleIdentifier(), false);
        } else {
            matchedStyle = context.getOldDocument().getStyles().getByName(style.getName(), false);
        }
        // A name or identifier match is rejected when its kind differs, which sends the style to
        // importStyle.
        if (matchedStyle == null || !isSameStyleKind(matchedStyle, style)) {
            return null;
        }
        return matchedStyle;
    }

    private static boolean isSameStyleKind(Style styleA, Style styleB) {
        if (styleA == null && styleB == null) {
            return true;
        }
        if (styleA != null && styleB == null) {
            return false;
        }
        if (styleA == null) {
            return false;
        }
        if (styleA.getType() != styleB.getType()) {
            return false;
        }
        int kindA = getEffectiveKind(styleA);
        int kindB = getEffectiveKind(styleB);
        // Both styles must have a base or both lack one: a paragraph style based on 12287 does not
        // match one based on 3.
        if (kindA == 12287 && kindB != 12287) {
            return false;
        }
        if (kindA != 12287 && kindB == 12287) {
            return false;
        }
        return true;
    }

    private static int getEffectiveKind(Style style) {
        switch (style.getType()) {
            case StyleType.CHARACTER:
                // A character style based on 10 counts as having no base, so it matches a
                // character style based on 12287.
                if (style.getBasedOnIndex() == 10) {
                    return 12287;
                }
                else {
                    return style.getBasedOnIndex();
                }
            default:
                return style.getBasedOnIndex();
        }
    }

    private static String describeStyle(Style style) {
        if (style.getBuiltIn()) {
            return MessageFormatter.format("StyleIdentifier.{0}",
                Integer.valueOf(style.getStyleIdentifier()));
        }
        return MessageFormatter.format("\'{0}\'", style.getName());
    }

    private RunAttrCollection paragraphStyles;
    private ParagraphAttrCollection tableStyles;
    private ObjectSet<Style> visited = new ObjectSet<Style>();
    private CompareContext context;
}
