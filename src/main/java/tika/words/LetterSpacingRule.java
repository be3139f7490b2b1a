/*
 * Accepts letter-spacing values: the NORMAL keyword, which is also the default, or anything
 * acceptsPercent admits under the flag given to the constructor.
 */
package tika.words;

final class LetterSpacingRule extends Property2
{
    LetterSpacingRule(boolean percentAllowed) {
        super("letter-spacing", true, ItemSink.NORMAL);
        
        mEnablePercent = percentAllowed;
    }
    
    @Override
    protected final boolean matches(ItemSink value)
    {
        return value.isKeyword(ItemSink.NORMAL) || 
            value.acceptsPercent(mEnablePercent);
    }

    private boolean mEnablePercent;
}
