/*
 * A NamedShape holding a list of names, an index, a font, an offset and a visibility flag, all set
 * once by the constructor and exposed only through getters; accept passes the entry to a visitor.
 */
package tika.words.internal;

import java.util.ArrayList;

public final class ListEntry extends NamedShape {
    private int index;
    private ArrayList<String> names;
    private SizedFont font;

    public ListEntry(Rect bounds, String name, ArrayList<String> names, int index, ColorValue fillStyle, ColorValue outlineStyle, SizedFont font, long offset2, boolean visible3) {
        super(bounds, name, fillStyle, outlineStyle);
        this.names = names;
        this.index = index;
        this.font = font;
        this.offset2 = offset2;
        this.visible3 = visible3;
    }

    @Override
    public final void accept(ImageField visitor) throws Exception {
        visitor.visit(this);
    }

    public final SizedFont getFont() {
        return font;
    }

    /**
     * Returns the same list reference the constructor received, so changes the caller makes to
     * that list show through here.
     */
    public final ArrayList<String> getNames() {
        return names;
    }

    public final int getIndex() {
        return index;
    }

    public final long getOffset2() {
        return offset2;
    }

    public final boolean isVisible3() {
        return visible3;
    }

    /**
     * The constructor overwrites this, since initializers run before the constructor body.
     */
    private long offset2 = 0L;
    private boolean visible3;
}
