package tika.words;

final class ContentBlock2 extends LayoutItemBase {

    // region Properties

    final SolverArrays getContent() {
        // Created eagerly with no setter, so callers always receive a list to fill.
        return content;
    }

    // endregion

    // region LayoutItemBase overrides

    @Override
    final void accept(DocumentVisitor2 visitor) {
        visitor.visitSection(this);
    }

    @Override
    final int getLevel() {
        return 8;
    }

    // endregion

    // region Fields

    private SolverArrays content = new SolverArrays();

    // endregion

}
