/*
 * Keeps one chart title's rich text, border, fill, frame and extension data, plus the
 * TitleContainer that getShow and setShow read and write. setText either builds the one-paragraph,
 * one-run content from createDefaultTitle or trims existing content down to that shape, then
 * writes the string into that run, while getText falls back to LoadOptions.getTitle when there is
 * no text body. deepClone takes a shallow clone and then copies the nested objects.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Title of a chart. Whether the title shows is held by the TitleContainer. Text, fill, line
 * format and layout are held here.
 */
public class ChartTitle implements ExtensionsHolder, Cloneable {
    private ChartRect layout;
    private boolean overlay;
    private ChartShapeProperties lineFormat;
    private ChartText textBody;
    private ChartDataSource fill;
    private com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> extensions;
    /**
     * Null for titles made with the no-argument constructor until setTitleHolder is called;
     * getShow and setShow dereference it, so they need a holder.
     */
    private TitleContainer titleHolder;

    /**
     * A title without a holder, such as the name of a series.
     */
    ChartTitle() {
    }

    ChartTitle(final TitleContainer titleHolder) {
        this.titleHolder = titleHolder;
    }

    /**
     * Object.clone copies every field, so copyComplexPropertiesTo must run next to replace each
     * non-null nested object (border, text body, fill, frame, extension map) with a copy; without
     * it the clone and the original would share and mutate the same objects. The holder reference
     * and the int and boolean fields stay as the shallow copy set them.
     */
    ChartTitle deepClone() {
        ChartTitle title = (ChartTitle) this.memberwiseClone();
        copyComplexPropertiesTo(title);
        return title;
    }

    final void setTitleHolder(final TitleContainer value) {
        this.titleHolder = value;
    }

    protected void copyComplexPropertiesTo(final ChartTitle clone) {
        if (lineFormat != null) {
            clone.lineFormat = lineFormat.copy();
        }
        if (textBody != null) {
            clone.textBody = textBody.copy();
        }
        if (fill != null) {
            clone.fill = fill.copy();
        }
        if (layout != null) {
            clone.layout = layout.deepClone();
        }
        if (extensions != null) {
            clone.extensions = BaseNode.cloneExtensions(extensions);
        }
    }

    public String getText() {
        if (textBody == null) {
            return LoadOptions.getTitle();
        } else {
            return this.textBody.getText();
        }
    }

    /**
     * A value that StringUtil2.isNotBlank rejects drops the text body entirely, so getText then
     * returns the LoadOptions title.
     */
    public void setText(String value) {
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotBlank(value)) {
            this.textBody = null;
            return;
        }

        if (this.textBody == null) {
            this.textBody = new ChartText();
            this.textBody.setContent(createDefaultTitle());
        } else if (this.textBody.getContent() != null) {
            final ArrayList paras = this.textBody.getContent().getChildren();
            while (paras.size() != 1) {
                paras.remove(paras.size() - 1);
            }

            final ShapeGroup para = ((ShapeGroup) paras.get(0));
            final ArrayList texts = para.getChildren();

            if (texts.size() > 0) {
                while (texts.size() != 1) {
                    texts.remove(texts.size() - 1);
                }
            } else {
                para.addChild(new TextRun());
            }

        } else {
            // A body without content gets the default block, as a new body does.
            this.textBody.setContent(createDefaultTitle());
        }

        // The referenced text (body) is dropped on every set: rich content replaces it.
        this.textBody.setBody(null);
        // Relies on the shape built above: paragraph 0 exists and its child 0 is a TextRun.
        final ShapeGroup para = this.textBody.getContent().getChildren().get(0);
        final TextRun item = (TextRun) para.getChildren().get(0);
        item.setText(value);

    }

    private int layoutX = 1;

    final int getLayoutX() {
        return layoutX;
    }

    final void setLayoutX(int value) {
        this.layoutX = value;
    }

    private int layoutY = 1;

    final int getLayoutY() {
        return layoutY;
    }

    final void setLayoutY(int value) {
        this.layoutY = value;
    }

    /**
     * Side of the plot area the title stands on in the cx form (its pos attribute, as
     * ChartEnumParser.parseOverlaySide reads it); 1, the default, is the top.
     */
    final int getPositionType() {
        return positionType;
    }

    final void setPositionType(int value) {
        positionType = value;
    }

    /** Alignment of the title on its side in the cx form (the align attribute); 1, the default, centres it. */
    final int getAlignmentType() {
        return alignmentType;
    }

    final void setAlignmentType(int value) {
        alignmentType = value;
    }

    private int positionType = 1;
    private int alignmentType = 1;

    public boolean getOverlay() {
        return overlay;
    }

    public void setOverlay(boolean value) {
        overlay = value;
    }

    /**
     * Inverts the holder's deleted flag: a title whose holder has had setTitleDeleted(true)
     * reports false.
     */
    public boolean getShow() {
        return !this.titleHolder.getTitleDeleted();
    }

    public void setShow(boolean value) {
        this.titleHolder.setTitleDeleted(!value);
    }

    final ChartRect getFrame() {
        return layout;
    }

    final void setFrame(ChartRect value) {
        this.layout = value;
    }

    /**
     * Unlike getFrame and getContent, which may return null, getBorder and getFill create an empty
     * object on first call and keep it, so later reads return the same instance.
     */
    final ChartShapeProperties getBorder() {
        if (this.lineFormat == null) {
            this.lineFormat = new ChartShapeProperties();
        }

        return lineFormat;
    }

    final void setBorder(ChartShapeProperties value) {
        lineFormat = value;
    }

    final ChartText getContent() {
        return textBody;
    }

    final void setContent(ChartText value) {
        this.textBody = value;
    }

    final ChartDataSource getFill() {
        if (fill == null) {
            fill = new ChartDataSource();
        }
        return fill;
    }

    /**
     * Builds the block setText depends on: one container, one paragraph with the default run
     * formatting, and one empty TextRun.
     */
    private static ElementContainer createDefaultTitle() {
        final ElementContainer theBlock = new ElementContainer();
        final ShapeGroup theParagraph = new ShapeGroup();
        applyDefaultFormatting(theParagraph.getProperties());
        theParagraph.addChild(new TextRun());
        theBlock.appendChild(theParagraph);
        return theBlock;
    }

    /**
     * Marks the properties dirty, then fills the run properties obtained from getTabList; the
     * scheme colour receives its luminance modulation before its offset, in the order they are
     * added.
     */
    private static void applyDefaultFormatting(final ParagraphProperties properties) {
        properties.markDirty(true);
        final RunProperties defaultStyle = properties.getTabList();
        defaultStyle.setFontSize(new Percent(1400));
        defaultStyle.setBold(false);
        defaultStyle.setItalic(false);
        defaultStyle.setUnderline(0);
        defaultStyle.setHighlightIndex(0);
        defaultStyle.setFillColor(new Percent(1200));
        defaultStyle.setOutlineColor(new Percent(0));
        defaultStyle.setScale(0.0);
        final SchemeColor scheme = new SchemeColor();
        scheme.setSchemeIndex(12);
        final LumModTransform lum = new LumModTransform();
        lum.setValue(0.65);
        final LumOffTransform offset = new LumOffTransform();
        offset.setValue(0.35);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(scheme.getTransforms(), lum);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(scheme.getTransforms(), offset);
        defaultStyle.setFill(new ShadingAdapter(scheme));
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> getExtensions() {
        return extensions;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setExtensions(com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> value) {
        extensions = value;
    }

    /**
     * ChartTitle implements Cloneable, so clone() is not expected to throw; the checked exception
     * is wrapped in an unchecked one so callers need not handle it.
     */
    protected Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
