/*
 * Writes tracked insertions and deletions as HTML ins and del elements with CSS properties, and
 * applies matching effects to Font objects, both driven by the inserted and deleted effect and
 * color codes in RevisionOptions. writeInsert and writeDelete open an element and set a flag;
 * closeRevisions closes del before ins. Author colors are assigned on first sight and cached, so
 * one author keeps one color for the writer's lifetime.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.DateTimeValue;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;
import java.util.HashMap;

final class RevisionWriter
{
    private RevisionOptions options;
    private ExportSession context;
    /**
     * Author-to-color map; its size is also the palette index for the next new author.
     */
    private HashMap<String, tika.words.internal.ColorValue> colorCache;
    /**
     * Used instead of revision colors when the text is inside a comment.
     */
    private tika.words.internal.ColorValue defaultColor;
    private boolean insertOpen;
    private boolean deleteOpen;

    RevisionWriter(RevisionOptions options, ExportSession exportSession)
    {
        this.options = options;
        this.context = exportSession;
        this.colorCache = new HashMap();
        this.defaultColor = RevisionStyler.colorOf(12);
    }

    /**
     * Opens ins first, then writes the style only if some property was added; the element stays
     * open until closeRevisions.
     */
    final void writeInsert(boolean useStyles, boolean useAttributes, String author, DateTimeValue date, boolean isCommentContext)
    {
        this.insertOpen = true;
        this.context.getWriter().openElement("ins", 0);
        PropertySet3 set = new PropertySet3();
        if (useStyles)
        {
            this.addInsertedStyle(set, author, isCommentContext);
        }

        if (useAttributes)
        {
            addDateAttributes(set, author, date);
        }

        if (set.getCount() != 0)
        {
            this.context.getStyleWriter().writeStyle(set);
        }
    }

    final void writeDelete(boolean useStyles, boolean useAttributes, String author, DateTimeValue date, boolean isCommentContext)
    {
        this.deleteOpen = true;
        this.context.getWriter().openElement("del", 0);
        PropertySet3 set = new PropertySet3();
        if (useStyles)
        {
            this.addDeletedStyle(set, author, isCommentContext);
        }

        if (useAttributes)
        {
            addDateAttributes(set, author, date);
        }

        if (set.getCount() != 0)
        {
            this.context.getStyleWriter().writeStyle(set);
        }
    }

    /**
     * del is closed before ins, so an insert opened before a delete nests correctly; clearing each
     * flag makes a repeat call emit nothing.
     */
    final void closeRevisions()
    {
        if (this.deleteOpen)
        {
            this.deleteOpen = false;
            this.context.getWriter().closeNamedElement("del");
        }

        if (this.insertOpen)
        {
            this.insertOpen = false;
            this.context.getWriter().closeNamedElement("ins");
        }
    }

    /**
     * Effects 1–6 set the color; 2 also sets bold and 3 italic, each with its Bi variant. Effect 0
     * or above 6 leaves the font unchanged.
     */
    final void applyInsertedEffect(Font font, String author, boolean isCommentContext) throws Exception
    {
        if (this.options.getInsertedTextEffect() == 1 || this.options.getInsertedTextEffect() == 2 || this.options.getInsertedTextEffect() == 3 || this.options.getInsertedTextEffect() == 4 || this.options.getInsertedTextEffect() == 5 || this.options.getInsertedTextEffect() == 6)
        {
            font.setColorValue(isCommentContext ? this.defaultColor : this.getInsertColor(author));
        }

        switch (this.options.getInsertedTextEffect())
        {
            case 2:
                font.setBold(true);
                font.setBoldBi(true);
                break;
            case 3:
                font.setItalic(true);
                font.setItalicBi(true);
        }
    }

    /**
     * Effects 1–7 set the color, 2 adds bold, 3 italic, and 8 hides the text without coloring it.
     */
    final void applyDeletedEffect(Font font, String author, boolean isCommentContext) throws Exception
    {
        if (this.options.getDeletedTextEffect() == 1 || this.options.getDeletedTextEffect() == 2 || this.options.getDeletedTextEffect() == 3 || this.options.getDeletedTextEffect() == 4 || this.options.getDeletedTextEffect() == 5 || this.options.getDeletedTextEffect() == 6 || this.options.getDeletedTextEffect() == 7)
        {
            font.setColorValue(isCommentContext ? this.defaultColor : this.getDeleteColor(author));
        }

        switch (this.options.getDeletedTextEffect())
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
        }
    }

    /**
     * Decoration is none for 0–3 and line-through for 6, unset for 4 and 5. Color only for 1, 4, 5
     * and 6, so 2 and 3 are colored on fonts but not in CSS.
     */
    private void addInsertedStyle(PropertySet3 set, String author, boolean isCommentContext)
    {
        switch (this.options.getInsertedTextEffect())
        {
            case 0:
            case 1:
            case 2:
            case 3:
                set.setTextDecorationName("none");
                break;
            case 6:
                set.setTextDecorationName("line-through");
        }

        if (this.options.getInsertedTextEffect() == 1 || this.options.getInsertedTextEffect() == 4 || this.options.getInsertedTextEffect() == 5 || this.options.getInsertedTextEffect() == 6)
        {
            set.addColor("color", isCommentContext ? this.defaultColor : this.getInsertColor(author));
        }
    }

    /**
     * Decoration is none for 0–3 and 8, underline for 4 and 5, unset for 6 and 7; color for 1 and
     * 4–7.
     */
    private void addDeletedStyle(PropertySet3 set, String author, boolean isCommentContext)
    {
        switch (this.options.getDeletedTextEffect())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                set.setTextDecorationName("none");
                break;
            case 4:
            case 5:
                set.setTextDecorationName("underline");
        }

        if (this.options.getDeletedTextEffect() == 1 || this.options.getDeletedTextEffect() == 4 || this.options.getDeletedTextEffect() == 5 || this.options.getDeletedTextEffect() == 6 || this.options.getDeletedTextEffect() == 7)
        {
            set.addColor("color", isCommentContext ? this.defaultColor : this.getDeleteColor(author));
        }
    }

    /**
     * Author is added only when non-empty, the date only when it differs from UNSET_VALUE; both go
     * into the same style set.
     */
    private static void addDateAttributes(PropertySet3 set, String author, DateTimeValue date)
    {
        if (StringUtil.isNonEmpty(author))
        {
            set.addKeyword("-aw-revision-author", author);
        }

        if (!DateTimeValue.isEqual(date, DateTimeValue.UNSET_VALUE))
        {
            set.addKeyword("-aw-revision-datetime", NumberParser.formatDateTime(date));
        }
    }

    /**
     * Color code 18 selects the per-author palette; any other code maps through
     * RevisionStyler.colorOf.
     */
    private ColorValue getInsertColor(String author)
    {
        return this.options.getInsertedTextColor() != 18 ? RevisionStyler.colorOf(this.options.getInsertedTextColor()) : this.getAuthorColor(author);
    }

    private ColorValue getDeleteColor(String author)
    {
        return this.options.getDeletedTextColor() != 18 ? RevisionStyler.colorOf(this.options.getDeletedTextColor()) : this.getAuthorColor(author);
    }

    // each new author gets the next palette color
    private ColorValue getAuthorColor(String author)
    {
        if (this.colorCache.containsKey(author))
        {
            return (ColorValue) this.colorCache.get(author);
        }
        else
        {
            // The index equals the number of authors seen, e.g. the third distinct author gets
            // index 2; a null author is a valid key too.
            int paletteIndex = this.colorCache.size();
            ColorValue color = RevisionStyler.paletteColor(paletteIndex);
            this.colorCache.put(author, color);
            return color;
        }
    }
}
