/*
 * Filter reporting math object type 22 with five boolean border settings; each setter writes its
 * own attribute id through setMathAttribute, passing the value boxed along with a boolean third
 * argument.
 */
package tika.words;

final class MathBorderFilter extends MathObjectBase {
    @Override
    final int getMathObjectType() {
        return 22;
    }

    final void setHideTop(boolean value) {
        this.setMathAttribute(15310, Boolean.valueOf(value), !value);
    }

    final void setHideBottom(boolean value) {
        this.setMathAttribute(15320, Boolean.valueOf(value), value);
    }

    final void setHideLeft(boolean value) {
        this.setMathAttribute(15330, Boolean.valueOf(value), value);
    }

    final void setHideRight(boolean value) {
        this.setMathAttribute(15340, Boolean.valueOf(value), value);
    }

    final void setStrikeThrough(boolean value) {
        this.setMathAttribute(15450, Boolean.valueOf(value), value);
    }
}
