/*
 * Keeps one shared set of default values under numeric keys, filled once by the static
 * initializer. The getParent method of every instance returns that shared instance.
 */
package com.drarorel.tika.asp.words;

final class DefaultPropertyMap extends AttrCollection {
    @Override
    protected final AttrCollection getParent() {
        return INSTANCE;
    }

    /**
     * Created and filled in the static block below when the class is initialized.
     */
    private static DefaultPropertyMap INSTANCE;
    static {
        INSTANCE = new DefaultPropertyMap();
        INSTANCE.setLocal(31010, Integer.valueOf(746588187));
        INSTANCE.setLocal(31205, Integer.valueOf(4));
        INSTANCE.setLocal(31290, Integer.valueOf(0));
        INSTANCE.setLocal(31280, Integer.valueOf(0));
        INSTANCE.setLocal(31075, Integer.valueOf(0));
        INSTANCE.setLocal(31160, Integer.valueOf(0));
        INSTANCE.setLocal(31165, Integer.valueOf(0));
        INSTANCE.setLocal(31170, Integer.valueOf(0));
        INSTANCE.setLocal(31015, "");
        INSTANCE.setLocal(31030, "");
        // The cast to Object fixes which setLocal overload receives the null.
        INSTANCE.setLocal(31505, (Object) null);
    }
}
