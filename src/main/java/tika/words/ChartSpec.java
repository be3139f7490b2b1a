/*
 * Mutable holder for a title, a width and a height, with a copy method that duplicates all three
 * fields through Object.clone.
 */
package tika.words;

/**
 * Holds a title with a width and height.
 */
final class ChartSpec implements Cloneable
{
    /** Creates a new ChartSpec. */
    ChartSpec()
    {
    }

    ChartSpec(String title, double width, double height)
    {
        this.title = title;
        this.width = width;
        this.height = height;
    }

    /**
     * Shallow copy: the title reference is shared, which causes no aliasing because String is
     * immutable, while both doubles are copied by value.
     */
    final ChartSpec copy()
    {
        return (ChartSpec)memberwiseClone();
    }

    final String getTitle() { return title; }
    final void setTitle(String value) { title = value; }
    private String title;

    final double getWidth() { return width; }
    final void setWidth(double value) { width = value; }
    private double width;

    final double getHeight() { return height; }
    final void setHeight(double value) { height = value; }
    private double height;

    /**
     * The class implements Cloneable, so clone does not throw here; the catch only satisfies the
     * checked exception.
     */
    private Object memberwiseClone()
    {
        try { return clone(); }
        catch (CloneNotSupportedException cnse) { throw new IllegalStateException(cnse); }
    }
}
