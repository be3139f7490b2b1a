/*
 * Tracks underline and strike-through as three-state ints, plus an underline color. resolve reads
 * text-decoration and color from one declaration set and returns a new state, leaving the receiver
 * unchanged.
 */
package tika.words;

/**
 * Resolves text-decoration property.
 */
final class TextDecorationState {

    private int underline;
    private tika.words.internal.ColorValue color;
    private int strikethrough;

    TextDecorationState() {
    }

    private TextDecorationState(int underline, int strikethrough, tika.words.internal.ColorValue color) {
        this.underline = underline;
        this.strikethrough = strikethrough;
        this.color = color;
    }

    final TextDecorationState resolve(CssDeclarations style, boolean isInheritedMode) {
        int underlineState = underline;
        int strikethroughState = strikethrough;
        tika.words.internal.ColorValue colorState = color;

        // An incoming off (1) falls back to unset (0), while an incoming on (2) carries over. For
        // example, a prior state of underline 2 and strike-through 1, with no text-decoration,
        // resolves to 2 and 0.
        if (underlineState == 1) {
            underlineState = 0;
        }
        if (strikethroughState == 1) {
            strikethroughState = 0;
        }

        final KeywordValueList value = findTextDecoration(style);
        if (value != null) {
            // none has an effect only in inherited mode, where it turns both states off and clears
            // the color; in any other mode the incoming states stay.
            if (value.isNone()) {
                if (isInheritedMode) {
                    underlineState = 1;
                    colorState = null;
                    strikethroughState = 1;
                }
            } else {
                if (value.contains(ItemSink.UNDERLINE)) {
                    // Underline takes the color declaration's first term when that term is a
                    // color, and null otherwise. Without the underline keyword, the previous color
                    // is kept.
                    underlineState = 2;
                    final CssColorValue colorValue = findColor(style);
                    colorState = colorValue != null ? colorValue.getColor() : null;
                }
                if (value.contains(ItemSink.STRIKETHROUGH)) {
                    strikethroughState = 2;
                }
            }
        }

        return new TextDecorationState(underlineState, strikethroughState, colorState);
    }

    /**
     * Gets underline state.
     *
     * @return 0 - not set, 1 - turned off, 2 - underline
     */
    final int getUnderline() {
        return underline;
    }

    final tika.words.internal.ColorValue getColor() {
        return color;
    }

    /**
     * Gets strike-through state.
     *
     * @return 0 - not set, 1 - turned off, 2 - strike-through
     */
    final int getStrikethrough() {
        return strikethrough;
    }

    private static KeywordValueList findTextDecoration(CssDeclarations style) {
        final Declaration declaration = style.getDeclaration("text-decoration");
        if (declaration == null) {
            return null;
        }
        final KeywordValueList value = tika.words.internal.CollectionUtil.cast(declaration.getValue(), KeywordValueList.class);
        return value != null ? value : null;
    }

    private static CssColorValue findColor(CssDeclarations style) {
        final Declaration declaration = style.getDeclaration("color");
        if (declaration == null) {
            return null;
        }
        // Only the first term of color is examined; a first term that is not a color gives null.
        final CssColorValue value = tika.words.internal.CollectionUtil.cast(declaration.getValue().getFirstTerm(), CssColorValue.class);
        return value != null ? value : null;
    }
}
