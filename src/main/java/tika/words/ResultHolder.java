/*
 * Pairs a source Matrix fixed at construction with a PointRing owner, which starts null and can be
 * set later.
 */
package tika.words;

import tika.words.internal.Matrix;

final class ResultHolder
{

    ResultHolder(Matrix source)
    {
        this.source = source;
    }

    final Matrix getSource()
    {
        return source;
    }

    final PointRing getOwner()
    {
        return owner;
    }

    final void setOwner(PointRing owner)
    {
        this.owner = owner;
    }

    private Matrix source;
    private PointRing owner;
}
