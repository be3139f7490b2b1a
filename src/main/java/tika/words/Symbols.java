/*
 * Four static, non-final strings, each holding one symbol character, readable across the package.
 */
package tika.words;

final class Symbols {
    static String bulletOperator = "∙";
    static String degreeSign = "°";
    static String enclosingSquare = "⃞";
    static String squareInSquare = "▣";
}
