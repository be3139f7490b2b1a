/*
 * Binds two guide pairs, one horizontal and one vertical, to a fixed table of eight integer kinds
 * and relays their values to the builder's relation resolver. The constructor creates one
 * IndexedFloatProperty and one BoundedItem offset per kind, sets default kinds and binds each
 * guide to its offset through updateTypes; setTypes repeats that binding after changing kinds.
 * Callers write guide positions with setValue and read derived values with getValueFor or
 * getOrValue. applyPoints, scale and applyGuides suggest values to the resolver, and computeBounds
 * turns both pairs into a rectangle.
 */
package com.drarorel.tika.asp.words;

final class ConstraintSet
{
	public ConstraintSet(AnimationNode width, AnimationNode height, RenderContext2 builder)
	{
		// The sources must be assigned first, because createOffset below calls
		// heightSource.getName() and passes widthSource; a null height source throws
		// NullPointerException during construction.
		this.widthSource = width;
		this.heightSource = height;
		this.builder = builder;

        // Constraints
		this.startConstraint = new IndexedFloatProperty(this, 19);
		this.endConstraint = new IndexedFloatProperty(this, 9);
		this.centerConstraint = new IndexedFloatProperty(this, 24);
		this.sizeConstraint = new IndexedFloatProperty(this, 32);
		this.widthConstraint = new IndexedFloatProperty(this, 11);
		this.heightConstraint = new IndexedFloatProperty(this, 2);
		
		// Offsets are built with other numbers than the kinds findOffset returns them for:
		// leftOffset is created with 21 but found by 19.
		this.leftOffset = this.createOffset(21);
		this.rightOffset = this.createOffset(10);
		this.topOffset = this.createOffset(26);
		this.bottomOffset = this.createOffset(34);
		this.widthOffset = this.createOffset(12);
		this.heightOffset = this.createOffset(7);
		this.centerOffset = this.createOffset(63);
		this.sizeOffset = this.createOffset(18);
		this.xPoint = new IndexedFloatProperty(this, 61);
		this.yPoint = new IndexedFloatProperty(this, 16);
		
		// The pairs already exist here because field initializers run before the constructor body.
		// Defaults are 19 and 61 horizontally and 32 and 16 vertically, all accepted by
		// findOffset.
		this.horizontalGuides.getPrimary().setKind(19);
		this.horizontalGuides.getSecondary().setKind(61);
		this.verticalGuides.getPrimary().setKind(32);
		this.verticalGuides.getSecondary().setKind(16);

		// Must follow the kind setup; until it runs each guide's offset is null and any compute
		// call on the pair would dereference it.
		this.updateTypes();

	}
	
	private AnimationNode widthSource;
	public final AnimationNode getHeightSource()
	{
		return this.heightSource;
	}
	private AnimationNode heightSource;
	public final AnimationNode getWidthSource()
	{
		return this.widthSource;
	}
	private RenderContext2 builder;
	
	private BoundedItem createOffset(int anyType)
	{
		TokenKey value = this.createResult(anyType);
		return new BoundedItem(value, widthSource);
	}
	
	private TokenKey createResult(int anyType)
	{
		return new TokenKey(anyType, 0, heightSource.getName());
	}
	
	/**
	 * Registers all sixteen items, eight properties and eight offsets, alternating property and
	 * offset.
	 */
	public final void addTo(ConstraintGraph a)
	{	                                             
		a.putKeyed(this.startConstraint);                 
		a.putKeyed(this.leftOffset);                       
		a.putKeyed(this.endConstraint);                   
		a.putKeyed(this.rightOffset);                      
		a.putKeyed(this.centerConstraint);                
		a.putKeyed(this.topOffset);                        
		a.putKeyed(this.sizeConstraint);                  
		a.putKeyed(this.bottomOffset);                     
		a.putKeyed(this.widthConstraint);                 
		a.putKeyed(this.widthOffset);                      
		a.putKeyed(this.heightConstraint);                
		a.putKeyed(this.heightOffset);                     
		a.putKeyed(this.xPoint);                           
		a.putKeyed(this.centerOffset);                     
		a.putKeyed(this.yPoint);                           
		a.putKeyed(this.sizeOffset);                       
	}
	
	private IndexedFloatProperty startConstraint;
	private IndexedFloatProperty endConstraint;
	private IndexedFloatProperty centerConstraint;
	private IndexedFloatProperty sizeConstraint;
	private IndexedFloatProperty widthConstraint;
	private IndexedFloatProperty heightConstraint;

	/**
	 * Only the eight listed kinds resolve; any other throws IllegalStateException, so scaleGuide
	 * fails for a guide holding another kind.
	 */
	private IndexedFloatProperty findConstraint(int anyType)
	{
		switch (anyType)
		{
			case 2:
				return this.heightConstraint;
			case 9:
				return this.endConstraint;
			case 11:
				return this.widthConstraint;
			case 16:
				return this.yPoint;
			case 19:
				return this.startConstraint;
			case 24:
				return this.centerConstraint;
			case 32:
				return this.sizeConstraint;
			case 61:
				return this.xPoint;
			default:
				throw new IllegalStateException("Unexpected constraint type.");
		}
	}

	private BoundedItem leftOffset;
	private BoundedItem rightOffset;
	private BoundedItem topOffset;
	private BoundedItem bottomOffset;
	private BoundedItem widthOffset;
	private BoundedItem heightOffset;
	private BoundedItem centerOffset;
	private BoundedItem sizeOffset;
	private IndexedFloatProperty xPoint;
	private IndexedFloatProperty yPoint;

	private BoundedItem findOffset(int anyType)
	{
		switch (anyType)
		{
			case 2:
				return this.heightOffset;
			case 9:
				return this.rightOffset;
			case 11:
				return this.widthOffset;
			case 16:
				return this.sizeOffset;
			case 19:
				return this.leftOffset;
			case 24:
				return this.topOffset;
			case 32:
				return this.bottomOffset;
			case 61:
				return this.centerOffset;
			default:
				throw new IllegalStateException("Unexpected constraint type.");
		}
	}

    /**
     * An infinite origin, such as guides left at positive infinity by resetGuides may produce,
     * becomes 0; the width and height pass through unchanged.
     */
    public final com.drarorel.tika.asp.words.internal.RectF computeBounds()
	{
        float x = this.horizontalGuides.computeFirst();
        float y = this.verticalGuides.computeFirst();
        if (Float.isInfinite(x))
			x = 0;

        if (Float.isInfinite(y))
			y = 0;

        return new com.drarorel.tika.asp.words.internal.RectF(x, y, this.horizontalGuides.computeAbsDelta(), this.verticalGuides.computeAbsDelta());
    }

    /**
     * Kinds 2, 11, 16 and 32 go to the vertical pair, 9, 19, 24 and 61 to the horizontal one.
     * GuidePair.setGuide skips a kind neither guide holds, so with default kinds setValue(61, 5f)
     * moves the horizontal secondary guide to 5, while setValue(11, 5f) changes nothing.
     */
    public final void setValue(int anyType, float value)
	{
		switch (anyType)
		{
			case 2:
			case 11:
			case 16:
			case 32:
				this.verticalGuides.setGuide(anyType, value);
				break;
			case 9:
			case 19:
			case 24:
			case 61:
				this.horizontalGuides.setGuide(anyType, value);
				break;
			default:
				throw new IllegalStateException("Unexpected constraint type.");
		}
	}

	/**
	 * Reads the pair's calculator, not a stored position: 19 and 32 use computeFirst, 9 and 11
	 * computeSecond, 24 and 2 computeThird, 61 and 16 the absolute extent.
	 */
	public final float getValueFor(int anyType)
	{
		float theme;
		switch (anyType)
		{
			case 2:
				theme = this.verticalGuides.computeThird();
				break;
			case 9:
				theme = this.horizontalGuides.computeSecond();
				break;
			case 11:
				theme = this.verticalGuides.computeSecond();
				break;
			case 16:
				theme = this.verticalGuides.computeAbsDelta();
				break;
			case 19:
				theme = this.horizontalGuides.computeFirst();
				break;
			case 24:
				theme = this.horizontalGuides.computeThird();
				break;
			case 32:
				theme = this.verticalGuides.computeFirst();
				break;
			case 61:
				theme = this.horizontalGuides.computeAbsDelta();
				break;
			default:
				throw new IllegalStateException("Unexpected constraint type.");
		}

		return theme;
	}

	/**
	 * A stored position wins when the owning pair holds that kind, even if resetGuides left it at
	 * positive infinity; otherwise the value is derived through getValueFor.
	 */
	public final float getOrValue(int anyType)
	{
		switch (anyType)
		{
			case 2:
			case 11:
			case 16:
			case 32:
				if (this.verticalGuides.hasGuide(anyType))
					return this.verticalGuides.getGuide(anyType);
				break;
			case 9:
			case 19:
			case 24:
			case 61:
				if (this.horizontalGuides.hasGuide(anyType))
					return this.horizontalGuides.getGuide(anyType);
				break;
			default:
				throw new IllegalStateException("Unexpected constraint type.");
		}

        return this.getValueFor(anyType);
	}

	/**
	 * The kinds are stored before updateTypes looks them up, so an unaccepted kind throws
	 * IllegalStateException with the new kinds already in place.
	 */
	public final void setTypes(int first, int second, boolean useHorizontal)
	{
        if (useHorizontal)
		{
            this.horizontalGuides.getPrimary().setKind(first);
            this.horizontalGuides.getSecondary().setKind(second);
		}
		else
		{
            this.verticalGuides.getPrimary().setKind(first);
            this.verticalGuides.getSecondary().setKind(second);
		}

        this.updateTypes();
	}

	private void updateTypes()
	{
        this.horizontalGuides.setPrimaryOffset(this.findOffset(this.horizontalGuides.getPrimary().getType()));
        this.horizontalGuides.setSecondaryOffset(this.findOffset(this.horizontalGuides.getSecondary().getType()));
        this.verticalGuides.setPrimaryOffset(this.findOffset(this.verticalGuides.getPrimary().getType()));
        this.verticalGuides.setSecondaryOffset(this.findOffset(this.verticalGuides.getSecondary().getType()));
    }

    /**
     * The offsets subtracted here are the ones findOffset binds to kinds 61 and 16, the kinds of
     * xPoint and yPoint; GuidePair adds an offset's bottom margin to a guide position, so
     * subtracting it suggests a bare position.
     */
    public final void applyPoints()
	{
		// the packed size keeps x in its low 32 bits
        this.builder.getRelationResolver().suggestValue(Float.intBitsToFloat((int)this.heightSource.getExtent()) - this.centerOffset.getBottomMargin(), this.xPoint);
		this.builder.getRelationResolver().suggestValue(com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(this.heightSource.getExtent()) - this.sizeOffset.getBottomMargin(), this.yPoint);
    }

    /**
     * A guide still at positive infinity yields infinity, or NaN when its factor is 0.
     */
    public final void scale(float scaleX, float scaleY)
	{
		this.scaleGuide(this.horizontalGuides.getPrimary(), scaleX);
		this.scaleGuide(this.horizontalGuides.getSecondary(), scaleX);
		this.scaleGuide(this.verticalGuides.getPrimary(), scaleY);
		this.scaleGuide(this.verticalGuides.getSecondary(), scaleY);
    }

	private void scaleGuide(LayoutGuide guide, float factor)
	{
		this.builder.getRelationResolver().suggestValue(guide.position() * factor, this.findConstraint(guide.getType()));
	}

    public final void resetGuides()
	{
		this.horizontalGuides.reset();
		this.verticalGuides.reset();
	}

	/**
	 * Both suggestions target the height source; the extents are absolute, so they are never
	 * negative.
	 */
	public final void applyGuides()
	{
		this.builder.getRelationResolver().suggestWidth(this.horizontalGuides.computeAbsDelta(), this.heightSource);
		this.builder.getRelationResolver().suggestHeight(this.verticalGuides.computeAbsDelta(), this.heightSource);
	}

	private GuidePair horizontalGuides = new GuidePair();
	private GuidePair verticalGuides = new GuidePair();
}
