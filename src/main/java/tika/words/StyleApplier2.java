/*
 * Applies conditional table styles to a FillSource in a fixed order. The row band and cell band
 * style ids come first when present, then flags 2, 4, 1, 3, 9, 10, 11 and 12 in that order, each
 * only when the TableStyleVisitor reports it. The visitor and target are stored in fields before
 * any call, so subclasses read them inside applyStyleFlag to decide what each flag does.
 */
package tika.words;

abstract class StyleApplier2 {
    protected TableStyleVisitor styleProps;
    protected FillSource target;

    final void apply(TableStyleVisitor styleProps, FillSource target) throws Exception {
        this.styleProps = styleProps;
        this.target = target;
        if (this.styleProps.hasRowBandStyleId()) {
            applyStyleFlag(this.styleProps.getRowBandStyleId());
        }
        if (this.styleProps.hasCellBandStyleId()) {
            applyStyleFlag(this.styleProps.getCellBandStyleId());
        }
        if (this.styleProps.hasStyleFlag2()) {
            applyStyleFlag(2);
        }
        if (this.styleProps.hasStyleFlag4()) {
            applyStyleFlag(4);
        }
        if (this.styleProps.hasStyleFlag1()) {
            applyStyleFlag(1);
        }
        if (this.styleProps.hasStyleFlag3()) {
            applyStyleFlag(3);
        }
        if (this.styleProps.hasStyleFlag9()) {
            applyStyleFlag(9);
        }
        if (this.styleProps.hasStyleFlag10()) {
            applyStyleFlag(10);
        }
        if (this.styleProps.hasStyleFlag11()) {
            applyStyleFlag(11);
        }
        if (this.styleProps.hasStyleFlag12()) {
            applyStyleFlag(12);
        }
    }

    /**
     * Called once for each flag that is present, after styleProps and target are set.
     */
    protected abstract void applyStyleFlag(int flag) throws Exception;
}
