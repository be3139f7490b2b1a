/*
 * A dash pattern defined by an explicit list of dash points, which it applies to a stroke style,
 * deep-copies and compares by its points.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

final class CustomLineDash extends LineDash
{
	@Override
	final void applyTo(StrokeStyle pen)
	{
		float[] values;
		int i;
		DashPoint point;
		// Each point fills two slots, x then y; for points (3,1) and (1,1) the pattern is {3, 1,
		// 1, 1}.
		values = new float[this.getPoints().size() << 1];
		
		for (i = 0; i < this.getPoints().size(); i++)
		{
			point = this.getPoints().get(i);
			values[i << 1] = (float) point.getX();
			values[(i << 1) + 1] = (float) point.getY();
		}
		
		pen.setDashStyle(5);
		pen.setDashPattern(values);
	}
	
	@Override
	final LineDash copy()
	{
		CustomLineDash dashes;
		dashes = new CustomLineDash();
		
		dashes.points = new ArrayList<>(this.getPoints().size());
		
		// Points are copied one by one, so the copy shares no DashPoint with this dash.
		for (DashPoint value : this.getPoints())
			NodeUtils.add(dashes.getPoints(), value.copy());
		
		return dashes;
	}
	
	@Override
	public final boolean equals(Object value)
	{
		boolean required;
		
		if (value == this)
			return true;
		
		if (!NodeUtils.sameType(this, value))
			return false;
		
		required =
			0 == 0 &&
			NodeUtils.listEquals(((CustomLineDash) value).getPoints(), this.getPoints());
		
		return required;
	}
	
	@Override
	public final int hashCode()
	{
		int text = 0;
		
		// XOR makes the hash independent of point order; an empty list hashes to 0.
		for (DashPoint point : this.getPoints())
			text = text ^ point.hashCode();
		
		return text;
	}
	
	final ArrayList<DashPoint> getPoints()
	{
		// Created lazily, so callers always get a list, not null.
		if (this.points == null)
			this.points = new ArrayList<DashPoint>();
		
		return this.points;
	}
	
	@Override
	final int getType()
	{
		return 0;
	}
	
	private ArrayList<DashPoint> points;
}
