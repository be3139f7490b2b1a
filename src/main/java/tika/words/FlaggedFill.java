/*
 * Non-final fill with type code 4 and a flag that starts false.
 */
package tika.words;

class FlaggedFill extends ColorFillBase {

    @Override
    final int getTypeCode() {
        return 4;
    }

    final boolean isFlag() {
        return flag;
    }

    final void setFlag(boolean value) {
        flag = value;
    }

    private boolean flag;

}
