/*
 * Style context for a given level whose only styling is the operation list returned as its
 * cascade; its own and parent declarations are always empty.
 */
package tika.words;

final class LevelStyle extends CssContext {
    LevelStyle(FlagHolder flagHolder, CssDeclarations style, int level, OperationList content) {
        super(flagHolder, style);
        this.level = level;
        this.levelStyle = content;
    }

    @Override
    final CssDeclarations getOwnStyle() {
        return CssDeclarations.EMPTY;
    }

    @Override
    final CssDeclarations getParentStyle() {
        return CssDeclarations.EMPTY;
    }

    @Override
    final int getDepth() {
        return level;
    }

    @Override
    final OperationList getCascade() {
        return levelStyle;
    }

    private int level;
    private OperationList levelStyle;
}
