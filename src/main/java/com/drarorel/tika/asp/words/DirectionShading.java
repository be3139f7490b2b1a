/*
 * Pairs an integer direction with a Vector3D shading; the constructor sets both once, and
 * afterwards they are only read.
 */
package com.drarorel.tika.asp.words;

final class DirectionShading
{
    private int direction;
    private com.drarorel.tika.asp.words.internal.Vector3D shading;

    DirectionShading(int direction, com.drarorel.tika.asp.words.internal.Vector3D shading)
    {
        this.direction = direction;
        this.shading = shading;
    }

    final int getDirection()
    {
        return this.direction;
    }

    final com.drarorel.tika.asp.words.internal.Vector3D getShading()
    {
        return this.shading;
    }
}
