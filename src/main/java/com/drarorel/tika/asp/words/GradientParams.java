/*
 * Carries one gradient's geometry and options from attribute parsing to shading construction: four
 * coordinates, a radius, the unit mode, a spread code and a transform. The same coordinates serve
 * as linear endpoints or as radial centre and focal point. Per-coordinate flags record whether
 * each value came from a fraction rather than a length.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Transform;

// ------------------------------------------------------------------
// Holds parsed gradient parameters (coordinates, spread method, transform).
// ------------------------------------------------------------------
final class GradientParams
{
	// True when userSpaceOnUse is set and the radius was not given as a fraction
	final boolean isUserSpaceUnbounded()
	{
		return userSpaceOnUse && !radiusSet;
	}

    final boolean isLinear() { return linear; }
    final void setLinear(boolean linear) { this.linear = linear; }

    final boolean isUserSpaceOnUse() { return userSpaceOnUse; }
    final void setUserSpaceOnUse(boolean userSpaceOnUse) { this.userSpaceOnUse = userSpaceOnUse; }
    /**
     * Derived from userSpaceOnUse rather than stored, so the two unit modes can never both be
     * true.
     */
    final boolean isObjectBoundingBox() { return !userSpaceOnUse; }

    final int getSpreadMethod() { return spreadMethod; }
    final void setSpreadMethod(int spreadMethod) { this.spreadMethod = spreadMethod; }

    final Transform getTransform() { return transform; }
    final void setTransform(Transform transform) { this.transform = transform;
    }

    final float getX1() { return x1; }
    final void setX1(float x1) { this.x1 = x1; }

    final float getY1() { return y1; }
    final void setY1(float y1) { this.y1 = y1; }

    final float getX2() { return x2; }
    final void setX2(float x2) { this.x2 = x2; }

    final float getY2() { return y2; }
    final void setY2(float y2) { this.y2 = y2; }

    final float getRadius() { return radius; }
    final void setRadius(float radius) { this.radius = radius; }

    final boolean isRadiusSet() { return radiusSet; }
    final void setRadiusSet(boolean radiusSet) { this.radiusSet = radiusSet; }

    final boolean isX1Percent() { return x1Percent; }
    final void setX1Percent(boolean x1Percent) { this.x1Percent = x1Percent; }

    final boolean isY1Percent() { return y1Percent; }
    final void setY1Percent(boolean y1Percent) { this.y1Percent = y1Percent; }

    final boolean isX2Percent() { return x2Percent; }
    final void setX2Percent(boolean x2Percent) { this.x2Percent = x2Percent; }

    final boolean isY2Percent() { return y2Percent; }
    final void setY2Percent(boolean y2Percent) { this.y2Percent = y2Percent; }

    private boolean linear;
    private boolean userSpaceOnUse;
    /**
     * Starts at 4, but readGradientParams always overwrites it with the result of
     * parseSpreadMethod, which is 3 or 0.
     */
    private int spreadMethod = 4;
    private Transform transform;

    /**
     * X1/Y1 hold x1/y1 or cx/cy, and X2/Y2 hold x2/y2 or fx/fy, depending on which attributes the
     * element carries.
     */
    private float x1;
    private float y1;
    private float x2;
    private float y2;

    /**
     * buildShader multiplies the radius by the box width and divides it by 0.5 to get its scale,
     * so this default gives a scale of 1.
     */
    private float radius = 0.5f;
    private boolean radiusSet;

    private boolean x1Percent;
    private boolean y1Percent;
    private boolean x2Percent;
    private boolean y2Percent;
}
