/*
 * Holds a text run: its string, two boolean flags and a list of ClusterRun children, each set once
 * in the constructor. The children getter returns the list itself, so callers share it.
 */
package tika.words.internal;

import java.util.ArrayList;

final class TextSegment {

    public TextSegment(String text, SizedFont font, boolean z, boolean flagOne, boolean flagTwo, ArrayList<ClusterRun> children) {
        this.text = text;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.children = children;
    }

    public final String getText() {
        return text;
    }

    private String text;

    public final boolean isFlagOne() {
        return flagOne;
    }

    private boolean flagOne;

    public final boolean isFlagTwo() {
        return flagTwo;
    }

    private boolean flagTwo;

    public final ArrayList<ClusterRun> getChildren() {
        return children;
    }

    private ArrayList<ClusterRun> children;
}
