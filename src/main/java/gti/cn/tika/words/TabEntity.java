/*
 * Represents a tab as a one-character span. fromInline builds an AbsoluteTabEntity for an
 * absolute-position tab and a plain TabEntity otherwise. The leader travels to each continuation
 * part, and spacing doubles the grid offset when a trailing edge applies.
 */
package gti.cn.tika.words;

class TabEntity extends SpanEntity {


    static TabEntity fromInline(Inline tab) {
        AbsolutePositionTab offset;

        // A null cast result selects the plain tab path.
        if ((offset = tika.words.internal.CollectionUtil.safeCast(tab, AbsolutePositionTab.class)) == null) {
            return new TabEntity();
        }
        return AbsoluteTabEntity.fromTab(offset);
    }


    @Override
    final int getTypeCode() {
        return 12803;
    }


    @Override
    final int getTextLength() {
        return 1;
    }


    @Override
    final int getLength() {
        return 1;
    }


    /**
     * Returns one of two private-use marker characters, chosen by hasCustomWidth.
     */
    @Override
    final String getText() throws Exception {
        if (hasCustomWidth()) {
            return "\uf021";
        }
        return "\uf022";
    }


    @Override
    final int getLeader() {
        return leader;
    }


    @Override
    final void setLeader(int leader) {
    	this.leader = leader;
    }


    /**
     * For example, grid offset 3 with a trailing edge and character spacing 1 gives 3 * 2 + 1 = 7.
     */
    @Override
    final int computeSpacing() throws Exception {
        return getGridOffset() * (hasTrailingEdge() ? 2 : 1) + getContext().getCharacterSpacing();
    }


    @Override
    final boolean hasTrailingEdge() {
        if (getParentNode() == null) {
            return false;
        }
        return !getProperties().getBalanceSingleByteDoubleByteWidth();
    }


    boolean isPositionTab() {
        return false;
    }


    @Override
    SpanEntity getNextPart2() throws Exception {
        final TabEntity result;
        result = new TabEntity();
        result.setLeader(leader);

        copyStateTo(result);
        return result;
    }


    @Override
    final boolean isFirstInLine() throws Exception {
        if (getTextCode() == 5121) {
            return true;
        }

        return false;
    }


    private int leader = 0;
}
