/*
 * Builds one shared PropertyBag2 filled with defaults for keys 0 through 19 when the class loads
 * and hands it out through getInstance.
 */
package tika.words;

final class DefaultSettings extends PropertyBag2 {
    /**
     * Keys 16 and 18 get 91440 and keys 17 and 19 get 45720; key 8 gets a new Angle, and the rest
     * are zero, one or false.
     */
    private DefaultSettings() {
        this.setItem(0, 0);
        this.setItem(1, Boolean.valueOf(false));
        this.setItem(2, Boolean.valueOf(false));
        this.setItem(3, 1);
        this.setItem(4, 0);
        this.setItem(5, Boolean.valueOf(false));
        this.setItem(6, Boolean.valueOf(false));
        this.setItem(7, Boolean.valueOf(false));
        this.setItem(8, new Angle());
        this.setItem(9, Boolean.valueOf(false));
        this.setItem(10, 0);
        this.setItem(11, 0);
        this.setItem(12, 0);
        this.setItem(13, 0);
        this.setItem(14, 0);
        this.setItem(15, Boolean.valueOf(false));
        this.setItem(16, 91440);
        this.setItem(17, 45720);
        this.setItem(18, 91440);
        this.setItem(19, 45720);
    }
   
    static DefaultSettings getInstance() {
        return INSTANCE;
    }
   
    private static DefaultSettings INSTANCE = new DefaultSettings();

}
