/*
 * Supplies the inline node and the formatting applier for a field's source range.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class FieldRangeSource
implements FormatSource {
    private Field field;

    FieldRangeSource(Field field) {
        this.field = field;
    }

    @Override
    public final Inline getSourceNode() {
        // The first node of type 21 among the field's nodes wins; failing that, an Inline just
        // before the field start, and last the field end.
        for (Node node : this.field.getNodes(1)) {
            if (node.getNodeType() != 21) continue;
            return (Inline)node;
        }
        Inline inline = CollectionUtil.castTo(this.field.getStart().getPreviousSibling(), Inline.class);
        if (inline != null) {
            return inline;
        }
        return this.field.getEnd();
    }

    @Override
    public final FormatApplier getFormatApplier() throws Exception {
        // Category 0 fields give null; others are marked as a format source, with shape fields
        // copying sizes and the rest applying formatting across the source paragraphs.
        if (FieldTypes.categoryOf(this.field.getType()) != 0) {
            this.field.setFormatSourceFlag(true);
            if (FieldTypes.isShapeField(this.field.getType())) {
                return new ShapeSizeCopier(this.field.getSourceNodes());
            }
            return new RangeFormatApplier(this.field.getSourceNodes(), this.field.getSourceStartParagraph(), this.field.getSourceEndParagraph());
        }
        return null;
    }
}
