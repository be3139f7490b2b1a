/*
 * Terms hold an int type code and an untyped value fixed by the constructor; subclasses choose
 * both and may override getValue, getNumericValue, equalsValue and appendTo. Equality runs from
 * equals through matches to equalsValue: the codes must agree, numbers compare within a tolerance,
 * and other values compare by equals. hashCode ignores numeric values so that terms equal within
 * the tolerance still hash alike. The static constants are shared keyword, number and separator
 * instances, and comparing a term with them through matches or matchesAny goes by type code and
 * value, not identity.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

/**
 * One term of a CSS property value: a keyword, a string, a number, a length, a percentage, a
 * color, a URL, an angle, a function or a separator. The value type code tells them apart:
 * 0 keyword, 1 quoted string, 2 color, 3 number, 4 length, 5 percentage, 6 URL, 10 angle. Two
 * terms are equal when their type codes and values are.
 */
abstract class CssValue {
    /**
     * Neither argument is checked. A null value is allowed and is handled by equalsValue and
     * hashCode, while getNumericValue throws on it and appendTo writes "null".
     */
    protected CssValue(int valueType, Object value) {
        this.valueType = valueType;
        this.value = value;
    }

    /**
     * The type code given to the constructor.
     */
    final int getValueType() {
        return this.valueType;
    }

    /**
     * The value given to the constructor: the keyword or string text, the number, the color.
     */
    Object getValue() {
        // Overridable, but equalsValue and hashCode read the field directly, so an override
        // changes what callers see without changing equality.
        return this.value;
    }

    /**
     * The numeric value of a number, length, percentage or angle term.
     */
    double getNumericValue() {
        // Any Number is widened with doubleValue, so an Integer 3 gives 3.0. A keyword or string
        // value throws, and so does null, since null is never an instance of Number.
        if (this.value instanceof Number) {
            return ((Number) this.value).doubleValue();
        }
        throw new IllegalStateException("The CSS term is not numeric.");
    }

    /**
     * True for a length that is not negative, or any length when negative ones are allowed.
     */
    final boolean isLength(boolean allowNegative) {
        // The type check comes first and && short-circuits, so getNumericValue runs only for code
        // 4 and never throws on other terms; with allowNegative true it is not called at all.
        // Example: a length of -2 gives false when allowNegative is false and true when it is
        // true. -0.0 and NaN count as non-negative because neither is less than 0.0.
        return this.valueType == 4 && (allowNegative || !(getNumericValue() < 0.0));
    }

    /**
     * True when the other term has the same type code and an equal value.
     */
    final boolean matches(CssValue other) {
        // Null gives false, and the same instance gives true without a value check. Otherwise the
        // codes must agree before equalsValue runs, so a length 5 and a number 5 (codes 4 and 3)
        // never match.
        return other != null && (other == this || other.valueType == this.valueType && equalsValue(other));
    }

    /**
     * True when this term matches any of the given ones.
     */
    final boolean matchesAny(CssValue... others) {
        // Stops at the first match. No arguments returns false, and null entries are passed over
        // since matches rejects them. A null array throws NullPointerException from the loop.
        for (CssValue other : others) {
            if (matches(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the values of two terms of the same type code. Numbers compare within the
     * tolerance of DoubleUtil, keywords and strings by their text.
     */
    protected boolean equalsValue(CssValue other) {
        // The tolerance path needs Numbers on both sides; a Double 5.0 and an Integer 5 both
        // become 5.0 there. If only one side is a Number, equals decides below.
        if (this.value instanceof Number && other.value instanceof Number) {
            return DoubleUtil.areEqual(((Number) this.value).doubleValue(), ((Number) other.value).doubleValue());
        }
        // Null equals only null. String values compare with String.equals, which is
        // case-sensitive, so "Bold" and "bold" differ.
        return this.value == null ? other.value == null : this.value.equals(other.value);
    }

    /**
     * Writes the term as CSS text.
     */
    void appendTo(StringBuilder builder) {
        // StringBuilder.append(Object) writes String.valueOf, so a Double 12.0 gives "12.0" with
        // no unit and a null value gives "null". toString goes through here, so an override
        // changes both.
        builder.append(this.value);
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-CssValue argument fails the instanceof test and gives false.
        return obj instanceof CssValue && matches((CssValue) obj);
    }

    @Override
    public int hashCode() {
        // Numbers hash by their type code only, since equal ones may differ within the tolerance.
        int valueHash = this.value == null || this.value instanceof Number ? 0 : this.value.hashCode();
        // Multiplication binds before ^. A numeric term with code 4 hashes to 4 * 397 ^ 0 = 1588
        // whatever its value, and a keyword with code 0 hashes to 0 ^ h, which is its value's hash
        // h itself.
        return this.valueType * 397 ^ valueHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        appendTo(builder);
        return builder.toString();
    }

    private final int valueType;

    /**
     * Both fields are final, so no term, including the shared constants, can be given another code
     * or value reference after construction.
     */
    private final Object value;

    // Keywords. Each stands for its CSS text; -aw- and Word border style names are included.
    static final CssValue ABSOLUTE = new StringValue("absolute");
    static final CssValue ALL_CAPS = new StringValue("all-caps");
    static final CssValue ALPHABETIC = new StringValue("alphabetic");
    static final CssValue ALWAYS = new StringValue("always");
    static final CssValue ARMENIAN = new StringValue("armenian");
    static final CssValue AUTO = new StringValue("auto");
    static final CssValue AVOID = new StringValue("avoid");
    static final CssValue BASELINE = new StringValue("baseline");
    static final CssValue BEVEL = new StringValue("bevel");
    static final CssValue BIDI_OVERRIDE = new StringValue("bidi-override");
    static final CssValue BLINK = new StringValue("blink");
    static final CssValue BLOCK = new StringValue("block");
    static final CssValue BOLD = new StringValue("bold");
    /**
     * In CSS, bolder and lighter are relative to the inherited font-weight, so they have no fixed
     * weight of their own.
     */
    static final CssValue BOLDER = new StringValue("bolder");
    static final CssValue BORDER_BOX = new StringValue("border-box");
    static final CssValue BOTH = new StringValue("both");
    static final CssValue BOTTOM = new StringValue("bottom");
    static final CssValue BUTT = new StringValue("butt");
    static final CssValue CAPITALIZE = new StringValue("capitalize");
    /**
     * In CSS, caption, icon, menu, message-box, small-caption and status-bar are system-font
     * keywords, valid only as the whole value of the font shorthand.
     */
    static final CssValue CAPTION = new StringValue("caption");
    static final CssValue CENTER = new StringValue("center");
    static final CssValue CENTRAL = new StringValue("central");
    static final CssValue CIRCLE = new StringValue("circle");
    static final CssValue CLOSE_QUOTE = new StringValue("close-quote");
    static final CssValue COLLAPSE = new StringValue("collapse");
    static final CssValue CONTENT_BOX = new StringValue("content-box");
    /**
     * The text is all lowercase and equalsValue compares strings case-sensitively, so only a term
     * whose text is exactly "currentcolor" matches this.
     */
    static final CssValue CURRENT_COLOR = new StringValue("currentcolor");
    static final CssValue DASHED = new StringValue("dashed");
    static final CssValue DASH_DOT_STROKER = new StringValue("dash-dot-stroker");
    static final CssValue DASH_LARGE_GAP = new StringValue("dash-large-gap");
    static final CssValue DASH_SMALL_GAP = new StringValue("dash-small-gap");
    static final CssValue DECIMAL = new StringValue("decimal");
    static final CssValue DECIMAL_LEADING_ZERO = new StringValue("decimal-leading-zero");
    static final CssValue DISC = new StringValue("disc");
    static final CssValue DISTRIBUTE_LETTER = new StringValue("distribute-letter");
    static final CssValue DISTRIBUTE_SPACE = new StringValue("distribute-space");
    static final CssValue DOT = new StringValue("dot");
    static final CssValue DOTTED = new StringValue("dotted");
    static final CssValue DOT_DASH = new StringValue("dot-dash");
    static final CssValue DOT_DOT_DASH = new StringValue("dot-dot-dash");
    static final CssValue DOUBLE = new StringValue("double");
    static final CssValue DOUBLE_WAVE = new StringValue("double-wave");
    static final CssValue EMBED = new StringValue("embed");
    static final CssValue EMBOSS_3D = new StringValue("emboss-3d");
    static final CssValue END = new StringValue("end");
    static final CssValue ENGRAVE_3D = new StringValue("engrave-3d");
    /**
     * In SVG, fill-rule takes only nonzero or evenodd.
     */
    static final CssValue EVENODD = new StringValue("evenodd");
    static final CssValue FIXED = new StringValue("fixed");
    static final CssValue GEORGIAN = new StringValue("georgian");
    static final CssValue GROOVE = new StringValue("groove");
    static final CssValue HAIRLINE = new StringValue("hairline");
    static final CssValue HANGING = new StringValue("hanging");
    static final CssValue HIDDEN = new StringValue("hidden");
    static final CssValue ICON = new StringValue("icon");
    static final CssValue IDEOGRAPHIC = new StringValue("ideographic");
    /**
     * The IMPORT_ names differ from their texts, such as "element" and "spaces". Matching goes by
     * text, so any term with the same type code and the text "element" equals IMPORT_ELEMENT.
     */
    static final CssValue IMPORT_ELEMENT = new StringValue("element");
    static final CssValue IMPORT_ELEMENT_END_SPACE = new StringValue("element-end-space");
    static final CssValue IMPORT_EMPTY_PARAGRAPH = new StringValue("empty-paragraph");
    static final CssValue IMPORT_LIST_PARAGRAPH = new StringValue("list-paragraph");
    static final CssValue IMPORT_SPACES = new StringValue("spaces");
    /**
     * In CSS, inherit and initial are valid for every property.
     */
    static final CssValue INHERIT = new StringValue("inherit");
    static final CssValue INITIAL = new StringValue("initial");
    static final CssValue INLINE = new StringValue("inline");
    static final CssValue INLINE_BLOCK = new StringValue("inline-block");
    static final CssValue INLINE_TABLE = new StringValue("inline-table");
    static final CssValue INSET = new StringValue("inset");
    static final CssValue INSIDE = new StringValue("inside");
    static final CssValue ITALIC = new StringValue("italic");
    static final CssValue JUSTIFY = new StringValue("justify");
    static final CssValue LARGE = new StringValue("large");
    /**
     * In CSS, larger and smaller scale the parent's font size, unlike the absolute size keywords.
     */
    static final CssValue LARGER = new StringValue("larger");
    static final CssValue LEFT = new StringValue("left");
    static final CssValue LIGHTER = new StringValue("lighter");
    static final CssValue LINE_EDGE = new StringValue("line-edge");
    static final CssValue LINE_THROUGH = new StringValue("line-through");
    static final CssValue LIST_ITEM = new StringValue("list-item");
    static final CssValue LOWERCASE = new StringValue("lowercase");
    static final CssValue LOWER_ALPHA = new StringValue("lower-alpha");
    static final CssValue LOWER_GREEK = new StringValue("lower-greek");
    static final CssValue LOWER_LATIN = new StringValue("lower-latin");
    static final CssValue LOWER_ROMAN = new StringValue("lower-roman");
    static final CssValue LTR = new StringValue("ltr");
    static final CssValue MATCH_PARENT = new StringValue("match-parent");
    static final CssValue MATHEMATICAL = new StringValue("mathematical");
    static final CssValue MEDIUM = new StringValue("medium");
    static final CssValue MENU = new StringValue("menu");
    static final CssValue MESSAGE_BOX = new StringValue("message-box");
    static final CssValue MIDDLE = new StringValue("middle");
    static final CssValue MITER = new StringValue("miter");
    static final CssValue MONOSPACE = new StringValue("monospace");
    static final CssValue NO = new StringValue("no");
    static final CssValue NONE = new StringValue("none");
    static final CssValue NONZERO = new StringValue("nonzero");
    static final CssValue NORMAL = new StringValue("normal");
    static final CssValue NOWRAP = new StringValue("nowrap");
    static final CssValue NO_CLOSE_QUOTE = new StringValue("no-close-quote");
    static final CssValue NO_OPEN_QUOTE = new StringValue("no-open-quote");
    static final CssValue NO_REPEAT = new StringValue("no-repeat");
    static final CssValue OBLIQUE = new StringValue("oblique");
    static final CssValue OPEN_QUOTE = new StringValue("open-quote");
    static final CssValue OUTSET = new StringValue("outset");
    static final CssValue OUTSIDE = new StringValue("outside");
    static final CssValue OVERLINE = new StringValue("overline");
    static final CssValue PADDING_BOX = new StringValue("padding-box");
    static final CssValue PRE = new StringValue("pre");
    static final CssValue PRE_LINE = new StringValue("pre-line");
    static final CssValue PRE_WRAP = new StringValue("pre-wrap");
    /**
     * In CSS, repeat-x and repeat-y are one-axis shorthands: repeat-x means repeat no-repeat.
     */
    static final CssValue REPEAT = new StringValue("repeat");
    static final CssValue REPEAT_X = new StringValue("repeat-x");
    static final CssValue REPEAT_Y = new StringValue("repeat-y");
    static final CssValue RIDGE = new StringValue("ridge");
    static final CssValue RIGHT = new StringValue("right");
    static final CssValue ROUND = new StringValue("round");
    static final CssValue RTL = new StringValue("rtl");
    static final CssValue RUN_IN = new StringValue("run-in");
    static final CssValue SCROLL = new StringValue("scroll");
    static final CssValue SEPARATE = new StringValue("separate");
    static final CssValue SHOWN = new StringValue("shown");
    static final CssValue SINGLE = new StringValue("single");
    static final CssValue SMALL = new StringValue("small");
    static final CssValue SMALLER = new StringValue("smaller");
    static final CssValue SMALL_CAPS = new StringValue("small-caps");
    static final CssValue SMALL_CAPTION = new StringValue("small-caption");
    static final CssValue SOLID = new StringValue("solid");
    static final CssValue SQUARE = new StringValue("square");
    static final CssValue START = new StringValue("start");
    static final CssValue STATUS_BAR = new StringValue("status-bar");
    static final CssValue SUB = new StringValue("sub");
    static final CssValue SUPER = new StringValue("super");
    static final CssValue TABLE = new StringValue("table");
    static final CssValue TABLE_CAPTION = new StringValue("table-caption");
    static final CssValue TABLE_CELL = new StringValue("table-cell");
    static final CssValue TABLE_COLUMN = new StringValue("table-column");
    static final CssValue TABLE_COLUMN_GROUP = new StringValue("table-column-group");
    static final CssValue TABLE_FOOTER_GROUP = new StringValue("table-footer-group");
    static final CssValue TABLE_HEADER_GROUP = new StringValue("table-header-group");
    static final CssValue TABLE_ROW = new StringValue("table-row");
    static final CssValue TABLE_ROW_GROUP = new StringValue("table-row-group");
    static final CssValue TEXT_BOTTOM = new StringValue("text-bottom");
    static final CssValue TEXT_TOP = new StringValue("text-top");
    static final CssValue THICK = new StringValue("thick");
    static final CssValue THICK_THIN_LARGE_GAP = new StringValue("thick-thin-large-gap");
    static final CssValue THICK_THIN_MEDIUM_GAP = new StringValue("thick-thin-medium-gap");
    static final CssValue THICK_THIN_SMALL_GAP = new StringValue("thick-thin-small-gap");
    static final CssValue THIN = new StringValue("thin");
    static final CssValue THIN_THICK_LARGE_GAP = new StringValue("thin-thick-large-gap");
    static final CssValue THIN_THICK_MEDIUM_GAP = new StringValue("thin-thick-medium-gap");
    static final CssValue THIN_THICK_SMALL_GAP = new StringValue("thin-thick-small-gap");
    static final CssValue THIN_THICK_THIN_LARGE_GAP = new StringValue("thin-thick-thin-large-gap");
    static final CssValue THIN_THICK_THIN_MEDIUM_GAP = new StringValue("thin-thick-thin-medium-gap");
    static final CssValue THIN_THICK_THIN_SMALL_GAP = new StringValue("thin-thick-thin-small-gap");
    static final CssValue TOP = new StringValue("top");
    static final CssValue TRANSPARENT = new StringValue("transparent");
    static final CssValue TRIPLE = new StringValue("triple");
    static final CssValue UNDERLINE = new StringValue("underline");
    static final CssValue UPPERCASE = new StringValue("uppercase");
    static final CssValue UPPER_ALPHA = new StringValue("upper-alpha");
    static final CssValue UPPER_LATIN = new StringValue("upper-latin");
    static final CssValue UPPER_ROMAN = new StringValue("upper-roman");
    static final CssValue VERTICAL_LR = new StringValue("vertical-lr");
    static final CssValue VERTICAL_RL = new StringValue("vertical-rl");
    static final CssValue VISIBLE = new StringValue("visible");
    static final CssValue WAVE = new StringValue("wave");
    /**
     * The WRITING_MODE_ names carry a prefix their text lacks: WRITING_MODE_LR is "lr" and
     * WRITING_MODE_TB_RL is "tb-rl".
     */
    static final CssValue WRITING_MODE_BT_LR = new StringValue("bt-lr");
    static final CssValue WRITING_MODE_BT_RL = new StringValue("bt-rl");
    static final CssValue WRITING_MODE_LR = new StringValue("lr");
    static final CssValue WRITING_MODE_LR_TB = new StringValue("lr-tb");
    static final CssValue WRITING_MODE_RL = new StringValue("rl");
    static final CssValue WRITING_MODE_RL_TB = new StringValue("rl-tb");
    static final CssValue WRITING_MODE_TB = new StringValue("tb");
    static final CssValue WRITING_MODE_TB_LR = new StringValue("tb-lr");
    static final CssValue WRITING_MODE_TB_RL = new StringValue("tb-rl");
    /**
     * In CSS, the absolute font-size keywords run from xx-small, x-small, small, medium, large,
     * x-large and xx-large up to xxx-large.
     */
    static final CssValue XXX_LARGE = new StringValue("xxx-large");
    static final CssValue XX_LARGE = new StringValue("xx-large");
    static final CssValue XX_SMALL = new StringValue("xx-small");
    static final CssValue X_LARGE = new StringValue("x-large");
    static final CssValue X_SMALL = new StringValue("x-small");
    static final CssValue YES = new StringValue("yes");

    /** The number 0, the initial value of lengths such as margins, paddings and text-indent. */
    static final CssValue ZERO = new CssNumberValue(0.0);

    /** 0%, the initial value of each background-position coordinate. */
    static final CssValue DEFAULT_POSITION = new PercentValue(0.0);

    /** The comma between the items of a list value. */
    static final CssValue COMMA = new CommaSeparator();

    /** The slash of shorthands such as font: 12pt/14pt. */
    static final CssValue SLASH = new SlashTerm();
}
