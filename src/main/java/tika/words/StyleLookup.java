/*
 * Resolves an inline style string in two steps: the parser turns it into a RuleList, and the
 * builder turns that into CssDeclarations. Every call parses again.
 */
package tika.words;

final class StyleLookup {
    private StylesheetParser sheet;
    private RuleBuilder resolver;

    StyleLookup(StylesheetParser sheet, RuleBuilder resolver) {
        this.sheet = sheet;
        this.resolver = resolver;
    }

    final CssDeclarations lookup(String style) {
        RuleList declarations = this.sheet.parseStyleRules(style);
        return this.resolver.buildStyle(declarations);
    }
}
