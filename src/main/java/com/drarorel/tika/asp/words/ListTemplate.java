package com.drarorel.tika.asp.words;

/**
 * Represents the list template.
 */
public final class ListTemplate {
    /// <summary>
    /// Each bullet appears as a solid black dot.
    /// </summary>
    public static final int BULLET_DEFAULT = 0x00;
    /// <summary>
    /// Each bullet appears as a solid black dot.
    /// </summary>
    public static final int BULLET_DISK = 0x00;
    /// <summary>
    /// Each bullet appears as a hollow dot.
    /// </summary>
    public static final int BULLET_CIRCLE = 0x01;
    /// <summary>
    /// Each bullet appears as a square.
    /// </summary>
    public static final int BULLET_SQUARE = 0x02;
    /// <summary>
    /// Each bullet appears as a diamond.
    /// </summary>
    public static final int BULLET_DIAMONDS = 0x03;
    /// <summary>
    /// Each bullet appears as an arrow head.
    /// </summary>
    public static final int BULLET_ARROW_HEAD = 0x04;
    /// <summary>
    /// Each bullet appears as a check mark.
    /// </summary>
    public static final int BULLET_TICK = 0x05;
    /// <summary>
    /// Lines are automatically numbered starting at 1.
    /// </summary>
    public static final int NUMBER_DEFAULT = 0x06;
    /// <summary>
    /// Lines are automatically numbered starting at 1.
    /// </summary>
    public static final int NUMBER_ARABIC_DOT = 0x06;
    /// <summary>
    /// Lines are automatically numbered starting at 1 and the numbers are enclosed in parentheses.
    /// </summary>
    public static final int NUMBER_ARABIC_PARENTHESIS = 0x07;
    /// <summary>
    /// Lines are automatically numbered in an uppercase roman numeral sequence starting at I.
    /// </summary>
    public static final int NUMBER_UPPERCASE_ROMAN_DOT = 0x08;
    /// <summary>
    /// Lines are automatically lettered in a sequence starting at A.
    /// </summary>
    public static final int NUMBER_UPPERCASE_LETTER_DOT = 0x09;
    /// <summary>
    /// Lines are automatically numbered in a sequence starting at a and enclosed in parentheses.
    /// </summary>
    public static final int NUMBER_LOWERCASE_LETTER_PARENTHESIS = 0x0a;
    ///<summary>
    ///Lines are automatically numbered in a sequence starting at a.
    ///</summary>
    public static final int NUMBER_LOWERCASE_LETTER_DOT = 0x0b;
    ///<summary>
    ///Lines are lettered in a roman numeral sequence starting at i.
    ///</summary>
    public static final int NUMBER_LOWERCASE_ROMAN_DOT = 0x0c;
    ///<summary>
    ///Lines are automatically numbered with an outline list, such as 1, 1.1, or 1.1.1 depending on the level.
    ///</summary>
    public static final int OUTLINE_NUMBERS = 0x0d;
    ///<summary>
    ///Lines are automatically numbered with a legal outline list.
    ///</summary>
    public static final int OUTLINE_LEGAL = 0x0e;
    ///<summary>
    ///Bullets precede the lines of an outline list.
    ///</summary>
    public static final int OUTLINE_BULLETS = 0x0f;
    ///<summary>
    ///Lines are automatically numbered with an outline list, such as Article I, Section 1.01 or 1.02 depending on the level.
    ///</summary>
    public static final int OUTLINE_HEADINGS_ARTICLE_SECTION = 0x10;
    ///<summary>
    ///Headings are numbered with a legal outline list.
    ///</summary>
    public static final int OUTLINE_HEADINGS_LEGAL = 0x11;
    ///<summary>
    ///Headings are numbered with an outline list.
    ///</summary>
    public static final int OUTLINE_HEADINGS_NUMBERS = 0x12;
    ///<summary>
    ///Headings are numbered with an outline list that uses the word Chapter, for example Chapter 1.
    ///</summary>
    public static final int OUTLINE_HEADINGS_CHAPTER = 0x13;
    /// <summary>
    /// Represents the number of elements in the list.
    /// </summary>
    public static final int length = 0x16;

    // Prevent allocation.
    private ListTemplate() {
    }

    /**
     * Maps a value to its constant name. BULLET_DEFAULT and BULLET_DISK share 0, and
     * NUMBER_DEFAULT and NUMBER_ARABIC_DOT share 6. A switch can hold only one case per value, so
     * each of those two values returns both names joined by " | ". fromName does not accept that
     * joined text, so getName followed by fromName gets back the value only for single-name
     * values. Values outside 0 to 0x13 return a message string instead of throwing.
     */
    public static String getName(int listTemplate) {
        switch (listTemplate) {
            // This case also covers BULLET_DISK. A separate case for it would not compile, because
            // the label would duplicate 0.
            case BULLET_DEFAULT:
                return "BULLET_DEFAULT | BULLET_DISK";
            case BULLET_CIRCLE:
                return "BULLET_CIRCLE";
            case BULLET_SQUARE:
                return "BULLET_SQUARE";
            case BULLET_DIAMONDS:
                return "BULLET_DIAMONDS";
            case BULLET_ARROW_HEAD:
                return "BULLET_ARROW_HEAD";
            case BULLET_TICK:
                return "BULLET_TICK";
            // This case also covers NUMBER_ARABIC_DOT, which has the same value 6.
            case NUMBER_DEFAULT:
                return "NUMBER_DEFAULT | NUMBER_ARABIC_DOT";
            case NUMBER_ARABIC_PARENTHESIS:
                return "NUMBER_ARABIC_PARENTHESIS";
            case NUMBER_UPPERCASE_ROMAN_DOT:
                return "NUMBER_UPPERCASE_ROMAN_DOT";
            case NUMBER_UPPERCASE_LETTER_DOT:
                return "NUMBER_UPPERCASE_LETTER_DOT";
            case NUMBER_LOWERCASE_LETTER_PARENTHESIS:
                return "NUMBER_LOWERCASE_LETTER_PARENTHESIS";
            case NUMBER_LOWERCASE_LETTER_DOT:
                return "NUMBER_LOWERCASE_LETTER_DOT";
            case NUMBER_LOWERCASE_ROMAN_DOT:
                return "NUMBER_LOWERCASE_ROMAN_DOT";
            case OUTLINE_NUMBERS:
                return "OUTLINE_NUMBERS";
            case OUTLINE_LEGAL:
                return "OUTLINE_LEGAL";
            case OUTLINE_BULLETS:
                return "OUTLINE_BULLETS";
            case OUTLINE_HEADINGS_ARTICLE_SECTION:
                return "OUTLINE_HEADINGS_ARTICLE_SECTION";
            case OUTLINE_HEADINGS_LEGAL:
                return "OUTLINE_HEADINGS_LEGAL";
            case OUTLINE_HEADINGS_NUMBERS:
                return "OUTLINE_HEADINGS_NUMBERS";
            case OUTLINE_HEADINGS_CHAPTER:
                return "OUTLINE_HEADINGS_CHAPTER";
            // Unlike fromName, no exception is thrown here. The message comes back in place of a
            // name, so callers must compare against this exact text to detect it.
            default:
                return "Unknown ListTemplate value.";
        }
    }

    /**
     * Same mapping as getName, but in mixed-case words; for example, 7 gives
     * "NumberArabicParenthesis". These strings are for display. fromName expects the upper-case
     * constant names and rejects them.
     */
    public static String toString(int listTemplate) {
        switch (listTemplate) {
            case BULLET_DEFAULT:
                return "BulletDefault | BulletDisk";
            case BULLET_CIRCLE:
                return "BulletCircle";
            case BULLET_SQUARE:
                return "BulletSquare";
            case BULLET_DIAMONDS:
                return "BulletDiamonds";
            case BULLET_ARROW_HEAD:
                return "BulletArrowHead";
            case BULLET_TICK:
                return "BulletTick";
            case NUMBER_DEFAULT:
                return "NumberDefault | NumberArabicDot";
            case NUMBER_ARABIC_PARENTHESIS:
                return "NumberArabicParenthesis";
            case NUMBER_UPPERCASE_ROMAN_DOT:
                return "NumberUppercaseRomanDot";
            case NUMBER_UPPERCASE_LETTER_DOT:
                return "NumberUppercaseLetterDot";
            case NUMBER_LOWERCASE_LETTER_PARENTHESIS:
                return "NumberLowercaseLetterParenthesis";
            case NUMBER_LOWERCASE_LETTER_DOT:
                return "NumberLowercaseLetterDot";
            case NUMBER_LOWERCASE_ROMAN_DOT:
                return "NumberLowercaseRomanDot";
            case OUTLINE_NUMBERS:
                return "OutlineNumbers";
            case OUTLINE_LEGAL:
                return "OutlineLegal";
            case OUTLINE_BULLETS:
                return "OutlineBullets";
            case OUTLINE_HEADINGS_ARTICLE_SECTION:
                return "OutlineHeadingsArticleSection";
            case OUTLINE_HEADINGS_LEGAL:
                return "OutlineHeadingsLegal";
            case OUTLINE_HEADINGS_NUMBERS:
                return "OutlineHeadingsNumbers";
            case OUTLINE_HEADINGS_CHAPTER:
                return "OutlineHeadingsChapter";
            default:
                return "Unknown ListTemplate value.";
        }
    }

    /**
     * Matches one constant name exactly, case-sensitive. Both aliases resolve: "BULLET_DISK" and
     * "BULLET_DEFAULT" both give 0, and "NUMBER_ARABIC_DOT" and "NUMBER_DEFAULT" both give 6.
     * Null, a mixed-case name, or a joined name such as "BULLET_DEFAULT | BULLET_DISK" fails every
     * test and ends in IllegalArgumentException.
     */
    public static int fromName(String listTemplateName) {
        // The literal comes first, so a null argument compares false rather than raising
        // NullPointerException.
        if ("BULLET_DEFAULT".equals(listTemplateName)) {
            return BULLET_DEFAULT;
        }
        if ("BULLET_DISK".equals(listTemplateName)) {
            return BULLET_DISK;
        }
        if ("BULLET_CIRCLE".equals(listTemplateName)) {
            return BULLET_CIRCLE;
        }
        if ("BULLET_SQUARE".equals(listTemplateName)) {
            return BULLET_SQUARE;
        }
        if ("BULLET_DIAMONDS".equals(listTemplateName)) {
            return BULLET_DIAMONDS;
        }
        if ("BULLET_ARROW_HEAD".equals(listTemplateName)) {
            return BULLET_ARROW_HEAD;
        }
        if ("BULLET_TICK".equals(listTemplateName)) {
            return BULLET_TICK;
        }
        if ("NUMBER_DEFAULT".equals(listTemplateName)) {
            return NUMBER_DEFAULT;
        }
        if ("NUMBER_ARABIC_DOT".equals(listTemplateName)) {
            return NUMBER_ARABIC_DOT;
        }
        if ("NUMBER_ARABIC_PARENTHESIS".equals(listTemplateName)) {
            return NUMBER_ARABIC_PARENTHESIS;
        }
        if ("NUMBER_UPPERCASE_ROMAN_DOT".equals(listTemplateName)) {
            return NUMBER_UPPERCASE_ROMAN_DOT;
        }
        if ("NUMBER_UPPERCASE_LETTER_DOT".equals(listTemplateName)) {
            return NUMBER_UPPERCASE_LETTER_DOT;
        }
        if ("NUMBER_LOWERCASE_LETTER_PARENTHESIS".equals(listTemplateName)) {
            return NUMBER_LOWERCASE_LETTER_PARENTHESIS;
        }
        if ("NUMBER_LOWERCASE_LETTER_DOT".equals(listTemplateName)) {
            return NUMBER_LOWERCASE_LETTER_DOT;
        }
        if ("NUMBER_LOWERCASE_ROMAN_DOT".equals(listTemplateName)) {
            return NUMBER_LOWERCASE_ROMAN_DOT;
        }
        if ("OUTLINE_NUMBERS".equals(listTemplateName)) {
            return OUTLINE_NUMBERS;
        }
        if ("OUTLINE_LEGAL".equals(listTemplateName)) {
            return OUTLINE_LEGAL;
        }
        if ("OUTLINE_BULLETS".equals(listTemplateName)) {
            return OUTLINE_BULLETS;
        }
        if ("OUTLINE_HEADINGS_ARTICLE_SECTION".equals(listTemplateName)) {
            return OUTLINE_HEADINGS_ARTICLE_SECTION;
        }
        if ("OUTLINE_HEADINGS_LEGAL".equals(listTemplateName)) {
            return OUTLINE_HEADINGS_LEGAL;
        }
        if ("OUTLINE_HEADINGS_NUMBERS".equals(listTemplateName)) {
            return OUTLINE_HEADINGS_NUMBERS;
        }
        if ("OUTLINE_HEADINGS_CHAPTER".equals(listTemplateName)) {
            return OUTLINE_HEADINGS_CHAPTER;
        }
        throw new IllegalArgumentException("Unknown ListTemplate name.");
    }

    /**
     * Returns a new array on each call, so callers may modify it. There is one entry per constant
     * name, so 0 and 6 each appear twice. That makes 22 entries, the same count as length (0x16),
     * but only 20 distinct values. Remove duplicates before using it to enumerate distinct
     * templates.
     */
    public static int[] getValues() {
        return new int[]{BULLET_DEFAULT, BULLET_DISK, BULLET_CIRCLE, BULLET_SQUARE, BULLET_DIAMONDS, BULLET_ARROW_HEAD, BULLET_TICK, NUMBER_DEFAULT, NUMBER_ARABIC_DOT, NUMBER_ARABIC_PARENTHESIS, NUMBER_UPPERCASE_ROMAN_DOT, NUMBER_UPPERCASE_LETTER_DOT, NUMBER_LOWERCASE_LETTER_PARENTHESIS, NUMBER_LOWERCASE_LETTER_DOT, NUMBER_LOWERCASE_ROMAN_DOT, OUTLINE_NUMBERS, OUTLINE_LEGAL, OUTLINE_BULLETS, OUTLINE_HEADINGS_ARTICLE_SECTION, OUTLINE_HEADINGS_LEGAL, OUTLINE_HEADINGS_NUMBERS, OUTLINE_HEADINGS_CHAPTER};
    }
}
