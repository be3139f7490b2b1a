/*
 * Holds two property sets, a weight and an importance flag. They are fixed at construction, since
 * no method changes them afterwards.
 */
package com.drarorel.tika.asp.words;

final class CascadeRule
{
    private PropertySet leftBlock, rightBlock;
    private double weight;
    private boolean important;


    CascadeRule( PropertySet leftBlock, PropertySet rightBlock,
            double weight, boolean important )
    {
        this.leftBlock = leftBlock;
        this.rightBlock = rightBlock;
        this.weight = weight;
        this.important = important;
    }

    final PropertySet getRightBlock()
    {
        return rightBlock;
    }

    final PropertySet getLeftBlock()
    {
        return leftBlock;
    }

    final double getWeight()
    {
        return weight;
    }
    
    final boolean isImportant()
    {
        return important;
    }
}
