/*
 * Field bag for frame and image properties. Callers read and write the package-visible fields
 * directly, and the only accessor is hasSourceUrl. The constructor gives non-default starting
 * values to a few fields and sets others to their Java defaults explicitly. The remaining fields
 * keep Java defaults: null strings, zero numbers, false flags and 0.0 margins.
 */
package com.drarorel.tika.asp.words;

/**
 * Holds frame/image properties parsed from ODF drawing elements.
 */
final class FrameProperties extends com.drarorel.tika.asp.words.BorderProperties
{
    /**
     * Null means no source; see hasSourceUrl.
     */
    String sourceUrl;
    boolean autoFit;
    int columnCount;
    int rowSpan;
    int leftIndent;
    int rightIndent;
    com.drarorel.tika.asp.words.ListStyle parentContainer;
    String fontName;
    String fontFamily;
    String textAlign;
    String verticalAlign;
    String anchorType;
    String wrapMode;
    String relativeTo;
    double marginTop;
    double marginBottom;
    double marginLeft;
    double marginRight;
    String caption;
    String description;
    String layoutMode;
    String shadowStyle;
    String borderStyle;
    int borderWidth;
    int borderSpacing;
    String alternateText;
    String linkTarget;
    String backgroundImage;
    String titleText;
    String contentType;
    String charset;
    String language;
    String keywords;
    String author;
    String createdDate;
    String modifiedDate;
    String revision;
    String status;
    String version;
    String comment;
    boolean visible;
    String tagName;
    String className;
    String styleName;
    String ownerName;
    boolean locked;
    int zIndex;
    com.drarorel.tika.asp.words.ColorSettings borderColors;

    String sourceName;
    boolean floating;
    /**
     * The focus of a gradient fill, in percent: where along the fill the gradient peaks.
     */
    int gradientFocus;

    final boolean hasSourceUrl()
    {
        // Only null counts as absent, so an empty string still reports a source URL.
        return sourceUrl != null;
    }

    FrameProperties()
    {
        sourceName = null;
        autoFit = false;
        // Column count and row span start at 1, not 0.
        columnCount = 1;
        rowSpan = 1;
        leftIndent = 0;
        rightIndent = 0;
        floating = false;
        parentContainer = null;
        // A fresh ColorSettings per frame, so borderColors is non-null after construction and
        // starts with its white back and fore colors.
        borderColors = new com.drarorel.tika.asp.words.ColorSettings();
        // Both relativeTo and anchorType start as "paragraph".
        relativeTo = "paragraph";
        anchorType = "paragraph";
        // Frames start visible, while locked and floating start false.
        visible = true;
    }
}
