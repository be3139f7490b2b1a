/*
 * Renders tracked insertions and deletions as HTML ins and del elements, or as changes to a Font,
 * driven by the effect and color codes in RevisionOptions. writeInsertion and writeDeletion open
 * an element, set a flag and attach a CSS style built from the effect code and, optionally, author
 * and timestamp attributes. closeRevisionTags later ends whichever elements are flagged and clears
 * the flags, so each write is paired with a close. Colors come either from a fixed option color
 * or, when the option holds 18, from a palette assigned per author in order of first appearance.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;

final class RevisionMarkup
{
    private RevisionOptions options;
    private HashMap<String, Color2> colorsByText;
    private Color2 defaultColor;
    private PackageWriter builder;
    /**
     * Set by writeInsertion and cleared by closeRevisionTags, so a second insertion written before
     * a close is still ended only once.
     */
    private boolean hasInsertions;
    private boolean hasDeletions;

    RevisionMarkup(RevisionOptions options, PackageWriter builder)
    {
        this.options = options;
        this.builder = builder;
        colorsByText = new HashMap<>();
        // Used instead of the option or author color whenever a caller passes useDefaultColor.
        defaultColor = RevisionStyler.getCachedColor(12);
    }

    final void writeInsertion(boolean hasInsertEffect, boolean hasBackgroundColor, String author, DateValue ts, boolean useDefaultColor)
    {
        hasInsertions = true;

        builder.getTreeBuilder().openElement("ins", 0);

        StyleBlock style = new StyleBlock();

        if (hasInsertEffect)
        {
            addInsertedStyle(style, author, useDefaultColor);
        }

        if (hasBackgroundColor)
        {
            addAuthorAttributes(style, author, ts);
        }

        // A style attribute is added only if something was set. For example, with both flags false
        // the element stays bare.
        if (style.getCount() != 0)
        {
            builder.getTreeBuilder().addStyle(style.build());
        }
    }

    final void writeDeletion(boolean hasInsertEffect, boolean hasBackgroundColor, String author, DateValue ts, boolean useDefaultColor)
    {
        hasDeletions = true;

        builder.getTreeBuilder().openElement("del", 0);

        StyleBlock style = new StyleBlock();

        if (hasInsertEffect)
        {
            addDeletedStyle(style, author, useDefaultColor);
        }

        if (hasBackgroundColor)
        {
            addAuthorAttributes(style, author, ts);
        }

        if (style.getCount() != 0)
        {
            builder.getTreeBuilder().addStyle(style.build());
        }
    }

    final void closeRevisionTags()
    {
        // del is ended before ins, which nests correctly when the ins element was opened before
        // the del element.
        if (hasDeletions)
        {
            hasDeletions = false;
            builder.getTreeBuilder().endElement("del");
        }

        if (hasInsertions)
        {
            hasInsertions = false;
            builder.getTreeBuilder().endElement("ins");
        }
    }

    final void applyInsertedEffect(Font font, String author, boolean useDefaultColor) throws Exception
    {
        // Insertion codes 1 to 6 recolor the font. Of these, 2 also sets bold and 3 italic, each
        // for both the plain and the Bi variants.
        if (options.getInsertedTextEffect() == 1 || options.getInsertedTextEffect() == 2 ||
                options.getInsertedTextEffect() == 3 || options.getInsertedTextEffect() == 4 ||
                options.getInsertedTextEffect() == 5 || options.getInsertedTextEffect() == 6)
        {
            font.setColorValue(useDefaultColor ? defaultColor : getInsertedColor(author));
        }

        switch (options.getInsertedTextEffect())
        {
            case 2:
                font.setBold(true);
                font.setBoldBi(true);
                break;
            case 3:
                font.setItalic(true);
                font.setItalicBi(true);
                break;

            default:
                break;
        }
    }

    final void applyDeletedEffect(Font font, String author, boolean useDefaultColor) throws Exception
    {
        // Deletion recolors for codes 1 to 7. Code 8 leaves the color alone and hides the text
        // instead.
        if (options.getDeletedTextEffect() == 1 || options.getDeletedTextEffect() == 2 ||
                options.getDeletedTextEffect() == 3 || options.getDeletedTextEffect() == 4 ||
                options.getDeletedTextEffect() == 5 || options.getDeletedTextEffect() == 6 ||
                options.getDeletedTextEffect() == 7)
        {
            font.setColorValue(useDefaultColor ? defaultColor : getDeletedColor(author));
        }

        switch (options.getDeletedTextEffect())
        {
            case 2:
                font.setBold(true);
                font.setBoldBi(true);
                break;
            case 3:
                font.setItalic(true);
                font.setItalicBi(true);
                break;
            case 8:
                font.setHidden(true);

            default:
                break;
        }
    }

    private void addInsertedStyle(StyleBlock style, String author, boolean useDefaultColor)
    {
        // In CSS, codes 0 to 3 clear the text decoration, 6 strikes through, and 4, 5 and unknown
        // codes leave the decoration inherited.
        switch (options.getInsertedTextEffect())
        {
            case 0:
            case 3:
            case 1:
            case 2:
                style.setTextDecoration("none");
                break;

            case 6:
                style.setTextDecoration("line-through");
                break;

            case 4:
            case 5:
            default:
                break;
        }

        // The CSS color is set only for codes 1, 4, 5 and 6. Codes 2 and 3 get a color only on the
        // Font path.
        if (options.getInsertedTextEffect() == 1 || options.getInsertedTextEffect() == 4 ||
                options.getInsertedTextEffect() == 5 || options.getInsertedTextEffect() == 6)
        {
            style.setColor("color", useDefaultColor ? defaultColor : getInsertedColor(author));
        }
    }

    private void addDeletedStyle(StyleBlock style, String author, boolean useDefaultColor)
    {
        // Deletion codes 4 and 5 underline and 6 and 7 keep the inherited decoration. Any other
        // listed code clears the decoration.
        switch (options.getDeletedTextEffect())
        {
            case 0:
            case 2:
            case 3:
            case 1:
            case 8:
                style.setTextDecoration("none");
                break;

            case 4:
            case 5:
                style.setTextDecoration("underline");
                break;

            case 6:
            case 7:
            default:
                break;
        }

        if (options.getDeletedTextEffect() == 1 || options.getDeletedTextEffect() == 4 ||
                options.getDeletedTextEffect() == 5 || options.getDeletedTextEffect() == 6 ||
                options.getDeletedTextEffect() == 7)
        {
            style.setColor("color", useDefaultColor ? defaultColor : getDeletedColor(author));
        }
    }

    private static void addAuthorAttributes(StyleBlock style, String author, DateValue ts)
    {
        if (StringUtil2.isNotEmpty(author))
        {
            style.setStringValue("-aw-revision-author", author);
        }

        // A timestamp equal to DateValue.MIN_VALUE counts as unset and writes no datetime
        // attribute, and an empty author writes no author attribute.
        if (!DateValue.areEqual(ts, DateValue.MIN_VALUE))
        {
            style.setStringValue("-aw-revision-datetime", IntParser.formatDateTime(ts));
        }
    }

    private Color2 getInsertedColor(String author)
    {
        // Code 18 switches from a fixed color to per-author colors.
        if (options.getInsertedTextColor() != 18)
        {
            return RevisionStyler.getCachedColor(options.getInsertedTextColor());
        }

        return getAuthorColor(author);
    }

    private Color2 getDeletedColor(String author)
    {
        if (options.getDeletedTextColor() != 18)
        {
            return RevisionStyler.getCachedColor(options.getDeletedTextColor());
        }

        return getAuthorColor(author);
    }

    /**
     * The map is shared by insertions and deletions, so one author keeps one color for both. The
     * palette index is the number of authors already seen: the first author gets 0 and the second
     * gets 1. A null author is keyed like any other.
     */
    private Color2 getAuthorColor(String author)
    {
        if (colorsByText.containsKey(author))
        {
            return colorsByText.get(author);
        }

        Color2 color;
        colorsByText.put(author, color = RevisionStyler.getPaletteColor(colorsByText.size()));
        return color;
    }
}
