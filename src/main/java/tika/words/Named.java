package tika.words;

/**
 * Any object with a settable string name.
 */
interface Named {
    /**
     * Plain string name with a getter and a setter.
     */
    String getName();
    void setName(String value);
}
