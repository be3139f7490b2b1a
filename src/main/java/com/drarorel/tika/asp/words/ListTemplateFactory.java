/*
 * Fills all nine levels of a new list from a ListTemplate value. createList picks the list kind
 * and calls applyTemplate once per level; applyTemplate chooses a layout per template, and its
 * helpers bring every case down to configureLevel, which writes style, format, alignment and
 * positions onto one ListLevel. Positions are worked out in twips and turned into points when they
 * are stored.
 */
package com.drarorel.tika.asp.words;

/**
 * Builds the lists of the predefined list templates (ListTemplate): nine-level lists whose levels
 * get the number style, number format, alignment, indents and bullet font of the template.
 * Level indents step by half an inch: the text of level n stands at 0.5 (n + 1) inch, the number
 * a quarter inch before it, with a tab at the text position. In number formats the characters
 * 0 to 8 stand for the numbers of levels 1 to 9.
 */
final class ListTemplateFactory
{
    private ListTemplateFactory()
    {
    }

    // Number styles used here (as ListLevel.setNumberStyle takes them).
    private static final int ARABIC = 0;
    private static final int UPPERCASE_ROMAN = 1;
    private static final int LOWERCASE_ROMAN = 2;
    private static final int UPPERCASE_LETTER = 3;
    private static final int LOWERCASE_LETTER = 4;
    private static final int BULLET = 23;

    private static final int LEFT = 0;
    private static final int RIGHT = 2;

    /** The bullet characters of the default bullet levels, with their fonts, repeating every three levels. */
    private static final String[] DEFAULT_BULLETS = {"\uF0B7", "o", "\uF0A7"};
    /**
     * Kept in step with DEFAULT_BULLETS: index i of both arrays gives one bullet and its font.
     */
    private static final String[] DEFAULT_BULLET_FONTS = {"Symbol", "Courier New", "Wingdings"};

    /**
     * Adds a new list of the template to the collection. Outline templates make a multilevel
     * list, the others a hybrid one; the heading templates link their levels to the heading
     * styles 1 to 9.
     */
    static List createList(ListCollection lists, int listTemplate)
    {
        // Every template value at or above OUTLINE_NUMBERS takes the outline branch, so this test
        // depends on the order of the ListTemplate values.
        boolean outline = listTemplate >= ListTemplate.OUTLINE_NUMBERS;
        List list = lists.createList(outline ? 1 : 2);
        list.getListDefinition().setTemplateCode(listTemplate);
        // All nine levels are set even for templates that style only level 0; the other levels get
        // that template's default pattern.
        for (int level = 0; level < 9; level++)
            applyTemplate(list, level, listTemplate);
        return list;
    }

    /**
     * Sets up one level: its number style, format (see the class comment) and alignment, the
     * text position and tab position (twips), and the number's offset from the text position
     * (twips, negative for a hanging number).
     */
    static void configureLevel(List list, int level, int numberStyle, String numberFormat, int alignment,
            int textPosition, int tabPosition, int numberOffset)
    {
        // level indexes the list's levels, with 0 for the first.
        ListLevel listLevel = list.getListLevels().get(level);
        listLevel.setNumberStyle(numberStyle);
        listLevel.setNumberFormat(numberFormat);
        listLevel.setAlignment(alignment);
        // Twips are divided by 20 to give points: a text position of 1440 becomes 72, and with an
        // offset of -360 the number stands at (1440 - 360) / 20 = 54.
        listLevel.setTextPosition(textPosition / 20.0);
        listLevel.setTabPosition(tabPosition / 20.0);
        listLevel.setNumberPosition((textPosition + numberOffset) / 20.0);
    }

    private static void applyTemplate(List list, int level, int template)
    {
        // The default text position is 720 twips per level: 720 for level 0 and 6480 for level 8.
        int text = 720 * (level + 1);
        // The level index itself becomes the format character, so level 2 gives the character with
        // code 2.
        String number = Character.toString((char) level);
        switch (template)
        {
            case ListTemplate.BULLET_CIRCLE:
                bullet(list, level, level == 0 ? "o" : null, "Courier New");
                return;
            case ListTemplate.BULLET_SQUARE:
                bullet(list, level, level == 0 ? "\uF0A7" : null, "Wingdings");
                return;
            case ListTemplate.BULLET_DIAMONDS:
                bullet(list, level, level == 0 ? "\uF076" : null, "Wingdings");
                return;
            case ListTemplate.BULLET_ARROW_HEAD:
                bullet(list, level, level == 0 ? "\uF0D8" : null, "Wingdings");
                return;
            case ListTemplate.BULLET_TICK:
                bullet(list, level, level == 0 ? "\uF0FC" : null, "Wingdings");
                return;
            case ListTemplate.NUMBER_ARABIC_DOT:
                defaultNumber(list, level);
                return;
            // In the NUMBER_ cases only level 0 gets the template's style and punctuation; levels
            // 1 to 8 fall back to defaultNumber.
            case ListTemplate.NUMBER_ARABIC_PARENTHESIS:
                if (level == 0)
                    configureLevel(list, 0, ARABIC, number + ")", LEFT, text, text, -360);
                else
                    defaultNumber(list, level);
                return;
            case ListTemplate.NUMBER_UPPERCASE_ROMAN_DOT:
                // Roman numbers are right aligned with the smaller hang of -180, as in
                // defaultNumber.
                if (level == 0)
                    configureLevel(list, 0, UPPERCASE_ROMAN, number + ".", RIGHT, text, text, -180);
                else
                    defaultNumber(list, level);
                return;
            case ListTemplate.NUMBER_UPPERCASE_LETTER_DOT:
                if (level == 0)
                    configureLevel(list, 0, UPPERCASE_LETTER, number + ".", LEFT, text, text, -360);
                else
                    defaultNumber(list, level);
                return;
            case ListTemplate.NUMBER_LOWERCASE_LETTER_PARENTHESIS:
                if (level == 0)
                    configureLevel(list, 0, LOWERCASE_LETTER, number + ")", LEFT, text, text, -360);
                else
                    defaultNumber(list, level);
                return;
            case ListTemplate.NUMBER_LOWERCASE_LETTER_DOT:
                if (level == 0)
                    configureLevel(list, 0, LOWERCASE_LETTER, number + ".", LEFT, text, text, -360);
                else
                    defaultNumber(list, level);
                return;
            case ListTemplate.NUMBER_LOWERCASE_ROMAN_DOT:
                if (level == 0)
                    configureLevel(list, 0, LOWERCASE_ROMAN, number + ".", RIGHT, text, text, -180);
                else
                    defaultNumber(list, level);
                return;
            case ListTemplate.OUTLINE_NUMBERS:
            {
                // 1) a) i) (1) (a) (i) 1. a. i.
                int[] styles = {ARABIC, LOWERCASE_LETTER, LOWERCASE_ROMAN};
                // Example for level 4: letter style (4 % 3 = 1), format "(" + character 4 + ")",
                // text at 360 * 5 = 1800 twips (90 points), number at 1440 (72 points). Outline
                // levels step by a quarter inch instead of the half inch of the other templates.
                String format = level < 3 ? number + ")" : level < 6 ? "(" + number + ")" : number + ".";
                configureLevel(list, level, styles[level % 3], format, LEFT, 360 * (level + 1), 360 * (level + 1), -360);
                return;
            }
            // Level 2 has a hang of 360 + 288 = 648 and a text position of 648 + 720 = 1368, so
            // its number starts at 720; in general the number moves 360 twips per level and level
            // 0 puts it at 0.
            case ListTemplate.OUTLINE_LEGAL:
            {
                // 1. 1.1. 1.1.1. ... all in Arabic numbers.
                configureLevel(list, level, ARABIC, levelPath(level, ".") + ".", LEFT, legalIndent(level),
                        legalIndent(level), -legalHang(level));
                return;
            }
            case ListTemplate.OUTLINE_BULLETS:
            {
                String[] bullets = {"\uF0D8", "\uF06E", "\uF075", "\uF0B7", "\uF0A7"};
                String[] fonts = {"Wingdings", "Wingdings", "Wingdings", "Symbol", "Wingdings"};
                // The five bullets cycle, so level 5 repeats the bullet and font of level 0.
                bulletLevel(list, level, bullets[level % bullets.length], fonts[level % fonts.length], 360 * (level + 1));
                return;
            }
            case ListTemplate.OUTLINE_HEADINGS_ARTICLE_SECTION:
            {
                // Level 1's format is the path of levels 0 and 1, so it includes the article
                // number. Levels 2, 5 and 8 get lowercase letters, 3 and 6 lowercase roman, 4 and
                // 7 Arabic, all as "(n)" with no indent.
                if (level == 0)
                    configureLevel(list, 0, UPPERCASE_ROMAN, "Article " + number + ".", LEFT, 0, 0, 0);
                else if (level == 1)
                    configureLevel(list, 1, ARABIC, "Section " + levelPath(1, "."), LEFT, 0, 0, 0);
                else
                    headingLevel(list, level, level % 3 == 2 ? LOWERCASE_LETTER : level % 3 == 0 ? LOWERCASE_ROMAN
                            : ARABIC, "(" + number + ")");
                linkHeading(list, level);
                return;
            }
            case ListTemplate.OUTLINE_HEADINGS_LEGAL:
                // Unlike OUTLINE_LEGAL, no dot is added after the path.
                configureLevel(list, level, ARABIC, levelPath(level, "."), LEFT, legalIndent(level), legalIndent(level),
                        -legalHang(level));
                linkHeading(list, level);
                return;
            case ListTemplate.OUTLINE_HEADINGS_NUMBERS:
            {
                String[] formats = {number + ".", number + ".", number + ")"};
                int[] styles = {UPPERCASE_ROMAN, UPPERCASE_LETTER, ARABIC};
                // From level 3 on, levels 3, 5, 6 and 8 get lowercase letters and 4 and 7
                // lowercase roman; levels 3 to 5 use "(n)" and levels 6 to 8 use "n.".
                if (level < 3)
                    headingLevel(list, level, styles[level], formats[level]);
                else
                    headingLevel(list, level, level % 3 == 0 ? LOWERCASE_LETTER : level % 3 == 1 ? LOWERCASE_ROMAN
                            : LOWERCASE_LETTER, level < 6 ? "(" + number + ")" : number + ".");
                linkHeading(list, level);
                return;
            }
            case ListTemplate.OUTLINE_HEADINGS_CHAPTER:
                // Levels below the chapter get an empty format, so they show no number.
                if (level == 0)
                    configureLevel(list, 0, ARABIC, "Chapter " + number, LEFT, 0, 0, 0);
                else
                    configureLevel(list, level, ARABIC, "", LEFT, 0, 0, 0);
                linkHeading(list, level);
                return;
            default:
                // BULLET_DEFAULT and any value without its own layout.
                bullet(list, level, null, null);
                return;
        }
    }

    /** A bullet level: the given character and font on level 0, the default bullet cycle elsewhere. */
    private static void bullet(List list, int level, String character, String font)
    {
        // A null character, or any level above 0, uses the default cycle: level 4 gets index 1,
        // "o" in Courier New, at 3600 twips. Level 0 with a character gets it at 720, the same
        // position as level 0 of the cycle.
        if (character == null || level > 0)
        {
            bulletLevel(list, level, DEFAULT_BULLETS[level % 3], DEFAULT_BULLET_FONTS[level % 3], 720 * (level + 1));
            return;
        }
        bulletLevel(list, level, character, font, 720);
    }

    private static void bulletLevel(List list, int level, String character, String font, int text)
    {
        // Every bullet hangs 360 twips before its text.
        configureLevel(list, level, BULLET, character, LEFT, text, text, -360);
        // The font goes onto the same ListLevel that configureLevel has just set up.
        list.getListLevels().get(level).getRunAttrs().setName(font);
    }

    /** The default numbered levels: 1. a. i. repeating, roman numbers right aligned. */
    private static void defaultNumber(List list, int level)
    {
        int text = 720 * (level + 1);
        String format = Character.toString((char) level) + ".";
        // Example: level 5 gives 5 % 3 = 2, so lowercase roman, right aligned, with the text at
        // 4320 twips and the number 180 twips before it.
        switch (level % 3)
        {
            case 0:
                configureLevel(list, level, ARABIC, format, LEFT, text, text, -360);
                break;
            case 1:
                configureLevel(list, level, LOWERCASE_LETTER, format, LEFT, text, text, -360);
                break;
            default:
                configureLevel(list, level, LOWERCASE_ROMAN, format, RIGHT, text, text, -180);
                break;
        }
    }

    /** A heading level: no indent, the number followed by its text. */
    private static void headingLevel(List list, int level, int style, String format)
    {
        configureLevel(list, level, style, format, LEFT, 0, 0, 0);
    }

    /** Links the level to the heading style of its number (Heading 1 for level 0). */
    private static void linkHeading(List list, int level)
    {
        // Level 0 asks for identifier 1 and level 8 for 9; when getByIdentifier returns null the
        // level stays unlinked.
        Style heading = list.getDocument().getStyles().getByIdentifier(level + 1, true);
        if (heading != null)
            list.getListLevels().get(level).setLinkedStyle(heading);
    }

    /** The numbers of levels 0 to level joined by the separator: "1.1.1" for level 2. */
    private static String levelPath(int level, String separator)
    {
        StringBuilder path = new StringBuilder();
        for (int i = 0; i <= level; i++)
        {
            if (i > 0)
                path.append(separator);
            // Appends the format character with code i, not the digit i.
            path.append((char) i);
        }
        return path.toString();
    }

    /** Text position of a legal level (twips): the number grows by 0.1 inch a level. */
    private static int legalIndent(int level)
    {
        return legalHang(level) + 360 * level;
    }

    /** Room for a legal number of level + 1 parts (twips). */
    private static int legalHang(int level)
    {
        return 360 + 144 * level;
    }
}
