/*
 * Record for one path step: the shape reached, a weight, a cost and the token it targets, all held
 * in public mutable fields.
 */
package tika.words;

final class PathEntry
{
    ////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////

    /// Creates new instance of the PathEntry class.
    public PathEntry(BoxShape left, double t, double r, double d, TextToken label)
    {
        this.vertex = left;
        this.weight = t;
        this.cost = d;
        this.target = label;
    }

    public BoxShape vertex;
    public double weight;
    public double cost;
    public TextToken target;
}
