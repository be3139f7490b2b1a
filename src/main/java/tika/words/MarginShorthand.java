/*
 * Four margin values under the "margin-" prefix. An instance can be built empty, from four numbers
 * in top, right, bottom, left order, or read from a property set.
 */
package tika.words;

final class MarginShorthand extends BoxProperties
{
    MarginShorthand()
    {
        super("margin-");
    }

    MarginShorthand(double top, double right, double bottom, double left)
    {
    	this();
        setTop(top);
        setRight(right);
        setBottom(bottom);
        setLeft(left);
    }

    MarginShorthand(PropertySet3 rules)
    {
    	this();
        readFrom(rules);
    }

    private MarginShorthand(MarginShorthand clone)
    {
		super(clone);
    }

    /**
     * Goes through the private constructor, which hands the source to the parent copy constructor.
     */
    @Override
    public final Object copy()
    {
        return new MarginShorthand(this);
    }

    /**
     * adjustTop and adjustLeft delegate to the parent's clockwise and counterclockwise rotations,
     * then cast the result back to MarginShorthand.
     */
    final MarginShorthand adjustTop(int type, boolean absolute)
    {
        return (MarginShorthand) rotateClockwise(type, absolute);
    }
    
    final MarginShorthand adjustLeft(int type, boolean absolute)
    {
        return (MarginShorthand) rotateCounterclockwise(type, absolute);
    }
}
