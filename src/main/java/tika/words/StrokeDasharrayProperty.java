/*
 * Parses stroke-dasharray, whose initial value is InitialDeclaration.INITIAL: a lone none gives
 * that initial value, and other term lists are filtered into a new InitialDeclaration.
 */
package tika.words;

import gti.cn.tika.words.ref.RefInt;

final class StrokeDasharrayProperty extends FamilyRule {
    StrokeDasharrayProperty() {
        super("stroke-dasharray", true, InitialDeclaration.INITIAL);
    }
    
    @Override
    protected final PropertyValue convert(RenderContext3 values) {
        if(values.getCount() == 1 && values.get(0).matchesSingle(ItemSink.NONE)) {
            return InitialDeclaration.INITIAL;
        }
        // An empty list is rejected with null.
        if(values.getCount() <= 0) {
            return null;
        }
        boolean ok = true;
        RenderContext3 nd = new RenderContext3();
        for(ItemSink styleCache2 : values) {
            ItemSink style = styleCache2;
            // A single term of any other kind rejects the whole list with null; kind 7 terms are
            // accepted but not kept.
            if(style.getKind() != 3 && 
                    style.getKind() != 4 &&
                    style.getKind() != 5 &&
                    style.getKind() != 7) {
                ok = false;
                break;
            }
            // separators (kind 7) are skipped
            if(style.getKind() == 7) {
                continue;
            }
            nd.add(style);
        }
        if(!ok) {
            return null;
        }
        return new InitialDeclaration(nd);
    }
    
    @Override
    final Segment2D lookup(RenderContext3 nd, int index, 
            boolean important, RefInt matchCount) {
        // Always reports zero matched terms and no segment.
        matchCount.set(0);
        return null;
    }
}
