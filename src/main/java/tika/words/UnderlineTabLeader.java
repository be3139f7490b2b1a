/*
 * Markup span filled from a run; its delimiter begins as an asterisk and switches to an underscore
 * once overlap is allowed.
 */
package tika.words;

final class UnderlineTabLeader extends MarkupSpan {
    UnderlineTabLeader(StringBuilderList buffer, Run run) {
        super(buffer);
        super.setFromRun(run);
    }

    @Override
    final boolean allowsOverlap() {
        if (getSurroundingChar() != 1) return false;

        // The equality check means the span text is replaced only on the first switch.
        if (!"_".equals(leaderString)) {
            leaderString = "_";
            replaceText(leaderString);
        }

        return true;
    }

    @Override
    protected final int getRunType() {
        return 70;
    }

    @Override
    protected final String getDelimiter() {
        return leaderString;
    }

    private String leaderString = "*";
}
