/*
 * A fill source with fill type 5 that resolves one color from a DmlColor strategy, using the
 * series data and label info of the render context. That color becomes a solid value fill or a
 * shading. The strategy is created on first access as a HexColorSpec when none is set, so
 * getStrategy never returns null. Equality and hash combine the base class result with the
 * strategy, and copy gives the new adapter its own strategy copy.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.ValueNode3;

class ShadingAdapter extends FormatSource {
    private DmlColor strategy;

    ShadingAdapter() {
    }

    ShadingAdapter(DmlColor strategy) {
        this.strategy = strategy;
    }

    @Override
    final FillFormat2 createFill(RenderContext2 context) throws Exception {
        // The color is resolved again on each call, so the fill follows the context it is built
        // for.
        com.drarorel.tika.asp.words.internal.Color2 shading = resolveColor(context);
        return new ValueNode3(shading);
    }

    @Override
    public final void applyTo(DmlColor dest) {
        this.getStrategy().copyInto(dest);
    }

    @Override
    final FormatSource copy() {
        ShadingAdapter copy = new ShadingAdapter();
        // The copy receives the result of the strategy's copy(), not a shared reference.
        copy.strategy = this.getStrategy().copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // The cast runs only after super.equals succeeds. Two adapters without a strategy each get
        // a default HexColorSpec, and those are compared.
        if(!super.equals(o)) {
            return false;
        } else {
            ShadingAdapter that = (ShadingAdapter)o;
            return NodeUtils.areEqual(that.getStrategy(), this.getStrategy());
        }
    }

    @Override
    public int hashCode() {
        // Hashing also creates the default strategy when none was set.
        return super.hashCode() ^ this.getStrategy().hashCode();
    }

    @Override
    final com.drarorel.tika.asp.words.internal.Color2 resolveColor(RenderContext2 context) throws Exception {
        return this.getStrategy().resolve(context.getSeriesData(), context.getLabelInfo());
    }

    @Override
    public final Shading createShading(RenderContext2 context) throws Exception {
        return FillUtil.createShading(this.resolveColor(context));
    }

    @Override
    final int getFillType() {
        return 5;
    }

    final DmlColor getStrategy() {
        // Lazily creates the default strategy, so callers and equals always see a value.
        if(this.strategy == null) {
            this.strategy = new HexColorSpec();
        }

        return this.strategy;
    }

    final void setStrategy(DmlColor value) {
        this.strategy = value;
    }
}
