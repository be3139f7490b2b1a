/*
 * A NamedShape holding a length fixed by the constructor and a mutable flag that starts false;
 * accept passes the entry itself to the visitor's visit method.
 */
package tika.words.internal;

public final class FlaggedEntry extends NamedShape {
    private boolean flagged;

    public FlaggedEntry(Rect bounds, String name, ColorValue fillStyle, ColorValue outlineStyle, long length) {
        super(bounds, name, fillStyle, outlineStyle);
        this.length = length;
    }

    @Override
    public final void accept(ImageField visitor) throws Exception {
        visitor.visit(this);
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public final long getLength() {
        return length;
    }

    /**
     * Instance initializers run before the constructor body, so the constructor's assignment is
     * the value kept.
     */
    private long length = 0L;
}
