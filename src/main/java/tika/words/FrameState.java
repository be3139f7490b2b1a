/*
 * Holds mutable state for one frame. It covers anchoring and relative position, size and offsets,
 * link and caption text, table and text layout strings, and colors, and it takes its border data
 * from BorderSpec. The fields are package-private and have no accessors other than hasStyleName.
 */
package tika.words;

final class FrameState extends BorderSpec
{
    FormatStyle formatStyle = null;

    /**
     * Both axes start out positioned relative to the paragraph.
     */
    String horizontalRelativeTo = "paragraph";
    String verticalRelativeTo = "paragraph";

    boolean visible = true;

    /**
     * Each instance gets its own ShapeColors, made when the instance is created.
     */
    ShapeColors colors = new ShapeColors();
    int zOrder;
    String anchorType;
    String anchorPage;
    String relativeWidth;
    String relativeHeight;
    String wrapType;
    double posX;
    double posY;
    double frameWidth;
    double frameHeight;

    String titleText;
    String descText;
    String hrefValue;
    String targetValue;
    String nameValue;

    int columnCount;
    int rowCount;
    String styleName;
    String cellSpacing;
    String cellPadding;
    String textAlign;
    String verticalAlign;
    String fontFamily;
    String fontStyle;
    String lineHeight;
    String indentLeft;
    String indentRight;
    String marginTop;
    String marginBottom;
    String borderStyle;
    String shadowStyle;
    String pageNumber;
    String language;
    String sourceName;
    String sourceType;
    String sourceHref;
    String sourceTitle;

    String parentStyleName = null;
    boolean mirrored;

    boolean autoFlag = false;
    /**
     * Spans start at one cell, not zero.
     */
    int columnSpan = 1;
    int rowSpan = 1;

    int startOffset = 0;
    int endOffset = 0;

    boolean wrapEnabled = false;

    /**
     * Returns true for any non-null styleName, even an empty string.
     */
    final boolean hasStyleName()
    {
        if (styleName != null)
            return true;
        else
            return false;
    }
}
