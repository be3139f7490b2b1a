/*
 * Lazily builds a Path from the geometry a subclass supplies through createValue, converts it with
 * ShapeConverter and keeps it in the cache field. If the converted shape reaches past ±4,000,000
 * on any edge, the geometry is unioned with the stored bounds and converted again. resetCache
 * makes the next loadValue rebuild. resetChildren calls begin on every registered child.
 */
package tika.words.internal;

import java.util.ArrayList;

abstract class AbstractCachedShape
{
	protected AbstractCachedShape(Rect bounds)
	{
		this.bounds = bounds;
	}

	
	protected final void resetCache()
	{
		cache = null;
	}
	
	private Path cache;

	protected final Path getCache()
	{
		return cache;
	}

	protected final void setCache(Path cache)
	{
		this.cache = cache;
	}

	protected final void resetChildren()
	{
		for (Lifecycle child : this.children)
		{
			child.begin();
		}

	}
	
	protected abstract Geometry createValue() ;

	public final Path loadValue() throws Exception
	{
		if (this.cache != null)
		{
			return this.cache;
		}
		else
		{
			Geometry geometry;
			// Null or empty geometry returns null and leaves nothing cached, so each later call
			// runs createValue again.
			if ((geometry = this.createValue()) == null || geometry.isEmpty())
			{
				return null;
			}
			else
			{
				this.cache = ShapeConverter.toShape(geometry);
				// coordinates too large: rebuild from the geometry combined with the bounds
				if (isOversized(this.cache) )
				{
					Geometry merged;
					merged = geometry.unionRect(this.bounds);
					this.cache = ShapeConverter.toShape(merged);
				}
				
				return this.cache;
			}

		}
	}

	private static final float Threshold = 4000000;

    /**
     * True when any edge's absolute value exceeds 4,000,000; for example, a left edge of
     * -5,000,000 qualifies.
     */
    private static boolean isOversized(Path shape) throws Exception
    {
    	Rect r;
        r = BoundsCalculator.calculate(shape);

        return (Math.abs(r.getLeft() ) > Threshold
            || Math.abs(r.getTop() ) > Threshold
            || Math.abs(r.getRight() ) > Threshold
            || Math.abs(r.getBottom() ) > Threshold
            );
    }

	
	

	public final boolean isEmpty() throws Exception
	{
		// True only when a path exists and has zero count; the second loadValue call reuses the
		// cached path.
		return this.loadValue() != null && this.loadValue().getCount() == 0;
	}

	public final ArrayList<Lifecycle> getChildren()
	{
		return this.children;
	}

	private ArrayList<Lifecycle> children = new ArrayList<Lifecycle>();



	protected Rect bounds;

}
