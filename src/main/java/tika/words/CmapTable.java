/*
 * Pairs a binding string, which is passed through StringUtil.validate before it is stored, with an
 * int index; neither changes after construction.
 */
package tika.words;

import tika.words.internal.StringUtil;

final class CmapTable {

    private String binding;
    private int index;

    CmapTable(String binding, int i) {
        StringUtil.validate(binding);
        this.binding = binding;
        this.index = i;
    }

    final String getBinding() {
        return this.binding;
    }

    final int getIndex() {
        return this.index;
    }
}
