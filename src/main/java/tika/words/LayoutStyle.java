/*
 * Holds layout and appearance values as plain fields with getters and setters. It copies itself
 * through Object.clone, which copies field by field, so a copy shares the same PathPoint and
 * ColorValue objects with its original. A new instance has border, outline and shadow set to fresh
 * PathPoint objects and fill and background set to ColorValue(0). Every numeric field starts at
 * zero, including scale and opacity, and every boolean starts false, including visible and
 * enabled.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.PathPoint;

final class LayoutStyle implements Cloneable
{
	/**
	 * Each reference field gets its own object here, so separate instances built by this
	 * constructor share nothing until copy is used.
	 */
	LayoutStyle()
	{
		this.border = new PathPoint();
		this.fill = new ColorValue(0);
		this.background = new ColorValue(0);
		this.outline = new PathPoint();
		this.shadow = new PathPoint();
	}

	/**
	 * The copy shares the border, outline, shadow, fill and background objects with this instance;
	 * replacing one through a setter affects only the instance it is called on.
	 */
	final LayoutStyle copy()
	{
		return (LayoutStyle)this.memberwiseClone();
	}

	// -------------

	private long offset = 0;

	/**
	 * topMargin is passed to the path writer each time AbstractStyleProcessor starts a shape
	 * segment.
	 */
	private float topMargin;

	private float bottomMargin;

	private float leftMargin;

	private float rightMargin;
	
	private PathPoint border;

	private float padding;
	
	private float spacing;
	
	private float width;
	
	/**
	 * position and offset are the two long fields, both explicitly zero at construction.
	 */
	private long position = 0;
	
	private ColorValue fill;
	
	private PathPoint outline;
	
	private PathPoint shadow;
	
	private float opacity;
	
	private float scale;
	
	private boolean visible;
	
	private boolean enabled;
	
	private float height;

	private boolean locked;
	
	private ColorValue background;
	
	private float rotation;
	
	private float skew;
	
	private boolean selected;
	
	private int index;
	
	private float weight;
	
	private float elevation;
	
	/**
	 * left and top are read by AbstractStyleProcessor to build the translation applied to every
	 * polyline point.
	 */
	private float left;
	
	private float top;
	
	private float right;
	
	private float bottom;
	
	private float depth;
	
	private int count;
	
	private boolean dirty;
	
	private int level;
	
	private boolean hidden;
	
	private int order;
	
	private int columns;
	
	private int shapeType;
	
	/**
	 * ratio is held as a double, unlike the float measurements around it.
	 */
	private double ratio;
	
	private boolean primary;
	
	private boolean changed;
	
	// -------------

	final long getOffset()
	{
		return offset;
	}

	final void setOffset(long offset)
	{
		this.offset = offset;
	}

	final float getTopMargin()
	{
		return topMargin;
	}

	final void setTopMargin(float topMargin)
	{
		this.topMargin = topMargin;
	}

	final float getLeftMargin()
	{
		return leftMargin;
	}

	final void setLeftMargin(float leftMargin)
	{
		this.leftMargin = leftMargin;
	}

	final float getRightMargin()
	{
		return rightMargin;
	}

	final void setRightMargin(float rightMargin)
	{
		this.rightMargin = rightMargin;
	}

	final float getBottomMargin()
	{
		return bottomMargin;
	}

	final void setBottomMargin(float bottomMargin)
	{
		this.bottomMargin = bottomMargin;
	}

	/**
	 * Returns the stored object itself, which copies made by copy() also reference until one of
	 * them calls setBorder.
	 */
	final PathPoint getBorder()
	{
		return border;
	}

	final void setBorder(PathPoint border)
	{
		this.border = border;
	}

	final float getPadding()
	{
		return padding;
	}

	final void setPadding(float padding)
	{
		this.padding = padding;
	}

	final float getSpacing()
	{
		return spacing;
	}

	final void setSpacing(float spacing)
	{
		this.spacing = spacing;
	}

	final float getWidth()
	{
		return width;
	}

	final void setWidth(float width)
	{
		this.width = width;
	}

	final long getPosition()
	{
		return position;
	}

	final void setPosition(long position)
	{
		this.position = position;
	}

	/**
	 * Like the other reference getters, this hands out the shared object rather than a new one.
	 */
	final ColorValue getFill()
	{
		return fill;
	}

	final void setFill(ColorValue fill)
	{
		this.fill = fill;
	}

	final PathPoint getOutline()
	{
		return outline;
	}

	final void setOutline(PathPoint outline)
	{
		this.outline = outline;
	}

	final PathPoint getShadow()
	{
		return shadow;
	}

	final void setShadow(PathPoint shadow)
	{
		this.shadow = shadow;
	}

	final float getOpacity()
	{
		return opacity;
	}

	final void setOpacity(float opacity)
	{
		this.opacity = opacity;
	}

	final float getScale()
	{
		return scale;
	}

	final void setScale(float scale)
	{
		this.scale = scale;
	}

	final boolean isVisible()
	{
		return visible;
	}

	final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	final boolean isEnabled()
	{
		return enabled;
	}

	final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	final float getHeight()
	{
		return height;
	}

	final void setHeight(float height)
	{
		this.height = height;
	}

	final boolean isLocked()
	{
		return locked;
	}

	final void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	final ColorValue getBackground()
	{
		return background;
	}

	final void setBackground(ColorValue background)
	{
		this.background = background;
	}

	final float getRotation()
	{
		return rotation;
	}

	final void setRotation(float rotation)
	{
		this.rotation = rotation;
	}

	final float getSkew()
	{
		return skew;
	}

	final void setSkew(float skew)
	{
		this.skew = skew;
	}

	final boolean isSelected()
	{
		return selected;
	}

	final void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	final int getIndex()
	{
		return index;
	}

	final void setIndex(int index)
	{
		this.index = index;
	}

	final float getWeight()
	{
		return weight;
	}

	final void setWeight(float weight)
	{
		this.weight = weight;
	}

	final float getElevation()
	{
		return elevation;
	}

	final void setElevation(float elevation)
	{
		this.elevation = elevation;
	}

	final float getLeft()
	{
		return left;
	}

	final void setLeft(float left)
	{
		this.left = left;
	}

	final float getTop()
	{
		return top;
	}

	final void setTop(float top)
	{
		this.top = top;
	}

	final float getRight()
	{
		return right;
	}

	final void setRight(float right)
	{
		this.right = right;
	}

	final float getBottom()
	{
		return bottom;
	}

	final void setBottom(float bottom)
	{
		this.bottom = bottom;
	}

	final float getDepth()
	{
		return depth;
	}

	final void setDepth(float depth)
	{
		this.depth = depth;
	}

	final int getCount()
	{
		return count;
	}

	final void setCount(int count)
	{
		this.count = count;
	}

	final boolean isDirty()
	{
		return dirty;
	}

	final void setDirty(boolean dirty)
	{
		this.dirty = true;
	}

	final int getLevel()
	{
		return level;
	}

	final void setLevel(int level)
	{
		this.level = level;
	}

	final boolean isHidden()
	{
		return hidden;
	}

	final void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	final int getOrder()
	{
		return order;
	}

	final void setOrder(int order)
	{
		this.order = order;
	}

	final int getColumns()
	{
		return columns;
	}

	final void setColumns(int columns)
	{
		this.columns = columns;
	}

	final int getShapeType()
	{
		return shapeType;
	}

	final void setShapeType(int shapeType)
	{
		this.shapeType = shapeType;
	}

	final double getRatio()
	{
		return ratio;
	}

	final void setRatio(double ratio)
	{
		this.ratio = ratio;
	}

	final boolean isPrimary()
	{
		return primary;
	}

	final void setPrimary(boolean primary)
	{
		this.primary = primary;
	}

	final boolean isChanged()
	{
		return changed;
	}

	final void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	// -----------

	private Object memberwiseClone()
	{
		// Cloneable is implemented, so super.clone succeeds here; the catch only turns the checked
		// exception into an unchecked one so copy needs no throws clause.
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
