/*
 * Validates max-height values. Only the NONE keyword, which is also the default, or a type-5 value
 * or one admitted by acceptsPercent passes, and only when it is not negative.
 */
package tika.words;

final class MaxHeightRule extends Property2
{
    MaxHeightRule(boolean percentAllowed) {
        super("max-height", false, ItemSink.NONE);

        mPercentAllowed = percentAllowed;
    }

    @Override
    protected final boolean matches(ItemSink value) {
        if (value.isKeyword(ItemSink.NONE))
            return true;
        else {
            // percentages or other accepted values, never negative
            int flag;
            // For example, a type-5 value of 50 passes, -5 fails, and a value that is neither type
            // 5 nor admitted by acceptsPercent fails whatever its size.
            if ((flag = value.getType() != 5 && !value.acceptsPercent(mPercentAllowed) ? 0 : 1) != 0 && value.getNumericValue() >= 0.0) 
                return true;
            else
                return false;
        }
    }

    private boolean mPercentAllowed;
}
