package tika.words;

/**
 * Every instance reports the same static INSTANCE as its defaults, INSTANCE included.
 */
final class DefaultPropertyMap extends PropertyCollection {
    @Override
    protected final PropertyCollection getDefaults() {
        return INSTANCE;
    }

    private static DefaultPropertyMap INSTANCE;
    static {
        INSTANCE = new DefaultPropertyMap();
        INSTANCE.putValue(31010, Integer.valueOf(746588187));
        INSTANCE.putValue(31205, Integer.valueOf(4));
        INSTANCE.putValue(31290, Integer.valueOf(0));
        INSTANCE.putValue(31280, Integer.valueOf(0));
        INSTANCE.putValue(31075, Integer.valueOf(0));
        INSTANCE.putValue(31160, Integer.valueOf(0));
        INSTANCE.putValue(31165, Integer.valueOf(0));
        INSTANCE.putValue(31170, Integer.valueOf(0));
        INSTANCE.putValue(31015, "");
        INSTANCE.putValue(31030, "");
        // 31505 is stored with an explicit null value rather than left absent.
        INSTANCE.putValue(31505, null);
    }
}
