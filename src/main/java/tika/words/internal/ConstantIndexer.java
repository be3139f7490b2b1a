/*
 * Supplies two shared LookupTable instances that ignore both the symbol list and the name and
 * return a fixed index: 1 for the instance chosen by of(true) and 0 for the one chosen by
 * of(false).
 */
package tika.words.internal;

import java.util.ArrayList;

public final class ConstantIndexer implements LookupTable
{
    /**
     * Set only by the private constructor, which the static initializer calls with 0 and 1, so
     * these are the only two values ever held.
     */
    private int result;
    
    public static LookupTable of(final boolean found) {
        return found ? ConstantIndexer.oneInstance : ConstantIndexer.zeroInstance;
    }
    
    @Override
    public final int lookupIndex(final ArrayList<Symbol> symbols, final String name) {
        return this.result;
    }
    
    private ConstantIndexer(final int result) {
        this.result = result;
    }
    
    private static LookupTable zeroInstance;
    private static LookupTable oneInstance;
    
    static {
        ConstantIndexer.zeroInstance = new ConstantIndexer(0);
        ConstantIndexer.oneInstance = new ConstantIndexer(1);
    }
}
