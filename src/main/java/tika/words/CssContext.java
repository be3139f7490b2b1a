/*
 * Abstract holder of one declaration set plus cascade bookkeeping (owner, parent, order,
 * specificity, position, bounds). Subclasses supply the depth, the cascade, and the own and parent
 * declaration sets that getStyleAt reaches.
 */
package tika.words;

abstract class CssContext {
    FlagHolder owner;
    CssContext parent;
    boolean resolved;
    int order;
    int specificity;
    int line, column;
    boolean hidden;
    Dimensions bounds;
    
    final CssDeclarations getStyle() {
        return getStyleAt(0);
    }
    protected CssContext(FlagHolder e, CssDeclarations style) {
        this.owner = e;
        this.style = style;
    }
    abstract int getDepth();
    abstract OperationList getCascade();
    abstract CssDeclarations getOwnStyle();
    abstract CssDeclarations getParentStyle();
    /**
     * Generation 0 is the set given to the constructor, 1 is getOwnStyle and 2 is getParentStyle.
     * Any other number gives CssDeclarations.EMPTY rather than null.
     */
    final CssDeclarations getStyleAt(int generation) {
        switch (generation) {
        case 0:
            return this.style;
        case 1:
            return getOwnStyle();
        case 2:
            return getParentStyle();
        } 
        return CssDeclarations.EMPTY;
    }
    
    private CssDeclarations style;
}
