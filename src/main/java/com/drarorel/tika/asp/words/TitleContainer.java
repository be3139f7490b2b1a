/*
 * Lets chart layout treat any titled element alike: read and replace its ChartTitle, read and set
 * its deleted flag, check its visibility, produce the title text and learn which side the title
 * goes on.
 */
package com.drarorel.tika.asp.words;

/**
 * A chart element that carries a title of its own, such as an axis.
 */
interface TitleContainer
{
    /**
     * Whether the element is shown; the title of a hidden element is not laid out.
     */
    boolean isVisible();

    ChartTitle getTitle();

    /**
     * Set when the element shows no title; the title's show flag is its inverse.
     */
    boolean getTitleDeleted();

    void setTitleDeleted(boolean value);

    void setTitle(ChartTitle value);

    /**
     * The text of the title: its own content, or the default text when it has none. Null when
     * the element has no title.
     */
    ChartText generateAutoTitle(ChartBuildContext context);

    /**
     * The side of the element the title is placed on.
     */
    int getTitlePosition();
}
