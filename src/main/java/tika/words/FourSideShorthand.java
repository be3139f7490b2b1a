package tika.words;

import gti.cn.tika.words.ref.RefInt;

/**
 *Shorthand property made of four sides (top, right, bottom, left), such as
 *margin or padding.  It expands one to four terms into the properties of the
 *four sides and builds the shorthand value back from them.
 */
abstract class FourSideShorthand extends ShorthandProperty {
    /**
     * The sides are built on the first getSides call and reused after that, so each side getter
     * runs only once.
     */
    private SymbolHandle[] cachedSides;
    
    /**
     *Creates a shorthand for a property with four sides.
     */
    protected FourSideShorthand(String name) {
        super(name, false);
    }
    
    @Override
    protected final PropertyValue buildValue(CssDeclarations declarations) {
        declarations.getCount();
        // All four sides must be present in declarations; mergeInto checks this before it calls
        // buildValue.
        return new ShorthandBox(
                declarations.getDeclaration(this.getTopSide().getName3()).getValue(),
                declarations.getDeclaration(this.getRightSide().getName3()).getValue(),
                declarations.getDeclaration(this.getBottomSide().getName3()).getValue(),
                declarations.getDeclaration(this.getLeftSide().getName3()).getValue());
    }

    @Override
    protected final CssDeclarations resolveSides(RenderContext3 terms, boolean allowStar) {
        // Zero terms or more than four terms are rejected.
        if(terms.getCount() == 0 || terms.getCount() > 4) {
            return null;
        }
        CopyOnWritePropertyMap pm = new CopyOnWritePropertyMap();
        SymbolHandle[] sides = getSides();
        RenderContext3 preparedTerms = new RenderContext3(terms);
        // The three fill steps run one after another. For example, a becomes a a a a, a b becomes
        // a b a b, and a b c becomes a b c b.
        if(preparedTerms.getCount() == 1) {
            //if there's only 1 term, assume the
            //other 3 are the same
            ItemSink style = preparedTerms.get(0);
            preparedTerms.add(style);
        }
        if(preparedTerms.getCount() == 2) {
            //if there are only 2 terms, assume the bottom term is the top
            //view as top/bottom, right/left
            ItemSink style = preparedTerms.get(0);
            preparedTerms.add(style);
        }
        if(preparedTerms.getCount() == 3) {
            //view as top/bottom, right/left
            //left is missing, set right as value of left
            preparedTerms.add(preparedTerms.get(1)); 
        }
        // Side i is matched at index i in getSides order: top, right, bottom, left. Any side that
        // fails rejects the whole shorthand.
        for(int i=0; i<4; i++) {
            RefInt curCount = new RefInt(0);
            //match each style to its corresponding side
            CssDeclarations curSheet = sides[i].matchTerms(preparedTerms, i, allowStar, curCount);
            curCount.get();
            if(curSheet == null) {
                //the side could not be matched
                return null;
            } 
            pm.replaceAll(curSheet);
        }
        return pm.toImmutable();
    }
    
    @Override
    protected final SymbolHandle[] getSides() {
        // The side order here must match the term order that resolveSides and ShorthandBox expect.
        if(cachedSides != null) {
            return cachedSides;
        }
        cachedSides = new SymbolHandle[]{
            getTopSide(),
            getRightSide(),
            getBottomSide(),
            getLeftSide()
        };
        return cachedSides;
    }
    
    protected abstract SymbolHandle getTopSide();
    
    protected abstract SymbolHandle getRightSide();
    
    protected abstract SymbolHandle getBottomSide();
    
    protected abstract SymbolHandle getLeftSide();
}
