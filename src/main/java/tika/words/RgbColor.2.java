/*
 * Defines an Effect2 of type 0 carrying one amount, defaulting to 0.0. The amount is compared with
 * MathUtil.areEqual and XORed into the base hash.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.MathUtil;

final class RgbColor extends Effect2 {
    @Override
    final int getType() {
        return 0;
    }

    @Override
    public final boolean equals(
        final Object obj) {
        if (!super.equals(obj))
            return false;
        return MathUtil.areEqual(((RgbColor)obj).amount, this.amount);
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ BoolHash.hashDouble(amount);
    }

    final double getAmount() {
        return amount;
    }

    final void setAmount(
        final double value) {
        amount = value;
    }

    private double amount;
}
