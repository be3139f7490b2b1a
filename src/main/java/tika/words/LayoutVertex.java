package tika.words;

/// Represents simple vertex of the layout graph.
final class LayoutVertex implements BoxShape
{
    ////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////

    /// Creates new instance of the LayoutVertex class.
    public LayoutVertex(int type, Element2 layout)
    {
        // All position getters except getRight return the single distance value; getRight returns
        // slack.
        this.type = type;
        this.layout = layout;
    }

    ////////////////////////////////////////////////////////////
    // Properties
    ////////////////////////////////////////////////////////////

    /// Returns vertex type.
    @Override
    public final int getType()
    {
        return this.type;
    }

    /// Returns the distance value of this vertex.
    public final float getDistance()
    {
        return this.distance;
    }

    private void clampDistance(float x)
    {
        // Infinite values, positive or negative, are stored as they are. Any other value, NaN
        // included, goes through the clamp for this vertex type.
        if (Float.isInfinite(x))
        {
            // value unknown
            this.distance = x;
        }
        else
        {
            this.distance = NodeUtils.clamp(this.type, x);
        }
    }

    /// Gets or sets left x coordinate of vertex layout position.
    @Override
    public final float getLeft()
    {
        return this.distance;
    }
    
    @Override
    public final void setLeft(float x)
    {
        clampDistance(x);
    }

    /// Gets or sets top y coordinate of vertex layout position.
    @Override
    public final float getTop()
    {
        return this.distance;
    }
    
    @Override
    public final void setTop(float y)
    {
        clampDistance(y);
    }

    /// Gets bottom y coordinate of vertex layout position.
    @Override
    public final float getBottom()
    {
        return this.distance;
    }

    /// Gets right x coordinate of vertex layout position.
    @Override
    public final float getRight()
    {
        return this.slack;
    }
    
    public final void setSlack(float x)
    {
        this.slack = x;
    }

    /// Gets or sets value indicating that this shape
    /// is hidden/excluded from layout pass.
    @Override
    public final boolean isHidden()
    {
        return this.visited;
    }
    
    @Override
    public final void setHidden(boolean value)
    {
        this.visited = value;
    }

    /// Returns associated layout border style defining this shape.
    @Override
    public final Element2 getBorderStyle()
    {
        return this.layout;
    }

    /// Gets or sets value indicating that vertex movement
    /// is restricted with respect of its border style.
    public final boolean isFixed()
    {
        return this.fixed;
    }
    
    @Override
    public final void setLocked(boolean value)
    {
        this.fixed = value;
    }

    ////////////////////////////////////////////////////////////
    // Core methods
    ////////////////////////////////////////////////////////////

    /// Marks shape state as relayout pending.
    @Override
    public final void relayout()
    {
        // Once active is cleared, every later refresh resets the distance to the clamped 0 instead
        // of infinity. Nothing here sets it back.
        this.active = false;
    }

    
    @Override
    public final void refresh()
    {
        // reset vertex properties
        boolean on = this.active;
        // An active vertex starts unknown, at infinity; otherwise it starts at 0 clamped for its
        // type. Hidden and locked flags are cleared, and slack becomes infinite.
        clampDistance(on ? Float.POSITIVE_INFINITY : 0);
        this.visited = false;
        this.fixed = false;

        this.slack = Float.POSITIVE_INFINITY;
    }

    ////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////

    private int type;
    /**
     * Before the first refresh, distance is infinite and slack is 0.
     */
    private float distance = Float.POSITIVE_INFINITY;
    
    private Element2 layout;
    private float slack;

    private boolean visited;
    private boolean fixed;
    private boolean active = true;
}
