/*
 * Pairs a style name with the StyleHolder2 it refers to. Both are null until set.
 */
package tika.words;

/**
 * Holds a style name and its target holder.
 */
final class StyleEntry3
{
    final String getName()
    {
        return name;
    }

    final void setName(String name)
    {
        this.name = name;
    }

    final StyleHolder2 getTarget()
    {
        return target;
    }

    final void setTarget(StyleHolder2 target)
    {
        this.target = target;
    }

    private String name;
    private StyleHolder2 target;
}
