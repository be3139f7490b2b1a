/*
 * A mutable holder of three values that the constructor sets and the setters change, with no
 * validation of any of them.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One light of a shape's lighting rig: where it shines from, whether it gives specular highlights
 * or plain diffuse light, and its strength (the factor the lighting pass multiplies the colour
 * value by). Instances compare by identity, so each light keeps its own cached direction.
 */
public final class LightSource
{
    public LightSource(Vertex3D position, boolean specular, float shininess)
    {
        this.position = position;
        this.specular = specular;
        this.shininess = shininess;
    }

    /** The light's position; its coordinates are used as the direction vector of the light. */
    public final Vertex3D getPosition()
    {
        // The stored reference is returned, not a copy.
        return position;
    }

    public final void setPosition(Vertex3D value)
    {
        position = value;
    }

    /** True for a specular light, false for a diffuse one. */
    public final boolean isSpecular()
    {
        return specular;
    }

    public final void setSpecular(boolean value)
    {
        specular = value;
    }

    /** The light's strength. */
    public final float getShininess()
    {
        return shininess;
    }

    public final void setShininess(float value)
    {
        // Any float is accepted, including zero, negative values and NaN.
        shininess = value;
    }

    private Vertex3D position;
    private boolean specular;
    private float shininess;
}
