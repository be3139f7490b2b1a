/*
 * Reads one side of a paragraph's list label: level 1 selects the revised label and any other
 * level the original one, for the label text, parts, value, trailing character, font, list and
 * list level. The indent and tab stop getters use frame property overrides when the first override
 * is set, with the revised side reading the second override and the original side the first;
 * otherwise they read the paragraph's label properties at the given level.
 */
package tika.words;

/**
 * Facade over a list label.
 */
final class ListLabelInfo {
    /**
     * Gets list label information from the paragraph.
     */
    static ListLabelInfo forParagraph(Paragraph paragraph) {
        // Level 1 makes every getter read the revised label.
        return new ListLabelInfo(paragraph, null, null, 1);
    }

    /**
     * Gets list label information from the paragraph at the specified level.
     */
    static ListLabelInfo forLevel(Paragraph paragraph, int level) {
        // Besides selecting the side, the level is passed on to getListLabelProperty when no
        // override is set.
        return new ListLabelInfo(paragraph, null, null, level);
    }

    /**
     * Gets list label information from the paragraph with the specified frame
     * properties taking precedence over the paragraph's list formatting list label properties.
     */
    static ListLabelInfo forOverrides(Paragraph paragraph, FrameProperties fillFmt, FrameProperties lineProps,
                                      int level) {
        // hasOverride looks only at fillFmt, so lineProps alone is never used.
        return new ListLabelInfo(paragraph, fillFmt, lineProps, level);
    }

    private ListLabelInfo(Paragraph paragraph, FrameProperties fillFmt, FrameProperties lineProps, int level) {
        this.paragraph = paragraph;
        primaryOverride = fillFmt;
        secondaryOverride = lineProps;
        this.level = level;
    }

    /**
     * Gets the font formatting for the label.
     */
    final Font getLabelFont() {
        // Flag 8 is added to the options only for the revised side.
        int opts = 1;
        if (isPrimary())
            opts |= 8;

        PropertyCollection2 labelProps = paragraph.getListLabel().getLabelRunProperties(true, opts);

        Font font = new Font(labelProps, paragraph.getDocument());

        return font;
    }

    final List getList() {
        return paragraph.getListForLabel(isPrimary());
    }

    final ListLevel getListLevel() {
        return paragraph.getListLevelForLabel(isPrimary());
    }

    final boolean isListItem() {
        if (isPrimary())
            return paragraph.isRevisedListItem();
        else
            return paragraph.isOriginalListItem();
    }

    final boolean hasListLabel() {
        if (isPrimary())
            return paragraph.hasRevisedListLabel();
        else
            return paragraph.hasOriginalListLabel();
    }

    /**
     * Gets the first line indent in points.
     */
    final double getFirstLineIndent() {
        double indent;
        // The revised side reads the second override and the original side the first.
        if (hasOverride()) {
            if (isPrimary())
                indent = secondaryOverride.getSpacingTrailing();
            else
                indent = primaryOverride.getSpacingTrailing();
        } else {
            indent = ((Integer) paragraph.getListLabelProperty(1170, level)).intValue();
        }

        double temp = indent;

        // The raw value is in twentieths of a point, so 720 becomes 36 pt; getLeftIndent and
        // getRightIndent divide the same way.
        indent = indent / 20.0D;

        return indent;
    }

    final double getLeftIndent() {
        double indent;
        if (hasOverride()) {
            if (isPrimary())
                indent = secondaryOverride.getSpacingLeading();
            else
                indent = primaryOverride.getSpacingLeading();
        } else {
            indent = ((Integer) paragraph.getListLabelProperty(1160, level)).intValue();
        }

        double temp = indent;

        indent = indent / 20.0D;

        return indent;
    }

    final double getRightIndent() {
        double indent;
        if (hasOverride()) {
            if (isPrimary())
                indent = (double) secondaryOverride.getLineIndentMode();
            else
                indent = (double) primaryOverride.getLineIndentMode();
        } else {
            indent = ((Integer) paragraph.getListLabelProperty(1150, level)).intValue();
        }

        double temp = indent;

        indent = indent / 20.0D;

        return indent;
    }

    final String[] getLabelParts() {
        String[] labelParts;
        if (isPrimary())
            labelParts = paragraph.getListLabel().getRevisedLabelParts();
        else
            labelParts = paragraph.getListLabel().getOriginalLabelParts();

        return labelParts;
    }

    final String getLabelString() {
        String labelString;
        if (isPrimary())
            labelString = paragraph.getListLabel().getRevisedLabelString();
        else
            labelString = paragraph.getListLabel().getOriginalLabelString();

        return labelString;
    }

    final int getLabelValue() {
        int labelValue;
        if (isPrimary())
            labelValue = paragraph.getListLabel().getRevisedLabelValue();
        else
            labelValue = paragraph.getListLabel().getLabelValue();

        return labelValue;
    }

    final int getTrailingCharacter() {
        int trailingCharacter;
        if (isPrimary())
            trailingCharacter = paragraph.getListLabel().getRevisedTrailingCharacter();
        else
            trailingCharacter = paragraph.getListLabel().getTrailingCharacter();

        return trailingCharacter;
    }

    final Shape getShape() {
        return getListLevel().getPictureShape();
    }

    /**
     * Gets a collection of tab stops for the specified list label.
     */
    final TabStopCollection getTabStops() {
        TabStopCollection tabStops;
        if (hasOverride()) {
            if (isPrimary())
                tabStops = secondaryOverride.getTabStops();
            else
                tabStops = primaryOverride.getTabStops();
        } else {
            tabStops = (TabStopCollection) paragraph.getListLabelProperty(1140, level);
        }

        // A missing collection is replaced by an empty one, so callers never get null.
        if (tabStops != null)
            return tabStops;

        return new TabStopCollection();
    }

    private boolean hasOverride() {
        if (primaryOverride != null)
            return true;
        return false;
    }

    private boolean isPrimary() {
        // Only 1 counts as the revised side; 0 and any other value read the original label.
        if (level == 1)
            return true;
        return false;
    }

    private Paragraph paragraph;

    private FrameProperties primaryOverride;

    private FrameProperties secondaryOverride;

    /**
     * The label side: 1 for the revised label, 0 for the original one.
     */
    private int level;
}
