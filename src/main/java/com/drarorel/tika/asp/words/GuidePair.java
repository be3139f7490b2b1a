/*
 * Holds two layout guides for one axis and derives start, center, end and extent from them through
 * an AxisCalculator built from the two guides' kinds on every call. Each guide's input is its
 * position plus the bottom margin of its bound offset, so both offsets must be set before any
 * compute call. Guides are addressed by kind, and reset puts both positions at positive infinity
 * without touching kinds or offsets.
 */
package com.drarorel.tika.asp.words;

final class GuidePair
{
	public GuidePair()
	{
	}

	public final float computeFirst()
	{
		AxisCalculator calculator = this.resolveMode();
		return calculator.resolveStart(this.primaryValue(), this.secondaryValue());
    }

    public final float computeSecond()
	{
		AxisCalculator calculator = this.resolveMode();
		return calculator.resolveCenter(this.primaryValue(), this.secondaryValue());
    }

    public final float computeThird()
	{
		AxisCalculator calculator = this.resolveMode();
		return calculator.resolveEnd(this.primaryValue(), this.secondaryValue());
    }

    public final float computeAbsDelta()
	{
		AxisCalculator calculator = this.resolveMode();
		return Math.abs(calculator.resolveExtent(this.primaryValue(), this.secondaryValue()));
    }

	private AxisCalculator resolveMode()
	{
		return AxisCalculator.create(this.primary.getType(), this.secondary.getType());
	}

    private float primaryValue()
	{
        return this.primary.position() + this.primaryOffset.getBottomMargin();
    }

	private float secondaryValue()
	{
		return this.secondary.position() + this.secondaryOffset.getBottomMargin();
    }

	public final boolean hasGuide(int id)
	{
		LayoutGuide guide = this.findGuide(id);
		return guide != null;
    }

	/**
	 * Requires a guide of that kind: otherwise findGuide returns null and position() throws
	 * NullPointerException, which is why getOrValue checks hasGuide first.
	 */
	public final float getGuide(int id)
	{
		LayoutGuide guide = this.findGuide(id);
		return guide.position();
    }

	public final void setGuide(int id, float value)
	{
		LayoutGuide guide = this.findGuide(id);
		if (guide != null)
			guide.setPosition(value);
    }

	private LayoutGuide findGuide(int id)
	{
        // When both guides hold the same kind, the primary is found first and the secondary cannot
        // be reached by kind.
        if (this.primary.getType() == id)
			return this.primary;

        if (this.secondary.getType() == id)
			return this.secondary;

        return null;
	}

    public final void reset()
	{
        this.primary.setPosition(Float.POSITIVE_INFINITY);
        this.secondary.setPosition(Float.POSITIVE_INFINITY);
    }


	public final LayoutGuide getPrimary()
	{
		return this.primary;
	}
	private LayoutGuide primary = new LayoutGuide();

	public final LayoutGuide getSecondary()
	{
		return this.secondary;
	}
	private LayoutGuide secondary = new LayoutGuide();

	private BoundedItem primaryOffset;
	public final void setPrimaryOffset(BoundedItem value)
	{
		this.primaryOffset = value;
	}

	private BoundedItem secondaryOffset;
	public final void setSecondaryOffset(BoundedItem value)
	{
		this.secondaryOffset = value;
	}
}
