/*
 * Style context at depth 0 with no cascade of operations, reporting the leading declarations as
 * its own style and the trailing ones as its parent style.
 */
package tika.words;

final class EmptyLevelStyle extends CssContext {
    EmptyLevelStyle(FlagHolder flagHolder, CssDeclarations style, CssDeclarations leadingCss, CssDeclarations trailingCss) {
        super(flagHolder, style);
        this.leadingStyle = leadingCss;
        this.trailingStyle = trailingCss;
    }

    @Override
    final int getDepth() {
        return 0;
    }

    @Override
    final OperationList getCascade() {
        return null;
    }

    @Override
    final CssDeclarations getOwnStyle() {
        return leadingStyle;
    }

    @Override
    final CssDeclarations getParentStyle() {
        return trailingStyle;
    }

    private CssDeclarations leadingStyle;
    private CssDeclarations trailingStyle;
}
